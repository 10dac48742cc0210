/*
 * Acts when an arrow row's radio button becomes checked. It unchecks the other buttons, saves the
 * matching entry value under the preference key, refreshes the preview arrow and dismisses the
 * dialog.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.ArrowListPreference;

import java.util.ArrayList;

final class ArrowListCheckListener implements CompoundButton.OnCheckedChangeListener {

	private ArrowListViewHolder holder;

	ArrowListCheckListener(final ArrowListViewHolder viewHolder) {
		holder = viewHolder;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {

		// Unchecking the other buttons calls this listener again with false, and this guard makes
		// those calls do nothing.
		if (isChecked) {

			for (final RadioButton ardioButton : (ArrayList<RadioButton>) holder.adapter.preference.arrows) {
				if (ardioButton != buttonView) {
					ardioButton.setChecked(false);
				}
			}
			// The holder set each button's id to its row position, so the id can index
			// entryValues.
			int index = buttonView.getId();
			final SharedPreferences.Editor editor = holder.adapter.preference
					.getEditor();
			editor.putString(holder.adapter.preference.getKey(),
					holder.adapter.preference.entryValues[index].toString());
			// commit writes synchronously, so the value is stored before the preview changes and
			// the dialog closes.
			editor.commit();

			// change arrow view for current value
			if (holder.adapter.preference.arrowView != null) {
				holder.adapter.preference.arrowView.setArrow(ArrowListPreference
						.getArrow(holder.adapter.preference,
								holder.adapter.preference.entryValues[index]
										.toString()));
				// Redraws the preview with the newly chosen arrow.
				holder.adapter.preference.arrowView.invalidate();
			}

			holder.adapter.preference.getDialog().dismiss();

		}
	}
}
