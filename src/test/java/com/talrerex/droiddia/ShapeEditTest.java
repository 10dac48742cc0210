/*
 * Exercises shape editing through simulated touches on the editor's view. A corner tap or a long
 * press starts the stencil gallery; choose() builds that gallery from the queued intent, taps a
 * group and then an entry, and returns the last shape in shapes(), which is the one just added.
 * Shape menus are reached by tapping a shape and then pressing menu buttons by id with tapButton,
 * and the checks read DrawView.buttons.state and the order and size of the shapes list.
 */
package com.talrerex.droiddia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.talrerex.droiddia.gallery.GridTestActivity;

import unnamed.LimitNotice;
import unnamed.Shape;
import unnamed.StencilGroup;

/**
 * Adding a shape from the stencil gallery, moving it on the grid, and the shape's
 * menu (resize, z-order, clone, delete), with the LITE weight limit; all driven by touches on DrawView.
 */
public class ShapeEditTest extends EditorTest {

	/** The next activity the editor started, skipping the info page it opens on a first start. */
	private Intent nextStarted() {
		// Other activities the editor started are skipped. The result is null when no gallery was
		// started, which the LITE test relies on.
		Intent i = shadowOf(activity).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(GridTestActivity.class.getName())) {
			i = shadowOf(activity).getNextStartedActivity();
		}
		return i;
	}

	/** The stencil entry's shape that choose() last tapped. */
	private Shape chosen;

	/** Runs the started gallery as a person does: taps the group, then the first shape of that name. */
	private Shape choose(Intent started, String group, String name) throws Exception {
		// savedNode is static, so it is cleared before the build to make the gallery open at
		// StencilGroup.root, where the walk below starts.
		Field saved = GridTestActivity.class.getDeclaredField("savedNode");
		saved.setAccessible(true);
		saved.set(null, null);
		GridTestActivity gallery = Robolectric.buildActivity(GridTestActivity.class, started).setup().get();
		StencilGroup node = StencilGroup.root;
		for (String n : new String[] { group, name }) {
			// Grid position i is taken to show child i of the current node, so the index found by
			// name is the one clicked.
			for (int i = 0; i < node.children.size(); i++) {
				StencilGroup child = (StencilGroup) node.children.get(i);
				if (child.name.equals(n)) {
					click(gallery.gridView, i);
					node = child;
					chosen = child.shape;
					break;
				}
			}
		}
		// Tapping an entry finishes the gallery; idle() then lets the editor add the shape before
		// the list is read.
		assertTrue(gallery.isFinishing());
		idle();
		List<Shape> shapes = shapes();
		return shapes.get(shapes.size() - 1);
	}

	private static void click(GridView grid, int position) {
		// The adapter's own item view is passed as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private int[] centre(Shape s) {
		return sheet.sheetToView(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	/** A view point inside s near its top-right corner (away from a clone 30 left and 30 down). */
	private int[] topRight(Shape s) {
		// The point sits 8 units inside the corner, so a tap there still hits the original after a
		// clone is added.
		return sheet.sheetToView(s.getX() + s.getWidth() - 8, s.getY() + 8);
	}

	@Test
	public void cornerAndLongPressOpenTheGalleryAndTheShapeLandsThere() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape s = choose(nextStarted(), "basics", "rectangle");
		assertEquals(1, shapes().size());
		int[] c = centre(s);
		// A corner tap puts the new shape's centre at the middle of the view, within 5 pixels.
		assertEquals(view.getWidth() / 2, c[0], 5);
		assertEquals(view.getHeight() / 2, c[1], 5);

		// A pool keeps the stencil's size (the gallery's -1 offsets are no size).
		longPress(150, 120);
		s = choose(nextStarted(), "bpmn", "pool");
		assertEquals(2, shapes().size());
		assertEquals(chosen.getWidth(), s.getWidth());
		assertEquals(chosen.getHeight(), s.getHeight());
		c = centre(s);
		assertEquals(150, c[0], 5);
		assertEquals(120, c[1], 5);
	}

	@Test
	public void draggedShapeSnapsToTheGridUntilTheMainMenuTurnsItOff() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape s = choose(nextStarted(), "basics", "rectangle");
		int[] c = centre(s);
		// Dragged 32 left and 28 down; with snapping on, the centre ends on a multiple of 10 in
		// sheet units.
		longPressDrag(c[0], c[1], c[0] - 32, c[1] + 28);
		int[] moved = centre(s);
		assertEquals(c[0] - 32, moved[0], 5);
		assertEquals(c[1] + 28, moved[1], 5);
		assertEquals(0, (s.getX() + s.getWidth() / 2) % 10);
		assertEquals(0, (s.getY() + s.getHeight() / 2) % 10);

		tap(5, 5);
		// State 10 is the main menu; button 103 turns snapping off and closes the menu, back to
		// state 0.
		assertEquals(10, DrawView.buttons.state);
		tapButton(103);
		assertEquals(0, DrawView.buttons.state);
		longPressDrag(moved[0], moved[1], moved[0] - 32, moved[1] + 28);
		assertNotEquals(0, (s.getX() + s.getWidth() / 2) % 10);
	}

	@Test
	public void shapeMenuResizesByUnitStepsAndByPinch() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape s = choose(nextStarted(), "basics", "rectangle");
		int w = s.getWidth(), h = s.getHeight();
		int[] c = centre(s);
		tap(c[0], c[1]);
		assertEquals(1, DrawView.buttons.state);
		// Button 2 opens the resize submenu (state 2). The two taps after it together add 10 to
		// each side, and the three taps after that leave both sides 10 below the start, a net
		// change of 20.
		tapButton(2);
		assertEquals(2, DrawView.buttons.state);
		tapButton(24);
		tapButton(21);
		assertEquals(w + 10, s.getWidth());
		assertEquals(h + 10, s.getHeight());
		tapButton(25);
		tapButton(23);
		tapButton(22);
		assertEquals(w - 10, s.getWidth());
		assertEquals(h - 10, s.getHeight());
		tapButton(26);
		assertEquals(1, DrawView.buttons.state);

		// Two fingers side by side on the selected shape, the second moving away: the width grows.
		w = s.getWidth();
		h = s.getHeight();
		c = centre(s);
		// The first finger stays 30 left of the centre, and the second starts at the centre and
		// moves right 15 per step, to 60. Only the width changes, by 45, because the fingers move
		// along one line.
		touch(MotionEvent.ACTION_DOWN, c[0] - 30, c[1]);
		touch(MotionEvent.ACTION_POINTER_2_DOWN, c[0] - 30, c[1], c[0], c[1]);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, c[0] - 30, c[1], c[0] + 15 * i, c[1]);
		}
		touch(MotionEvent.ACTION_POINTER_2_UP, c[0] - 30, c[1], c[0] + 60, c[1]);
		touch(MotionEvent.ACTION_UP, c[0] - 30, c[1]);
		idle();
		assertEquals(w + 45, s.getWidth());
		assertEquals(h, s.getHeight());
	}

	@Test
	public void diagonalPinchKeepsTheShapesProportions() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape s = choose(nextStarted(), "arrows", "cross quad");
		int w = s.getWidth();
		int[] c = centre(s);
		tap(c[0], c[1]);
		// The second finger moves diagonally, 10 down and 10 right per step, so the shape grows
		// while its width stays equal to its height.
		touch(MotionEvent.ACTION_DOWN, c[0] - 10, c[1] - 10);
		touch(MotionEvent.ACTION_POINTER_2_DOWN, c[0] - 10, c[1] - 10, c[0], c[1]);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, c[0] - 10, c[1] - 10, c[0] + 10 * i, c[1] + 10 * i);
		}
		touch(MotionEvent.ACTION_POINTER_2_UP, c[0] - 10, c[1] - 10, c[0] + 40, c[1] + 40);
		touch(MotionEvent.ACTION_UP, c[0] - 10, c[1] - 10);
		idle();
		assertTrue(s.getWidth() > w);
		assertEquals(s.getWidth(), s.getHeight());
	}

	@Test
	public void shapeMenuRaisesLowersClonesAndDeletesAfterConfirmation() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape a = choose(nextStarted(), "basics", "rectangle");
		int[] p = topRight(a);
		tap(p[0], p[1]);
		// Button 1 clones the shape; the clone comes second in the list, with the same width and a
		// different X.
		tapButton(1);
		assertEquals(2, shapes().size());
		Shape b = shapes().get(1);
		assertEquals(a.getWidth(), b.getWidth());
		assertNotEquals(a.getX(), b.getX());

		tap(p[0], p[1]);
		// Button 3 opens the order submenu: 31 moves a to the end of the list, 32 moves it back to
		// the front, and 33 returns to the shape menu.
		tapButton(3);
		tapButton(31);
		assertSame(a, shapes().get(1));
		tapButton(32);
		assertSame(a, shapes().get(0));
		tapButton(33);
		assertEquals(1, DrawView.buttons.state);

		// Delete needs confirmation: answering with 29 keeps both shapes, while 27 removes a and
		// closes all menus.
		tapButton(6);
		tapButton(29);
		assertEquals(2, shapes().size());
		tapButton(6);
		tapButton(27);
		assertEquals(1, shapes().size());
		assertSame(b, shapes().get(0));
		assertEquals(0, DrawView.buttons.state);
	}

	@Test
	public void liteRefusesClonesAndNewShapesPastTheWeightLimit() throws Exception {
		start();
		tap(view.getWidth() - 5, 5);
		Shape a = choose(nextStarted(), "flowchart", "process");
		int[] p = topRight(a);
		// A flowchart shape weighs 4: 11 of them pass the limit of 40.
		for (int i = 0; i < 10; i++) {
			tap(p[0], p[1]);
			tapButton(1);
		}
		assertEquals(11, shapes().size());
		tap(p[0], p[1]);
		tapButton(1);
		assertEquals(11, shapes().size());
		// The twelfth clone is refused, and the count stays at 11.
		assertEquals(LimitNotice.CLONE_REFUSED, ShadowToast.getTextOfLatestToast());

		tap(view.getWidth() - 5, 5);
		// A new shape is refused before any gallery starts, whether by the corner tap or by a long
		// press.
		assertNull(nextStarted());
		assertEquals(LimitNotice.ADD_REFUSED, ShadowToast.getTextOfLatestToast());
		// The toast is reset so the check after the long press cannot see the earlier toast.
		ShadowToast.reset();
		longPress(150, 120);
		assertNull(nextStarted());
		assertEquals(LimitNotice.ADD_REFUSED, ShadowToast.getTextOfLatestToast());
	}
}
