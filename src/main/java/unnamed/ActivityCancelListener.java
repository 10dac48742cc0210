/*
 * Ends the grid test when its dialog is cancelled: the activity's grid view is dropped, the shared
 * sheet's started flag cleared, then the activity finished.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.talrerex.droiddia.gallery.GridTestActivity;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener
{
    private GridTestActivity activity;
    
    public ActivityCancelListener(final GridTestActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(final DialogInterface arg0) {
        this.activity.gridView = null;
        DiagramSheet.getInstance((View)null).gridTestStarted = false;
        this.activity.finish();
    }
}
