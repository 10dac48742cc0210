package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.casadelgato.widgets.NumberPicker;
import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPallete;
import com.talrerex.gred.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shape and line property screens opened from the running editor's menus; each
 * change goes through DiagramSheet's preference listener to the shape or line.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyScreensTest extends ScreensTestBase {

	/** Builds the screen that the pressed menu button started, as Android would. */
	private PreferencesActivity openScreen(int request) {
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(r.intent.toString(), request, r.requestCode);
		return Robolectric.buildActivity(PreferencesActivity.class, r.intent).setup().get();
	}

	/** Clicks a preference's row in the screen's list (which opens its dialog); returns the dialog. */
	private static Dialog clickRow(PreferencesActivity p, String key) {
		Preference pref = p.findPreference(key);
		ListView lv = p.getListView();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) == pref) {
				lv.performItemClick(null, i, i);
				idle();
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Clicks row i of an image, arrow or symbol list dialog, as a finger on that row does. */
	private static void clickListRow(Dialog d, int i) {
		ListView lv = ((AlertDialog) d).getListView();
		lv.getAdapter().getView(i, null, lv).performClick();
		idle();
	}

	/** What the shape or line holds now, as its own savePreferences writes it. */
	private static SharedPreferences probe(PreferenceConfigurable c) {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("probe", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		c.savePreferences(sp);
		return sp;
	}

	private static void touchView(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Leaves the screen with back; the editor gets its result and its window gets the focus again. */
	private void back(PreferencesActivity p) {
		controller.pause();
		p.onBackPressed();
		shadowOf(activity).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), null);
		controller.resume().windowFocusChanged(true);
		idle();
	}

	@Test
	public void shapeMenuScreenSetsColourLineSizeAndPatternOnTheSheet() throws Exception {
		start();
		Shape r = place("basics", "rectangle", 300, 200);
		tapShape(r);
		tapButton(5);
		PreferencesActivity p = openScreen(198);
		assertReadable(titleColour(p.getListView()), p);
		// colour: second palette row, first swatch (red)
		ColorPallete pal = (ColorPallete) clickRow(p, "object_fill_color").findViewById(R.id.pallete);
		touchView(pal, MotionEvent.ACTION_DOWN, 30, 74);
		touchView(pal, MotionEvent.ACTION_UP, 30, 74);
		idle();
		// number picker: opens on the stored width (not clamped to a range set later), a new value is kept
		AlertDialog d = (AlertDialog) clickRow(p, "object_line_size");
		NumberPicker np = (NumberPicker) d.findViewById(R.id.SpinRate);
		assertEquals(2, np.a());
		np.a(7);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// pattern: third row; the list's summary shows the new choice
		clickListRow(clickRow(p, "object_line_pattern"), 2);
		assertEquals("pattern(5,5)", p.findPreference("object_line_pattern").getSummary().toString());
		SharedPreferences now = probe((PreferenceConfigurable) r);
		assertEquals(0xffff0000, now.getInt("object_fill_color", 0));
		assertEquals("7", now.getString("object_line_size", ""));
		assertEquals("pattern(5,5)", now.getString("object_line_pattern", ""));
		back(p);
		Bitmap shot = screenshot(null);
		int[] at = sheet.sheetToView(r.getX() + 20, r.getY() + 10);
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		assertEquals(0xffff0000, shot.getPixel(loc[0] + at[0], loc[1] + at[1]));
	}

	@Test
	public void bpmnTaskTypeAndPoolCollapseReachTheShapes() throws Exception {
		start();
		Shape task = place("bpmn", "task", 200, 150);
		Shape pool = place("bpmn", "pool", 500, 150);
		tapShape(task);
		tapButton(5);
		PreferencesActivity p = openScreen(198);
		clickListRow(clickRow(p, "bpmn_activity_type"), 2);
		assertEquals("2", probe((PreferenceConfigurable) task).getString("bpmn_activity_type", ""));
		back(p);
		tapShape(pool);
		tapButton(5);
		p = openScreen(198);
		CheckBoxPreference c = (CheckBoxPreference) p.findPreference("object_collapse");
		boolean was = c.isChecked();
		clickRow(p, "object_collapse");
		assertEquals(!was, probe((PreferenceConfigurable) pool).getBoolean("object_collapse", was));
	}

	@Test
	public void doubleTapOnAShapeWithoutTextOpensItsScreen() throws Exception {
		start();
		Shape sort = place("flowchart", "sort", 300, 200);
		sleep(300);
		int[] c = sheet.sheetToView(sort.getX() + sort.getWidth() / 2, sort.getY() + sort.getHeight() / 2);
		doubleTap(c[0], c[1]);
		PreferencesActivity p = openScreen(198);
		assertTrue(p.findPreference("object_fill_color") != null);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lineScreensSetArrowheadColourAndTextsAndDefaultsGoToTheNextLine() throws Exception {
		start();
		Shape a = place("basics", "rectangle", 150, 150);
		Shape b = place("basics", "rectangle", 550, 300);
		tapShape(a);
		tapButton(8);
		tapShape(b);
		LineObject line = (LineObject) lines().get(0);
		// the line's edit menu opens where the line is tapped
		sleep(300);
		int[] m = sheet.sheetToView((a.getX() + b.getX() + 100) / 2, (a.getY() + b.getY() + 60) / 2);
		tap(m[0], m[1]);
		tapButton(85);
		PreferencesActivity p = openScreen(1);
		clickListRow(clickRow(p, "line_object_end_arrow_type"), 1);
		ColorPallete pal = (ColorPallete) clickRow(p, "line_object_color").findViewById(R.id.pallete);
		touchView(pal, MotionEvent.ACTION_DOWN, 30, 74);
		touchView(pal, MotionEvent.ACTION_UP, 30, 74);
		idle();
		clickRow(p, "set_as_default");
		SharedPreferences now = probe(line);
		assertEquals("1", now.getString("line_object_end_arrow_type", ""));
		assertEquals(0xffff0000, now.getInt("line_object_color", 0));
		back(p);
		// texts screen (button 88)
		sleep(300);
		tap(400, 50);
		sleep(300);
		tap(m[0], m[1]);
		tapButton(88);
		p = openScreen(1);
		AlertDialog d = (AlertDialog) clickRow(p, "line_object_start_text");
		((EditText) d.findViewById(android.R.id.edit)).setText("yes");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("yes", line.getStartText());
		back(p);
		// a new line takes the defaults
		sleep(300);
		tap(400, 50);
		tapShape(b);
		tapButton(8);
		tapShape(a);
		now = probe((LineObject) lines().get(1));
		assertEquals("1", now.getString("line_object_end_arrow_type", ""));
		assertEquals(0xffff0000, now.getInt("line_object_color", 0));
		assertTrue(lines().size() == 2);
	}
}
