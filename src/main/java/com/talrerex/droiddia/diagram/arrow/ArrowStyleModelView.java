/*
 * Previews a single ArrowHead given through setArrow. onDraw has the arrowhead draw itself between
 * x=0 and x=100 at mid-height, then draws a black line from the left edge to the point the
 * arrowhead returns. The view stays blank while no arrowhead is set, and it always measures
 * 200x35.
 */
package com.talrerex.droiddia.diagram.arrow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ArrowHead;

public class ArrowStyleModelView extends View {
    private Paint paint=new Paint();
    private ArrowHead arrow=null;
	@Override
	protected void onDraw(Canvas canvas) {
	        final int height = getMeasuredHeight();
	        final int width = getMeasuredWidth();
	        paint.setColor(Color.BLACK);
	        paint.setStrokeWidth(3);
	        
	        int y=height/2;
	       
        	if(arrow!=null) {
               	        // The returned point's y replaces the mid-height, so the line meets the
               	        // arrowhead where it actually ends.
               	        int[] ps=arrow.draw(canvas, 0, y, 100, y);
               	                y=ps[1];
               	        canvas.drawLine(0,y,ps[0],y,paint);
	        }
	        
	}

	private static int paramA=0;
	private static int paramB=0;
	private static int paramC=0;
	public ArrowStyleModelView(Context context,AttributeSet attrs) {
		super(context, attrs);
		String idStr=attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
		// Expects android:id as a character followed by decimal digits; a missing or non-numeric
		// id throws.
		int id=Integer.parseInt(idStr.substring(1));
	}

	public ArrowStyleModelView(Context context) {
		super(context);
	}
        
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            int heightSize=MeasureSpec.getSize(heightMeasureSpec);
            
            setMeasuredDimension(200,35); 
            
    }
    public void setColor(int color) {
    }
    public ArrowStyleModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public void setArrow(ArrowHead arrow) {
    	this.arrow=arrow;
    }
}
