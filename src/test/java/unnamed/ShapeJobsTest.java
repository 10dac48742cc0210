package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.JsonWriter;

import com.talrerex.droiddia.EditorTest;
import com.talrerex.droiddia.gallery.GridTestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every shape the gallery offers is placed as GridTestActivity places it, drawn and
 * saved; per family, saved shapes come back from the sheet's own loader unchanged.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeJobsTest extends EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opens the gallery (GridTestActivity) at each named group (every group if none is named) and taps
	 * each entry but "<back>", which adds its shape to the sheet. Returns the shapes with their names.
	 */
	private Map<Shape, String> placeAll(String... groups) throws Exception {
		File custom = tmp.newFolder();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(new File(custom, "pic.png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("main_custom_path", custom.getPath()).commit();
		Field saved = GridTestActivity.class.getDeclaredField("savedNode");
		saved.setAccessible(true);
		StencilGroup.initRoot();
		Map<Shape, String> placed = new LinkedHashMap<>();
		for (Object o : new ArrayList<Object>(StencilGroup.root.children)) {
			StencilGroup g = (StencilGroup) o;
			if (g.kind != 1 || groups.length > 0 && !Arrays.asList(groups).contains(g.name))
				continue;
			saved.set(null, g);
			GridTestActivity gallery = Robolectric.buildActivity(GridTestActivity.class).setup().get();
			for (int i = 0; i < g.children.size(); i++) {
				StencilGroup entry = (StencilGroup) g.children.get(i);
				if (!entry.name.equals("<back>")) {
					gallery.onItemClick(null, null, i, 0);
					List<Shape> all = components();
					Shape s = all.get(all.size() - 1);
					placed.put(s, g.name + "/" + entry.name);
					// The new shape is a copy of the entry with the entry's size, or the size the
					// custom folder gives it.
					assertEquals(g.name + "/" + entry.name, json(entry.shape), json(s));
					assertArrayEquals(g.name + "/" + entry.name, entry.offsetX == -1
							? new int[] { entry.shape.getWidth(), entry.shape.getHeight() } : new int[] { entry.offsetX, entry.offsetY },
							new int[] { s.getWidth(), s.getHeight() });
				}
			}
		}
		assertFalse(placed.isEmpty());
		return placed;
	}

	/** What the shape's write gives, wrapped as saveToStream wraps it, without uid, place and size. */
	private static String json(Shape s) throws Exception {
		StringWriter w = new StringWriter();
		JsonWriter writer = new JsonWriter(w);
		writer.beginObject();
		s.write(writer);
		writer.endObject();
		writer.close();
		JSONObject o = new JSONObject(w.toString());
		for (String key : new String[] { "uid", "x", "y", "z", "width", "height", "src" })
			o.remove(key);
		return o.toString();
	}

	private List<Shape> components() throws Exception {
		Field f = DiagramSheet.class.getDeclaredField("components");
		f.setAccessible(true);
		return new ArrayList<>((List<Shape>) f.get(sheet));
	}

	private static String text(Shape s) {
		String t = s instanceof Drawable ? ((Drawable) s).getText() : ((TextObject) s).text;
		return t == null ? "" : t;
	}

	private JSONArray save(File file) throws Exception {
		assertEquals(file.getPath(), sheet.saveDiagram(file.getPath(), false));
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONObject("sheet")
				.getJSONArray("components");
	}

	@Test
	public void everyPaletteShapeIsPlacedDrawnAndSaved() throws Exception {
		start();
		Map<Shape, String> placed = placeAll();
		for (Shape s : placed.keySet()) {
			String name = placed.get(s);
			assertTrue(name, s.getWidth() > 0 && s.getHeight() > 0);
			s.setPosition(20, 20);
			int[] v = sheet.sheetToView(s.getX(), s.getY());
			int[] size = sheet.scaleSize(s.getWidth(), s.getHeight());
			Bitmap b = Bitmap.createBitmap(size[0] + 20, size[1] + 20, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.translate(10 - v[0], 10 - v[1]);
			s.draw(c, 0);
			int painted = 0;
			for (int y = 0; y < b.getHeight(); y += 2)
				for (int x = 0; x < b.getWidth(); x += 2)
					if (b.getPixel(x, y) != 0)
						painted++;
			assertTrue(name + " paints nothing", painted > 0);
		}
		JSONArray saved = save(tmp.newFile("all.ddia"));
		assertEquals(placed.size(), saved.length());
		for (int i = 0; i < saved.length(); i++)
			assertNotEquals(saved.getJSONObject(i).toString(), "", saved.getJSONObject(i).optString("type"));
	}

	/** The resize buttons 24 and 21 (as the shape's resize menu offers them) grow every palette shape by its unit. */
	@Test
	public void resizeButtonsGrowEveryShapeThatOffersThem() throws Exception {
		start();
		Map<Shape, String> placed = placeAll();
		for (Shape s : placed.keySet()) {
			String name = placed.get(s);
			boolean owner = s instanceof MenuOwner;
			if (owner ? ((MenuOwner) s).buildMenu(1, 1).findPosition(2) == null : s instanceof FreeText || s instanceof FreeText2)
				continue;
			ButtonGrid menu = owner ? ((MenuOwner) s).buildMenu(2, 1) : null;
			int w = s.getWidth();
			if (menu == null || menu.findPosition(24) != null) {
				s.setWidth(s.getUnitValue());
				assertEquals(name + " width", w + s.getUnitValue(), s.getWidth());
			}
			int h = s.getHeight();
			if (menu == null || menu.findPosition(21) != null) {
				s.setHeight(s.getUnitValue());
				assertEquals(name + " height", h + s.getUnitValue(), s.getHeight());
			}
		}
	}

	/** Places a family's palette shapes with texts, saves them, reopens the file and compares. */
	private void roundTrip(String... groups) throws Exception {
		start();
		String group = groups[0];
		int i = 0;
		for (Shape s : placeAll(groups).keySet()) {
			// Arrows have no text button in their menu; those that hold a label take it by double tap.
			if (s instanceof Drawable)
				((Drawable) s).setText("t" + i);
			else if (!group.equals("arrows"))
				((TextObject) s).setText("t" + i);
			// Letting the shape go lays its text out, as tapping elsewhere does.
			s.deselect();
			s.setPosition(100 + 37 * i, 200 + 11 * i++);
			s.snapToGrid();
		}
		List<Shape> before = components();
		File file = tmp.newFile(group + ".ddia");
		JSONArray saved = save(file);
		sheet.openFile(file.getPath());
		List<Shape> after = components();
		assertEquals(group, before.size(), after.size());
		for (i = 0; i < before.size(); i++) {
			Shape a = before.get(i), b = after.get(i);
			String what = group + " " + saved.getJSONObject(i).optString("type") + " " + a.getClass().getSimpleName();
			assertEquals(what, a.getClass(), b.getClass());
			assertArrayEquals(what, new int[] { a.getX(), a.getY(), a.getWidth(), a.getHeight() },
					new int[] { b.getX(), b.getY(), b.getWidth(), b.getHeight() });
			assertEquals(what, text(a), text(b));
			// It writes what it was saved with (a loaded image is stored under a new name).
			assertEquals(what, json(a), json(b));
		}
	}

	@Test
	public void flowchartShapesComeBack() throws Exception {
		roundTrip("flowchart");
	}

	@Test
	public void arrowsComeBack() throws Exception {
		roundTrip("arrows");
	}

	@Test
	public void bpmnShapesComeBack() throws Exception {
		roundTrip("bpmn");
	}

	@Test
	public void basicObjectsComeBack() throws Exception {
		roundTrip("basics");
	}

	@Test
	public void freeTextComesBack() throws Exception {
		roundTrip("text");
	}

	@Test
	public void picturesComeBack() throws Exception {
		roundTrip("computers", "custom images");
	}
}
