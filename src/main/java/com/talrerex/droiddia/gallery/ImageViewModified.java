/*
 * An ImageView that, after drawing its image, paints a translucent white strip 20 pixels high
 * along the bottom of the clip and draws the caption from setText centred on it.
 */
package com.talrerex.droiddia.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class ImageViewModified extends ImageView {
	
	private Paint textPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private String text = "";
	
	private int textX = 0;
	
	public ImageViewModified(Context context) {
		super(context);
		
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(16);
		textPaint.setAntiAlias(true);
		// With centre alignment, the x passed to drawText is the middle of the text, so onDraw
		// passes half the clip width.
		textPaint.setTextAlign(Paint.Align.CENTER);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		
		backgroundPaint.setColor(Color.WHITE);
		// An alpha of 164 out of 255 lets the image show through the strip.
		backgroundPaint.setAlpha(164);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect clip = canvas.getClipBounds();
		
		
		textX = (clip.right-clip.left)/2;
		int d = 20;
		// For a clip of (0,0,120,100), the strip covers y 80 to 100 and the text sits at x 60 with
		// its baseline at y 95.
		Rect wb = new Rect( 0,  clip.bottom-d,  clip.right, clip.bottom);

		canvas.drawRect( wb, backgroundPaint );
		canvas.drawText( text, textX, clip.bottom-5, textPaint);
	}
	
	public void setText( String newText )
	{
		// The new caption is shown from the next onDraw pass.
		text = newText;
	}
}
