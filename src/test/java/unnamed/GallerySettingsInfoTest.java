/*
 * Robolectric tests that drive the running editor into its other screens and back. Each test calls
 * start(), makes the editor launch a screen by a tap, menu button or gallery click, then reads the
 * started Intent from the editor's shadow and builds that activity from it with Robolectric. Where
 * the screen returns a result, the test hands it back through receiveResult, resumes the editor
 * and checks the shapes, lines, settings or preferences it changed. The tests share the default
 * SharedPreferences, the StencilGroup.root tree and a per-test temporary folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talrerex.droiddia.diagram.MainPreferenceActivity;
import com.talrerex.droiddia.dialogs.ArrowChooserActivity;
import com.talrerex.droiddia.dialogs.FileDialog;
import com.talrerex.droiddia.dialogs.FolderDialog;
import com.talrerex.droiddia.dialogs.InfoActivity;
import com.talrerex.droiddia.dialogs.InfoCustomFolderActivity;
import com.talrerex.droiddia.gallery.GridTestActivity;
import com.talrerex.gred.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The file and folder dialogs, app settings, gallery, info page and BPMN arrow
 * chooser, each opened from the running editor.
 */
public class GallerySettingsInfoTest extends ScreensTestBase {
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so pictures and
	 * folders made here do not carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, then writes an empty 40x20 bitmap as PNG so the gallery
	 * and file dialogs have a real image to list and load.
	 */
	private static File png(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * commit() writes at once, so the editor and its screens see the value on the next step.
	 */
	private static void setPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(com.talrerex.droiddia.DroidDiaActivity.instance)
				.edit().putString(key, value).commit();
	}

	/**
	 * No row view is passed, and the position also serves as the row id.
	 */
	private static void clickRow(ListView lv, int i) {
		lv.performItemClick(null, i, i);
		idle();
	}

	/**
	 * Entering "phones" and pressing back returns to the root grid without closing the gallery;
	 * only a back press at the root finishes it.
	 */
	@Test
	public void galleryGroupsOpenAndGoBack() throws Exception {
		start();
		GridTestActivity g = openGallery();
		int root = g.gridView.getAdapter().getCount();
		click(g, StencilGroup.root, "basics");
		assertEquals(group("basics").children.size(), g.gridView.getAdapter().getCount());
		click(g, group("basics"), "<back>");
		assertEquals(root, g.gridView.getAdapter().getCount());
		click(g, StencilGroup.root, "phones");
		g.onBackPressed();
		assertEquals(root, g.gridView.getAdapter().getCount());
		assertFalse(g.isFinishing());
		g.onBackPressed();
		assertTrue(g.isFinishing());
	}

	/**
	 * Picking a free-text entry shows a dialog whose resX field holds the text; confirming it adds
	 * the shape as the last one and closes the gallery.
	 */
	@Test
	public void galleryFreeTextAsksForItsText() throws Exception {
		start();
		GridTestActivity g = openGallery();
		click(g, StencilGroup.root, "text");
		click(g, group("text"), "left align");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.resX)).setText("Hello");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(g.isFinishing());
		assertEquals("Hello", ((Drawable) shapes().get(shapes().size() - 1)).getText());
	}

	/**
	 * The folder holds a subfolder, a PNG and a text file; last_image_path makes the file dialog
	 * open there.
	 */
	@Test
	public void galleryPictureFromFileThroughFileDialog() throws Exception {
		start();
		File dir = tmp.newFolder("pics");
		new File(dir, "zfolder").mkdir();
		File pic = png(dir, "b.png");
		new File(dir, "a.txt").createNewFile();
		setPref("last_image_path", dir.getPath());
		GridTestActivity g = openGallery();
		click(g, StencilGroup.root, "from file");
		ShadowActivity.IntentForResult r = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(300, r.requestCode);
		FileDialog f = Robolectric.buildActivity(FileDialog.class, r.intent).setup().get();
		// folders first, only the wanted kinds of file
		java.util.List names = FileDialog.getNames(f);
		// Only the last two names are checked: the subfolder, marked with a leading "/", comes
		// before the PNG, and a.txt is left out.
		assertEquals(Arrays.asList("/zfolder", "b.png"), names.subList(names.size() - 2, names.size()));
		clickRow(f.getListView(), names.indexOf("b.png"));
		assertEquals(300, shadowOf(f).getResultCode());
		int before = shapes().size();
		// The gallery receives the dialog's result under request code 300, the same code the
		// dialog set as its result code.
		shadowOf(g).receiveResult(r.intent, 300, shadowOf(f).getResultIntent());
		idle();
		assertTrue(shapes().get(before) instanceof BitmapObject);
		assertEquals(dir.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("last_image_path", ""));
	}

	@Test
	public void galleryCustomFolderPicturesChangedFolderAndEmptyFolder() throws Exception {
		// The PNG's name without ".png" becomes the entry name that is clicked next.
		start();
		// the default custom folder, under external storage
		png(new File(Environment.getExternalStorageDirectory(), ".droiddia/custom"), "logo.png");
		GridTestActivity g = openGallery();
		click(g, StencilGroup.root, "custom images");
		StencilGroup custom = group("custom images");
		int before = shapes().size();
		click(g, custom, "logo");
		assertTrue(shapes().get(before) instanceof BitmapObject);
		// the gallery reopens on that group; left and entered again, it reads the newly chosen folder
		File other = tmp.newFolder("other");
		new File(other, "sub").mkdir();
		png(other, "star.png");
		setPref("main_custom_path", other.getPath());
		// The saved group is not cleared here, so the gallery reopens inside the custom group and
		// "<back>" is needed before entering again.
		g = reopenGallery();
		click(g, custom, "<back>");
		click(g, StencilGroup.root, "custom images");
		// Because "other" also holds a subfolder, "star" sits one index later than in the settings
		// test below, where the chosen folder has no subfolder.
		assertEquals("star", ((StencilGroup) custom.children.get(2)).name);
		png(other, "zz.png");
		click(g, custom, "<back>");
		click(g, StencilGroup.root, "custom images");
		// A PNG added after the last visit appears after leaving and re-entering the group, so the
		// folder is read again on each entry.
		assertEquals(4, custom.children.size());
		// an emptied chosen folder shows the info screen instead
		setPref("main_custom_path", tmp.newFolder("empty").getPath());
		click(g, custom, "<back>");
		click(g, StencilGroup.root, "custom images");
		assertEquals(InfoCustomFolderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appSettingsFolderSoundVibrationAndButtonSizeReachTheEditor() throws Exception {
		start();
		// A tap at the top-left corner followed by button 104 starts the settings screen with
		// request code 199.
		tap(5, 5);
		tapButton(104);
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(199, r.requestCode);
		ActivityController<MainPreferenceActivity> mc = Robolectric.buildActivity(MainPreferenceActivity.class, r.intent).setup();
		MainPreferenceActivity m = mc.get();
		ListView lv = m.getListView();
		assertReadable(titleColour(lv), m);
		File custom = tmp.newFolder("mine");
		png(custom, "star.png");
		clickRow(lv, 1);
		Intent fi = shadowOf(m).getNextStartedActivityForResult().intent;
		// The path extra makes the folder dialog open at the temporary root, where "mine" is
		// listed.
		fi.putExtra("path", tmp.getRoot().getPath());
		// The settings screen is paused while the folder dialog is in front and resumed after it;
		// its summary is checked only after the resume.
		mc.pause();
		FolderDialog fd = Robolectric.buildActivity(FolderDialog.class, fi).setup().get();
		clickRow(fd.getListView(), FolderDialog.getNames(fd).indexOf("/mine"));
		fd.findViewById(R.id.button_ok).performClick();
		mc.resume();
		idle();
		assertEquals(custom.getPath(), m.findPreference("main_custom_path").getSummary().toString());
		// the folder dialog opens again at the folder just chosen
		clickRow(lv, 1);
		assertEquals(custom.getPath(), shadowOf(m).getNextStartedActivityForResult().intent.getStringExtra("path"));
		clickRow(lv, 2);
		clickRow(lv, 3);
		// Row 0 opens a list dialog; choice 3 there is what later shows up as button style 2 in
		// the editor.
		clickRow(lv, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		idle();
		m.onBackPressed();
		shadowOf(activity).receiveResult(r.intent, shadowOf(m).getResultCode(), null);
		// The editor is resumed and regains window focus before AppSettings and the button style
		// are read.
		controller.resume().windowFocusChanged(true);
		idle();
		assertTrue(AppSettings.getInstance().soundEnabled);
		assertFalse(AppSettings.getInstance().vibrationEnabled);
		assertEquals(2, com.talrerex.droiddia.DrawView.buttons.style);
		GridTestActivity g = openGallery();
		click(g, StencilGroup.root, "custom images");
		assertEquals("star", ((StencilGroup) group("custom images").children.get(1)).name);
	}

	@Test
	public void infoShowsTheUnlicensedPageOnceAfterANewVersionAndFromTheMenu() throws Exception {
		start();
		// The first start() alone opens the info screen.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), i.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
		assertEquals("file:///android_asset/b.html",
				shadowOf((WebView) info.findViewById(R.id.webView1)).getLastLoadedUrl());
		tap(5, 5);
		tapButton(110);
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the start screen drawn again does not open it a second time
		view.refreshDrawableState();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void lineToBpmnShapeChoosesArrowsPatternAndColour() throws Exception {
		start();
		Shape a = place("basics", "rectangle", 150, 150);
		Shape task = place("bpmn", "task", 550, 300);
		tapShape(a);
		// Button 8 starts a line from the tapped rectangle; tapping the BPMN task as its end opens
		// the arrow chooser with the BPMN arrow list.
		tapButton(8);
		tapShape(task);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(R.array.BpmnArrows, i.getIntExtra("arrowLibrary", 0));
		ArrowChooserActivity c = Robolectric.buildActivity(ArrowChooserActivity.class, i).setup().get();
		ListView lv = c.getListView();
		assertEquals(5, lv.getAdapter().getCount());
		// each row draws its arrow in black
		assertReadable(Color.BLACK, c);
		// Row 2's view is built before the row is clicked.
		lv.getAdapter().getView(2, null, lv);
		clickRow(lv, 2);
		assertTrue(c.isFinishing());
		LineObject line = (LineObject) lines().get(0);
		// The line writes its current arrows, pattern and colour into a separate "probe" store, so
		// the checks read what the chosen row set on the line.
		android.content.SharedPreferences p = activity.getSharedPreferences("probe", 0);
		line.savePreferences(p);
		assertEquals("3", p.getString("line_object_start_arrow_type", ""));
		assertEquals("2", p.getString("line_object_end_arrow_type", ""));
		assertEquals("pattern(8,4)", p.getString("line_object_line_pattern", ""));
		assertEquals(0xff000000, p.getInt("line_object_color", 0));
	}
}
