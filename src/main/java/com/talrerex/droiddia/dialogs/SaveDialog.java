/*
 * Lets the user save the current diagram sheet from a screen that shows a folder path and a file
 * name. Both are prefilled from the "save_path" and "save_file" preferences, and a successful
 * local save writes them back. Another folder can be chosen through FolderDialog, which returns
 * its choice through onActivityResult. Save, Send-to and the cloud button each turn the typed name
 * into a ".ddia" name and then hand the sheet to the DiagramSheet singleton, the cloud button only
 * in cloud mode. Every failure shows a centred toast and keeps the dialog open, and every success
 * calls finish().
 */
package com.talrerex.droiddia.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.gred.R;

import java.io.File;

import unnamed.DiagramSheet;
import unnamed.RemoteCallback;

public class SaveDialog extends Activity implements View.OnClickListener {

	private TextView pathView = null;
	private EditText fileNameField = null;
			
	public SaveDialog() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code and the result code must both be 200; the result's "path" extra
		// replaces the shown folder.
		if (requestCode == 200 && resultCode == 200)
		{
			Bundle b = data.getExtras();
			String path = b.getString("path");
			pathView.setText(path);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_folder_button:
			Intent i = new Intent(this, FolderDialog.class);
			
			Bundle b = new Bundle();
			// The current folder is passed on as the starting path, and the reply comes back under
			// request code 200.
			b.putString("path", pathView.getText().toString());
			i.putExtras(b);
			startActivityForResult(i, 200);
			break;
			
		case R.id.button_cancel:
			finish();
			break;
			
		case R.id.button_save:
			CheckBox shrBox = (CheckBox)findViewById(R.id.shrinkBox);
			if (shrBox.isChecked())
				DiagramSheet.getInstance((View) null).fitToContent();			
			String pathName = (String) pathView.getText();
			File testdf = new File(pathName);
			// This only warns: the save below is still attempted.
			if (!testdf.canWrite()) {
				Toast mToast = Toast.makeText(this, "cannot write to " + pathName, 25);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
			
			
			
			String fname = fileNameField.getText().toString();
			// Normalises the name. "plan" becomes "plan.ddia", "plan.dia" and "plan.diagram" both
			// become "plan.ddia", and "plan.ddia" stays as it is because ".ddia" does not contain
			// ".dia". A name that starts with ".dia" has index 0 and is left unchanged.
			if (fname.indexOf(".dia")<0 && fname.indexOf(".ddia")<0)
				fname+=".ddia";
			else
			{
				int changeInd = fname.indexOf(".dia");
				if (changeInd>0)
				{
					String newName = fname.substring(0, changeInd);
					fname = newName + ".ddia";
				}
			}
			
			
			File fn = new File(pathName+"/"+fname);
			
			
			String tmpstrang;
			
		// A null return from saveDiagram means the write failed, so the dialog stays open for
		// another try.
		if (DiagramSheet.getInstance((View) null).saveDiagram(pathName+"/"+fname, false)==null)
		{
			Toast mToast = Toast.makeText(this, pathName+"/"+fname+"  file cannot be write ", 25);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			break;
		}
			
			
			
			Toast mToast = Toast.makeText(this, "File is saved", 25);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			// The folder and name are stored only after a successful save, and onCreate uses them
			// to prefill the next dialog.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance((View) null).view.getContext());
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putString("save_file", fname);
			spEditor.putString("save_path", pathName);
			spEditor.commit();
			finish();
			break;
			
			
		case R.id.button_send_to:			
				
			pathName = (String) pathView.getText();
			testdf = new File(pathName);
			if (!testdf.canWrite()) {
				Toast mToast1 = Toast.makeText(this, "cannot write to " + pathName, 25);
				mToast1.setGravity(Gravity.CENTER, 0, 0);
				mToast1.show();
			}
			
			fname = fileNameField.getText().toString();
			if (fname.indexOf(".dia")<0 && fname.indexOf(".ddia")<0)
				fname+=".ddia";
			else
			{
				int changeInd = fname.indexOf(".dia");
				if (changeInd>0)
				{
					String newName = fname.substring(0, changeInd);
					fname = newName + ".ddia";
				}
			}
			
			
			fn = new File(pathName+"/"+fname);
			
			
			
			tmpstrang = DiagramSheet.getInstance((View) null).saveDiagram(fname,true);
		if (tmpstrang!=null)
		{
			
			
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
			shareIntent.setType("*/*"); 
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"it was sent from DroidDia"); 
			
			
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+tmpstrang));
			startActivity(Intent.createChooser(shareIntent, ""));
			Toast mToast1 = Toast.makeText(this, "File is saved", 25);
			mToast1.setGravity(Gravity.CENTER, 0, 0);
			mToast1.show();
			finish();
			break;
		}
		// This is reached only when saveDiagram returned null, because the success branch breaks
		// out earlier.
		mToast = Toast.makeText(this, pathName+"/"+fname+"  file cannot be write ", 25);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		break;
			
			
			
			
			
			
		case R.id.button_box_one:	
			pathName = (String) pathView.getText();
			testdf = new File(pathName);
			fname = fileNameField.getText().toString();
			if (fname.indexOf(".dia")<0 && fname.indexOf(".ddia")<0)
				fname+=".ddia";
			else
			{
				int changeInd = fname.indexOf(".dia");
				if (changeInd>0)
				{
					String newName = fname.substring(0, changeInd);
					fname = newName + ".ddia";
				}
			}
				
			
			fn = new File(pathName+"/"+fname);
			
			
			// The sheet is written to the cloud output first. Then, if the name matches the cloud file name,
			// it is saved in place; otherwise it is saved under the new name. A failed write or a
			// RemoteException is reported, and the dialog stays open.
			if (!DiagramSheet.getInstance((View) null).saveToStream(DroidDiaActivity.cloudData.c())) {
				showNotWritten(fname);
				break;
			}
			
			// The comparison uses the normalised name. If the user types "plan" and the cloud file
			// is "plan.ddia", the file is saved in place.
			if (fname.equals(DroidDiaActivity.cloudData.getFileName()))
			{
				try {
					DroidDiaActivity.cloudData.save((RemoteCallback) null);
				} catch (RemoteException e) {
					e.printStackTrace();
					showNotWritten(fname);
					break;
				}
			}
			else
			{
				try {
					DroidDiaActivity.cloudData.saveAs(fname,null);
				} catch (RemoteException e) {
					e.printStackTrace();
					showNotWritten(fname);
					break;
				}
			}
			
			finish();
			break;			
		
			
			
			
			
		}
	}
	
	
		

	/** Tells that the cloud file could not be written; the dialog stays open. */
	private void showNotWritten(String name) {
		Toast toast = Toast.makeText(this, name+"  file cannot be write ", 25);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.save_dialog_layout);

		pathView = (TextView)findViewById(R.id.path);
		fileNameField = (EditText)findViewById(R.id.editFileName);
		Button buttonChangeFolder = (Button)findViewById(R.id.change_folder_button);
		buttonChangeFolder.setOnClickListener(this);
		Button buttonSave = (Button)findViewById(R.id.button_save);
		buttonSave.setOnClickListener(this);
		Button buttonCancel = (Button)findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(this);		
		Button buttonSendTo = (Button)findViewById(R.id.button_send_to);
		buttonSendTo.setOnClickListener(this);		
		
		ImageButton buttonBoxOne = (ImageButton)findViewById(R.id.button_box_one);
		
		// Outside cloud mode the cloud button gets no listener, and it is also disabled and
		// removed from the layout with GONE.
		if (DroidDiaActivity.cloudMode)
			buttonBoxOne.setOnClickListener(this);
		else
		{
			buttonBoxOne.setEnabled(false);
			buttonBoxOne.setVisibility(ImageButton.GONE);			
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance((View) null).view.getContext());
		// The defaults for a first run are the folder "/" and the name "untitled.ddia".
		String path =  sp.getString("save_path", "/");
		String file =  sp.getString("save_file", "untitled.ddia");
		pathView.setText(path);
		fileNameField.setText(file);
	
	}

}
