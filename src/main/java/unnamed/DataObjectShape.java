/*
 * Defines a diagram shape that builds its outline from parsed path segments, keeps its proportions
 * when resized, and can carry a small symbol at its top or bottom. Construction runs initGraphics
 * to assemble the geometry, the connector points and the optional symbol. fromJson rebuilds a
 * shape from a saved JSON object, and write appends the object type to the superclass output.
 * Preferences move through SharedPreferences: savePreferences writes every editable property in
 * one commit, loadPreference applies one key per call, and setupPreferences fills in summaries on
 * the preference screen. copy produces an offset duplicate, and initialize creates fresh geometry
 * and the two paints that initGraphics styles.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;
import com.talrerex.gred.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataObjectShape extends SymbolText implements MenuOwner, PreferenceConfigurable {

	/**
	 * Chooses the symbol that initGraphics attaches: 1 and 2 give a top symbol, 3 gives a bottom
	 * symbol, and any other value gives none. write saves it as "object_type".
	 */
	private int objectType = 0;
	

	public DataObjectShape() 
	{		
		// Sets only the aspect flag; no geometry or paints are built here.
		keepAspectRatio = true;
	}
	
	public DataObjectShape(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int objectType,
			DiagramSheet mapper) 
	{
		// Passes 0 and null for the two superclass arguments that follow fillStyle.
		super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, 0, null, mapper);
		type = "bpmn.artifact.dataobject";
		keepAspectRatio = true;
		this.objectType = objectType;
		
		initGraphics();
	}
	/**
	 * Used by fromJson and copy, which set line, fill and text properties afterwards and then call
	 * rebuild.
	 */
	private DataObjectShape(int x, int y, int width, int height, int zIndex, int objectType,
			DiagramSheet mapper) 
	{
		super(x, y, width, height, zIndex, mapper);		
		keepAspectRatio = true;
		type = "bpmn.artifact.dataobject";
		this.objectType = objectType;		
		
		initGraphics();
	}

	
	/**
	 * The outline is added twice, in mode 0 and mode 1, with an extra path in mode 1. The geometry
	 * is then moved, and mode -1 segments are added for the guide and anchor points. Four
	 * connectors are added last, and the shape is sized to width and height.
	 */
	private void initGraphics() 
	{
	     geometry = new ShapePath();

    	strokePaint.setStrokeWidth(symbolStrokeWidth);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint4.setStyle(Paint.Style.FILL);
		fillPaint4.setColor(fillColor);
		fillPaint4.setAntiAlias(true);

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);
   		
	     PathBuilder sp1 = new PathBuilder();
	         sp1.parse("m 222.5,60.5 21,0 14,14 0,41 -35,0 z");
	         sp1.setMode(0);
	         // The bounds of the parsed outline serve as the end point for all three outline
	         // paths, so they share one reference size.
	         float[] ends = sp1.computeBounds();
	         sp1.setEnd( ends[0], ends[1]);
	    geometry.addSegmentAt(0, 0, sp1);	         
	         
         PathBuilder sp1f = new PathBuilder();
             sp1f.parse("m 222.5,60.5 21,0 14,14 0,41 -35,0 z");
             sp1f.setEnd( ends[0], ends[1]);
             sp1f.setMode(1);
         geometry.addSegment(sp1f);
         
        PathBuilder sp2r = new PathBuilder();
             sp2r.parse("m 243.5,60.5 0,14 14,0");
             sp2r.setEnd( ends[0], ends[1]);
             sp2r.setMode(1);
         geometry.addSegmentAt(0, 0, sp2r);
         
         geometry.close();
         geometry.moveTo(35.0F, 55.0F);
         // Bounds are read after moveTo, so the guide points and connectors below are placed
         // relative to the moved outline.
         float[] max = geometry.getBounds();
         
         PathBuilder ps = new PathBuilder();
         ps.setPoint(12, 12, null);
         ps.setPoint(24, 24, null);
         ps.setEnd(max[0], max[1]);
         ps.setMode(-1);
    	geometry.insertSegment(0, 0, ps);  
    	
    	PathBuilder pp = new PathBuilder();
         pp.setPoint(5, 5, new byte[]{1,4});
         pp.setEnd(max[0], max[1]);
         pp.setMode(-1);
         // Kept in topSymbolPoints and also added to the geometry.
         topSymbolPoints = pp;
        geometry.addSegmentAt(0, 0, pp);
        
    	PathBuilder bp = new PathBuilder();
        // Horizontally centred minus 5 and 12 above the bottom edge; for bounds of 40 by 60 the
        // point is (15, 48).
        bp.setPoint((float) max[0]/2 - 5, max[1]-12, new byte[]{3,5});
        bp.setEnd(max[0], max[1]);
        bp.setMode(-1);
        bottomSymbolPoints = bp;
       geometry.addSegmentAt(0, 0, bp);
         
         // Each connector sits at the midpoint of an edge (top, right, bottom, left) and is also
         // registered through addPoint with index 1 to 4. For bounds of 40 by 60 the points are
         // (20,0), (40,30), (20,60) and (0,30).
         PathBuilder e = new PathBuilder();
         e.setPoint(max[0]/2, 0, null); 
          // Target point with handle info
          addPoint((int)(max[0]/2), (int)0, 1, 0);
         e.setPoint((max[0]), max[1]/2, null); 
          // Target point with handle info
          addPoint((int)max[0]  , (int)(max[1]/2), 2, 0);
         e.setPoint(max[0]/2, max[1], null); 
          // Target point with handle info
          addPoint((int)(max[0]/2), (int)max[1], 3, 0);
         e.setPoint(0, max[1]/2, null); 
          // Target point with handle info
          addPoint( 0, (int)(max[1]/2), 4, 0);
         ends = e.computeBounds();
         e.setEnd(max[0], max[1]);
    	geometry.addConnectors(e);
		geometry.lineTo((int)max[0], (int)max[1]);

		
    	max = geometry.getBounds();
		geometry.lineTo(width, height);

		// The outline draws with fillPaint and linePaint, so this width of 1 reaches only the
		// symbols below, which share strokePaint.
		strokePaint.setStrokeWidth(1);
		
		// Values other than 1, 2 and 3 leave both symbols as they were.
		switch( objectType )
		{
		case 1:
			topSymbol = FlowSymbol.obtain(25, fillPaint4, strokePaint);
			topSymbol.shape.moveTo(10.0F, 10.0F);
			break;
		case 2:
			topSymbol = FlowSymbol.obtain(26, fillPaint4, strokePaint);
			topSymbol.shape.moveTo(10.0F, 10.0F);
			break;
		case 3:
			bottomSymbol = FlowSymbol.obtain(12, fillPaint4, strokePaint);
			bottomSymbol.shape.moveTo(10.0F, 10.0F);
			break;
		}
	
	}

	/**
	 * Reads required keys x, y, width, height, z, alpha and type, plus the line and fill objects
	 * with their color, size and style. A missing required key throws JSONException, which is
	 * printed. The result is then null if the failure came before construction, or a partly
	 * configured shape if it came after.
	 */
	public static DataObjectShape fromJson(JSONObject jo,
			DiagramSheet mapper) 
	{
		DataObjectShape o = null;
		try {	
			int x = jo.getInt("x");
			int y = jo.getInt("y");
			int width = jo.getInt("width");
			int height = jo.getInt("height");
			int z = jo.getInt("z");
			int alpha = jo.getInt("alpha");
			int roundr = jo.optInt("roundr");
			String type = jo.getString("type");
			String snap = jo.optString("snap");
			int objectType = jo.optInt("object_type");
			
			// optString yields an empty string when "snap" is absent, so the snapping defaults to
			// "center".
			if (snap.length() == 0)
				snap = "center";
			alpha = jo.optInt("alpha");
			
			o = new DataObjectShape(x, y, width, height, z, objectType, mapper);
			o.type = type;
			o.roundRadius = roundr;
			
			o.setAlignment(snap);
			o.setAlpha(alpha);
			
			JSONObject text = jo.optJSONObject("text");
			if (text != null)
			{
				String t = text.optString("text");
				String ff = text.optString("font_family");
				int fs = text.optInt("height");
				int typeface = text.optInt("typeface");
				String labelPosition = text.optString("label_position");
				// A missing alignment becomes an empty string rather than null before it is
				// lowercased.
				String halign = text.optString("align_horizontal").toLowerCase();
				text.optInt("align_vertical");
				int color = text.optInt("color");
				o.fontColor = color;
				o.setFontSize(fs);
				o.setFontStyle(typeface);
				
				o.setTextAlign(halign);
				o.setFontFamily(ff);
				o.setPosition(labelPosition);
				o.setText(t);
				 
			}
			
			JSONObject line = jo.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineSize = line.getInt("size");
			String linePattern = line.optString("style");
			
			// An empty or absent style keeps the constructor's default line pattern.
			if( linePattern!=null && linePattern.length() > 0)
				o.setLinePattern(linePattern);
			
			o.lineColor = lineColor;
			o.lineSize = lineSize;
		
			JSONObject fill = jo.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");		
			o.fillColor = fillColor;
			o.setFillStyleIndex(fillStyle);
			
			// Rebuilt after the line and fill values are set and before the symbol and final size
			// are applied.
			o.rebuild();
			
			// A "bpmn" object replaces any top symbol that initGraphics chose from objectType. A
			// missing "symbol" key reads as 0, and the result of obtain is null-checked before it
			// is positioned.
			JSONObject bpmn = jo.optJSONObject("bpmn");
			if( bpmn != null )
			{
				int symbol = bpmn.optInt("symbol");
				o.topSymbol = FlowSymbol.obtain(symbol, o.fillPaint4, o.strokePaint);
				if( o.topSymbol != null ) 
				{
					int t = o.topSymbol.getType();
					if( t != 36 ) 
						t = o.topSymbol.getType();
					
					o.topSymbol.shape.moveTo(10.0F, 10.0F);
				}
			}
		
			
			// Sizing is applied last, after rebuild and the symbol, using the stored width and
			// height.
			o.resize(width, height);
			o.setThickness(0);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return o;
	}

	/**
	 * Only draw mode 1 produces a grid: a 3 by 3 layout with eight buttons, action ids 1 to 8. Any
	 * other mode returns null, and layout is skipped in that case.
	 */
	@Override
	public ButtonGrid buildMenu(int buttonDrawMode, int density) 
	{
		ButtonGrid t = null;
		switch (buttonDrawMode) {
		case 1:
			t = new ButtonGrid(3, 3);
			t.setDensity(density);
			t.setButton(0, 0, 1,
					"ui_button_clone");
			
			t.setButton(1, 0, 2,
					"ui_button_resize");
			t.setButton(2, 0, 3,
					"ui_button_zindex");
			t.setButton(0, 1, 4,
					"ui_button_text");

			t.setButton(1, 1, 5, "ui_button_preference");
			t.setButton(2, 1, 8,
					"ui_button_line");
			
			t.setButton(1, 2, 6,
					"ui_button_delete");
			t.setButton(2, 2, 7, "ui_button_no");
			break;
			
		}
		if (t != null)
			t.loadAndLayout();
		return t;

	}

	@Override
	public void savePreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("object_fill_color", fillColor);
		editor.putString("object_fill_style", getFillStyle());
		editor.putInt("object_font_color", fontColor);
		editor.putString("object_font_size", "" + fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family", fontFamily);
		editor.putString("object_font_style", "" + fontStyle);
		editor.putString("object_text_align", getTextAlign());
		editor.putString("object_snapping", getAlignment());
		editor.putInt("object_line_color", lineColor);
		editor.putString("object_round_radius", "" + roundRadius);
		editor.putString("object_line_size", "" + lineSize);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", getLinePattern());
		editor.putString("object_label_position", getLabelPosition());
		
		int symbol = 0;
		if( topSymbol != null ) symbol = topSymbol.getType();
		editor.putString("bpmn_activity_type", ""+symbol);		
		editor.commit();
	}

	@Override
	public void loadPreference(SharedPreferences prefs,
			String prefID) {		

		// Applies exactly one key per call; an unmatched key only resets the thickness. Font
		// changes re-run layoutText. Apart from alpha, a non-numeric stored value makes
		// Integer.parseInt throw NumberFormatException.
		if( prefID.equals("object_fill_color")) fillColor = prefs.getInt( prefID, 0xffffff );
		else if( prefID.equals("object_fill_style"))  setFillStyle( prefs.getString( prefID, "solid" ) );
		else if( prefID.equals("object_font_color")) fontColor = prefs.getInt( prefID, 0xffffff );
		else if( prefID.equals("object_line_color")) lineColor = prefs.getInt( prefID, 0xffffff );
		else if( prefID.equals("object_text"))  setText(prefs.getString( prefID, null ) );
		else if( prefID.equals("object_font_family")) { setFontFamily(prefs.getString(prefID, "sans-serif")); layoutText(); }
		else if( prefID.equals("object_font_size")) { setFontSize(Integer.parseInt(prefs.getString(prefID, "24"))); layoutText(); }
		else if( prefID.equals("object_font_style")) { setFontStyle(Integer.parseInt(prefs.getString(prefID, "0")));  layoutText(); }
		else if( prefID.equals("object_round_radius"))  roundRadius = Integer.parseInt(prefs.getString(prefID, "10"));
		else if( prefID.equals("object_line_size")) lineSize = Integer.parseInt(prefs.getString(prefID, "1"));		
		else if( prefID.equals("object_text_align")) setTextAlign( prefs.getString(prefID, "center") );
		else if( prefID.equals("object_text_align_vertical")) setTextAlignVertical(prefs.getString(prefID, "center") );
		else if( prefID.equals("object_snapping") ) setAlignment(prefs.getString(prefID, "center") );	
		else if( prefID.equals("object_line_pattern") ) setLinePattern(prefs.getString(prefID, "solid") );

		else if( prefID.equals("object_alpha") )
		{

			int a;
			try
			{
				a = Integer.parseInt( prefs.getString(prefID, "255" ) );
			} catch ( NumberFormatException e)
			{ a = 255; }
			
			// A value of "300" or "abc" both end up as 255, so alpha always stays between 0 and
			// 255.
			if( a > 255 || a < 0 ) a = 255;
			setAlpha( a );
		}
		else if( prefID.equals("bpmn_activity_type") ) 
		{
			// A value of 0 removes the top symbol. Any other value obtains a new symbol with the
			// shared paints and offsets it by 10,10.
			int t = Integer.parseInt(prefs.getString(prefID, "0" ));
			if( t == 0 )
				topSymbol = null;
			else
			{
				topSymbol = FlowSymbol.obtain(t, fillPaint4, strokePaint);
				topSymbol.shape.moveTo(10.0F, 10.0F);
			}
				
		}
		
		else if( prefID.equals("object_label_position") )
				setPosition( prefs.getString(prefID, "bottom" ) );
		// Runs after every key, including keys that matched no branch.
		setThickness(0);
		
	}

	@Override
	public void write(JsonWriter writer) throws IOException 
	{
		// The superclass fields come first; "object_type" is appended so that fromJson's optInt
		// can read it back.
		super.write(writer);
		writer.name("object_type").value(objectType);
		
	}

	@Override
	public void setupPreferences(PreferencesActivity js, boolean onEvent) {
		if (onEvent)
			js.addPreferencesFromResource(R.xml.bpmn_event_text_object_prefs);
		else
			js.addPreferencesFromResource(R.xml.bpmn_artifact_object_prefs);
		
		PreferenceScreen ps = js.getPreferenceScreen();
		int count = ps.getPreferenceCount();
		for (int i = 0; i < count; i++) {
			Preference p = ps.getPreference(i);					
			if( p instanceof PreferenceGroup )
			{
				PreferenceGroup g = (PreferenceGroup)p;
				int count2 = g.getPreferenceCount();
				for( int i2 = 0; i2 < count2; i2++)
				{
					Preference p2 = g.getPreference(i2);
					if( p2 instanceof Preference && p2.getKey().contains("color"))
						continue;
					else if( p2 instanceof CheckBoxPreference )
						continue;
					else if( p2 instanceof ListPreference )
							p2.setSummary(((ListPreference)p2).getEntry());
					else if( p2 instanceof Preference )
												p2.setSummary(p2.getSharedPreferences().getString(p2.getKey(), ""));
				}
			}
			else if( p instanceof ListPreference )
				p.setSummary(((ListPreference)p).getEntry());
			else if( p instanceof CheckBoxPreference )
				continue;
			else if( p instanceof Preference && p.getKey().contains("color"))
				continue;
			else if( p instanceof ColorPreference )
				continue;
			else p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
		}
	}

	@Override
	public Shape copy() {
		// Offset down-left by 30; an original at (100,100) is copied to (70,130). A new TextLabel
		// is created only when there is non-empty text.
		DataObjectShape data = new DataObjectShape(this.posX-30, this.posY+30, width, height, zIndex, objectType, mapper);
		data.geometry.lineTo(width, height);
		data.fillColor = fillColor;
		data.setFillStyle(getFillStyle());
		data.setAlpha(alpha);		
		data.roundRadius = roundRadius;
		if( text!=null && text.length() > 0 )
		{
			data.textRenderer = new TextLabel();
		}
		data.setFontSize(fontSize);
		data.setFontStyle(fontStyle);
		data.setFontFamily(fontFamily);
		data.setPosition( getLabelPosition() );
		data.setTextAlign( getTextAlign() );
		data.resize(width, height);
		data.setText(text);
		data.setZIndex(zIndex);
		data.fontColor = fontColor;
		data.lineSize = lineSize;
		data.lineColor = lineColor;
		data.container = container;
		data.setLinePattern(getLinePattern());
		data.rebuild();
        // The copied symbols replace any that the constructor created from objectType.
        if( topSymbol!= null )
        	data.topSymbol = topSymbol.copy();
        if( bottomSymbol!= null )
        	data.bottomSymbol = bottomSymbol.copy();
		data.resize(width, height);
		data.setThickness(0);
		return data;
	}

	@Override
	public void initialize() {
		// The new paints copy their settings from linePaint and fillPaint, so strokePaint and
		// fillPaint4 are separate objects whose changes do not reach the originals.
		geometry = new ShapePath();

		strokePaint = new Paint(linePaint);
    	strokePaint.setStrokeWidth(symbolStrokeWidth);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint4 = new Paint(fillPaint);
		fillPaint4.setStyle(Paint.Style.FILL);
		fillPaint4.setColor(fillColor);
		fillPaint4.setAntiAlias(true);
	}

}
