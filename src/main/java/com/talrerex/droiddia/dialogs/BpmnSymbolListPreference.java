/*
 * Lets the user choose a flow-chart symbol type in the settings screen, showing the stored choice
 * as a drawn symbol. The stored value is a decimal type number; createSymbol turns it into a
 * FlowSymbol drawn with two paints owned by this preference, and onBindView hands it to the
 * BpmnSymbolModelView in the row widget. Opening the row builds its list from
 * BpmnSymbolListAdapter and BpmnSymbolClickListener, and getEntry reports the label for the stored
 * value.
 */
package com.talrerex.droiddia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerex.droiddia.diagram.component.bpmn.BpmnSymbolModelView;
import com.talrerex.gred.R;

import java.util.ArrayList;

import unnamed.BpmnSymbolClickListener;
import unnamed.BpmnSymbolListAdapter;
import unnamed.FlowSymbol;

public class BpmnSymbolListPreference extends ListPreference {
    private Context context=null;
    private BpmnSymbolListAdapter adapter=null;
    private LayoutInflater inflater=null;
    private LayoutInflater dialogInflater;
	private View widgetView=null;
	public BpmnSymbolModelView symbolView=null;
    private SharedPreferences prefs;
	public CharSequence[] entries;
	public CharSequence[] entryValues;
	public ArrayList symbols;
	private Paint fillPaint;
	private Paint strokePaint;
    public BpmnSymbolListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One fill paint and one stroke paint are shared by every symbol this preference creates:
        // a white anti-aliased fill and a 1 px black anti-aliased outline.
        fillPaint=new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		strokePaint=new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);

        inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
	    this.context = context;
	    this.dialogInflater = LayoutInflater.from(context);
	    this.symbols=new ArrayList();
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    this.prefs.edit();
 	    setNegativeButtonText("");
	    setPositiveButtonText("");      

	    	        
    }

   
    public static LayoutInflater getInflater(BpmnSymbolListPreference preference){
    	return preference.dialogInflater;
    }
    
    /**
     * Unlike the arrow preference, creating a symbol needs the instance, because the symbol is
     * drawn with its paints.
     */
    public static FlowSymbol getSymbol(BpmnSymbolListPreference preference, String key){
    	return preference.createSymbol(key);
    }

    /**
     * 0 returns null; every other number goes to FlowSymbol.obtain as the type, and the symbol is
     * sized 30 by 30 to fit the 5 px inset of BpmnSymbolModelView. A non-numeric string makes
     * parseInt throw NumberFormatException.
     */
    private FlowSymbol createSymbol(String value) {
    	FlowSymbol symbol=null;
    	int type=Integer.parseInt(value);
    	switch(type){
		case 0:
			symbol=null;
			break;
		default:
			symbol=FlowSymbol.obtain(type,fillPaint,strokePaint);
			symbol.shape.setSize(30, 30);
			symbol.shape.setScale(1f, 0);
		}  
		return symbol;
    }
    
    @Override
    protected void onBindView(View view) {
          
          BpmnSymbolModelView tv=(BpmnSymbolModelView)view.findViewById(R.id.taskType);
          // An unset preference falls back to "1", so type 1 is previewed until something is
          // stored.
          tv.setSymbol(createSymbol(getSharedPreferences().getString(this.getKey(), "1")));
		  symbolView=tv;
          super.onBindView(view);
           
        }
    @Override
    protected View onCreateView(ViewGroup parent) {
    	widgetView=inflater.inflate(R.layout.bpmn_preference_widget_layout, parent,false);
    	return widgetView;
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	
		entries = getEntries();
        entryValues = getEntryValues();
        
        // entries and entryValues are parallel arrays, so their lengths must match before the
        // adapter reads them.
        if (entries == null || entryValues == null || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        
    	Context c=context;
        adapter=new BpmnSymbolListAdapter(this);
        DialogInterface.OnClickListener b=new BpmnSymbolClickListener(this);
    	builder.setAdapter(adapter, b);
    }

	// The rows store the choice through the editor, not setValue, so the entry shown as summary
	// is looked up from the stored value.
	@Override
	public CharSequence getEntry() {
		// Uses getValue only when the key has no stored value; an unmatched value gives index -1
		// and a null entry.
		int i = findIndexOfValue(getSharedPreferences().getString(getKey(), getValue()));
		CharSequence[] labels = getEntries();
		return (i >= 0 && labels != null) ? labels[i] : null;
	}
}
