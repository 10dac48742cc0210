/*
 * Defines a reply-message shape drawn as an envelope: a filled rectangle, a second copy of that
 * rectangle and a V-shaped flap, plus a text area, two symbol anchor points and four connector
 * points at the edge midpoints. Shapes are built either by the public constructor with full
 * styling, or by fromJson and copy through the private constructor, which then apply text, line
 * and fill settings, call rebuild and finally resize. Settings round-trip through
 * SharedPreferences: savePreferences writes them, loadPreference applies one key per call, and
 * setupPreferences fills in the summaries on the preference screen.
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

public final class BpmnReplyMessage extends SymbolText implements Drawable, PreferenceConfigurable
{

    /**
     * The no-argument constructor builds no geometry; initialize creates an empty ShapePath and
     * the stroke and fill paints.
     */
    public BpmnReplyMessage() {
    }

    /**
     * Passes the styling values to the superclass with 0 and null as the two trailing arguments,
     * then sets the type string and builds the envelope geometry.
     */
    public BpmnReplyMessage (int xx, int yy, int w, int h, int z, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, DiagramSheet d) {
        super (xx, yy, w, h, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, 0, null, d);
        type = "bpmn.artifact.replymessage";
        buildShape();
    }

    /**
     * Used by fromJson and copy, which set colors, text and line style themselves after
     * construction.
     */
    private BpmnReplyMessage(int xx, int yy, int w, int h, int z, DiagramSheet d) {
        super(xx, yy, w, h, z, d);
        String typeName = "bpmn.artifact.replymessage";
        type = typeName;
        buildShape();
    }

    /**
     * Only configures strokePaint and fillPaint4, so both must already be non-null when this runs;
     * geometry is replaced on every call.
     */
    private void buildShape() {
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


        // envelope body, its outline and the flap
        PathBuilder pb = new PathBuilder();
        fillColor = -3355444;
        fillPaint.setColor(fillColor);
        String str = "m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34";
        pb.parsePathData(str);
        pb.setTag(0);
        float[] lastpoint = pb.computeBounds();
        pb.setReferenceSize(lastpoint[0], lastpoint[1]);
        geometry.addPath(0, 0, pb);

        // A second copy of the same rectangle, tagged 1 like the flap and added through the
        // overload without offsets.
        pb = new PathBuilder ();
        pb.parsePathData ("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
        pb.setTag (1);
        pb.setReferenceSize (lastpoint[0], lastpoint[1]);
        geometry.addPath (pb);

        pb = new PathBuilder ();
        // The flap starts at the top-left corner, goes 10 right and 6.67 down to (94.5, 48.5),
        // then returns to the top-right corner at (104.5, 41.83), forming the V.
        pb.parsePathData ("m 84.5,41.83 10,6.67 10,-6.67");
        pb.setReferenceSize (lastpoint[0], lastpoint[1]);
        pb.setTag (1);
        geometry.addPath (0, 0, pb);

        geometry.finish();
        // The envelope is normalised to a 35 by 24 box, and the text area, anchors and connectors
        // below use the size read back from getSize as their reference.
        geometry.setSize (35.0F, 24.0F);
        
        float dimensions[] = geometry.getSize();
        pb = new PathBuilder();
        // The text area is the box between (12, 12) and (24, 24) in that reference space.
        pb.addPoint (12, 12, null);
        pb.addPoint (24, 24, null);
        pb.setReferenceSize (dimensions[0], dimensions[1]);
        pb.setTag (-1);
        geometry.addTextArea (0, 0, pb);
        
        pb = new PathBuilder();
        // The top symbol anchor sits at (5, 5) and is also kept in topSymbolPoints so the symbol
        // can be placed there.
        pb.addPoint (5, 5, new byte[] {1, 4});
        pb.setReferenceSize (dimensions[0], dimensions[1]);
        pb.setTag (-1);
        topSymbolPoints = pb;
        geometry.addPath (0, 0, pb);
        
        PathBuilder bottompoints = new PathBuilder();
        // With a 35 by 24 reference this puts the bottom anchor at (12.5, 12).
        bottompoints.addPoint (dimensions[0] / 2 - 5, dimensions[1] - 12, new byte[] {3, 5});
        bottompoints.setReferenceSize (dimensions[0], dimensions[1]);
        bottompoints.setTag (-1);
        bottomSymbolPoints = bottompoints;
        geometry.addPath (0, 0, bottompoints);

        // Each connector is added twice: as a float point for the geometry and, truncated to int,
        // through the shape's own addPoint with ids 1 to 4 in the order top, right, bottom, left.
        // For 35 by 24 the int points are (17, 0), (35, 12), (17, 24) and (0, 12), while pb keeps
        // 17.5.
        pb = new PathBuilder();
        pb.addPoint (dimensions[0] / 2, 0, null);
        addPoint ((int)( dimensions[0]/2), 0, 1, 0);
        pb.addPoint (dimensions[0], dimensions[1] / 2, null);
        addPoint ((int)( dimensions[0]), (int)(dimensions[1]/2), 2, 0);
        pb.addPoint (dimensions[0] / 2, dimensions[1], null);
        addPoint((int)(dimensions[0]/2), (int)(dimensions[1] ), 3, 0);
        pb.addPoint (0, dimensions[1] / 2, null);
        addPoint ((int)(0), (int)(dimensions[1]/2), 4, 0);
        pb.computeBounds();
        pb.setReferenceSize (dimensions[0], dimensions[1]);
        geometry.addConnectors(pb);

        int w = (int) dimensions[0];
        int h = (int) dimensions[1];
        geometry.setSize(w, h);
        geometry.getSize();
        // The final setSize scales the geometry from its reference size to the instance's current
        // width and height.
        geometry.setSize(width, height);
    }

    /**
     * Required keys are x, y, width, height, z, alpha, type and the line and fill objects with
     * their color, size and style. A missing one throws JSONException, which is printed; the
     * method then returns null if construction had not yet happened, or the shape as configured so
     * far.
     */
    public static BpmnReplyMessage fromJson(JSONObject obj, DiagramSheet sheet) {
        BpmnReplyMessage shape = null;
        try {
            int x = obj.getInt("x");
            int y = obj.getInt("y");
            int shapeWidth = obj.getInt("width");
            int shapeHeight = obj.getInt("height");
            int z = obj.getInt("z");
            int alpha = obj.getInt("alpha");
            int roundRadius = obj.optInt("roundr");
            String type = obj.getString("type");
            String align = obj.optString("snap");
            int objecttype = obj.optInt("object_type");
            // optString yields an empty string for a missing "snap" key, which falls back to
            // "center".
            if (align.length() == 0) {
                align = "center";
            }
            shape = new BpmnReplyMessage(x, y, shapeWidth, shapeHeight, z, sheet);
            // The type from the JSON replaces the one set by the constructor.
            shape.type = type;
            shape.roundRadius = roundRadius;
            shape.setAlignment(align);
            shape.setAlpha(alpha);
            JSONObject textdata = obj.optJSONObject("text");
            if (textdata != null) {
                String text = textdata.optString("text");
                String fontfamily = textdata.optString("font_family");
                // The text object's "height" value is used as the font size.
                int fontsize = textdata.optInt("height");
                int fontstyle = textdata.optInt("typeface");
                String label_position = textdata.optString("label_position");
                String text_align_horizontal = textdata.optString("align_horizontal");
                text_align_horizontal = text_align_horizontal.toLowerCase();
                int text_align_vertical = textdata.optInt("align_vertical");
                int fontColor = textdata.optInt("color");

                shape.fontColor = fontColor;
                shape.setFontSize(fontsize);
                shape.setFontStyle(fontstyle);
                shape.setTextAlign(text_align_horizontal);
                shape.setFontFamily(fontfamily);
                shape.setPosition(label_position);
                shape.setText(text);
            }
            JSONObject linedata = obj.getJSONObject("line");
            int linec = linedata.getInt("color");
            int linesize = linedata.getInt("size");
            String linestyle = linedata.optString("style");
            // An empty or missing line style keeps whatever pattern the shape already has.
            if (linestyle != null && linestyle.length() > 0) {
                shape.setLinePattern(linestyle);
            }
            shape.lineColor = linec;
            shape.lineSize = linesize;
            JSONObject fill = obj.getJSONObject("fill");
            int fillc = fill.getInt("color");
            int fillstyle = fill.getInt("style");
            shape.fillColor = fillc;
            shape.setFillStyleIndex(fillstyle);
            // rebuild runs after line and fill values are set, and before the symbol is attached
            // and the shape resized.
            shape.rebuild();
            JSONObject bpmn = obj.optJSONObject("bpmn");
            if (bpmn != null) {
                // A missing "symbol" yields 0 from optInt; obtain can return null, so the symbol
                // is sized to 10 by 10 only when one was returned.
                shape.topSymbol = FlowSymbol.obtain(bpmn.optInt("symbol"), shape.fillPaint4, shape.strokePaint);
                if (shape.topSymbol != null) {
                    if (shape.topSymbol.getType() != 36) {
                        shape.topSymbol.getType();
                    }
                    shape.topSymbol.shape.setSize(10.0F, 10.0F);
                }
            }
            shape.resize(shapeWidth, shapeHeight);
            shape.setThickness(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shape;
    }

    @Override
    public final void savePreferences(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("object_fill_color", this.fillColor);
        edit.putString("object_fill_style", getFillStyle());
        edit.putInt("object_font_color", this.fontColor);
        edit.putString("object_font_size", new StringBuilder().append(this.fontSize).toString());
        edit.putString("object_text", this.text);
        edit.putString("object_font_family", this.fontFamily);
        edit.putString("object_font_style", new StringBuilder().append(this.fontStyle).toString());
        edit.putString("object_text_align", getTextAlign());
        edit.putString("object_snapping", getAlignment());
        edit.putInt("object_line_color", this.lineColor);
        edit.putString("object_round_radius", new StringBuilder().append(this.roundRadius).toString());
        edit.putString("object_line_size", new StringBuilder().append(this.lineSize).toString());
        edit.putString("object_alpha", new StringBuilder().append(this.alpha).toString());
        edit.putString("object_line_pattern", getLinePattern());
        edit.putString("object_label_position", getLabelPosition());
        edit.putString("bpmn_activity_type", new StringBuilder().append(topSymbol != null ? this.topSymbol.getType() : 0).toString());
        edit.commit();
    }

    @Override
    public final void loadPreference(SharedPreferences prefs, String key) {
        if (key.equals("object_fill_color")) {
            this.fillColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_fill_style")) {
            setFillStyle(prefs.getString(key, "solid"));
        } else if (key.equals("object_font_color")) {
            this.fontColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_line_color")) {
            this.lineColor = prefs.getInt(key, 16777215);
        } else if (key.equals("object_text")) {
            setText(prefs.getString(key, (String) null));
        } else if (key.equals("object_font_family")) {
            setFontFamily(prefs.getString(key, "sans-serif"));
            layoutText();
        } else if (key.equals("object_font_size")) {
            setFontSize(Integer.parseInt(prefs.getString(key, "24")));
            layoutText();
        } else if (key.equals("object_font_style")) {
            setFontStyle(Integer.parseInt(prefs.getString(key, "0")));
            layoutText();
        } else if (key.equals("object_round_radius")) {
            this.roundRadius = Integer.parseInt(prefs.getString(key, "10"));
        } else if (key.equals("object_line_size")) {
            this.lineSize = Integer.parseInt(prefs.getString(key, "1"));
        } else if (key.equals("object_text_align")) {
            setTextAlign(prefs.getString(key, "center"));
        } else if (key.equals("object_text_align_vertical")) {
            setTextAlignVertical(prefs.getString(key, "center"));
        } else if (key.equals("object_snapping")) {
            setAlignment(prefs.getString(key, "center"));
        } else if (key.equals("object_line_pattern")) {
            setLinePattern(prefs.getString(key, "solid"));
        } else if (key.equals("object_alpha")) {
            // Alpha is the only value guarded against bad input: a non-numeric string or a value
            // outside 0 to 255 becomes 255, so "300" gives 255.
            String newValue = prefs.getString(key, "255");
            try {
                int newAlpha = Integer.parseInt(newValue);
                if (newAlpha > 255 || newAlpha < 0) {
                    newAlpha = 255;
                }
                setAlpha(newAlpha);
            } catch (NumberFormatException e) {
                setAlpha(255);
            }
        } else if (key.equals("bpmn_activity_type")) {
            // A value of 0 removes the top symbol; any other value obtains a new one and sizes it
            // to 10 by 10, as fromJson does.
            int newtype = Integer.parseInt(prefs.getString(key, "0"));
            if (newtype == 0) {
                this.topSymbol = null;
            } else {
                this.topSymbol = FlowSymbol.obtain(newtype, this.fillPaint4, this.strokePaint);
                this.topSymbol.shape.setSize(10.0F, 10.0F);
            }
        } else if (key.equals("object_label_position")) {
            setPosition(prefs.getString(key, "bottom"));
        }
        setThickness(0);
    }

    @Override
    public final void setupPreferences(PreferencesActivity activity, boolean display) {
        if (display) {
            activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_text_object_prefs);
        } else {
            activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_artifact_object_prefs);
        }
        PreferenceScreen sc = activity.getPreferenceScreen();
        for (int i = 0; i < sc.getPreferenceCount(); i++) {
            Preference p = sc.getPreference(i);
            if (p instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) p;
                for (int j = 0; j < group.getPreferenceCount(); j++) {
                    Preference p2 = group.getPreference(j);
                    if (!((p2 instanceof Preference) && p2.getKey().contains("color")) && !(p2 instanceof CheckBoxPreference)) {
                        if (p2 instanceof ListPreference) {
                            p2.setSummary(((ListPreference) p2).getEntry());
                        } else if (p2 instanceof Preference) {
                            p2.setSummary(p2.getSharedPreferences().getString(p2.getKey(), ""));
                        }
                    }
                }
            } else if (p instanceof ListPreference) {
                p.setSummary(((ListPreference) p).getEntry());
            } else if (!(p instanceof CheckBoxPreference) && ((!(p instanceof Preference) || !p.getKey().contains("color")) && !(p instanceof ColorPreference))) {
                p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
            }
        }
    }

    @Override
    public final Shape copy() {
        BpmnReplyMessage shape = new BpmnReplyMessage(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, mapper);
        shape.geometry.setSize(this.width, this.height);
        shape.fillColor = this.fillColor;
        shape.setFillStyle(getFillStyle());
        shape.setAlpha(this.alpha);
        shape.roundRadius = this.roundRadius;
        if (this.text != null && this.text.length() > 0) {
            shape.textRenderer = new TextLabel();
        }
        shape.setFontSize(this.fontSize);
        shape.setFontStyle(this.fontStyle);
        shape.setFontFamily(this.fontFamily);
        shape.setPosition(getLabelPosition());
        shape.setTextAlign(getTextAlign());
        shape.resize(this.width, this.height);
        shape.setText(this.text);
        shape.setZIndex(this.zIndex);
        shape.fontColor = this.fontColor;
        shape.lineSize = this.lineSize;
        shape.lineColor = this.lineColor;
        shape.setLinePattern(getLinePattern());
        shape.rebuild();
        if (this.topSymbol != null) {
            shape.topSymbol = this.topSymbol.copy();
        }
        if (this.bottomSymbol != null) {
            shape.bottomSymbol = this.bottomSymbol.copy();
        }
        shape.resize(this.width, this.height);
        shape.setThickness(0);
        return shape;
    }

    @Override
    public final void initialize() {
        this.geometry = new ShapePath();
        this.strokePaint = new Paint(this.linePaint);
        this.strokePaint.setStrokeWidth(this.symbolStrokeWidth);
        this.strokePaint.setColor(this.lineColor);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint4 = new Paint(this.fillPaint);
        this.fillPaint4.setStyle(Paint.Style.FILL);
        this.fillPaint4.setColor(this.fillColor);
        this.fillPaint4.setAntiAlias(true);
    }
}
