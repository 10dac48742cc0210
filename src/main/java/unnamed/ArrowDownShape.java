package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arrow stencil "cross down" (type "arw-cross-down"): ArrowCrossUpShape (arw-cross-up) mirrored top to bottom. Fixed size; menu without resize or text.
 */
public final class ArrowDownShape extends FilledArrow3 implements MenuOwner {

	@Override
	public final ButtonGrid buildMenu(int menu, int density) {
		ButtonGrid toolbar = null;
		switch (menu) {
		case 1:
			toolbar = new ButtonGrid(3, 3);
			toolbar.setDensity(density);
			toolbar.setButton(0, 0, 1, "ui_button_clone");
			toolbar.setButton(1, 0, 3, "ui_button_zindex");
			toolbar.setButton(0, 1, 6, "ui_button_delete");
			toolbar.setButton(1, 1, 5, "ui_button_preference");
			toolbar.setButton(1, 2, 7, "ui_button_no");
			break;
		}
		if (toolbar != null) {
			toolbar.loadAndLayout();
		}
		return toolbar;
	}

	// Palette constructor: like its mirror, it ignores the arguments but the text.
	public ArrowDownShape(int x, int y, int width,
			int height, int zIndex, int lineSize, int roundRadius,
			int lineColor, String text,
			int fillColor, int fillStyle, int fontColor, String linePattern, DiagramSheet context) {
		super(44, 44, 40, 40, 0, 2, 5, -16777216, text, -1, 0, -16777216, null, null);
		this.type = "arw-cross-down";
	}

	private ArrowDownShape(int x, int y, int width,
			int height, int zIndex, DiagramSheet context) {
		super(x, y, width, height, zIndex, context);
		this.type = "arw-cross-down";
	}

	public static ArrowDownShape fromJson(JSONObject json, DiagramSheet context) {
		ArrowDownShape shape = null;
		try {
			int x = json.getInt("x");
			int y = json.getInt("y");
			int width = json.getInt("width");
			int height = json.getInt("height");
			int zIndex = json.getInt("z");
			int alpha = json.getInt("alpha");
			int roundRadius = json.optInt("roundr");
			String type = json.getString("type");
			String snap = json.optString("snap");
			snap = snap.length() == 0 ? "center" : snap;

			shape = new ArrowDownShape(x, y, width, height, zIndex, context);
			shape.type = type;
			shape.roundRadius = roundRadius;
			shape.setAlignment(snap);
			shape.setAlpha(alpha);

			JSONObject section = json.getJSONObject("line");
			String lineStyle = section.optString("style");
			if (lineStyle != null && lineStyle.length() > 0) {
				shape.setLinePattern(lineStyle);
			}
			shape.lineColor = section.getInt("color");
			shape.lineSize = section.getInt("size");

			section = json.getJSONObject("fill");
			shape.fillColor = section.getInt("color");
			shape.setFillStyleIndex(section.getInt("style"));

			shape.rebuild();
			shape.setThickness(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shape;
	}

	@Override
	public final void initialize() {
		PathBuilder path = new PathBuilder();

		this.geometry.addPaint(this.fillPaint);
		this.geometry.addPaint(this.linePaint);

		// outline, filled
		path.addLine(0.0F, 10.0F, 40.0F, 10.0F, null);
		path.addLine(40.0F, 10.0F, 40.0F, 30.0F, null);
		path.addLine(40.0F, 30.0F, 30.0F, 30.0F, null);
		path.addLine(30.0F, 30.0F, 30.0F, 40.0F, null);
		path.addLine(30.0F, 40.0F, 10.0F, 40.0F, null);
		path.addLine(10.0F, 40.0F, 10.0F, 30.0F, null);
		path.addLine(10.0F, 30.0F, 0.0F, 30.0F, null);
		path.addLine(0.0F, 30.0F, 0.0F, 10.0F, null);
		path.setTag(0);

		float[] size = { 40.0F, 40.0F };
		path.setReferenceSize(size[0], size[1]);
		this.geometry.addPath(path);

		// the walls, stroked; the pen lifts across the open ends
		path = new PathBuilder();
		path.addLine(0.0F, 10.0F, 40.0F, 10.0F, null);
		path.addMoveTo(40.0F, 30.0F, new byte[] { 2, 3 });
		path.addLine(40.0F, 30.0F, 30.0F, 30.0F, null);
		path.addLine(30.0F, 30.0F, 30.0F, 40.0F, null);
		path.addMoveTo(10.0F, 40.0F, new byte[] { 3, 5 });
		path.addLine(10.0F, 40.0F, 10.0F, 30.0F, null);
		path.addLine(10.0F, 30.0F, 0.0F, 30.0F, null);
		path.setReferenceSize(size[0], size[1]);
		path.setTag(1);
		path.computeBounds();
		this.geometry.addPath(0.0F, 0.0F, path);

		path = new PathBuilder();
		path.addPoint(30.0F, 20.0F, new byte[] { 1, 4 });
		path.addPoint(70.0F, 40.0F, new byte[] { 2, 5 });
		path.setReferenceSize(size[0], size[1]);
		path.setTag(-1);
		path.computeBounds();
		this.geometry.addTextArea(0.0F, 0.0F, path);

		// Handle points along the four sides: top, right, bottom, left
		path = new PathBuilder();
		int centerX = (int) size[0] >> 1;
		int leftX = centerX - 15;
		path.addPoint(leftX, 0.0F, new byte[] { 0, 4 });
		addPoint(leftX, 0, 1, 0);
		int middleX = centerX;
		path.addPoint(middleX, 0.0F, new byte[] { 3, 4 });
		addPoint(middleX, 0, 2, 0);
		int rightX = centerX + 15;
		path.addPoint(rightX, 0.0F, new byte[] { 0, 4 });
		addPoint(rightX, 0, 3, 1);

		int middleY = (int) (size[1] / 2);
		path.addPoint(size[0], middleY-15, new byte[] { 2, 0 });
		addPoint((int)size[0], middleY-15, 4, 0);
		path.addPoint(size[0], middleY, new byte[] { 2, 3 });
		addPoint((int)size[0], middleY, 5, 0);
		path.addPoint(size[0], middleY+15, new byte[] { 2, 0 });
		addPoint((int)size[0], middleY+15, 6, 1);

		int bottomY = (int) size[1];
		path.addPoint(rightX, bottomY, new byte[] { 0, 5 });
		addPoint(rightX, bottomY, 7, 0);
		path.addPoint(middleX, bottomY, new byte[] { 3, 5 });
		addPoint(middleX, bottomY, 8, 0);
		path.addPoint(leftX, bottomY, new byte[] { 0, 5 });
		addPoint(leftX, bottomY, 9, 1);

		int halfY = bottomY >> 1;
		path.addPoint(0.0F, halfY + 15, new byte[] { 1, 0 });
		addPoint(0, halfY + 15, 10, 0);
		path.addPoint(0.0F, halfY, new byte[] { 1, 0 });
		addPoint(0, halfY, 11, 0);
		path.addPoint(0.0F, halfY - 15, new byte[] { 1, 0 });
		addPoint(0, halfY - 15, 12, 1);
		path.computeBounds();
		path.setReferenceSize(size[0], size[1]);
		this.geometry.addConnectors(path);

		this.geometry.setSize((int) size[0], (int) size[1]);
		this.geometry.finish();
		this.geometry.setSize(this.width, this.height);
	}

	// This shape keeps its size
	@Override
	public final void resize(int newWidth, int newHeight) {}

	@Override
	public final Shape copy() {
		ArrowDownShape de = new ArrowDownShape(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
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
		de.setText(this.text);
		de.setZIndex(this.zIndex);
		de.fontColor = this.fontColor;
		de.lineSize = this.lineSize;
		de.lineColor = this.lineColor;
		de.container = this.container;
		de.setLinePattern(this.getLinePattern());

		de.rebuild();
		de.setThickness(0);
		return de;
	}
}
