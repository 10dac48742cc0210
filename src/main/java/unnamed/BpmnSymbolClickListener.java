/*
 * A dialog click listener for the symbol preference whose constructor and onClick take their
 * arguments and do nothing with them.
 */
package unnamed;

import android.content.DialogInterface;

import com.talrerex.droiddia.dialogs.BpmnSymbolListPreference;

public  final class BpmnSymbolClickListener implements DialogInterface.OnClickListener {

	public BpmnSymbolClickListener(BpmnSymbolListPreference p) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
