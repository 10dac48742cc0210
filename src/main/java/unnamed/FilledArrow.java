/*
 * Draws a solid triangular arrowhead on a Canvas and writes the same triangle as SVG. Both methods
 * build points in local coordinates, rotate them to the line's direction and shift them so the tip
 * sits exactly on (x2,y2). They return a point halfway into the triangle as the line's new end, so
 * the line's cap is hidden under the fill.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class FilledArrow extends ArrowHead implements SvgShape{
	private int scaledLength = 15;
	private int scaledWidth = 9;

	private float[] points = null;

	public FilledArrow(int x1, int y1, int x2, int y2, int color, int width){
		super(x1,y1,x2,y2,color,0xff);
		variant = 1;
	};
	
	@Override
	public final void scale(float factor){
		super.scale(factor);
		// The values are truncated to int and come from the base sizes, not the current scaled
		// ones, so repeated calls do not compound.
		scaledLength = (int)(baseWidth*factor);
		scaledWidth = (int)(baseHeight*factor);

	}
	/*
	 * (non-Javadoc)
	 * @see unnamed.ArrowHead#draw(android.graphics.Canvas, int, int, int, int)
	 * Performance considerations:
	 * 	- points have to be created on each call
	 */
	@Override
	public final int[] draw(Canvas canvas, int x1, int y1, int x2, int y2){

		double angle = (180.0*Math.atan2(y2-y1, x2-x1)/Math.PI);

		Matrix matr = new Matrix();
		matr.reset();

		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		float[] destPoints = new float[16];

		long l = System.currentTimeMillis();

		// The path uses pairs 0-1, 2-3, 6-7 and 10-11: a back corner, the tip, the other back
		// corner, then the first corner again. Pair 12-13 lies halfway along the axis and pair
		// 14-15 is the tip.
		this.points = new float[]{
				0,0,this.scaledLength,this.scaledWidth/2f,
				this.scaledLength,this.scaledWidth/2f,0,this.scaledWidth,
				0,this.scaledWidth,0,0, 
				

				this.scaledLength/2f,this.scaledWidth/2f,
				this.scaledLength,this.scaledWidth/2f, 
		};
		
		matr.setRotate((float)angle,0,this.baseHeight/2);
		matr.mapVectors(destPoints, points);

		canvas.save();
		
		// For example, with length 15, width 9 and a horizontal line ending at (100,50), the shift
		// is (85,45.5). The triangle then spans x 85 to 100, and the returned end is (int)92.5,
		// which gives 92, with y 50.
		canvas.translate(x2 - destPoints[14],y2 - destPoints[15]);

		
		Path p = new Path();
		p.moveTo(destPoints[0], destPoints[1]);
		p.lineTo(destPoints[2], destPoints[3]);
		p.lineTo(destPoints[6], destPoints[7]);
		p.lineTo(destPoints[10], destPoints[11]);

		
		// The last lineTo returns to the start point, so the outline is complete before it is
		// filled and stroked.
		canvas.drawPath(p, paint);
		
		canvas.restore();
		return new int[]{(int)(x2-(destPoints[14]-destPoints[12])),(int)(y2-(destPoints[15]-destPoints[13]))}; 
	}

	@Override
	public final String[] toSvg(int x1, int y1, int x2, int y2){
		double angle = (180.0*Math.atan2(y2-y1, x2-x1)/Math.PI);

		Matrix matr = new Matrix();
		matr.reset();

		float[] destPoints = new float[16];

		long l = System.currentTimeMillis();

		this.points = new float[]{
				0,0,this.baseWidth,this.baseHeight/2f,
				this.baseWidth,this.baseHeight/2f,0,this.baseHeight,
				0,this.baseHeight,0,0, 


				this.baseWidth/2f,this.baseHeight/2f,
				this.baseWidth,this.baseHeight/2f, 
		};

		matr.setRotate((float)angle,0,this.baseHeight/2);
		matr.mapVectors(destPoints, points);

		String ans = "<g transform=\"translate("+(x2 - destPoints[14])+","+(y2 - destPoints[15])+")\">";
		// The path ends with Z, and the style uses the shape's colour for both fill and stroke,
		// matching the FILL_AND_STROKE paint on the Canvas.
		ans+="<path d=\"M"+destPoints[0]+","+destPoints[1]+" "+"L"+destPoints[2]+","+destPoints[3]+" "+"L"+destPoints[6]+","+destPoints[7]+" "+"L"+destPoints[10]+","+destPoints[11]+" "+"Z "+"\"";
		ans+=" style=\"stroke-width:" + this.lineWidth + "; fill:#"+ColorFormat.toHex(this.color)+";stroke:#"+ColorFormat.toHex(this.color)+"; " +
				"stroke-linejoin:miter; stroke-linecap:round;\"/>";
		ans+="</g>";
		int[] coord = new int[]{(int)(x2-(destPoints[14]-destPoints[12])),(int)(y2-(destPoints[15]-destPoints[13]))}; 
		return new String[]{ans,coord[0]+"",coord[1]+""};
	}
}
