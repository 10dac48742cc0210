/*
 * Button click listener for a folder dialog; its onClick body is empty and the dialog argument is
 * not kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.talrerex.droiddia.dialogs.FolderDialog;

public final class FolderDialogCancelListener implements DialogInterface.OnClickListener
{
    public FolderDialogCancelListener(final FolderDialog dialog) {
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
    }
}
