/*
 * Builds a cylinder-shaped diagram shape, marked as type "bpmn.artifact.datastorage", from path
 * data, with four side connection points and optional small symbols. The public and private field
 * constructors both pass through initShape, which lays out the geometry at a 60 by 55 base size
 * and then scales it to the shape's width and height. fromJson rebuilds a shape from a saved JSON
 * object through the private constructor. loadPreference, savePreferences and setupPreferences
 * move its properties to and from SharedPreferences under one shared set of "object_*" keys and
 * fill in the summaries on a preferences screen.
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

/**
 * Every constructor sets keepAspectRatio, so resizing keeps the cylinder's width-to-height
 * proportion.
 */
public final class DataStoreArtifact
  extends SymbolText
  implements Drawable, PreferenceConfigurable
{
  /**
   * Builds no geometry and sets no type; initialize() later creates the paints but still adds no
   * path segments.
   */
  public DataStoreArtifact()
  {
    this.keepAspectRatio = true;
  }

  public DataStoreArtifact(int x, int y, int width, int height, int z, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, DiagramSheet context)
  {
    // Passes 0 and null for two extra superclass parameters that the private constructor does not
    // take.
    super(x, y, width, height, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, 0, null, context);
    this.type = "bpmn.artifact.datastorage";
    this.keepAspectRatio = true;
    initShape();
  }

  private DataStoreArtifact(int x, int y, int width, int height, int z, DiagramSheet context)
  {
    super(x, y, width, height, z, context);
    this.keepAspectRatio = true;
    this.type = "bpmn.artifact.datastorage";
    initShape();
  }

  /**
   * Changes strokePaint and fillPaint4 without creating them, so both must already be non-null
   * when a constructor reaches this point.
   */
  private void initShape()
  {
    this.geometry = new ShapePath();
    this.strokePaint.setStrokeWidth(this.symbolStrokeWidth);
    this.strokePaint.setColor(this.lineColor);
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.fillPaint4.setStyle(Paint.Style.FILL);
    this.fillPaint4.setColor(this.fillColor);
    this.fillPaint4.setAntiAlias(true);
    this.geometry.addPaint(this.fillPaint);
    this.geometry.addPaint(this.linePaint);
    // The same closed outline is registered twice: as type 0 through addSegment and as type 1
    // through addPath.
    PathBuilder bodySegment = new PathBuilder();
    bodySegment.setPath("m 242,171.375 0,41.25 c 0,3.797 13.4315,6.875 30,6.875 16.5685,0 30,-3.078 30,-6.875 l 0,-41.25 c 0,-3.797 -13.4315,-6.875 -30,-6.875 -16.5685,0 -30,3.078 -30,6.875 z");
    bodySegment.setType(0);
    // The body's bounds become the origin of the body, outline and ring paths, so the three line
    // up on the same reference corner.
    float[] start = bodySegment.computeBounds();
    bodySegment.setOrigin(start[0], start[1]);
    this.geometry.addSegment(0.0F, 0.0F, bodySegment);
    PathBuilder outlineSegment = new PathBuilder();
    outlineSegment.setPath("m 242,171.375 0,41.25 c 0,3.797 13.4315,6.875 30,6.875 16.5685,0 30,-3.078 30,-6.875 l 0,-41.25 c 0,-3.797 -13.4315,-6.875 -30,-6.875 -16.5685,0 -30,3.078 -30,6.875 z");
    outlineSegment.setOrigin(start[0], start[1]);
    outlineSegment.setType(1);
    this.geometry.addPath(outlineSegment);
    PathBuilder ringSegment = new PathBuilder();
    // Draws three open curves, not a closed shape; each relative "m -60,3.85" moves back across
    // the 60-unit width and 3.85 units down before the next curve.
    ringSegment.setPath("m 242,171.375 c 0,3.797 13.4315,6.875 30,6.875 16.5685,0 30,-3.078 30,-6.875 m -60,3.85 c 0,3.797 13.4315,6.875 30,6.875 16.5685,0 30,-3.078 30,-6.875 m -60,3.85 c 0,3.797 13.4315,6.875 30,6.875 16.5685,0 30,-3.078 30,-6.875");
    ringSegment.setOrigin(start[0], start[1]);
    ringSegment.setType(1);
    this.geometry.addSegment(0.0F, 0.0F, ringSegment);
    this.geometry.clear();
    this.geometry.setSize(60.0F, 55.0F);
    float[] size = this.geometry.getSize();
    PathBuilder overlaySegment = new PathBuilder();
    overlaySegment.addPoint(12.0F, 12.0F, null);
    overlaySegment.addPoint(24.0F, 24.0F, null);
    overlaySegment.setOrigin(size[0], size[1]);
    overlaySegment.setType(-1);
    this.geometry.addOverlay(0.0F, 0.0F, overlaySegment);
    PathBuilder cornerIconSegment = new PathBuilder();
    cornerIconSegment.addPoint(5.0F, 5.0F, new byte[] { 1, 4 });
    cornerIconSegment.setOrigin(size[0], size[1]);
    cornerIconSegment.setType(-1);
    // The top-left symbol anchor is kept in topSymbolPoints as well as being added to the
    // geometry.
    this.topSymbolPoints = cornerIconSegment;
    this.geometry.addSegment(0.0F, 0.0F, cornerIconSegment);
    PathBuilder bottomIconSegment = new PathBuilder();
    // With the 60 by 55 base, the bottom symbol anchor lands at (60/2 - 5, 55 - 12) = (25, 43),
    // near the bottom centre.
    bottomIconSegment.addPoint(size[0] / 2.0F - 5.0F, size[1] - 12.0F, new byte[] { 3, 5 });
    bottomIconSegment.setOrigin(size[0], size[1]);
    bottomIconSegment.setType(-1);
    this.bottomSymbolPoints = bottomIconSegment;
    this.geometry.addSegment(0.0F, 0.0F, bottomIconSegment);
    // connection points at the middle of each side
    PathBuilder connectorSegment = new PathBuilder();
    connectorSegment.addPoint(size[0] / 2.0F, 0.0F, null);
    // Each connector appears twice: as a float point in the connector path and as an integer
    // anchor with ids 1 to 4. With a 55 height, 55/2 = 27.5 is cut to 27 in the integer anchors.
    addPoint((int)(size[0] / 2.0F), 0, 1, 0);
    connectorSegment.addPoint(size[0], size[1] / 2.0F, null);
    addPoint((int)size[0], (int)(size[1] / 2.0F), 2, 0);
    connectorSegment.addPoint(size[0] / 2.0F, size[1], null);
    addPoint((int)(size[0] / 2.0F), (int)size[1], 3, 0);
    connectorSegment.addPoint(0.0F, size[1] / 2.0F, null);
    addPoint(0, (int)(size[1] / 2.0F), 4, 0);
    connectorSegment.computeBounds();
    connectorSegment.setOrigin(size[0], size[1]);
    this.geometry.addConnectors(connectorSegment);
    this.geometry.setSize((int)size[0], (int)size[1]);
    this.geometry.getSize();
    // Scales the finished 60 by 55 layout to the width and height the constructor received.
    this.geometry.setSize(this.width, this.height);
  }

  public static DataStoreArtifact fromJson(JSONObject json, DiagramSheet context)
  {
    DataStoreArtifact artifact = null;
    try
    {
      int x = json.getInt("x");
      int y = json.getInt("y");
      int width = json.getInt("width");
      int height = json.getInt("height");
      int z = json.getInt("z");
      int alpha = json.getInt("alpha");
      int roundRadius = json.optInt("roundr");
      String type = json.getString("type");
      String snap = json.optString("snap");
      json.optInt("object_type");
      String snapping;
      // optString gives "" for a missing "snap", so shapes saved without it snap to "center".
      if (snap.length() == 0)
        snapping = "center";
      else
        snapping = snap;
      json.optInt("alpha");
      artifact = new DataStoreArtifact(x, y, width, height, z, context);
      artifact.type = type;
      artifact.roundRadius = roundRadius;
      artifact.setAlignment(snapping);
      artifact.setAlpha(alpha);
      // The text block is optional; without it the shape keeps the default font and label
      // settings.
      JSONObject textJson = json.optJSONObject("text");
      if (textJson != null)
      {
        String text = textJson.optString("text");
        String fontFamily = textJson.optString("font_family");
        int fontSize = textJson.optInt("height");
        int fontStyle = textJson.optInt("typeface");
        String labelPosition = textJson.optString("label_position");
        String textAlign = textJson.optString("align_horizontal").toLowerCase();
        textJson.optInt("align_vertical");
        int fontColor = textJson.optInt("color");
        artifact.fontColor = fontColor;
        artifact.setFontSize(fontSize);
        artifact.setFontStyle(fontStyle);
        artifact.setTextAlign(textAlign);
        artifact.setFontFamily(fontFamily);
        artifact.setPosition(labelPosition);
        artifact.setText(text);
      }
      JSONObject lineJson = json.getJSONObject("line");
      int lineColor = lineJson.getInt("color");
      int lineSize = lineJson.getInt("size");
      String lineStyle = lineJson.optString("style");
      // An empty or missing line style keeps the pattern the constructor already set.
      if ((lineStyle != null) && (lineStyle.length() > 0))
        artifact.setLinePattern(lineStyle);
      artifact.lineColor = lineColor;
      artifact.lineSize = lineSize;
      JSONObject fillJson = json.getJSONObject("fill");
      int fillColor = fillJson.getInt("color");
      int fillStyle = fillJson.getInt("style");
      artifact.fillColor = fillColor;
      artifact.setFillStyleIndex(fillStyle);
      // rebuild runs after the colours, sizes and fill style are set so it can use the loaded
      // values.
      artifact.rebuild();
      JSONObject bpmnJson = json.optJSONObject("bpmn");
      if (bpmnJson != null)
      {
        // FlowSymbol.obtain may return null for an unknown symbol code, hence the check before its
        // shape is sized to 10 by 10.
        artifact.topSymbol = FlowSymbol.obtain(bpmnJson.optInt("symbol"), artifact.fillPaint4, artifact.strokePaint);
        if (artifact.topSymbol != null)
        {
          if (artifact.topSymbol.getType() != 36)
            artifact.topSymbol.getType();
          artifact.topSymbol.shape.setSize(10.0F, 10.0F);
        }
      }
      // Applies the saved width and height once more after the symbol and text are set up.
      artifact.resize(width, height);
      artifact.setThickness(0);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return artifact;
  }

  @Override
  public final void loadPreference(SharedPreferences preferences, String key)
  {
    if (key.equals("object_fill_color"))
    {
      this.fillColor = preferences.getInt(key, 16777215);
    }
    else if (key.equals("object_fill_style"))
    {
      setFillStyle(preferences.getString(key, "solid"));
    }
    else if (key.equals("object_font_color"))
    {
      this.fontColor = preferences.getInt(key, 16777215);
    }
    else if (key.equals("object_line_color"))
    {
      this.lineColor = preferences.getInt(key, 16777215);
    }
    else if (key.equals("object_text"))
    {
      setText(preferences.getString(key, null));
    }
    else if (key.equals("object_font_family"))
    {
      setFontFamily(preferences.getString(key, "sans-serif"));
      layoutText();
    }
    else if (key.equals("object_font_size"))
    {
      setFontSize(Integer.parseInt(preferences.getString(key, "24")));
      layoutText();
    }
    else if (key.equals("object_font_style"))
    {
      setFontStyle(Integer.parseInt(preferences.getString(key, "0")));
      layoutText();
    }
    else if (key.equals("object_round_radius"))
    {
      this.roundRadius = Integer.parseInt(preferences.getString(key, "10"));
    }
    else if (key.equals("object_line_size"))
    {
      this.lineSize = Integer.parseInt(preferences.getString(key, "1"));
    }
    else if (key.equals("object_text_align"))
    {
      setTextAlign(preferences.getString(key, "center"));
    }
    else if (key.equals("object_text_align_vertical"))
    {
      setTextAlignVertical(preferences.getString(key, "center"));
    }
    else if (key.equals("object_snapping"))
    {
      setAlignment(preferences.getString(key, "center"));
    }
    else if (key.equals("object_line_pattern"))
    {
      setLinePattern(preferences.getString(key, "solid"));
    }
    else if (key.equals("object_alpha"))
    {
      int alpha = 255;
      try
      {
        alpha = Integer.parseInt(preferences.getString(key, "255"));
      }
      catch (NumberFormatException e)
      {
      }
      // Both a non-numeric value and an out-of-range one fall back to 255; for example "300" or
      // "-1" becomes 255.
      if ((alpha > 255) || (alpha < 0))
        alpha = 255;
      setAlpha(alpha);
    }
    else if (key.equals("bpmn_activity_type"))
    {
      int symbolType = Integer.parseInt(preferences.getString(key, "0"));
      // Symbol code 0 means no symbol, the same value savePreferences writes when topSymbol is
      // null.
      if (symbolType == 0)
      {
        this.topSymbol = null;
      }
      else
      {
        this.topSymbol = FlowSymbol.obtain(symbolType, this.fillPaint4, this.strokePaint);
        this.topSymbol.shape.setSize(10.0F, 10.0F);
      }
    }
    else if (key.equals("object_label_position"))
    {
      setPosition(preferences.getString(key, "bottom"));
    }
    setThickness(0);
  }

  @Override
  public final void savePreferences(SharedPreferences preferences)
  {
    // Writes every setting in the form loadPreference reads it back: ints for colours and decimal
    // strings for numbers parsed there.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("object_fill_color", this.fillColor);
    editor.putString("object_fill_style", getFillStyle());
    editor.putInt("object_font_color", this.fontColor);
    editor.putString("object_font_size", "" + this.fontSize);
    editor.putString("object_text", this.text);
    editor.putString("object_font_family", this.fontFamily);
    editor.putString("object_font_style", "" + this.fontStyle);
    editor.putString("object_text_align", getTextAlign());
    editor.putString("object_snapping", getAlignment());
    editor.putInt("object_line_color", this.lineColor);
    editor.putString("object_round_radius", "" + this.roundRadius);
    editor.putString("object_line_size", "" + this.lineSize);
    editor.putString("object_alpha", "" + this.alpha);
    editor.putString("object_line_pattern", getLinePattern());
    editor.putString("object_label_position", getLabelPosition());
    editor.putString("bpmn_activity_type", "" + (this.topSymbol != null ? this.topSymbol.getType() : 0));
    // commit writes to disk synchronously before returning, so a preferences screen opened right
    // after sees these values.
    editor.commit();
  }

  @Override
  public final void setupPreferences(PreferencesActivity activity, boolean asEventText)
  {
    // Chooses one of two preference layouts; either way the summaries below are filled the same
    // way.
    if (asEventText)
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_text_object_prefs);
    else
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_artifact_object_prefs);
    PreferenceScreen screen = activity.getPreferenceScreen();
    int count = screen.getPreferenceCount();
    // Walks only one level of nesting: preferences inside a group are handled, but groups inside
    // groups are not searched.
    for (int i = 0; i < count; i++)
    {
      Preference preference = screen.getPreference(i);
      if ((preference instanceof PreferenceGroup))
      {
        PreferenceGroup group = (PreferenceGroup)preference;
        int groupCount = group.getPreferenceCount();
        for (int j = 0; j < groupCount; j++)
        {
          Preference child = group.getPreference(j);
          // colour and check box preferences get no text summary
          if (((!(child instanceof Preference)) || (!child.getKey().contains("color"))) && (!(child instanceof CheckBoxPreference)))
          {
            if ((child instanceof ListPreference))
              child.setSummary(((ListPreference)child).getEntry());
            else if ((child instanceof Preference))
              child.setSummary(child.getSharedPreferences().getString(child.getKey(), ""));
          }
        }
      }
      else
      {
        if ((preference instanceof ListPreference))
        {
          ((ListPreference)preference).setSummary(((ListPreference)preference).getEntry());
          continue;
        }
        if ((preference instanceof CheckBoxPreference))
          continue;
        // Colour preferences are recognised by a key containing "color" as well as by the
        // ColorPreference type, and they get no summary.
        if (((preference instanceof Preference)) && (preference.getKey().contains("color")))
          continue;
        if ((preference instanceof ColorPreference))
          continue;
        preference.setSummary(preference.getSharedPreferences().getString(preference.getKey(), ""));
      }
    }
  }

  @Override
  public final Shape copy()
  {
    // The duplicate is placed 30 left and 30 down from the original; a shape at (100, 100) is
    // copied to (70, 130).
    DataStoreArtifact duplicate = new DataStoreArtifact(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
    duplicate.geometry.setSize(this.width, this.height);
    duplicate.fillColor = this.fillColor;
    duplicate.setFillStyle(getFillStyle());
    duplicate.setAlpha(this.alpha);
    duplicate.roundRadius = this.roundRadius;
    // A TextLabel is created only when the original has non-empty text, before the font settings
    // and setText are applied to it.
    if ((this.text != null) && (this.text.length() > 0))
      duplicate.textRenderer = new TextLabel();
    duplicate.setFontSize(this.fontSize);
    duplicate.setFontStyle(this.fontStyle);
    duplicate.setFontFamily(this.fontFamily);
    duplicate.setPosition(getLabelPosition());
    duplicate.setTextAlign(getTextAlign());
    duplicate.resize(this.width, this.height);
    duplicate.setText(this.text);
    duplicate.setZIndex(this.zIndex);
    duplicate.fontColor = this.fontColor;
    duplicate.lineSize = this.lineSize;
    duplicate.lineColor = this.lineColor;
    duplicate.locked = this.locked;
    duplicate.setLinePattern(getLinePattern());
    duplicate.rebuild();
    // Symbols are duplicated through their own copy() rather than shared with the original.
    if (this.topSymbol != null)
      duplicate.topSymbol = this.topSymbol.copy();
    if (this.bottomSymbol != null)
      duplicate.bottomSymbol = this.bottomSymbol.copy();
    duplicate.resize(this.width, this.height);
    duplicate.setThickness(0);
    return duplicate;
  }

  @Override
  public final void initialize()
  {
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
