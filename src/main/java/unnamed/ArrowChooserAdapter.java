/*
 * Supplies the rows of the arrow chooser list. The backing list comes from
 * ArrowChooserActivity.getItems, and each row's ArrowChooserModelView is given the arrow string at
 * its position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talrerex.droiddia.diagram.arrow.ArrowChooserModelView;
import com.talrerex.droiddia.dialogs.ArrowChooserActivity;
import com.talrerex.gred.R;

public final class ArrowChooserAdapter extends ArrayAdapter {

	private ArrowChooserActivity activity;

	/**
	 * getView reads the list from getItems by position, so that list and the one passed to
	 * ArrayAdapter here should hold the same entries in the same order.
	 */
	public ArrowChooserAdapter(final ArrowChooserActivity chooser) {
		super(chooser, R.layout.arrow_chooser_row_layout, ArrowChooserActivity
				.getItems(chooser));
		activity = chooser;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A new row is inflated only when no recycled row is passed in. Passing false leaves the
		// new row unattached, because the list view attaches it itself.
		if (convertView == null) {
			final LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.arrow_chooser_row_layout,
					parent, false);
		}
		final View av = convertView.findViewById(R.id.arrow_view);
		// If a row has no arrow_view it is returned unchanged. Otherwise the item at this position
		// is cast to String.
		if (av != null) {
			((ArrowChooserModelView) av).setArrow((String) ArrowChooserActivity
					.getItems(activity).get(position));
		}
		return convertView;
	}

}
