/*
 * Handles a tap on a symbol row. Buttons in preference.symbols whose id differs from the row
 * position are unchecked, and the entry value at that position is saved under the preference key.
 * The symbol preview is then updated and the dialog is dismissed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.BpmnSymbolListPreference;

import java.util.ArrayList;

final class BpmnSymbolItemClickListener implements View.OnClickListener {

	/**
	 * The row position from BpmnSymbolListAdapter.getView, used as the index into entryValues.
	 */
	private final int position;
	private BpmnSymbolListAdapter adapter;

	BpmnSymbolItemClickListener(final BpmnSymbolListAdapter listAdapter,
			final int i) {
		adapter = listAdapter;
		position = i;
	}

	@Override
	public final void onClick(final View view) {
		for (final RadioButton ardioButton : (ArrayList<RadioButton>) adapter.preference.symbols) {
			if (ardioButton.getId() != position) {
				ardioButton.setChecked(false);
			}
		}
		int index = position;
		
		// The stored string is the entry value, which can differ from the entry text shown in the
		// row.
		final SharedPreferences.Editor editor = adapter.preference.getEditor();
		editor.putString(adapter.preference.getKey(),
				adapter.preference.entryValues[index].toString());
		// commit stores the value synchronously, before the preview and the dialog change.
		editor.commit();

		// change symbol view for current value
		if (adapter.preference.symbolView != null) {
			adapter.preference.symbolView.setSymbol(BpmnSymbolListPreference.getSymbol(
					adapter.preference,
					adapter.preference.entryValues[index].toString()));
			// Redraws the preview with the newly chosen symbol.
			adapter.preference.symbolView.invalidate();
		}

		adapter.preference.getDialog().dismiss();
	}
}
