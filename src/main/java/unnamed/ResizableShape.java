/*
 * Defines a left-pointing arrow shape whose width snaps to a unit grid and whose height stays
 * fixed during resizing. Shapes come from the public constructor, from fromJson for saved data, or
 * from copy for duplication. The last two build through the private constructor and then apply the
 * same rebuild, resize and setThickness(0) steps. initialize draws the outline, fill, line and
 * connector handles in a 40 by 40 design space and then scales the geometry to the shape's size.
 * snapRemainder carries leftover width between resize calls.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResizableShape extends FilledArrow3 implements Drawable, MenuOwner {
	/**
	 * Holds the part of requested width changes that has not yet made up a whole unit; it can be
	 * negative.
	 */
	private int snapRemainder = 0; //Remainder of snap operation
	
	public ResizableShape(
		int x, int y, int w, int h, int z_index, 
		int line_size,
		int round_radius, int line_color,
		String line_pattern,
		int fill_color,int fill_style, int font_color,
		String text, DiagramSheet mapper) {
		super(x, y, w, h, z_index, line_size, round_radius, line_color, line_pattern, fill_color, fill_style, font_color, text, mapper);
		this.fontSize = 1;
		this.setAlignment("left-top");
		this.setUnit(8);
		this.type = "arw-left";
	}
	
	/**
	 * Sets the same defaults as the public constructor; used only by fromJson and copy, which fill
	 * in the other fields afterwards.
	 */
	private ResizableShape(int x, int y, int w, int h, int priority, DiagramSheet mapper) {
		super(x,y,w,h,priority,mapper);
		this.fontSize = 1;
		this.setAlignment("left-top");
		this.setUnit(8);
		this.type = "arw-left";
	}
	
	/**
	 * Keys x, y, width, height, z, alpha, type, line.color, line.size, fill.color and fill.style
	 * are required; roundr, snap and line.style are optional. On a JSONException the trace is
	 * printed and the method returns null if construction had not started, or a partly configured
	 * shape if it had.
	 */
	public static ResizableShape
	fromJson(JSONObject json, DiagramSheet mapper) {
		ResizableShape shape = null;
		try {
			int x = json.getInt("x"), y = json.getInt("y"); //Position
			int w = json.getInt("width"), h = json.getInt("height"); //Size
			int pr =  json.getInt("z");
			int alpha = json.getInt("alpha");
			int roundr = json.optInt("roundr");
			String shape_str = json.getString("type");
			String unitval = json.optString("snap");
			// A missing or empty snap value falls back to "center" before it reaches setAlignment.
			if(unitval.length() == 0) unitval = "center";
			json.optInt("alpha");
			shape = new ResizableShape(x,y,w,h,pr,mapper);  
			shape.type = shape_str;
			shape.roundRadius = roundr;
			shape.setAlignment(unitval);
			shape.setAlpha(alpha);
			shape.readText(json);
			JSONObject line = json.getJSONObject("line");

			int line_color = line.getInt("color");
			int line_size  = line.getInt("size");
			String linestyle = line.optString("style");
			if(linestyle != null && linestyle.length() > 0) {
				shape.setLinePattern(linestyle);
			}
			shape.lineColor = line_color;
			shape.lineSize = line_size;

			JSONObject fill = json.getJSONObject("fill");
			int color  = fill.getInt("color");
			int style = fill.getInt("style");
			shape.fillColor = color;
			shape.setFillStyleIndex(style);

			// The geometry is rebuilt before sizing, so resize and setThickness act on the freshly
			// built paths.
			shape.rebuild();
			shape.resize(w,h);
			shape.setThickness(0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return shape;
	}

	@Override
	public final ButtonGrid
	buildMenu(int which, int size) {
		ButtonGrid e = null;
		switch(which) {
		case 1: { 
			e = new ButtonGrid(3,3);
			e.setDensity(size);
			e.setButton(0,0,1, "ui_button_clone");
			e.setButton(1,0,2, "ui_button_resize");
			e.setButton(2,0,3, "ui_button_zindex");
			e.setButton(0,1,6, "ui_button_delete");
			e.setButton(1,1,5,"ui_button_preference");
			e.setButton(1,2,7,"ui_button_no");
		} break;
		
		case 2: {
			e = new ButtonGrid(4,3);
			e.setDensity(size);
			e.setButton(0,1,23, "ui_button_resize_horizontal_sub");
			e.setButton(1,1,-1, "ui_button_resize");
			e.setButton(2,1,24, "ui_button_resize_horizontal_add");
			e.setButton(1,2,25, "ui_button_empty");
			e.setButton(2,2,26,"ui_button_no");
		} break;
		}
		if(e != null) e.loadAndLayout();
		return e;
	}
	
	/**Resizes this shape horizontally; the requested height is ignored and the current height kept.
	 * The width change is snapped to multiples of the unit value, the rest is kept for the next call,
	 * and the width never goes below the minimum width.*/
	@Override
	public final void //Snap to gridlines
	resize(int width, int height) {
		// Example with unit 8 and current width 40: a request of 53 adds 13, 8 is applied, 5 is
		// kept, and the width becomes 48. A later request of 50 adds 2, giving 7 and no change.
		snapRemainder += (width - this.width);
		final int unitvalue = this.unitValue;
		// Integer division truncates toward zero, so a remainder of -13 snaps by -8 and keeps -5.
		int snapSize = (snapRemainder / unitvalue) * unitvalue; //Snap shape
		snapRemainder -= snapSize;
		width = this.width + snapSize;
		if(width < minWidth) width = minWidth;
		super.resize(width,this.height);
	}
	
	
	@Override
	public final Shape copy() {
		// The copy is placed 30 to the left of and 30 below the original.
		ResizableShape copy = new ResizableShape(posX-30, posY + 30, width, height,zIndex, mapper);
		copy.geometry.setSize(width, height);
		copy.fillColor = this.fillColor;
		copy.setFillStyle(this.getFillStyle());
		copy.setAlpha(this.alpha);
		copy.roundRadius = this.roundRadius;
		// A text renderer is created only when the source has non-empty text.
		if(this.text != null && text.length() > 0){
			copy.textRenderer = new TextLabel();
		}
		copy.setFontSize(this.fontSize);
		copy.setFontStyle(this.fontStyle);
		copy.setFontFamily(this.fontFamily);
		copy.setTextAlignVertical(getTextAlignVertical());
		
		copy.setTextAlign(getTextAlign());
		copy.resize(width,height);
		copy.setText(text);
		copy.setZIndex(zIndex);
		
		copy.fontColor = this.fontColor;
		
		copy.lineSize = this.lineSize;
		copy.lineColor = this.lineColor;
		copy.type = this.type;
		
		copy.setLinePattern(this.getLinePattern());
		copy.rebuild();
		copy.resize(width,height);
		copy.setThickness(0);
		
		return copy;
	}
	@Override
	public final String 
	nextUnit() {
		// Both cycling directions step the unit the same way.
		return previousUnit();
	}
	
	@Override
	public final void
	initialize() {
	
		PathBuilder p = new PathBuilder();
		geometry.setFillPaint(fillPaint);
		geometry.setLinePaint(linePaint);
		
		
		// The outline runs from the shaft end at x 40 to the head at x 30 (y 0 to 40) and the tip
		// at (10,20), then closes back at (40,10).
		p.addLine(40f,10f,30f,10f,new byte[]{});
		p.addLine(30f,10f,30f,0f,new byte[]{});
		p.addLine(30f,0f,10f,20f,new byte[]{});
		p.addLine(10f,20f,30f,40f,new byte[]{});
		p.addLine(30f,40f,30f,30f,new byte[]{});
		p.addLine(30f,30f,40f,30f,new byte[]{});
		p.addLine(40f,30f,40f,10f,new byte[]{});
		p.setWinding(0);

		float[] f = {40f,40f};
		p.moveTo(f[0], f[1]);
		geometry.addPath(p);

		p = new PathBuilder();
		
		
		p.addLine(40f,10f,30f,10f,new byte[]{});
		p.addLine(30f,10f,30f,0f,new byte[]{});
		p.addLine(30f,0f,10f,20f,new byte[]{});
		p.addLine(10f,20f,30f,40f,new byte[]{});
		p.addLine(30f,40f,30f,30f,new byte[]{});
		p.addLine(30f,30f,40f,30f,new byte[]{});
		// The fill path repeats the outline but returns to (40,10) through a curve instead of a
		// straight segment.
		p.addCurve(40f,10f, new byte[]{2, 4});
		
		p.moveTo(f[0], f[1]);
		p.setWinding(1);
		p.close();
		
		geometry.addFillPathAt(0,0,p); 

		// Add line
		p = new PathBuilder();
		p.addPoint(30f,20f,new byte[]{1, 4});
		p.addPoint(70f,40f,new byte[]{2, 5});
		p.moveTo(f[0], f[1]);
		
		p.setWinding(-1);
		p.close(); 

		geometry.addLinePathAt (0,0,p);

		p = new PathBuilder();
		
		// gap is half the design width, 20, so the top handles sit at x 5, 20 and 35.
		int gap = (int)f[0] >> 1;
		p.addPoint(gap-15,0f,new byte[]{0, 4});
		addHandle(gap-15,0,1,0);
		
		
		p.addPoint(gap,0f,new byte[]{3, 4});
		addHandle(gap,0,2,0);
	
		
		p.addPoint(gap + 15,0f,new byte[]{0, 4});
		addHandle(gap+15,0,3,1);
		
		//Right
		gap = (int)(f[1] / 2);
		p.addPoint(f[0],gap-15, new byte[]{2, 0});
		addHandle((int)f[0],gap-15,4,0);
							
		
		p.addPoint(f[0],gap, new byte[]{2, 3});
		addHandle((int)f[0],gap,5,0);
		
		p.addPoint(f[0],gap+15, new byte[]{2, 0});
		addHandle((int)f[0],gap + 15,6,1);
		//Bottom
		
		gap = (int)f[1];
		p.addPoint((gap>>1)+15,gap,new byte[]{0, 5});
		addHandle((gap>>1)+15,gap,7,0);
		
		p.addPoint(gap>>1,gap,new byte[]{3, 5});
		addHandle(gap>>1,gap,8,0);
		
		p.addPoint((gap>>1)-15,gap,new byte[]{0, 5});
		addHandle((gap>>1)-15,gap,9,1);
		
		//Left
		gap = (gap>>1);
		p.addPoint(0, gap+15,new byte[]{1, 0});
		addHandle(0,gap+15,10,0);
		
		p.addPoint(0,gap,new byte[]{1, 0});
		addHandle(0,gap,11,0);
		
		p.addPoint(0,gap-15,new byte[]{1, 0});
		addHandle(0,gap-15,12,1);
		p.close();
		p.moveTo(f[0], f[1]);
		
		geometry.addConnectors(p);
		// Geometry is built at the 40 by 40 design size and only then set to the shape's real
		// size.
		geometry.setSize((int)f[0],(int)f[1]);
		geometry.build();
		geometry.setSize(width,height);
	
		setDefaultSize(40,40);
	}
}
