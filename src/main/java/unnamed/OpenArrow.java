/*
 * Draws a hollow diamond at the end of a line on a Canvas and writes the same diamond as SVG with
 * a white fill. Both methods build points in local coordinates, rotate them to the line's
 * direction and shift them so the tip point lands on (x2,y2). They return the diamond's rear
 * corner as the place where the line should stop. Width equals height, so the diamond is twice as
 * long as it is wide.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public final class OpenArrow extends ArrowHead implements SvgShape{
	private int scaledLength = 20;
	private int scaledWidth = 10;

	private float[] points = null;

	public OpenArrow(int x1, int y1, int x2, int y2, int color, int width){
		super(x1,y1,x2,y2,color,0xff);
		variant = 6;
		baseWidth = baseHeight;
	};

	@Override
	public final void scale(float factor){
		super.scale(factor);
		scaledLength = (int)(baseWidth*factor);
		scaledWidth = (int)(baseHeight*factor);
	}

	/**
	 * Ignored because width follows height, which setBaseHeight copies into baseWidth.
	 */
	@Override
	public final void setBaseWidth(int width) {
		return;
	}

	@Override
	public final void setBaseHeight(int height) {
		super.setBaseHeight(height);
		baseWidth = height;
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
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(this.scaledLineWidth);
		paint.setAntiAlias(true);

		float[] destPoints = new float[16];

		long l = System.currentTimeMillis();

		// Pairs 0-1 to 6-7 are the diamond's corners in the order rear, side, front, side. Pair
		// 12-13 is the rear corner and pair 14-15 sits one line width past the front. E.g. with
		// length and width 10, line width 2 and a horizontal line, the diamond spans x2-22 to x2-2
		// and the line stops at x2-22, which leaves room for the front stroke.
		this.points = new float[]{
				0,this.scaledWidth/2f,
				this.scaledLength,0,
				2*this.scaledLength,this.scaledWidth/2f,
				this.scaledLength,this.scaledWidth, 
				0,this.scaledWidth,0,0, 


				0,this.scaledWidth/2f,
				2*this.scaledLength + this.scaledLineWidth,this.scaledWidth/2f, 
		};

		matr.setRotate((float)angle,0,this.scaledWidth/2);
		matr.mapVectors(destPoints, points);

		canvas.save();

		// Subtracting the rotated tip from (x2,y2) puts the tip on the line's end.
		canvas.translate(x2 - destPoints[14],y2 - destPoints[15]);

		Path p = new Path();
		p.moveTo(destPoints[0], destPoints[1]);
		p.lineTo(destPoints[2], destPoints[3]);
		p.lineTo(destPoints[4], destPoints[5]);
		p.lineTo(destPoints[6], destPoints[7]);
		// close() joins the last side corner back to the rear corner so the outline is complete.
		p.close();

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
				0,this.baseHeight/2f,
				this.baseWidth,0,
				2*this.baseWidth,this.baseHeight/2f,
				this.baseWidth,this.baseHeight, 
				0,this.baseHeight,0,0, 


				0,this.baseHeight/2f,
				2*this.baseWidth + this.lineWidth,this.baseHeight/2f, 
		};

		// The rotation is the same as on the Canvas, but it uses unscaled base sizes and
		// lineWidth, so the SVG stays in document units.
		matr.setRotate((float)angle,0,this.baseHeight/2);
		matr.mapVectors(destPoints, points);


		String ans = "<g transform=\"translate("+(x2 - destPoints[14])+","+(y2 - destPoints[15])+")\">";
		ans+="<path d=\"M"+destPoints[0]+","+destPoints[1]+" "+"L"+destPoints[2]+","+destPoints[3]+" "+"L"+destPoints[4]+","+destPoints[5]+" "+"L"+destPoints[6]+","+destPoints[7]+" "+"Z "+"\"";
		ans+=" style=\"stroke-width:" + this.lineWidth + "; fill:#ffffff;stroke:#"+ColorFormat.toHex(this.color)+"; " +
				"stroke-linejoin:round; stroke-linecap:round;\"/>";
		ans+="</g>";
		int[] coord = new int[]{(int)(x2-(destPoints[14]-destPoints[12])),(int)(y2-(destPoints[15]-destPoints[13]))}; 
		return new String[]{ans,coord[0]+"",coord[1]+""};
	}
}
