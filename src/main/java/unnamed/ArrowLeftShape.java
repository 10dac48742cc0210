/*
 * Defines a diagram shape tagged "arw-tail-left" that is built on a 20 by 40 template and then set
 * to its own width and height. A shape comes either from the public constructor with every style
 * value or from fromJson, which uses the private constructor, assigns the loaded style fields one
 * at a time and then rebuilds. initialize puts a fill path, an outline path, a two-point stroke
 * path and a stroke path of twelve edge handles into the geometry. copy repeats the fromJson steps
 * from a live shape, buildMenu gives a toolbar only for menu type 1, and resize does nothing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArrowLeftShape extends FilledArrow3 implements Drawable, MenuOwner {
	public ArrowLeftShape(int posX, int posY, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor,
	                     String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper) {
		super(posX, posY, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, mapper);
		// fromJson overwrites this tag with the stored "type" value.
		this.type = "arw-tail-left";
		return;
	}

	/**
	 * Sets only position, size and z order; fromJson and copy assign each style field themselves
	 * after calling this.
	 */
	private ArrowLeftShape(int posX, int posY, int width, int height, int zIndex, DiagramSheet mapper) {
		super(posX, posY, width, height, zIndex, mapper);
		this.type = "arw-tail-left";
		return;
	}

	/**
	 * Missing required keys raise JSONException, which is caught and printed. The result is null
	 * if the failure comes before construction, or a partly configured shape if it comes after.
	 */
	public static ArrowLeftShape fromJson(JSONObject data, DiagramSheet mapper) {
		ArrowLeftShape shape;

		shape = null;
		try {
			int posX = data.getInt("x");
			int posY = data.getInt("y");
			int width = data.getInt("width");
			int height = data.getInt("height");
			int zIndex = data.getInt("z");
			int alpha = data.getInt("alpha");
			int roundRadius = data.optInt("roundr");
			String type = data.getString("type");
			String align = data.optString("snap");
			// optString returns an empty string for a missing "snap", so a missing key gives
			// "center".
			if (align.length() == 0) {
				align = "center";
			}
			data.optInt("alpha");
			shape = new ArrowLeftShape(posX, posY, width, height, zIndex, mapper);
			shape.type = type;
			shape.roundRadius = roundRadius;
			shape.setAlignment(align);
			shape.setAlpha(alpha);
			shape.readText(data);

			String linePattern;
			int lineColor, lineSize;
			JSONObject line = data.getJSONObject("line");
			lineColor = line.getInt("color");
			lineSize = line.getInt("size");
			linePattern = line.optString("style");
			// optString returns an empty string for a missing "style", so the constructor's line
			// pattern stays in place.
			if (linePattern != null && linePattern.length() > 0) {
				shape.setLinePattern(linePattern);
			}
			shape.lineColor = lineColor;
			shape.lineSize = lineSize;

			int fillColor, fillStyle;
			JSONObject fill = data.getJSONObject("fill");
			fillColor = fill.getInt("color");
			fillStyle = fill.getInt("style");
			shape.fillColor = fillColor;
			shape.setFillStyleIndex(fillStyle);

			// Called after all line and fill fields are written directly, with no setter in
			// between.
			shape.rebuild();
			shape.setThickness(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shape;
	}

	@Override
	public final ButtonGrid buildMenu(int type, int density) {
		ButtonGrid toolbar;
		switch (type) {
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
				toolbar = null;
				break;
		}
		// Layout is skipped for a null grid.
		if (toolbar !=  null)	toolbar.loadAndLayout();
		return toolbar;
	}

	@Override
	public final void resize(int newWidth, int newHeight) {
	}

	@Override
	public final Shape copy() {
		ArrowLeftShape other;

		// The copy is placed 30 lower in x and 30 higher in y than the source, with the same size
		// and z order.
		other = new ArrowLeftShape(posX - 30, posY + 30, this.width, this.height, this.zIndex, this.mapper);
		other.geometry.setSize(this.width, this.height);
		other.fillColor = this.fillColor;
		other.setFillStyle(this.getFillStyle());
		other.setAlpha(this.alpha);
		other.roundRadius = this.roundRadius;

		// A text renderer is made only when the source text is non-empty.
		if (text != null && text.length() > 0) {
			other.textRenderer = new TextLabel();
		}
		other.setFontSize(this.fontSize);
		other.setFontStyle(this.fontStyle);
		other.setFontFamily(this.fontFamily);
		other.setTextAlignVertical(this.getTextAlignVertical());
		other.setTextAlign(this.getTextAlign());
		int width = this.width;
		int height = this.height;
		other.setText(this.text);
		other.setZIndex(this.zIndex);
		other.fontColor = this.fontColor;

		other.lineSize = this.lineSize;
		other.lineColor = this.lineColor;
		// The copy gets the same container object as the source.
		other.container = this.container;
		other.setLinePattern(this.getLinePattern());
		// Rebuild follows all style assignments, in the same order fromJson uses.
		other.rebuild();
		width = this.width;
		height = this.height;
		other.setThickness(0);
		return other;
	}

	@Override
	public final String nextUnit() {
		return previousUnit();
	}

	@Override
	public final void initialize() {
		PathBuilder pathBuilder, pathBuilder2, pathBuilder3;
		int y2, rs;

		pathBuilder = new PathBuilder();
		geometry.setFillPaint(this.fillPaint);
		geometry.setLinePaint(this.linePaint);
		// The filled body is the rectangle from (0,10) to (10,30) on the left half of the
		// template.
		pathBuilder.addLine(0, 10, 10, 10, new byte[]{});
		pathBuilder.addLine(10, 10, 10, 30, new byte[]{});
		pathBuilder.addLine(10, 30, 0, 30, new byte[]{});
		pathBuilder.addLine(0, 30, 0, 10, new byte[]{});
		pathBuilder.closePath(0);

		// The template box is 20 wide and 40 high; each path is given this size.
		float[] tails = new float[]{20.0f, 40.0f};
		pathBuilder.lineTo(tails[0], tails[1]);
		geometry.addPath(pathBuilder);

		pathBuilder2 = new PathBuilder();
		// Outline path: three edges plus a control point at (0,20), on the left edge, which is not
		// drawn as a line.
		pathBuilder2.addLine(0, 10, 10, 10, new byte[]{});
		pathBuilder2.addLine(10, 10, 10, 30, new byte[]{});
		pathBuilder2.addLine(10, 30, 0, 30, new byte[]{});
		pathBuilder2.addControlPoint(0, 20, new byte[]{1, 4});
		pathBuilder2.lineTo(tails[0], tails[1]);
		pathBuilder2.closePath(1);
		pathBuilder2.finish();
		geometry.addPath(0.0f, 0.0f, pathBuilder2);

		pathBuilder3 = new PathBuilder();
		// Stroke points (30,20) and (70,40) lie to the right of the 20-wide template.
		pathBuilder3.addPoint(30, 20, new byte[]{1, 4});
		pathBuilder3.addPoint(70, 40, new byte[]{2, 5});
		pathBuilder3.lineTo(tails[0], tails[1]);
		pathBuilder3.closePath(-1);
		pathBuilder3.finish();
		geometry.addStrokePath(0.0f, 0.0f, pathBuilder3);

		pathBuilder3 = new PathBuilder();

		// (int) 20 >> 1 = 10, so the top handles sit at x = -5, 10 and 25 with y = 0 and ids 1 to
		// 3.
		rs = (int) tails[0] >> 1;
		pathBuilder3.addPoint(rs - 15, 0, new byte[]{0, 4});
		addHandle(rs - 15, 0, 1, 0);
		pathBuilder3.addPoint(rs, 0, new byte[]{3, 4});
		addHandle(rs, 0, 2, 0);
		pathBuilder3.addPoint(rs + 15, 0, new byte[]{0, 4});
		addHandle(rs + 15, 0, 3, 1);

		// 40 / 2 = 20, so the right-edge handles sit at x = 20 with y = 5, 20 and 35 and ids 4 to
		// 6.
		rs = (int) (tails[1] / 2.0f);
		pathBuilder3.addPoint(tails[0], rs - 15, new byte[]{2, 0});
		addHandle((int) tails[0], rs - 15, 4, 0);
		pathBuilder3.addPoint(tails[0], rs, new byte[]{2, 3});
		addHandle((int) tails[0], rs, 5, 0);
		pathBuilder3.addPoint(tails[0], rs + 15, new byte[]{2, 0});
		addHandle((int) tails[0], rs + 15, 6, 1);

		// The bottom handles run right to left at y = 40 and x = 25, 10 and -5, with ids 7 to 9.
		rs = (int) tails[0] >> 1;
		y2 = (int) tails[1];
		pathBuilder3.addPoint(rs + 15, y2, new byte[]{0, 5});
		addHandle(rs + 15, y2, 7, 0);
		pathBuilder3.addPoint(rs, y2, new byte[]{3, 5});
		addHandle(rs, y2, 8, 0);
		pathBuilder3.addPoint(rs - 15, y2, new byte[]{0, 5});
		addHandle(rs - 15, y2, 9, 1);

		// The left-edge handles run upward at x = 0 and y = 35, 20 and 5, with ids 10 to 12.
		rs = y2 >> 1;
		byte[] leftSide = new byte[]{1, 0};
		pathBuilder3.addPoint(0, rs + 15, leftSide);
		addHandle(0, rs + 15, 10, 0);
		pathBuilder3.addPoint(0, rs, leftSide);
		addHandle(0, rs, 11, 0);
		pathBuilder3.addPoint(0, rs - 15, leftSide);
		addHandle(0, rs - 15, 12, 1);

		pathBuilder3.finish();
		pathBuilder3.lineTo(tails[0], tails[1]);
		geometry.addStrokePath(pathBuilder3);

		// finish runs at the template size; the real width and height are applied only after it.
		geometry.setSize((int) tails[0], (int) tails[1]);
		geometry.finish();
		geometry.setSize(this.width, this.height);
		return;
	}
}
