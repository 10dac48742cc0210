/*
 * Defines an upward arrow shape that keeps its width and changes height only in steps of one unit,
 * 8 after setUnit(8), carrying any smaller change in sizeRemainder until it adds up to a full
 * step. initialize lays out the outline, fill path, line path and twelve connector handles in a 40
 * by 40 box and records 40 by 40 as the default size. parse and copy both use the private
 * constructor, assign colours and styles, call rebuild, and then route the size through the
 * unit-based resize. buildMenu offers a general toolbar and a vertical-resize toolbar.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResizableShape2 extends FilledArrow3 implements MenuOwner {
	// Height change not applied yet because it is smaller than one unit
	private int sizeRemainder = 0;
	
	@Override
	public final ButtonGrid buildMenu(int menu, int density) {
		ButtonGrid toolbar = null;
		switch (menu) {
		case 2:
			toolbar = new ButtonGrid(4, 3);
			toolbar.setDensity(density);
			toolbar.setButton(2, 0, 21, "ui_button_resize_vertical_add");
			toolbar.setButton(1, 1, -1, "ui_button_resize");
			toolbar.setButton(1, 2, 22, "ui_button_resize_vertical_sub");
			toolbar.setButton(2, 1, 25, "ui_button_empty");
			toolbar.setButton(2, 2, 26, "ui_button_no");
			break;
		case 1:
			toolbar = new ButtonGrid(3, 3);
			toolbar.setDensity(density);
			toolbar.setButton(0, 0, 1, "ui_button_clone");
			toolbar.setButton(1, 0, 2, "ui_button_resize");
			toolbar.setButton(2, 0, 3, "ui_button_zindex");
			toolbar.setButton(0, 1, 6, "ui_button_delete");
			toolbar.setButton(1, 1, 5, "ui_button_preference");
			toolbar.setButton(1, 2, 7, "ui_button_no");
		}
		if (toolbar != null) {
			toolbar.loadAndLayout();
		}
		return toolbar;
	}
	
	public ResizableShape2(int x, int y, int width, 
			int height, int zIndex, int lineSize, int roundRadius, 
			int lineColor, String linePattern, 
			int fillColor, int fillStyle, int fontColor, String text, DiagramSheet context) {		
		super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
		// Both constructors set fontSize to 1, left_top alignment and a unit of 8 before tagging
		// the type.
		this.fontSize = 1;
		this.setAlignment("left_top");
		this.setUnit(8);
		this.type = "arw-up";
	}
	
	/**
	 * Bare constructor for parse and copy, which set the remaining properties themselves.
	 */
	private ResizableShape2(int x, int y, int width, 
			int height, int zIndex, DiagramSheet context) {
		super(x, y, width, height, zIndex, context);
		this.fontSize = 1;
		this.setAlignment("left_top");
		this.setUnit(8);
		this.type = "arw-up";
	}
	
	/**
	 * Any missing required key throws JSONException, which is printed; the method then returns
	 * null, or a partly configured shape if the failure came after construction.
	 */
	public static ResizableShape2 parse(JSONObject json, DiagramSheet context) {
		ResizableShape2 shape = null;
		try {
			String key = "x";
			int x = json.getInt(key);
			key = "y";
			int y = json.getInt(key);
			key = "width";
			int width = json.getInt(key);
			key = "height";
			int height = json.getInt(key);
			key = "z";
			int zIndex = json.getInt(key);
			key = "alpha";
			int alpha = json.getInt(key);
			key = "roundr";
			int roundRadius = json.optInt(key);
			key = "type";
			String type = json.getString(key);
			key = "snap";
			String snap = json.optString(key);
			// A missing snap becomes center, replacing the constructor's left_top.
			snap = snap.length() == 0 ? "center" : snap;
			key = "alpha";
			json.optInt(key);

			shape = new ResizableShape2(x, y, width, height, zIndex, context);
			shape.type = type;
			shape.roundRadius = roundRadius;
			shape.setAlignment(snap);
			shape.setAlpha(alpha);

			key = "line";
			JSONObject section = json.getJSONObject(key);
			key = "color";
			int lineColor = section.getInt(key);
			key = "size";
			int lineSize = section.getInt(key);
			key = "style";
			String lineStyle = section.optString(key);
			if (lineStyle != null && lineStyle.length() > 0) {
				shape.setLinePattern(lineStyle);
			}
			shape.lineColor = lineColor;
			shape.lineSize = lineSize;

			key = "fill";
			section = json.getJSONObject(key);
			key = "color";
			int fillColor = section.getInt(key);

			key = "style";
			int fillStyle = section.getInt(key);

			shape.fillColor = fillColor;
			shape.setFillStyleIndex(fillStyle);

			shape.rebuild();
			// The saved height is applied through the unit-based resize after rebuild, so only
			// whole-unit changes from the current height take effect and any leftover stays in
			// sizeRemainder.
			shape.resize(width, height);
			shape.setThickness(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shape;
	}

	@Override
	public final void initialize() {		
		// Outline, fill, line and connector paths are built in that order and each is handed to
		// geometry before the next PathBuilder is made.
		PathBuilder path = new PathBuilder();
		
		this.geometry.setPaint(this.fillPaint);
		this.geometry.setPaint(this.linePaint);
		
		
		// Seven segments draw the arrow: a stem from (10,40) up to (10,30), out to (0,30), up to
		// the tip at (20,10), down to (40,30), in to (30,30), down to (30,40) and back to (10,40).
		path.addSegment(10.0F, 40.0F, 10.0F, 30.0F, new byte[] {});
		path.addSegment(10.0F, 30.0F, 0.0F, 30.0F, new byte[] {});
		path.addSegment(0.0F, 30.0F, 20.0F, 10.0F, new byte[] {});
		path.addSegment(20.0F, 10.0F, 40.0F, 30.0F, new byte[] {});
		path.addSegment(40.0F, 30.0F, 30.0F, 30.0F, new byte[] {});
		path.addSegment(30.0F, 30.0F, 30.0F, 40.0F, new byte[] {});
		path.addSegment(30.0F, 40.0F, 10.0F, 40.0F, new byte[] {});
		path.setWinding(0);
		
		float[] size = { 40.0F, 40.0F };
		path.moveTo(size[0], size[1]);
		this.geometry.addPath(path);
			
		path = new PathBuilder();
		path.addSegment(10.0F, 40.0F, 10.0F, 30.0F, new byte[] {});
		path.addSegment(10.0F, 30.0F, 0.0F, 30.0F, new byte[] {});
		path.addSegment(0.0F, 30.0F, 20.0F, 10.0F, new byte[] {});
		path.addSegment(20.0F, 10.0F, 40.0F, 30.0F, new byte[] {});
		path.addSegment(40.0F, 30.0F, 30.0F,30.0F, new byte[] {});
		path.addSegment(30.0F, 30.0F, 30.0F, 40.0F, new byte[] {});
		// The fill path repeats the outline but closes with a vertex at (10,40) instead of a final
		// segment.
		path.addVertex(10.0F, 40.0F, new byte[] { 1, 5 });
		path.moveTo(size[0], size[1]);
		
		
		path.setWinding(1);
		path.finish();
		this.geometry.addFillPath(0.0F, 0.0F, path);

		path = new PathBuilder();
		path.addPoint(30.0F, 20.0F, new byte[] { 1, 4 });
		path.addPoint(70.0F, 40.0F, new byte[] { 2, 5 });
		path.moveTo(size[0], size[1]);
		path.setWinding(-1);
		path.finish();
		this.geometry.addLinePath(0.0F, 0.0F, path);

		// Handle points along the four sides: top, right, bottom, left
		path = new PathBuilder();
		// centerX = 40 >> 1 = 20, so the connector points lie at 5, 20 and 35 along each side.
		int centerX = (int) size[0] >> 1;
		int leftX = centerX - 15;
		path.addPoint(leftX, 0.0F, new byte[] { 0, 4 });
		addHandle(leftX, 0, 1, 0);
		int middleX = centerX;
		path.addPoint(middleX, 0.0F, new byte[] { 3, 4 });
		addHandle(middleX, 0, 2, 0);
		int rightX = centerX + 15;
		path.addPoint(rightX, 0.0F, new byte[] { 0, 4 });
		addHandle(rightX, 0, 3, 1);
		
		int middleY = (int) (size[1] / 2);
		path.addPoint(size[0], middleY-15, new byte[] { 2, 0 });
		addHandle((int)size[0], middleY-15, 4, 0);
		path.addPoint(size[0], middleY, new byte[] { 2, 3 });
		addHandle((int)size[0], middleY, 5, 0);
		path.addPoint(size[0], middleY+15, new byte[] { 2, 0 });
		addHandle((int)size[0], middleY+15, 6, 1);
		
		int bottomY = (int) size[1];
		path.addPoint(rightX, bottomY, new byte[] { 0, 5 });
		addHandle(rightX, bottomY, 7, 0);
		path.addPoint(middleX, bottomY, new byte[] { 3, 5 });
		addHandle(middleX, bottomY, 8, 0);
		path.addPoint(leftX, bottomY, new byte[] { 0, 5 });
		addHandle(leftX, bottomY, 9, 1);

		int halfY = bottomY >> 1;
		path.addPoint(0.0F, halfY + 15, new byte[] { 1, 0 });
		addHandle(0, halfY + 15, 10, 0);
		path.addPoint(0.0F, halfY, new byte[] { 1, 3 });
		addHandle(0, halfY, 11, 0);
		path.addPoint(0.0F, halfY - 15, new byte[] { 1, 0 });
		addHandle(0, halfY - 15, 12, 1);
		path.finish();

		path.moveTo(size[0], size[1]);
		this.geometry.addConnectors(path);

		// geometry is finished at the 40 by 40 design size, resized to width by height, and 40 by
		// 40 is recorded as the default size.
		this.geometry.setSize((int) size[0], (int) size[1]);
		this.geometry.finish();
		this.geometry.setSize(this.width, this.height);		
		this.setDefaultSize(40, 40);
	}

	// Changes the height in whole units only, keeping the rest for the next call; the width stays
	@Override
	public final void resize(int newWidth, int newHeight) {		
		Log.d("setSize", ((String)("" + newWidth + " " + newHeight)));
		// Example with a unit of 8 and height 40: a request for 45 adds 5 to the remainder and
		// leaves the height at 40; a later request for 52 makes the remainder 17, giving 2 units,
		// height 56 and remainder 1. Integer division rounds toward zero, so a remainder of -10
		// gives -1 unit and keeps -2.
		this.sizeRemainder += (newHeight - this.height);		
		int units = this.sizeRemainder / this.unitValue;
		this.sizeRemainder -= units * this.unitValue;
		newHeight = this.height + units * this.unitValue;
		// The result never drops below minHeight, even when the unit steps would go lower.
		if (newHeight < this.minHeight) {
			newHeight = this.minHeight;
		}
		// newWidth is ignored; the current width is always passed on.
		super.resize(this.width, newHeight);
	}

	@Override
	public final Shape copy() {
		// The duplicate is shifted 30 to the left and 30 down and takes the source's style, text,
		// z-order, mapper and container. It has its own sizeRemainder starting at 0, so each
		// resize call applies only whole units of the requested change.
		ResizableShape2 de = new ResizableShape2(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
		de.geometry.setSize(this.width, this.height);

		de.fillColor = this.fillColor;
		de.setFillStyle(this.getFillStyle());
		de.setAlpha(this.alpha);
		de.roundRadius = this.roundRadius;
		if (this.text != null && this.text.length() > 0) {
			de.textRenderer = new TextLabel();
		}
		de.setFontSize(this.fontSize);
		de.setFontStyle(this.fontStyle);
		de.setFontFamily(this.fontFamily);
		de.setTextAlignVertical(this.getTextAlignVertical());
		de.setTextAlign(this.getTextAlign());
		de.resize(this.width, this.height);
		de.setText(this.text);
		de.setZIndex(this.zIndex);
		de.fontColor = this.fontColor;
		de.lineSize = this.lineSize;
		de.lineColor = this.lineColor;
		de.container = container;
		de.setLinePattern(this.getLinePattern());

		de.rebuild();

		de.resize(this.width, this.height);
		de.setThickness(0);
		return de;
	}
	
	@Override
	public final String nextUnit() {
		return this.previousUnit();
	}
}
