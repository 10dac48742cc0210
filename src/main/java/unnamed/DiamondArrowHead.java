/*
 * Filled diamond arrow head, drawn on a Canvas by draw or emitted as SVG path markup by toSvg.
 * Both rotate an eight-point template to the line direction and place it so its tip point sits on
 * the line end. They outline the diamond from the first four points and return the rotated (0,h/2)
 * point as where the line should stop. Because the base width is kept equal to the base height,
 * the diamond is twice the base height long and one base height wide.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class DiamondArrowHead extends ArrowHead implements SvgShape {
	private int scaledWidth = 20;
	private int scaledHeight = 10;
	private float [] points = null; 
	public DiamondArrowHead(int line, int width, int height, int color, int style, int alpha) {
		super(line, width, height, color, style, 255);
		this.variant = 5;
		this.baseWidth = (this.baseHeight);
	}
	
	/**
	 * Width follows height, so direct width changes are dropped.
	 */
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
		Paint p;
		p = new Paint();
		p.setColor(this.color);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(scaledLineWidth);
		p.setAntiAlias(true);
		Path path = new Path();


		float [] orig = new float[16];		
		long start = System.currentTimeMillis();
		// The corners run left, top, right, bottom: (0,h/2), (w,0), (2w,h/2), (w,h). Example
		// h=w=10, lw=2, line pointing right to (100,50): the tip (22,5) maps to the end, so the
		// corners shift by (78,45) and span x 78..98, and the returned stop point is (78,50).
		points = new float [] {0,scaledHeight/2f,scaledWidth,0,2*scaledWidth,scaledHeight/2f,scaledWidth,scaledHeight,0,scaledHeight,0,0,0,scaledHeight/2f,2*scaledWidth+scaledLineWidth,scaledHeight/2f};
		
		matrix.setRotate((float)direction, points[12], points[13]); 
		matrix.mapVectors(orig, points);
		canvas.save();
		canvas.translate(xEnd - orig[14], yEnd - orig[15]);
		
		
		// Only the four corners are joined; closing the path gives a diamond that is filled and
		// stroked in the head color.
		path.moveTo(orig[0],orig[1]);
		path.lineTo(orig[2],orig[3]);
		path.lineTo(orig[4],orig[5]);
		path.lineTo(orig[6],orig[7]);
		
		path.close();
		canvas.drawPath(path, p);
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
			points = new float [] {0,baseHeight/2f,baseWidth,0,2*baseWidth,baseHeight/2f,baseWidth,baseHeight,0,baseHeight,0,0,0,baseHeight/2f,2*baseWidth+lineWidth,baseHeight/2f};

			matrix.setRotate((float)direction, 0, baseHeight/2); 
			matrix.mapVectors(orig, points);
			
	        // The SVG version uses the unscaled base sizes and writes the placement as a group
	        // translate.
	        String svg = "<g transform=\"translate("+(xEnd - orig[14])+","+(yEnd - orig[15])+")\">";
	        svg = svg+"<path d=\"M"+orig[0]+","+orig[1]+" L"+orig[2]+","+orig[3]+" L"+orig[4]+","+orig[5]+" L"+orig[6]+","+orig[7]+" Z \"";

        	// Fill and stroke both use the head color as converted by ColorFormat.toHex.
        	svg = svg + " style=\"stroke-width:"+lineWidth+"; fill:#"+ColorFormat.toHex(color)+";stroke:#"+ColorFormat.toHex(color)+"; stroke-linejoin:round; stroke-linecap:round;\""+"/>";
	        svg = svg + "</g>"; 
	        
			// Calculate shortened location
			// fixme: find out correct way to do this
			int shortenedLocation[] = new int[2]; 
			shortenedLocation[0] = (int) (xEnd - (orig[14]-orig[12]));
			shortenedLocation[1] = (int) (yEnd - (orig[15]-orig[13]));
			
			// Returns the markup, then the stop point's x and y as strings.
			return new String[] {svg, ""+shortenedLocation[0], ""+shortenedLocation[1]};
		}
}
