/*
 * Lists a directory and returns the picked file to the caller with result code 300, putting the
 * current directory under "path" and the file's full path under "file". onCreate reads the start
 * directory and optional extension filters from the intent extras. loadDirectory then rebuilds two
 * parallel lists, names for display and paths for navigation, whose index positions match the list
 * rows. Tapping a directory reloads the list there.
 */
package com.talrerex.droiddia.dialogs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrerex.gred.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.EmptyDialogClickListener;
import unnamed.FileComparator;
import unnamed.FileListAdapter;

public class FileDialog extends ListActivity {
	/**
	 * Display labels; entry i belongs to paths entry i, and the static getNames accessor exposes
	 * this list to other code.
	 */
	private List names = null;
	private List paths = null;
	private String rootPath = "/";
	private String currentPath = null;
	private TextView pathView;
	private String[] fileFilters = null;
	
	public static List getNames (FileDialog dialog){
		return dialog.names;
	}
	
	private void loadDirectory(String path) {
		this.pathView.setText("Location: " + path);
		
		this.names = new ArrayList();
		this.paths = new ArrayList();
		
		File file = new File(path);
		File[] files = file.listFiles();
		
		// If the comparator throws, listing goes on with the array in whatever order sorting left
		// it.
		if (files != null && files.length > 1) {
			try {
				Arrays.sort(files, new FileComparator(this));
			} catch (IllegalArgumentException iae) {
			}
		}

		// Away from the root, the first two rows jump to the root and to the parent directory.
		if (!path.equals(this.rootPath)) {
			this.names.add(this.rootPath);
			this.paths.add(this.rootPath);

			this.names.add("/..");
			this.paths.add(file.getParent());
		}

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File tmpFile = files[i];
				// Directories are always listed, with a leading slash; files must pass the filter.
				if (tmpFile.isDirectory()) {
					this.names.add("/" + tmpFile.getName());
					this.paths.add(tmpFile.getPath());
				} else {
					if (matchesFilter(tmpFile.getName())) {
						this.names.add(tmpFile.getName());
						this.paths.add(tmpFile.getPath());
					}
				}
			}
		}

		ListAdapter adapter = new FileListAdapter(this);
		setListAdapter(adapter);
	}
	
	/**
	 * A filter matches only when it is found after the first character of the name: ".dia" matches
	 * "plan.dia" but not ".dia". With no filters, every file matches.
	 */
	private boolean matchesFilter(String name) {
		if (this.fileFilters != null) {
			for (int i = 0; i < this.fileFilters.length; i++) {
				String filter = this.fileFilters[i];
				if (name.indexOf(filter) > 0) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final Bundle extras = getIntent().getExtras();

		String fileExtension = extras.getString("fileFilter");
		if (fileExtension != null) {
			// Extensions are separated by semicolons, so ".dia;.xml" gives two filters; an empty
			// string gives no tokens and so no filtering.
			StringTokenizer st = new StringTokenizer(fileExtension,";");
			int size = st.countTokens();
			if(size>0)
			{
				this.fileFilters = new String[st.countTokens()];
				int i=0;
				while(st.hasMoreTokens())
				{
					this.fileFilters[i ++] = st.nextToken();
				}
			}
			else
			{
				this.fileFilters = null;
			}
		} else {
			this.fileFilters = null;
		}
		
		this.currentPath = extras.getString("path");
		
		setContentView(R.layout.file_dialog);

		this.pathView = (TextView) findViewById(R.id.path);

		String path = this.currentPath;

		loadDirectory(this.currentPath);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File((String)this.paths.get(position));
		
		if (file.isDirectory()) {
			if (file.canRead()) {
				this.currentPath = file.getPath();
				loadDirectory((String)this.paths.get(position));
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.droiddia_ico).setTitle(
						"[" + file.getName() + "] folder can't be read!").setPositiveButton("OK",
						new EmptyDialogClickListener(this)).show();
			}

		} else {
			// Picking a file ends the dialog at once.
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("path", this.currentPath);
			b.putString("file", file.getPath());
			i.putExtras(b);
			this.setResult(300, i);
			this.finish();
		}
	}
}
