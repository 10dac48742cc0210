package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK button of the line text dialog that a double tap on a line opens: sets the start and end
 * texts, rebuilds the line's labels and redraws the sheet.
 */
public final class LineTextOkListener implements DialogInterface.OnClickListener {
	private DiagramSheet sheet;
	private EditText startText;
	private LineObject line;
	private EditText endText;

	public LineTextOkListener(DiagramSheet sheet, EditText startText, LineObject line,
			EditText endText) {
		this.sheet = sheet;
		this.startText = startText;
		this.line = line;
		this.endText = endText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		line.setStartText(startText.getText().toString());
		line.setEndText(endText.getText().toString());
		line.rebuildLabels();
		if (DrawingCanvas.canvas != null) {
			sheet.drawContent(DrawingCanvas.canvas, 0);
		}
		sheet.view.invalidate();
	}
}
