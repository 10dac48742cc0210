/*
 * Draws a ring at the end of a line on a Canvas and writes the same ring as SVG. Both methods
 * build points in local coordinates, rotate them to the line's direction and shift them so the tip
 * point lands on (x2,y2). They return where the line should stop, on the circle's far side.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class CircleEndArrow extends ArrowHead implements SvgShape{
	private int scaledLength = 20;
	private int scaledWidth = 10;

	private float[] points = null;

	public CircleEndArrow(int x1, int y1, int x2, int y2, int color, int width){
		super(x1,y1,x2,y2,color,0xff);
		variant = 4;
		// Width is tied to height, so one diameter sets both and the shape stays round.
		baseWidth = baseHeight;
	};

	@Override
	public final void scale(float factor){
		super.scale(factor);
		// The values are truncated to int and come from the base sizes, so repeated calls do not
		// compound; e.g. baseWidth 10 at factor 1.5 gives 15.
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

		// The line's angle in degrees; e.g. a line running straight down the screen gives 90, and
		// the rotation turns the local x axis that way.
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

		// Pair 2-3 is the circle centre, pair 12-13 the line's end and pair 14-15 the tip. E.g.
		// with width 10, line width 2 and a horizontal line: the tip is at (12,5) and the centre
		// at (5,5), so the circle spans x2-12 to x2-2 and the line stops at x2-12.
		this.points = new float[]{
				0,0,this.scaledWidth/2f,this.scaledWidth/2f,
				this.scaledLength,this.scaledWidth/2f,0,this.scaledWidth,
				0,this.scaledWidth,0,0, 


				0,this.scaledWidth/2f,
				this.scaledLength + this.scaledLineWidth,this.scaledWidth/2f, 
		};

		matr.setRotate((float)angle,0,this.scaledWidth/2);
		// mapVectors ignores translation, so the points are only rotated about the origin.
		matr.mapVectors(destPoints, points);

		canvas.save();
		canvas.translate(x2 - destPoints[14],y2 - destPoints[15]);

		canvas.drawCircle(destPoints[2], destPoints[3], this.scaledWidth/2, paint);
		canvas.restore();

		// Moves the end point by the same shift that puts the tip on (x2,y2).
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
				0,0,this.baseHeight/2f,this.baseHeight/2f,
				this.baseWidth,this.baseHeight/2f,0,this.baseHeight,
				0,this.baseHeight,0,0, 


				0,this.baseHeight/2f,
				this.baseWidth + this.lineWidth,this.baseHeight/2f, 
		};

		matr.setRotate((float)angle,0,this.baseHeight/2);
		matr.mapVectors(destPoints, points);

		String ans = "<g transform=\"translate("+(x2 - destPoints[14])+","+(y2 - destPoints[15])+")\">";
		ans+="<circle cx=\""+destPoints[2]+"\""+" cy=\""+destPoints[3]+"\""+" r=\""+this.baseHeight/2+"\"";
		ans+=" style=\"stroke-width:" + this.lineWidth + "; stroke:#" + ColorFormat.toHex(this.color) + " ;"
				+ "fill:#ffffff; stroke-linejoin:round; stroke-linecap:round;\"/>";
		ans+="</g>";
		int[] coord = new int[]{(int)(x2-(destPoints[14]-destPoints[12])),(int)(y2-(destPoints[15]-destPoints[13]))}; 
		return new String[]{ans,coord[0]+"",coord[1]+""};
	}
}
