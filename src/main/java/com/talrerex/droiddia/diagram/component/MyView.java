/*
 * Draws a 30-pixel colour swatch: a filled rounded square in the current colour with a dark-grey
 * outline. The colour starts red, is set to Color.TRANSPARENT when the XML id is lineColor,
 * fillColor or fontColor, and can be changed through setColor.
 */
package com.talrerex.droiddia.diagram.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrerex.gred.R;

public class MyView extends View {
        private int color=Color.RED;
	@Override
	protected void onDraw(Canvas canvas) {
	        final int height = getMeasuredHeight();
	        final int width = getMeasuredWidth();
	        Paint paint=new Paint();
	        paint.setColor(color);
	        paint.setAntiAlias(true);
	        paint.setStyle(Style.FILL);
	        // Forces full opacity, so only the colour's RGB channels affect the fill, whatever
	        // alpha it carries.
	        paint.setAlpha(255);
	        // Centres the 30-pixel square. At the measured 30x30, x and y are 0; a 50-pixel view
	        // would give 10.
	        int x=(width-30)/2;
	        int y=(height-30)/2;
	        canvas.drawRoundRect(new RectF(x, y, x+30, y+30), 5, 5, paint);
	        // The same Paint object is reused for the outline, so the style must switch to STROKE
	        // or a second fill would cover the first.
	        paint.setColor(Color.DKGRAY);
	        paint.setStyle(Style.STROKE);
	        canvas.drawRoundRect(new RectF(x, y, x+30, y+30), 5, 5, paint);
	}
	private static int paramB=0;
	private static int paramC=0;
	private static int paramD=0;
	public MyView(Context context,AttributeSet attrs) {
		super(context, attrs);
		String idStr=attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
		// The parsed number is compared to R.id constants, so this expects android:id as one
		// character followed by the decimal resource id. A missing id throws.
		int id=Integer.parseInt(idStr.substring(1));
		switch(id) {
		        case R.id.lineColor:
		                this.color=Color.TRANSPARENT;
		                break;
		        case R.id.fillColor:
		                this.color=Color.TRANSPARENT;
		                break;
		        case R.id.fontColor:
		                this.color=Color.TRANSPARENT;
		                break;
		}
		
		
	}

	public MyView(Context context) {
		super(context);
	}
        
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            int heightSize=MeasureSpec.getSize(heightMeasureSpec);
            
            // Always 30x30, matching the swatch drawn in onDraw.
            setMeasuredDimension(30,30); 
            
    }
    public void setColor(int color) {
            // Only stores the colour; it appears on the next draw.
            this.color=color;
    }
    public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
