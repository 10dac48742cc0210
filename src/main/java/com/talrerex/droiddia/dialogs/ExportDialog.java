/*
 * Lets the user export the current diagram sheet as SVG, PNG or JPEG, either into a chosen folder
 * or as a temporary file handed to a share chooser. onCreate fills the folder and the file name
 * from shared preferences. The format radio listeners keep the file name's extension in step with
 * the chosen format, and onClick handles the four buttons. The folder button starts FolderDialog
 * with request code 200, and the chosen folder comes back through onActivityResult. Both export
 * buttons read the two radio groups, build the final name and call the shared DiagramSheet
 * instance, whose non-null return marks success.
 */
package com.talrerex.droiddia.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.gred.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import unnamed.DiagramSheet;

public class ExportDialog extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Shows the target folder; the export button writes into it and the folder button passes it to
	 * FolderDialog as the start folder.
	 */
	private TextView pathView=null;
	/**
	 * Holds the file name, which setFileExtension rewrites whenever a format button becomes
	 * checked.
	 */
	private EditText fileNameField=null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_dialog_layout);
		this.pathView = (TextView)findViewById(R.id.path);
		this.fileNameField = (EditText)findViewById(R.id.editFileName);
		
		((Button)findViewById(R.id.change_folder_button)).setOnClickListener(this);
		((Button)findViewById(R.id.button_export)).setOnClickListener(this);
		((Button)findViewById(R.id.button_cancel)).setOnClickListener(this);
		((Button)findViewById(R.id.button_export_to)).setOnClickListener(this);
		
		// radioButton1 is the default resolution choice, mapped to resolution 0 in onClick.
		RadioButton radio = (RadioButton)findViewById(R.id.radioButton1);
		radio.setChecked(true);
		radio = (RadioButton)findViewById(R.id.radioButton3);
		radio.setOnCheckedChangeListener(this);
		
		// The listener is attached before PNG is checked, so the check already runs
		// setFileExtension on the still empty name field; the stored name set at the end of
		// onCreate then replaces that text.
		radio = (RadioButton)findViewById(R.id.radioButtonPNG);
		radio.setOnCheckedChangeListener(this);
		radio.setChecked(true);
		
		radio = (RadioButton)findViewById(R.id.radioButtonJPG);
		radio.setOnCheckedChangeListener(this);
		
		// Unless the two licence flags add up to the fixed constant, the radioButton2 resolution
		// option and the SVG option are disabled once the current time is past the limit date.
		Calendar limitDate = Calendar.getInstance();
		limitDate.set(2012,5,30);
		if (DroidDiaActivity.licenceFlagA + DroidDiaActivity.licenceFlagB != 1771L)
		{
			Date today = new Date(System.currentTimeMillis());
			if (today.after(limitDate.getTime()))
			{
				((RadioButton)findViewById(R.id.radioButton2)).setEnabled(false);
				((RadioButton)findViewById(R.id.radioButton3)).setEnabled(false);
			}
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
		// "/" is used when no successful export has stored a folder yet.
		String path = prefs.getString("export_path", "/"); 
		
		String fileName = prefs.getString("save_file", "untitled.png");
		// The diagram's own file name loses its ".dia" part, so "plan.dia" becomes "plan"; the
		// export step adds the format's extension later.
		if (fileName.indexOf(".dia")>= 0)
		{
			fileName = fileName.replace(".dia", "");
		}
		
		this.pathView.setText(path);
		this.fileNameField.setText(fileName);
	}

	/**
	 * Cuts the name at its first dot and appends ext, so "my.plan.png" with ".svg" gives "my.svg".
	 * A name with no dot, or whose only dot is its first character, is kept whole, so ".plan"
	 * becomes ".plan.svg".
	 */
	private void setFileExtension(String ext)
	{
		String fileName = this.fileNameField.getText().toString();
		int pos = fileName.indexOf(".");
		if (pos > 0)
		{
			fileName = fileName.substring(0,pos);
		}
		fileName = fileName + ext;
		this.fileNameField.setText(fileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only FolderDialog's reply to request 200 is handled, and its result code 200 carries the
		// folder under "path". Leaving FolderDialog with Back gives a different result code, so
		// the folder text stays unchanged.
		if (requestCode == 200 && resultCode == 200)
		{
			Bundle b =data.getExtras();
			String path = b.getString("path");
			this.pathView.setText(path);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton src, boolean checked) {
		RadioButton radio = (RadioButton)src;
		// Choosing SVG hides the resolution group, which only the raster exports read; leaving SVG
		// shows the group again.
		if (radio.getId() == R.id.radioButton3)
		{
			if (radio.isChecked())
			{
				RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
				setFileExtension(".svg");
				rg.setVisibility(View.GONE);
			}
			else
			{
				RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
				rg.setVisibility(View.VISIBLE);
			}
		} else if (radio.getId() == R.id.radioButtonPNG){
			// Unchecked events are ignored, because the newly checked button sends its own event
			// and sets its own extension.
			if (radio.isChecked())
			{
				setFileExtension(".png");
			}
		} else if (radio.getId() == R.id.radioButtonJPG){
			if (radio.isChecked())
			{
				setFileExtension(".jpg");
			}
		}
	}

	@Override
	public void onClick(View v) {
		String exported = null;
		switch(v.getId())
		{
			case R.id.change_folder_button:
			{
				// The reply arrives in onActivityResult with request code 200.
				Intent i = new Intent(this, FolderDialog.class);
				Bundle data = new Bundle();
				data.putString("path", pathView.getText().toString());
				i.putExtras(data);
				this.startActivityForResult(i,200);
			}
			break;
			case R.id.button_cancel:
			{
				finish();
			}
			break;
			case R.id.button_export_to:
			{
				// Share export: a ".png" or ".svg" found after the first character is cut off
				// before the format's extension is added back, so "plan.png" exported as JPEG
				// becomes "plan.jpg". A ".jpg" is not cut off, so a name ending in ".jpg" keeps
				// it.
				String fileName = fileNameField.getText().toString();
				int ext = fileName.indexOf(".png");
				if (ext > 0)
				{
					fileName = fileName.substring(0,ext);
				} else {
					ext = fileName.indexOf(".svg");
					if (ext > 0)
					{
						fileName = fileName.substring(0,ext);
					}
				}
				RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
				int res = rg.getCheckedRadioButtonId();
				RadioGroup rg1 = (RadioGroup)findViewById(R.id.format_group);
				int format = rg1.getCheckedRadioButtonId();
				// Resolution index for exportPng: radioButton2 gives 1, and radioButton1 or no
				// choice gives 0.
				int resol = 0;
				switch (res)
				{
					case R.id.radioButton1:
						resol = 0;
						break;
					case R.id.radioButton2:
						resol = 1;
						break;
					default:
						resol = 0;
						break;
				}
				
				if (format == R.id.radioButton3)
				{
					if (fileName.indexOf(".svg") < 0)
					{
						fileName = fileName + ".svg";
					}
					// Only the bare name is passed here, with true as the last argument; the
					// returned string is then used as a file path in the share URI.
					exported = DiagramSheet.getInstance(null).
						exportSvg(fileName,true);
				}
				else if (format == R.id.radioButtonPNG)
				{
					if (fileName.indexOf(".png") < 0)
					{
						fileName = fileName + ".png";
					}
					// The third exportPng argument picks the encoding: 0 here for PNG and 1 in the
					// JPEG branch.
					exported = DiagramSheet.getInstance(null).
						exportPng(fileName, resol, 0,true);
				} else if (format == R.id.radioButtonJPG){
					if (fileName.indexOf(".jpg") < 0)
					{
						fileName = fileName + ".jpg";
					}
					
					exported = DiagramSheet.getInstance(null).
						exportPng(fileName, resol, 1,true);
				}
				// A null return, which includes the case where no format button is checked, counts
				// as failure and keeps the dialog open.
				if(exported!=null)
				{
					Toast m = Toast.makeText(this,"Sheet is exported", 25 );
					m.setGravity(Gravity.CENTER,0,0);
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					// The MIME type follows the same format choice as the export, with PNG as the
					// fallback.
					String mime = (format == R.id.radioButton3) ? "image/svg+xml" : (format == R.id.radioButtonJPG) ? "image/jpeg" : "image/png";
					sendIntent.setType(mime);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "it was sent from DroidDia");
					sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+exported));
					startActivity(Intent.createChooser(sendIntent, ""));
					Log.d("file",exported);
					m.show();
					finish();
				}
				else
				{
					Toast m = Toast.makeText(this,"tmp file cannot be write ", 25 );
					m.setGravity(Gravity.CENTER,0,0);
					m.show();
				}
			}
			break;
			
			case R.id.button_export:
			{
				// The write-access warning does not stop the export; a failed write still shows up
				// as a null result below.
				String path = (String)this.pathView.getText();
				File f = new File(path);
				if (f.canWrite() == false)
				{
					Toast w = Toast.makeText(this,"cannot write to "+path, 25 );
					w.setGravity(Gravity.CENTER,0,0);
					w.show();
				}
				RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
				int res = rg.getCheckedRadioButtonId();
				RadioGroup rg1 = (RadioGroup)findViewById(R.id.format_group);
				int format = rg1.getCheckedRadioButtonId();
				int resol = 0;
				switch (res)
				{
					case R.id.radioButton1:
						resol = 0;
						break;
					case R.id.radioButton2:
						resol = 1;
						break;
					default:
						resol = 0;
						break;
				}
				String fileName = fileNameField.getText().toString();
				if (format == R.id.radioButton3)
				{
					if (fileName.indexOf(".svg") < 0)
					{
						fileName = fileName + ".svg";
					}
					// The full target is the folder, a slash and the name, so "/sdcard" and "plan"
					// exported as PNG give "/sdcard/plan.png"; the last argument is false here.
					exported = DiagramSheet.getInstance(null).
						exportSvg(path + "/" + fileName,false);
				}
				else if (format == R.id.radioButtonPNG)
				{
					if (fileName.indexOf(".png") < 0)
					{
						fileName = fileName + ".png";
					}
					exported = DiagramSheet.getInstance(null).
						exportPng(path + "/" + fileName, resol, 0,false);
				} else if (format == R.id.radioButtonJPG){
					if (fileName.indexOf(".jpg") < 0)
					{
						fileName = fileName + ".jpg";
					}
					
					exported = DiagramSheet.getInstance(null).
						exportPng(path + "/" + fileName, resol, 1,false);
				}
				if (exported!= null)
				{
					Toast m = Toast.makeText(this,"Sheet is exported", 25 );
					m.setGravity(Gravity.CENTER,0,0);
					m.show();
					
					// The folder and the name are stored only after a successful export, so the
					// next dialog opens in the same folder.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance(null).view.getContext());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("export_path", path); 
					edit.putString("export_file", fileName); 
					edit.commit();
					finish();
				}
				else
				{
					Toast m = Toast.makeText(this,path + "/" + fileName+"  file cannot be write ", 25 );
					m.setGravity(Gravity.CENTER,0,0);
					m.show();
				}
			}
				
			break;
		}
	}

}
