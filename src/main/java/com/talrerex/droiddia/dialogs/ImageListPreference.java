/*
 * A list preference whose row draws the stored line style and whose choice dialog is a custom
 * image list. The stored value is either "solid" or text with comma-separated numbers inside
 * parentheses. parseFloatParams turns that text into the interval array given to
 * LineStyleModelView. onPrepareDialogBuilder checks the entries and values, keeps them in public
 * fields and builds the dialog from an ImageListAdapter over this preference.
 */
package com.talrerex.droiddia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerex.droiddia.diagram.component.LineStyleModelView;
import com.talrerex.gred.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

import unnamed.ImageListAdapter;
import unnamed.ImageListCancelListener;

public class ImageListPreference extends ListPreference {

	private Context context = null;
	private ImageListAdapter styleAdapter = null;
	private LayoutInflater inflater = null;
	private View widgetView = null;
	/**
	 * Replaced on each bind, so it refers to the row view bound last.
	 */
	public LineStyleModelView lineStyleView = null;
	private LayoutInflater dialogInflater;
	public CharSequence[]entryLabels;
	public CharSequence[]entryValues;
	public ArrayList items;
	private SharedPreferences prefs;
	
	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater
		 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		dialogInflater = LayoutInflater.from(context);
		items =  new ArrayList();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefs.edit();
		this.setNegativeButtonText("");
		this.setPositiveButtonText("");
	}
	
	/**
	 * Static form of the instance getDialogInflater, returning the inflater made from the
	 * constructor's context.
	 */
	public static LayoutInflater getDialogInflater(ImageListPreference preference) {
		return preference.dialogInflater;  
	}
	
	public static float[] parseInterval(ImageListPreference pref, 
		String text){
		return parseFloatParams(text);
	}
	
	private static float[] parseFloatParams(String text)
	{
		// A value starting with "solid" gives null. Otherwise the text between the first "(" and
		// the first ")" is split on commas, so "dash(10,5)" gives {10, 5}. Missing or misordered
		// parentheses give null, "()" gives an empty array, and a non-numeric token throws
		// NumberFormatException.
		if (!text.startsWith("solid")) {
			int start = text.indexOf("(");
			int end = text.indexOf(")");
			if(start < end && end > 0)
			{
				text = text.substring(start + 1,end);
				StringTokenizer tokenizer = new StringTokenizer(text, ",");
				float[] floatArray = new float[tokenizer.countTokens()];
				for(int i=0; i< floatArray.length;i++)
				{
					floatArray[i] = Float.parseFloat(tokenizer.nextToken());
				}
				return floatArray;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected void onBindView(View view)
	{
		LineStyleModelView image = (LineStyleModelView)view.findViewById(R.id.lineStyle);
		// An unset key is drawn as "solid", which means a null interval.
		String text = getSharedPreferences().getString(getKey(), "solid");
		image.setInterval(parseFloatParams(text));
		lineStyleView = image;
		super.onBindView(view);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		widgetView = inflater.inflate(R.layout.line_preference_widget_layout, parent, false);
		return widgetView;
	}
	
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		entryLabels = getEntries();
		entryValues = getEntryValues();

		// Entries and values must pair up by index, so a missing array or a length mismatch fails
		// as soon as the dialog is prepared.
		if (entryLabels == null
				|| entryValues == null
				|| entryLabels.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		Context context = this.context;
		// The adapter is created only after entryLabels and entryValues are filled, since it is
		// given this preference.
		styleAdapter = new ImageListAdapter (this);
		builder.setAdapter(styleAdapter, new ImageListCancelListener(this));
	}

	// the dialog's inflater, as ImageListAdapter asks for it
	public LayoutInflater getDialogInflater() {
		return dialogInflater;
	}

	// The rows store the choice through the editor, not setValue, so the entry shown as summary
	// is looked up from the stored value.
	@Override
	public CharSequence getEntry() {
		// A stored value that is not in entryValues gives index -1 and therefore a null entry.
		int i = findIndexOfValue(getSharedPreferences().getString(getKey(), getValue()));
		CharSequence[] labels = getEntries();
		return (i >= 0 && labels != null) ? labels[i] : null;
	}
}
