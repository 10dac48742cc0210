/*
 * Defines a diagram shape of type "bpmn.event.subproc": a rounded rectangle with a top marker
 * symbol and up to four bottom marker symbols. initialize() builds the shape's outline, its symbol
 * positions and twelve connection anchors into geometry, and makes the two paints that every
 * marker symbol is drawn with. savePreferences() writes the shape's state into SharedPreferences,
 * and loadPreference() reads back one key at a time. setupPreferences() fills in the summaries on
 * the settings screen. copy() and fromJson() create new instances through the private constructor
 * and then set their style fields, markers and size.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SymbolLine that also takes part in the preferences screen through PreferenceConfigurable.
 */
public final class SubprocessObject extends SymbolLine implements PreferenceConfigurable {
  /**
   * The no-argument constructor sets only hit, so type stays as the superclass leaves it.
   */
  public SubprocessObject() {
    hit = false;
  }

  /**
   * Passes the full style to SymbolLine and tags the instance with its type string.
   */
  public SubprocessObject(int x, int y, int w, int h, int z, int line_size, int round_radius, int line_color,
      String line_pattern, int fill_color, int fill_style, int font_color, String text, DiagramSheet sh) {
    super(x, y, w, h, z, line_size, round_radius, line_color, line_pattern, fill_color, fill_style, font_color, text, sh);

    type = "bpmn.event.subproc";
    hit = false;
  }

  /**
   * copy() and fromJson() use this constructor and then set every style field themselves.
   */
  private SubprocessObject(int x, int y, int w, int h, int z, DiagramSheet sh) {
    super(x, y, w, h, z, sh);
    hit = false;

    type = "bpmn.event.subproc";
  }

  @Override
  public final void initialize() {
    // Four marker slots; savePreferences, copy and fromJson all index into this array by slot.
    bottomSymbols = new FlowSymbol[4];

    // strokePaint (a 1px anti-aliased stroke in the line colour) and fillPaint3 (a solid fill) are
    // the paints later handed to FlowSymbol.obtain for every marker.
    strokePaint = new android.graphics.Paint(this.linePaint);
    strokePaint.setStrokeWidth(1.0f);
    strokePaint.setColor(lineColor);
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);

    fillPaint3 = new android.graphics.Paint(this.fillPaint);
    fillPaint3.setStyle(Paint.Style.FILL);
    fillPaint3.setColor(fillColor);
    fillPaint3.setAntiAlias(true);

    // The outline is a 100x60 box with corners of radius 10. Each curve's control points sit 10 -
    // 4.4771523 = 5.52285 from its corner's end points, which is the usual cubic approximation of
    // a quarter circle.
    PathBuilder b = new PathBuilder();

    geometry.setPaint(fillPaint);
    geometry.setPaint(linePaint);
    b.addLine(10.0F, 0.0F, 90.0F, 0.0F, new byte[] {});
    b.addCurve(90.0F, 0.0F, 95.52285F, 0.0F, 100.0F, 4.4771523F, 100.0F, 10.0F, new byte[] {});
    b.addLine(100.0F, 10.0F, 100.0F, 50.0F, new byte[] {});
    b.addCurve(100.0F, 50.0F, 100.0F, 55.522846F, 95.52285F, 60.0F, 90.0F, 60.0F, new byte[] {});
    b.addLine(90.0F, 60.0F, 10.0F, 60.0F, new byte[] {});
    b.addCurve(10.0F, 60.0F, 4.4771523F, 60.0F, 0.0F, 55.522846F, 0.0F, 50.0F, new byte[] {});
    b.addLine(0.0F, 50.0F, 0.0F, 10.0F, new byte[] {});
    b.addCurve(0.0F, 10.0F, 0.0F, 4.4771523F, 4.4771523F, 0.0F, 10.0F, 0.0F, new byte[] {});
    b.setFillMode(0);
    // build() returns the bounds, and their first two values are added as a reference point to
    // each later path.
    float[] boundingBox = b.build();
    b.addPoint(boundingBox[0], boundingBox[1]);
    geometry.addPath(0.0F, 0.0F, b);

    // b2 repeats the outline of b but uses fill mode 1 instead of 0.
    PathBuilder b2 = new PathBuilder();
    b2.addLine(10.0F, 0.0F, 90.0F, 0.0F, new byte[] {});
    b2.addCurve(90.0F, 0.0F, 95.52285F, 0.0F, 100.0F, 4.4771523F, 100.0F, 10.0F, new byte[] {});
    b2.addLine(100.0F, 10.0F, 100.0F, 50.0F, new byte[] {});
    b2.addCurve(100.0F, 50.0F, 100.0F, 55.522846F, 95.52285F, 60.0F, 90.0F, 60.0F, new byte[] {});
    b2.addLine(90.0F, 60.0F, 10.0F, 60.0F, new byte[] {});
    b2.addCurve(10.0F, 60.0F, 4.4771523F, 60.0F, 0.0F, 55.522846F, 0.0F, 50.0F, new byte[] {});
    b2.addLine(0.0F, 50.0F, 0.0F, 10.0F, new byte[] {});
    b2.addCurve(0.0F, 10.0F, 0.0F, 4.4771523F, 4.4771523F, 0.0F, 10.0F, 0.0F, new byte[] {});
    b2.addPoint(boundingBox[0], boundingBox[1]);
    b2.setFillMode(1);
    b2.build();
    geometry.addPath(b2);

    // b3 holds two flagged points, (20,20) and (80,40), and is added relative to the origin.
    PathBuilder b3 = new PathBuilder();
    byte[] topLeftFlags = { 1, 4 };
    b3.addPoint(20.0F, 20.0F, topLeftFlags);
    b3.addPoint(80.0F, 40.0F, new byte[] { 2, 5 });
    b3.addPoint(boundingBox[0], boundingBox[1]);
    b3.setFillMode(-1);
    b3.build();
    geometry.addPathRelative(0.0F, 0.0F, b3);

    // b4 places the top marker at (5,5) and is kept in topSymbolPoints.
    PathBuilder b4 = new PathBuilder();
    b4.addPoint(5.0F, 5.0F, topLeftFlags);
    b4.addPoint(boundingBox[0], boundingBox[1]);
    b4.setFillMode(-1);
    b4.build();
    topSymbolPoints = b4;
    geometry.addPath(0.0F, 0.0F, b4);

    // b5 places the bottom markers at (42,40) and is kept in bottomSymbolPoints.
    PathBuilder b5 = new PathBuilder();
    b5.addPoint(42.0F, 40.0F, new byte[] { 3, 5 });
    b5.addPoint(boundingBox[0], boundingBox[1]);
    b5.setFillMode(-1);
    b5.build();
    bottomSymbolPoints = b5;
    geometry.addPath(0.0F, 0.0F, b5);

    // Sizes the geometry to its own measured bounds, so boundingBox2 gives the unit-space width
    // and height that the anchors are computed from.
    geometry.clear();
    float[] bbox = geometry.getBounds();
    geometry.setSize((int)bbox[0], (int)bbox[1]);
    float[] boundingBox2 = geometry.getBounds();

    // connection anchors: three on each side of the shape
    PathBuilder b6 = new PathBuilder();
    byte[] leftFlags = { 1, 0 };
    // mw is half the width, found by shifting; for a 100-wide box that is 50, which gives top
    // anchors at x = 35, 50 and 65. Each anchor goes both into b6 and through addPoint with an
    // index from 1 to 12.
    int mw = (int)boundingBox2[0] >> 1;
    b6.addPoint(mw - 15, 0.0F, new byte[] { 0, 4 });
    addPoint(mw - 15, 0, 1, 0);
    b6.addPoint(mw, 0.0F, new byte[] { 3, 4 });
    addPoint(mw, 0, 2, 0);
    b6.addPoint(mw + 15, 0.0F, new byte[] { 0, 4 });
    addPoint(mw + 15, 0, 3, 1);

    // The right edge anchors use mh = 30 for a height of 60, so they sit at y = 15, 30 and 45 on x
    // = width.
    int mh = (int)(boundingBox2[1] / 2.0F);
    b6.addPoint(boundingBox2[0], mh - 15, new byte[] { 2, 0 });
    addPoint((int)boundingBox2[0], mh - 15, 4, 0);
    b6.addPoint(boundingBox2[0], mh, new byte[] { 2, 3 });
    addPoint((int)boundingBox2[0], mh, 5, 0);
    b6.addPoint(boundingBox2[0], mh + 15, new byte[] { 2, 0 });
    addPoint((int)boundingBox2[0], mh + 15, 6, 1);

    // min holds the bottom edge's y. The bottom anchors run right to left (65, 50, 35), so the
    // indices keep going clockwise.
    int min = (int)boundingBox2[1];
    b6.addPoint(mw + 15, min, new byte[] { 0, 5 });
    addPoint(mw + 15, min, 7, 0);
    b6.addPoint(mw, min, new byte[] { 3, 5 });
    addPoint(mw, min, 8, 0);
    b6.addPoint(mw - 15, min, new byte[] { 0, 5 });
    addPoint(mw - 15, min, 9, 1);

    // mvh is half the height; the left anchors run bottom to top (45, 30, 15) with indices 10 to
    // 12.
    int mvh = min >> 1;
    b6.addPoint(0.0F, mvh + 15, leftFlags);
    addPoint(0, mvh + 15, 10, 0);
    b6.addPoint(0.0F, mvh, leftFlags);
    addPoint(0, mvh, 11, 0);
    b6.addPoint(0.0F, mvh - 15, leftFlags);
    addPoint(0, mvh - 15, 12, 1);

    b6.build();
    b6.addPoint(boundingBox2[0], boundingBox2[1]);

    geometry.addAnchorPath(b6);

    // Sets the geometry to the unit box first, then to the shape's real width and height, so the
    // paths are scaled to the shape.
    geometry.setSize((int)boundingBox2[0], (int)boundingBox2[1]);
    geometry.getBounds();
    geometry.setSize(width, height);

    // This pattern is the default; copy() replaces it, and fromJson() replaces it only when the
    // JSON has a non-empty style.
    setLinePattern("pattern(1,6)");
  }

  @Override
  public final void savePreferences(SharedPreferences p) {
    // Numbers are stored as strings because setupPreferences reads non-list values with getString
    // and loadPreference parses them with Integer.parseInt.
    SharedPreferences.Editor editor = p.edit();
    editor.putInt("object_fill_color", fillColor);
    editor.putString("object_fill_style", getFillStyle());
    editor.putInt("object_font_color", fontColor);
    editor.putString("object_font_size", "" + fontSize);
    editor.putString("object_text", text);
    editor.putString("object_font_family", fontFamily);
    editor.putString("object_font_style", "" + fontStyle);
    editor.putString("object_text_align", getTextAlign());
    editor.putString("object_text_align_vertical", getTextAlignVertical());
    editor.putString("object_snapping", getAlignment());
    editor.putInt("object_line_color", lineColor);
    editor.putString("object_round_radius", "" + roundRadius);
    editor.putString("object_line_size", "" + lineSize);
    editor.putString("object_alpha", "" + alpha);
    editor.putString("object_line_pattern", getLinePattern());
    // A stored 0 means no top marker; loadPreference treats 0 the same way and clears topSymbol.
    editor.putString("bpmn_activity_type", "" + (this.topSymbol != null ? this.topSymbol.getType() : 0));
    // Defaults are written first so that a slot with no marker resets its key; the loop below then
    // overwrites the keys for the markers that exist. Types 10 to 12 share one key, so if several
    // are present the last slot wins. Types other than 10 to 15 write nothing.
    editor.putString("bpmn_activity_iteration", "0");
    editor.putBoolean("bpmn_activity_subprocess", false);
    editor.putBoolean("bpmn_activity_adhoc", false);
    editor.putBoolean("bpmn_activity_compensation", false);
    if (this.bottomSymbols != null) {
      for (int i = 0; i < this.bottomSymbols.length; ++i) {
        FlowSymbol symbol = this.bottomSymbols[i];
        if (symbol != null) {
          int symbolType = symbol.getType();
          switch (symbolType) {
            case 10:
            case 11:
            case 12:
              editor.putString("bpmn_activity_iteration", "" + symbolType);
              break;
            case 13:
              editor.putBoolean("bpmn_activity_subprocess", true);
              break;
            case 14:
              editor.putBoolean("bpmn_activity_adhoc", true);
              break;
            case 15:
              editor.putBoolean("bpmn_activity_compensation", true);
          }
        }
      }
    }
    // commit() writes the values synchronously before returning.
    editor.commit();
  }

  @Override
  public final void loadPreference(SharedPreferences p, String pref) {
    // Only the branch for the key named by pref runs. The colour keys default to 16777215, which
    // is 0x00FFFFFF.
    if (pref.equals("object_fill_color")) {
      this.fillColor = p.getInt(pref, 16777215);
    } else if (pref.equals("object_fill_style")) {
      setFillStyle(p.getString(pref, "solid"));
    } else if (pref.equals("object_font_color")) {
      this.fontColor = p.getInt(pref, 16777215);
    } else if (pref.equals("object_line_color")) {
      this.lineColor = p.getInt(pref, 16777215);
    } else if (pref.equals("object_text")) {
      setText(p.getString(pref, null));
    } else if (pref.equals("object_font_family")) {
      setFontFamily(p.getString(pref, "sans-serif"));
      // layoutText() re-measures the label after each font change.
      layoutText();
    } else if (pref.equals("object_font_size")) {
      String size = p.getString(pref, "24");
      setFontSize(Integer.parseInt(size));
      layoutText();
    } else if (pref.equals("object_font_style")) {
      String size = p.getString(pref, "0");
      setFontStyle(Integer.parseInt(size));
      layoutText();
    } else if (pref.equals("object_round_radius")) {
      String radius = p.getString(pref, "10");
      this.roundRadius = Integer.parseInt(radius);
    } else if (pref.equals("object_line_size")) {
      String radius = p.getString(pref, "1");
      this.lineSize = Integer.parseInt(radius);
    } else if (pref.equals("object_text_align")) {
      setTextAlign(p.getString(pref, "center"));
    } else if (pref.equals("object_text_align_vertical")) {
      setTextAlignVertical(p.getString(pref, "center"));
    } else if (pref.equals("object_snapping")) {
      setAlignment(p.getString(pref, "center"));
    } else if (pref.equals("object_line_pattern")) {
      setLinePattern(p.getString(pref, "solid"));
    } else if (pref.equals("object_alpha")) {
      // Falls back to 255 when the value is not numeric or lies outside 0..255; for example "300"
      // and "abc" both give 255.
      String v = p.getString(pref, "255");
      int alpha = 255;
      try {
        alpha = Integer.parseInt(v);
      } catch (NumberFormatException ignored) {
      }
      if ((alpha > 255) || (alpha < 0)) {
        alpha = 255;
      }
      setAlpha(alpha);
    } else if (pref.equals("bpmn_activity_type")) {
      // Type 0 clears the top marker. Any other type builds a 16x16 symbol from the shared paints
      // made in initialize().
      int type = Integer.parseInt(p.getString(pref, "0"));
      if (type == 0) {
        this.topSymbol = null;
      } else {
        this.topSymbol = FlowSymbol.obtain(type, this.fillPaint3, this.strokePaint);
        this.topSymbol.shape.setSize(16.0F, 16.0F);
      }
    } else if (pref.equals("bpmn_activity_iteration")) {
      // Iteration 0 passes false to setBottomSymbol, and any other iteration type passes true.
      int symbolType = Integer.parseInt(p.getString(pref, "0"));
      if (symbolType == 0)
        setBottomSymbol(symbolType, false);
      else {
        setBottomSymbol(symbolType, true);
      }
    } else if (pref.equals("bpmn_activity_subprocess")) {
      // The three flags map to the fixed types 13, 14 and 15, matching the switch in
      // savePreferences.
      setBottomSymbol(13, p.getBoolean(pref, false));
    } else if (pref.equals("bpmn_activity_adhoc")) {
      setBottomSymbol(14, p.getBoolean(pref, false));
    } else if (pref.equals("bpmn_activity_compensation")) {
      setBottomSymbol(15, p.getBoolean(pref, false));
    }
    // Runs after every key, whichever branch matched.
    setThickness(0);
  }

  @Override
  public final void setupPreferences(com.talrerex.droiddia.diagram.component.PreferencesActivity activity, boolean multi) {
    // multi chooses the text-only preference XML; otherwise the task preference XML is used.
    if (multi)
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
    else {
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_task_object_prefs);
    }

    PreferenceScreen root = activity.getPreferenceScreen();
    int rootCount = root.getPreferenceCount();

    // Walks the root and one level of groups. List preferences show their selected entry,
    // checkboxes are left as they are, keys containing "color" are skipped, and all others show
    // their stored string.
    for (int i = 0; i < rootCount; ++i) {
      Preference pref = root.getPreference(i);
      if ((pref instanceof PreferenceGroup)) {
        PreferenceGroup group = (PreferenceGroup)pref;
        int groupCount = group.getPreferenceCount();
        for (int k = 0; k < groupCount; ++k) {
          Preference prefItem = group.getPreference(k);
          if ((!(prefItem instanceof Preference)) || (!prefItem.getKey().contains("color"))) {
            if ((prefItem instanceof CheckBoxPreference))
              continue;
            if ((prefItem instanceof ListPreference))
              prefItem.setSummary(((ListPreference)prefItem).getEntry());
            else if ((prefItem instanceof Preference)) {
              prefItem.setSummary(prefItem.getSharedPreferences().getString(prefItem.getKey(), ""));
            }
          }
        }
      } else if ((pref instanceof ListPreference)) {
        pref.setSummary(((ListPreference)pref).getEntry());
      } else if ((pref instanceof CheckBoxPreference)) {
      } else if ((!(pref instanceof Preference)) || (!pref.getKey().contains("color"))) {
        // At root level, ColorPreference instances are also excluded from the string summary.
        if (!(pref instanceof com.talrerex.droiddia.dialogs.ColorPreference))
          pref.setSummary(pref.getSharedPreferences().getString(pref.getKey(), ""));
      }
    }
  }

  @Override
  public final Shape copy() {
    // The copy is shifted 30 left and 30 down, so it does not sit exactly on the original.
    SubprocessObject rect = new SubprocessObject(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, mapper);

    rect.geometry.setSize(width, height);
    rect.fillColor = this.fillColor;
    rect.setFillStyle(getFillStyle());
    rect.setAlpha(this.alpha);
    rect.roundRadius = this.roundRadius;
    // A TextLabel is created only when the source has non-empty text.
    if ((this.text != null) && (this.text.length() > 0)) {
      rect.textRenderer = new TextLabel();
    }
    rect.setFontSize(fontSize);
    rect.setFontStyle(fontStyle);
    rect.setFontFamily(this.fontFamily);
    rect.setTextAlignVertical(getTextAlignVertical());
    rect.setTextAlign(getTextAlign());
    rect.resize(this.width, this.height);
    rect.setText(this.text);
    rect.setZIndex(this.zIndex);
    rect.fontColor = this.fontColor;
    rect.lineSize = this.lineSize;
    rect.lineColor = this.lineColor;
    rect.padding = this.padding;
    rect.setLinePattern(getLinePattern());
    // rebuild() runs after the style fields are set. The markers are then copied through
    // FlowSymbol.copy into the same slots they held in the source.
    rect.rebuild();
    if (this.topSymbol != null) {
      rect.topSymbol = this.topSymbol.copy();
    }
    if (this.bottomSymbols != null) {
      for (int i = 0; i < this.bottomSymbols.length; ++i) {
        FlowSymbol symbol = this.bottomSymbols[i];
        if (symbol != null) {
          rect.bottomSymbols[i] = symbol.copy();
        }
      }
    }
    // Resized again once the markers are attached, then thickness is reset as in loadPreference.
    rect.resize(this.width, this.height);
    rect.setThickness(0);

    return rect;
  }

  /**
   * The keys x, y, width, height, z, alpha, type, line and fill are required, and the rest are
   * optional. A JSONException is printed and swallowed. If it comes before construction the result
   * is null; if it comes after, a partly filled shape is returned.
   */
  public static SubprocessObject fromJson(JSONObject obj, DiagramSheet sh) {
    SubprocessObject line = null;
    try {
      int x = obj.getInt("x");
      int y = obj.getInt("y");
      int w = obj.getInt("width");
      int h = obj.getInt("height");
      int z = obj.getInt("z");
      int alpha = obj.getInt("alpha");
      int roundr = obj.optInt("roundr");

      String type = obj.getString("type");
      String alignment = obj.optString("snap");
      // A missing or empty "snap" becomes "center".
      alignment = alignment.length() == 0 ? "center" : alignment;
      obj.optInt("alpha");

      line = new SubprocessObject(x, y, w, h, z, sh);
      // The stored type string replaces the one set by the constructor.
      line.type = type;
      line.roundRadius = roundr;
      line.setAlignment(alignment);
      line.setAlpha(alpha);

      JSONObject textProps = obj.optJSONObject("text");
      if (textProps != null) {
        String text = textProps.optString("text");
        String font_family = textProps.optString("font_family");
        int font_size = textProps.optInt("height");
        int typeface = textProps.optInt("typeface");
        // The horizontal alignment is lowercased before setTextAlign. The vertical alignment is an
        // int assigned directly to the field.
        String align_horizontal = textProps.optString("align_horizontal").toLowerCase();
        int align_vertical = textProps.optInt("align_vertical");
        line.fontColor = textProps.optInt("color");
        line.setFontSize(font_size);
        line.setFontStyle(typeface);
        line.setTextAlign(align_horizontal);
        line.setFontFamily(font_family);
        line.textAlignVertical = align_vertical;
        line.setText(text);
      }
      JSONObject lineProps = obj.getJSONObject("line");
      int lc = lineProps.getInt("color");
      int size = lineProps.getInt("size");
      // An empty "style" keeps the pattern that initialize() set.
      String linePatern = lineProps.optString("style");

      if ((linePatern != null) && (linePatern.length() > 0)) {
        line.setLinePattern(linePatern);
      }
      line.lineColor = lc;
      line.lineSize = size;

      JSONObject fillProps = obj.getJSONObject("fill");
      int fillc = fillProps.getInt("color");
      int filly = fillProps.getInt("style");
      line.fillColor = fillc;
      // The fill style is stored as an index, not a name.
      line.setFillStyleIndex(filly);
      // rebuild() runs once the line and fill fields are set and before the markers are created.
      line.rebuild();

      JSONObject bpmnProps = obj.optJSONObject("bpmn");
      if (bpmnProps != null) {
        // A missing "task" gives 0 through optInt, and the result of obtain is checked for null
        // before it is sized.
        int task = bpmnProps.optInt("task");
        line.topSymbol = FlowSymbol.obtain(task, line.fillPaint3, line.strokePaint);
        if (line.topSymbol != null) {
          line.topSymbol.shape.setSize(16.0F, 16.0F);
        }
        JSONArray bottomSymbols = bpmnProps.optJSONArray("bottom_symbols");
        if (bottomSymbols != null) {
          for (int i = 0; i < bottomSymbols.length(); ++i) {
            // Each array entry fills slot i in order and gets a 16x16 size.
            line.bottomSymbols[i] = FlowSymbol.obtain(bottomSymbols.getInt(i), line.fillPaint3, line.strokePaint);
            line.bottomSymbols[i].shape.setSize(16.0F, 16.0F);
          }
        }
      }

      // The stored size is applied after the markers are attached, followed by the same thickness
      // reset as in copy().
      line.resize(w, h);
      line.setThickness(0);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return line;
  }
}
