package unnamed;

import com.talrerex.droiddia.DroidDiaActivity;

import java.util.TimerTask;

/**
 * Scheduled one second after a corner zoom tap, which draws a quick preview. It redraws the
 * sheet in full at the zoom level the taps reached.
 */
public final class ZoomResetTask extends TimerTask {
	private DiagramSheet sheet;

	public ZoomResetTask(DiagramSheet sheet) {
		super();
		this.sheet = sheet;
	}

	@Override
	public void run() {
		DroidDiaActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sheet.setZoomLevel(sheet.zoomLevel, 0);
				if (DrawingCanvas.canvas != null) {
					sheet.drawContent(DrawingCanvas.canvas, 0);
				}
				sheet.view.invalidate();
			}
		});
	}
}
