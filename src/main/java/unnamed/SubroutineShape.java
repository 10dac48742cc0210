/*
 * Defines the subroutine flowchart symbol, a 100 by 60 rectangle with vertical bars at x 10 and
 * 90. fromJson, the two constructors and copy configure an instance in the same order as the other
 * shapes here. initialize builds the body, outline, bars, text box and twelve connection points.
 * Because every edge is straight, the connection points are placed directly on the edges at fixed
 * offsets from each midpoint, with no outline intersection.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubroutineShape extends TextObject implements Drawable 
{
	/**
	 * Required keys throw and leave either null or a partly configured shape. Optional keys
	 * default to 0, an empty string, or center for snap.
	 */
	public static SubroutineShape fromJson(JSONObject json, DiagramSheet context)
	{
		SubroutineShape ret = null;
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
			ret = new SubroutineShape(x2, y2, w, h, z, context);
			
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
			
			// rebuild follows all styling, and resize(w, h) then applies the stored size.
			ret.rebuild();			
			
			ret.resize(w, h);
			ret.setThickness(0);
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Sets type flw-subroutine. fromJson overrides it, while copy keeps it.
	 */
	private SubroutineShape(
		int x,
		int y,
		int width,
		int height,
		int zIndex,
		DiagramSheet context)
	{
		super(x, y, width, height, zIndex, context);
		this.type = "flw-subroutine";
		
	}
	public SubroutineShape(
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
		this.type = "flw-subroutine";
	}
	
	@Override
	public final Shape copy()
	{
		// The copy is offset by -30 in x and +30 in y and shares the source's container reference.
		SubroutineShape copy = new SubroutineShape(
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
		
		// filled body
		path = new PathBuilder();
		geometry.addPoint(this.fillPaint);
		geometry.addPoint(this.linePaint);
		path.addPoint(0, 0, 100, 0, null);
		path.addPoint(100, 0, 100, 60, null);
		path.addPoint(100, 60, 0, 60, null);
		path.addPoint(0,60,0,0,null);
		path.addPoint(0);
		pt = path.build();
		
		path.addPoint(pt[0], pt[1]);
		geometry.addPoint(0,  0, path);
		
		// outline
		path = new PathBuilder();
		path.addPoint(0, 0, 100, 0, null);
		path.addPoint(100, 0, 100, 60, null);
		path.addPoint(100, 60, 0, 60, null);
		path.addPoint(0,60,0,0,null);
		
		path.addPoint(pt[0], pt[1]);
		path.addPoint(1);
		path.build();
		geometry.addPoint(path);
		
		// inner vertical bars
		path = new PathBuilder();
		// Each bar is a move followed by a line from y 1 to y 59, one unit inside the top and
		// bottom edges. The last move returns to the first bar's start.
		path.addMoveTo(10, 1, new byte[]{1, 4});
		path.addPoint(10, 1, 10, 59, new byte[]{});
		path.addMoveTo(90, 1, new byte[]{2, 4});
		path.addPoint(90, 1, 90, 59, new byte[]{});
		path.addMoveTo(10, 1, new byte[]{1, 4});		
		
		path.addPoint(pt[0], pt[1]);		
		path.addPoint(1);
		path.build();
		geometry.addPoint(0, 0, path);
		
		// text area
		path = new PathBuilder();
		// The text box from (15, 5) to (85, 55) lies between the two bars.
		path.addPoint(15, 5, new byte[]{1, 4});
		path.addPoint(85, 55, new byte[]{2, 5});		
		
		path.addPoint(pt[0], pt[1]);		
		path.addPoint(-1);
		path.build();
		geometry.addTextArea(0, 0, path);
		
		geometry.removePoint();
		pt = geometry.getSize();
		// The geometry is set to its reported size before the connectors are placed. getSize is
		// then read again so mx and y come from that size.
		geometry.setSize((int)pt[0], (int)pt[1]);
		
		// connection points: top, right, bottom, left
		path = new PathBuilder();
		pt = geometry.getSize();
		int mx = (int)pt[0] >> 1;
		// One array object is shared by all three left-side points.
		byte[] left = new byte[]{1, 0};
		
		// For a width of 100, mx is 50 and the top points sit on y 0 at x 35, 50 and 65, numbered
		// 1 to 3.
		path.addPoint(mx-15, 0, new byte[]{0, 4});
		addPoint(mx-15, 0, 1, 0);
		
		path.addPoint(mx, 0, new byte[]{3, 4});
		addPoint(mx, 0, 2, 0);
		
		path.addPoint(mx+15, 0, new byte[]{0, 4});
		addPoint(mx+15, 0, 3, 1);
		
		// Right-side points lie at x equal to the full width. For a height of 60 they sit at y 15,
		// 30 and 45.
		int y = (int)(pt[1]/2);
		path.addPoint(pt[0], y-15, new byte[]{2, 0});
		addPoint((int)pt[0], y-15, 4, 0);		
		
		path.addPoint(pt[0], y, new byte[]{2, 3});
		addPoint((int)pt[0], y, 5, 0);
		
		path.addPoint(pt[0], y+15, new byte[]{2, 0});
		addPoint((int)pt[0], y+15, 6, 1);
		
		// Bottom points use the full height as y and run right to left, numbered 7 to 9.
		int bottom = (int)pt[1];
		path.addPoint(mx+15, bottom, new byte[]{0, 5});
		addPoint(mx+15, bottom, 7, 0);
		
		path.addPoint(mx, bottom, new byte[]{3, 5});		
		addPoint(mx, bottom, 8, 0);
		
		path.addPoint(mx-15, bottom, new byte[]{0, 5});				
		addPoint(mx-15, bottom, 9, 1);
		
		// y is recomputed from bottom with a shift, so for 60 it is 30 again. Left points are
		// numbered 10 to 12 from bottom to top at x 0.
		y = bottom >> 1;
		path.addPoint(0, y+15, left);
		addPoint(0, y+15, 10, 0);
		
		path.addPoint(0, y, left);
		addPoint(0, y, 11, 0);
		
		path.addPoint(0, y-15, left);
		addPoint(0, y-15, 12, 1);
		
		path.build();
		path.addPoint(pt[0], pt[1]);		
		geometry.addConnectors(path);
		// The geometry is returned to the shape's own width and height once the connectors are
		// added.
		geometry.setSize(width, height);
	}
}
