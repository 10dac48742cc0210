/*
 * Abstract base for arrow heads drawn at the end of a line. It holds the base size, color and line
 * width. scale derives scaledLineWidth from lineWidth, and the subclasses draw with that value, so
 * scale must run before draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class ArrowHead {
	int baseWidth;
	int baseHeight;
	private int size;

	public ArrowHead(int line, int width, int height, int color, int style, int alpha) {
		this.size = 4;
		final Matrix matrix = new Matrix();		
		this.variant = 0;
		this.baseWidth = width;
		this.baseHeight = height;
		this.color = color;
		this.lineWidth = line;
	}

	public int lineWidth;
	public int color;

	/**
	 * Implementations draw the head at (x1,y1), pointing away from (x0,y0), and return the point
	 * where the line itself should stop.
	 */
	public abstract int[] draw(Canvas canvas, int x0, int y0, int x1, int y1);

	int scaledLineWidth;
	public int variant;

	public void setBaseWidth(int w) {
		this.baseWidth = w;
	}

	public void setBaseHeight(int h) {
		this.baseHeight = h;
	}

	public void scale(float scale) {
		this.scaledLineWidth = (int) ((float) this.size * scale);
		this.scaledLineWidth = (int) ((float) this.lineWidth * scale);
	}
}
