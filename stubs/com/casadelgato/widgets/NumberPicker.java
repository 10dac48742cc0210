package com.casadelgato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the third-party number picker that NumberPreference's dialog uses (no registry
 * serves it). It hands everything on to android.widget.NumberPicker: a(int) sets the value,
 * a() reads it. android.widget.NumberPicker takes no negative bounds, so a negative minimum
 * (NumberPreference's default is Integer.MIN_VALUE) becomes 0.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// sets the shown value (clamped to the current range)
	public void a(int value) {
		setValue(value);
	}

	// the value shown
	public int a() {
		return getValue();
	}

	@Override
	public void setMinValue(int minValue) {
		super.setMinValue(Math.max(0, minValue));
	}

	@Override
	public void setMaxValue(int maxValue) {
		super.setMaxValue(Math.max(0, maxValue));
	}
}
