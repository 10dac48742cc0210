package unnamed;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Posted to the view when the LITE version refuses an action because of its limits (a new or
 * cloned object past the weight limit, a sheet that may not grow); shows the given notice.
 */
public final class LimitNotice implements Runnable {
	public static final String ADD_REFUSED = "LITE version: no more objects can be added to this diagram.";
	public static final String CLONE_REFUSED = "LITE version: no more objects can be cloned in this diagram.";
	public static final String SHEET_FIXED = "LITE version: the sheet cannot grow, the object was kept inside it.";

	private DiagramSheet sheet;
	private String message;

	public LimitNotice(DiagramSheet sheet, String message) {
		this.sheet = sheet;
		this.message = message;
	}

	@Override
	public void run() {
		Toast mes = Toast.makeText(sheet.view.getContext(), message,
				Toast.LENGTH_LONG);
		mes.setGravity(Gravity.CENTER, 0, 0);
		mes.show();
	}
}
