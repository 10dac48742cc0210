/*
 * Lets the user browse directories and confirm the one shown with the OK button. loadDirectory
 * fills parallel names and paths lists, lists only directories, and records the shown directory in
 * currentPath. Depending on the "preference" extra, OK either returns that path with result code
 * 200, which ExportDialog checks for, or stores it in the default shared preferences under the key
 * given by "preference_key".
 */
package com.talrerex.droiddia.dialogs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.gred.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileComparator2;
import unnamed.FolderDialogCancelListener;
import unnamed.FolderRowAdapter;

public class FolderDialog extends ListActivity implements View.OnClickListener {
	private List names = null;
	private List paths = null;
	private String rootPath = "/";
	private String currentPath = "";
	private TextView pathView;
	/**
	 * Set from the "preference" extra and false when that extra is absent; when true, the folder
	 * is written to preferences instead of returned.
	 */
	private boolean savesPreference = false;
	private String preferenceKey;
	
	public static List getNames (FolderDialog dialog){
		return dialog.names;
	}
	
	private void loadDirectory(String path) {
		long time = System.currentTimeMillis();
		// Set here so that OK always confirms the directory currently shown.
		currentPath = path;
		this.pathView.setText("Location: " + path);
		
		this.names = new ArrayList();
		this.paths = new ArrayList();
		
		File file = new File(path);
		File[] files = file.listFiles();
		
		if (files != null && files.length > 1) {
			try {
				Arrays.sort(files, new FileComparator2(this));
			} catch (IllegalArgumentException iae) {
			}
		}

		// Outside the root, the first two rows lead to the root and to the parent directory.
		if (!path.equals(this.rootPath)) {
			this.names.add(this.rootPath);
			this.paths.add(this.rootPath);

			this.names.add("/..");
			this.paths.add(file.getParent());
		}

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File tmpFile = files[i];
				if (tmpFile.isDirectory()) {
					this.names.add("/" + tmpFile.getName());
					this.paths.add(tmpFile.getPath());
				}
			}
		}

		ListAdapter adapter = new FolderRowAdapter(this);
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final Bundle extras = getIntent().getExtras();
		
		currentPath = extras.getString("path");
		savesPreference = extras.getBoolean("preference",false);
		preferenceKey = extras.getString("preference_key");
		
		setContentView(R.layout.file_dialog_with_button_layout);

		this.pathView = (TextView) findViewById(R.id.path);

		String path = this.currentPath;

		loadDirectory(this.currentPath);

		Button b = (Button)findViewById(R.id.button_ok);
		b.setOnClickListener(this);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File((String)this.paths.get(position));
		
		if (file.isDirectory()) {
			if (file.canRead()) {
				loadDirectory((String)this.paths.get(position));
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.droiddia_ico).setTitle(
						"[" + file.getName() + "] folder can't be read!").setPositiveButton("OK",
						new FolderDialogCancelListener(this)).show();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Without preference mode the caller gets result 200 with the folder under "path"; in
		// preference mode no result is set before finishing.
		if (!savesPreference)
		{
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("path", currentPath);
			i.putExtras(b);
			this.setResult(200, i);
		}
		else
		{
			// Preferences are reached through the main activity's application context, so
			// DroidDiaActivity.instance must already be set.
			Context context = (Context)DroidDiaActivity.instance.getApplicationContext();  
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(preferenceKey, currentPath); 
			edit.commit();
		}
		this.finish();
	}
}
