/*
 * A text-holding shape with wavy top and bottom edges and straight sides. fromJson restores one
 * from a saved JSON object, and copy clones an existing one at an offset; both finish with
 * rebuild, resize and setThickness(0). initialize draws the outline in coordinates spanning 0 to
 * 60 across and 0 to 40 down, and adds a second path of kind 1 and a text region. It then places
 * twelve connection points from the built bounds and scales the geometry to the shape's width and
 * height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessShape2
extends TextObject
implements Drawable {

	public ProcessShape2(final int x, final int y, final int w, final int h,
			final int z, final int lineSize, final int roundRadius,
			final int lineColor, final String linePattern, final int fillColor,
			final int fillStyle, final int fontColor, final String text,
			final DiagramSheet mapper) {
		super(x, y, w, h, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor,
				text, mapper);
		// Marks the shape type as "flw-tape"; fromJson later overwrites it with the type read from
		// JSON.
		type = "flw-tape";
	}

	/**
	 * Used by fromJson and copy, which set the styling fields after construction.
	 */
	private ProcessShape2(final int x, final int y, final int w, final int h,
			final int z, final DiagramSheet mapper) {
		super(x, y, w, h, z, mapper);
		type = "flw-tape";
	}

	/**
	 * Construct from JSON object
	 * 
	 * @param json
	 *            JSON object from which to construct the object
	 * @return DiagramElement instance
	 */
	public static ProcessShape2 fromJson(final JSONObject json,
			final DiagramSheet ctx) {
		// el stays null if a required key is missing before construction. If a key is missing
		// after construction, the partly filled shape is returned, because the catch only prints
		// the trace.
		ProcessShape2 el = null;
		try {
			// getInt throws JSONException when x, y, width, height, z or alpha is missing, while a
			// missing roundr yields 0.
			final int x = json.getInt("x"),
					y = json.getInt("y"), w = json.getInt("width"),
					h = json.getInt("height"), z = json.getInt("z"),
					opacity = json.getInt("alpha"),
					r = json.optInt("roundr");
			String type = json.getString("type");
			String snap = json.optString("snap");

			// optString returns an empty string for a missing snap, and that maps to "center".
			if (snap.length() == 0) {
				snap = "center";
			}
			final int alpha = json.optInt("alpha");

			el = new ProcessShape2(x, y, w, h, z, ctx);
			el.type = type;
			el.roundRadius = r;

			el.setAlignment(snap);
			el.setAlpha(opacity);
			// The text block is optional. Inside it every field uses an opt getter, so missing
			// values become empty strings or 0.
			final JSONObject txt = json.optJSONObject("text");
			if (txt != null) {
				final String text = txt.optString("text"), fontFamily = txt
						.optString("font_family"), alignH = txt
						.optString("align_horizontal").toLowerCase();
				final int fontHeight = txt.optInt("height"),
						fontStyle = txt.optInt("typeface"),
						alignV = txt.optInt("align_vertical");
				el.fontColor = txt.optInt("color");
				el.setFontSize(fontHeight);
				el.setFontStyle(fontStyle);
				el.setTextAlign(alignH);
				el.setFontFamily(fontFamily);
				el.textAlignVertical = alignV;
				el.setText(text);
			}

			// The line and fill objects, and their color, size and style numbers, are required.
			// Only the line style string is optional, and it is applied only when non-empty.
			final JSONObject line = json.getJSONObject("line");
			final int color = line.getInt("color"),
					thickness = line.getInt("size");
			final String style = line.optString("style");

			if (style != null && style.length() > 0) {
				el.setLinePattern(style);
			}

			el.lineColor = (color);
			el.lineSize = (thickness);
			final JSONObject fill = json.getJSONObject("fill");
			final int fillColor = fill.getInt("color");
			final int fstyle = fill.getInt("style");
			el.fillColor = (fillColor);
			el.setFillStyleIndex(fstyle);
			// The geometry is rebuilt after every style field is set, then sized to the saved
			// width and height.
			el.rebuild();
			el.resize(w, h);
			el.setThickness(0);

		} catch (final JSONException ex) {
			ex.printStackTrace();
		}
		return el;
	}

	@Override
	public final Shape copy() {
		// The clone is shifted 30 left and 30 down. For example, a source at (100, 100) gives a
		// copy at (70, 130) with the same size and z index.
		final ProcessShape2 target = new ProcessShape2(posX - 30,
				posY + 30, width, height, zIndex, mapper);

		target.geometry.resize(width, height);
		target.fillColor = fillColor;
		target.setFillStyle(getFillStyle());
		target.setAlpha(alpha);
		target.roundRadius = roundRadius;

		// A new TextLabel is created only when the source has non-empty text.
		if (text != null && text.length() > 0) {
			target.textRenderer = new TextLabel();
		}
		target.setFontSize(fontSize);
		target.setFontStyle(fontStyle);
		target.setFontFamily(fontFamily);
		target.setTextAlignVertical(getTextAlignVertical());
		target.setTextAlign(getTextAlign());
		target.resize(width, height);
		target.setText(text);
		target.setZIndex(zIndex);
		target.fontColor = fontColor;
		target.lineSize = lineSize;
		target.lineColor = lineColor;
		// The copy shares the source's container reference.
		target.container = container;
		target.setLinePattern(getLinePattern());
		target.rebuild();
		target.resize(width, height);
		target.setThickness(0);

		return target;
	}

	@Override
	public final void initialize() {
		// The outline starts at (0, 5) and runs two curves along the top to (60, 5), then goes
		// down the right side to (60, 35). It returns along the bottom in two curves to (0, 35)
		// and closes up the left side. The top curves are pulled toward y 10 and then y 0, and the
		// bottom curves toward y 30 and then y 40.
		final PathBuilder cg = new PathBuilder();
		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);
		cg.addCurve(0.0f, 5.0f, 12, 10, 18, 10, 30, 5,
				new byte[] { 0, 4, 0, 4, 0, 4, 0, 4 });
		cg.addCurve(30.0f, 5.0f, 42, 0, 48, 0, 60, 5, new byte[] { 0, 4, 0, 4,
				0, 4, 0, 4 });

		cg.addLine(60.0f, 5.0f, 60, 35, new byte[] { 0, 4, 0, 5 });
		cg.addCurve(60.0f, 35.0f, 48, 30, 42, 30, 30, 35, new byte[] { 0, 5, 0,
				5, 0, 5, 0, 5 });
		cg.addCurve(30.0f, 35.0f, 18, 40, 12, 40, 0, 35, new byte[] { 0, 5, 0,
				5, 0, 5, 0, 5 });
		cg.addLine(0, 35, 0, 5, new byte[] { 0, 5, 0, 4 });
		cg.setKind(0);
		// pts holds the width and height that setSize receives for the outline, the kind 1 path
		// and the text region alike.
		float[] pts = cg.computeBounds();
		cg.setSize(pts[0], pts[1]);
		geometry.addOutline(0, 0, cg);

		final PathBuilder mg;
		mg = new PathBuilder();

		// The same curves again, marked kind 1 and added as a segment rather than as an outline.
		mg.addCurve(0.0f, 5.0f, 12, 10, 18, 10, 30, 5, new byte[] { 0, 4, 0, 4,
				0, 4, 0, 4 });
		mg.addCurve(30.0f, 5.0f, 42, 0, 48, 0, 60, 5, new byte[] { 0, 4, 0, 4,
				0, 4, 0, 4 });

		mg.addLine(60.0f, 5.0f, 60, 35, new byte[] { 0, 4, 0, 5 });
		mg.addCurve(60.0f, 35.0f, 48, 30, 42, 30, 30, 35, new byte[] { 0, 5, 0,
				5, 0, 5, 0, 5 });
		mg.addCurve(30.0f, 35.0f, 18, 40, 12, 40, 0, 35, new byte[] { 0, 5, 0,
				5, 0, 5, 0, 5 });
		mg.addLine(0, 35, 0, 5, new byte[] { 0, 5, 0, 4 });
		mg.setSize(pts[0], pts[1]);
		mg.setKind(1);
		mg.computeBounds();
		geometry.addSegment(mg);

		// create text region
		final PathBuilder tg = new PathBuilder();
		// Text is kept inside the rectangle from (5, 15) to (55, 30), which lies between the top
		// wave (y 0 to 10) and the bottom wave (y 30 to 40).
		tg.addPoint(5.0f, 15.0f, new byte[] { 1, 4 });
		tg.addPoint(55.0f, 30.0f, new byte[] { 2, 5 });
		tg.setSize(pts[0], pts[1]);
		tg.setKind(-1);
		tg.computeBounds();
		geometry.addTextRegion(0, 0, tg);

		geometry.build();
		final float[] fBnds = geometry.getBounds();
		// The geometry is resized to its own built bounds first, so the connection points below
		// are placed against those bounds rather than the current width and height.
		geometry.resize((int) fBnds[0], (int) fBnds[1]);
		pts = geometry.getBounds();
		final PathBuilder pg = new PathBuilder();

		// Points run clockwise from the top left, with the top three numbered 1 to 3. cx is half
		// the width, so a width of 60 gives cx 30 and top points at x 15, 30 and 45 with y 8, 4
		// and 0. These heights are close to the wave's height at those x positions.
		int cx = (int) pts[0] >> 1;
		pg.addPoint(cx - 15, 8, new byte[] { 0, 4 });
		addConnectionPoint(cx - 15, 8, 1, 0);
		pg.addPoint(cx, 4, new byte[] { 3, 4 });
		addConnectionPoint(cx, 4, 2, 0);
		pg.addPoint(cx + 15, 0, new byte[] { 0, 4 });
		addConnectionPoint(cx + 15, 0, 3, 1);

		// The right-side points sit at the full width, 15 above, at, and 15 below the vertical
		// middle. A height of 40 gives y 5, 20 and 35.
		int cy = (int) (pts[1] / 2.0f);
		pg.addPoint(pts[0], cy - 15, new byte[] { 2, 0 });
		addConnectionPoint((int) pts[0], cy - 15, 4, 0);
		pg.addPoint(pts[0], cy, new byte[] { 2, 3 });
		addConnectionPoint((int) pts[0], cy, 5, 0);
		pg.addPoint(pts[0], cy + 15, new byte[] { 2, 0 });
		addConnectionPoint((int) pts[0], cy + 15, 6, 1);

		// The bottom points go right to left at bottom - 8, bottom - 4 and bottom. A height of 40
		// gives y 32, 36 and 40, close to the bottom wave at x 45, 30 and 15.
		final int bottom = (int) pts[1];
		pg.addPoint(cx + 15, bottom - 8, new byte[] { 0, 5 });
		addConnectionPoint(cx + 15, bottom - 8, 7, 0);

		pg.addPoint(cx, bottom - 4.0f, new byte[] { 3, 5 });
		addConnectionPoint(cx, bottom - 4, 8, 0);

		pg.addPoint(cx - 15, bottom, new byte[] { 0, 5 });
		addConnectionPoint(cx - 15, bottom, 9, 1);

		// The left side recomputes the middle by a shift, which gives the same value as the int
		// division above for non-negative heights. Points 10 to 12 climb from 15 below the middle
		// to 15 above it.
		cy = bottom >> 1;
		pg.addPoint(0, cy + 15, new byte[] { 1, 0 });
		addConnectionPoint(0, cy + 15, 10, 0);

		pg.addPoint(0, cy, new byte[] { 1, 0 });
		addConnectionPoint(0, cy, 11, 0);

		pg.addPoint(0, cy - 15, new byte[] { 1, 0 });
		addConnectionPoint(0, cy - 15, 12, 1);

		pg.computeBounds();
		pg.setSize(pts[0], pts[1]);
		geometry.setConnectionPath(pg);

		// Finally scales the outline, segment, text region and connection path to the shape's own
		// width and height.
		geometry.resize(width, height);

	}

}
