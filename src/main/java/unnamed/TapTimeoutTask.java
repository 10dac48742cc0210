package unnamed;

import com.talrerex.droiddia.DrawView;
import com.talrerex.droiddia.DroidDiaActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started by DrawView on a release that may be a single tap. If no second release cancels it
 * within the tap delay (a double tap), it hands the tap (gesture 4) to the sheet on the UI
 * thread and clears DrawView's tap timer, so the next release can start a new one.
 */
public final class TapTimeoutTask extends TimerTask {
	private DrawView view;

	public TapTimeoutTask(DrawView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		DroidDiaActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deliverTap();
			}
		});
	}

	private void deliverTap() {
		synchronized (view) {
			// A double tap clears tapTask before this runs; that tap is not delivered.
			if (view.tapTask != this) {
				return;
			}
			Timer t = view.tapTimer;
			if (t != null) {
				t.cancel();
			}
			view.tapTimer = null;
			view.tapTask = null;
			if (DrawingCanvas.sheet == null) {
				return;
			}
			int previous = view.gestureState;
			view.gestureState = 4;
			if (DrawingCanvas.sheet.onTouch(view.xs, view.ys, view.prevXs,
					view.prevYs, 4, DrawingCanvas.canvas) >= 0) {
				view.invalidate();
			}
			view.gestureState = previous;
		}
	}
}
