/*
 * Defines the stored-data flowchart symbol, a 100 by 60 body with curved sides: the right edge
 * bows inward and the left edge bows outward past x 0. fromJson, the two constructors and copy
 * configure an instance in the same order as the other shapes here. initialize builds the filled
 * body, outline, text box and twelve connection points. The connection points are placed around
 * half of the geometry's reported width and height, and their edge coordinate is found where short
 * segments cross the outline.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredDataShape extends TextObject implements Drawable 
{
	/**
	 * Required keys throw and leave either null or a partly configured shape. Optional keys
	 * default to 0, an empty string, or center for snap.
	 */
	public static StoredDataShape fromJson(JSONObject json, DiagramSheet context)
	{
		StoredDataShape ret = null;
		try {
			int x2 = json.getInt("x");
			int y2 = json.getInt("y");
			
			int w = json.getInt("width");
			int h = json.getInt("height");
			
			int z = json.getInt("z");
			int alpha = json.getInt("alpha");
			int r = json.optInt("roundr");
			
			String type = json.getString("type");
			String align = json.optString("snap");
			if(align.length()==0) align = "center";
			json.optInt("alpha");
			ret = new StoredDataShape(x2, y2, w, h, z, context);
			
			ret.type = type;
			
			ret.roundRadius = r;
			ret.setAlignment(align);
			ret.setAlpha(alpha);
			
			JSONObject text = json.optJSONObject("text");
			if(text!=null)
			{
				String label = text.optString("text");
				String fontFamily = text.optString("font_family");
				int size = text.optInt("height");
				int fontStyle = text.optInt("typeface");
				String halign = text.optString("align_horizontal").toLowerCase();
				int valign = text.optInt("align_vertical");
				int fontColor = text.optInt("color");
				
				ret.fontColor = fontColor;
				ret.setFontSize(size);
				ret.setFontStyle(fontStyle);
				ret.setTextAlign(halign);
				ret.setFontFamily(fontFamily);
				ret.textAlignVertical = valign;
				
				ret.setText(label);
				
			}
			
			JSONObject line = json.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineThickness = line.getInt("size");
			String linePattern = line.optString("style");
			if(linePattern!=null && linePattern.length()>0)
			{
				ret.setLinePattern(linePattern);
			}
			
			ret.lineColor = lineColor;
			ret.lineSize = lineThickness;
			
			JSONObject fill = json.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			ret.fillColor = fillColor;
			ret.setFillStyleIndex(fillStyle);
			
			// Styling is finished before rebuild, and resize(w, h) applies the stored size
			// afterward.
			ret.rebuild();			
			
			ret.resize(w, h);
			ret.setThickness(0);
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Sets type flw-stored.data. fromJson overrides it from JSON, while copy keeps this value
	 * because it never copies type.
	 */
	private StoredDataShape(
		int x,
		int y,
		int width,
		int height,
		int zIndex,
		DiagramSheet context)
	{
		super(x, y, width, height, zIndex, context);
		this.type = "flw-stored.data";
		
	}
	public StoredDataShape(
		int x,
		int y,
		int width,
		int height,
		int zIndex,
		int lineSize,
		int roundRadius,
		int lineColor,
		String linePattern,
		int fillColor,
		int fillStyle,
		int fontColor,
		String text,
		DiagramSheet context)
	{
		super(
			x,
			y,
			width,
			height,
			zIndex,
			lineSize,
			roundRadius,
			lineColor,
			linePattern,
			fillColor,
			fillStyle,
			fontColor,
			text,
			context);
		this.type = "flw-stored.data";
	}
	
	@Override
	public final Shape copy()
	{
		// The copy is offset by -30 in x and +30 in y and shares the source's container reference.
		StoredDataShape copy = new StoredDataShape(
			posX - 30, 
			posY + 30, 
			width, 
			height, 
			zIndex, 
			mapper);
		
		copy.geometry.setSize(width, height);
		
		copy.fillColor = fillColor;
		copy.setFillStyle(getFillStyle());
		copy.setAlpha(alpha);
		copy.roundRadius = roundRadius;
		
		if(this.text!=null && this.text.length()>0)
		{
			// A text label is created only when the source text is non-empty.
			copy.textRenderer = new TextLabel();
		
		}
		copy.setFontSize(fontSize);
		copy.setFontStyle(fontStyle);

		copy.setFontFamily(fontFamily);
		copy.setTextAlignVertical(getTextAlignVertical());
		copy.setTextAlign(getTextAlign());
		copy.resize(width, height);
		copy.setText(text);
		copy.setZIndex(zIndex);
		copy.fontColor = fontColor;
		copy.lineSize = lineSize;
		copy.lineColor = lineColor;
		copy.container = container;
		copy.setLinePattern(getLinePattern());
		copy.rebuild();			
		
		copy.resize(width, height);		
		copy.setThickness(0);
		
		return copy;
	}
	@Override
	public final void initialize()
	{
		PathBuilder path;		
		float[] pt;
		float[] point;
		
		// filled body
		path = new PathBuilder();
		geometry.addPoint(this.fillPaint);
		geometry.addPoint(this.linePaint);
		path.addPoint(0, 0, 100, 0, null);
		// Both control points of the right edge sit at x 90. At mid-height the curve is at (100 +
		// 3*90 + 3*90 + 100) / 8 = 92.5, so it bows inward.
		path.addPoint(100, 0, 90, 0, 90, 60, 100, 60, null);
		path.addPoint(100, 60, 0, 60, null);
		// The left edge uses controls at x -10, reaching (0 - 30 - 30 + 0) / 8 = -7.5 at
		// mid-height, so the body extends left of 0.
		path.addPoint(0,60,-10,60,-10,0, 0, 0, null);
		path.addPoint(0);
		pt = path.build();
		
		path.addPoint(pt[0], pt[1]);
		geometry.addPoint(0,  0, path);
		
		// outline
		path = new PathBuilder();
		path.addPoint(0, 0, 100, 0, null);
		path.addPoint(100, 0, 90, 0, 90, 60, 100, 60, null);
		path.addPoint(100, 60, 0, 60, null);
		path.addPoint(0,60,-10,60,-10,0, 0, 0, null);
		
		path.addPoint(pt[0], pt[1]);
		path.addPoint(1);
		path.build();
		geometry.addPoint(path);
		
		// text area
		path = new PathBuilder();
		// The text box runs from (5, 5) to (85, 55), which keeps it left of the inward right
		// curve.
		path.addPoint(5, 5, new byte[]{1, 4});
		path.addPoint(85, 55, new byte[]{0, 5});
		path.addPoint(pt[0], pt[1]);
		path.addPoint(-1);
		path.build();
		geometry.addTextArea(0, 0, path);
	
		geometry.removePoint();
		// pt is replaced by the geometry's size, and the connector positions below derive from it.
		pt = geometry.getSize();
		
		// connection points: top, right, bottom, left, each found on the outline
		path = new PathBuilder();
		// mx is half the reported width. For a width of 100 it is 50, so the top points sit at x
		// 35, 50 and 65.
		int mx = (int)pt[0] >> 1;

		point = geometry.geometry.outline.intersect(mx-15, -10, mx-15, 30);
		path.addPoint(mx-15, point[1], null);
		addPoint(mx-15, (int)point[1], 1, 0);
		
		point = geometry.geometry.outline.intersect(mx, -10, mx, 30);
		path.addPoint(mx, point[1], null);
		addPoint(mx, (int)point[1], 2, 0);
		
		point = geometry.geometry.outline.intersect(mx+15, -10, mx+15, 30);
		path.addPoint(mx+15, point[1], null);
		addPoint(mx+15, (int)point[1], 3, 1);

		// y is half the height. For 60 it is 30, giving right-side points at y 15, 30 and 45. The
		// segments span x 50 to 110 so they cross the curved right edge.
		int y = (int)(pt[1]/2);
		point = geometry.geometry.outline.intersect(50, y-15, 110, y-15);
		path.addPoint(point[0], y-15, null);
		addPoint((int)point[0], y-15, 4, 0);
		
		point = geometry.geometry.outline.intersect(50, y, 110, y);
		path.addPoint(point[0], y, null);
		addPoint((int)point[0], y, 5, 0);
		
		point = geometry.geometry.outline.intersect(50, y+15, 110, y+15);
		path.addPoint(point[0], y+15, null);
		addPoint((int)point[0], y+15, 6, 1);		
		
		// Bottom segments run from y 30 to 80 across the bottom edge at 60, listed right to left
		// so numbering stays clockwise.
		point = geometry.geometry.outline.intersect(mx+15, 30, mx+15, 80);
		path.addPoint(mx+15, point[1], null);
		addPoint(mx+15, (int)point[1], 7, 0);
		
		point = geometry.geometry.outline.intersect(mx, 30, mx, 80);
		path.addPoint(mx, point[1], null);		
		addPoint(mx, (int)point[1], 8, 0);
		
		point = geometry.geometry.outline.intersect(mx-15, 30, mx-15, 80);
		path.addPoint(mx-15, point[1], null);				
		addPoint(mx-15, (int)point[1], 9, 1);

		// The shift gives the same value as the division above for non-negative heights. Left
		// segments start at -10 so they reach the outward-bowing left edge.
		y = (int)pt[1] >> 1;
		point = geometry.geometry.outline.intersect(-10, y+15, 50, y+15);
		path.addPoint(point[0], y+15, null);
		addPoint((int)point[0], y+15, 10, 0);
		
		point = geometry.geometry.outline.intersect(-10, y, 50, y);
		path.addPoint(point[0], y, null);
		addPoint((int)point[0], y, 11, 0);
		
		point = geometry.geometry.outline.intersect(-10, y-15, 50, y-15);
		path.addPoint(point[0], y-15, null);
		addPoint((int)point[0], y-15, 12, 1);		
		path.build();
		path.addPoint(pt[0], pt[1]);
		geometry.addConnectors(path);
		// The geometry is returned to the shape's own width and height once the connectors are
		// added.
		geometry.setSize(width, height);
	}
}
