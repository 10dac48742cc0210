/*
 * Draws a fixed-size preview of a connector line, with an optional arrowhead at each end and an
 * optional dash pattern. setArrow parses a spec string into start style, end style and dash
 * intervals. onDraw turns the styles into ArrowHead objects through LineObject.createArrowhead and
 * strokes a line between the points those arrowheads return. Nothing is drawn until setArrow has
 * been called.
 */
package com.talrerex.droiddia.diagram.arrow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import java.util.StringTokenizer;

import unnamed.ArrowHead;
import unnamed.LineObject;

public class ArrowChooserModelView extends View {
    private Paint paint=new Paint();
    private String arrowSpec=null;
    /**
     * A value above 0 selects an arrowhead style for that end; 0 or less means a plain line end.
     */
    private int startArrowStyle,endArrowStyle;
    /**
     * Null means a solid line; otherwise it holds alternating on/off lengths for DashPathEffect.
     */
    private float[] dashIntervals=null;
	public ArrowChooserModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private static int paramA=0;
	private static int paramB=0;
	private static int paramC=0;
	public ArrowChooserModelView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// Reads the raw android:id attribute and parses it after its first character. A view
		// inflated without an id, or with a non-numeric value, throws here.
		String idStr=attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
		int id=Integer.parseInt(idStr.substring(1));
	}

	public ArrowChooserModelView(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
	        final int height = getMeasuredHeight();
	        final int width = getMeasuredWidth();
	        paint.setColor(Color.BLACK);
	        paint.setStrokeWidth(3);
	        
	        int y=height/2;
	       
	        if(arrowSpec!=null) {
	                ArrowHead arW=null;
	                if(startArrowStyle>0) {
	                	// Both ends use the same fixed arrowhead dimensions and black color; only
	                	// the style differs.
	                	arW=LineObject.createArrowhead(startArrowStyle, 20, 10,2, Color.BLACK);
	                    arW.scale(1);
	                }
	                ArrowHead arE=null;
	                if(endArrowStyle>0) {
	                	arE=LineObject.createArrowhead(endArrowStyle, 20, 10, 2,Color.BLACK);
	                	arE.scale(1);;
	                }
                        // The Paint object is reused across draws, so the effect is cleared first.
                        // Otherwise a dash from an earlier spec would stay on a later solid one.
                        paint.setPathEffect(null);
                        if(dashIntervals!=null) {
                                PathEffect effect=new DashPathEffect(dashIntervals,0);
                                paint.setPathEffect(effect);
                                
                        }
                
               	        // Without arrowheads the line runs from (0, y) to (160, y).
               	        int[] ps=new int[2];
               	        ps[1]=y;
               	        int pe[]={160,y};
               	        // The start arrowhead is drawn pointing left, from x=155 toward x=5. The
               	        // end arrowhead is drawn pointing right. Each returned point replaces that
               	        // end of the line.
               	        if(arW!=null) ps=arW.draw(canvas, 155, y, 5, y);
               	        if(arE!=null) pe=arE.draw(canvas,5, y,155, y);
       	                paint.setStyle(Style.STROKE);
                        Path pth=new Path();
                        pth.moveTo(ps[0],ps[1]);
                        pth.lineTo(pe[0],pe[1]);
                        pth.setLastPoint(pe[0],pe[1]);
                        paint.setStyle(Style.STROKE);
                        paint.setStrokeCap(Cap.ROUND);
        	        	canvas.drawPath(pth, paint);
	        }
	        
	}
	/**
	 * Returns null for specs starting with "solid" or lacking a ')' after a '('. Otherwise it
	 * parses the comma-separated floats inside the parentheses, so "dash(10,5)" gives {10, 5}. A
	 * missing '(' takes everything before ')': "10,5)" also gives {10, 5}. "()" gives an empty
	 * array, and a non-numeric token throws NumberFormatException.
	 */
	private static float[] parseIntervals(String str) {
                float[] result=null;
                if(str.startsWith("solid")) return result;
                int pos=str.indexOf("(");
                int pos2=str.indexOf(")");
                if(pos>=pos2||pos2<=0) return result;
                str=str.substring(pos+1, pos2);
                StringTokenizer st1=new StringTokenizer(str,",");
                result=new float[st1.countTokens()];
                for(int i=0;i<result.length;i++) {
                        float val=Float.parseFloat(st1.nextToken());
                        result[i]=val;
                }
                return result;
     }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            int heightSize=MeasureSpec.getSize(heightMeasureSpec);
            
            // Always reports 200x35 pixels, whatever the parent offers.
            setMeasuredDimension(200,35); 
            
    }
    public void setColor(int color) {
    }

    /**
     * The spec has four ';'-separated fields: start style, end style, dash spec and a fourth that
     * must exist but is not stored, e.g. "1;0;dash(10,5);x". Too few fields throws
     * NoSuchElementException.
     */
    public void setArrow(String pointSpec) {
    	// onDraw tests only this field for null; the styles it draws come from the fields parsed
    	// below.
    	this.arrowSpec=pointSpec;
                StringTokenizer st1=new StringTokenizer(pointSpec,";");
                this.startArrowStyle=Integer.parseInt(st1.nextToken());
                this.endArrowStyle=Integer.parseInt(st1.nextToken());
                this.dashIntervals=parseIntervals(st1.nextToken());
                st1.nextToken();
                
    }
}
