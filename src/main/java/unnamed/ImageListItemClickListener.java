/*
 * Handles a tap on a whole image list row: the other radio buttons are cleared, and the row's
 * entry value is saved, shown in the preview and the dialog closed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.talrerex.droiddia.dialogs.ImageListPreference;

import java.util.ArrayList;

final class ImageListItemClickListener implements View.OnClickListener
{
    private ImageListAdapter owner;
    private final int index;
    
    ImageListItemClickListener(final ImageListAdapter owner, final int index) {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void onClick(final View arg0) {
        for (final RadioButton rb : (ArrayList<RadioButton>)this.owner.preference.items) {
            // Radio ids equal their row index, set by the row holder, so only the tapped row's
            // button is left untouched.
            if (rb.getId() != this.index) {
                rb.setChecked(false);
            }
        }
        this.handle(this.index);
    }
    
    private void handle(final int index) {
        final SharedPreferences.Editor editor = this.owner.preference.getEditor();
        editor.putString(this.owner.preference.getKey(), this.owner.preference.entryValues[index].toString());
        // commit writes synchronously, so the value is stored before the preview is updated and
        // the dialog dismissed.
        editor.commit();
        if (this.owner.preference.lineStyleView != null) {
            this.owner.preference.lineStyleView.setInterval(ImageListPreference.parseInterval(this.owner.preference, this.owner.preference.entryValues[index].toString()));
            this.owner.preference.lineStyleView.invalidate();
        }
        this.owner.preference.getDialog().dismiss();
    }
}
