package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.talrerex.droiddia.EditorTest;
import com.talrerex.droiddia.gallery.GridTestActivity;

/**
 * Shapes of each palette family draw their outline and resize, a line joins two
 * shapes at their outlines with its arrowheads and dashes, and shapes and lines write SVG.
 * Shapes come from the palette (StencilGroup) and enter the sheet as GridTestActivity adds them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeGeometryTest extends EditorTest {
	static final int LINE = 0xff0000ff, FILL = 0xff00ff00;

	/**
	 * A long touch on empty space at x,y opens the palette (GridTestActivity); tapping the group and
	 * then the entry adds the entry's shape there. Returns the new shape.
	 */
	Shape addStencil(int x, int y, String group, String name) throws Exception {
		Field saved = GridTestActivity.class.getDeclaredField("savedNode");
		saved.setAccessible(true);
		saved.set(null, null);
		longPress(x, y);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridTestActivity.class.getName(), i.getComponent().getClassName());
		GridTestActivity grid = Robolectric.buildActivity(GridTestActivity.class, i).setup().get();
		grid.onItemClick(null, null, position(StencilGroup.root, group), 0);
		grid.onItemClick(null, null, position(find(StencilGroup.root, group), name), 0);
		idle();
		ArrayList all = (ArrayList) field(sheet, "components");
		return (Shape) all.get(all.size() - 1);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int position(StencilGroup g, String name) {
		return g.children.indexOf(find(g, name));
	}

	static StencilGroup find(StencilGroup g, String name) {
		for (Object o : g.children)
			if (((StencilGroup) o).name.equals(name))
				return (StencilGroup) o;
		throw new AssertionError("no palette entry " + name);
	}

	/** Sets colours, solid fill, line size and text as the preferences screen hands them over. */
	void style(Shape s, int line, int fill, String text) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
		p.edit().putInt("object_line_color", line).putInt("object_fill_color", fill).putString("object_fill_style", "solid")
				.putString("object_line_size", "3").putString("object_text", text).commit();
		for (String k : new String[] { "object_line_color", "object_fill_color", "object_fill_style", "object_line_size", "object_text" })
			if (text != null || !k.equals("object_text"))
				((PreferenceConfigurable) s).loadPreference(p, k);
	}

	Bitmap render() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		sheet.drawContent(new Canvas(b), 0);
		return b;
	}

	/** {minX, minY, maxX, maxY} of the pixels of colour c in the box {x, y, w, h} and 10 px around it. */
	static int[] extent(Bitmap b, int[] r, int c) {
		int[] e = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = Math.max(0, r[1] - 10); y < Math.min(b.getHeight(), r[1] + r[3] + 10); y++)
			for (int x = Math.max(0, r[0] - 10); x < Math.min(b.getWidth(), r[0] + r[2] + 10); x++)
				if (same(b.getPixel(x, y), c)) {
					e[0] = Math.min(e[0], x);
					e[1] = Math.min(e[1], y);
					e[2] = Math.max(e[2], x);
					e[3] = Math.max(e[3], y);
				}
		return e;
	}

	/** A pixel of colour c within 3 px of x,y. */
	static boolean near(Bitmap b, int x, int y, int c) {
		for (int dy = -3; dy <= 3; dy++)
			for (int dx = -3; dx <= 3; dx++)
				if (x + dx >= 0 && y + dy >= 0 && x + dx < b.getWidth() && y + dy < b.getHeight() && same(b.getPixel(x + dx, y + dy), c))
					return true;
		return false;
	}

	static boolean same(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	/** {x, y, w, h} of the shape in view pixels. */
	int[] box(Shape s) {
		int[] p = sheet.sheetToView(s.getX(), s.getY());
		int[] d = sheet.scaleSize(s.getWidth(), s.getHeight());
		return new int[] { p[0], p[1], d[0], d[1] };
	}

	@Test
	public void shapesOfEachFamilyDrawTheirOutlineAndResize() throws Exception {
		String[][] entries = { { "flowchart", "process" }, { "arrows", "arrow right" }, { "bpmn", "task" },
				{ "bpmn", "start standard" }, { "basics", "rectangle" }, { "basics", "ellipse" }, { "basics", "diamond" } };
		for (String[] entry : entries) {
			String what = entry[1];
			start();
			Shape s = addStencil(200, 200, entry[0], entry[1]);
			style(s, LINE, FILL, null);
			int[] r = box(s);
			Bitmap b = render();
			int[] e = extent(b, r, LINE);
			// The outline lies on the shape's box, the fill inside it.
			assertTrue(what + " outline " + Arrays.toString(e), e[0] >= r[0] - 3 && e[0] <= r[0] + 3 && e[2] >= r[0] + r[2] * 7 / 10
					&& e[2] <= r[0] + r[2] + 3 && e[1] <= r[1] + 3 && e[3] >= r[1] + r[3] - 3);
			int cy = (e[1] + e[3]) / 2, fill = 0;
			for (int x = e[0]; x <= e[2]; x++)
				fill += same(b.getPixel(x, cy), FILL) ? 1 : 0;
			assertTrue(what + " fill", fill > (e[2] - e[0]) / 2);

			// Resizing moves the right and bottom edges by the size change; the left edge stays.
			// BPMN events (BpmnLabel) keep their size: their resize is empty.
			if (s instanceof BpmnLabel)
				continue;
			s.resize(s.getWidth() + 60, s.getHeight() + 40);
			int[] n = box(s);
			int[] e2 = extent(render(), n, LINE);
			assertEquals(what, r[0], n[0]);
			assertTrue(what + " resized " + Arrays.toString(e2), n[2] >= r[2] + 40 && Math.abs(e2[0] - e[0]) <= 2
					&& e2[2] - e[2] >= (n[2] - r[2]) / 2 && e2[3] - e[3] >= (n[3] - r[3]) / 2 && e2[3] <= n[1] + n[3] + 3);
		}
	}

	@Test
	public void stretchedDiamondKeepsHandlesAndSvgOutlineOnItsEdges() throws Exception {
		start();
		Shape d = addStencil(300, 200, "basics", "diamond");
		d.resize(200, 120);
		for (int[] p : d.points)
			if (p[2] >= 0)
				assertEquals(Arrays.toString(p), 1, Math.abs(p[0] - 100) / 100f + Math.abs(p[1] - 60) / 60f, 0.05);
		String svg = ((SvgRenderable) d).toSvg();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<path d=\"([^\"]*)\"").matcher(svg);
		assertTrue(svg, m.find());
		float[] e = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (m = java.util.regex.Pattern.compile("([-0-9.]+),([-0-9.]+)").matcher(m.group(1)); m.find();) {
			float x = Float.parseFloat(m.group(1)), y = Float.parseFloat(m.group(2));
			e = new float[] { Math.min(e[0], x), Math.min(e[1], y), Math.max(e[2], x), Math.max(e[3], y) };
		}
		assertArrayEquals(svg, new float[] { 0, 0, 200, 120 }, e, 0.5f);
	}

	@Test
	public void svgOfZoomedEllipseAndDiamondTakesTheLineSize() throws Exception {
		start();
		style(addStencil(200, 200, "basics", "ellipse"), LINE, FILL, null);
		style(addStencil(500, 200, "basics", "diamond"), LINE, FILL, null);
		// drawn zoomed in, then exported
		sheet.setZoomLevel(4, 0);
		render();
		String svg = new String(java.nio.file.Files.readAllBytes(new java.io.File(sheet.exportSvg("shapes.svg", true)).toPath()));
		for (String id : new String[] { "<g id=\"ellipse_", "<g id=\"diamond_" }) {
			String g = svg.substring(svg.indexOf(id));
			g = g.substring(0, g.indexOf("/>"));
			assertTrue(g, g.matches("(?s).*stroke-width:3(\\.0)?;.*"));
		}
	}

	@Test
	public void gradientFilledShapesKeepTheirOwnColourInSvg() throws Exception {
		start();
		Shape[] shapes = { addStencil(200, 200, "basics", "rectangle"), addStencil(500, 200, "basics", "ellipse") };
		String[] colours = { "00ff00", "ff0000" };
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
		for (int i = 0; i < 2; i++) {
			p.edit().putInt("object_fill_color", 0xff000000 | Integer.parseInt(colours[i], 16)).putString("object_fill_style", "gradient").commit();
			((PreferenceConfigurable) shapes[i]).loadPreference(p, "object_fill_color");
			((PreferenceConfigurable) shapes[i]).loadPreference(p, "object_fill_style");
		}
		render();
		String svg = new String(java.nio.file.Files.readAllBytes(new java.io.File(sheet.exportSvg("shapes.svg", true)).toPath()));
		for (int i = 0; i < 2; i++) {
			String g = svg.substring(svg.indexOf("_" + shapes[i].hashKey + "\""));
			String id = g.substring(g.indexOf("fill:url(#") + 10, g.indexOf(")", g.indexOf("fill:url(#")));
			String def = svg.substring(svg.indexOf("<linearGradient id=\"" + id + "\""));
			assertTrue(def, def.substring(0, def.indexOf("</linearGradient>")).contains("stop-color:#" + colours[i]));
		}
	}

	/** Taps the shape, then its menu's connect button (id 8), then long-presses the other shape. */
	LineObject connect(Shape from, Shape to) throws Exception {
		int[] a = box(from), b = box(to);
		tap(a[0] + a[2] / 2, a[1] + a[3] / 2);
		MenuPanel menu = com.talrerex.droiddia.DrawView.buttons;
		int[] button = null;
		for (int y = 0; y < view.getHeight() && button == null; y += 4)
			for (int x = 0; x < view.getWidth() && button == null; x += 4)
				if (menu.isVisible() && menu.findButtonAt(x, y) == 8)
					button = new int[] { x + 4, y + 4 };
		assertNotNull("connect button", button);
		tap(button[0], button[1]);
		longPress(b[0] + b[2] / 2, b[1] + b[3] / 2);
		ArrayList lines = (ArrayList) field(sheet, "lines");
		assertEquals(1, lines.size());
		return (LineObject) lines.get(0);
	}

	@Test
	public void lineBetweenTwoShapesMeetsTheirOutlinesWithArrowheadsAndDashes() throws Exception {
		start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("line_object_color_default", LINE)
				.putString("line_object_start_arrow_type_default", "3").putString("line_object_end_arrow_type_default", "1")
				.putString("line_object_line_pattern_default", "pattern(10,6)").commit();
		Shape rect = addStencil(150, 200, "basics", "rectangle");
		Shape ellipse = addStencil(550, 200, "basics", "ellipse");
		LineObject lo = connect(rect, ellipse);
		Bitmap b = render();
		int[] r = box(rect), e = box(ellipse);
		// The ends lie on the outlines facing each other, not at the centres.
		int[] sp = sheet.sheetToView(lo.startPoint[0], lo.startPoint[1]), ep = sheet.sheetToView(lo.endPoint[0], lo.endPoint[1]);
		assertTrue(Arrays.toString(sp), Math.abs(sp[0] - (r[0] + r[2])) <= 2 && Math.abs(sp[1] - (r[1] + r[3] / 2)) <= 6);
		assertTrue(Arrays.toString(ep), Math.abs(ep[0] - e[0]) <= 2 && Math.abs(ep[1] - (e[1] + e[3] / 2)) <= 6);
		int y = (sp[1] + ep[1]) / 2;
		// Dashes: red runs and gaps along the middle of the line.
		int on = 0, changes = 0;
		for (int x = sp[0] + 30; x < ep[0] - 30; x++) {
			boolean hit = near(b, x, y, LINE) && same(b.getPixel(x, y), LINE);
			on += hit ? 1 : 0;
			changes += hit != same(b.getPixel(x + 1, y), LINE) ? 1 : 0;
		}
		assertTrue("dashes " + on + " " + changes, on > 0 && changes > 10 && on < ep[0] - sp[0] - 60);
		// Arrowheads: wider than the line at both ends (circle at the start, filled arrow at the end).
		assertTrue("end arrow", same(b.getPixel(ep[0] - 16, y - 3), LINE) && same(b.getPixel(ep[0] - 16, y + 3), LINE));
		assertTrue("start arrow", same(b.getPixel(sp[0] + 5, y - 3), LINE) && same(b.getPixel(sp[0] + 5, y + 3), LINE));
		assertEquals(3, ((ArrowHead) field(lo, "startArrow")).variant);
		assertEquals(1, ((ArrowHead) field(lo, "endArrow")).variant);
	}

	@Test
	public void shapeAndLineSvgCarryPathColoursAndText() throws Exception {
		start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("line_object_color_default", 0xff123456)
				.putString("line_object_end_arrow_type_default", "1").putString("line_object_line_pattern_default", "pattern(10,6)")
				.putString("line_object_start_text_default", "yes & no").commit();
		Shape process = addStencil(150, 200, "flowchart", "process");
		style(process, LINE, FILL, "Hi <you>");
		Shape rect = addStencil(550, 200, "basics", "rectangle");
		style(rect, LINE, FILL, null);
		String svg = ((SvgRenderable) process).toSvg();
		assertTrue(svg, svg.matches("(?s).*<path[^>]* d=\"M ?[0-9.]+[ ,][0-9.]+ ?L.*") && svg.contains("#0000ff") && svg.contains("#00ff00")
				&& svg.contains("Hi &lt;you&gt;"));
		// A gradient fill refers to the gradient the shape defines.
		((PreferenceConfigurable) process).loadPreference(prefs("object_fill_style", "gradient"), "object_fill_style");
		svg = ((SvgRenderable) process).toSvg();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("url\\(#([^)]+)\\)").matcher(svg);
		assertTrue(svg, m.find() && svg.contains("<linearGradient id=\"" + m.group(1) + "\""));

		LineObject lo = connect(process, rect);
		svg = lo.toSvg();
		assertTrue(svg, svg.contains("<line x1=\"" + lo.startPoint[0] + "\"") && svg.contains("stroke:#123456")
				&& svg.contains("stroke-dasharray:10.0,6.0") && svg.contains("yes &amp; no") && svg.contains("fill:#123456"));
	}

	SharedPreferences prefs(String key, String value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
		p.edit().putString(key, value).commit();
		return p;
	}

	@Test
	public void textGrowsAShapeUntilItsTextAreaHoldsTheText() throws Exception {
		start();
		Shape task = addStencil(300, 200, "bpmn", "task");
		assertTrue(task.getWidth() + "x" + task.getHeight(), task.getWidth() >= 100 && task.getHeight() >= 60);
		// extract keeps its aspect ratio, which differs from its text area's
		TextObject extract = (TextObject) addStencil(300, 400, "flowchart", "extract");
		for (TextObject s : new TextObject[] { (TextObject) task, (TextObject) addStencil(500, 300, "flowchart", "process"), extract }) {
			s.setText(s == extract ? String.join("\n", java.util.Collections.nCopies(6, "line of twenty-five chars"))
					: "a much longer text than the shape was built for");
			s.deselect();
			float[] d = s.geometry.getDimensions();
			android.graphics.Rect r = s.textRenderer.getBounds();
			assertTrue(d[2] + 1 >= r.right + 2 * s.padding && d[3] + 1 >= r.bottom - r.top + 2 * s.padding);
		}
	}

	@Test
	public void horizontalLaneKeepsItsCentredLabelInside() throws Exception {
		start();
		HorizontalLaneObject lane = (HorizontalLaneObject) addStencil(300, 200, "bpmn", "lane hor.");
		lane.setTextAlignVertical("center");
		style(lane, LINE, FILL, "the order desk of the northern warehouse");
		int offset = (Integer) field(lane, "textOffset");
		assertTrue(offset + " in " + lane.getWidth(), offset >= 0 && offset < lane.getWidth());
	}

	@Test
	public void copiedTextKeepsItsFontColour() throws Exception {
		start();
		Shape text = addStencil(300, 200, "text", "text center");
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
		p.edit().putInt("object_font_color", 0xffff0000).commit();
		((PreferenceConfigurable) text).loadPreference(p, "object_font_color");
		// the copy the shape menu's copy button adds, drawn on its own
		Shape copy = text.copy();
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		copy.draw(new Canvas(b), 0);
		assertTrue(extent(b, box(copy), 0xffff0000)[2] >= 0);
	}

	/**
	 * Pipe stencils are drawn in their 40x40 design box, pipe walls at 10 and 30 where the next
	 * piece's walls meet them; a corner's inner corner is square (wall points at 35,30 and 30,35).
	 */
	@Test
	public void pipeCornerKeepsItsDesignBoxAndSquareInnerCorner() throws Exception {
		start();
		Shape s = addStencil(200, 200, "arrows", "corner down-right");
		style(s, LINE, FILL, null);
		int[] r = box(s);
		Bitmap b = render();
		for (int[] p : new int[][] { { 10, 25 }, { 25, 10 }, { 35, 30 }, { 30, 35 } })
			assertTrue(Arrays.toString(p) + " in " + Arrays.toString(r), near(b, r[0] + p[0] * r[2] / 40, r[1] + p[1] * r[3] / 40, LINE));
		// the SVG keeps the walls open as drawn: no closing edge back across the pipe
		String svg = ((SvgRenderable) s).toSvg();
		String walls = svg.substring(svg.indexOf("<path", svg.indexOf("<path") + 1));
		assertTrue(walls, walls.contains("M 40.0,30.0 L 30.0,30.0 L 30.0,40.0 \""));
	}
}
