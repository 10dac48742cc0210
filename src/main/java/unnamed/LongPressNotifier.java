package unnamed;

import com.talrerex.droiddia.DrawView;

/**
 * Posted to the UI thread by DrawViewLongPressTask: hands the long press (gesture 1) at the
 * current touch position to the sheet, since a long press comes with no touch event of its own.
 */
public final class LongPressNotifier implements Runnable {
	private DrawViewLongPressTask task;

	public LongPressNotifier(DrawViewLongPressTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DrawView v = task.drawView;
		if (DrawingCanvas.sheet == null) {
			return;
		}
		synchronized (v) {
			if (DrawingCanvas.sheet.onTouch(v.xs, v.ys, v.prevXs, v.prevYs, 1,
					DrawingCanvas.canvas) >= 0) {
				v.invalidate();
			}
		}
	}
}
