/*
 * Sets up one image list row: its line preview gets the interval parsed from the entry label. Its
 * radio button is tagged with the row index, checked if its label matches the stored preference,
 * and registered in the preference's shared list.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrerex.droiddia.diagram.component.LineStyleModelView;
import com.talrerex.droiddia.dialogs.ImageListPreference;
import com.talrerex.gred.R;

final class ImageListRowHolder
{
    final ImageListAdapter owner;
    private RadioButton radioButton;
    
    ImageListRowHolder(final ImageListAdapter owner, final View view, final int index) {
        this.radioButton = null;
        this.owner = owner;
        final LineStyleModelView lineView = (LineStyleModelView)view.findViewById(R.id.custom_list_view_row_text_view);
        final String content = owner.preference.entryLabels[index].toString();
        lineView.setInterval(ImageListPreference.parseInterval(owner.preference, content));
        this.radioButton = (RadioButton)view.findViewById(R.id.custom_list_view_row_radio_button);
        // Using the index as the view id lets both listeners map a button back to its entry.
        this.radioButton.setId(index);
        final SharedPreferences localPrefs = owner.preference.getSharedPreferences();
        final String key = owner.preference.getKey();
        final String defaultValue = "solid";
        // With no stored value, the row labelled solid starts checked.
        final String selected = localPrefs.getString(key, defaultValue);
        if (owner.preference.entryLabels[index].toString().equals(selected)) {
            this.radioButton.setChecked(true);
        }
        owner.preference.items.add(this.radioButton);
        this.radioButton.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new RowCheckedChangeListener(this));
    }
}
