/*
 * Draws a fixed 8 by 8 grid of color swatches and reports the swatch under the finger to a
 * ColorListener. ACTION_DOWN starts a 500 ms task on a Timer that lives while the view is
 * attached, moves sort the gesture into tap, long press or drag, and ACTION_UP turns the release
 * point into a color with colorAt, notifies the listener and highlights that swatch.
 */
package com.talrerex.droiddia.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ColorListener;
import unnamed.PaletteRedrawTask;

public class ColorPallete extends View {
	/**
	 * 64 entries, row by row, stored as 24-bit RGB with no alpha byte; colorAt adds full alpha and
	 * indexOfColor masks it off, so reported and stored colors still match.
	 */
	static private int[] palette={0x000000,0x444444,0x666666,0x999999,0xcccccc,0xeeeeee,0xf3f3f3,0xffffff,0xff0000,0xff9900,0xffff00,0x00ff00,0x00ffff,0x0000ff,0x9900ff,0xff00ff,0xf4cccc,	0xfce5cd,0xfff2cc,0xd9ead3,0xd0e0e3,0xcfe2f3,0xd9d2e9,0xead1dc,0xea9999,0xf9cb9c,0xffe599,0xb6d7a8,0xa2c4c9,0x9fc5e8,0xb4a7d6,0xd5a6bd,0xe06666,0xf6b26b,0xffd966,0x93c47d,0x76a5af,0x6fa8dc,0x8e7cc3,0xc27ba0,0xcc0000,0xe69138,0xf1c232,0x6aa84f,0x45818e,0x3d85c6,0x674ea7,0xa64d79,0x990000,0xb45f06,0xbf9000,0x38761d,0x134f5c,0x0b5394,0x351c75,0x741b47,0x660000,0x783f04,0x7f6000,0x274e13,0x0c343d,0x073763,0x20124d,0x4c1130};

	private float prevX,prevY,downX,downY;
    /** The paint used to draw the palette swatches */
    private Paint mLegacyPaint = null;
    private boolean pending;
    private ColorListener listener;
    public float touchX,touchY;
    private int selected=0;
    public int lastAction=0;
    /** Our state machine */
    private enum State {
        Idle, LongPress, MovedFar, Tapped, Moved, Selected
    }
    private State state=State.Idle;
    private Timer timer=null;
    private TimerTask longPressTask=null;
    private long downTime=0;

    public ColorPallete(Context context) {
        super(context);
        initPaint();
    } 
    public ColorPallete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorPallete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_DOWN schedules on this timer, and detaching cancels it so no task runs after the
        // view leaves the window.
        if(timer==null){
            timer=new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onDetachedFromWindow();
    }

    public void setListener(ColorListener l){
    	this.listener=l; 
    }
    /**
     * Returns 0 when the color is not in the palette, so an unknown color highlights the first
     * swatch.
     */
    private static int indexOfColor(int color){
    	int i;
    	for(i=0;i<palette.length;i++){
    		if((color&0x00ffffff)==palette[i]){
    			return i;
    		}
    	}
    	return 0;
    }

    /**
     * Swatches start at 10 px and repeat every 44 px (40 px swatch plus 4 px gap); column and row
     * are clamped to 0..7, so a gap counts toward the swatch before it and points outside the grid
     * pick an edge swatch. Example: x=100, y=60 gives column 90/44=2, row 50/44=1, index 2+1*8=10.
     */
    private static int colorAt(int x, int y){
    	int dx=(x-10)/44;
    	int dy=(y-10)/44;
    	int index=0;
    	if(dx>=8)dx=7;
    	if(dy>=8)dy=7;
    	if(dx<0)dx=0;
    	if(dy<0)dy=0;
    	index=dx+dy*8;	
    	return palette[index]|0xff000000;
    }
    private void initPaint() {
    	mLegacyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mLegacyPaint.setTextAlign(Paint.Align.CENTER);
    	mLegacyPaint.setTextSize(12);
    }
    /**
     * Counts as a long press only while the finger is within 15 px of the down point and the
     * gesture has not ended in Selected; it then vibrates for 50 ms.
     */
    public final void onLongPress(float x, float y) {
        if(Math.abs(downX-x)<15 &&
        	Math.abs(downY-y)<15 && state!=State.Selected){
        	state = State.LongPress;
        	pending=false;
        	Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        	v.vibrate(50);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	Rect shape=canvas.getClipBounds();
    	int right=shape.right;
    	int left=shape.left;
    	int bottom=shape.bottom;
    	int top=shape.top;
    	
    	RectF r=new RectF();
    	int i,j;
    	int x=10,y=10;
    	for(i=0,j=0;i<palette.length;i++){
    		mLegacyPaint.setColor(palette[i]);
    		// Palette entries carry no alpha, so alpha is forced to 255 after setColor, or the
    		// swatch would be fully transparent.
    		mLegacyPaint.setAlpha(255);
    		mLegacyPaint.setStyle(Paint.Style.FILL);
    		r.set(x,y,x+40,y+40);
    		canvas.drawRoundRect(r,5,5,mLegacyPaint);
    		if(i==selected){
    			mLegacyPaint.setStyle(Paint.Style.STROKE);
    			mLegacyPaint.setColor(Color.WHITE);
    			mLegacyPaint.setStrokeWidth(5);
        		canvas.drawRoundRect(r,5,5,mLegacyPaint);
    		}
    		x+=44;j++;
    		if(j>7){
    			y+=44;
    			j=0;
    			x=10;
    		}
    	}
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// From the 10 px margin, the last of 8 swatches ends at 10+7*44+40=358, leaving 10 px on
		// the far side; the parent's specs are ignored.
		int  width=368;
		int height=368;
		setMeasuredDimension(width, height);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        float dx=touchX-prevX;
        float dy=touchY-prevY;
         
        lastAction=event.getAction();
        Log.d("touch", "event:"+lastAction);
        switch(lastAction){
        case MotionEvent.ACTION_UP:
        	// This cancel expects a prior ACTION_DOWN in this view to have created longPressTask.
        	longPressTask.cancel();
	        // A release within 15 px of the down point that was neither a long press nor a far
	        // move counts as a tap, even after small moves.
	        if(state!=State.LongPress && state!=State.MovedFar &&
	        		Math.abs(downX-touchX)<15 && Math.abs(downY-touchY)<15){
	        	//short tap
	        	state=State.Tapped;
	        	listener.onColorSelected(colorAt((int)touchX,(int)touchY));
	    		selected=indexOfColor(colorAt((int)touchX,(int)touchY));
	    		this.invalidate();
	        }else if(state==State.LongPress || state==State.MovedFar || state==State.Moved){
	        	state=State.Selected;
	    		selected=indexOfColor(colorAt((int)touchX,(int)touchY));
	    		this.invalidate();
	        	listener.onColorSelected(colorAt((int)touchX,(int)touchY));
	        }
        	pending=false;
            break;
        
        case MotionEvent.ACTION_DOWN:
        	pending=true;
        	downX = touchX;
            downY = touchY;
            downTime=System.currentTimeMillis();
            longPressTask=new PaletteRedrawTask(this);
            timer.schedule(longPressTask, 500);                
        	prevX=touchX;
        	prevY=touchY;
            break;
        case MotionEvent.ACTION_MOVE:
        	if(pending){
	        	if(Math.abs(downX-touchX)<15 && Math.abs(downY-touchY)<15){
	        		//small movement, check for long touch
	        		if(System.currentTimeMillis()>downTime+500){
	        			//long touch
		             	if(longPressTask!=null){ 
		             		longPressTask.cancel();
		             	}
		              	this.onLongPress(touchX, touchY);
	        		}
	        		break;
	        	}
	        	//larger movement
	        	pending=false;
	        	if(longPressTask!=null){ 
	        		longPressTask.cancel();
	        	}
	        	if(state==State.LongPress){
	        		state=State.MovedFar;
	        	}else{
	        		state=State.Moved;
	        	}
	        	break;
        	}
        	if(state!=State.MovedFar && state!=State.LongPress){
        		state=State.Moved;
        	}else{
        		state = State.MovedFar;
        	}
        	break;
        default:
        	break;
         }
         // Tapped and Selected are end states; resetting to Idle lets the next gesture start
         // fresh.
         if(state == State.Tapped || state==State.Selected){
        	 state=State.Idle;
         }
         prevX=touchX;
         prevY=touchY;
         return true;
     }
    public void setColor(int c){
		selected=indexOfColor(c);
    }
}
