package com.talrerex.droiddia.diagram.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LineStyleModelView extends View {
    /**
     * Passed straight to DashPathEffect as on/off lengths in pixels. For example, {10, 5} draws 10
     * on and 5 off, repeating. DashPathEffect requires at least two entries.
     */
    private float[] dashIntervals=null;
	@Override
	protected void onDraw(Canvas canvas) {
	        final int height = getMeasuredHeight();
	        final int width = getMeasuredWidth();
	        
	        Paint paint=new Paint();
	        paint.setColor(Color.DKGRAY);
	        paint.setAntiAlias(true);
	        paint.setStyle(Style.STROKE);
	        paint.setStrokeWidth(2);
	        if(this.dashIntervals!=null) {
                    DashPathEffect effect=new DashPathEffect(dashIntervals,0);
         	        paint.setPathEffect(effect);
	        }
	        // Vertical centre of the view; the measured height of 22 gives y = 11.
	        int margin=(int)(height/2);
	        
	        Path pth=new Path();
	        pth.moveTo(0,margin);
	        pth.lineTo(width,margin);
	        pth.setLastPoint(width,margin);
	        canvas.drawPath(pth, paint);
	        
	}
	private static int paramA=0;
	private static int paramB=0;
	private static int paramC=0;
	public LineStyleModelView(Context context,AttributeSet attrs) {
		super(context, attrs);
		String idStr=attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
		// Expects android:id as a character followed by decimal digits; a missing or non-numeric
		// id throws.
		int id=Integer.parseInt(idStr.substring(1));
	}

	public LineStyleModelView(Context context) {
		super(context);
	}
        
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            int heightSize=MeasureSpec.getSize(heightMeasureSpec);
            
            // Fixed 200x22 regardless of the parent's offer; onDraw spans this width.
            setMeasuredDimension(200,22); 
            
    }
    public void setColor(int color) {
    }
    public LineStyleModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInterval(float[] val) {
		this.dashIntervals=val;
	}
}
