/*
 * Builds and clones a rectangular flowchart node of type "flw-process" drawn in a 100x60 reference
 * box. fromJson configures a new shape from a JSON record, and copy duplicates an existing one
 * with its style. initialize adds matching outline and fill rectangles and a tagged hole, then
 * sets the default size from the finished bounds. It then places twelve handles directly on the
 * edges, without probing the outline.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessShape extends TextObject implements Drawable {

	public ProcessShape(int x0, int y0, int width, int height, int zIndex, int lineSize, int cornerRadius,
			int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text,
			DiagramSheet mapper) {
		super(x0, y0, width, height, zIndex, lineSize, cornerRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, mapper);
		type = "flw-process";
	}

	private ProcessShape(int x0, int y0, int width, int height, int align, DiagramSheet mapper) {
		super(x0, y0, width, height, align, mapper);
		type = "flw-process";
	}

	/**
	 * Missing required keys (x, y, width, height, z, alpha, type, line, fill) throw JSONException,
	 * which is printed. The return value is then null, or a shape filled in only up to the failing
	 * key.
	 */
	public static ProcessShape fromJson(JSONObject obj, DiagramSheet mapper) {
		
		ProcessShape element = null;	
		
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
			if (el_align.length() == 0) el_align = "center";
			int el_margin = obj.optInt("alpha");

			element = new ProcessShape(el_x, el_y, el_width, el_height, el_z_order, mapper);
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
			
			// rebuild follows all property assignments, and resize then restores the JSON size.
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
		// The copy starts at posX - 30, posY + 30, and its size is applied both before setText and
		// after rebuild.
		ProcessShape result = new ProcessShape(posX - 30, posY + 30, width, height, zIndex, mapper);
		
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

		PathBuilder segment;
		float points[];		
		segment = new PathBuilder();
		
		geometry.setPaint(fillPaint);
		geometry.setPaint(linePaint);

		// The outline and the fill below trace the same 100x60 rectangle clockwise from the
		// origin, using kinds 0 and 1.
		segment.addLine(0, 0, 100, 0, null);
		segment.addLine(100, 0, 100, 60, null);
		segment.addLine(100, 60, 0, 60, null);
		segment.addLine(0, 60, 0, 0, null);
		
		segment.setKind(0);
		
		
		points = segment.computeBounds();
		segment.setEnd(points[0] , points[1]);		
		geometry.addPath(0, 0, segment);
		
		// Fill
		segment = new PathBuilder();
		
		segment.addLine(0, 0, 100, 0, null);
		segment.addLine(100, 0, 100, 60, null);
		segment.addLine(100, 60, 0, 60, null);
		segment.addLine(0, 60, 0, 0, null);
		segment.setEnd(points[0] , points[1]);		
		
		segment.setKind(1);
		
		segment.getPoints();
		geometry.addPath(segment);
		
		// Hole
		
		segment = new PathBuilder();
		
		// Unlike the circle and diamond shapes, both hole corners, (5,5) and (95,55), carry byte
		// pairs.
		segment.addPoint(5, 5, new byte[]{1, 4});	
		segment.addPoint(95, 55, new byte[]{2, 5});
				
		segment.setEnd(points[0] , points[1]);		
		
		segment.setKind(-1);
		
		segment.getPoints();
		geometry.addHole(0, 0, segment);
				
		geometry.finish();
		
		float[] bounds = geometry.getBounds();
		// The default size comes from the finished geometry's bounds, and bounds is read again
		// before the handles are placed from it.
		geometry.setDefaultSize((int)bounds[0], (int)bounds[1]);
		
		// Handles
		
		bounds = geometry.getBounds();
		segment = new PathBuilder();
		// With bounds of 100 by 60, c is 50, so the top and bottom handles sit at x 35, 50 and 65
		// and the side handles at y 15, 30 and 45.
		int c = (int)bounds[0]>>1;
		// One array is reused for all three left-edge points.
		byte[] left = new byte[]{1, 0};

		segment.addPoint(c-15, 0, new byte[]{0, 4});
		addHandle(c-15, 0, 1, 0);
		
		segment.addPoint(c, 0, new byte[]{3, 4});
		addHandle(c, 0, 2, 0);
		
		segment.addPoint(c+15, 0, new byte[]{0, 4});
		addHandle(c+15, 0, 3, 1);
		
		int middle = (int)(bounds[1]/2);
		
		// Right-edge handles sit exactly at x = bounds[0], with the vertical midpoint taken from
		// bounds[1]/2 truncated.
		segment.addPoint(bounds[0], middle-15, new byte[]{2, 0});
		addHandle((int)bounds[0], middle-15, 4, 0);
		
		segment.addPoint(bounds[0], middle, new byte[]{2, 3});
		addHandle((int)bounds[0], middle, 5, 0);
		
		segment.addPoint(bounds[0], middle+15, new byte[]{2, 0});
		addHandle((int)bounds[0], middle+15, 6, 1);
		
		int bottom = (int)bounds[1];
		
		segment.addPoint(c+15, bottom, new byte[]{0, 5});
		addHandle(c+15, bottom, 7, 0);
		
		segment.addPoint(c, bottom, new byte[]{3, 5});
		addHandle(c, bottom, 8, 0);
		
		segment.addPoint(c-15, bottom, new byte[]{0, 5});
		addHandle(c-15, bottom, 9, 1);
		
		// For the left side the midpoint is recomputed as bottom>>1, which gives the same value as
		// the right side's for a positive height, for example 60 gives 30.
		middle = bottom>>1;
		
		segment.addPoint(0, middle+15, left);
		addHandle(0, middle+15, 10, 0);
		
		segment.addPoint(0, middle, left);
		addHandle(0, middle, 11, 0);
		
		segment.addPoint(0, middle-15, left);
		addHandle(0, middle-15, 12, 1);
		
		points = segment.computeBounds();
		segment.setEnd(bounds[0] , bounds[1]);
		
		geometry.addHandles(segment);
		// The final default size uses the object's width and height fields, after the earlier
		// bounds-based call.
		geometry.setDefaultSize(width, height);
	}
	
}
