/*
 * Draws an open, stroked chevron at a line's end on an Android Canvas and writes it as SVG. Point
 * pairs are laid out in an unrotated frame, rotated to the line's angle, and shifted so pair 7
 * meets (x2, y2). The stroke runs from pair 0 through pair 1 to pair 3, with its apex at pair 1.
 * Both methods return the position of pair 6, which is one line width behind the tip, as the place
 * to end the line. draw sizes the shape from the scaled head and line width, and toSvg sizes it
 * from the base values.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class OpenArrow2
		extends ArrowHead
		implements SvgShape {

	/**
	 * Only draw reads these; scale overwrites both from baseWidth and baseHeight.
	 */
	private int headWidth = 15;
	private int headHeight = 9;
	private float[] pathPoints = null;

	public OpenArrow2(int sx, int sy, int stroke_width, int color2,
			int lineStyle, int opacity) {
		super(sx, sy, stroke_width, color2, lineStyle, 255);
		this.variant = 8;
	}

	@Override
	public final void scale(float factor) {
		super.scale(factor);
		// Truncated to int, so baseWidth 15 with factor 2 gives headWidth 30. Here baseWidth is
		// independent of baseHeight.
		this.headWidth = (int) (this.baseWidth * factor);
		this.headHeight = (int) (this.baseHeight * factor);
	}

	@Override
	public final int[] draw(Canvas c, int x1, int y1, int x2, int y2) {
		double angle = Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI;
		Matrix meshMatrix = new Matrix();
		meshMatrix.reset(); // initialize

		Paint paintObj = new Paint();
		paintObj.setColor(this.color);
		paintObj.setStyle(Paint.Style.STROKE);
		paintObj.setStrokeJoin(Paint.Join.ROUND);
		paintObj.setStrokeWidth(this.scaledLineWidth);
		paintObj.setAntiAlias(true);

		float[] meshs = new float[16]; // output for matrix product
		long start = System.currentTimeMillis();

		// With the default 15 by 9 head and line width 2, pair 1 is (7, 4.5) because headWidth / 2
		// is integer division. Pair 6 is (7.5, 4.5) and the tip, pair 7, is (9.5, 4.5).
		this.pathPoints = new float[] { 0,
				0,
				this.headWidth / 2,
				this.headHeight / 2.0F,
				this.headWidth / 2,
				this.headHeight / 2.0F,
				0,
				this.headHeight,
				0,
				this.headHeight,
				0,
				0,
				this.headWidth / 2.0F,
				this.headHeight / 2.0F,
				this.headWidth / 2.0F + this.scaledLineWidth,
				this.headHeight / 2.0F };
		// mapVectors skips the translation, so only the rotation by the line's angle applies.
		meshMatrix.setRotate((float) angle, 0, this.baseHeight / 2);
		meshMatrix.mapVectors(meshs, this.pathPoints);

		// path line
		c.save();
		c.translate((x2 - meshs[14]), (y2 - meshs[15]));

		Path path = new Path();
		path.moveTo((float) meshs[0], (float) meshs[1]);
		path.lineTo((float) meshs[2], (float) meshs[3]);
		path.lineTo((float) meshs[6], (float) meshs[7]);
		// Sets the end point to where lineTo already left it, so the open path does not change.
		path.setLastPoint((float) meshs[6], (float) meshs[7]);
		c.drawPath(path, paintObj);

		c.restore();
		// For a horizontal line to (100, 50) with width 2, this returns (98, 50), the position of
		// pair 6.
		return new int[] {
				(int) (x2 - (meshs[14] - meshs[12])),
				(int) (y2 - (meshs[15] - meshs[13])) };
	}

	@Override
	public final String[] toSvg(int x1, int y1, int x2, int y2) {
		double angle = Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI;
		Matrix meshMatrix = new Matrix();
		meshMatrix.reset(); // initialize

		float[] meshs = new float[16]; // output for matrix product
		long start = System.currentTimeMillis();

		// Built from the unscaled baseWidth and baseHeight. As in draw, pair 7 (the tip) lies
		// lineWidth beyond pair 6 (the stop point).
		this.pathPoints = new float[] { 0,
				0,
				this.baseWidth / 2,
				this.baseHeight / 2.0F,
				this.baseWidth / 2,
				this.baseHeight / 2.0F,
				0,
				this.baseHeight,
				0,
				this.baseHeight,
				0,
				0,
				this.baseWidth / 2.0F,
				this.baseHeight / 2.0F,
				this.baseWidth / 2.0F + this.lineWidth,
				this.baseHeight / 2.0F };
		meshMatrix.setRotate((float) angle, 0, this.baseHeight / 2);
		meshMatrix.mapVectors(meshs, pathPoints);

		String line = "<g transform=\"translate(" + (float) (x2 - meshs[14])
				+ "," + (y2 - meshs[15]) + ")\">";
		line += "<path d=\"";

		// Traces pairs 0, 1 and 3 as draw does; fill:none below leaves the shape unfilled.
		line += "M" + ((float) meshs[0]) + "," + ((float) meshs[1]) + " L"
				+ ((float) meshs[2]) + "," + ((float) meshs[3]) + " L"
				+ ((float) meshs[6]) + "," + ((float) meshs[7]) + " M"
				+ ((float) meshs[10]) + "," + ((float) meshs[11]) + " Z \"";

		line += " style=\"" + "stroke-width:" + this.lineWidth + "; fill:none";

		line += "; stroke:#" + ColorFormat.toHex(this.color);
		line += "; stroke-linejoin:round; stroke-linecap:round;";
		line += "\"/>";
		line += "</g>";
		return new String[] {
				line,
				"" + (int) (x2 - (meshs[14] - meshs[12])),
				"" + (int) (y2 - (meshs[15] - meshs[13])) };
	}
}
