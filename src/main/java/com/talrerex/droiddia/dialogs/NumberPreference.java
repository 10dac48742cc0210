/*
 * Keeps an integer preference, stored as a String, that is edited in a dialog holding a
 * NumberPicker. The bounds come from XML attributes, the stored value is loaded into the picker
 * when the dialog view is bound, and the value is written back only when the dialog closes
 * positively.
 */
package com.talrerex.droiddia.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.talrerex.gred.R;
import com.casadelgato.widgets.NumberPicker;

public class NumberPreference extends DialogPreference {

	private NumberPicker picker = null;
	private int maxValue = 1;
	private int minValue = 0;	
	
	public NumberPreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		
		// init the max value if exists
		int maxValue = attrs.getAttributeIntValue(null, "maximum", Integer.MAX_VALUE);
		this.maxValue = maxValue;
		int minValue = attrs.getAttributeIntValue(null, "minimum", Integer.MIN_VALUE);
		this.minValue = minValue;
		setDialogLayoutResource(R.layout.number_preference_dialog);		
	}

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    picker = (NumberPicker) view.findViewById(R.id.SpinRate);
    
    SharedPreferences prefs = getSharedPreferences();
    // "0" is used until something is stored. A stored text that is not a decimal integer makes
    // parseInt below throw NumberFormatException.
    String number_preference = prefs.getString(getKey(), "0");

    picker.setMaxValue(this.maxValue);
    picker.setMinValue(this.minValue);

    picker.a(Integer.parseInt(number_preference));
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
	  	
    if (positiveResult) {
      SharedPreferences.Editor prefs = getEditor();

      // Appending "" stores the int as the String that onBindDialogView parses back.
      prefs.putString(getKey(), picker.a() + "");
      prefs.commit();
    }
  }

}
