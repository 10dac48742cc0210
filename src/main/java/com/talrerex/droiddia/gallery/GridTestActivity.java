/*
 * Shows a tree of StencilGroup nodes in a GridView and inserts the picked entry into the
 * DiagramSheet singleton. currentNode is the group on screen. The static focusedNode and savedNode
 * outlive the activity, and savedNode makes the next opening start in the group where a shape was
 * last inserted. A click dispatches on the entry's kind: kind 1 opens a subgroup, kind 2 is either
 * "<back>" or a shape to copy onto the sheet, and kind 3 opens FileDialog to pick a .png or .jpg.
 * Every place here that calls finish() first clears the sheet's gridTestStarted flag.
 */
package com.talrerex.droiddia.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.droiddia.dialogs.FileDialog;
import com.talrerex.droiddia.dialogs.InfoCustomFolderActivity;
import com.talrerex.gred.R;

import java.io.File;

import unnamed.ActivityCancelListener;
import unnamed.DiagramSheet;
import unnamed.DiamondObject;
import unnamed.DrawingCanvas;
import unnamed.EllipseObject;
import unnamed.FilenameConfirmListener;
import unnamed.FreeText;
import unnamed.FreeText2;
import unnamed.RectangleObject;
import unnamed.Shape;
import unnamed.StencilAdapter;
import unnamed.StencilGroup;
import unnamed.StencilGroup2;
import unnamed.StencilGroups;

public class GridTestActivity extends Activity implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener 
{
	public GridView gridView;
	private StencilAdapter adapter;
	
	/**
	 * gridState and stencilIndex drive a two-click selection used only by clicks that no kind
	 * branch returns from. 0 waits for a group, and 1 waits for an item in it.
	 */
	private int gridState = 0;
	
	private int stencilIndex = 0;

	private StencilGroup currentNode = null;
	private static StencilGroup focusedNode = null;
	private static StencilGroup savedNode = null;
	
	public Shape editingElement = null;
	
	
	
	private void refreshGrid() {
		// Thumbnails and names come from the same node, so grid positions line up with
		// currentNode.children.
		adapter.setContent(currentNode.renderThumbnails(), currentNode.getNames());
		gridView.setAdapter(adapter);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 300 from FileDialog adds an image, and the request code is not checked.
		// The gallery finishes whatever the result, so cancelling the file picker also closes it.
		if (resultCode == 300)
		{
			Bundle b = data.getExtras();
			String filePath = b.getString("path");
			String fileName = b.getString("file");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DiagramSheet.getInstance((View) null).view.getContext());
			SharedPreferences.Editor spEditor = sp.edit();
			
			// The folder is remembered so that the next image pick starts there.
			spEditor.putString("last_image_path", filePath);
			spEditor.commit();
			
			DiagramSheet.getInstance((View) null).addImageFile(new File(fileName));
		}
		DiagramSheet.getInstance((View) null).gridTestStarted = false;
		finish();
	}


	@Override
	public void onBackPressed() 
	{
		// The Back key goes up one group, and it closes the gallery only at the root.
		if (currentNode.parent != null)
		{
			currentNode = currentNode.parent;
			focusedNode = currentNode;
			refreshGrid();
		}
		else
		{
			DiagramSheet.getInstance((View) null).gridTestStarted = false;
			finish();
		}
		
	}

	@Override
	public void onClick(DialogInterface dia, int which) {
		gridView = null;
		DiagramSheet.getInstance((View) null).gridTestStarted = false;
		finish();			
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_view);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new StencilAdapter(this);
		
		// The root is initialised on every creation. A group saved by an earlier insertion is then
		// reopened in place of the root.
		StencilGroup.initRoot();
		if (savedNode==null)
			currentNode = StencilGroup.root;
		else
			currentNode = savedNode;
		
		focusedNode = currentNode;
		
		currentNode.expand();
		refreshGrid();
		
		
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(this);
	}
	
	
	
	public void onItemClick(AdapterView arg0, View arg1, int position, long id) 
    {
		
		StencilGroup page = (StencilGroup) currentNode.children.get(position);
		
		if (page.kind == 1)
		{
			focusedNode = page;
			currentNode = page;
			// When expand() reports false, the view goes back to the parent group and an info
			// screen is started from the main activity.
			if (!currentNode.expand())
			{
				focusedNode = page.parent;
				currentNode = focusedNode;
				currentNode.expand();
				Intent info_dialog = new Intent(DrawingCanvas.sheet.view.getContext(),InfoCustomFolderActivity.class);
	    		DroidDiaActivity.instance.startActivity(info_dialog);
				return;
			}
			//refresh gridview
			refreshGrid();
			return;
		}
		
		if (page.kind == 3)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String path =  sp.getString("last_image_path", "/");
			
			Intent i = new Intent(this, FileDialog.class);
			Bundle b = new Bundle();
			b.putString("fileFilter", ".png;.jpg");
			b.putString("path", path);
			i.putExtras(b);
			startActivityForResult(i, 300);
			
			return;
		}
		
		if (page.kind == 2)
		{
			if (page.name.equals("<back>"))
			{
				// At the root this block is empty, so the click falls through to the gridState
				// code below.
				if (currentNode.parent==null)
				{
					// this is the root
				}
				else
				{
					StencilGroup childNode = currentNode;
					currentNode = currentNode.parent;
					focusedNode = currentNode;
					refreshGrid();
					
					gridState = 0;
					
					// release() empties only the "custom images" group, so it reads its folder again.
					childNode.release();
					
					return;
				}
			}
			else
			{
				// The group on screen is remembered here, so the next gallery opening returns to
				// it.
				savedNode = focusedNode;
				
				DiagramSheet sheet = DiagramSheet.getInstance((View) null);
				Shape e = page.shape.copy();
				e.setMapper(sheet);
				sheet.addComponentAtCenter(e);
				// Offsets of -1 mean the entry's own size: pools, lanes and unit-step arrows read a
				// -1 size as a real one.
				if (page.offsetX != -1)
				e.resize(page.offsetX, page.offsetY);
				e.setThickness(0);
				
				
				// A text shape stays on the sheet while this dialog asks for its text. The gallery
				// is not finished here, and the public editingElement holds the shape while the
				// dialog is open.
				if ((e instanceof FreeText) || (e instanceof FreeText2))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(null);
					LayoutInflater inflater = getLayoutInflater();
				    View	adbView = inflater.inflate(R.layout.edit_text_dialog_layout, (ViewGroup) findViewById(R.id.layout_root));
				    EditText text1 = (EditText) adbView.findViewById(R.id.resX);
					dialog.setView(adbView);
					dialog.setPositiveButton("Ok", new FilenameConfirmListener(this, text1));
					dialog.setOnCancelListener(new ActivityCancelListener(this));
					editingElement = e;
					editingElement.snapToGrid();
					dialog.show();
				}
				else
				{
					gridView = null;
					sheet.gridTestStarted = false;
					finish();		
				}
					
				return;
			}
		}
	

    	Log.d("position",	position+" "+id);
  
    	// The first click records the group; stencilIndex keeps its old value when that click is
    	// at position 0. The second click inserts the item. For example, clicks at 2 and then 0
    	// add image 0 of StencilGroups group 2.
    	if (gridState == 0) // free state
    	{
    		gridState = 1;
    		if (position != 0)
    			stencilIndex = position;    		
    	}
    	else if (gridState == 1)
    	{
    		DiagramSheet sheet = DiagramSheet.getInstance((View) null);
        	
        	StencilGroup2 sg = StencilGroups.getGroup(stencilIndex);
        	// Group 1 builds shapes directly at positions 0 to 3: a rectangle, a diamond and
        	// ellipses with 1f and 2f, each 10 by 10 with the text "text". Any other position adds
        	// nothing but still closes the gallery.
        	if (stencilIndex == 1)
        	{
        		switch (position) {
        		case 0:
        			RectangleObject rect = new RectangleObject(0,0,10,10,1,sheet);
        			rect.setText("text");
        			sheet.addComponentAtCenter(rect);
        			break;
        		case 1:
        			DiamondObject diam = new DiamondObject(0,0,10,10,1,sheet);
        			diam.setText("text");				
        			sheet.addComponentAtCenter(diam);
        			break;
				case 2:
					EllipseObject ellipse1 = new EllipseObject(0,0,10,10,1,sheet, 1f);
					ellipse1.setText("text");				
					sheet.addComponentAtCenter(ellipse1);
					break;
				case 3:
					EllipseObject ellipse2 = new EllipseObject(0,0,10,10,1,sheet, 2f);
					ellipse2.setText("text");				
					sheet.addComponentAtCenter(ellipse2);
					break;		
        		default:
        			break;
        		}
        	}
        	else
        		DiagramSheet.getInstance((View) null).addBitmapComponent(sg.getImageIds()[position], sg.getNames()[position]);
        	
        	gridView = null;
        	sheet.gridTestStarted = false;
        	finish();
		}  	
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The two-click state is stored under the keys "gridState" and "stencilIndex".
		outState.putInt("gridState", this.gridState);
		outState.putInt("stencilIndex", this.stencilIndex);
		
		super.onSaveInstanceState(outState);
	}
}
