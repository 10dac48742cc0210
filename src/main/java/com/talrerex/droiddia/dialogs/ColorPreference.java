/*
 * Stores a color as an int preference, showing it as a swatch in the settings row and offering a
 * ColorPallete in its dialog. The palette reports picks through onColorSelected, which saves the
 * color at once, repaints the swatch and closes the dialog.
 */
package com.talrerex.droiddia.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerex.droiddia.diagram.component.MyView;
import com.talrerex.gred.R;

import unnamed.ColorListener;

public class ColorPreference extends DialogPreference implements ColorListener {
    private View widgetView=null;
	private MyView colorView=null;
    private LayoutInflater inflater=null;
    private int color=0;
    
    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.color_pallete_layout);        
        this.inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        setPositiveButtonText(null);
    }
	@Override
	public final void onColorSelected(int c) {
		 color=c;
		 if(colorView!=null){
			 colorView.setColor(color);
		 }

	     // Commits right away instead of waiting for onDialogClosed; onActivityDestroy then
	     // dismisses the open dialog.
	     SharedPreferences.Editor editor=this.getEditor();
	     editor.putInt(this.getKey(), color);
	     editor.commit();
	     if(colorView!=null){
	    	 colorView.invalidate();
	     }
	     onActivityDestroy();
	}

    @Override
      protected void onBindDialogView(View view) {
          ColorPallete tv=(ColorPallete)view.findViewById(R.id.pallete);
          // The default 0 masks to the first palette entry, so an unset preference highlights the
          // first swatch, as do colors not in the palette.
          tv.setColor(getSharedPreferences().getInt(this.getKey(), 0));
          tv.setListener(this);
           super.onBindDialogView(view);
      }
    @Override
    protected void onBindView(View view) {
          MyView tv=(MyView)view.findViewById(R.id.fillColor);
          tv.setColor(getSharedPreferences().getInt(this.getKey(), 0));
		  colorView=tv;
          super.onBindView(view);
           
        }
    @Override
    protected View onCreateView(ViewGroup parent) {
    	widgetView=inflater.inflate(R.layout.color_preference_widget_layout, parent,false);
    	MyView tv=(MyView)widgetView.findViewById(R.id.fillColor);
    	tv.setColor(getSharedPreferences().getInt(this.getKey(), 0));
		// colorView is kept so onColorSelected can repaint this swatch; onBindView replaces it
		// with the view bound later.
		colorView=tv;
    	return widgetView;
    }
     @Override
    protected void onDialogClosed(boolean positiveResult) {
         // Also writes the last picked color on a positive result.
         if (positiveResult) {
             SharedPreferences.Editor editor=this.getEditor();
             editor.putInt(this.getKey(), color);
             editor.commit();
         }
    }
}
