/*
 * Defines a circular flowchart symbol with a diagonal cross inside, drawn in a 60 by 60 unit
 * space. fromJson reads position, size, text, line and fill settings from a JSON object and
 * applies them to a new instance. copy builds a duplicate shifted by -30 in x and +30 in y.
 * initialize builds the geometry: a filled body, an outline, the cross, a text box and twelve
 * connection points found where short segments cross the outline. Each builder path is finished by
 * appending a size pair, and the geometry ends at the shape's own width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorShape2 extends TextObject
{
	/**
	 * Keys read with get are required. A missing x, y, width, height, z, alpha or type throws
	 * before construction, so null is returned. A missing line or fill object throws after
	 * construction, so the caller gets a shape whose line, fill, rebuild and resize steps never
	 * ran. Keys read with opt default to 0 or the empty string.
	 */
	public static ConnectorShape2 fromJson(JSONObject json, DiagramSheet context)
	{
		ConnectorShape2 ret = null;
		try {
			int x2 = json.getInt("x");
			int y2 = json.getInt("y");
			int w = json.getInt("width");
			int h = json.getInt("height");
			int z = json.getInt("z");
			int alpha = json.getInt("alpha");
			int r = json. optInt("roundr");
			
			String type = json.getString("type");
			String align = json.optString("snap");
			// An absent or empty snap value falls back to center alignment.
			if(align.length()==0) align = "center";
			json.optInt("alpha");
			ret = new ConnectorShape2(x2, y2, w, h, z, context);
			
			// The type read from JSON replaces the flw-sum default set by the private constructor.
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
				// optString yields an empty string, not null, for a missing key, so toLowerCase
				// cannot fail here.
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
			// Only a non-empty style replaces the line pattern the shape already has.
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
			
			// rebuild runs once every style field is set. resize(w, h) follows so the stored width
			// and height are applied last, and then thickness is set to 0.
			ret.rebuild();			
			
			ret.resize(w, h);
			ret.setThickness(0);
		
		} catch (JSONException e) {
			
			// The exception is only printed, and whatever ret holds at this point is returned.
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Used by fromJson and copy. It fixes the type to flw-sum, and copy never changes it.
	 */
	private ConnectorShape2(
		int x,
		int y,
		int width,
		int height,
		int zIndex,
		DiagramSheet context)
	{
		super(x, y, width, height, zIndex, context);
		this.type = "flw-sum";
		
	}
	public ConnectorShape2(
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
		this.type = "flw-sum";
	}
	
	@Override
	public final Shape copy()
	{
		// The duplicate is placed at x minus 30 and y plus 30, so a shape at (100, 100) yields a
		// copy at (70, 130).
		ConnectorShape2 copy = new ConnectorShape2(
			posX - 30, posY + 30, 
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
			// A new text label is made only when the source has non-empty text. Otherwise the copy
			// keeps whatever textRenderer its constructor produced.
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
		// The field assignment makes the copy refer to the same container object as the source.
		copy.container = container;
		copy.setLinePattern(getLinePattern());
		// As in fromJson, resize is called both before and after rebuild, so the copy ends at
		// width by height once its geometry is regenerated.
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
		
		// filled body: a circle of diameter 60 made of four Bezier curves
		path = new PathBuilder();
		
		// The fill and line paints are registered with the geometry before any path is added.
		geometry.addPoint(this.fillPaint);
		geometry.addPoint(this.linePaint);
		
		// Each quarter arc runs clockwise from one axis point to the next. The control points sit
		// 16.568542 from the endpoints, which is 30 times the usual cubic circle factor of about
		// 0.5523. That gives 30 + 16.57 = 46.57 and 30 - 16.57 = 13.43.
		path.addPoint(30.0F, 0.0F, 46.568542F, 0.0F, 60.0F, 13.4314575F, 60.0F, 30.0F, null);
		path.addPoint(60.0F, 30.0F, 60.0F, 46.568542F, 46.568542F, 60.0F, 30.0F, 60.0F, null);
		path.addPoint(30.0F, 60.0F, 13.4314575F, 60.0F, 0.0F, 46.568542F, 0.0F, 30.0F, null);
		path.addPoint(0.0F, 30.0F, 0.0F, 13.4314575F, 13.4314575F, 0.0F, 30.0F, 0.0F, null);
		path.addPoint(0);
		// build returns a two-element array used as width and height. It is appended to this and
		// the following paths so they share the body's size.
		pt = path.build();
		
		path.addPoint(pt[0], pt[1]);
		geometry.addPoint(0,  0, path);
		
		// outline
		path = new PathBuilder();
		path.addPoint(30.0F, 0.0F, 46.568542F, 0.0F, 60.0F, 13.4314575F, 60.0F, 30.0F, null);
		path.addPoint(60.0F, 30.0F, 60.0F, 46.568542F, 46.568542F, 60.0F, 30.0F, 60.0F, null);
		path.addPoint(30.0F, 60.0F, 13.4314575F, 60.0F, 0.0F, 46.568542F, 0.0F, 30.0F, null);
		path.addPoint(0.0F, 30.0F, 0.0F, 13.4314575F, 13.4314575F, 0.0F, 30.0F, 0.0F, null);
		
		path.addPoint(pt[0], pt[1]);
		path.addPoint(1);
		
		geometry.addPoint(path);
		
		// cross inside the circle
		path = new PathBuilder();
		// The cross ends at 8.78 and 51.21, which are 30 minus and plus 30 divided by the square
		// root of 2 (about 21.21). Both diagonals therefore meet the circle at 45 degrees.
		path.addMoveTo(8.78F, 8.78F, null);
		path.addPoint(8.78F, 8.78F, 51.21F, 51.21F, null);
		path.addMoveTo(8.78F, 51.21F, null);
		path.addPoint(8.78F, 51.21F, 51.21F, 8.78F, null);
		path.addMoveTo(8.78F, 8.78F, null);
		path.addPoint(1);
		path.addPoint(pt[0], pt[1]);
		geometry.addPoint(0, 0, path);
		
		// text area
		path = new PathBuilder();
		// The text box spans 12 to 48 on both axes, a square that fits inside the circle.
		path.addPoint(12, 12, null);
		path.addPoint(48, 48, null);
		path.addPoint(pt[0], pt[1]);
		path.addPoint(-1);
		path.build();
		geometry.addTextArea(0, 0, path);
		
		geometry.removePoint();
		// pt now holds the geometry's size, and the connector path is finished with this value
		// instead of the body's build result.
		pt = geometry.getSize();
		
		// connection points: top, right, bottom, left, each found on the outline
		path = new PathBuilder();

		// Each point takes its missing coordinate from where a segment crosses the outline. For
		// example, the segment from (15, -10) to (15, 30) gives the y of the top point at x 15.
		// Points are numbered 1 to 12 clockwise from the top left, and each third one (3, 6, 9,
		// 12) passes 1 as its last argument.
		point = geometry.geometry.outline.intersect(15, -10, 15, 30);
		path.addPoint(15, point[1], null);
		addPoint(15, (int)point[1], 1, 0);
		
		point = geometry.geometry.outline.intersect(30, -10, 30, 30);
		path.addPoint(30, point[1], new byte[]{3, 4});
		addPoint(30, (int)point[1], 2, 0);
		
		point = geometry.geometry.outline.intersect(45, -10, 45, 30);
		path.addPoint(45, point[1], null);
		addPoint(45, (int)point[1], 3, 1);

		// Right-side segments run from the center column at 30 out to 80, past the circle's edge
		// at 60.
		point = geometry.geometry.outline.intersect(30, 15, 80, 15);
		path.addPoint(point[0], 15, null);
		addPoint((int)point[0], 15, 4, 0);
		
		point = geometry.geometry.outline.intersect(30, 30, 80, 30);
		path.addPoint(point[0], 30, new byte[]{2, 3});
		addPoint((int)point[0], 30, 5, 0);
		
		point = geometry.geometry.outline.intersect(30, 45, 80, 45);
		path.addPoint(point[0], 45, null);
		addPoint((int)point[0], 45, 6, 1);		
		
		// Bottom segments run from the middle row at 30 down to 80, listed right to left so the
		// numbering stays clockwise.
		point = geometry.geometry.outline.intersect(45, 30, 45, 80);
		path.addPoint(45, point[1], null);
		addPoint(45, (int)point[1], 7, 0);
		
		point = geometry.geometry.outline.intersect(30, 30, 30, 80);
		path.addPoint(30, point[1], new byte[]{3, 5});		
		addPoint(30, (int)point[1], 8, 0);
		
		point = geometry.geometry.outline.intersect(15, 30, 15, 80);
		path.addPoint(15, point[1], null);				
		addPoint(15, (int)point[1], 9, 1);

		// Left-side points go bottom to top at y 45, 30 and 15. Each segment spans -10 to 30 and
		// crosses the left arc once.
		point = geometry.geometry.outline.intersect(-10, 45, 30, 45);
		path.addPoint(point[0], 45, null);
		addPoint((int)point[0], 45, 10, 0);
		
		point = geometry.geometry.outline.intersect(30, 30, -10, 30);
		path.addPoint(point[0], 30, new byte[]{1, 3});
		addPoint((int)point[0], 30, 11, 0);
		
		point = geometry.geometry.outline.intersect(30, 15, -10, 15);
		path.addPoint(point[0], 15, null);
		addPoint((int)point[0], 15, 12, 1);		
		
		path.build();
		path.addPoint(pt[0], pt[1]);
		
		geometry.addConnectors(path);
		// The geometry is first set to the size read back above and finally to the shape's own
		// width and height.
		geometry.setSize((int)pt[0], (int)pt[1]);
		geometry.getSize();
		geometry.setSize(width, height);		
	}
}
