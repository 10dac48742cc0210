/*
 * Handles a tap on a whole arrow row the same way as checking its radio button: other buttons are
 * unchecked, the entry value at the row position is saved, the preview is refreshed and the dialog
 * is dismissed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.ArrowListPreference;

import java.util.ArrayList;

final class ArrowListItemClickListener implements View.OnClickListener {

	/**
	 * The row position given by ArrowListAdapter.getView; it is the index into entryValues.
	 */
	private final int position;
	private ArrowListAdapter adapter;

	ArrowListItemClickListener(final ArrowListAdapter arrowListAdapter,
			final int i) {
		adapter = arrowListAdapter;
		position = i;
	}

	@Override
	public final void onClick(final View view) {
		for (final RadioButton ardioButton : (ArrayList<RadioButton>) adapter.preference.arrows) {
			// Button ids equal row positions, so this skips the tapped row's own button.
			// Unchecking a button fires ArrowListCheckListener with false, which does nothing.
			if (ardioButton.getId() != position) {
				ardioButton.setChecked(false);
			}
		}
		int index = position;
		
		final SharedPreferences.Editor editor = adapter.preference.getEditor();
		editor.putString(adapter.preference.getKey(),
				adapter.preference.entryValues[index].toString());
		// The commit is synchronous and happens before the preview update and the dismissal.
		editor.commit();

		// change arrow view for current value
		if (adapter.preference.arrowView != null) {
			adapter.preference.arrowView.setArrow(ArrowListPreference.getArrow(
					adapter.preference,
					adapter.preference.entryValues[index].toString()));
			adapter.preference.arrowView.invalidate();
		}

		adapter.preference.getDialog().dismiss();
	}
}
