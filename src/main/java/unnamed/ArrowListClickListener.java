/*
 * A dialog click listener whose constructor and onClick take their arguments and do nothing with
 * them.
 */
package unnamed;

import android.content.DialogInterface;

import com.talrerex.droiddia.dialogs.ArrowListPreference;

public  final class ArrowListClickListener implements DialogInterface.OnClickListener {

	public ArrowListClickListener(ArrowListPreference p) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
