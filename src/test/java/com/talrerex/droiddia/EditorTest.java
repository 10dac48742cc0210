package com.talrerex.droiddia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.DiagramSheet;
import unnamed.DrawingCanvas;

/**
 * Test helper: starts DroidDiaActivity as the launcher does and drives DrawView with touch events,
 * waiting out the tap and long-press timers the way a person's finger does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class EditorTest {
	protected ActivityController<DroidDiaActivity> controller;
	protected DroidDiaActivity activity;
	protected DrawView view;
	protected DiagramSheet sheet;

	/** Clears the static singletons that a previous test's activity left behind. */
	protected static void resetStatics() throws Exception {
		DrawingCanvas.sheet = null;
		DrawingCanvas.bitmap = null;
		DrawingCanvas.canvas = null;
		for (String c : new String[] { "unnamed.DiagramSheet", "unnamed.MenuPanel", "unnamed.AppSettings",
				"unnamed.ActionHelper" }) {
			Field f = Class.forName(c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected DroidDiaActivity start(Intent intent) throws Exception {
		resetStatics();
		controller = Robolectric.buildActivity(DroidDiaActivity.class, intent).setup();
		activity = controller.get();
		view = DrawView.instance;
		idle();
		view.drawableStateChanged();
		sheet = DrawingCanvas.sheet;
		return activity;
	}

	protected DroidDiaActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	@After
	public void finishActivity() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouch(view, e);
	}

	/**
	 * One finger down and up, then the tap delay passes and the tap reaches the sheet (waits for the
	 * tap timer, which fires late on a busy machine).
	 */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(300);
		idle();
		for (int i = 0; i < 250 && view.tapTask != null; i++) {
			sleep(20);
			idle();
		}
	}

	protected void doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(300);
		idle();
	}

	/** Holds a finger still past the long-press delay, drags it to (x2, y2), and lifts it. */
	protected void longPressDrag(float x, float y, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		sleep(500);
		for (int i = 0; i < 250 && view.gestureState != 1; i++) {
			sleep(20);
		}
		idle();
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y + (y2 - y) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	protected void longPress(float x, float y) {
		longPressDrag(x, y, x, y);
	}

	/** Draws the activity's window into a bitmap (needs the native graphics mode for real pixels). */
	protected Bitmap screenshot(String pngPath) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		if (pngPath != null) {
			FileOutputStream out = new FileOutputStream(pngPath);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return b;
	}

	/** The sheet's shapes in drawing order (bottom first). */
	@SuppressWarnings("unchecked")
	protected java.util.List<unnamed.Shape> shapes() throws Exception {
		Field f = DiagramSheet.class.getDeclaredField("components");
		f.setAccessible(true);
		return (java.util.List<unnamed.Shape>) f.get(sheet);
	}

	/** Taps the centre of the open menu's button with the given id, where ButtonGrid draws it. */
	protected void tapButton(int id) {
		unnamed.ButtonGrid grid = DrawView.buttons.currentMenu;
		int[] pos = grid.findPosition(id);
		if (pos == null) {
			throw new AssertionError("no button " + id + " in the open menu");
		}
		tap(pos[0] + grid.offsetX + grid.cellWidth / 2, pos[1] + grid.offsetY + grid.cellHeight / 2);
	}

	/** A two-finger touch event (e.g. ACTION_POINTER_2_DOWN, ACTION_MOVE, ACTION_POINTER_2_UP). */
	protected void touch(int action, float x, float y, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x : x2;
			coords[i].y = i == 0 ? y : y2;
		}
		view.onTouch(view, MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
