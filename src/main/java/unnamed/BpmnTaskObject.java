/*
 * Represents a BPMN task as a rounded-rectangle diagram shape that carries an optional symbol at
 * its top and up to four symbols along its bottom. initialize builds the outline, the symbol
 * attachment points and twelve connector handles, and creates the two paints that every symbol is
 * obtained with. fromJson and copy create instances through the private constructor and then set
 * appearance, text and symbols. savePreferences and loadPreference move the same settings to and
 * from SharedPreferences, and setupPreferences prepares the settings screen that edits them.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;
import com.talrerex.gred.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BpmnTaskObject extends SymbolLine implements PreferenceConfigurable {

	/**
	 * Build default object
	 */
	public BpmnTaskObject() {
		// Every constructor turns keepAspectRatio off; this one alone leaves type as the
		// superclass sets it.
		keepAspectRatio = false;
	}

	/**
	 * Create new instance; the arguments are passed on in TextObject's order
	 * @param lp line pattern
	 * @param tx text
	 */
	public BpmnTaskObject(int x, int y, int w, int h, int z, int lw, int r, 
			int lc, String lp, int fc, int fs, int tc, String tx, DiagramSheet ctx) {
		super(x, y, w, h, z, lw, r, lc, lp, fc, fs, tc, tx, ctx);
		type = "bpmn.task";
		keepAspectRatio = false;
	}
	
	/**
	 * Create new instance at the given position 
	 * @param x coodinate X
	 * @param y coordinate Y
	 * @param w width of object
	 * @param h height of object
	 * @param z z-index of element
	 * @param ctx diagram context
	 */
	private BpmnTaskObject(int x, int y, int w, int h, int z, DiagramSheet ctx) {
		// Used by fromJson and copy, which set every appearance field themselves after
		// construction.
		super(x,y,w,h,z,ctx);
		keepAspectRatio = false;
		type = "bpmn.task";
	}
	
    /*
	 * Object builder
	 * 
	 * @param json json object
	 * @param ctx diagram context
	 * @return new instance of object
	 */    
	public static BpmnTaskObject fromJson( JSONObject json, DiagramSheet ctx ) {
		// Stays null if a key read before construction is missing, so JSON lacking x, y, width,
		// height, z, alpha or type yields null; a JSONException after construction returns the
		// object configured up to that point.
		BpmnTaskObject ob = null;

		try {

			// Plain geometry 
			int x = json.getInt("x");
			int y = json.getInt("y");
			int w = json.getInt("width");
			int h = json.getInt("height");
			int z = json.getInt("z");
			int a = json.getInt("alpha");
			int r = json.optInt("roundr");
			// The stored type string replaces the "bpmn.task" value the constructor sets.
			String subtype = json.getString("type");
			String alignH = json.optString("snap");
			// optString returns an empty string for a missing "snap" key, which falls back to
			// center alignment.
			if ( alignH.length() == 0 ) {
				alignH = "center";
			}
			json.optInt("alpha");

			ob = new BpmnTaskObject(x, y, w, h, z, ctx);
			ob.type = subtype;
			ob.roundRadius = r;
			ob.setAlignment( alignH );
			ob.setAlpha(a);
			
			// Text parameters
			JSONObject textInfo = json.optJSONObject("text");
			if ( textInfo != null ) {

				String text = textInfo.optString("text");
				String fontName = textInfo.optString("font_family");
				int textSize = textInfo.optInt("height");
				int textStyle = textInfo.optInt("typeface");
				String align = textInfo.optString("align_horizontal").toLowerCase();
				int verticalAlign = textInfo.optInt("align_vertical");
				
				ob.fontColor = textInfo.optInt("color");
				
				ob.setFontSize(textSize);
				ob.setFontStyle( textStyle );
				ob.setTextAlign(align);
				ob.setFontFamily( fontName );
				ob.textAlignVertical = verticalAlign;	
				
				// Set text
				ob.setText(text);
			}

			// Stroke parameters
			JSONObject lineInfo = json.getJSONObject("line");
			int lineColor = lineInfo.getInt("color");
			int lineWidth = lineInfo.getInt("size");
			String lineStyle = lineInfo.optString("style");
			// An absent or empty style keeps the current line pattern instead of resetting it.
			if ( lineStyle != null && lineStyle.length() > 0 ) {
				ob.setLinePattern(lineStyle);	
			}
			ob.lineColor = lineColor;
			ob.lineSize = lineWidth;

			// Fill parameters
			JSONObject fillInfo = json.getJSONObject("fill");
			int fillColor = fillInfo.getInt("color");
			int fillStyle = fillInfo.getInt("style");
			ob.fillColor = fillColor;
			ob.setFillStyleIndex(fillStyle);

			// rebuild runs once colors and fill style are set, before any symbol is created.
			ob.rebuild();
			
			// Bpmn task parameters
			JSONObject bpmnInfo = json.optJSONObject("bpmn");
			if ( bpmnInfo != null ) {
				
				// Top symbol
				int topSymbol = bpmnInfo.optInt("task");;
				ob.topSymbol = FlowSymbol.obtain(topSymbol, ob.fillPaint3, ob.strokePaint);
				if ( ob.topSymbol != null ) {
					// Symbols are fixed at 16 by 16 whatever the task's size; loadPreference uses
					// the same size.
					ob.topSymbol.shape.setSize( 16.0f, 16.0f );
				}

				// Bottom symbols
				JSONArray symbols = bpmnInfo.optJSONArray("bottom_symbols");
				if ( symbols != null ) {
					
					// Array entry i fills bottomSymbols slot i in order, so JSON [11, 14] puts
					// type 11 in slot 0 and type 14 in slot 1.
					for ( int i = 0; i < symbols.length(); ++i ) {
						int symbolIndex = symbols.getInt(i);
						ob.bottomSymbols[i] = FlowSymbol.obtain(symbolIndex, ob.fillPaint3, ob.strokePaint);
						ob.bottomSymbols[i].shape.setSize( 16.0f, 16.0f );
					}
				}
			}

	        // The stored width and height are applied last, after the symbols are attached;
	        // thickness is then forced to 0, as loadPreference and copy also do.
	        ob.resize(w, h);
			ob.setThickness(0);

		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		return ob;
	}

	
	/**
	 * Writes every setting, storing numbers as strings, and commits synchronously. The four BPMN
	 * keys are first written with their off values and then switched on by whichever bottom
	 * symbols are present, so a flag whose symbol appears in no slot reads as false and iteration
	 * reads as 0.
	 */
	@Override
	public final void savePreferences(SharedPreferences pref) {

	    SharedPreferences.Editor editor = pref.edit();  
		
	    // Save common appearance settings
		editor.putInt("object_fill_color", fillColor);
		editor.putString("object_fill_style", getFillStyle() );
		editor.putInt("object_font_color", fontColor);
		editor.putString("object_font_size", "" + fontSize );
		editor.putString("object_text", text );
		editor.putString("object_font_family", fontFamily );
		editor.putString("object_font_style", "" + fontStyle );
		editor.putString("object_text_align", getTextAlign() );
		editor.putString("object_text_align_vertical", getTextAlignVertical() );
		editor.putString("object_snapping", getAlignment() );
		editor.putInt("object_line_color", lineColor);
		editor.putString("object_round_radius", "" + roundRadius);
		editor.putString("object_line_size", "" + lineSize);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", getLinePattern() );
		
		// Save BPMN task specific parameters
		editor.putString("bpmn_activity_type", "" + ( topSymbol != null ? topSymbol.getType() : 0 ) );
		editor.putString("bpmn_activity_iteration", "" + 0 );
		editor.putBoolean("bpmn_activity_subprocess", false );
		editor.putBoolean("bpmn_activity_adhoc", false );
		editor.putBoolean("bpmn_activity_compensation", false );
		
		if ( bottomSymbols != null ) {
			for ( int i = 0; i < bottomSymbols.length; ++i ) {
				FlowSymbol s = bottomSymbols[i];
				if ( s != null ) {
					int t = s.getType();
					// Example: slots holding types 11 and 14 leave iteration "11", adhoc true, and
					// subprocess and compensation false. Other type values are not saved, and if
					// two iteration types were present the later slot wins.
					switch ( t ) {
					case 13: 
						editor.putBoolean("bpmn_activity_subprocess", true );
						break;
					case 14: 
						editor.putBoolean("bpmn_activity_adhoc", true );
						break;
					case 15: 
						editor.putBoolean("bpmn_activity_compensation", true );
						break;
					case 10:
					case 11:
					case 12:
						editor.putString("bpmn_activity_iteration", "" + t );
						break;
					}
				}
			}
		}
		
		editor.commit();
	}

	/**
	 * Applies the one key it is given. Every call, even for an unknown key, ends with
	 * setThickness(0). Numeric settings are parsed with Integer.parseInt, so a non-numeric stored
	 * string throws NumberFormatException to the caller, except for alpha, which catches it.
	 */
	@Override
	public final void loadPreference( SharedPreferences pref, String key ) {

		if ( key.equals("object_fill_color") ) {
			int col = pref.getInt(key, 0x00FFFFFF);
			fillColor = col;
		}
		else if ( key.equals("object_fill_style") ) {
			String style = pref.getString(key,  "solid");
			setFillStyle(style);
		}
		else if ( key.equals("object_font_color") ) {
			int col = pref.getInt(key, 0x00FFFFFF);
			fontColor = col;
		}
		else if ( key.equals("object_line_color") ) {
			int col = pref.getInt(key, 0x00FFFFFF);
			lineColor = col;
		}
		else if ( key.equals("object_text") ) {
			String text = pref.getString(key, null);
			setText(text);
		}
		else if ( key.equals("object_font_family") ) {
			String fontName = pref.getString(key, "sans-serif");
			setFontFamily(fontName);
			// Font family, size and style change the text metrics, so the text is laid out again;
			// the other text keys do not call layoutText here.
			layoutText();
		}
		else if ( key.equals("object_font_size") ) {
			int size = Integer.parseInt( pref.getString(key, "24") );
			setFontSize(size);
			layoutText();
		}
		else if ( key.equals("object_font_style") ) {
			int style = Integer.parseInt( pref.getString(key, "0") );
			setFontStyle(style);
			layoutText();
		}
		else if ( key.equals("object_round_radius") ) {
			int size = Integer.parseInt( pref.getString(key, "10") );
			roundRadius = size;
		}
		else if ( key.equals("object_line_size") ) {
			int size = Integer.parseInt( pref.getString(key, "1") );
			lineSize = size;
		}
		else if ( key.equals("object_text_align") ) {
			String align = pref.getString(key, "center");
			setTextAlign(align);
		}
		else if ( key.equals("object_text_align_vertical") ) {
			String align = pref.getString(key, "center");
			setTextAlignVertical(align);
		}
		else if ( key.equals("object_snapping") ) {
			String align = pref.getString(key, "center");
			setAlignment(align);
		}
		else if ( key.equals("object_line_pattern") ) {
			String pattern = pref.getString(key, "solid");
			setLinePattern(pattern);
		}
		else if ( key.equals("object_alpha") ) {
			// Example: "abc" fails to parse and keeps 255, "300" and "-5" are out of range and
			// become 255, and "128" is applied as is.
			int alpha = 255;
			try {
				alpha = Integer.parseInt( pref.getString( key, "255") );	
			}
			catch ( NumberFormatException e ) {}
			if ( alpha > 255 || alpha < 0 ) {
				alpha = 255;
			}
			setAlpha(alpha);
		}
		
		// BPMN task parameters
		else if ( key.equals("bpmn_activity_type") ) {
			int type = Integer.parseInt( pref.getString(key, "0") );
			
			// Type 0 removes the top symbol; any other value is passed to FlowSymbol.obtain and
			// sized 16 by 16, as in fromJson.
			if ( type == 0 ) {
				topSymbol = null;
			}
			else {
				topSymbol = FlowSymbol.obtain(type, fillPaint3, strokePaint);
				topSymbol.shape.setSize( 16.0f, 16.0f );
			}
		}
		else if ( key.equals("bpmn_activity_iteration") ) {
			int t = Integer.parseInt( pref.getString(key, "0") );
			// Both branches call setBottomSymbol with the stored type, with the flag false for 0
			// and true otherwise; 10, 11 and 12 are the nonzero values savePreferences writes.
			if ( t == 0 ) {
				setBottomSymbol(t, false);
			}
			else {
				setBottomSymbol(t, true);
			}
			
		}
		else if ( key.equals("bpmn_activity_subprocess") ) {
			// Types 13, 14 and 15 are the same ones savePreferences maps to these three flags.
			setBottomSymbol(13, pref.getBoolean(key, false));
		}
		else if ( key.equals("bpmn_activity_adhoc") ) {
			setBottomSymbol(14, pref.getBoolean(key, false));
		}
		else if ( key.equals("bpmn_activity_compensation") ) {
			setBottomSymbol(15, pref.getBoolean(key, false));
		}
		
        setThickness(0);
	}

	
	/**
	 * Loads the text-only screen when editText is true and the full task screen otherwise, then
	 * shows each entry's current value as its summary. Only the root and one level of groups are
	 * visited: list entries show their selected label, checkboxes and keys containing "color" get
	 * no summary, and the rest show their stored string.
	 */
	@Override
	public final void setupPreferences( PreferencesActivity pa, boolean editText ) {

		if ( editText ) {
			pa.addPreferencesFromResource(R.xml.text_object_prefs);
		}
		else {
			pa.addPreferencesFromResource(R.xml.bpmn_task_object_prefs);	
		}

		PreferenceScreen root = pa.getPreferenceScreen();
		int count = root.getPreferenceCount();

		for ( int i = 0; i < count; ++i ) {

			Preference p = root.getPreference(i);

			if ( p instanceof PreferenceGroup ) {
				PreferenceGroup group = (PreferenceGroup) p;
				int groupCount = group.getPreferenceCount();
				for ( int j = 0; j < groupCount; ++j ) {

					Preference subp = group.getPreference(j);
					// Color keys are skipped because savePreferences stores them with putInt, so
					// reading them with getString would fail.
					if ( subp instanceof Preference &&  subp.getKey().contains("color") ) {
						continue;
					}
					if ( subp instanceof CheckBoxPreference ) {
						continue;
					}
					if ( subp instanceof ListPreference ) {
						ListPreference lp = (ListPreference) subp;
						lp.setSummary( lp.getEntry() );	
					}
					else if ( subp instanceof Preference ) {
						subp.setSummary( subp.getSharedPreferences().getString(subp.getKey(), "") );	
					}

				}
			}
			else if ( p instanceof ListPreference ) {
				ListPreference lp = (ListPreference) p;
				p.setSummary( lp.getEntry() );	
			}
			else if ( p instanceof CheckBoxPreference ) {
			}
			else if ( p instanceof Preference &&  p.getKey().contains("color") ) {
			}
			else if ( p instanceof ColorPreference ) {	
			}
			else {
				// Any other top-level preference shows its stored string, or an empty summary when
				// none is stored.
				p.setSummary( p.getSharedPreferences().getString(p.getKey(), "") );	
			}
		}
	}

	/**
	 * Example: an original at (100, 100) yields a copy at (70, 130) with the same width, height
	 * and z-index.
	 */
	@Override
	public final Shape copy() {

		BpmnTaskObject ad = new BpmnTaskObject( posX - 30, posY + 30, width, height, zIndex, mapper );
		
		// Set up geometry first
		ad.geometry.setSize(width, height);
		
		ad.fillColor = fillColor;
		ad.setFillStyle( getFillStyle() );
		ad.setAlpha(alpha);
		ad.roundRadius = roundRadius;
		// A text renderer is created only when there is text to show, before setText assigns that
		// text.
		if ( text != null && text.length() > 0 ) {
			ad.textRenderer = new TextLabel();
		}
		ad.setFontSize(fontSize);
		ad.setFontStyle(fontStyle);
		ad.setFontFamily(fontFamily);
		ad.setTextAlignVertical( getTextAlignVertical() );
		ad.setTextAlign( getTextAlign() );
		ad.resize(width, height);
		ad.setText(text);
		ad.setZIndex(zIndex);
		ad.fontColor = fontColor;
		ad.lineSize = lineSize;
		ad.lineColor = lineColor;
		// The container is shared by reference, not copied.
		ad.container = container;
		ad.setLinePattern( getLinePattern() );
		ad.rebuild();
		
		// Symbols are reproduced with FlowSymbol.copy into the same slots, so an empty slot stays
		// empty in the copy.
		if ( topSymbol != null ) {
			ad.topSymbol = topSymbol.copy();
		}
		if ( bottomSymbols != null ) {
			for ( int i = 0; i < bottomSymbols.length; ++i ) {
				FlowSymbol s = bottomSymbols[i];
				if ( s != null ) {
					ad.bottomSymbols[i] = s.copy();
				}
			}
		}

        // This second resize runs after the symbols exist, in the same order fromJson uses.
        ad.resize(width, height);
        ad.setThickness(0);
		return ad;
	}

	/**
	 * Builds the shape in a 100 by 60 unit space: outline, inner outline, a stroked piece, two
	 * symbol attachment points and twelve connector handles, then sizes the geometry to the
	 * object's width and height. The bottom symbol array is allocated anew with four slots, so any
	 * symbols held before are dropped.
	 */
	@Override
	public final void initialize() {

		bottomSymbols = new FlowSymbol[4];
		
		// The symbol stroke copies linePaint but is fixed at width 1 with the current line color.
		strokePaint = new Paint(linePaint);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint3 = new Paint( fillPaint );
		fillPaint3.setStyle(Paint.Style.FILL);
		fillPaint3.setColor(fillColor);
		fillPaint3.setAntiAlias(true);

		PathBuilder part = new PathBuilder();
		
		geometry.setPaint(fillPaint);
        geometry.setPaint(linePaint);
		
		/*
		 * Rounded rectangle
		 */
		part.lineTo(10.0f, 0.0f, 90.0f, 0.0f, new byte[]{});
		part.lineTo(90.0f, 0.0f, 95.52285f, 0.0f, 100.0f, 4.4771523f, 100.0f, 10.0f, new byte[]{});
		part.lineTo(100.0f, 10.0f, 100.0f, 50.0f, new byte[]{});
		part.lineTo(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f, new byte[]{});
		part.lineTo(90.0f, 60.0f, 10.0f, 60.0f, new byte[]{});
		part.lineTo(10.0f, 60.0f, 4.4771523f, 60.0f, 0.0f, 55.522846f, 0.0f, 50.0f, new byte[]{});
		part.lineTo(0.0f, 50.0f, 0.0f, 10.0f, new byte[]{});
		part.lineTo(0.0f, 10.0f, 0.0f, 4.4771523f, 4.4771523f, 0.0f, 10.0f, 0.0f, new byte[]{});
		part.setWinding(0);
		
		// The first two values returned by build are reused as the closing point of every part
		// built below.
		float[] car = part.build();
		part.closeTo( car[0], car[1] );
		
		geometry.addAt(0, 0, part );

		
		/*
		 * Inner rounded rectangle
		 */
		part = new PathBuilder();
		part.lineTo(10.0f, 0.0f, 90.0f, 0.0f, new byte[]{});
		part.lineTo(90.0f, 0.0f, 95.52285f, 0.0f, 100.0f, 4.4771523f, 100.0f, 10.0f, new byte[]{});
		part.lineTo(100.0f, 10.0f, 100.0f, 50.0f, new byte[]{});
		part.lineTo(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f, new byte[]{});
		part.lineTo(90.0f, 60.0f, 10.0f, 60.0f, new byte[]{});
		part.lineTo(10.0f, 60.0f, 4.4771523f, 60.0f, 0.0f, 55.522846f, 0.0f, 50.0f, new byte[]{});
		part.lineTo(0.0f, 50.0f, 0.0f, 10.0f, new byte[]{});
		part.lineTo(0.0f, 10.0f, 0.0f, 4.4771523f, 4.4771523f, 0.0f, 10.0f, 0.0f, new byte[]{});
		part.closeTo( car[0], car[1] );
		// The same outline again, given winding 1 and added with addPath instead of addAt.
		part.setWinding(1);
		part.build();

		geometry.addPath(part);

		
		/*
		 * Insert stroked piece
		 */
		part = new PathBuilder();
		byte[] startFlags = {1, 4};
		part.addPoint(20.0f, 20.0f, startFlags );
		part.addPoint(80.0f, 40.0f, new byte[]{2, 5} );
		part.closeTo( car[0], car[1] );
		part.setWinding(-1);
		part.build();
		geometry.addAtFill( 0, 0, part );
		
		/*
		 * Top symbol attachment point
		 */
		part = new PathBuilder();
		part.addPoint(5.0f, 5.0f, startFlags );
		part.closeTo( car[0], car[1] );
		part.setWinding(-1);
		part.build();
		// The single points (5, 5) and (42, 40) are kept in topSymbolPoints and bottomSymbolPoints
		// as well as added to the geometry.
		topSymbolPoints = part;
		geometry.addAt(0, 0, part );
		
		/*
		 * Bottom symbol attachment point
		 */
		part = new PathBuilder();
		part.addPoint(42.0f, 40.0f, new byte[]{3, 5} );
		part.closeTo( car[0], car[1] );
		part.setWinding(-1);
		part.build();
		bottomSymbolPoints = part;
		geometry.addAt(0, 0, part );
		
		geometry.finish();
		
		/*
		 * Setup object size
		 */
		float[] ptar = geometry.getBounds();
		// The geometry is set to its own bounds first, so the handle positions below are taken
		// from those bounds.
		geometry.setSize( (int)ptar[0], (int)ptar[1] );

		/*
		 * 
		 * Handlers
		 * 
		 */
		ptar = geometry.getBounds();
		
		part = new PathBuilder();
		// Example: with bounds of 100 by 60, x0 is 50 and the top handles sit at x 35, 50 and 65,
		// while the right handles sit at y 15, 30 and 45. Handles are numbered 1 to 12 clockwise,
		// three per side and 15 units apart: top left to right, right top to bottom, bottom right
		// to left, left bottom to top.
		int x0 = (int)ptar[0] >> 1;
		byte[] leftFlags = {1, 0};
		
		// Top
		part.addPoint(x0 - 15, 0.0f, new byte[]{0, 4} );
		addPoint(x0 - 15, 0, 1, 0);
		part.addPoint(x0, 0.0f, new byte[]{3, 4} );
		addPoint(x0, 0, 2, 0);
		part.addPoint(x0 + 15, 0.0f, new byte[]{0, 4} );
		addPoint(x0 + 15, 0, 3, 1);
		
		// Right
		int y0 = (int)(ptar[1] / 2.0f);
		part.addPoint( ptar[0], y0 - 15, new byte[]{2, 0} );
		addPoint((int)ptar[0], y0 - 15, 4, 0);
		part.addPoint(ptar[0], y0, new byte[]{2, 3} );
		addPoint((int)ptar[0], y0, 5, 0);
		part.addPoint( ptar[0], y0 + 15, new byte[]{2, 0} );
		addPoint((int)ptar[0], y0 + 15, 6, 1);
		
		//Bottom
		y0 = (int)ptar[1];
		part.addPoint(x0 + 15, y0, new byte[]{0, 5} );
		addPoint(x0 + 15, y0, 7, 0);
		part.addPoint(x0, y0, new byte[]{3, 5} );
		addPoint(x0, y0, 8, 0);
		part.addPoint(x0 - 15, y0, new byte[]{0, 5} );
		addPoint(x0 - 15, y0, 9, 1);
		
		// left
		y0 = (int)ptar[1] >> 1;
		part.addPoint( 0.0f, y0 + 15, leftFlags );
		addPoint(0, y0 + 15, 10, 0);
		part.addPoint(0.0f, y0, leftFlags );
		addPoint(0, y0, 11, 0);
		part.addPoint( 0.0f, y0 - 15, leftFlags );
		addPoint(0, y0 - 15, 12, 1);
		
		
		part.build();
		part.closeTo(ptar[0], ptar[1]);
		geometry.addConnectors(part);
		
		// After the handles are added, the geometry is set back to its bounds and then to the
		// object's own width and height, which is the size it ends with.
		geometry.setSize( (int)ptar[0], (int)ptar[1] );
		
		geometry.getBounds();

        geometry.setSize(width, height);
	}

}
