/*
 * Builds and clones a diamond-shaped flowchart node of type "flw-sort" with a horizontal line
 * across its middle. fromJson configures a new shape from a JSON record, and copy duplicates an
 * existing one with its style. initialize draws the outline, the fill, the middle line and the
 * hole in a 60x60 reference box, then places twelve connection handles by probing where short
 * segments cross the drawn geometry. Unlike the circular access shape, it does not set
 * keepAspectRatio.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DecisionShape extends TextObject {

	public DecisionShape(int x0, int y0, int width, int height, int zIndex, int lineSize, int cornerRadius,
			int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text,
			DiagramSheet mapper) {
		super(x0, y0, width, height, zIndex, lineSize, cornerRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, mapper);
		type = "flw-sort";
	}

	private DecisionShape(int x0, int y0, int width, int height, int align, DiagramSheet mapper) {
		super(x0, y0, width, height, align, mapper);
		type = "flw-sort";
	}

	/**
	 * Required keys (x, y, width, height, z, alpha, type, line, fill) throw JSONException when
	 * missing, while roundr, snap and text fall back to defaults. After an exception the trace is
	 * printed and the result is either null or a shape configured only up to the failing key.
	 */
	public static DecisionShape fromJson(JSONObject obj, DiagramSheet mapper) {
		
		DecisionShape element = null;	
		
		try {
			int el_x = obj.getInt("x");
			int el_y = obj.getInt("y");
			int el_width = obj.getInt("width");
			int el_height = obj.getInt("height");
			int el_z_order = obj.getInt("z");
			int el_alpha = obj.getInt("alpha");
			int corner = obj.optInt("roundr");
			String el_shape = obj.getString("type");
			
			String el_align = obj.optString("snap");
			// optString returns an empty string for a missing key, so an absent "snap" becomes
			// "center".
			if (el_align.length() == 0) el_align = "center";
			int el_margin = obj.optInt("alpha");

			element = new DecisionShape(el_x, el_y, el_width, el_height, el_z_order, mapper);
			element.type = el_shape;
			element.roundRadius = corner;
			element.setAlignment(el_align);
			element.setAlpha(el_alpha);
			
			JSONObject text = obj.optJSONObject("text");
			
			if (text != null) {
				String el_text = text.optString("text");
				String el_text_font_family = text.optString("font_family");
				int el_text_font_size = text.optInt("height");
				int el_text_style = text.optInt("typeface");
				String el_text_align = text.optString("align_horizontal").toLowerCase();
				int el_text_vertical_align = text.optInt("align_vertical");
				int el_text_color = text.optInt("color");
				
				element.fontColor = el_text_color;
				element.setFontSize(el_text_font_size);
				element.setFontStyle(el_text_style);
				element.setTextAlign(el_text_align);
				element.setFontFamily(el_text_font_family);
				element.textAlignVertical = el_text_vertical_align;
				element.setText(el_text);
			}
			
			JSONObject line = obj.getJSONObject("line");
			int el_line_color = line.getInt("color");
			int el_line_size = line.getInt("size");
			String el_line_style = line.optString("style");
			
			if (el_line_style != null && el_line_style.length() > 0) {
				element.setLinePattern(el_line_style);
			}
			
			element.lineColor = el_line_color;
			element.lineSize = el_line_size;
			
			JSONObject fill = obj.getJSONObject("fill");
			int el_fill_color = fill.getInt("color");
			int el_fill_style = fill.getInt("style");
			
			element.fillColor = el_fill_color;
			element.setFillStyleIndex(el_fill_style);
			
			// Geometry is rebuilt only once all properties are set, and the JSON size is applied
			// to the result.
			element.rebuild();
			element.resize(el_width, el_height);
			element.setThickness(0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return element;
	}

	@Override
	public final Shape copy() {
		// The copy is placed at posX - 30, posY + 30 and shares the source's container reference,
		// set further down.
		DecisionShape result = new DecisionShape(posX - 30, posY + 30, width, height, zIndex, mapper);
		
		result.geometry.setDefaultSize(width, height);
		
		result.fillColor = fillColor;
		result.setFillStyle(getFillStyle());
		result.setAlpha(alpha);

		result.roundRadius = roundRadius;

		if (text != null && text.length() > 0) {
			result.textRenderer = new TextLabel();				
		}	
		
		result.setFontSize(fontSize);
		result.setFontStyle(fontStyle);
		result.setFontFamily(fontFamily);
		result.setTextAlignVertical(getTextAlignVertical());
		result.setTextAlign(getTextAlign());
		// resize runs before setText and again after rebuild, so the text and the rebuilt geometry
		// both get the source's size.
		result.resize(width, height);
		result.setText(text);

		result.setZIndex(zIndex);
		result.fontColor = fontColor;

		result.lineSize = lineSize;
		result.lineColor = lineColor;
		result.container = container;
		result.setLinePattern(getLinePattern());
		result.rebuild();
		result.resize(width, height);
		result.setThickness(0);
		
		return result;
	}

	@Override
	public final void initialize() {

		int width = 60, height = 60; // 60x60 reference box of the probes and text area below; the constructor scales it

		PathBuilder segment;
		float points[];	
		
		
		
		segment = new PathBuilder();
		
		geometry.setPaint(fillPaint);
		geometry.setPaint(linePaint);

		// The four edges join the side midpoints (30,0), (60,30), (30,60) and (0,30) of the 60x60
		// box; the empty byte arrays mark each segment with no tag.
		segment.addLine(width/2, 0, width, height/2, new byte[]{});
		segment.addLine(width, height/2, width/2, height, new byte[]{});
		segment.addLine(width/2, height, 0, height/2, new byte[]{});
		segment.addLine(0, height/2, width/2, 0, new byte[]{});
		
		segment.setKind(0);
		
		points = segment.computeBounds();
		segment.setEnd(points[0] , points[1]);		
		geometry.addPath(0, 0, segment);
		
		// Fill
		segment = new PathBuilder();
		
		segment.addLine(width/2, 0, width, height/2, new byte[]{});
		segment.addLine(width, height/2, width/2, height, new byte[]{});
		segment.addLine(width/2, height, 0, height/2, new byte[]{});
		segment.addLine(0, height/2, width/2, 0, new byte[]{});
		
		
		// Every later path reuses the outline's bounds as its end.
		segment.setEnd(points[0] , points[1]);		
		
		segment.setKind(1);
		
		segment.getPoints();
		geometry.addPath(segment);
		
		segment = new PathBuilder();
		
		// A second kind-1 path draws the line from (2,30) to (58,30), inset 2 units from the left
		// and right corners. It is added with the offset form of addPath, while the fill uses the
		// single-argument form.
		segment.addLine(2, height/2 , width-2, height/2, new byte[]{});
		
		segment.setEnd(points[0] , points[1]);		
		
		segment.setKind(1);
		
		segment.getPoints();
		geometry.addPath(0, 0, segment);
		
		// Hole
		
		segment = new PathBuilder();
		
		// The hole is given by the two points (12,12) and (48,48).
		segment.addPoint(12, 12, null);	
		segment.addPoint(48, 48, null);
				
		segment.setEnd(points[0] , points[1]);		
		
		segment.setKind(-1);
		
		segment.getPoints();
		geometry.addHole(0, 0, segment);
				
		geometry.finish();
		
		float[] bounds = geometry.getBounds();
		
		// Handles
		
		float p[];
		segment = new PathBuilder();
		// The cast applies before the shift, so with bounds[0] of 60 c is 30.
		int c = (int)bounds[0]>>1;

		// Top probes run from y=-10 down to 30; at x = c-15 = 15 the upper-left edge y = 30 - x is
		// met at y=15. As in the other shapes, handles 1 to 12 go top, right, bottom reversed,
		// then left upward, and only each side's middle point carries a byte pair.
		p = geometry.frame.guide.intersect(c-15, -10, c-15, 30);
		segment.addPoint(c-15, p[1], null);
		addHandle(c-15, (int)p[1], 1, 0);
		
		p = geometry.frame.guide.intersect(c, -10, c, 30);
		segment.addPoint(c, p[1], new byte[]{3, 4});
		addHandle(c, (int)p[1], 2, 0);
		
		p = geometry.frame.guide.intersect(c+15, -10, c+15, 30);
		segment.addPoint(c+15, p[1], null);
		addHandle(c+15, (int)p[1], 3, 1);
		
		int middle = height/2;
		
		// Right-side probes start at the centre x and run out to width+20. At middle-15 = 15 the
		// upper-right edge x = 30 + y is crossed at x=45.
		p = geometry.frame.guide.intersect(width/2, middle-15, width+20, middle-15);
		segment.addPoint(p[0], middle-15, null);
		addHandle((int)p[0], middle-15, 4, 0);
		
		p = geometry.frame.guide.intersect(width/2, middle, width+20, middle);
		segment.addPoint(p[0], middle, new byte[]{2, 3});
		addHandle((int)p[0], middle, 5, 0);
		
		p = geometry.frame.guide.intersect(width/2, middle+15, width+20, middle+15);
		segment.addPoint(p[0], middle+15, null);
		addHandle((int)p[0], middle+15, 6, 1);
		
		// Bottom probes run from y=30 to 80; at x=45 the lower-right edge y = 90 - x gives y=45.
		p = geometry.frame.guide.intersect(c+15, 30, c+15, 80);
		segment.addPoint(c+15, p[1], null);
		addHandle(c+15, (int)p[1], 7, 0);
		
		p = geometry.frame.guide.intersect(c, 30, c, 80);
		segment.addPoint(c, p[1], new byte[]{3, 5});
		addHandle(c, (int)p[1], 8, 0);
		
		p = geometry.frame.guide.intersect(c-15, 30, c-15, 80);
		segment.addPoint(c-15, p[1], null);
		addHandle(c-15, (int)p[1], 9, 1);
		
		p = geometry.frame.guide.intersect(-10, middle+15, 30, middle+15);
		segment.addPoint(p[0], middle+15, null);
		addHandle((int)p[0], middle+15, 10, 0);
		
		// Left probes run from the centre out to x=-10; at y=30 this reaches the left corner at
		// x=0.
		p = geometry.frame.guide.intersect(width/2, middle, -10, middle);
		segment.addPoint(p[0], middle, new byte[]{1, 3});
		addHandle((int)p[0], middle, 11, 0);
		
		p = geometry.frame.guide.intersect(width/2, middle-15, -10, middle-15);
		segment.addPoint(p[0], middle-15, null);
		addHandle((int)p[0], middle-15, 12, 1);
		
		
		
		
		points = segment.computeBounds();
		segment.setEnd(bounds[0] , bounds[1]);
		
		geometry.addHandles(segment);
		// width and height here are the local 60s, not the fields, so the default size is 60x60.
		geometry.setDefaultSize(width, height);
	}
	
}
