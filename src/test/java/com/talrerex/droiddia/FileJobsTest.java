/*
 * Drives the editor's file jobs end to end: each test starts the editor, usually fills the sheet
 * with build(), taps a main-menu button through menu(), then builds the dialog activity from the
 * intent the editor queued, works its views and hands the dialog's result back by hand with
 * receiveResult. Reflection through get() reads private fields of the sheet and its lines, so
 * describe() can render the diagram as text. Comparing that text before and after a save and open
 * checks what a round trip keeps. Files go into a per-test TemporaryFolder, and the folder a save
 * starts in is steered through the "save_path" default preference.
 */
package com.talrerex.droiddia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.talrerex.droiddia.dialogs.ExportDialog;
import com.talrerex.droiddia.dialogs.FileDialog;
import com.talrerex.droiddia.dialogs.FolderDialog;
import com.talrerex.droiddia.dialogs.NewSheetDialog;
import com.talrerex.droiddia.dialogs.SaveDialog;
import com.talrerex.gred.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BitmapObject;
import unnamed.BpmnTaskObject;
import unnamed.ConnectedLine;
import unnamed.DiagramSheet;
import unnamed.Drawable;
import unnamed.DrawingCanvas;
import unnamed.LineObject;
import unnamed.MenuPanel;
import unnamed.ProcessShape;
import unnamed.RectangleObject;
import unnamed.Shape;

/**
 * The file jobs of the main menu (new, save, open, export) and opening a diagram from outside,
 * each from a started editor through the dialog the menu opens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest extends EditorTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so saved and exported files
	 * never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Looks for the named field on the object's own class first, then on each superclass in turn,
	 * and reads it with access checks turned off. If no class declares the name, getSuperclass
	 * eventually returns null and the next getDeclaredField call throws a NullPointerException, so
	 * the loop does not run forever.
	 */
	private static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/**
	 * Returns the sheet's own list object, not a copy, so later changes to the sheet show through
	 * it. The positions used below (0 to 3) follow the order in which build() added the
	 * components.
	 */
	private List<?> components() throws Exception {
		return (List<?>) get(sheet, "components");
	}

	private List<?> lines() throws Exception {
		return (List<?>) get(sheet, "lines");
	}

	/** Opens the main menu with the top-left corner button and taps the button with the given id. */
	private void menu(int id) {
		tap(5, 5);
		MenuPanel panel = DrawView.buttons;
		// findPosition gives the button's offset inside the menu grid, and half a cell width is
		// added to hit the cell's middle; with offsetX 40, p[0] 120 and cellWidth 60, the tap
		// lands at x = 40 + 120 + 30 = 190.
		int[] p = panel.currentMenu.findPosition(id);
		int half = panel.currentMenu.cellWidth / 2;
		tap(panel.currentMenu.offsetX + p[0] + half, panel.currentMenu.offsetY + p[1] + half);
	}

	/** The next activity of class c that was started, built and shown (activities started for a result also queue here). */
	private <T extends Activity> T started(Class<T> c, Activity from) {
		Intent i;
		// Skips queued intents for other activities. assertNotNull fails the test if the queue
		// runs out before a match, instead of letting a null intent throw further down. setup()
		// then takes the activity through create, start and resume.
		do {
			i = shadowOf(from).getNextStartedActivity();
			assertNotNull(i);
		} while (!c.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void click(Activity a, int id) {
		// idle() runs the work the click posted, such as finishing the dialog, before the test
		// looks at the result.
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Three shape families, a picture, a line with arrowheads and end texts between two of them,
	 * and a junction loop on the third.
	 */
	private void build() throws Exception {
		RectangleObject r = new RectangleObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.RED, 0,
				Color.BLACK, "rect", null);
		ProcessShape p = new ProcessShape(14, 34, 120, 70, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0,
				Color.BLACK, "process", null);
		BpmnTaskObject t = new BpmnTaskObject(14, 34, 110, 80, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0,
				Color.BLACK, "task", null);
		// Each shape is added at the centre and then moved to (100 + 300i, 100 + 50i), which gives
		// (100,100), (400,150) and (700,200) before snapping. The export test below checks pixels
		// and SVG offsets against these places.
		Shape[] shapes = { r, p, t };
		for (int i = 0; i < 3; i++) {
			shapes[i].setMapper(sheet);
			sheet.addComponentAtCenter(shapes[i]);
			shapes[i].setPosition(100 + 300 * i, 100 + 50 * i);
			shapes[i].snapToGrid();
		}
		// The picture becomes component 3, after the three shapes, which is why it is fetched with
		// get(3) right after.
		sheet.addBitmapComponent(R.drawable.printer, "printer");
		((Shape) components().get(3)).setPosition(500, 500);
		((Shape) components().get(3)).snapToGrid();

		// This line joins the rectangle and the process shape, with one bend at (300,400),
		// different start and end arrow types and both end texts, so a save has every line
		// property to keep.
		LineObject lo = new LineObject(r, p, sheet);
		lo.addPoint(300, 400);
		lo.setStartArrowType("3");
		lo.setEndArrowType("1");
		lo.setStartText("from");
		lo.setEndText("to");
		ConnectedLine loop = new ConnectedLine(t, t, sheet);
		// addLine is private on DiagramSheet and is called by reflection. The call order fixes the
		// line indexes: 0 is the bent line, 1 is the loop on the task and 2 is the straight
		// process-to-task line that later tests look up.
		Method add = DiagramSheet.class.getDeclaredMethod("addLine", LineObject.class);
		add.setAccessible(true);
		add.invoke(sheet, lo);
		add.invoke(sheet, loop);
		add.invoke(sheet, new LineObject(p, t, sheet));
	}

	/** What a save must keep: shapes with type, place, size and text; lines with ends, points, arrows, texts. */
	private String describe() throws Exception {
		// Writes one text line per component: class, position, size, the text of any Drawable, and
		// for a picture the hex colour of the centre pixel decoded from its stored PNG bytes, so a
		// picture that lost its image data changes the text. Each line records its ends as
		// component indexes (indexOf gives -1 for an end not in the list), its bend points, where
		// deepToString prints "null" for a straight line with no points, its arrow variants (0
		// when an arrow object is absent) and its end texts.
		StringBuilder sb = new StringBuilder();
		List<?> comps = components();
		for (Object o : comps) {
			Shape s = (Shape) o;
			sb.append(s.getClass().getSimpleName()).append(' ').append(s.getX()).append(',').append(s.getY())
					.append(' ').append(s.getWidth()).append('x').append(s.getHeight());
			if (s instanceof Drawable) {
				String text = ((Drawable) s).getText();
				sb.append(" '").append(text == null ? "" : text).append('\'');
			}
			if (s instanceof BitmapObject) {
				byte[] png = (byte[]) get(s, "pngBytes");
				Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
				sb.append(" pixel ").append(Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
			}
			sb.append('\n');
		}
		for (Object o : lines()) {
			LineObject lo = (LineObject) o;
			Object a = get(lo, "startArrow");
			Object b = get(lo, "endArrow");
			sb.append(lo.getClass().getSimpleName()).append(' ').append(comps.indexOf(get(lo, "startObject")))
					.append('-').append(comps.indexOf(get(lo, "endObject"))).append(' ')
					.append(Arrays.deepToString(lo.points)).append(" arrows ")
					.append(a == null ? 0 : get(a, "variant")).append('/').append(b == null ? 0 : get(b, "variant"))
					.append(" '").append(lo.getStartText()).append("'/'").append(lo.getEndText()).append("'\n");
		}
		return sb.toString();
	}

	private static Bitmap decode(String path) throws Exception {
		// BitmapFactory returns null for bytes it cannot decode, so a bad export fails at the
		// first getWidth or getPixel on the result.
		byte[] b = Files.readAllBytes(new File(path).toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	private int sheetSize(String which) throws Exception {
		// The cast unboxes the Integer field; a field of another type would throw
		// ClassCastException here.
		return (Integer) get(sheet, which);
	}

	@Test
	public void newSheetTakesPresetOrRememberedCustomSizeAndClears() throws Exception {
		start();
		build();
		menu(100);
		// The new-sheet job is started for a result with request code 400, and the dialog is built
		// from that same intent.
		ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(400, req.requestCode);
		NewSheetDialog d = Robolectric.buildActivity(NewSheetDialog.class, req.intent).setup().get();
		d.findViewById(R.id.customResolutionButton).performClick();
		((EditText) d.findViewById(R.id.resX)).setText("900");
		((EditText) d.findViewById(R.id.resY)).setText("700");
		click(d, R.id.button_new);
		// Robolectric does not carry a result between separately built activities, so the dialog's
		// result code and intent are passed to the editor by hand.
		shadowOf(activity).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(900, sheetSize("sheetWidth"));
		assertEquals(700, sheetSize("sheetHeight"));
		// Starting a new sheet drops everything build() added.
		assertTrue(components().isEmpty());
		assertTrue(lines().isEmpty());

		menu(100);
		req = shadowOf(activity).getNextStartedActivityForResult();
		d = Robolectric.buildActivity(NewSheetDialog.class, req.intent).setup().get();
		// The dialog shows the last custom width again when it reopens.
		assertEquals("900", ((EditText) d.findViewById(R.id.resX)).getText().toString());
		// Picking the preset radio button overrides the remembered custom size.
		d.findViewById(R.id.radioButton2).performClick();
		click(d, R.id.button_new);
		shadowOf(activity).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(800, sheetSize("sheetWidth"));
		assertEquals(1280, sheetSize("sheetHeight"));

		// A cleared size field takes the remembered custom size.
		menu(100);
		req = shadowOf(activity).getNextStartedActivityForResult();
		d = Robolectric.buildActivity(NewSheetDialog.class, req.intent).setup().get();
		d.findViewById(R.id.customResolutionButton).performClick();
		((EditText) d.findViewById(R.id.resY)).setText("");
		click(d, R.id.button_new);
		shadowOf(activity).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(900, sheetSize("sheetWidth"));
		assertEquals(700, sheetSize("sheetHeight"));
	}

	@Test
	public void saveThroughFolderDialogThenOpenGivesBackTheDiagram() throws Exception {
		start();
		build();
		String before = describe();
		// The folder holds a subfolder, a .txt file and a .dia file, so the file dialog's listing
		// below shows which entries it keeps: notes.txt is missing from it.
		File dir = tmp.newFolder("docs");
		new File(dir, "sub").mkdir();
		new File(dir, "notes.txt").createNewFile();
		new File(dir, "old.dia").createNewFile();
		// The save path points at the parent of docs, so "/docs" has to be picked in the folder
		// dialog.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("save_path", tmp.getRoot().getPath())
				.commit();

		menu(102);
		SaveDialog save = started(SaveDialog.class, activity);
		click(save, R.id.change_folder_button);
		ShadowActivity.IntentForResult req = shadowOf(save).getNextStartedActivityForResult();
		// Changing the folder is a request for a result with code 200. "/docs" is then found by
		// name in FolderDialog.getNames and clicked at that row.
		assertEquals(200, req.requestCode);
		FolderDialog folders = Robolectric.buildActivity(FolderDialog.class, req.intent).setup().get();
		ListView list = folders.getListView();
		int row = FolderDialog.getNames(folders).indexOf("/docs");
		list.performItemClick(null, row, row);
		click(folders, R.id.button_ok);
		shadowOf(save).receiveResult(req.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		((EditText) save.findViewById(R.id.editFileName)).setText("plan");
		click(save, R.id.button_save);
		assertTrue(save.isFinishing());
		File saved = new File(dir, "plan.ddia");
		assertTrue(saved.exists());
		// A successful save stores both the chosen folder and the file name in the default
		// preferences, and the open dialog then starts in that folder.
		assertEquals(dir.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("save_path", ""));
		assertEquals("plan.ddia", PreferenceManager.getDefaultSharedPreferences(activity).getString("save_file", ""));

		menu(101);
		req = shadowOf(activity).getNextStartedActivityForResult();
		// Opening uses request code 300.
		assertEquals(300, req.requestCode);
		FileDialog files = Robolectric.buildActivity(FileDialog.class, req.intent).setup().get();
		// The dialog lists the "/" and "/.." entries first, then the subfolder, then the .dia and
		// .ddia files.
		assertEquals(Arrays.asList("/", "/..", "/sub", "old.dia", "plan.ddia"), FileDialog.getNames(files));
		// Row 4 is plan.ddia. Tapping a file sets the dialog's result without any OK button.
		files.getListView().performItemClick(null, 4, 4);
		shadowOf(activity).receiveResult(req.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertEquals(before, describe());
		// The loop line keeps its ConnectedLine class through the round trip, which describe()
		// alone would not show.
		assertTrue(lines().get(1) instanceof ConnectedLine);

		// A cut-off diagram opened the same way does not become the current file.
		Files.write(new File(dir, "broken.ddia").toPath(), Arrays.copyOf(Files.readAllBytes(saved.toPath()), 100));
		menu(101);
		req = shadowOf(activity).getNextStartedActivityForResult();
		files = Robolectric.buildActivity(FileDialog.class, req.intent).setup().get();
		row = FileDialog.getNames(files).indexOf("broken.ddia");
		files.getListView().performItemClick(null, row, row);
		shadowOf(activity).receiveResult(req.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// The failed open leaves the remembered file name at "plan.ddia".
		assertEquals("plan.ddia", PreferenceManager.getDefaultSharedPreferences(activity).getString("save_file", ""));
	}

	@Test
	public void saveShrinksToContentWithAStraightLineSendsACopyAndTakesAnEmptyName() throws Exception {
		start();
		build();
		File dir = tmp.newFolder("docs");
		// Here the save path is docs itself, so the save dialog writes there without the folder
		// dialog.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("save_path", dir.getPath()).commit();
		menu(102);
		SaveDialog save = started(SaveDialog.class, activity);
		((EditText) save.findViewById(R.id.editFileName)).setText("");
		save.findViewById(R.id.shrinkBox).performClick();
		click(save, R.id.button_save);
		// An empty name is not refused: it becomes ".ddia", a hidden file the open dialog does not list.
		assertTrue(new File(dir, ".ddia").exists());
		// The expected height is last[3] + 20 − Y of component 0 + 20; with last[3] = 600 and Y =
		// 20 that gives 620. Together with the first shape's X landing on 20, this checks that the
		// content was shifted and the sheet cut to fit it with 20 to spare.
		int[] last = ((Shape) components().get(3)).getRect();
		assertEquals(last[3] + 20 - ((Shape) components().get(0)).getY() + 20, sheetSize("sheetHeight"));
		assertEquals(20, ((Shape) components().get(0)).getX());
		// The file holds the shrunk sheet, with the straight line (no bend points) still joining its shapes.
		String shrunk = describe();
		// "1-2 null" is the straight line from the process shape to the task, with no bend points.
		assertTrue(shrunk.contains("LineObject 1-2 null"));
		sheet.openFile(new File(dir, ".ddia").getPath());
		assertEquals(shrunk, describe());

		menu(102);
		save = started(SaveDialog.class, activity);
		((EditText) save.findViewById(R.id.editFileName)).setText("shared.dia");
		// Sending starts a chooser whose EXTRA_INTENT is the ACTION_SEND, and that send carries
		// the written copy as EXTRA_STREAM.
		click(save, R.id.button_send_to);
		Intent chooser = shadowOf(save).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The copy goes under external storage in .droiddia/tmp, and the typed ".dia" name comes
		// out as "shared.ddia".
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".droiddia/tmp/shared.ddia").getPath(), stream.getPath());
		assertTrue(new File(stream.getPath()).length() > 0);
	}

	@Test
	public void viewIntentWithAFileAndEditIntentWithAUrlOpenTheDiagram() throws Exception {
		start();
		build();
		String before = describe();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The same saved bytes serve as the file in the first part and as the HTTP body in the
		// second.
		sheet.saveToStream(bytes);
		// The running editor is torn down so start can build a new one with an intent.
		controller.pause().stop().destroy();

		// A file without ".ddia" in its name goes through the legacy loader.
		File f = tmp.newFile("plan.dia");
		Files.write(f.toPath(), bytes.toByteArray());
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		assertEquals(before, describe());
		controller.pause().stop().destroy();

		// The server answers once the editor has started: the download must not hold up its start.
		Semaphore started = new Semaphore(0);
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// The handler waits up to 5 seconds for the test to release the semaphore. If none
				// comes, it answers 503 with no body, since -1 means no response body, and the
				// diagram never loads.
				if (started.tryAcquire(5, TimeUnit.SECONDS)) {
					ex.sendResponseHeaders(200, bytes.size());
					ex.getResponseBody().write(bytes.toByteArray());
				} else
					ex.sendResponseHeaders(503, -1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.close();
		});
		server.start();
		try {
			// One URL has a .ddia file name and the other only a query, so loading cannot depend
			// on the path's name.
			for (String path : new String[] { "/plan.ddia", "/get?id=7" }) {
				start(new Intent(Intent.ACTION_EDIT,
						Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path)));
				// The release comes only after start returns: if start waited for the download,
				// the handler would time out first and answer 503.
				started.release();
				// Polls for up to 100 × 50 ms = 5 seconds, idling the main looper each time so a
				// finished download can be applied to the sheet.
				for (int i = 0; i < 100 && !before.equals(describe()); i++) {
					sleep(50);
					idle();
				}
				assertEquals(path, before, describe());
				controller.pause().stop().destroy();
			}
		} finally {
			server.stop(0);
			controller = null;
		}
	}

	@Test
	public void pictureWhoseCacheFileIsGoneStillDrawsAfterZoomingOutAndIn() throws Exception {
		start();
		sheet.addBitmapComponent(R.drawable.printer, "printer");
		Shape pic = (Shape) components().get(0);
		pic.setPosition(600, 400);
		// r is a third of an icon's width, so the taps land inside the bottom-left and
		// bottom-right corner buttons that do the zooming.
		int w = view.getWidth(), h = view.getHeight(), r = DrawView.buttons.iconWidth / 3;
		tap(r, h - r);
		sleep(1100);
		idle();
		// Every file in the tmpdia cache folder is removed between zooming out and in, so the
		// redraw cannot read the picture back from them.
		for (File f : new File(DroidDiaActivity.appDataPath, "tmpdia").listFiles())
			f.delete();
		tap(w - r, h - r);
		sleep(1100);
		idle();
		int[] c = sheet.sheetToView(pic.getX() + pic.getWidth() / 2, pic.getY() + pic.getHeight() / 2);
		// A red channel below 100 at the picture's centre means the picture was painted there; a
		// white background would read 255.
		assertTrue(Arrays.toString(c), Color.red(DrawingCanvas.bitmap.getPixel(c[0], c[1])) < 100);
	}

	@Test
	public void exportWritesImagesWithSheetSizeColoursAndWatermarkAndSvgWithShapes() throws Exception {
		start();
		build();
		File dir = tmp.newFolder("out");
		menu(109);
		ExportDialog d = started(ExportDialog.class, activity);
		// Both radio buttons are off in this build; the 2x and SVG outputs are reached further
		// down by calling the sheet directly.
		assertFalse(d.findViewById(R.id.radioButton2).isEnabled());
		assertFalse(d.findViewById(R.id.radioButton3).isEnabled());
		click(d, R.id.change_folder_button);
		ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		// Instead of running the folder dialog, a result with code 200 and a "path" extra is given
		// straight to the export dialog.
		shadowOf(d).receiveResult(req.intent, 200, new Intent().putExtra("path", dir.getPath()));
		((EditText) d.findViewById(R.id.editFileName)).setText("plan");
		click(d, R.id.button_export);
		Bitmap png = decode(new File(dir, "plan.png").getPath());
		assertEquals(1280, png.getWidth());
		assertEquals(800, png.getHeight());
		// (110,108) lies inside the red-filled rectangle placed near (100,100).
		assertEquals(Color.RED, png.getPixel(110, 108));
		// The process shape from the palette is white with a black border.
		assertEquals(Color.WHITE, png.getPixel(450, 160));
		assertTrue(png.getPixel(400, 160) == Color.BLACK || png.getPixel(401, 160) == Color.BLACK);
		assertEquals(Color.WHITE, png.getPixel(1000, 100));
		// The watermark is found by counting non-white pixels in the bottom-right 180 by 100
		// corner of the 1280 by 800 image.
		int marked = 0;
		for (int y = 700; y < 800; y++) {
			for (int x = 1100; x < 1280; x++) {
				marked += png.getPixel(x, y) != Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(marked > 50);

		menu(109);
		d = started(ExportDialog.class, activity);
		d.findViewById(R.id.radioButtonJPG).performClick();
		click(d, R.id.button_export_to);
		// Exporting to another app also goes through a chooser wrapping the send intent.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.getPath().endsWith(".jpg"));
		assertEquals(1280, decode(stream.getPath()).getWidth());

		// 2x and SVG sit behind the licence checks: the code behind them is called directly.
		Bitmap twice = decode(sheet.exportPng(new File(dir, "p2.png").getPath(), 1, 0, false));
		// The doubled export is 2560 wide, and the red pixel moves to twice its coordinates,
		// (220,216).
		assertEquals(2560, twice.getWidth());
		assertEquals(Color.RED, twice.getPixel(220, 216));
		String svg = new String(Files.readAllBytes(new File(sheet.exportSvg(new File(dir, "p.svg").getPath(), false)).toPath()));
		// Each fragment checks one shape in the SVG: the rectangle's size, each shape's text, the
		// translated groups of the process shape and the task, and the picture's place.
		for (String text : new String[] { "<rect width=\"100\" height=\"60\"", ">rect</text>",
				"translate(400,145)\" ><path d=\"M 0.0,0.0 L 120.0,0.0 L 120.0,70.0", ">process</text>",
				"translate(695,200)\" ><path d=", ">task</text>", "<image id=\"printer\" y=\"496\" x=\"496\"" }) {
			assertTrue(text, svg.contains(text));
		}
		// An oversize sheet is shrunk to the 16,384,000-byte cap by the square root of the ratio, keeping its shape.
		sheet.setSheetSize(4000, 3000);
		// Taking 4 bytes per pixel, 4000 × 3000 needs 48,000,000 bytes. sqrt(16,384,000 /
		// 48,000,000) ≈ 0.5842, and cutting 2336.96 and 1752.7 down to whole numbers gives the
		// asserted 2336 by 1752.
		Bitmap big = decode(sheet.exportPng(new File(dir, "big.png").getPath(), 0, 0, false));
		assertEquals(2336, big.getWidth());
		assertEquals(1752, big.getHeight());
	}
}
