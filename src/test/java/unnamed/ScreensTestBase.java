package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.talrerex.droiddia.EditorTest;
import com.talrerex.droiddia.gallery.GridTestActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Helpers for the screen tests: open the gallery from the editor's corner, place a shape
 * from it, and tap a shape so its menu opens.
 */
public abstract class ScreensTestBase extends EditorTest {

	/** Text or a drawing in the given colour stands off the screen's window background. */
	protected static void assertReadable(int colour, Activity a) {
		int back = ((ColorDrawable) a.getWindow().getDecorView().getBackground().getCurrent()).getColor();
		assertTrue(Integer.toHexString(colour) + " on " + Integer.toHexString(back),
				Math.abs(Color.red(colour) - Color.red(back)) > 128);
	}

	/** The text colour of the title of a preference screen's first row. */
	protected static int titleColour(ListView lv) {
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.title)).getCurrentTextColor();
	}

	/** Taps the top-right corner and builds the gallery that the editor starts, at its root group. */
	protected GridTestActivity openGallery() throws Exception {
		Field saved = GridTestActivity.class.getDeclaredField("savedNode");
		saved.setAccessible(true);
		saved.set(null, null);
		return reopenGallery();
	}

	/** Opens the gallery as the editor does, on the group last picked from. */
	protected GridTestActivity reopenGallery() throws Exception {
		tap(view.getWidth() - 5, 5);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridTestActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(GridTestActivity.class, i).setup().get();
	}

	/** Clicks the first item of the given name among the children of node. */
	protected static void click(GridTestActivity g, StencilGroup node, String name) {
		for (int p = 0; p < node.children.size(); p++) {
			if (((StencilGroup) node.children.get(p)).name.equals(name)) {
				g.gridView.performItemClick(null, p, p);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + name);
	}

	protected static StencilGroup group(String name) {
		for (Object o : StencilGroup.root.children) {
			if (((StencilGroup) o).name.equals(name)) {
				return (StencilGroup) o;
			}
		}
		throw new AssertionError("no group " + name);
	}

	/** Places a shape from a gallery group at the view centre, then at sheet position (x, y); returns it. */
	protected Shape place(String groupName, String shapeName, int x, int y) throws Exception {
		GridTestActivity g = openGallery();
		click(g, StencilGroup.root, groupName);
		int before = shapes().size();
		click(g, group(groupName), shapeName);
		assertEquals(before + 1, shapes().size());
		Shape s = shapes().get(before);
		s.setPosition(x, y);
		return s;
	}

	/** Taps a shape's centre, after the double-tap window of an earlier tap has passed. */
	protected void tapShape(Shape s) {
		sleep(300);
		int[] c = sheet.sheetToView(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
		tap(c[0], c[1]);
	}

	protected List lines() throws Exception {
		Field f = DiagramSheet.class.getDeclaredField("lines");
		f.setAccessible(true);
		return (List) f.get(sheet);
	}
}
