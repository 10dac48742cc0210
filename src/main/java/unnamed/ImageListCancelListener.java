/*
 * Button click listener for the image list preference dialog; its onClick body is empty and the
 * preference is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.talrerex.droiddia.dialogs.ImageListPreference;

public final class ImageListCancelListener implements DialogInterface.OnClickListener
{
    public ImageListCancelListener(final ImageListPreference preference) {
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
    }
}
