/*
 * Models a BPMN gateway as a diamond shape that keeps its aspect ratio, with an optional centred
 * flow symbol. buildPaths draws the diamond in a 60 by 60 unit space with four corner connectors,
 * then scales it to the shape's width and height. fromJson and copy use the private constructor,
 * set styling afterwards, and end with resize and setThickness(0). savePreferences writes every
 * editable property under an "object_" or "bpmn_" key, and loadPreference reads one such key back
 * per call. setupPreferences fills an Android preference screen and shows each stored value as a
 * summary.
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

import org.json.JSONException;
import org.json.JSONObject;

public final class BpmnGateway extends BpmnLabel
implements MenuOwner, PreferenceConfigurable {

    /**
     * Sets only keepAspectRatio; it neither sets type nor calls buildPaths.
     */
    public BpmnGateway() {
        keepAspectRatio = true;
    }

    /**
     * Passes 0 and null for the two base-class arguments after fillStyle, then sets the type and
     * builds the diamond geometry.
     */
    public BpmnGateway(int x, int y, int w, int h, int z, int lineSize,
			int radius, int lineColor, String linePattern, int fillColor, int fillStyle,
			int eventType, DiagramSheet factory) {
		super(x, y, w, h, z, lineSize, radius, lineColor, linePattern, fillColor,
				fillStyle, 0, null, factory);

        type = "bpmn.gateway";
        keepAspectRatio = true;
        this.eventType = eventType;
        buildPaths();
    }

    /**
     * Used by fromJson and copy, which apply line, fill, text and symbol settings after
     * construction.
     */
    private BpmnGateway(int x, int y, int w, int h, int z, int eventType, DiagramSheet dgf) {
        super(x, y, w, h, z, dgf);

        keepAspectRatio = true;
        type = "bpmn.gateway";
        this.eventType = eventType;

        buildPaths();
    }

    // Builds the diamond shape, its inner marks and the four corner connection points.
    private void buildPaths() {
        geometry = new ShapePath();

		// The outline width is fixed at 2 here; lineSize is not used.
		strokeWidth = 2;

        // fillPaint2 is set up as an outline in lineColor and strokePaint as a fill in fillColor,
        // and these two paints are handed to FlowSymbol.obtain elsewhere in this class.
        fillPaint2.setStrokeWidth(strokeWidth);
        fillPaint2.setColor(lineColor);
        fillPaint2.setAntiAlias(true);
        fillPaint2.setStyle(Paint.Style.STROKE);

        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(fillColor);
        strokePaint.setAntiAlias(true);

        // Diamond corners in unit space: top (30,0), right (60,30), bottom (30,60), left (0,30),
        // with the last edge returning to the top.
        PathBuilder segment = new PathBuilder();
        segment.addLine(30,  0, 60, 30, null);
        segment.addLine(60, 30, 30, 60, null);
        segment.addLine(30, 60,  0, 30, null);
        segment.addLine( 0, 30, 30,  0, null);
        segment.setDirection(0);

        geometry.setPaint(fillPaint);
        geometry.setPaint(linePaint);
        // The first two values of this array are the lineTo target for this segment and the next
        // three.
        float[] lastPoint = segment.toArray();
        segment.lineTo(lastPoint[0], lastPoint[1]);
        geometry.addSegment(0, 0, segment);

        // A second copy of the same diamond, added with direction 1 and no offset.
        segment = new PathBuilder();
        segment.addLine(30,  0, 60, 30, null);
        segment.addLine(60, 30, 30, 60, null);
        segment.addLine(30, 60,  0, 30, null);
        segment.addLine( 0, 30, 30,  0, null);
        segment.lineTo(lastPoint[0], lastPoint[1]);
        segment.setDirection(1);

        geometry.addSegment(segment);

        // A two-point diagonal from (12,12) to (48,48), added through addOffsetSegment rather than
        // addSegment.
        segment = new PathBuilder();
        segment.addPoint(12, 12, null);
        segment.addPoint(48, 48, null);
        segment.lineTo(lastPoint[0], lastPoint[1]);
        segment.setDirection(-1);
        segment.toArray();
        geometry.addOffsetSegment(0, 0, segment);

        segment = new PathBuilder();
        // A single point at the diamond centre; this builder is also kept in the path field.
        segment.addPoint(30, 30, new byte[]{3, 3});
        segment.lineTo(lastPoint[0], lastPoint[1]);
        segment.setDirection(-1);
        segment.toArray();
        path = segment;
        geometry.addSegment(0, 0, segment);

        geometry.close();
        float[] b = geometry.computeBounds();

        // Each corner is added to the connector outline and also registered through addPoint with
        // indexes 1 to 4, running clockwise from the top.
        PathBuilder outline = new PathBuilder();
        outline.addPoint(30, 0, null);
        addPoint(30, 0, 1, 0);
        outline.addPoint(60, 30, null);
        addPoint(60, 30, 2, 0);
        outline.addPoint(30, 60, null);
        addPoint(30, 60, 3, 0);
        outline.addPoint( 0, 30, null);
        addPoint( 0, 30, 4, 0);
        outline.toArray();
        outline.lineTo(b[0], b[1]);
        geometry.addConnectors(outline);

        // Sizing to the raw bounds first and then to width and height scales the 60-unit drawing
        // to the shape's current size.
        geometry.setSize((int)b[0], (int)b[1]);
        geometry.computeBounds();
        geometry.setSize(width, height);
    }

    /**
     * Keys read with getInt, getString or getJSONObject are required. If one is missing, the
     * JSONException is printed and caught. The method returns null when the failure comes before
     * the constructor call, or else a partly configured object; a missing "line" object, for
     * example, returns a gateway without its line and fill settings.
     */
    public static BpmnGateway fromJson(JSONObject json, DiagramSheet factory) {
        BpmnGateway object = null;

        try {
            int x = json.getInt("x");
            int y = json.getInt("y");
            int w = json.getInt("width");
            int h = json.getInt("height");
            int z = json.getInt("z");
            int alpha = json.getInt("alpha");
            int radius = json.optInt("roundr");
            String type = json.getString("type");
            String snapping = json.optString("snap");
            int evtType = json.optInt("event_type");
            String textLabel;
            String fontFamily;
            int fontColor;
            int fontSize, fontStyle;
            String labelPos, align;

            // optString returns an empty string for a missing key, so snapping falls back to
            // "center".
            if (snapping.length() == 0) {
                snapping = "center";
            }

            json.optInt("alpha");
            object = new BpmnGateway(x, y, w, h, z, evtType, factory);
            // Replaces the "bpmn.gateway" type set by the constructor with the stored type.
            object.type = type;
            object.roundRadius = radius;
            object.setAlignment(snapping);
            object.setAlpha(alpha);

            JSONObject text =  json.optJSONObject("text");

            if (text != null) {
                textLabel =  text.optString("text");
                fontFamily = text.optString("font_family");
                fontSize =   text.optInt("height");
                fontStyle =   text.optInt("typeface");
                labelPos =   text.optString("label_position");
                // optString yields "" when the key is absent, so toLowerCase always has a string
                // to work on.
                align =      text.optString("align_horizontal").toLowerCase();
                text.optInt("align_vertical");
                fontColor =  text.optInt("color");

                object.fontColor = fontColor;
                object.setFontSize(fontSize);
                object.setFontStyle(fontStyle);
                object.setTextAlign(align);
                object.setFontFamily(fontFamily);
                object.setPosition(labelPos);
                object.setText(textLabel);
            }

            JSONObject line = json.getJSONObject("line");
            int lineColor = line.getInt("color");
            int lineSize = line.getInt("size");
            String style = line.optString("style");

            // An empty style keeps whatever line pattern the object already has.
            if (style != null && style.length() > 0) {
                object.setLinePattern(style);
            }

            object.lineColor = lineColor;
            object.lineSize = lineSize;

            JSONObject fill = json.getJSONObject("fill");
            int fillColor = fill.getInt("color");
            int fillStyle = fill.getInt("style");

            object.fillColor = fillColor;
            object.setFillStyleIndex(fillStyle);
            // Rebuilds only after line and fill values are assigned, so the rebuilt drawing uses
            // the loaded colours.
            object.rebuild();

			JSONObject bpmn = json.optJSONObject("bpmn");

			if (bpmn != null) {
				// A missing "symbol" key gives 0. The obtained symbol is sized to 30 by 30, half
				// the 60-unit diamond.
				int symbolType = bpmn.optInt("symbol");

				object.symbol = FlowSymbol.obtain(symbolType,
						object.strokePaint, object.fillPaint2);

				if (object.symbol != null) {
					if (object.symbol.getType() != 36) {
						object.symbol.getType();
					}

					object.symbol.shape.setSize(30.0F, 30.0F);
				}
			}

            // Resizes to the stored size last, after the symbol and styling have been applied.
            object.resize(w, h);
            object.setThickness(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public final ButtonGrid buildMenu(int menu, int iconSize) {
        ButtonGrid menuBar = null;

        switch (menu) {
        case 1:
	        // Seven buttons go into a 3 by 3 grid, so the cells (0,0) and (0,2) stay empty.
	        menuBar = new ButtonGrid(3, 3);

	        menuBar.setDensity(iconSize);
	        menuBar.setButton(1, 0, 1, "ui_button_clone");
	        menuBar.setButton(2, 0, 3, "ui_button_zindex");
	        menuBar.setButton(0, 1, 4, "ui_button_text");
	        menuBar.setButton(1, 1, 5, "ui_button_preference");
	        menuBar.setButton(2, 1, 8, "ui_button_line");
	        menuBar.setButton(1, 2, 6, "ui_button_delete");
	        menuBar.setButton(2, 2, 7, "ui_button_no");
			break;
        }

        if (menuBar != null) {
            menuBar.loadAndLayout();
        }

        return menuBar;
    }

    @Override
    public final void savePreferences(SharedPreferences prefs) {
        // Numeric values other than colours are written as strings, because loadPreference reads
        // them back with getString and Integer.parseInt; colours are written and read as ints.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("object_fill_color", fillColor);
        editor.putString("object_fill_style", getFillStyle());
        editor.putInt("object_font_color", fontColor);
        editor.putString("object_font_size", fontSize + "");
        editor.putString("object_text", text);
        editor.putString("object_font_family", fontFamily);
        editor.putString("object_font_style", fontStyle + "");
        editor.putString("object_text_align", getTextAlign());
        editor.putString("object_snapping", getAlignment());
        editor.putInt("object_line_color", lineColor);
        editor.putString("object_round_radius", roundRadius + "");
        editor.putString("object_line_size", lineSize + "");
        editor.putString("object_alpha", alpha + "");
        editor.putString("object_line_pattern", getLinePattern());
        editor.putString("object_label_position", getLabelPosition());
		// With no symbol, 0 is stored, and loadPreference maps 0 back to a null symbol.
		editor.putString("bpmn_activity_type",
				(symbol != null ? symbol.getType() : 0) + "");

        // commit writes synchronously, so the values are in place before any preference screen
        // reads them.
        editor.commit();
    }

    @Override
    public final void loadPreference(SharedPreferences prefs, String key) {
        if (key.equals("object_fill_color")) {
            fillColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_fill_style")) {
            setFillStyle(prefs.getString(key, "solid"));
        } else if (key.equals("object_font_color")) {
            fontColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_line_color")) {
            lineColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_text")) {
            setText(prefs.getString(key, null));
        } else if (key.equals("object_font_family")) {
            setFontFamily(prefs.getString(key, "sans-serif"));
            layoutText();
        } else if (key.equals("object_font_size")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric string; only the
            // alpha branch catches it.
            setFontSize(Integer.parseInt(prefs.getString(key, "24")));
            layoutText();
        } else if (key.equals("object_font_style")) {
            setFontStyle(Integer.parseInt(prefs.getString(key, "0")));
            layoutText();
        } else if (key.equals("object_round_radius")) {
            roundRadius = Integer.parseInt(prefs.getString(key, "10"));
        } else if (key.equals("object_line_size")) {
            lineSize = Integer.parseInt(prefs.getString(key, "1"));
        } else if (key.equals("object_text_align")) {
            setTextAlign(prefs.getString(key, "center"));
        } else if (key.equals("object_text_align_vertical")) {
            setTextAlignVertical(prefs.getString(key, "center"));
        } else if (key.equals("object_snapping")) {
            setAlignment(prefs.getString(key, "center"));
        } else if (key.equals("object_line_pattern")) {
            setLinePattern(prefs.getString(key, "solid"));
        } else if (key.equals("object_alpha")) {
            int a = 255;

            try {
                a = Integer.parseInt(prefs.getString(key, "255"));
            } catch (NumberFormatException e) {}

            // Bad or out-of-range alpha falls back to 255; for example "300" gives 255, "abc"
            // gives 255, and "128" stays 128.
            setAlpha((a > 255 || a < 0) ? 255 : a);
		} else if (key.equals("bpmn_activity_type")) {
			int symbolType = Integer.parseInt(prefs.getString(key, "0"));

			// Type 0 clears the symbol, matching the 0 that savePreferences writes when there is
			// none.
			if (symbolType == 0) {
				symbol = null;
			} else {
				symbol = FlowSymbol.obtain(symbolType,
						strokePaint, fillPaint2);

				if (symbol.getType() != 36) {
					symbol.getType();
				}

				symbol.shape.setSize(30.0F, 30.0F);
			}
        } else if (key.equals("object_label_position")) {
            setPosition(prefs.getString(key, "bottom"));
        }

        // Runs after every key, including keys that match no branch.
        setThickness(0);
    }

    @Override
    public final void setupPreferences(PreferencesActivity prefs, boolean id) {
        if (id) {
            prefs.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_text_object_prefs);
        } else {
            prefs.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_gateway_object_prefs);
        }

        PreferenceScreen ps = prefs.getPreferenceScreen();
        int count = ps.getPreferenceCount();

        for (int i = 0; i < count; i++) {
            Preference pref = ps.getPreference(i);

            if (pref instanceof PreferenceGroup) {
                PreferenceGroup pg = (PreferenceGroup) pref;
                int groupCount = pg.getPreferenceCount();

                for (int j = 0; j < groupCount; j++) {
                    Preference p = pg.getPreference(j);

                    // Every non-null item is a Preference, so in practice the key containing
                    // "color" decides this branch.
                    if (p instanceof Preference
                    && p.getKey().contains("color")) {
                        // color preferences keep their own summary
                    } else if (p instanceof CheckBoxPreference) {
                        // check boxes keep their own summary
                    } else if (p instanceof ListPreference) {
                        ListPreference lp = (ListPreference) p;
                        p.setSummary(lp.getEntry());
                    } else if (p instanceof Preference) {
                        String key = p.getKey();
                        p.setSummary(p.getSharedPreferences().getString(key, ""));
                    }
                }
            } else if (pref instanceof ListPreference) {
                ListPreference lp = (ListPreference) pref;
                pref.setSummary(lp.getEntry());
            } else if (pref instanceof CheckBoxPreference) {
                // check boxes keep their own summary
            } else if (pref instanceof Preference
            && pref.getKey().contains("color")) {
                // color preferences keep their own summary
            } else if (pref instanceof ColorPreference) {
                // color preferences keep their own summary
            } else {

                pref.setSummary(pref.getSharedPreferences().getString(
                                    pref.getKey(), ""));
            }
        }
    }

    @Override
    public final Shape copy() {
        BpmnGateway g = new BpmnGateway(posX - 30,
        posY + 30, width, height, zIndex, eventType, mapper);

        g.geometry.setSize(width, height);

        g.fillColor = fillColor;
        g.setFillStyle(getFillStyle());
        g.setAlpha(alpha);
        g.roundRadius = roundRadius;

        // A new TextLabel is created only when the source has non-empty text, before setText is
        // called.
        if (text != null && text.length() > 0) {
            g.textRenderer = new TextLabel();
        }

        g.setFontSize(fontSize);
        g.setFontStyle(fontStyle);
        g.setFontFamily(fontFamily);
        g.setPosition(getLabelPosition());
        g.setTextAlign(getTextAlign());
        // The first resize comes before setText; the second, at the end, comes after the symbol
        // copy so that the final geometry matches the original size.
        g.resize(width, height);
        g.setText(text);
        g.setZIndex(zIndex);
        g.fontColor = fontColor;
        g.lineSize = lineSize;
        g.lineColor = lineColor;
        g.padding = padding;
        g.setLinePattern(getLinePattern());
        g.rebuild();
		if (symbol != null) {
			// The copy gets its own symbol from symbol.copy() rather than sharing the original's.
			g.symbol = symbol.copy();
		}

		g.resize(width, height);
        g.setThickness(0);

        return g;
    }

	/**
	 * Type 0 removes the symbol; any other type obtains one drawn with strokePaint and fillPaint2
	 * and sizes its shape to 30 by 30.
	 */
	public final void setBpmnActivityType(int symbolType) {
		if (symbolType == 0) {
			symbol = null;
		} else {
			symbol = FlowSymbol.obtain(symbolType,
					strokePaint, fillPaint2);

			if (symbol.getType() != 36) {
				symbol.getType();
			}

			symbol.shape.setSize(30.0F, 30.0F);
		}
	}

    @Override
    public final void initialize() {
        // Replaces the geometry with an empty ShapePath; the diamond paths are not rebuilt here.
        geometry = new ShapePath();

        // Android's Paint copy constructor copies the settings, so fillPaint2 starts from
        // linePaint and strokePaint from fillPaint before their style and colour are overridden.
        fillPaint2 = new Paint(linePaint);
        fillPaint2.setStrokeWidth(2.0F);
        fillPaint2.setColor(lineColor);
        fillPaint2.setAntiAlias(true);
        fillPaint2.setStyle(Paint.Style.STROKE);

        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(fillColor);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Set by the public constructor, read from "event_type" (default 0) by fromJson, and
     * passed on by copy.
     */
    private int eventType = 0;
}
