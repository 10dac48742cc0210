/*
 * Models a rounded-rectangle diagram shape with an optional header band and a wrapped text label.
 * It draws the shape on an Android canvas at the sheet's zoom and exports it as JSON, shared
 * preferences and SVG. Geometry and style are kept in sheet units. setThickness derives zoomed
 * copies of them and then calls rebuildPaints, which measures the text, may grow the box to fit,
 * recreates the paints and drawables and rebuilds the edge control points. Many mutators end with
 * rebuildPaints followed by setThickness, so new values reach both the sheet-unit and the zoomed
 * state. draw sizes and places everything from the zoomed values, while toSvg and write emit the
 * sheet-unit ones.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoundRectObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {
  private Paint fillPaint;
  private Paint headerPaint;
  /**
   * Fill and stroke drawables are recreated on every rebuildPaints from one RoundRectShape sized
   * to the zoomed box, and fillPaint and strokePaint are their own paints.
   */
  private ShapeDrawable fillShape;
  private StrokePattern handle;
  /**
   * Gradient from opaque white at the top-left to fillColor at the opposite zoomed corner. It is
   * kept even while unused, so draw can switch it back on without a rebuild.
   */
  private LinearGradient fillGradient;
  private Paint textPaint;
  private Paint strokePaint;
  private ShapeDrawable strokeShape;

  /**
   * Each plain value below is in sheet units and is what gets saved. Its scaled twin is recomputed
   * by setThickness from the current zoom and is what drawing uses.
   */
  private int lineSize = 2;
  private int scaledLineSize = 2;
  private int roundRadius = 0;
  private int scaledRoundRadius = 0;
  private int textPadding = 2;
  private int scaledTextPadding = 2;
  private int padding = 5;
  private int scaledPadding = 5;
  private float[] dashPattern = null;
  private float[] scaledDashPattern = null;
  /**
   * textX, textY and headerHeight are derived in rebuildPaints from the measured text, not set
   * directly.
   */
  private int textX = 0;
  private int scaledTextX = 0;
  private int textY = 0;
  private int scaledTextY = 0;
  private int headerHeight = 0;
  private int scaledHeaderHeight = 0;
  /**
   * Zoomed width divided by zoomed height. resize uses it to derive the missing dimension when
   * only one is given.
   */
  private float aspectRatio;
  /**
   * When false, a header band is drawn and the text sits at the top. When true, there is no header
   * and the text is placed by its vertical alignment.
   */
  private boolean collapsed = false;

  /**
   * Colors are ARGB ints. The fill style index is 0 solid, 1 gradient, 2 none, and the vertical
   * alignment is 0 top, 1 center, 2 bottom.
   */
  private int lineColor = 0xff000000;
  private int fillColor = 0xffffffff;
  private int headerColor = 0xffcccccc;
  private int fillStyleIndex = 0;
  private int fontColor = 0xff000000;
  private int fontSize = 16;
  private int scaledFontSize = 16;
  private String fontFamily = "sans-serif";
  /**
   * Holds a Typeface style constant, not the 0..3 index that setFontStyle takes. Because the two
   * coincide, saved values round-trip.
   */
  private int fontStyle = Typeface.NORMAL;
  private Paint.Align textAlign = Paint.Align.CENTER;
  private int textAlignVertical = 1;
  private TextLabel textLayout = null;
  private DashPathEffect dashEffect = null;
  private String text = null;
  private int alpha = 255;

  /**
   * Eight values, an x/y radius pair per corner as RoundRectShape expects. rebuildPaints fills
   * them all with scaledRoundRadius.
   */
  private float[] cornerRadii = new float[] { 0,0, 0,0, 0,0, 0,0 };
  /**
   * Last state passed to draw. The gradient shader is swapped on or off only when the state
   * changes.
   */
  private int drawMode = 0;

  /**
   * Used by fromJson and copy, which set every style field afterwards. textLayout must exist
   * before rebuildPaints, because rebuildPaints writes into it.
   */
  private RoundRectObject(int x, int y, int width, int height, int zIndex, DiagramSheet mapper) {
    super(x, y, width, height, zIndex, mapper);
    textLayout = new TextLabel();
    setUnit(8);
    rebuildPaints();
    setThickness(0);
  }

  /**
   * pattern must not be null, since setLinePattern calls startsWith on it. setLinePattern already
   * triggers setThickness and a rebuild, but the fill and font fields are assigned after it, so
   * the final rebuildPaints and setThickness are what apply them.
   */
  public RoundRectObject(int x, int y, int width, int height, int z_index, int line_size, int round_radius, int line_color, String pattern, int fill_color, int fill_style, int font_color, String text, DiagramSheet mapper) {
    super(x, y, width, height, z_index, mapper);
    textLayout = new TextLabel();
    this.text = text;
    this.lineSize = line_size;
    this.roundRadius = round_radius;
    this.lineColor = line_color;
    setLinePattern(pattern);
    this.fillColor = fill_color;
    this.fillStyleIndex = fill_style;
    this.fontColor = font_color;
    setUnit(3);
    rebuildPaints();
    setThickness(0);
  }

  /**
   * Builds a shape from the map written by write. The keys x, y, width, height, z, alpha and
   * collapse are required, as are line.color and line.size, and fill.color, fill.style and
   * fill.header. Any JSONException is printed and whatever exists is returned: null if it fails
   * before construction, otherwise a partly configured object.
   */
  public static RoundRectObject fromJson(JSONObject json, DiagramSheet mapper) {
    int x = -1;
    int y = -1;
    int width = -1;
    int height = -1;
    int zIndex = 0;
    int alpha = 255;
    boolean collapsed = false;
    int fillColor = 0xffffffff;
    int lineColor = 0xff000000;
    int lineSize = 2;
    String text = null;
    String fontFamily = null;
    int textSize = 24;
    int typeface = 0;
    String textAlign = "center";
    int textAlignVertical = 1;
    int textColor = 0xff000000;
    RoundRectObject result = null;

    try {
      x = json.getInt("x");
      y = json.getInt("y");
      width = json.getInt("width");
      height = json.getInt("height");
      zIndex = json.getInt("z");
      alpha = json.getInt("alpha");
      // A missing snap value falls back to center alignment.
      String ali = json.optString("snap");
      if (ali.length() == 0) {
        ali = "center";
      }
      json.optInt("alpha");
      collapsed = json.getBoolean("collapse");
      result = new RoundRectObject(x, y, width, height, zIndex, mapper);
      result.collapsed = collapsed;
      result.setAlignment(ali);
      result.setAlpha(alpha);
      JSONObject text_json = json.optJSONObject("text");
      // Missing text fields take the optString/optInt defaults of "" and 0, so a missing height
      // gives font size 0. The text itself is applied last through setText, so the layout uses the
      // font settings above.
      if (text_json != null) {
        text = text_json.optString("text");
        fontFamily = text_json.optString("font_family");
        textSize = text_json.optInt("height");
        typeface = text_json.optInt("typeface");
        // write stores the alignment as the enum name, such as CENTER, so it is lowercased here to
        // match setTextAlign.
        textAlign = text_json.optString("align_horizontal").toLowerCase();
        textAlignVertical = text_json.optInt("align_vertical");
        textColor = text_json.optInt("color");
        result.fontColor = textColor;
        result.fontSize = textSize;
        result.setFontStyle(typeface);
        result.setTextAlign(textAlign);
        result.fontFamily = fontFamily;
        result.textAlignVertical = textAlignVertical;
        result.setText(text);
      }

      // Color and size are assigned after the pattern. The rebuild below applies all three
      // together.
      JSONObject line_json = json.getJSONObject("line");
      lineColor = line_json.getInt("color");
      lineSize = line_json.getInt("size");
      String pattern = line_json.optString("style");
      if (pattern != null && pattern.length() > 0) {
        result.setLinePattern(pattern);
      }
      result.lineColor = lineColor;
      result.lineSize = lineSize;

      JSONObject fill_json = json.getJSONObject("fill");
      fillColor = fill_json.getInt("color");
      int fillStyle = fill_json.getInt("style");
      result.fillColor = fillColor;
      result.fillStyleIndex = fillStyle;
      result.rebuildPaints();
      result.setThickness(0);

      // The header color is read after the first rebuild, so a second rebuildPaints and
      // setThickness pass is needed to apply it.
      int headerColor = fill_json.getInt("header");
      result.headerColor = headerColor;
      result.rebuildPaints();
      result.setThickness(0);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Maps the index to the name that setFillStyle accepts. Any index outside 0..2 gives an empty
   * string.
   */
  private String getFillStyle() {
    String r = "";
    switch (this.fillStyleIndex) {
      case 0:
        r = "solid";
        break;
      case 1:
        r = "gradient";
        break;
      case 2:
        r = "none";
        break;
      default:
        break;
    }

    return r;
  }

  /**
   * Serializes the unscaled dashes in the form setLinePattern parses. For example, {10, 5} gives
   * pattern(10,5). Fractions are truncated by the int cast.
   */
  private String getLinePattern() {
    if (dashPattern != null) {
      String s = "pattern(";
      for (int i = 0; i < dashPattern.length; i++) {
        if (i > 0) {
          s = s + ",";
        }
        s = s + ((int) dashPattern[i]);
      }
      s = s + ")";
      return s;
    } else {
      return "solid";
    }
  }

  /**
   * Accepts solid, or any text with a comma list between parentheses, such as pattern(10,5). A
   * string without a well-ordered pair of parentheses also ends up solid. Float.parseFloat throws
   * on a token that is not a number.
   */
  private void setLinePattern(String s) {
    dashPattern = null;
    scaledDashPattern = null;

    if (s.startsWith("solid") == true) {
      dashPattern = null;
    } else {
      int start = s.indexOf("(");
      int end = s.indexOf(")");
      if (start < end && end > 0) {
        start++;
        String p = s.substring(start, end);
        StringTokenizer st = new StringTokenizer(p, ",");
        float[] pattern = new float[st.countTokens()];
        for (int i = 0; i < pattern.length; i++) {
          pattern[i] = Float.parseFloat(st.nextToken());
        }
        dashPattern = pattern;
        // The scaled array is only allocated here. setThickness fills it and builds the
        // DashPathEffect from it.
        scaledDashPattern = new float[dashPattern.length];
      }
    }

    setThickness(0);
  }

  private String getTextAlignVertical() {
    // Any value other than 0 or 1 reads as bottom, matching what setTextAlignVertical stores.
    return textAlignVertical == 1 ? "center" : (textAlignVertical == 0 ? "top" : "bottom");
  }

  /**
   * Takes the 0..3 index. Any other value leaves the current style unchanged but still rebuilds.
   */
  private void setFontStyle(int style) {
    switch (style) {
      case 0:
        this.fontStyle = Typeface.NORMAL;
        break;
      case 1:
        this.fontStyle = Typeface.BOLD;
        break;
      case 2:
        this.fontStyle = Typeface.ITALIC;
        break;
      case 3:
        this.fontStyle = Typeface.BOLD_ITALIC;
        break;
    }
    rebuildPaints();
  }

  /**
   * An unknown name leaves the index unchanged.
   */
  private void setFillStyle(String styleName) {
    if (styleName.equals("solid")) {
      fillStyleIndex = 0;
    } else if (styleName.equals("gradient")) {
      fillStyleIndex = 1;
    } else if (styleName.equals("none")) {
      fillStyleIndex = 2;
    }

    rebuildPaints();
    setThickness(0);
  }

  /**
   * Any value other than center or left becomes RIGHT, including null-free strings such as top.
   */
  private void setTextAlign(String align) {
    if (align.equals("center")) {
      textAlign = Paint.Align.CENTER;
    } else if (align.equals("left")) {
      textAlign = Paint.Align.LEFT;
    } else {
      textAlign = Paint.Align.RIGHT;
    }

    rebuildPaints();
  }

  /**
   * Applies the alpha directly to the current paints and drawables, so it shows without a rebuild.
   * The stored value is what later rebuilds reapply. The paints must already exist, which both
   * constructors ensure.
   */
  private void setAlpha(int alpha) {
    this.alpha = alpha;
    fillPaint.setAlpha(this.alpha);
    strokePaint.setAlpha(this.alpha);
    textPaint.setAlpha(this.alpha);
    strokeShape.setAlpha(this.alpha);
    fillShape.setAlpha(this.alpha);
  }

  private String getTextAlign() {
    return textAlign == Paint.Align.CENTER ? "center" : (textAlign == Paint.Align.LEFT ? "left" : "right");
  }

  /**
   * Any value other than center or top becomes bottom (2).
   */
  private void setTextAlignVertical(String align) {
    if (align.equals("center")) {
      textAlignVertical = 1;
    } else if (align.equals("top")) {
      textAlignVertical = 0;
    } else {
      textAlignVertical = 2;
    }

    rebuildPaints();
  }

  /**
   * Rebuilds all drawing state from the fields, using the zoomed values from the last
   * setThickness. It can enlarge width and height to fit the text, which is why callers follow it
   * with setThickness to rescale.
   */
  private void rebuildPaints() {
    for (int i = 0; i < cornerRadii.length; i++) {
      cornerRadii[i] = scaledRoundRadius;
    }

    // prepare painters for the object
    textPaint = new Paint();
    Typeface font = Typeface.create(fontFamily, fontStyle);
    textPaint.setTypeface(font);
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    textPaint.setTextAlign(textAlign);
    textPaint.setColor(fontColor);
    textPaint.setAlpha(alpha);
    textPaint.setAntiAlias(true);

    // The text is measured first at the unscaled font size, so the box grows in sheet units. It
    // only grows, never shrinks. For example, bounds with right 120 and padding 5 require a width
    // of at least 130.
    if (this.text != null && this.text.length() > 0) {
      textPaint.setTextSize(fontSize);
      textLayout.setText(text, textPaint, textPadding);
      Rect b = textLayout.getBounds();
      int min_width = b.right + padding * 2;
      int min_height = (b.bottom - b.top) + padding * 2;
      if (min_width > width)
        width = min_width;
      if (min_height > height)
        height = min_height;

      // grow the size up to the next multiple of 20
      int snappedWidth  = width / 20 * 20;
      int snappedHeight = height / 20 * 20;
      if (snappedWidth < width) { snappedWidth = snappedWidth + 20; width = snappedWidth; }
      if (snappedHeight < height) { height = snappedHeight + 20; }
      // LEFT alignment leaves textX as it was, because draw and toSvg use padding for left-aligned
      // text.
      if (textAlign == Paint.Align.CENTER) {
        textX = width / 2;
      } else if (textAlign == Paint.Align.RIGHT) {
        textX = width - padding;
      }

      // An expanded shape puts the text at the top, inside the header. Only a collapsed one honors
      // the vertical alignment.
      if (!collapsed) {
        textY = padding;
      } else {
        if (textAlignVertical == 1) {
          textY = (height - (b.bottom - b.top)) / 2;
        } else if (textAlignVertical == 0) {
          textY = padding;
        } else {
          textY = height - padding - (b.bottom - b.top);
        }
      }

      // The header is rounded up to a multiple of 10. For example, textY 5 plus min_height 33
      // gives 38, which truncates to 30 and is then raised to 40.
      headerHeight = textY + min_height;
      headerHeight = headerHeight / 10 * 10;
      if (textY + min_height > headerHeight) {
        headerHeight += 10;
      }

      // The layout is redone at the zoomed font size, so textLayout always ends up holding the
      // scaled layout that draw uses.
      textPaint.setTextSize(scaledFontSize);
      textLayout.setText(text, textPaint, scaledTextPadding);
      textLayout.getBounds();
    } else {
      // An empty string is normalized to null, so getText returns null after setText("").
      text = null;
      textLayout.lines = null;
    }

    // Sized to the zoomed box. Both drawables share this one shape, so fill and outline match
    // exactly.
    RoundRectShape shape = new RoundRectShape(cornerRadii, null, null);
    shape.resize(anchorIndex, lineWidth);
    fillShape = new ShapeDrawable(shape);
    fillPaint = fillShape.getPaint();
    fillPaint.setAntiAlias(false);
    fillPaint.setColor(fillColor);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAlpha(alpha);
    fillPaint.setAntiAlias(true);
    // headerPaint is created once and only reconfigured, unlike the other paints.
    if (headerPaint == null) {
      headerPaint = new Paint();
    }
    headerPaint.setAntiAlias(false);
    headerPaint.setColor(headerColor);
    headerPaint.setStyle(Paint.Style.FILL);
    headerPaint.setAlpha(alpha);
    headerPaint.setAntiAlias(true);
    // -1 as an int color is opaque white, the gradient's start color.
    int startColor = -1;
    Color.red(fillColor);
    Color.green(fillColor);
    Color.blue(fillColor);
    fillGradient = new LinearGradient(0, 0, anchorIndex, lineWidth, startColor, fillColor, Shader.TileMode.MIRROR);
    // Style 1 uses the gradient only when the last draw state was 0. Style 2 keeps a paint but
    // makes it fully transparent.
    if (fillStyleIndex == 0) {
      fillPaint.setShader(null);
      fillPaint.setColor(fillColor);
      fillPaint.setAlpha(alpha);
    } else if (fillStyleIndex == 1 && drawMode == 0) {
      fillPaint.setShader(fillGradient);
    } else if (fillStyleIndex == 2) {
      fillPaint.setAlpha(0);
    }

    strokeShape = new ShapeDrawable(shape);
    strokePaint = strokeShape.getPaint();
    strokePaint.setAntiAlias(true);
    strokePaint.setColor(lineColor);
    strokePaint.setAlpha(alpha);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(scaledLineSize);

    // The control points depend on width and height, which may have just changed above.
    buildHandles();
    setUnit(9);
  }

  // control points every 20 units along the four edges; the last point of each edge is marked
  private void buildHandles() {
    ArrayList<int[]> list = new ArrayList<int[]>();
    int[] select = new int[4];
    int center_x = posX + (width >> 1);
    int center_y = posY + (height >> 1);

    int hdx = (width  - (center_x - posX) - 5) / 20;
    int vdx = (height - (center_y - posY) - 5) / 20;

    select[0] = center_x - posX;
    select[1] = center_y - posY;
    select[2] = -1;
    list.add(select);

    select = new int[4];
    select[0] = (center_x - hdx * 20) - posX;
    select[1] = 0;
    select[2] = 100;
    list.add(select);
    int control_point_index = 101;
    for (int i = 0; i < hdx * 2; i++) {
      int[] next = new int[4];
      next[0] = select[0] + 20;
      next[1] = select[1];
      next[2] = control_point_index++;
      list.add(next);
      select = next;
    }
    select[3] = 1;
    select = new int[4];
    select[0] = width;
    select[1] = (center_y - vdx * 20) - posY;
    select[2] = 200;
    list.add(select);
    control_point_index = 201;
    for (int i = 0; i < vdx * 2; i++) {
      int[] next = new int[4];
      next[0] = select[0];
      next[1] = select[1] + 20;
      next[2] = control_point_index++;
      list.add(next);
      select = next;
    }
    select[3] = 1;

    select = new int[4];
    select[0] = (center_x + hdx * 20) - posX;
    select[1] = height;
    select[2] = 300;
    list.add(select);
    control_point_index = 301;
    for (int i = 0; i < hdx * 2; i++) {
      int[] next = new int[4];
      next[0] = select[0] - 20;
      next[1] = select[1];
      next[2] = control_point_index++;
      list.add(next);
      select = next;
    }
    select[3] = 1;

    select = new int[4];
    select[0] = 0;
    select[1] = (center_y + vdx * 20) - posY;
    select[2] = 400;
    list.add(select);
    control_point_index = 401;
    for (int i = 0; i < vdx * 2; i++) {
      int[] next = new int[4];
      next[0] = select[0];
      next[1] = select[1] - 20;
      next[2] = control_point_index++;
      list.add(next);
      select = next;
    }
    select[3] = 1;

    points = list;
  }

  /**
   * The index argument is ignored. Values are multiplied by the zoom when zoomDirection is
   * non-negative and divided otherwise. For example, a zoom of 2 turns width 100 into 200 or 50.
   * Without a mapper the zoom is 1.
   */
  @Override
  public void setThickness(int index) {
    float ratio = 1;
    int dir = 0;

    if (mapper != null) {
      ratio = mapper.zoom;
      dir = mapper.zoomDirection;
    }

    if (dir >= 0) {
      anchorIndex = (int) (width * ratio);
      lineWidth = (int) (height * ratio);
      scaledTextPadding = (int) (textPadding * ratio);
      scaledLineSize = (int) (lineSize * ratio);
      scaledFontSize = (int) (fontSize * ratio);
      scaledRoundRadius = (int) (roundRadius * ratio);
      scaledPadding = (int) (padding * ratio);
      scaledTextY = (int) (textY * ratio);
      scaledHeaderHeight = (int) (headerHeight * ratio);
      scaledTextX = (int) (textX * ratio);
      minSize = (int) (handleRadius * ratio);
      marginY = (int) (marginX * ratio);
      if (dashPattern != null) {
        for (int i = 0; i < dashPattern.length; i++) {
          scaledDashPattern[i] = (dashPattern[i] * ratio);
        }
      }
    } else {
      anchorIndex = (int) (width / ratio);
      lineWidth = (int) (height / ratio);
      scaledTextPadding = (int) (textPadding / ratio);
      scaledLineSize = (int) (lineSize / ratio);
      scaledFontSize = (int) (fontSize / ratio);
      scaledRoundRadius = (int) (roundRadius / ratio);
      scaledPadding = (int) (padding / ratio);
      scaledTextY = (int) (textY / ratio);
      scaledHeaderHeight = (int) (headerHeight / ratio);
      scaledTextX = (int) (textX / ratio);
      minSize = (int) (handleRadius / ratio);
      marginY = (int) (marginX / ratio);
      if (dashPattern != null) {
        for (int i = 0; i < dashPattern.length; i++) {
          scaledDashPattern[i] = (dashPattern[i] / ratio);
        }
      }
    }

    // Handle sizes are capped at their unscaled values, so they shrink when zooming out but never
    // grow when zooming in.
    if (minSize > handleRadius) {
      minSize = handleRadius;
    }
    if (marginY > marginX) {
      marginY = marginX;
    }

    if (scaledDashPattern != null) {
      // Rebuilt on every call, so a new zoom changes the dash lengths. A null pattern means a
      // solid outline.
      dashEffect = new DashPathEffect(scaledDashPattern, 1);
    } else {
      dashEffect = null;
    }

    rebuildPaints();

    aspectRatio = (float)anchorIndex / (float)lineWidth;
    Log.d("droiddia", "prop_ratio:" + aspectRatio);
  }

  /**
   * Numbers are stored as strings because loadPreference reads them back with getString and parses
   * them. Font style is stored as its Typeface constant, which setFontStyle accepts.
   */
  @Override
  public void savePreferences(SharedPreferences sp) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("object_collapse", collapsed);
    editor.putInt("object_fill_color", fillColor);
    editor.putInt("object_fill_header_color", headerColor);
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

    editor.commit();
  }

  /**
   * Applies the single changed key and then always rebuilds and rescales. Missing colors default
   * to 0x00ffffff, which is fully transparent.
   */
  @Override
  public void loadPreference(SharedPreferences sp, String key) {
    if (key.equals("object_collapse") == true) {
      collapsed = sp.getBoolean(key, false);
    } else if (key.equals("object_fill_color") == true) {
      fillColor = sp.getInt(key, 0x00ffffff);
    } else if (key.equals("object_fill_header_color") == true) {
      headerColor = sp.getInt(key, 0x00ffffff);
    } else if (key.equals("object_fill_style") == true) {
      setFillStyle(sp.getString(key, "solid"));
    } else if (key.equals("object_font_color") == true) {
      fontColor = sp.getInt(key, 0x00ffffff);
    } else if (key.equals("object_line_color") == true) {
      lineColor = sp.getInt(key, 0x00ffffff);
    } else if (key.equals("object_text") == true) {
      setText(sp.getString(key, null));
    } else if (key.equals("object_font_family") == true) {
      fontFamily = sp.getString(key, "sans-serif");
    } else if (key.equals("object_font_size") == true) {
      fontSize = Integer.parseInt(sp.getString(key, "24"));
    } else if (key.equals("object_font_style") == true) {
      setFontStyle(Integer.parseInt(sp.getString(key, "0")));
    } else if (key.equals("object_round_radius") == true) {
      roundRadius = Integer.parseInt(sp.getString(key, "10"));
    } else if (key.equals("object_line_size") == true) {
      lineSize = Integer.parseInt(sp.getString(key, "1"));
    } else if (key.equals("object_text_align") == true) {
      setTextAlign(sp.getString(key, "center"));
    } else if (key.equals("object_text_align_vertical") == true) {
      setTextAlignVertical(sp.getString(key, "center"));
    } else if (key.equals("object_snapping") == true) {
      setAlignment(sp.getString(key, "center"));
    } else if (key.equals("object_line_pattern") == true) {
      setLinePattern(sp.getString(key, "solid"));
    } else if (key.equals("object_alpha") == true) {
      // Only alpha is guarded. A parse failure or a value outside 0..255 becomes 255.
      String alpha = sp.getString(key, "255");
      int a = 255;
      try {
        a = Integer.parseInt(alpha);
      } catch (NumberFormatException ex) {
        a = 255;
      }
      setAlpha(a > 255 || a < 0 ? 255 : a);
    }
    rebuildPaints();
    setThickness(0);
  }

  /**
   * These hold the part of each resize delta that did not fill a whole unit. It is carried into
   * the next call, so slow drags add up instead of being lost.
   */
  private int dragRemainderX = 0;
  private int dragRemainderY = 0;
  private int minWidth = 1;
  private int minHeight = 1;

  /**
   * The arguments are target sizes in sheet units, with -1 meaning keep the ratio. For example,
   * with unit 10 and width 100, a target of 117 adds 10 and leaves 7 over. A following target of
   * 113 gives 7 + 3 = 10, so the width becomes 120 with nothing left over.
   */
  @Override
  public void resize(int absDw, int absDh) {
    int dw = absDw - width;
    int dh = absDh - height;
    int nw = -1;
    int nh = -1;
    int xr;
    int yr;

    int unit = this.unitValue;

    if (absDw != -1) {
      nw = dw;
      xr = dragRemainderX;
      xr += nw;
      nw = (xr / (unit)) * (unit);
      dragRemainderX = xr - nw;
      nw += width;
      if (nw < minWidth) {
        nw = minWidth;
      }
    }

    if (absDh != -1) {
      nh = dh;
      yr = dragRemainderY;
      yr += nh;
      nh = (yr / (unit)) * (unit);
      dragRemainderY = yr - nh;
      nh += height;
      if (nh < minHeight) {
        nh = minHeight;
      }
    } else {
      // No target height: it is derived from the new width and the current aspect ratio, then
      // truncated to a whole unit.
      nh = (int) (nw / aspectRatio);
      int rest = nh % unit;
      nh -= rest;
    }

    if (nw >= 0 && nw < minWidth) {
      nw = minWidth;
    }
    if (nh >= 0 && nh < minHeight) {
      nh = minHeight;
    }

    // Both sizes valid: they are taken as they are and the aspect ratio is recomputed from them.
    if (nw > 0 && nh > 0) {
      width = nw;
      height = nh;
      aspectRatio = (float)width / (float)height;
    } else if (nw > 0 && nh == -1) {
      if (nw < minWidth) {
        nw = minWidth;
      }
      float h = (int) (nw / aspectRatio);
      if (h > minHeight) {
        height = (int) h;
        width = nw;
      } else {
        height = minHeight;
        width = (int) (height * aspectRatio);
      }
    } else if (nh > 0 && nw == -1) {
      if (nh < minHeight) {
        nh = minHeight;
      }
      float w = nh * aspectRatio;
      if (w > minWidth) {
        height = nh;
        width = (int) w;
      } else {
        width = minWidth;
        height = (int) (width / aspectRatio);
      }
    }

    rebuildPaints();
    setThickness(0);
  }

  /**
   * state 0 draws with the gradient. Any other state drops the gradient for a flat fill, and
   * outlines a line-less shape in light gray.
   */
  @Override
  public void draw(Canvas canvas, int state) {
    if (drawMode != state) {
      if (state == 0) {
        if (fillStyleIndex == 1) {
          fillPaint.setShader(fillGradient);
        } else if (fillStyleIndex == 0) {
          fillPaint.setShader(null);
        }
      } else {
        fillPaint.setShader(null);
      }

      drawMode = state;
    }

    int[] start = new int[2];
    if (mapper != null) {
      // sheetToView maps the sheet position to view pixels. Everything until restore is drawn
      // relative to it.
      start = mapper.sheetToView(posX, posY);
    } else {
      start[0] = posX;
      start[1] = posY;
    }

    canvas.save();
    canvas.translate(start[0], start[1]);

    fillShape.draw(canvas);
    if (!collapsed) {
      canvas.drawRect(0, 0, anchorIndex, scaledHeaderHeight, headerPaint);
    }
    if (lineSize != 0) {
      // The dash effect is set only around the outline and then cleared, so the header divider
      // drawn later with the same paint stays solid.
      if (dashEffect != null) {
        strokePaint.setPathEffect(dashEffect);
      }
      strokeShape.draw(canvas);
      if (dashEffect != null) {
        strokePaint.setPathEffect(null);
      }
    } else if (state == 1) {
      Paint p = strokeShape.getPaint();
      p.setStrokeWidth(1);
      p.setColor(Color.LTGRAY);
      strokeShape.draw(canvas);
      // Restores the paint after the temporary light-gray outline, so the next rebuild-free draw
      // uses the real line.
      p.setStrokeWidth(scaledLineSize);
      p.setColor(lineColor);
    }

    canvas.restore();

    // When the shape has not moved and the state is non-zero, the text, divider and handles are
    // skipped.
    if (moved == false && state != 0) {
      return;
    }
    if (text != null) {
      canvas.save();
      if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
        canvas.translate(start[0] + scaledTextX, start[1] + scaledTextY);
      } else {
        canvas.translate(start[0] + scaledPadding, start[1] + scaledTextY);
      }
      textLayout.draw(canvas);
      canvas.restore();
      // The header divider is drawn only when there is text, since headerHeight comes from the
      // text layout.
      if (!collapsed) {
        canvas.drawLine(start[0], start[1] + scaledHeaderHeight, start[0] + anchorIndex, start[1] + scaledHeaderHeight, strokePaint);
      }
    }
    // Handles are squares of half-size marginY, centered on each control point converted through
    // the mapper.
    if (locked && points != null && mapper != null) {
      Paint line = new Paint();
      Paint fill = new Paint();
      line.setColor(Color.BLACK);
      fill.setColor(Color.RED);
      line.setStrokeWidth(1);
      line.setStyle(Paint.Style.STROKE);
      fill.setStyle(Paint.Style.FILL);
      for (int i = 0; i < points.size(); i++) {
        int[] p = (int[]) points.get(i);
        int[] pp = mapper.sheetToView(posX + p[0], posY + p[1]);
        canvas.drawRect(pp[0] - marginY, pp[1] - marginY, pp[0] + marginY, pp[1] + marginY, fill);
        canvas.drawRect(pp[0] - marginY, pp[1] - marginY, pp[0] + marginY, pp[1] + marginY, line);
      }
    }
  }

  /**
   * Writes the fields that fromJson reads back. The text value is omitted when empty, the
   * horizontal alignment is the enum name, and the fill style is the numeric index.
   */
  @Override
  public void write(JsonWriter jw) throws IOException {
    jw.name("uid").value(hashKey);
    jw.name("type").value("bpmn.pool.vertical");
    jw.name("x").value(getX());
    jw.name("y").value(getY());
    jw.name("width").value(getWidth());
    jw.name("height").value(getHeight());
    jw.name("alpha").value(alpha);
    jw.name("z").value(zIndex);
    jw.name("snap").value(getAlignment());
    jw.name("collapse").value(collapsed);

    jw.name("line");
    jw.beginObject();
    jw.name("color").value(lineColor);
    jw.name("size").value(lineSize);
    jw.name("style").value(getLinePattern());
    jw.endObject();

    jw.name("fill");
    jw.beginObject();
    jw.name("color").value(fillColor);
    jw.name("header").value(headerColor);
    jw.name("style").value(fillStyleIndex);
    jw.endObject();

    jw.name("text").beginObject();
    if (text != null && text.length() > 0) {
      jw.name("text").value(text);
    }
    jw.name("height").value(fontSize);
    jw.name("color").value(fontColor);
    jw.name("typeface").value(fontStyle);
    jw.name("font_family").value(fontFamily);
    jw.name("align_horizontal").value(textAlign.toString());
    jw.name("align_vertical").value(textAlignVertical);
    jw.endObject();
  }

  /**
   * Loads one of two preference layouts, then sets summaries on the top-level items and one level
   * of groups. List items show their selected entry. Items whose key contains color, checkboxes
   * and color pickers are left alone, and the rest show their stored string.
   */
  @Override
  public void setupPreferences(PreferencesActivity activity, boolean isForText) {
    if (isForText) {
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
    } else {
      activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_pool_prefs);
    }
    
    PreferenceScreen root = activity.getPreferenceScreen();
    int len = root.getPreferenceCount();
    for (int i = 0; i < len; i++) {
      Preference p = root.getPreference(i);
      Log.d("pr", p.getKey());
      Log.d("pr", p.getClass().getSimpleName());
      if (p instanceof PreferenceGroup) {
        Log.d("pr", "group");
        PreferenceGroup g = (PreferenceGroup) p;
        int c = g.getPreferenceCount();
        for (int j = 0; j < c; j++) {
          Log.d("pr", "   " + g.getPreference(j).getKey());
          Preference x = g.getPreference(j);
          Log.d("pr", x.getClass().getSimpleName());
          if (x instanceof Preference && x.getKey().contains("color") == true) {
            continue;
          }
          if (x instanceof ListPreference) {
            ListPreference lp = (ListPreference) x;
            x.setSummary(lp.getEntry());
          } else if (x instanceof Preference) {
            x.setSummary(x.getSharedPreferences().getString(x.getKey(), ""));
          }
        }
      } else {
        if (p instanceof ListPreference) {
          ListPreference lp = (ListPreference) p;
          p.setSummary(lp.getEntry());
        } else if (p instanceof CheckBoxPreference) {
          // do nothing
        } else if (p instanceof Preference && p.getKey().contains("color") == true) {
          // do nothing
        } else if (p instanceof ColorPreference) {
          // do nothing
        } else {
          p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
        }
      }
    }
  }

  /**
   * Rebuilding may grow the box to fit the new text, and setThickness then rescales the result.
   */
  @Override
  public void setText(String text) {
    this.text = text;
    rebuildPaints();
    setThickness(0);
  }

  /**
   * Places the copy 30 units left of and 30 below the original. The style fields are set before
   * resize and setText, so the size and text layout are computed with them. handle is shared with
   * the original, not duplicated.
   */
  @Override
  public Shape copy() {
    RoundRectObject copy = new RoundRectObject(posX - 30, posY + 30, width, height, zIndex + 1, mapper);
    copy.fillColor = fillColor;
    copy.headerColor = headerColor;
    copy.setFillStyle(getFillStyle());
    copy.setAlpha(alpha);
    copy.collapsed = collapsed;
    copy.roundRadius = roundRadius;
    copy.fontSize = fontSize;
    copy.setFontStyle(fontStyle);
    copy.fontFamily = fontFamily;
    copy.setTextAlignVertical(getTextAlignVertical());
    copy.setTextAlign(getTextAlign());
    copy.resize(width, height);
    copy.setText(text);
    copy.setZIndex(zIndex);
    copy.fontColor = fontColor;
    copy.lineSize = lineSize;
    copy.lineColor = lineColor;
    copy.handle = handle;
    copy.setLinePattern(getLinePattern());
    copy.setThickness(0);

    return copy;
  }

  /**
   * dw is a delta, not a size. When isPico is 1, the height follows proportionally. For example,
   * 100x50 with dw 20 resizes to 120x60.
   */
  @Override
  public void setWidth(int dw) {
    int w = getWidth();
    int h = getHeight();

    int newWidth = w + dw;
    if (isPico == 1) {
      h = (int) (newWidth * ((float)h / w));
    }

    resize(newWidth, h);
  }

  /**
   * dh is a delta. When isPico is 1, the width scales with the height in the same way as setWidth.
   */
  @Override
  public void setHeight(int dh) {
    int w = getWidth();
    int h = getHeight();

    int newHeight = h + dh;
    if (isPico == 1) {
      w = (int) (newHeight * ((float)w / h));
    }
    
    resize(w, newHeight);
  }

  /**
   * Picks the first flagged point after the center, which is the end of the top edge, and the
   * point before it. For the 100x60 example, that is index 5 (id 104) and index 4. With no flagged
   * point, start is -1 and end is the last index.
   */
  @Override
  public Segment getAnchor() {
    Segment r = new Segment();
    int start = 1;
    int end = 1;

    while (start < points.size()) {
      int[] point = (int[]) points.get(start);
      if (point[3] == 1) {
        break;
      }
      start++;
    }
    if (start >= points.size()) {
      start = -1;
    }

    if (start > 1) {
      end = start - 1;
    } else {
      end = points.size() - 1;
    }

    r.startIndex = start;
    r.endIndex = end;
    int[] anchors = getArrowPoints(start, end);
    r.startX = anchors[0];
    r.startY = anchors[1];
    r.endX   = anchors[2];
    r.endY   = anchors[3];

    return r;
  }

  /**
   * Finds the point whose id equals index. If that point ends an edge, the point before it is used
   * instead. The segment then runs from the next flagged edge end back to that point. For example,
   * id 102 sits at index 3, the next flag is at 5, and the result runs from 5 to 3. An unknown id
   * starts from index 1.
   */
  @Override
  public Segment getHandle(int index) {
    Segment r = new Segment();
    int start = 1;
    int end = 1;

    for (int i = 0; i < points.size(); i++) {
      int[] point = (int[]) points.get(i);
      if (point[2] == index) {
        if (point[3] == 1) {
          if (i > 1) {
            start = i - 1;
          } else {
            start = points.size() - 1;
          }
        } else {
          start = i;
        }
        break;
      }
      start = -1;
    }
    if (start == -1) {
      start = 1;
    }

    end = -1;
    for (int i = start + 1; i < points.size(); i++) {
      int[] point = (int[]) points.get(i);
      if (point[3] == 1) {
        end = i;
        break;
      }
    }

    if (end == -1) {
      end = 1;
    }

    int tmp = end;
    end = start;
    start = tmp;

    getArrowPoints(start, end);
    r.startIndex = start;
    r.endIndex = end;
    int[] anchors = getArrowPoints(start, end);
    r.startX = anchors[0];
    r.startY = anchors[1];
    r.endX   = anchors[2];
    r.endY   = anchors[3];
    
    return r;
  }

  /**
   * Exports in sheet units, translated to posX and posY, with the unscaled dash pattern. Opacity
   * is alpha/255: for example, 128 gives about 0.502.
   */
  @Override
  public String toSvg() {
    StringBuffer buffer = new StringBuffer();
    String opacity = "";
    if (alpha < 255) {
      float f = 0.003921569F * alpha;
      opacity = " fill-opacity=\"" + f + "\" stroke-opacity=\"" + f + "\"";
    }
    String dashStyle = "";
    if (dashPattern != null && dashPattern.length > 0) {
      String s = "stroke-dasharray:";
      for (int i = 0; i < dashPattern.length; i++) {
        s = s + dashPattern[i];
        if (i < dashPattern.length - 1) {
          s = s + ",";
        }
      }
      dashStyle = s + ";";
    }
    buffer.append("<g id=\"rectangle_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + opacity + ">");
    if (fillGradient != null && fillStyleIndex == 1) {
      buffer.append(ColorFormat.gradientDef(fillColor, "grad_" + hashKey));
      buffer.append("\r\n");
    }
    buffer.append("<rect width=\"");
    buffer.append(width);
    buffer.append("\" height=\"");
    buffer.append(height);
    buffer.append("\"");
    if (roundRadius > 0) {
      buffer.append(" rx=\"");
      buffer.append(roundRadius);
      buffer.append("\"");
    }
    buffer.append(" style=\"");
    if (lineSize > 0) {
      buffer.append("stroke-width:" + lineSize + "; ");
      buffer.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor()) + "; ");
      buffer.append("stroke-linejoin:miter;");
      buffer.append("stroke-linecap:round;");
    }
    // The gradient is referenced only if the shader is currently set, which depends on the state
    // of the last draw call.
    if (fillStyleIndex != 2 && (fillPaint.getStyle() == Paint.Style.FILL || fillPaint.getStyle() == Paint.Style.FILL)) {
      if (fillPaint.getShader() != null) {
        buffer.append("fill:url(#grad_" + hashKey + ")");
        buffer.append(";");
      } else {
        buffer.append("fill:#" + ColorFormat.toHex(fillPaint.getColor()));
        buffer.append(";");
      }
    } else {
      buffer.append("fill:none;");
    }
    buffer.append(dashStyle);
    buffer.append("\"");
    buffer.append("/>");
    // The header rectangle uses the unscaled headerHeight and the same outline and dash style as
    // the body.
    if (!collapsed) {
      buffer.append("<rect width=\"");
      buffer.append(width);
      buffer.append("\" height=\"");
      buffer.append(headerHeight);
      buffer.append("\"");
      if (roundRadius > 0) {
        buffer.append(" rx=\"");
        buffer.append(roundRadius);
        buffer.append("\"");
      }
      buffer.append(" style=\"");
      if (lineSize > 0) {
        buffer.append("stroke-width:" + lineSize + "; ");
        buffer.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor()) + "; ");
        buffer.append("stroke-linejoin:miter;");
        buffer.append("stroke-linecap:round;");
      }
      buffer.append("fill:#" + ColorFormat.toHex(headerPaint.getColor()));
      buffer.append(";");
      buffer.append(dashStyle);
      buffer.append("\"");
      buffer.append("/>");
    }
    textPaint.setTextSize(fontSize);
    if (text != null && text.length() > 0 && textLayout != null) {
      // lay the text out at its unscaled size for export, then restore the scaled layout
      textLayout.setText(text, textPaint, textPadding);
      textLayout.getBounds();
      buffer.append("<g transform=\"translate(" + (textAlign == Paint.Align.LEFT ? padding : textX) + "," + textY + ")\">");
      buffer.append(textLayout.toSvg(fontFamily, fontStyle));
      buffer.append("</g>");
      textPaint.setTextSize(scaledFontSize);
      textLayout.setText(text, textPaint, scaledTextPadding);
      textLayout.getBounds();
    }
    return buffer.append("</g>\r\n").toString();
  }

  @Override
  public String getText() {
    return text;
  }

  /**
   * Returns the same value as the base class's previousUnit.
   */
  @Override
  public String nextUnit() {
    return previousUnit();
  }
}
