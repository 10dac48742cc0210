/*
 * Circular arrow head whose diameter is the base height, rendered on a Canvas by draw or as an SVG
 * group by toSvg. Both build the same eight-point template and rotate it to the line direction.
 * They then translate it so the tip point (points 14-15) lands on the line end, and return the
 * rotated points 12-13, shifted the same way, as the point where the line should stop. draw uses
 * the sizes set by scale; toSvg uses the unscaled base sizes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class CircleArrowHead extends ArrowHead implements SvgShape {
	private int scaledWidth = 15;
	private int scaledHeight = 9;
	private float [] points = null; 
	public CircleArrowHead(int line, int width, int height, int color, int style, int alpha) {
		super(line, width, height, color, style, 255);
		this.variant = 3;
		// Width is tied to height so the circle has a single diameter: setBaseWidth is ignored and
		// setBaseHeight copies the height over.
		this.baseWidth = this.baseHeight;
	}
	
	@Override
	public final void setBaseWidth(int w) {
		
	}

	@Override
	public final void scale(float scale) {
		super.scale(scale);
		this.scaledWidth = (int)((float)this.baseWidth * scale);
		this.scaledHeight = (int) ((float)this.baseHeight * scale);		
	}
	
	@Override
	public final void setBaseHeight(int h) {
		super.setBaseHeight(h);
		this.baseWidth = this.baseHeight;
	}
	
	@Override
	public final int[] draw(Canvas canvas, int xStart, int yStart, int xEnd, int yEnd) {		
		// Evaluate angle
        double direction = (Math.atan2(yEnd - yStart, xEnd - xStart) * 180d / Math.PI);       
		// Set rotation matrix
		Matrix matrix = new Matrix();
		matrix.reset();
		// Draw arrow head
		Paint paint;
		paint = new Paint();
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(scaledLineWidth);
		paint.setAntiAlias(true);


		float [] orig = new float[16];		
		long start = System.currentTimeMillis();
		// Points 2-3 give the circle centre (h/2,h/2), 12-13 the stop point (0,h/2), and 14-15 the
		// tip, one line width past the width. Example h=w=10, lw=2, line pointing right to
		// (100,50): the tip is (12,5), so the canvas shifts by (88,45), the centre lands at
		// (93,50) with radius 5, and the returned stop point is (88,50).
		points = new float [] {0,0,scaledHeight/2f,scaledHeight/2f,scaledWidth,scaledHeight/2f,0,scaledHeight,0,scaledHeight,0,0,0,scaledHeight/2f,scaledWidth+scaledLineWidth,scaledHeight/2f};
		matrix.setRotate((float)direction, 0, scaledHeight/2); 
		matrix.mapVectors(orig, points);
		// save/restore keeps the translation from affecting later drawing on the shared canvas.
		canvas.save();
		canvas.translate(xEnd - orig[14], yEnd - orig[15]);
		canvas.drawCircle(orig[2],orig[3], scaledHeight/2, paint);
		canvas.restore();

		// Calculate shortened location
		// fixme: find out correct way to do this
		int shortenedLocation[] = new int[2];
		shortenedLocation[0] = (int) (xEnd - (orig[14]-orig[12]));
		shortenedLocation[1] = (int)(yEnd - (orig[15]-orig[13]));
		return shortenedLocation;
	}

	@Override
	public final String[] toSvg(int xStart, int yStart, int xEnd, int yEnd) {
	// Evaluate angle
        double direction = (Math.atan2(yEnd - yStart, xEnd - xStart) * 180d / Math.PI);       
		// Set rotation matrix
		Matrix matrix = new Matrix();
		matrix.reset();
		
		float [] orig = new float[16];		
		long start = System.currentTimeMillis();
		points = new float [] {0,0,baseHeight/2f,baseHeight/2f,baseWidth,baseHeight/2f,0,baseHeight,0,baseHeight,0,0,0,baseHeight/2f,baseWidth+lineWidth,baseHeight/2f};

		matrix.setRotate((float)direction, 0, baseHeight/2); 
		matrix.mapVectors(orig, points);
		
        // Same geometry as draw, but with the unscaled base sizes, and the shift is written as a
        // group translate instead of moving a canvas.
        String svg = "<g transform=\"translate("+(xEnd - orig[14])+","+(yEnd - orig[15])+")\">";
        svg = svg+"<circle cx=\""+orig[2]+"\" cy=\""+orig[3]+"\" r=\""+baseHeight/2+"\"";

    	svg = svg + " style=\"stroke-width:"+lineWidth+"; fill:#"+ColorFormat.toHex(color)+";stroke:#"+ColorFormat.toHex(color)+" ;fill:#"+ColorFormat.toHex(color)+"; stroke-linejoin:round; stroke-linecap:round;\""+"/>";
        svg = svg + "</g>"; 
        
		// Calculate shortened location
		// fixme: find out correct way to do this
		int shortenedLocation[] = new int[2];
		shortenedLocation[0] = (int) (xEnd - (orig[14]-orig[12]));
		shortenedLocation[1] = (int) (yEnd - (orig[15]-orig[13]));
		
		// The result is the markup followed by the stop point's x and y as decimal strings.
		return new String[] {svg, ""+shortenedLocation[0], ""+shortenedLocation[1]};
	}

}
