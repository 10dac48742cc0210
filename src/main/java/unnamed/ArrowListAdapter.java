/*
 * Builds one row for each entry of an ArrowListPreference. Each row gets an ArrowListViewHolder,
 * which sets up its arrow preview and radio button, and an ArrowListItemClickListener, which saves
 * the chosen entry value and closes the dialog.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrerex.droiddia.dialogs.ArrowListPreference;
import com.talrerex.gred.R;

public final class ArrowListAdapter
extends BaseAdapter {

	/**
	 * Shared with the holder and the listeners, which read its entries, entryValues, arrows,
	 * preview view and dialog.
	 */
	ArrowListPreference preference;

	public ArrowListAdapter(final ArrowListPreference listPreference) {
		super();
		preference = listPreference;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		// There is one row for each entry, so an empty entries array gives an empty list.
		return preference.entries.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(final int position) {
		// The item is simply the boxed position, and getItemId returns the same number.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused. Each call therefore
		// also creates a new holder, which adds another radio button to preference.arrows.
		final View arrowRow = ArrowListPreference
				.getInflater(preference).inflate(
						R.layout.arrow_list_row_layout, parent,
						false);

		arrowRow.setTag(new ArrowListViewHolder(this, arrowRow, position));
		// Making the whole row clickable lets a tap anywhere on it pick the entry, not only a tap
		// on the radio button.
		arrowRow.setClickable(true);
		arrowRow.setOnClickListener(new ArrowListItemClickListener(this, position));
		return arrowRow;
	}

}
