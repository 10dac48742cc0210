package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK button of the text dialog that a double tap on a shape with text opens: sets the field's
 * text on the shape and redraws the sheet.
 */
public final class TextOkListener implements DialogInterface.OnClickListener {
	private DiagramSheet sheet;
	private EditText input;
	private Shape shape;

	public TextOkListener(DiagramSheet sheet, EditText input, Shape shape) {
		this.sheet = sheet;
		this.input = input;
		this.shape = shape;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Drawable) shape).setText(input.getText().toString());
		if (DrawingCanvas.canvas != null) {
			sheet.drawContent(DrawingCanvas.canvas, 0);
		}
		sheet.view.invalidate();
	}
}
