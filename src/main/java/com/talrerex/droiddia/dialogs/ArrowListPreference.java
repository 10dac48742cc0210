/*
 * Shows an arrow-head choice in the settings screen with a drawn preview instead of plain text.
 * The stored value is a decimal string that createArrow turns into an ArrowHead, which onBindView
 * gives to the arrowStyle view inside the widget inflated by onCreateView. Opening the row builds
 * its list from ArrowListAdapter and ArrowListClickListener, and getEntry finds the summary label
 * from the stored value.
 */
package com.talrerex.droiddia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerex.droiddia.diagram.arrow.ArrowStyleModelView;
import com.talrerex.gred.R;

import java.util.ArrayList;

import unnamed.ArrowHead;
import unnamed.ArrowListAdapter;
import unnamed.ArrowListClickListener;
import unnamed.CircleArrowHead;
import unnamed.CircleEndArrow;
import unnamed.DiamondArrowHead;
import unnamed.FilledArrow;
import unnamed.FilledArrow2;
import unnamed.OpenArrow;
import unnamed.OpenArrow2;
import unnamed.OpenArrowHead;

public class ArrowListPreference extends ListPreference {

    private Context context=null;
    private ArrowListAdapter adapter=null;
    private LayoutInflater inflater=null;
    private LayoutInflater dialogInflater;
	private View widgetView=null;
	public ArrowStyleModelView arrowView=null;
    private SharedPreferences prefs;
	public CharSequence[] entries;
	public CharSequence[] entryValues;
	public ArrayList arrows;

    public ArrowListPreference(Context context, AttributeSet attrs) {
        super(context, attrs); 
        inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
	    this.context = context;
	    this.dialogInflater = LayoutInflater.from(context);
	    this.arrows=new ArrayList();
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    this.prefs.edit();
 	    // Empty button texts keep the dialog from showing OK and Cancel buttons, so the choice is
 	    // made by tapping a row.
 	    setNegativeButtonText("");
	    setPositiveButtonText("");      

	    	        
    }

   
    public static LayoutInflater getInflater(ArrowListPreference preference){
    	return preference.dialogInflater;
    }
    /**
     * The preference argument is not used; key is passed straight to createArrow as the value
     * string.
     */
    public static ArrowHead getArrow(ArrowListPreference preference, String key){
    	return createArrow(key);
    }
    /**
     * Maps the stored value to a new arrow head: 1 to 8 each pick one class, all built with the
     * same arguments and enlarged 1.5 times. 0 or any number outside 1 to 8 returns null, and a
     * non-numeric string makes parseInt throw NumberFormatException. For example "5" gives a
     * DiamondArrowHead.
     */
    private static ArrowHead createArrow(String value) {
    	ArrowHead arrow=null;
    	switch(Integer.parseInt(value)){
		case 0:
			arrow=null;
			break;
		case 1:	
			arrow=new FilledArrow(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 2:
			arrow=new OpenArrowHead(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 3:
			arrow=new CircleArrowHead(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 4:
			arrow=new CircleEndArrow(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 5:
			arrow=new DiamondArrowHead(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 6:
			arrow=new OpenArrow(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 7:
			arrow=new FilledArrow2(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		case 8:
			arrow=new OpenArrow2(2,20,10, Color.BLACK,Color.BLACK,255);
			arrow.scale(1.5f);
			break;
		}  
		return arrow;
    }
    @Override
    protected void onBindView(View view) {
          ArrowStyleModelView tv=(ArrowStyleModelView)view.findViewById(R.id.arrowStyle);
          // An unset preference falls back to "1", so the row previews the case 1 arrow until a
          // choice is stored.
          tv.setArrow(createArrow(getSharedPreferences().getString(this.getKey(), "1")));
		  arrowView=tv;

          super.onBindView(view);
           
        }
    @Override
    protected View onCreateView(ViewGroup parent) {
		Log.d("pr", "onCreateView");

    	widgetView=inflater.inflate(R.layout.arrow_preference_widget_layout, parent,false);
    	return widgetView;
    }
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	
		entries = getEntries();
        entryValues = getEntryValues();
        
        // entries and entryValues are parallel, one label per stored value, so a length mismatch
        // is rejected before the adapter is built.
        if (entries == null || entryValues == null || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        
    	Context c=context;
        adapter=new ArrowListAdapter(this);
        DialogInterface.OnClickListener b=new ArrowListClickListener(this);
    	builder.setAdapter(adapter, b);
    }

	// The rows store the choice through the editor, not setValue, so the entry shown as summary
	// is looked up from the stored value.
	@Override
	public CharSequence getEntry() {
		// Falls back to getValue when nothing is stored under the key. A stored value found at
		// index i of entryValues returns entries[i]; an unmatched value gives -1 and a null entry.
		int i = findIndexOfValue(getSharedPreferences().getString(getKey(), getValue()));
		CharSequence[] labels = getEntries();
		return (i >= 0 && labels != null) ? labels[i] : null;
	}
}
