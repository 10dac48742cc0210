package unnamed;

import android.view.View;
import android.widget.EditText;

import com.talrerex.gred.R;

/**
 * Clear button of the shape text dialog: empties the dialog's text field (resX), found from
 * the clicked button's window.
 */
public final class TextClearListener implements View.OnClickListener {
	private DiagramSheet sheet;

	public TextClearListener(DiagramSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onClick(View v) {
		EditText input = (EditText) v.getRootView().findViewById(R.id.resX);
		if (input != null) {
			input.setText("");
		}
	}
}
