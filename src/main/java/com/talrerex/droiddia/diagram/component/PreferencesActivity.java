/*
 * Shows a preference screen whose items are built by a PreferenceConfigurable helper, which must
 * be supplied through the static setHelper before the activity is created. The asDefault flag from
 * setAsDefault is passed to that helper. A shared-preference listener, active from onResume to
 * onPause, keeps item summaries in step with stored values. Clicking the item keyed set_as_default
 * passes the preferences to the selected line of the DiagramSheet instance.
 */
package com.talrerex.droiddia.diagram.component;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;

import unnamed.DiagramSheet;
import unnamed.PreferenceConfigurable;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {
	/**
	 * Static, so every instance uses whichever helper was set last. If none is set, onCreate
	 * throws a NullPointerException.
	 */
	private static PreferenceConfigurable screenHelper;
	private static boolean asDefault=false;
	
	public static void setHelper(PreferenceConfigurable helper) {
		PreferencesActivity.screenHelper=helper;
	}
	
	public static void setAsDefault(boolean asDef) {
		PreferencesActivity.asDefault=asDef;
	}
	@Override
	public void onBackPressed() {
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
    	   // onResume and onPause call getPreferenceScreen(), so the helper is expected to have
    	   // built a screen here.
    	   PreferencesActivity.screenHelper.setupPreferences(this,asDefault);
    	   this.getListView().setSaveEnabled(true);
    	   Log.d("pr","CreateView");
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stops summary updates while hidden; onResume registers the listener again.
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("set_as_default")) {
		        SharedPreferences sharp=preference.getSharedPreferences();
		        // Passes this preference's shared preferences to saveDefaultPreferences on the
		        // sheet's current selectedLine.
		        DiagramSheet.getInstance((View) null).selectedLine.saveDefaultPreferences(sharp);
		}
		// Reports every click as handled, whichever key it came from.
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys ending in "default", such as set_as_default, never change a summary.
		if(key.endsWith("default")) return;
		Preference pf=this.findPreference(key);
		if(pf==null) return;
		// pf is non-null here, so the instanceof test is always false, and only keys not
		// containing "color" get their summaries refreshed.
		if(!(pf instanceof Preference)||!key.contains("color")) {
       	        // Text items show the stored string. List items show the chosen entry's label, not
       	        // the stored value. Checkboxes keep their summary, and any other type shows its
       	        // stored string.
       	        if(pf instanceof EditTextPreference) 
			pf.setSummary(sharedPreferences.getString(key,""));
		else if(pf instanceof ListPreference)
		        pf.setSummary(((ListPreference)pf).getEntry());
		else if(!(pf instanceof CheckBoxPreference)) {
			Log.d("pr","key: "+key);
			Log.d("pr","sharp: "+sharedPreferences);
			String val=sharedPreferences.getString(key,"");
			Log.d("pr","pf: "+pf);
			pf.setSummary(val);        	        
		}
		}
       	        
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
