/*
 * Draws one flow-chart symbol as a fixed 40 by 40 preview in a preference row;
 * BpmnSymbolListPreference finds it by id in its widget layout and hands it a symbol through
 * setSymbol when the row is bound.
 */
package com.talrerex.droiddia.diagram.component.bpmn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FlowSymbol;

public class BpmnSymbolModelView extends View {
	private FlowSymbol symbol=null;
	private Paint paint;
	public BpmnSymbolModelView(Context context) {
		super(context);
		paint=new Paint();
	}
	public BpmnSymbolModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
	}

	public BpmnSymbolModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint=new Paint();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int height=getMeasuredHeight();
		int width=getMeasuredWidth();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		if(symbol!=null){
			// Symbols built by BpmnSymbolListPreference are sized 30 by 30, so a 5 px shift leaves
			// a 5 px margin on each side of the 40 px view.
			canvas.translate(5,5);
			symbol.shape.draw(canvas, 0);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth=MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight=MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(40, 40);
	}
	public void setColor(int color){
	}
	public void setSymbol(FlowSymbol symbol){
		this.symbol=symbol;
	}

}
