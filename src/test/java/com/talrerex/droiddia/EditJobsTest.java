/*
 * Drives editing jobs through DrawView's touch handling with the EditorTest helpers, then checks
 * the sheet's state. Every test starts the activity and places 100 x 60 rectangles at fixed sheet
 * positions. Each test checks shape and line texts, the private lines list, selectedLine, pan
 * offsets, zoom, or the open menu in DrawView.buttons.state. Taps that reach shapes go through
 * sheetToView, so they still land after a pan or zoom.
 */
package com.talrerex.droiddia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrerex.gred.R;

import unnamed.DiagramSheet;
import unnamed.DrawingCanvas;
import unnamed.ConnectedLine;
import unnamed.LineObject;
import unnamed.RectangleObject;
import unnamed.Shape;

/**
 * Jobs driven through DrawView's touch handling: text dialog, connection lines, pan and
 * zoom, and the back key.
 */
public class EditJobsTest extends EditorTest {
	/** A rectangle added the way the gallery adds it, then placed at sheet position (x, y). */
	private RectangleObject addRect(int x, int y) {
		RectangleObject r = new RectangleObject(0, 0, 100, 60, 1, sheet);
		r.setText("text");
		sheet.addComponentAtCenter(r);
		// addComponentAtCenter decides its own placement, so setPosition afterwards pins the shape
		// where the test expects it.
		r.setPosition(x, y);
		return r;
	}

	private int[] centre(Shape s) {
		// Converts the shape's centre from sheet units to view pixels; a rectangle at 300,200
		// gives the sheet point 350,230 before conversion.
		return sheet.sheetToView(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	/** Taps a shape's centre, after the double-tap window of a previous tap there has passed. */
	private void tapShape(Shape s) {
		// Without this wait, a tap on the same spot shortly after the previous one would count as
		// a double tap and cancel it.
		sleep(300);
		int[] c = centre(s);
		tap(c[0], c[1]);
	}

	private List lines() throws Exception {
		// The list is read by reflection and is the live list, so later adds and deletes show in
		// its size.
		Field f = DiagramSheet.class.getDeclaredField("lines");
		f.setAccessible(true);
		return (List) f.get(sheet);
	}

	@Test
	public void doubleTapOnShapeEditsItsText() throws Exception {
		start();
		RectangleObject r = addRect(300, 200);
		int[] c = centre(r);
		// The second release comes within the tap delay, so it cancels the pending single tap and
		// opens the text dialog instead.
		doubleTap(c[0], c[1]);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		EditText field = (EditText) d.findViewById(R.id.resX);
		assertEquals("text", field.getText().toString());
		// imageButton1 is the dialog's clear button; it empties resX.
		d.findViewById(R.id.imageButton1).performClick();
		assertEquals("", field.getText().toString());
		field.setText("Order");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work posted to the main looper by the OK click run before the text is checked.
		idle();
		assertEquals("Order", r.getText());
	}

	/** Connects a to b through the shape menu's line button, then taps empty sheet to drop the line. */
	private LineObject connect(Shape a, Shape b) throws Exception {
		tapShape(a);
		// Button 8 of the shape menu starts a line at the selected shape, and tapping b ends it
		// there.
		tapButton(8);
		tapShape(b);
		LineObject line = sheet.selectedLine;
		// A tap on empty sheet drops the new line's selection, which the assertNull below
		// confirms.
		tap(400, 100);
		return line;
	}

	@Test
	public void connectModeDrawsLinesAndLoops() throws Exception {
		start();
		RectangleObject a = addRect(200, 200);
		RectangleObject b = addRect(600, 300);
		LineObject line = connect(a, b);
		assertEquals(1, lines().size());
		assertTrue(line.isConnectedTo(a) && line.isConnectedTo(b));
		assertNull(sheet.selectedLine);
		// the same shape touched long a second time makes a loop, which follows its shape
		tapShape(b);
		tapButton(8);
		int[] c = centre(b);
		sleep(300);
		// A long press on the line's own start shape makes a loop, which is a ConnectedLine.
		longPress(c[0], c[1]);
		LineObject loop = sheet.selectedLine;
		assertTrue(loop instanceof ConnectedLine);
		assertEquals(2, lines().size());
		tap(400, 100);
		// The loop's first point is recorded so that dragging b down by 100 can be shown to move
		// it from y to y + 100.
		int y = loop.points[0][1];
		sleep(300);
		longPressDrag(c[0], c[1], c[0], c[1] + 100);
		assertEquals(y + 100, loop.points[0][1]);
		// the loop has its own menu: text, preferences, delete, cancel
		int[] p = sheet.sheetToView(loop.points[0][0], loop.points[0][1]);
		tap(p[0], p[1]);
		assertSame(loop, sheet.selectedLine);
		assertEquals(51, DrawView.buttons.state);
		// Buttons 82 then 86 remove the loop, which leaves only the first line.
		tapButton(82);
		tapButton(86);
		assertEquals(1, lines().size());
	}

	@Test
	public void lineMenuAddsMovesAndRemovesPoints() throws Exception {
		start();
		LineObject line = connect(addRect(200, 200), addRect(600, 200));
		// The rectangles' facing edges are at x 300 and 600 with centres at y 230, so 450,230 lies
		// on the line and opens the line menu (state 5).
		tap(450, 230);
		assertEquals(5, DrawView.buttons.state);
		// Button 83 adds a point where the line was tapped, so its y is 230.
		tapButton(83);
		assertEquals(1, line.points.length);
		assertEquals(230, line.points[0][1]);
		longPressDrag(450, 230, 450, 330);
		assertEquals(330, line.points[0][1]);
		// the segment from the start (300, 230) to the moved point
		tap(375, 280);
		// Button 84 removes the point, and points then becomes null rather than an empty array.
		tapButton(84);
		assertNull(line.points);
	}

	@Test
	public void doubleTapOnLineEditsItsTextsAndDeleteRemovesIt() throws Exception {
		start();
		LineObject line = connect(addRect(200, 200), addRect(600, 200));
		doubleTap(450, 230);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText start = (EditText) d.findViewById(R.id.resX);
		EditText end = (EditText) d.findViewById(R.id.resY);
		start.setText("1");
		end.setText("n");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", line.getStartText());
		assertEquals("n", line.getEndText());
		sleep(300);
		tap(450, 230);
		tapButton(82);
		tapButton(86);
		assertTrue(lines().isEmpty());
	}

	@Test
	public void scrollPansTheSheet() throws Exception {
		start();
		// Dragging the finger 200 px left ends with offsetX at 200 and offsetY unchanged.
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 300);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
		idle();
		assertEquals(200, sheet.offsetX);
		assertEquals(0, sheet.offsetY);
	}

	/** True where the backing bitmap shows a dark pixel at or next to the view point p. */
	private static boolean dark(int[] p) {
		for (int dy = -1; dy <= 1; dy++) {
			// Rows just above and below are checked too, because a thin line may fall on a
			// neighbouring row. A red channel under 100 counts as dark.
			if (Color.red(DrawingCanvas.bitmap.getPixel(p[0], p[1] + dy)) < 100) {
				return true;
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cornerButtonsZoomAndRedrawInFullASecondLater() throws Exception {
		start();
		connect(addRect(200, 200), addRect(600, 200));
		// Going in by a third of the icon width keeps the tap inside the corner button.
		int w = view.getWidth(), h = view.getHeight(), r = DrawView.buttons.iconWidth / 3;
		tap(w - r, h - r);
		// The gap keeps the second corner tap from being read as a double tap.
		sleep(300);
		tap(w - r, h - r);
		assertEquals(1.5f, sheet.zoom, 0.001f);
		// the quick preview leaves the lines out until the full redraw
		assertFalse(dark(sheet.sheetToView(450, 230)));
		// Waits past the one-second ZoomResetTask, then idles so its posted full redraw runs and
		// the line appears.
		sleep(1100);
		idle();
		assertTrue(dark(sheet.sheetToView(450, 230)));
		tap(r, h - r);
		assertEquals(1.2f, sheet.zoom, 0.001f);
	}

	@Test
	public void pinchZoomsAndTheNextTapStillSelects() throws Exception {
		start();
		RectangleObject a = addRect(200, 200);
		touch(MotionEvent.ACTION_DOWN, 500, 300);
		// The fingers start 100 px apart and end 200 px apart, and the zoom reaches 2.0, the same
		// ratio.
		touch(MotionEvent.ACTION_POINTER_2_DOWN, 500, 300, 600, 300);
		touch(MotionEvent.ACTION_MOVE, 500, 300, 600, 300);
		touch(MotionEvent.ACTION_MOVE, 450, 300, 600, 300);
		touch(MotionEvent.ACTION_MOVE, 400, 300, 600, 300);
		assertEquals(2.0f, sheet.zoom, 0.01f);
		// the first finger lifts first
		touch(MotionEvent.ACTION_POINTER_1_UP, 400, 300, 600, 300);
		touch(MotionEvent.ACTION_UP, 600, 300);
		idle();
		tapShape(a);
		// State 1 is the shape menu, so the tap after the pinch still selects.
		assertEquals(1, DrawView.buttons.state);
	}

	@Test
	public void backKeyClosesMenuDropsSelectionOrAsksToExit() throws Exception {
		start();
		RectangleObject a = addRect(200, 200);
		RectangleObject b = addRect(600, 200);
		tapShape(a);
		assertEquals(1, DrawView.buttons.state);
		activity.onBackPressed();
		assertEquals(0, DrawView.buttons.state);
		// a new line stays selected with no menu open
		tapShape(a);
		tapButton(8);
		tapShape(b);
		assertNotNull(sheet.selectedLine);
		// The first back drops the selected line, and the next opens state 11. In state 11, button
		// 108 leads to state 10, and button 107 finishes the activity.
		activity.onBackPressed();
		assertNull(sheet.selectedLine);
		activity.onBackPressed();
		assertEquals(11, DrawView.buttons.state);
		tapButton(108);
		assertEquals(10, DrawView.buttons.state);
		activity.onBackPressed();
		assertEquals(0, DrawView.buttons.state);
		activity.onBackPressed();
		tapButton(107);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAHandleReattachesTheSelectedLineOnAPannedSheet() throws Exception {
		start();
		RectangleObject b = addRect(600, 200);
		LineObject line = connect(addRect(200, 200), b);
		// A 100 px pan to the left makes the connection-line tap below depend on sheetToView.
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
		idle();
		assertEquals(100, sheet.offsetX);
		int[] p = sheet.sheetToView(400, 230);
		tap(p[0], p[1]);
		assertSame(line, sheet.selectedLine);
		// 650,200 is the middle of b's top edge. Tapping it must keep the same line selected.
		p = sheet.sheetToView(650, 200);
		tap(p[0], p[1]);
		assertSame(line, sheet.selectedLine);
	}
}
