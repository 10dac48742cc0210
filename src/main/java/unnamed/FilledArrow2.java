/*
 * Draws a mark at a line's end on an Android Canvas and writes the same mark as SVG. Both draw and
 * toSvg build eight point pairs in an unrotated frame from headWidth, headHeight and the line
 * width, rotate them to the line's angle, and shift them so pair 7 lands on the line end (x2, y2).
 * Each returns where pair 6 lands, which is the point where the caller can stop the line. scale
 * sets the head size from the base dimensions, and setBaseHeight keeps baseWidth equal to
 * baseHeight.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class FilledArrow2
		extends ArrowHead
		implements SvgShape {

	private int headWidth = 20;
	private int headHeight = 10;
	private float[] pathPoints = null;

	public FilledArrow2(int sx, int sy, int width, int color, int lineStyle,
			int opacity) {
		super(sx, sy, width, color, lineStyle, 255);
		this.variant = 7;
		this.baseWidth = this.baseHeight;
	}

	@Override
	public final void scale(float factor) {
		super.scale(factor);
		// Truncates to int. Because baseWidth tracks baseHeight, baseHeight 10 with factor 1.5
		// makes both sizes 15.
		this.headWidth = (int) (this.baseWidth * factor);
		this.headHeight = (int) (this.baseHeight * factor);
	}

	/**
	 * Left empty because the width follows the base height through setBaseHeight.
	 */
	@Override
	public final void setBaseWidth(int sx) {
	}

	@Override
	public final int[] draw(Canvas c, int x1, int y1, int x2, int y2) {
		// line between (x1,y1) to (x2,y2).
		double angle = Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI;

		Matrix meshMatrix = new Matrix();
		meshMatrix.reset(); // initialize

		Paint paintObj = new Paint();
		paintObj.setColor(this.color);
		paintObj.setStyle(Paint.Style.FILL_AND_STROKE);
		paintObj.setStrokeJoin(Paint.Join.ROUND);
		paintObj.setStrokeWidth(this.scaledLineWidth);
		paintObj.setAntiAlias(true);

		float[] meshs = new float[16]; // output for matrix product
		long start = System.currentTimeMillis();
		this.pathPoints = new float[] {
				0,
				this.headHeight / 2.0F,
				this.headWidth,
				this.headHeight / 2.0F,
				this.headWidth + (this.headHeight / 2),
				0,
				this.headWidth - (this.headHeight / 2),
				this.headHeight,
				0,
				this.headHeight,
				0,
				0,
				2 * this.headWidth,
				this.headHeight / 2.0F,
				2 * this.headWidth + this.scaledLineWidth,
				this.headHeight / 2.0F };
		// mapVectors drops the matrix translation, so the pivot does not move the result and the
		// vectors are only rotated by the angle in degrees.
		meshMatrix.setRotate((float) angle, pathPoints[12], pathPoints[13]);
		meshMatrix.mapVectors(meshs, pathPoints);

		c.save();
		// Moves the frame so the rotated tip (pair 7) sits on (x2, y2). save and restore keep this
		// shift out of later drawing.
		c.translate((x2 - meshs[14]), (y2 - meshs[15]));

		Path path = new Path();
		// Only pairs 2 and 3 are drawn. With the default 20 by 10 head they are (25, 0) and (15,
		// 10), a slanted stroke ahead of pair 6 at (40, 5).
		path.moveTo((float) meshs[4], (float) meshs[5]);
		path.lineTo((float) meshs[6], (float) meshs[7]);
		path.close();
		c.drawPath(path, paintObj);

		c.restore();
		// Tip minus the stop-to-tip vector. For a horizontal line to (100, 50) with
		// scaledLineWidth 2, this gives (98, 50).
		return new int[] { (int) (x2 - (meshs[14] - meshs[12])),
				(int) (y2 - (meshs[15] - meshs[13])) };
	}

	@Override
	public final String[] toSvg(int x1, int y1, int x2, int y2) {
		double angle = Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI;
		Matrix meshMatrix = new Matrix();
		meshMatrix.reset(); // initialize

		float[] meshs = new float[16]; // output for matrix product
		long start = System.currentTimeMillis();

		this.pathPoints = new float[] {
				0,
				this.headHeight / 2.0F,
				this.headWidth,
				this.headHeight / 2.0F,
				this.headWidth + this.headHeight / 2,
				0,
				this.headWidth - this.headHeight / 2,
				this.headHeight,
				0,
				this.headHeight,
				0,
				0,
				2 * this.headWidth,
				this.headHeight / 2.0F,
				2 * this.headWidth + this.scaledLineWidth,
				this.headHeight / 2.0F };

		// The pivot differs from draw, but mapVectors ignores it, so the same angle gives the same
		// vectors.
		meshMatrix.setRotate((float) angle, 0, this.baseHeight / 2);
		meshMatrix.mapVectors(meshs, pathPoints);

		String line = "<g transform=\"translate(" + (float) (x2 - meshs[14])
				+ "," + (y2 - meshs[15]) + ")\">";
		line += "<path d=\"";

		line += "M" + ((float) meshs[4]) + "," + ((float) meshs[5]) + " L"
				+ ((float) meshs[6]) + "," + ((float) meshs[7]) + " M"
				+ ((float) meshs[4]) + "," + ((float) meshs[5]) + " Z \"";

		// The SVG stroke width is the unscaled lineWidth, while the points above use
		// scaledLineWidth.
		line += " style=\"" + "stroke-width:" + this.lineWidth + "; fill:#"
				+ ColorFormat.toHex(this.color);
		line += ";stroke:#" + ColorFormat.toHex(this.color);
		line += "; stroke-linejoin:round; stroke-linecap:round;";
		line += "\"/>";
		line += "</g>";
		return new String[] {
				line,
				"" + (int) (x2 - (meshs[14] - meshs[12])),
				"" + (int) (y2 - (meshs[15] - meshs[13])) };
	}

	@Override
	public final void setBaseHeight(int sy) {
		// Keeps baseWidth equal to the new height, so the next scale gives equal head width and
		// height.
		super.setBaseHeight(sy);
		this.baseWidth = sy;
	}
}
