/*
 * Lists the entries of a BpmnSymbolListPreference. Each row is built from
 * bpmn_symbol_list_row_layout and tagged with a SymbolRow made from the adapter, the row and its
 * position. It is also wired to a BpmnSymbolItemClickListener that saves the chosen entry value.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrerex.droiddia.dialogs.BpmnSymbolListPreference;
import com.talrerex.gred.R;

public final class BpmnSymbolListAdapter
extends BaseAdapter {

	/**
	 * Read by the click listener for its symbols, entryValues, key, editor, preview view and
	 * dialog.
	 */
	BpmnSymbolListPreference preference;

	public BpmnSymbolListAdapter(final BpmnSymbolListPreference listPreference) {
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
		// The item is the boxed position, and getItemId returns the same number.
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
		// Inflates a new row on every call without reusing convertView, so each call also builds a
		// new SymbolRow.
		final View symbolRow = BpmnSymbolListPreference
				.getInflater(preference).inflate(
						R.layout.bpmn_symbol_list_row_layout, parent,
						false);

		symbolRow.setTag(new SymbolRow(this, symbolRow, position));
		// The whole row responds to taps and passes its position to the listener.
		symbolRow.setClickable(true);
		symbolRow.setOnClickListener(new BpmnSymbolItemClickListener(this, position));
		return symbolRow;
	}

}
