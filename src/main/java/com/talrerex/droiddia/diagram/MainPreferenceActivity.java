/*
 * Runs the main settings screen: it loads its items from a resource and shows the stored button
 * size and custom folder path as item summaries. Clicking the path item opens a folder-picker
 * activity. The activity listens for shared-preference changes from onCreate and onResume until
 * onPause, so summaries follow stored values while the screen is visible. customPath holds the
 * last known folder and seeds both the picker and the fallback reads.
 */
package com.talrerex.droiddia.diagram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.talrerex.droiddia.dialogs.FolderDialog;
import com.talrerex.gred.R;

public class MainPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Starts null and is filled in onCreate from the stored value or a default under external
	 * storage. onResume rereads it, keeping the current value when the key is absent.
	 */
	private String customPath=null;
	
	@Override
	public void onBackPressed() {
		// Result code 1 goes back to the caller on every back press, whether or not anything
		// changed.
		setResult(1);
        finish();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	   super.onCreate(savedInstanceState);
    	   setTheme(android.R.style.Theme_Light);
    	   this.getListView().setSaveEnabled(true);
    	   addPreferencesFromResource(R.xml.main_preference);
    	   PreferenceScreen scr=this.getPreferenceScreen();
    	   scr.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);    	   
    	   Preference pr=this.findPreference("main_button_size");
    	   // "auto" is shown when no button size has been stored yet.
    	   pr.setSummary(scr.getSharedPreferences().getString("main_button_size", "auto"));    	   
    	   pr=this.findPreference("main_custom_path");
    	   // Default folder is the external storage root plus "/.droiddia/custom". It is used only
    	   // when main_custom_path has never been stored.
    	   String df=Environment.getExternalStorageDirectory()+"/.droiddia/custom";
    	   this.customPath=scr.getSharedPreferences().getString("main_custom_path", df);
    	   pr.setSummary(this.customPath);
    	   pr.setOnPreferenceClickListener(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceScreen scr=this.getPreferenceScreen();
		// Stops summary updates while the screen is hidden; onResume registers the listener again.
		scr.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		Log.d("pr", "pause");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent i=new Intent(this,FolderDialog.class);
		Bundle b=new Bundle();
		// Hands the picker the current folder to start from and the preference key under which the
		// chosen folder belongs.
		b.putString("path", this.customPath);
		b.putBoolean("preference", true);
		b.putString("preference_key", "main_custom_path");
		i.putExtras(b);
		
		// A folder chosen in the picker reaches this screen through onResume, which rereads
		// main_custom_path when the screen returns to the front.
		this.startActivityForResult(i, 299);
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceScreen scr=this.getPreferenceScreen();
		scr.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		Preference pr=this.findPreference("main_custom_path");
		// Falls back to the in-memory path rather than the default, so a missing key keeps
		// whatever onCreate found.
		this.customPath=scr.getSharedPreferences().getString("main_custom_path", this.customPath);
		pr.setSummary(this.customPath);
		pr.setOnPreferenceClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pr=null;
		// Only these two keys refresh a summary; changes to any other key are ignored. A removed
		// value shows as an empty summary.
		if(key.equals("main_button_size")) {
			pr=this.findPreference(key);
			pr.setSummary(sharedPreferences.getString(key, ""));
		}
		else if(key.equals("main_custom_path")) {
			pr=this.findPreference(key);
			pr.setSummary(sharedPreferences.getString(key, ""));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
