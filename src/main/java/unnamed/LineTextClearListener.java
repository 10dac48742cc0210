package unnamed;

import android.view.View;
import android.widget.EditText;

import com.talrerex.gred.R;

/**
 * Clear button of the line text dialog: empties both text fields, start (resX) and end (resY),
 * found from the clicked button's window.
 */
public final class LineTextClearListener implements View.OnClickListener {
	private DiagramSheet sheet;

	public LineTextClearListener(DiagramSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onClick(View v) {
		View root = v.getRootView();
		EditText startText = (EditText) root.findViewById(R.id.resX);
		EditText endText = (EditText) root.findViewById(R.id.resY);
		if (startText != null) {
			startText.setText("");
		}
		if (endText != null) {
			endText.setText("");
		}
	}
}
