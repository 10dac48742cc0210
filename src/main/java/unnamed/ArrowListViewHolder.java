/*
 * Sets up one arrow list row when ArrowListAdapter builds it. It draws the row's arrow and checks
 * the radio button if its entry matches the stored preference value. It then registers the button
 * in preference.arrows and attaches an ArrowListCheckListener.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.talrerex.droiddia.diagram.arrow.ArrowStyleModelView;
import com.talrerex.droiddia.dialogs.ArrowListPreference;
import com.talrerex.gred.R;

final class ArrowListViewHolder {
	final ArrowListAdapter adapter;

	private RadioButton radioButton;

	ArrowListViewHolder(ArrowListAdapter listAdapter, View view, int position) {
		super();
		adapter = listAdapter;

		radioButton = null;

		// arrow model view

		final ArrowStyleModelView arrowModelView = (ArrowStyleModelView) view
				.findViewById(R.id.custom_list_view_row_text_view);

		// The arrow preview is looked up from the entry text at this position, not from the entry
		// value.
		final String value = adapter.preference.entries[position].toString();
		arrowModelView.setArrow(ArrowListPreference
				.getArrow(adapter.preference, value));

		// radio button

		radioButton = (RadioButton) view
				.findViewById(R.id.custom_list_view_row_radio_button);
		// The listeners rely on this id being the row position, which they use to index
		// entryValues.
		radioButton.setId(position);
		// Falls back to "0" when the key has no stored value. The result is compared with the
		// entry text at the same position.
		String shardPrefsValue = adapter.preference.getSharedPreferences()
				.getString(adapter.preference.getKey(), "0");
		String keyValue = adapter.preference.entries[position].toString();

		Log.d("xx", ">>" + shardPrefsValue + "<< >>" + keyValue + "<<");
		if (keyValue.equals(shardPrefsValue)) {
			Log.d("xx", "match");
			// The button is checked before its listener is attached below, so restoring the saved
			// choice neither writes the preference nor dismisses the dialog.
			radioButton.setChecked(true);

		}
		// Each row that is built adds its button here, and the listeners walk this list to uncheck
		// the other buttons.
		adapter.preference.arrows.add(radioButton);
		radioButton
				.setOnCheckedChangeListener(new ArrowListCheckListener(this));

	}
}
