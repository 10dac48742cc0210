/*
 * Reacts to a row's radio button becoming checked: the other buttons are cleared, the matching
 * entry value is stored under the preference key, the preview line is updated and the dialog is
 * dismissed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.ImageListPreference;

import java.util.ArrayList;

final class RowCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    private ImageListRowHolder row;
    
    RowCheckedChangeListener(final ImageListRowHolder row) {
        this.row = row;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // Unchecking the other buttons below fires this listener again with false; returning early
        // keeps those calls from saving or dismissing.
        if (!b) {
            return;
        }
        for (final RadioButton rb : (ArrayList<RadioButton>)this.row.owner.preference.items) {
            if (rb != compoundButton) {
                rb.setChecked(false);
            }
        }
        // The button id is the row index, so it selects the entry value.
        this.handle(compoundButton.getId());
    }
    
    private void handle(final int index) {
        final SharedPreferences.Editor editor = this.row.owner.preference.getEditor();
        editor.putString(this.row.owner.preference.getKey(), this.row.owner.preference.entryValues[index].toString());
        editor.commit();
        if (this.row.owner.preference.lineStyleView != null) {
            this.row.owner.preference.lineStyleView.setInterval(ImageListPreference.parseInterval(this.row.owner.preference, this.row.owner.preference.entryValues[index].toString()));
            this.row.owner.preference.lineStyleView.invalidate();
        }
        this.row.owner.preference.getDialog().dismiss();
    }
}
