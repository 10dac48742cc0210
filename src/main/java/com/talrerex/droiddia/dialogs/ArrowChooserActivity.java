/*
 * Lists the strings of the string-array resource whose id arrives as the arrowLibrary extra, and
 * applies the tapped line style to DiagramSheet.lastLine before closing.
 */
package com.talrerex.droiddia.dialogs;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talrerex.gred.R;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.ArrowChooserAdapter;
import unnamed.DiagramSheet;

public class ArrowChooserActivity extends ListActivity {
	private List items=null;
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
	    setContentView(R.layout.list_layout);
	    int list=0;
	    Bundle extras = getIntent().getExtras();
	    list = extras.getInt("arrowLibrary");
	    items=  Arrays.asList(this.getResources().getStringArray(list));    

		// items is filled before the adapter is created, so getItems already returns the list by
		// then.
		setListAdapter(new ArrowChooserAdapter(this));

	}
	public static List getItems(ArrowChooserActivity activity){
		return activity.items;
	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    
	    String style=(String)items.get(position); 
	    // Each item holds four ';'-separated fields in a fixed order: start arrow, end arrow, line
	    // pattern, line color. Fewer fields make nextToken throw NoSuchElementException, and a
	    // color Color.parseColor cannot read throws IllegalArgumentException.
	    StringTokenizer t=new StringTokenizer(style, ";");
	    String start=t.nextToken();
	    DiagramSheet.lastLine.setStartArrowType(start);
	    String end=t.nextToken();
	    DiagramSheet.lastLine.setEndArrowType(end);
	    String line=t.nextToken();
	    DiagramSheet.lastLine.setLinePattern(line);
	    String color=t.nextToken();
	    DiagramSheet.lastLine.setLineColor(Color.parseColor(color));
	    // finish returns to the caller once all four fields are applied.
	    finish();
	    
	}

}
