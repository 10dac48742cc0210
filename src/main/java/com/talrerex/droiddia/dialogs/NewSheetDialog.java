/*
 * Asks for the size of a new diagram sheet and returns it as "width" and "height" extras with
 * result code 200. The size comes from a landscape 1280x800 choice, a portrait 800x1280 choice, or
 * a custom pair typed into fields shown only while the custom option is checked. The custom fields
 * start from the stored custom size. Creating a sheet clears the stored "save_file" name, so the
 * export dialog falls back to "untitled.png".
 */
package com.talrerex.droiddia.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrerex.gred.R;

import unnamed.DiagramSheet;

public class NewSheetDialog extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dialog_layout);
		
		((Button)findViewById(R.id.button_new)).setOnClickListener(this);
		((Button)findViewById(R.id.button_cancel)).setOnClickListener(this);
		
		((RadioButton)findViewById(R.id.radioButton1)).setChecked(true);
		
		((RadioGroup)findViewById(R.id.radiogroup)).setOnCheckedChangeListener(this);
		
		// Hidden until the custom option is checked; onCheckedChanged shows and hides it.
		LinearLayout ly = (LinearLayout)findViewById(R.id.customSize);
		ly.setEnabled(false);
		ly.setVisibility(View.GONE);
		
		// Obtengo propiedades de resolucion custom
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
		// 1200x800 applies until a custom size has been stored.
		int x = prefs.getInt("custom_resolution_x", 1200);
		int y = prefs.getInt("custom_resolution_y", 800);
		
		// Seteo resoluciones custom
		EditText txtX = (EditText)findViewById(R.id.resX);
		EditText txtY = (EditText)findViewById(R.id.resY);
		
		txtX.setText(""+x);
		txtY.setText(""+y);
	}

	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int radioId) {
		if (radioId == R.id.customResolutionButton)
		{
			LinearLayout ly = (LinearLayout)findViewById(R.id.customSize);
			ly.setEnabled(true);
			ly.setVisibility(View.VISIBLE);
		} else {
			LinearLayout ly = (LinearLayout)findViewById(R.id.customSize);
			ly.setEnabled(false);
			ly.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.button_cancel:
			{
				finish();
			}
			break;
			case R.id.button_new:
			{
				// Landscape is the starting value, so a checked id that matches no case still
				// gives 1280x800.
				int width = 1280;
				int height = 800;
				RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
				int res = rg.getCheckedRadioButtonId();
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
				int x = prefs.getInt("custom_resolution_x", 1200);
				int y = prefs.getInt("custom_resolution_y", 800);
				switch (res)
				{
					case R.id.radioButton1:
						width = 1280;
						height = 800;
						break;
					case R.id.radioButton2:
						width = 800;
						height = 1280;
						break;
					case R.id.customResolutionButton:
					{
						EditText txtX = (EditText)findViewById(R.id.resX);
						EditText txtY = (EditText)findViewById(R.id.resY);
						
						// Empty or non-numeric text falls back to the saved custom size.
						try {
							// If either field fails to parse, both values come from the stored
							// pair, so "1024" and "abc" give 1200x800 with nothing stored. Any
							// integer that parses, including zero or a negative number, is kept.
							width = Integer.parseInt(txtX.getText().toString());
							height = Integer.parseInt(txtY.getText().toString());
						} catch (NumberFormatException e) {
							width = x;
							height = y;
						}
						break;
					}
					default:
					break;
				}
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("width", width);
				b.putInt("height", height);
				i.putExtras(b);
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.remove("save_file");
				
				// Only a custom choice updates the stored size, so the fields show it the next
				// time the dialog opens.
				if (res == R.id.customResolutionButton)
				{
					edit.putInt("custom_resolution_x", width);
					edit.putInt("custom_resolution_y", height);
				}
				
				edit.commit();
				this.setResult(200, i);
				this.finish();
			}
			break;
		}
	}

}
