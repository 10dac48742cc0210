/*
 * A text-holding shape with straight top and bottom edges and rounded left and right ends.
 * fromJson restores one from saved JSON, and copy clones one at an offset; both end with rebuild,
 * resize and setThickness(0). initialize draws the outline in coordinates spanning 0 to 100 across
 * and 0 to 60 down, and adds a second path of kind 1 and a text region. It then places twelve
 * connection points, several of them found by intersecting horizontal lines with the outline, and
 * scales the geometry to the shape's size.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class TerminatorShape extends TextObject implements Drawable {

	public TerminatorShape(final int x, final int y, final int w, final int h,
			final int z, final int lineSize, final int roundRadius,
			final int lineColor, final String linePattern, final int fillColor,
			final int fillStyle, final int fontColor, final String text,
			final DiagramSheet mapper) {
		super(x, y, w, h, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor,
				text, mapper);
		// Marks the shape type as "flw-terminator"; fromJson later overwrites it with the type
		// read from JSON.
		type = "flw-terminator";
	}

	/**
	 * Used by fromJson and copy, which fill in styling after construction.
	 */
	private TerminatorShape(final int x, final int y, final int w, final int h,
			final int z, final DiagramSheet mapper) {
		super(x, y, w, h, z, mapper);
		type = "flw-terminator";
	}

	public static TerminatorShape fromJson(final JSONObject json,
			final DiagramSheet ctx) {
		// el stays null if a required key is missing before construction. If a key is missing
		// later, the partly built shape is returned, because the catch only prints the trace.
		TerminatorShape el = null;
		try {
			// x, y, width, height, z and alpha are required and throw if absent; a missing roundr
			// reads as 0.
			final int x = json.getInt("x"),
					y = json.getInt("y"), w = json.getInt("width"),
					h = json.getInt("height"), z = json.getInt("z"),
					opacity = json.getInt("alpha"),
					r = json.optInt("roundr");
			final String type = json.getString("type");
			String snap = json.optString("snap");

			// A missing or empty snap value becomes "center".
			if (snap.length() == 0) {
				snap = "center";
			}
			final int alpha = json.optInt("alpha");

			el = new TerminatorShape(x, y, w, h, z, ctx);
			el.type = type;
			el.roundRadius = r;

			el.setAlignment(snap);
			el.setAlpha(opacity);
			// The text object is optional, and all of its fields fall back to empty strings or 0.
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

			// The line and fill objects and their numeric fields are required. A line style is
			// applied only when it is a non-empty string.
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
			// The geometry is rebuilt once all styling is set, then sized to the saved width and
			// height.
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
		// The clone is offset 30 left and 30 down. For example, a source at (50, 50) yields a copy
		// at (20, 80).
		final TerminatorShape target = new TerminatorShape(posX - 30,
				posY + 30, width, height, zIndex, mapper);

		target.geometry.resize(width, height);
		target.fillColor = fillColor;
		target.setFillStyle(getFillStyle());
		target.setAlpha(alpha);
		target.roundRadius = roundRadius;

		// A TextLabel is created for the copy only when the source text is non-empty.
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
		// The copy keeps a reference to the same container as the source.
		target.container = container;
		target.setLinePattern(getLinePattern());
		target.rebuild();
		target.resize(width, height);
		target.setThickness(0);

		return target;
	}

	@Override
	public final void initialize() {
		final PathBuilder cg = new PathBuilder();
		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);
		// Draws a straight top from (30, 0) to (70, 0) and a right curve pulled out toward x 100
		// down to (70, 60). It then draws a straight bottom back to (30, 60) and a left curve
		// pulled out toward x 0, back to the start.
		cg.addLine(30, 0, 70, 0, new byte[] {});
		cg.addCurve(70, 0, 100, 10, 100, 50, 70, 60, new byte[] {});
		cg.addLine(70, 60, 30, 60, new byte[] {});
		cg.addCurve(30, 60, 0, 50, 0, 10, 30, 0, new byte[] {});
		cg.setKind(0);
		float[] pts = cg.computeBounds();
		cg.setSize(pts[0], pts[1]);
		geometry.addOutline(0, 0, cg);

		// The same path again, added as the kind 1 segment.
		final PathBuilder mg = new PathBuilder();
		mg.addLine(30, 0, 70, 0, new byte[] {});
		mg.addCurve(70, 0, 100, 10, 100, 50, 70, 60, new byte[] {});
		mg.addLine(70, 60, 30, 60, new byte[] {});
		mg.addCurve(30, 60, 0, 50, 0, 10, 30, 0, new byte[] {});
		mg.setSize(pts[0], pts[1]);
		mg.setKind(1);
		mg.computeBounds();
		geometry.addSegment(mg);

		// create text region
		final PathBuilder tg = new PathBuilder();
		// Text is confined to the rectangle from (20, 5) to (80, 55).
		tg.addPoint(20, 5, new byte[] { 1, 4 });
		tg.addPoint(80, 55, new byte[] { 2, 5 });

		tg.setSize(pts[0], pts[1]);
		tg.setKind(-1);
		tg.computeBounds();
		geometry.addTextRegion(0, 0, tg);

		geometry.build();
		// The connection points use the built bounds as they are, without first resizing to them.
		// The top three sit at fixed x 35, 50 and 65 on the straight top edge.
		float[] fBnds = geometry.getBounds();
		final PathBuilder pg = new PathBuilder();

		// cx is half the bounds width. A width of 100 gives cx 50, which places the bottom points
		// at x 65, 50 and 35, under the top ones.
		int cx = (int) fBnds[0] >> 1;
		pg.addPoint(35, 0, new byte[] { 0, 4 });
		addConnectionPoint(35, 0, 1, 0);
		pg.addPoint(50, 0, new byte[] { 3, 4 });
		addConnectionPoint(50, 0, 2, 0);
		pg.addPoint(65, 0, new byte[] { 0, 4 });
		addConnectionPoint(65, 0, 3, 1);

		float[] ret = null;
		// A horizontal segment from x 50 to 110 at y 15 crosses the right curve. The first value
		// returned is used as the x of point 4, so that point lies on the outline.
		ret = geometry.shape.outline.intersect(50, 15, 110, 15);
		pg.addPoint(ret[0], 15, new byte[] { 2, 0 });
		addConnectionPoint((int) ret[0], 15, 4, 0);
		// Point 5 sits at the full width at y 30, the middle of the 60-unit height.
		pg.addPoint(fBnds[0], 30, new byte[] { 2, 3 });
		addConnectionPoint((int) fBnds[0], 30, 5, 0);

		ret = geometry.shape.outline.intersect(50, 45, 110, 45);
		pg.addPoint(ret[0], 45, new byte[] { 2, 0 });
		addConnectionPoint((int) ret[0], 45, 6, 1);

		// Points 7 to 9 run right to left along the bottom edge, at the bounds height.
		final int bottom = (int) fBnds[1];
		pg.addPoint(cx + 15, bottom, new byte[] { 0, 5 });
		addConnectionPoint(cx + 15, bottom, 7, 0);
		pg.addPoint(cx, bottom, new byte[] { 3, 5 });
		addConnectionPoint(cx, bottom, 8, 0);
		pg.addPoint(cx - 15, bottom, new byte[] { 0, 5 });
		addConnectionPoint(cx - 15, bottom, 9, 1);
		// Segments starting at x -10 cross the left curve at y 45 and y 15, giving points 10 and
		// 12. Point 11 sits at (0, 30) between them.
		ret = geometry.shape.outline.intersect(-10, 45, 50, 45);
		pg.addPoint(ret[0], 45, new byte[] { 1, 0 });
		addConnectionPoint((int) ret[0], 45, 10, 0);
		pg.addPoint(0, 30, new byte[] { 1, 0 });
		addConnectionPoint(0, 30, 11, 0);
		ret = geometry.shape.outline.intersect(-10, 15, 50, 15);
		pg.addPoint(ret[0], 15, new byte[] { 1, 0 });
		addConnectionPoint((int) ret[0], 15, 12, 1);

		pg.computeBounds();
		pg.setSize(fBnds[0], fBnds[1]);
		geometry.setConnectionPath(pg);

		// Finally scales all paths and connection points to the shape's own width and height.
		geometry.resize(width, height);

	}

}
