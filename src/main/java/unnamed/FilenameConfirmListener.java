/*
 * Handles confirmation of the name dialog in the grid test activity: the typed text becomes the
 * edited element's text, then the test is torn down and the activity closed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talrerex.droiddia.gallery.GridTestActivity;

public final class FilenameConfirmListener implements DialogInterface.OnClickListener
{
    private GridTestActivity activity;
    private final EditText input;
    
    public FilenameConfirmListener(final GridTestActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }
    
    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        final String fileName = this.input.getText().toString();
        if (this.activity.editingElement != null) {
            // An empty name skips the save. Only a Drawable element receives the name.
            if (fileName != null && fileName.length() > 0) {
                if (this.activity.editingElement instanceof Drawable) {
                    ((Drawable)this.activity.editingElement).setText(fileName);
                }
            }
        }
        // Teardown runs whatever the name was, matching the cancel path, so the started flag is
        // cleared on every exit from the dialog.
        this.activity.gridView = null;
        DiagramSheet.getInstance((View)null).gridTestStarted = false;
        this.activity.finish();
    }
}
