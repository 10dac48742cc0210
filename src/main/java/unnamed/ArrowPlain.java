/*
 * Defines a diagram shape tagged "arw-tail-up" whose fill, stroke, outline and connector geometry
 * come from fixed coordinates in a 40 by 20 design box. A shape comes from the public constructor,
 * from fromJson, which reads a saved record, or from copy, which clones a live shape; the last two
 * end with rebuild and setThickness(0). initialize lays out all paths and fixes the geometry's
 * size. buildMenu supplies the toolbar for the shape.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final public class ArrowPlain extends FilledArrow3
		implements MenuOwner {
	
	
	public ArrowPlain(int x, int y, int width, int height, int zIndex,
			int lineSize, int roundr, int lineColor, String linePattern,
			int fillColor, int fillStyle, int fontColor, String text,
			DiagramSheet map) {
		super(x, y, width, height, zIndex, lineSize, roundr, lineColor, linePattern,
				fillColor, fillStyle, fontColor, text, map);
		// The tag is set after the superclass constructor returns, so this value is the one that
		// stays; fromJson later overwrites it with the saved type.
		type = "arw-tail-up";
	}
	
		/**
		 * Bare constructor for fromJson and copy, which assign line, fill, alpha and text
		 * properties themselves afterwards.
		 */
		private ArrowPlain(int x, int y, int width, int height, int zIndex, DiagramSheet map) {
		super(x, y, width, height, zIndex, map);
		type = "arw-tail-up";
	}
	
	/**
	 * Keys read with getInt, getString or getJSONObject must be present, while roundr, snap and
	 * line.style are optional. A JSONException is printed and swallowed: raised before the
	 * constructor call it yields null, raised later it returns the partly configured shape.
	 */
	public static ArrowPlain fromJson(JSONObject d, DiagramSheet map) {
		ArrowPlain arw = null;
		int x, y, w, h, z, alpha, roundr, pen, fill, fillcolor;
		String type, align;
		
		try {
			x = d.getInt("x");
			y = d.getInt("y");
			w = d.getInt("width");
			h = d.getInt("height");
			z = d.getInt("z");
			alpha = d.getInt("alpha");
			roundr = d.optInt("roundr");
			type = d.getString("type");
			align = d.optString("snap");
			// optString yields an empty string for a missing key, so an absent snap falls back to
			// center alignment.
			if (align.length() == 0) align = "center";
			pen = d.optInt("alpha");
			arw = new ArrowPlain(x, y, w, h, z, map);
			arw.type = type;
			arw.roundRadius = roundr;
			arw.setAlignment(align);
			arw.setAlpha(alpha);

			JSONObject line = d.getJSONObject("line");
			pen = line.getInt("color");
			// The width variable is reused for the line size; the shape's width was already handed
			// to the constructor.
			w = line.getInt("size");
			String ls = line.optString("style");
			// An empty or missing style leaves the line pattern set during construction.
			if (ls != null && ls.length() > 0)
				arw.setLinePattern(ls);
			arw.lineColor = pen;
			arw.lineSize = w;
			JSONObject fills = d.getJSONObject("fill");
			fillcolor = fills.getInt("color");
			fill = fills.getInt("style");
			arw.fillColor = fillcolor;
			arw.setFillStyleIndex(fill);
			// rebuild runs only after paints, alpha and styles are assigned, so the rebuilt
			// geometry reflects the loaded values.
			arw.rebuild();
			arw.setThickness(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arw;
	}


	@Override
	public final ButtonGrid buildMenu(int style, int density) {
		ButtonGrid toolbar = null;
		
		// Only style 1 produces a menu: a 3 by 3 grid holding five buttons for clone, z-order,
		// delete, preferences and cancel. Any other style returns null, and loadAndLayout is
		// skipped.
		switch (style) {
		case 1:
			toolbar = new ButtonGrid(3, 3);
			toolbar.setDensity(density);
			toolbar.setButton(0, 0, 1, "ui_button_clone");
			toolbar.setButton(1, 0, 3, "ui_button_zindex");
			toolbar.setButton(0, 1, 6, "ui_button_delete");
			toolbar.setButton(1, 1, 5, "ui_button_preference");
			toolbar.setButton(1, 2, 7, "ui_button_no");
			
			break;
			
		default:
		}
		
		if (toolbar != null)
			toolbar.loadAndLayout();

		return toolbar;
	}


	@Override
	public final void resize(int deltaX, int deltaY) {

	}

	@Override
	public final Shape copy() {
		ArrowPlain clone = new ArrowPlain(
				posX - 30, posY + 30, width,
				height, zIndex,
				mapper);
		clone.geometry.setSize(width, height);
		clone.fillColor = fillColor;
		clone.setFillStyle(getFillStyle());
		clone.setAlpha(unitValue);
		clone.roundRadius = roundRadius;
		// A text renderer is created only when there is text to draw, and before setText assigns
		// the text.
		if (text != null && text.length() > 0) {
			clone.textRenderer = new TextLabel();
		}
		clone.setFontSize(fontSize);
		clone.setFontStyle(fontStyle);
		clone.setFontFamily(fontFamily);
		clone.setTextAlignVertical(getTextAlignVertical());
		clone.setTextAlign(getTextAlign());
		clone.setText(text);
		clone.setZIndex(zIndex);
		clone.alpha = alpha;
		clone.lineSize = lineSize;
		clone.lineColor = lineColor;
		clone.container = container;
		clone.setLinePattern(getLinePattern());
		clone.rebuild();
		clone.setThickness(0);
		return clone;
	}

	@Override
	public final String nextUnit() {
		return previousUnit();
	}
	

	/**
	 * Coordinates are in units of the 40 by 20 bound. The paths built here are a closed 20 by 10
	 * rectangle spanning x 10 to 30 in the upper half with fill type 0, then the same rectangle
	 * with its top edge left open and fill type 1. A two-point outline path follows, then a
	 * control path carrying twelve connection points.
	 */
	@Override
	public final void initialize() {
		PathBuilder pb, pb2;
		int x, y;
		
		pb = new PathBuilder();
		
		geometry.setFillPaint(fillPaint);
		geometry.setLinePaint(linePaint);
		
		float[] bound = new float[] { 40.0f, 20.0f };
		
		pb.addSegment(10, 0, 10, 10, new byte[] {});
		pb.addSegment(10, 10, 30, 10, new byte[] {});
		pb.addSegment(30, 10, 30, 0, new byte[] {});
		pb.addSegment(30, 0, 10, 0, new byte[] {});
		pb.setFillType(0);
		pb.addPoint(bound[0], bound[1]);
		geometry.addPath(pb);
		
		pb2 = new PathBuilder();
		pb2.addSegment(10, 0, 10, 10, new byte[] {});
		pb2.addSegment(10, 10, 30, 10, new byte[] {});
		pb2.addSegment(30, 10, 30, 0, new byte[] {});
		pb2.addPoint(10, 0, new byte[] { 1, 4 });
		
		pb2.addPoint(bound[0], bound[1]);
		pb2.setFillType(1);
		pb2.close();

		geometry.addPath(0, 0, pb2);
		
		PathBuilder pb3 = new PathBuilder();
		pb3.lineTo(30, 20, new byte[] { 1, 4 });
		pb3.lineTo(70, 40, new byte[] { 2, 5 });
		pb3.addPoint(bound[0], bound[1]);
		pb3.setFillType(-1);
		pb3.close();

		geometry.addOutlinePath(0,0, pb3);
	
		pb2 = new PathBuilder();
		// Each side gets points at its middle and 15 units either side; with x = 40 >> 1 = 20 the
		// top side's points are at x = 5, 20 and 35.
		x = (int) bound[0] >> 1;
		pb2.lineTo(x - 15, 0, new byte[] { 0, 4 }); // top side
		// Each addPoint call registers an index from 1 to 12, numbered clockwise from the
		// top-left. The last point on a side passes 1 as its final argument, the others 0.
		addPoint(x - 15, 0, 1, 0);
		pb2.lineTo(x, 0, new byte[] { 3, 4 });
		addPoint(x, 0, 2, 0);
		pb2.lineTo(x + 15, 0, new byte[] { 0, 4 });
		addPoint(x + 15, 0, 3, 1);
		
		// y = 20 / 2 = 10, so the right-side points fall at y = -5, 10 and 25, the outer two lying
		// beyond the bound's 0 to 20 height.
		y = (int) (bound[1] / 2);
		pb2.lineTo(bound[0], y - 15, new byte[] { 2, 0 }); // right side
		addPoint((int) bound[0], y - 15, 4, 0);
		pb2.lineTo(bound[0], y, new byte[] { 2, 3 });
		addPoint((int) bound[0], y, 5, 0);
		pb2.lineTo(bound[0], y + 15, new byte[] { 2, 0 });
		addPoint((int) bound[0], y + 15, 6, 1);
		
		y = (int) bound[1];
		pb2.lineTo(x + 15, y, new byte[] { 0, 5 }); // bottom side
		addPoint(x + 15, y, 7, 0);
		pb2.lineTo(x, y, new byte[] { 3, 5 });
		addPoint(x, y, 8, 0);
		pb2.lineTo(x - 15, y, new byte[] { 0, 5 });
		addPoint(x - 15, y, 9, 1);
		
		// Halving 20 gives 10 again, so the left side repeats the right side's heights, listed
		// bottom to top.
		y = y>>1;
		pb2.lineTo(0, y + 15, new byte[] { 1, 0 }); // left side
		addPoint(0, y + 15, 10, 0);
		pb2.lineTo(0, y, new byte[] { 1, 0 });
		addPoint(0, y, 11, 0);
		pb2.lineTo(0, y - 15, new byte[] { 1, 0 });
		addPoint(0, y - 15, 12, 1);
		pb2.close();

		pb2.addPoint(bound[0], bound[1]);
		geometry.addControlPath(pb2);
		
		// finish runs while the geometry's size matches the coordinates used above; the shape's
		// own width and height are applied afterwards.
		geometry.setSize((int)bound[0], (int)bound[1]);
		geometry.finish();
		geometry.setSize(width, height);
		
	}
}
