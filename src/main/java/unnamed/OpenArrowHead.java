/*
 * Open triangular arrow head, drawn as an outlined triangle on a Canvas or emitted as an SVG path
 * with a white fill. Both methods rotate a template to the line direction and translate it so its
 * points 14-15 land on the line end. They return the rotated points 12-13 as the place where the
 * line should stop. Unlike the circle and diamond heads, width and height stay independent.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class OpenArrowHead extends ArrowHead implements SvgShape {
	private int scaledWidth = 15;
	private int scaledHeight = 9;
	private float [] points = null; 
	public OpenArrowHead(int line, int width, int height, int color, int style, int alpha) {
		super(line, width, height, color, style, 255);
		this.variant = 2;
	}

	@Override
	public final void scale(float scale) {
		super.scale(scale);
		this.scaledWidth = (int)((float)this.baseWidth * scale);
		this.scaledHeight = (int) ((float)this.baseHeight * scale);		
	}
	
	@Override
	public final int [] draw(Canvas canvas, int xStart, int yStart, int xEnd, int yEnd) {		
		// Evaluate angle
        double direction = (Math.atan2(yEnd - yStart, xEnd - xStart) * 180d / Math.PI);       
		// Set rotation matrix
		Matrix matrix = new Matrix();
		matrix.reset();
		
		// Draw arrow head
		Paint p;
		p = new Paint();
		p.setColor(this.color);
		// Stroke only, so the head stays hollow on the canvas.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(scaledLineWidth);
		p.setAntiAlias(true);
		Path path = new Path();


		float [] orig = new float[16];		
		long start = System.currentTimeMillis();
		// The triangle corners are (0,0), (w,h/2) and (0,h), and the tip lies one line width
		// beyond the apex. Example w=15, h=9, lw=2, line pointing right to (100,50): the tip is
		// (17,4.5), so the apex lands at (98,50) and the returned stop point is (83,50).
		points = new float [] {0,0,scaledWidth,scaledHeight/2f,scaledWidth,scaledHeight/2f,0,scaledHeight,0,scaledHeight,0,0,0,scaledHeight/2f,scaledWidth+scaledLineWidth,scaledHeight/2f};
	
		
		matrix.setRotate((float)direction, 0, baseHeight/2); 
		matrix.mapVectors(orig, points);
		
		canvas.save();
		canvas.translate(xEnd - orig[14], yEnd - orig[15]);
		
		
		// Uses template points 0, 2, 6 and 10; points 10-11 equal 0-1, so the path returns to its
		// start before closing.
		path.moveTo(orig[0],orig[1]);
		path.lineTo(orig[2],orig[3]);
		path.lineTo(orig[6],orig[7]);
		path.lineTo(orig[10],orig[11]);
		
		path.close();
		canvas.drawPath(path, p);
		canvas.restore();
		// Calculate shortened location
		// fixme: find out correct way to do this
		int shortenedLocation[] = new int[2];
		shortenedLocation[0] = (int)(xEnd - (orig[14]-orig[12]));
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
			// In the SVG template the stop point is (w/2,h/2) and the tip is the apex itself, with
			// no line-width extension. The returned stop point therefore lies half the width back
			// from the line end, e.g. x 92 for w=15 and a line ending at x 100.
			points = new float [] {0,0,baseWidth,baseHeight/2f,baseWidth,baseHeight/2f,0,baseHeight,0,baseHeight,0,0,baseWidth/2f,baseHeight/2f,baseWidth,baseHeight/2f};

			matrix.setRotate((float)direction, 0, baseHeight/2); 
			matrix.mapVectors(orig, points);
			
	        String svg = "<g transform=\"translate("+(xEnd - orig[14])+","+(yEnd - orig[15])+")\">";
	        svg = svg+"<path d=\"M"+orig[0]+","+orig[1]+" L"+orig[2]+","+orig[3]+" L"+orig[6]+","+orig[7]+" L"+orig[10]+","+orig[11]+" Z \"";

        	// The SVG head is filled white and stroked in the head color.
        	svg = svg + " style=\"stroke-width:"+lineWidth+"; fill:#ffffff; stroke:#"+ColorFormat.toHex(color)+"; stroke-linejoin:round; stroke-linecap:round;\""+"/>";
	        svg = svg + "</g>"; 
	        
			// Calculate shortened location
			// fixme: find out correct way to do this
			int shortenedLocation[] = new int[2]; 
			shortenedLocation[0] = (int) (xEnd - (orig[14]-orig[12]));
			shortenedLocation[1] = (int) (yEnd - (orig[15]-orig[13]));
			
			return new String[] {svg, ""+shortenedLocation[0], ""+shortenedLocation[1]};
	}
}
