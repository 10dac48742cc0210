/*
 * Models an ellipse shape on a diagram sheet, with an outline, a fill and an optional text label,
 * and turns it into Android drawing calls, JSON, SVG and preference values. Data flows one way: a
 * setter stores a raw value, rebuildPaints rebuilds the paints, fits the radii to the text and
 * regenerates the handle points, and setThickness then derives the zoomed copies that draw uses.
 * Because setThickness reads the radii and text offsets that rebuildPaints writes, most setters
 * call the two in that order. The sheet passed in as mapper supplies zoom and coordinate
 * conversion; with no mapper, sheet and view coordinates coincide.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields come in pairs: a raw value in sheet units and a scaled twin that setThickness
 * refreshes from the current zoom, which draw reads.
 */
public final class EllipseObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {

  /**
   * All three paints are recreated by rebuildPaints; draw, setAlpha and toSvg dereference them, so
   * they must exist first, which both constructors ensure.
   */
  private Paint fillPaint;
  private Paint textPaint;
  private Paint strokePaint;
  /**
   * Created in setThickness only while fillStyle is 1, so it stays null until then; toSvg checks
   * for that.
   */
  private LinearGradient fillGradient;
  /**
   * Outline width in sheet units; strokeWidth is its zoomed value set on strokePaint, and a
   * lineSize of 0 makes draw skip the outline.
   */
  private int lineSize;
  private int strokeWidth;
  private int roundRadius;
  /**
   * Copied into all eight cornerRadii slots at the start of each rebuild.
   */
  private int cornerRadius;
  /**
   * Margin is handed to the text layout and padding surrounds the text box on every side when the
   * ellipse is sized; each has a zoomed twin.
   */
  private int textMargin;
  private int scaledTextMargin;
  private int textPadding;
  private int scaledTextPadding;
  /**
   * Half the ellipse size in sheet units, set by rebuildPaints either from width and height or
   * from the fitted text box, so these defaults are replaced on the first rebuild.
   */
  private int radiusX;
  private int scaledRadiusX;
  private int radiusY;
  private int scaledRadiusY;
  /**
   * Dash on/off lengths parsed from a pattern(...) string, or null for a solid line;
   * scaledDashPattern has the same length and is refilled on each zoom change.
   */
  private float[] dashPattern;
  private float[] scaledDashPattern;
  /**
   * Built from scaledDashPattern in setThickness and attached to strokePaint only for the duration
   * of the outline draw.
   */
  private DashPathEffect dashEffect;
  /**
   * Width-to-height ratio used when sizing the ellipse around its text; saved as n in JSON.
   */
  private float aspect;
  /**
   * Offset of the text block inside the shape in sheet units, computed by rebuildPaints from the
   * alignment.
   */
  private int textX;
  private int scaledTextX;
  private int textY;
  private int scaledTextY;
  private int lineColor;
  private int fillColor;
  /**
   * 0 is a solid colour, 1 a gradient and 2 no fill, matching the solid, gradient and none
   * preference strings.
   */
  private int fillStyle;
  private int fontColor;
  private int fontSize;
  private int scaledFontSize;
  private String fontFamily;
  /**
   * Passed straight to Typeface.create as its style constant, 0 to 3 for normal, bold, italic and
   * bold italic.
   */
  private int fontStyle;
  private Paint.Align textAlign;
  /**
   * 1 centres the text vertically, 0 puts it at the top, and any other value at the bottom.
   */
  private int textVerticalAlign;
  private TextLabel textRenderer;
  private String text;
  /**
   * Opacity from 0 to 255, applied to all three paints.
   */
  private int alpha;
  private float cornerRadii[];
  /**
   * screenPoints holds each base point converted by mapper.scaleSize, or the base row itself when
   * there is no mapper.
   */
  private int[][] baseScreenPoints;
  private int[][] screenPoints;
  /**
   * Pass number of the previous draw call; the fill shader is switched only when the pass changes.
   */
  private int drawPass;
  
  /**
   * Sets every default first, then overrides from the arguments; the int aspect widens to float.
   * The z-order passed to the superclass is 0.
   */
  public EllipseObject(int posX, int posY, int width, int height, int round, int aspect, int align, int color, String style, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper) {
    super(posX, posY, width, height, 0, mapper);
    lineSize = 2;
    strokeWidth = 2;
    roundRadius = 10;
    cornerRadius = 10;
    textMargin = 2;
    scaledTextMargin = 2;
    textPadding = 5;
    scaledTextPadding = 5;
    radiusX = 300;
    scaledRadiusX = 300;
    radiusY = 200;
    scaledRadiusY = 200;
    dashPattern = null;
    scaledDashPattern = null;
    dashEffect = null;
    this.aspect = 2;
    textX = 0;
    scaledTextX = 0;
    textY = 0;
    scaledTextY = 0;
    lineColor = 0xff000000;
    this.fillColor = 0xffffffff;
    this.fillStyle = 0;
    this.fontColor = 0xff000000;
    fontSize = 16;
    scaledFontSize = 16;
    fontFamily = "sans-serif";
    fontStyle = 0;
    textAlign = Paint.Align.CENTER;
    textVerticalAlign = 1;
    textRenderer = null;
    this.text = null;
    alpha = 255;
    cornerRadii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
    baseScreenPoints = new int[4][2];
    screenPoints = new int[4][2];
    drawPass = 0;
    Path p = new Path();
    this.aspect = aspect;
    textRenderer = new TextLabel();
    this.text = text;
    this.lineSize = 2;
    this.lineColor = color;
    this.fillColor = fillColor;
    this.fillStyle = fillStyle;
    this.fontColor = fontColor;
    setUnit(3);
    // rebuildPaints must come before setThickness, which writes into textPaint and fillPaint.
    rebuildPaints();
    setThickness(0);
    // setLinePattern needs a non-null style string and rescales again so the dash effect follows
    // the pattern.
    setLinePattern(style);
  }

  /**
   * Builds an ellipse with default styles and the given round value as z-order; fromJson and copy
   * use it and then apply colours, text and line style through the setters.
   */
  public EllipseObject(int posX, int posY, int width, int height, int round, DiagramSheet mapper, float aspect) {
    super(posX, posY, width, height, round, mapper);
    lineSize = 2;
    strokeWidth = 2;
    roundRadius = 10;
    cornerRadius = 10;
    textMargin = 2;
    scaledTextMargin = 2;
    textPadding = 5;
    scaledTextPadding = 5;
    radiusX = 300;
    scaledRadiusX = 300;
    radiusY = 200;
    scaledRadiusY = 200;
    dashPattern = null;
    scaledDashPattern = null;
    dashEffect = null;
    this.aspect = 2;
    textX = 0;
    scaledTextX = 0;
    textY = 0;
    scaledTextY = 0;
    lineColor = 0xff000000;
    fillColor = 0xffffffff;
    fillStyle = 0;
    fontColor = 0xff000000;
    fontSize = 16;
    scaledFontSize = 16;
    fontFamily = "sans-serif";
    fontStyle = 0;
    textAlign = Paint.Align.CENTER;
    textVerticalAlign = 1;
    textRenderer = null;
    text = null;
    alpha = 255;
    cornerRadii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
    baseScreenPoints = new int[4][2];
    screenPoints = new int[4][2];
    drawPass = 0;
    Path p = new Path();
    this.aspect = aspect;
    textRenderer = new TextLabel();
    setUnit(3);
    rebuildPaints();
    setThickness(0);
  }
  
  /**
   * Reads the object written by write. x, y, width, height, z, alpha, n, line and fill are
   * required, so a missing one throws JSONException, which is printed; the result is then null if
   * construction had not happened yet, or a partly styled shape if it had.
   */
  public static EllipseObject fromJson(JSONObject json, DiagramSheet mapper) {
    EllipseObject element = null;
    try {
      int posX = json.getInt("x");
      int posY = json.getInt("y");
      int width = json.getInt("width");
      int height = json.getInt("height");
      int depth = json.getInt("z");
      int alpha = json.getInt("alpha");
      float aspect = (float) json.getDouble("n");
      // optString yields an empty string for a missing key, which is mapped to center.
      String alignment = json.optString("snap");
      if (alignment.length() == 0)
        alignment = "center";
      element = new EllipseObject(posX, posY, width, height, depth, mapper, aspect);
      element.setAlignment(alignment);
      element.setAlpha(alpha);
      JSONObject textJson = json.optJSONObject("text");
      if (textJson != null) {
        String text = textJson.optString("text");
        String fontFamily = textJson.optString("font_family");
          // optInt gives 0 for missing keys, so a text object without height sets a font size of
          // 0.
          int fontSize = textJson.optInt("height");
          int fontStyle = textJson.optInt("typeface");
          int fontColor = textJson.optInt("color");
          element.setFontColor(fontColor);
          element.setFontSize(fontSize);
          element.setFontStyle(fontStyle);
          // Assigned after the setters ran, so the paints built so far use the previous family
          // until setText rebuilds them below.
          element.fontFamily = fontFamily;          
        String alignHorizontal = textJson.optString("align_horizontal");
        // Values other than LEFT or RIGHT keep the default centre alignment; these names match
        // Paint.Align.toString as written by write.
        if (alignHorizontal.equals("LEFT"))
          element.textAlign = Paint.Align.LEFT;
        else if (alignHorizontal.equals("RIGHT"))
          element.textAlign = Paint.Align.RIGHT;
        // The key spelling matches what write emits; a missing entry means centred.
        element.textVerticalAlign = textJson.optInt("align_vertial", 1);
        element.setText(text);
      }
      JSONObject lineJson = json.getJSONObject("line");
      int lineColor = lineJson.getInt("color");
      int lineSize = lineJson.getInt("size");
      String linePattern = lineJson.optString("style");
      // Without a style entry the solid outline set by the constructor stays.
      if (linePattern != null && linePattern.length() > 0)
        element.setLinePattern(linePattern);
      element.setLineColor(lineColor);
      element.setLineSize(lineSize);
      JSONObject fillJson = json.getJSONObject("fill");
      int fillColor = fillJson.getInt("color");
      int fillStyle = fillJson.getInt("style");
      element.setFillColor(fillColor);
      element.setFillStyle(fillStyle);
    }
    catch (JSONException ex) {
      ex.printStackTrace();
    }
    return element;
  }

  /**
   * Inverse of setLinePattern, with each length truncated to int: {5.5, 3} gives pattern(5,3), and
   * null gives solid.
   */
  private String patternString() {
    String str;
    if (dashPattern != null) {
      str = "pattern(";
      int z = 0;
      for (z = 0; z < dashPattern.length;z++) {
        if (z > 0)
          str = str + ",";
        str = str + (int)dashPattern[z];
      }
      str = str + ")";
    } else {
      str = "solid";
    }
    return str;
  }

  /**
   * Works purely in sheet units, so setThickness has to follow to refresh the zoomed values that
   * draw uses.
   */
  private void rebuildPaints() {
    for (int i = 0; i < cornerRadii.length; i++)
      cornerRadii[i] = cornerRadius;
      textPaint = new Paint();
      Typeface fontFace = Typeface.create(fontFamily, fontStyle);
      textPaint.setTypeface(fontFace);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setTextAlign(textAlign);
      textPaint.setColor(fontColor);
      textPaint.setAlpha(alpha);
      textPaint.setAntiAlias(true);
      if (text != null && text.length() > 0) {
          textPaint.setTextSize(fontSize);
          textRenderer.setText(text, textPaint, textMargin);
          Rect bounds = textRenderer.getBounds();  
          // calcWidth uses bounds.right as the text width, then adds padding on both sides.
          int calcWidth = bounds.right + textPadding * 2;
          int calcHeight = bounds.bottom - bounds.top + textPadding * 2;
          // Smallest ellipse with the given aspect that encloses the text box
          float a = aspect;
          float a2 = calcWidth / 2.0F;
          // The sign has no effect, because the value is only squared below.
          a2 = -a2;
          float b2 = calcHeight / 2.0F;
          // An ellipse with semi-axes a·c and c passes through the box corner (w/2, h/2) when c =
          // sqrt((w/2)²/a² + (h/2)²). A 120×40 box with aspect 2 gives c = sqrt(900 + 400) ≈
          // 36.06, so semi-axes 72 and 36 and a 144×72 ellipse.
          float c = (float) Math.sqrt(a2 * a2 / (a * a) + b2 * b2);
          int newWidth = (int)(a * c);
          int newHeight = (int)c;
          int[] newSize = new int[] { newWidth, newHeight };
          newWidth = newSize[0] * 2;
          newHeight = newSize[1] * 2;
          // The current size is kept when the fitted ellipse fits inside it; if either dimension
          // is too small, both are replaced by the fitted size, so the other one may shrink.
          if (newWidth <= width && newHeight <= height) {
            radiusX = width / 2;
            radiusY = height / 2;
          } else {
            width = newWidth;
            height = newHeight;
            radiusX = newSize[0];
            radiusY = newSize[1];
          }
          // LEFT alignment leaves textX untouched; draw and toSvg use the padding instead in that
          // case.
          if (textAlign == Paint.Align.CENTER) {
            textX = width / 2;
          } else if (textAlign == Paint.Align.RIGHT) {
            textX = width - textPadding;
          } 
          // Centred example: a height of 72 and a text box 20 tall give textY 26.
          if (textVerticalAlign == 1)
            textY = (height - (bounds.bottom - bounds.top)) / 2; 
          else if (textVerticalAlign == 0)
            textY = textPadding; 
          else
            textY = height - textPadding - (bounds.bottom - bounds.top);        
      } else {
        // An empty string is normalised to null, which the rest of the class tests for.
        text = null;
        radiusX = width / 2;
        radiusY = height / 2;
      }
      fillPaint = new Paint();
      fillPaint.setAntiAlias(true);
      fillPaint.setColor(fillColor);
      fillPaint.setStyle(Paint.Style.FILL);
      // Style 1 attaches the gradient only when the previous draw pass was 0; on the first build
      // fillGradient can still be null until setThickness creates it.
      if (fillStyle == 0) {
        fillPaint.setShader(null);
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(alpha);
      } else if (fillStyle == 1 && drawPass == 0) {
        fillPaint.setShader(fillGradient);
      } else if (fillStyle == 2) {
        // Style 2 keeps the paint but makes it fully transparent, so the fill draw leaves no mark.
        fillPaint.setAlpha(0);
      } 
      strokePaint = new Paint();
      strokePaint.setAntiAlias(true);
      strokePaint.setColor(lineColor);
      strokePaint.setAlpha(alpha);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(strokeWidth);
    // The handle points depend on the radii just computed, so the outline is rebuilt last.
    buildOutline();
  }

  /**
   * Accepts solid or pattern(a,b,...). The text between the first ( and the first ) is split on
   * commas and parsed as floats, so pattern(4,2) gives {4,2}. A string with no usable parentheses
   * leaves the line solid, and a non-numeric entry throws NumberFormatException.
   */
  private void setLinePattern(String pattern) {
    dashPattern = null;
    scaledDashPattern = null;
    if (pattern.startsWith("solid")) {
      dashPattern = null;
    } else {
      int pos1 = pattern.indexOf("(");
      int pos2 = pattern.indexOf(")");
      if (pos1 < pos2 && pos2 > 0) {
        String str = pattern.substring(pos1 + 1, pos2);
        StringTokenizer tok = new StringTokenizer(str, ",");
        float[] floats = new float[tok.countTokens()];
        for (int i = 0; i < floats.length; i++)
          floats[i] = Float.parseFloat((String)tok.nextToken());
        dashPattern = floats;
        scaledDashPattern = new float[dashPattern.length];
      } 
    } 
    // Rescales so scaledDashPattern and dashEffect match the new pattern.
    setThickness(0);
  }
  
  /**
   * Whole rows are replaced, so without a mapper screenPoints shares its row arrays with
   * baseScreenPoints.
   */
  private void updateScreenPoints() {
    for (int i = 0; i < 4; i++) {
      int[] scaled;
      if (mapper != null) {
          scaled = mapper.scaleSize(baseScreenPoints[i][0], baseScreenPoints[i][1]);
        screenPoints[i] = scaled;
      } else {
        screenPoints[i] = baseScreenPoints[i];
      } 
    } 
  }
  
  /**
   * Updates only the existing paints; rebuildPaints reapplies alpha itself on every rebuild, so
   * the value persists.
   */
  private void setAlpha(int a) {
    alpha = a;
      fillPaint.setAlpha(alpha);
     textPaint.setAlpha(alpha);
    strokePaint.setAlpha(alpha);
  }
  
  /**
   * Values outside 0 to 3 leave the current style unchanged; this setter rebuilds the paints but
   * does not call setThickness.
   */
  private void setFontStyle(int style) {
    switch (style) {
      case 0:
        fontStyle = 0;
        break;
      case 1:
        fontStyle = 1;
        break;
      case 2:
        fontStyle = 2;
        break;
      case 3:
        fontStyle = 3;
        break;
    }
    rebuildPaints();
  }
  
  /**
   * Like the setters that follow, it stores the value, rebuilds the paints in sheet units and then
   * rescales for the current zoom.
   */
  private void setFillStyle(int style) {
    fillStyle = style;
    rebuildPaints();
    setThickness(0);
  }
  
  /**
   * A size of 0 makes draw skip the outline and toSvg leave out all stroke styling.
   */
  private void setLineSize(int size) {
    lineSize = size;
    rebuildPaints();
    setThickness(0);
  }
  
  private void setFillColor(int color) {
      fillColor = color;
    rebuildPaints();
    setThickness(0);
  }
  
  private void setLineColor(int color) {
      lineColor = color;
    rebuildPaints();
    setThickness(0);
  }
  
  private void setFontColor(int color) {
      fontColor = color;
    rebuildPaints();
    setThickness(0);
  }
  
  private void setFontSize(int size) {
      fontSize = size;
    rebuildPaints();
    setThickness(0);
  }
  
  // Center point plus twelve handles around the ellipse; every third one is a corner handle
  private void buildOutline() {
    // Points are offsets from the top-left corner: angle 0 is the rightmost point and, with y
    // growing downward, 90 degrees is the bottom. With radii 72 and 36, angle 0 gives (144, 36) as
    // handle 100.
    double end = Math.PI * 2.0D;
    double start = 0.0D;
    double step = end / 12.0D;
    ArrayList list = new ArrayList();
    int handleId = 100;
    int xx = posX;
    int xy = width;
    int yx = posY;
    int yy = height;
    // Each entry is {x, y, handle id, corner flag}; the centre comes first with id -1 and flag 0.
    list.add(new int[] { radiusX, radiusY, -1, 0 });
      int p = 0;
    for (double angle = start; angle < end; angle += step) {
      double cos = Math.cos(angle);
      double sin = Math.sin(angle);
      cos *= radiusX;
      sin *= radiusY;
      cos += radiusX;
      sin += radiusY;
      int[] point = new int[4];
      point[0] = (int)cos;
      point[1] = (int)sin;
      point[2] = handleId;
      // Steps 0, 3, 6 and 9, at 0, 90, 180 and 270 degrees, are flagged as corners; getHandle and
      // getAnchor search for this flag.
      if (p == 0 || p == 3 || p == 6 || p == 9)
         point[3] = 1;
      list.add(point);
      handleId++;
      p++;
    }
    // draw, getHandle and getAnchor walk this list, and index 0 is the centre entry.
    points = list;
  }
  
  // Recomputes all zoom-dependent sizes
  @Override
  public void setThickness(int thickness) {
    // zoomDirection decides whether sizes are multiplied or divided by zoom: with zoom 2, a radius
    // of 72 becomes 144 when the direction is non-negative and 36 otherwise.
    float zoom = 1.0F;
    int direction = 0;
    if (mapper != null) {
      zoom = mapper.zoom;
      direction = mapper.zoomDirection;
    } 
    if (direction >= 0) {
      // anchorIndex and lineWidth receive the zoomed width and height, and the gradient below
      // spans them.
      this.anchorIndex = (int)(width * zoom);
      this.lineWidth = (int)(height * zoom);
      this.scaledTextMargin = (int)(textMargin * zoom);
      strokeWidth = (int)(lineSize * zoom);
      scaledFontSize = (int)(fontSize * zoom);
      scaledTextPadding = (int)(textPadding * zoom);
      scaledTextX = (int)(textX * zoom);
      scaledTextY = (int)(textY * zoom);
      scaledRadiusX = (int)(radiusX * zoom);
      scaledRadiusY = (int)(radiusY * zoom);
      if (dashPattern != null)
        for (int i = 0; i < dashPattern.length; i++)
          scaledDashPattern[i] = dashPattern[i] * zoom;        
      minSize = (int)(handleRadius * zoom);
      marginY = (int)(marginX * zoom);
    } else {
      this.anchorIndex = (int)(width / zoom);
      this.lineWidth = (int)(height / zoom);
      scaledTextMargin = (int)(textMargin / zoom);
      strokeWidth = (int)(lineSize / zoom);
      scaledFontSize = (int)(fontSize / zoom);
      scaledTextPadding = (int)(textPadding / zoom);
      scaledTextX = (int)(textX / zoom);
      scaledTextY = (int)(textY / zoom);
      scaledRadiusX = (int)(radiusX / zoom);
      scaledRadiusY = (int)(radiusY / zoom);
      if (dashPattern != null)
        for (int i = 0; i < dashPattern.length; i++)
          scaledDashPattern[i] = dashPattern[i] / zoom;        
      minSize = (int)(handleRadius / zoom);
      marginY = (int)(marginX / zoom);
    } 
    // These caps stop the handle sizes from exceeding their unzoomed values when zooming in.
    if (this.minSize > handleRadius)
      this.minSize = handleRadius; 
    if (this.marginY > marginX)
      this.marginY = marginX; 
    // scaledDashPattern is null exactly when dashPattern is, because setLinePattern sets both
    // together, so a solid line clears the effect.
    if (this.scaledDashPattern != null) {
      this.dashEffect = new DashPathEffect(this.scaledDashPattern, 1.0F);
    } else {
      this.dashEffect = null;
    } 
    updateScreenPoints();
    // The text is laid out again at the zoomed font size so the label bounds match the view.
    if (this.text != null) {
        this.textPaint.setTextSize(this.scaledFontSize);
      this.textRenderer.setText(this.text, this.textPaint, this.scaledTextMargin);
      Rect bounds = this.textRenderer.getBounds();
    } 
    if (this.fillStyle == 1) {
      int width = anchorIndex;
      int height = lineWidth;
      int start = Color.red(fillColor);
      int end = Color.green(fillColor);
      int endColor = Color.blue(fillColor);
      // The gradient runs diagonally from the top-left to the zoomed bottom-right, from opaque
      // white (-1 as an ARGB int) to fillColor, mirrored beyond that range.
      this.fillGradient = new LinearGradient(0.0F, 0.0F, width, height, -1, this.fillColor, Shader.TileMode.MIRROR);
      // It is attached only when the previous draw pass was 0, the same rule draw follows.
      if (this.drawPass == 0)
        this.fillPaint.setShader(this.fillGradient);
    } 
  }
  
  @Override
  public void savePreferences(SharedPreferences stream) {
    SharedPreferences.Editor editor = stream.edit();
    editor.putInt("object_fill_color", this.fillColor);
    // A fillStyle outside 0 to 2 is saved as an empty string, which loadPreference ignores.
    String fillStyle = "";
    switch (this.fillStyle) {
      case 0:
        fillStyle = "solid";
        break;
      case 1:
        fillStyle = "gradient";
        break;
      case 2:
        fillStyle = "none";
        break;
    } 
    editor.putString("object_fill_style", fillStyle);
    editor.putInt("object_font_color", this.fontColor);
    editor.putString("object_font_size", "" + this.fontSize);
    editor.putString("object_text", this.text);
    editor.putString("object_font_family", this.fontFamily);
    editor.putString("object_font_style", "" + this.fontStyle);
    // CENTER, LEFT and any other value map to center, left and right.
    String textAlign = (this.textAlign == Paint.Align.CENTER) ? "center" : ((this.textAlign == Paint.Align.LEFT) ? "left" : "right");
    editor.putString("object_text_align", textAlign);
    String textVertical = (this.textVerticalAlign == 1) ? "center" : ((this.textVerticalAlign == 0) ? "top" : "bottom");
    editor.putString("object_text_align_vertical", textVertical);
    editor.putString("object_snapping", getAlignment());
    editor.putInt("object_line_color", this.lineColor);
    editor.putString("object_round_radius", "" + this.roundRadius);
    editor.putString("object_line_size", "" + this.lineSize);
    editor.putString("object_alpha", "" + this.alpha);
    editor.putString("object_line_pattern", patternString());
    editor.commit();
  }
  
  @Override
  public void loadPreference(SharedPreferences stream, String key) {
    if (key.equals("object_fill_color")) {
      setFillColor(stream.getInt(key, 16777215));
    } else if (key.equals("object_fill_style")) {
      String fillStyle = stream.getString(key, "solid");
      if (fillStyle.equals("solid")) {
        setFillStyle(0);
      } else if (fillStyle.equals("gradient")) {
        setFillStyle(1);
      } else if (fillStyle.equals("none")) {
        setFillStyle(2);
      } 
    } else if (key.equals("object_font_color")) {
      setFontColor(stream.getInt(key, 16777215));
    } else if (key.equals("object_line_color")) {
      setLineColor(stream.getInt(key, 16777215));
    } else if (key.equals("object_text")) {
      String text = stream.getString(key, null);
      setText(text);
    } else if (key.equals("object_font_family")) {
      // The new family takes effect through the rebuild at the end.
      this.fontFamily = stream.getString(key, "sans-serif");
    } else if (key.equals("object_font_size")) {
      setFontSize(Integer.parseInt(stream.getString(key, "24")));
    } else if (key.equals("object_font_style")) {
      setFontStyle(Integer.parseInt(stream.getString(key, "0")));
    } else if (key.equals("object_round_radius")) {
      this.roundRadius = Integer.parseInt(stream.getString(key, "10"));
    } else if (key.equals("object_line_size")) {
      setLineSize(Integer.parseInt(stream.getString(key, "1")));
    } else if (key.equals("object_text_align")) {
      String textAlign = stream.getString(key, "center");
      if (textAlign.equals("center")) {
        this.textAlign = Paint.Align.CENTER;
      } else if (textAlign.equals("left")) {
        this.textAlign = Paint.Align.LEFT;
      } else {
        this.textAlign = Paint.Align.RIGHT;
      } 
      rebuildPaints();
      setThickness(0);
    } else if (key.equals("object_text_align_vertical")) {
      String textAlign = stream.getString(key, "center");
      if (textAlign.equals("center")) {
        this.textVerticalAlign = 1;
      } else if (textAlign.equals("top")) {
        this.textVerticalAlign = 0;
      } else {
        this.textVerticalAlign = 2;
      } 
      // rebuildPaints recomputes textY for the new vertical alignment.
      rebuildPaints();
    } else if (key.equals("object_snapping")) {
      String alignment = stream.getString(key, "center");
      setAlignment(alignment);
    } else if (key.equals("object_line_pattern")) {
      setLinePattern(stream.getString(key, "solid"));
    } else if (key.equals("object_alpha")) {
      int alpha = 255;
      try {
        alpha = Integer.parseInt(stream.getString(key, "255"));
      } catch (NumberFormatException e) {
        alpha = 255;
      } 
      // Out-of-range values such as 300 or -1 fall back to fully opaque 255.
      if (alpha > 255 || alpha < 0)
        alpha = 255; 
      setAlpha(alpha);
    } 
    // Every branch ends with a rebuild and a rescale, even when its setter has already done both.
    rebuildPaints();
    setThickness(0);
  }
  
  @Override
  public void draw(Canvas canvas, int pass) {
    // On passes other than 0 the gradient is removed, so the fill falls back to the plain paint
    // colour; style 2 stays transparent either way.
    if (this.drawPass != pass) {
      if (pass == 0) {
        if (this.fillStyle == 1) {
          this.fillPaint.setShader(this.fillGradient);
        } else if (this.fillStyle == 0) {
          this.fillPaint.setShader(null);
        } 
      } else {
          this.fillPaint.setShader(null);
      } 
        drawPass = pass;
    } 
    int[] viewSize = new int[2];
    if (mapper != null) {
      // sheetToView gives the view position of the top-left corner; the oval is then drawn from
      // the origin of the translated canvas.
      viewSize = this.mapper.sheetToView(posX, posY);
    } else {
      viewSize[0] = posX;
      viewSize[1] = posY;
    } 
    // The oval's bounds come from the zoomed radii, so setThickness must have run since the last
    // size change.
    RectF rect = new RectF(0.0F, 0.0F, (this.scaledRadiusX * 2), (this.scaledRadiusY * 2));
    canvas.save();
      canvas.translate((float)viewSize[0], (float)viewSize[1]);
    canvas.drawOval(rect, this.fillPaint);
    if (lineSize != 0) {
        strokePaint.setStrokeWidth(this.strokeWidth);
      // The dash effect is attached only around this stroke and removed right after, so
      // strokePaint is otherwise left without it.
      if (this.dashEffect != null)
          strokePaint.setPathEffect(this.dashEffect); 
        canvas.drawOval(rect, this.strokePaint);
      if (this.dashEffect != null)
          strokePaint.setPathEffect(null); 
    } 
    canvas.restore();
    if (pass == 0 && text != null) {
      canvas.save();
      // CENTER and RIGHT use the computed textX anchor, while LEFT starts at the zoomed padding
      // from the left edge.
      if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
        canvas.translate((float)(viewSize[0] + scaledTextX), (float)(viewSize[1] + scaledTextY));
      } else {
        canvas.translate((float)(viewSize[0] + scaledTextPadding), (float)(viewSize[1] + scaledTextY));
      } 
      textRenderer.draw(canvas);
      canvas.restore();
    } 
    if (!locked || points == null || mapper == null)
      return; 
    Paint p = new Paint();
    Paint fp = new Paint();
    p.setColor(-16777216);
    fp.setColor(-65536);
    p.setStrokeWidth(1.0F);
    p.setStyle(Paint.Style.STROKE);
    fp.setStyle(Paint.Style.FILL);
    for (int i = 0; i < points.size(); i++) {
      int[] point = (int[])points.get(i);
      int[] scaled;
      scaled = mapper.sheetToView(this.posX + point[0], this.posY + point[1]);
      // Each handle is a filled square of half-size marginY, centred on the point converted from
      // sheet to view and then outlined by a 1-pixel stroke.
      canvas.drawRect((scaled[0] - marginY), (scaled[1] - marginY), (scaled[0] + marginY), (scaled[1] + marginY), fp);
      canvas.drawRect((scaled[0] - marginY), (scaled[1] - marginY), (scaled[0] + marginY), (scaled[1] + marginY), p);
    } 
  }
  
  @Override
  public void write(JsonWriter writer) throws IOException {
    writer.name("uid").value(this.hashKey);
    writer.name("type").value("ellipse");
    writer.name("x").value(getX());
    writer.name("y").value(getY());
    writer.name("width").value(getWidth());
    writer.name("height").value(getHeight());
    writer.name("n").value(aspect);
    writer.name("alpha").value(this.alpha);
    writer.name("z").value(zIndex);
    writer.name("snap").value(getAlignment());
    writer.name("line");
    writer.beginObject();
    writer.name("color").value(lineColor);
    writer.name("size").value(lineSize);
    writer.name("style").value(patternString());
    writer.endObject();
    writer.name("fill");
    writer.beginObject();
    writer.name("color").value(fillColor);
    writer.name("style").value(fillStyle);
    writer.endObject();
    writer.name("text").beginObject();
    if (this.text != null && this.text.length() > 0)
      writer.name("text").value(this.text); 
    writer.name("height").value(fontSize);
    writer.name("color").value(fontColor);
    writer.name("typeface").value(fontStyle);
    writer.name("font_family").value(fontFamily);
    // toString yields LEFT, CENTER or RIGHT, the names fromJson compares against.
    writer.name("align_horizontal").value(textAlign.toString());
    writer.name("align_vertial").value(textVerticalAlign);
    writer.endObject();
  }
  
  @Override
  public void setupPreferences(PreferencesActivity prefs, boolean showText) {
    if (showText) {
      prefs.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
    } else {
      prefs.addPreferencesFromResource(com.talrerex.gred.R.xml.ellipse_object_prefs);
    } 
    PreferenceScreen pref = prefs.getPreferenceScreen();
    int count = pref.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      Preference next = pref.getPreference(i);
      if (next instanceof PreferenceGroup) {
        PreferenceGroup group = (PreferenceGroup)next;
        int size = group.getPreferenceCount();
        for (int j = 0; j < size; j++) {
          Preference p = group.getPreference(j);
          // Colour items are skipped first because their values are stored as ints, and reading
          // them as strings would fail.
          if (p instanceof Preference && p.getKey().contains("color")) {
            continue;
          } else if (p instanceof ListPreference) {
            ListPreference list = (ListPreference)p;
            p.setSummary(list.getEntry());
          } else if (p instanceof Preference) {
            SharedPreferences customPref = p.getSharedPreferences();
            p.setSummary(customPref.getString(p.getKey(), ""));
          } 
        } 
      } else if (next instanceof ListPreference) {
        ListPreference list = (ListPreference)next;
        next.setSummary(list.getEntry());
      } else if (next instanceof CheckBoxPreference) {
        continue;
      } else if (next instanceof Preference && next.getKey().contains("color")) {
        continue;
      } else if (next instanceof ColorPreference) {
        continue;
      } else {
        SharedPreferences customPref = next.getSharedPreferences();
        next.setSummary(customPref.getString(next.getKey(), ""));
      } 
    } 
  }
  
  @Override
  public void setText(String newText) {
      text = newText;
    rebuildPaints();
    setThickness(0);
  }
  
  // A size of -1 keeps the aspect ratio of the other dimension
  @Override
  public void resize(int width, int height) {
    // Values from 0 to 4 are raised to the minimum of 5 while -1 passes through. resize(200, -1)
    // on a 100×50 shape keeps ratio 0.5 and gives 200×100. Other combinations, such as both -1,
    // leave the size unchanged but still rebuild.
    if (width >= 0 && width < 5)
      width = 5; 
    if (height >= 0 && height < 5)
      height = 5; 
    if (width > 0 && height > 0) {
      this.width = width;
      this.height = height;
    } else if (width > 0 && height == -1) {
      float ratio = (float) this.height / this.width;
      this.width = width;
      this.height = (int)(ratio * width);
    } else if (height > 0 && width == -1) {
      float ratio = (float) this.width / this.height;
      this.height = height;
      this.width = (int)(ratio * height);
    } 
    // The rebuild can enlarge the shape again if the text no longer fits the new size.
    rebuildPaints();
    setThickness(0);
  }
  
  @Override
  public Shape copy() {
    // The copy is offset by -30 in x and +30 in y and placed one step higher in z-order.
    EllipseObject object = new EllipseObject(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex + 1, this.mapper, this.aspect);
    object.setFillColor(this.fillColor);
    object.setLineSize(this.lineSize);
    object.setLineColor(this.lineColor);
    object.setFontColor(this.fontColor);
    object.setFillStyle(this.fillStyle);
    object.fontFamily = this.fontFamily;
    object.setFontStyle(this.fontStyle);
      // fontSize is set directly. The resize and setText calls below rebuild with it.
      object.fontSize = this.fontSize;
    object.resize(width, height);
    object.setText(this.text);
    // Copying through the string form truncates fractional dash lengths.
    object.setLinePattern(patternString());
    object.setAlpha(this.alpha);
    object.setThickness(0);
    return object;
  }
  
  @Override
  public void setWidth(int diff) {
    int width = getWidth();
    int height = getHeight();
    float ratio = (float)height / width;
    int newWidth = width + diff;
    if (isPico == 1)
      height = (int)(newWidth * ratio); 
    if (newWidth > 1 && height > 1)
      resize(newWidth, height); 
  }
  
  @Override
  public void setHeight(int diff) {
    int width = getWidth();
    int height = getHeight();
    float ratio = (float)width / height;
    int newHeight = height + diff;
    if (isPico == 1)
      width = (int)(newHeight * ratio); 
    if (width > 1 && newHeight > 1)
      resize(width, newHeight); 
  }
  
  @Override
  public Segment getHandle(int id) {
    Segment segment = new Segment();
    int i;
    int next;
    for (i = 0; i < points.size() && ((int[])points.get(i))[2] != id; i++);
    if (i >= points.size())
       i = -1; 
    for (next = i + 1; next < points.size() && ((int[])points.get(next))[3] != 1; next++);
    if (next >= points.size())
      next = -1; 
    if (next == -1)
      next = 1; 
    int[] trim = getArrowPoints(next, i);
    segment.startIndex = next;
    segment.endIndex = i;
    trim = getArrowPoints(next, i);
    segment.startX = trim[0];
    segment.startY = trim[1];
    segment.endX = trim[2];
    segment.endY = trim[3];
    return segment;
  }
  
  @Override
  public Segment getAnchor() {
    Segment segment = new Segment();
    int start = 0;
    int end = 0;
    for (start = 1; start < points.size() && ((int[])points.get(start))[3] != 1; start++);
    if (start >= points.size())
      start = -1; 
    if (start > 1) {
      end = start - 1;
    } else {
      end = points.size() - 1;
    } 
    segment.startIndex = start;
    segment.endIndex = end;
    int[] trim = getArrowPoints(start, end);
    segment.startX = trim[0];
    segment.startY = trim[1];
    segment.endX = trim[2];
    segment.endY = trim[3];
    return segment;
  }
  
  @Override
  public int[] getConnectionPoint(int endX, int endY) {
    int[] output = new int[2];
    int x = this.posX + (this.width >> 1);
    int y = this.posY + (this.height >> 1);
    int startX = x;
    int startY = y;
    output[0] = startX / 10 * 10;
    if (startX - output[0] >= 6)
      output[0] = output[0] + 10; 
    output[1] = startY / 10 * 10;
    if (startY - output[1] >= 6)
      output[1] = output[1] + 10; 
      double angle = Math.atan2((endY - startY), (endX - startX));
    output[0] = (int)(this.radiusX * Math.cos(angle));
    output[1] = (int)(this.radiusY * Math.sin(angle));
    output[0] = output[0] + this.posX + this.radiusX;
    output[1] = output[1] + this.posY + this.radiusY;
    return output;
  }
  
  @Override
  public String toSvg() {
    StringBuffer sb = new StringBuffer();
    String transp = "";
    if (this.alpha < 255) {
      // The multiplier maps alpha into the 0 to 1 range that SVG opacity uses, so an alpha of 128
      // gives about 0.502.
      float value = this.alpha * 0.003921569F;
      transp = " fill-opacity=\"" + value + "\" stroke-opacity=\"" + value + "\"";
    } 
    String dashes = null;
    // Lengths print as floats, so {4, 2} becomes stroke-dasharray:4.0,2.0;
    if (this.dashPattern != null && this.dashPattern.length > 0) {
      dashes = "stroke-dasharray:";
      for (int i = 0; i < this.dashPattern.length; i++) {
        dashes = dashes + this.dashPattern[i];
        if (i < this.dashPattern.length - 1)
          dashes = dashes + ","; 
      } 
      dashes = dashes + ";";
    } 
    sb.append("<g id=\"ellipse_" + this.hashKey + "\" transform=\"translate(" + this.posX + "," + this.posY + ")\" " + transp + ">");
    // The definition is written only when setThickness has created a gradient and the style is
    // still gradient; its id shares hashKey with the fill reference below.
    if (this.fillGradient != null && this.fillStyle == 1) {
      sb.append(ColorFormat.gradientDef(this.fillColor, "grad_" + hashKey));
      sb.append("\r\n");
    } 
    sb.append("<ellipse cx=\"" + this.radiusX + "\" cy=\"" + this.radiusY + "\" rx=\"");
    sb.append(this.radiusX);
    sb.append("\" ry=\"");
    sb.append(this.radiusY);
    sb.append("\"");
    sb.append(" style=\"");
    if (this.lineSize > 0) {
      sb.append("stroke-width:" + this.lineSize + "; ");
      sb.append("stroke:#" + ColorFormat.toHex(this.strokePaint.getColor()) + "; ");
      sb.append("stroke-linejoin:miter;");
      sb.append("stroke-linecap:round;");
    } 
    if (this.fillStyle != 2 && (this.fillPaint.getStyle() == Paint.Style.FILL || this.fillPaint.getStyle() == Paint.Style.FILL)) {
      // A shader on fillPaint means the gradient is attached, so the fill points at the grad_ id;
      // after a draw pass other than 0 there is no shader, so the plain colour is used.
      if (this.fillPaint.getShader() != null) {
        sb.append("fill:url(#grad_" + hashKey + ")");
        sb.append(";");
      } else {
        sb.append("fill:#" + ColorFormat.toHex(this.fillPaint.getColor()));
        sb.append(";");
      } 
    } else {
      sb.append("fill:none;");
    } 
    if (dashes != null)
      sb.append(dashes);
    sb.append("\"");
    sb.append("/>");
    // The label is laid out at the unscaled size for export, then set back to the zoomed size and
    // margin so later draws keep their layout.
    this.textPaint.setTextSize(this.fontSize);
    if (this.text != null && this.text.length() > 0 && this.textRenderer != null) {
      this.textRenderer.setText(this.text, this.textPaint, this.textMargin);
      Rect bounds = this.textRenderer.getBounds();
      // LEFT alignment uses the padding as its x offset, as draw does.
      sb.append("<g transform=\"translate(" + (this.textAlign == Paint.Align.LEFT ? this.textPadding : this.textX) + "," + this.textY + ")\">");
      sb.append(this.textRenderer.toSvg(this.fontFamily, this.fontStyle));
      sb.append("</g>");
      this.textPaint.setTextSize(this.scaledFontSize);
      this.textRenderer.setText(this.text, this.textPaint, this.scaledTextMargin);
      bounds = this.textRenderer.getBounds();
    } 
    sb.append("</g>\r\n");
    return sb.toString();
  }
  
  @Override
  public String getText() {
    return this.text;
  }
  
  @Override
  public String nextUnit() {
    unitIndex++;
    if (unitIndex > 5)
      unitIndex = 1; 
    String text = "";
    switch (unitIndex) {
      case 1:
        text = "1p";
        unitValue = 1;
        isPico = 1;
        break;
      case 2:
        text = "2p";
        unitValue = 2;
        isPico = 1;
        break;
      case 3:
        text = "10p";
        unitValue = 10;
        isPico = 1;
        break;
      case 4:
        text = "20p";
        unitValue = 20;
        isPico = 1;
        break;
      case 5:
        text = "100p";
        unitValue = 100;
        isPico = 1;
        break;
      case 6:
        text = "1n";
        unitValue = 1;
        isPico = 0;
        break;
      case 7:
        text = "2n";
        unitValue = 2;
        isPico = 0;
        break;
      case 8:
        text = "10n";
        unitValue = 10;
        isPico = 0;
        break;
      case 9:
        text = "20n";
        unitValue = 20;
        isPico = 0;
        break;
      case 10:
        text = "100n";
        unitValue = 100;
        isPico = 0;
        break;
    } 
    return text;
  }
}
