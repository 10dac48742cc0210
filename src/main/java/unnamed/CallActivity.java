/*
 * CallActivity is a diagram shape drawn as a rounded rectangle. It can carry one symbol near its
 * top-left corner and up to four symbols along its bottom edge, all built from FlowSymbol and
 * painted with strokePaint and fillPaint3. initialize lays out the outline, text area, symbol
 * anchors and twelve connection points in a fixed 100 by 60 frame, then scales that frame to the
 * shape's width and height. fromJson and copy build instances through the private constructor and
 * fill in style afterwards. savePreferences writes every editable value to SharedPreferences,
 * loadPreference reads back one key per call, and setupPreferences fills the summaries shown on
 * the preference screen.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallActivity extends SymbolLine implements PreferenceConfigurable
{
  public CallActivity()
  {
  }

  /**
   * Sets the type tag after the base constructor has stored the full style, so that all shapes
   * built this way share one tag.
   */
  public CallActivity(final int posX, final int posY, final int width, final int height, final int zIndex, final int lineSize, final int rounding, final int lineColor, final String linePattern, final int fillColor, final int fillStyle, final int fontColor, final String text, final DiagramSheet context)
  {
    super(posX, posY, width, height, zIndex, lineSize, rounding, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
    type = "bpmn.call.activity";
  }

  /**
   * Takes only geometry and leaves the style at its base defaults; fromJson and copy call this and
   * then assign the style field by field.
   */
  private CallActivity(final int posX, final int posY, final int width, final int height, final int zIndex, final DiagramSheet context)
  {
    super(posX, posY, width, height, zIndex, context);
    type = "bpmn.call.activity";
  }

  /**
   * Returns null if a required key (x, y, width, height, z, alpha, or line and fill with their
   * color, size and style) is missing before construction, because getInt throws and the catch
   * leaves line unset. If the failure comes after construction, the partly filled object is
   * returned.
   */
  public static CallActivity fromJson(final JSONObject jobj, final DiagramSheet context)
  {
    CallActivity line = null;
    try
    {
      final int posX  = jobj.getInt("x");
      final int posY  = jobj.getInt("y");
      final int width = jobj.getInt("width");
      final int height= jobj.getInt("height");
      final int zIndex= jobj.getInt("z");
      final int alpha = jobj.getInt("alpha");
      final int roundRadius = jobj.optInt("roundr");
      final String componentType = jobj.getString("type");

      String snapping = jobj.optString("snap");

      // optString gives an empty string for a missing key, so snapping falls back to center.
      if (snapping.length() == 0) snapping = "center";

      jobj.optInt("alpha");

      line = new CallActivity(posX, posY, width, height, zIndex, context);
      // Replaces the constant tag set by the constructor with whatever type string was saved.
      line.type = componentType;
      line.roundRadius = roundRadius;
      line.setAlignment(snapping);
      line.setAlpha(alpha);


      // text style

      final JSONObject textObj = jobj.optJSONObject("text");
      if (textObj != null)
      {
        final String text = textObj.optString("text");
        final String fontFamily = textObj.optString("font_family");
        final int    fontSize   = textObj.optInt("height");
        final int    fontStyle  = textObj.optInt("typeface");
        // optString never returns null here, so toLowerCase is always safe; a missing alignment
        // becomes an empty string.
        final String alignH     = textObj.optString("align_horizontal").toLowerCase();
        final int    alignV     = textObj.optInt("align_vertical");

        line.fontColor = textObj.optInt("color");
        line.setFontSize(fontSize);
        line.setFontStyle(fontStyle);
        line.setTextAlign(alignH);
        line.setFontFamily(fontFamily);
        line.textAlignVertical = alignV;
        line.setText(text);
      }


      final JSONObject border = jobj.getJSONObject("line");

      final int lcolor      = border.getInt("color");
      final int lineSize    = border.getInt("size");
      final String linePattern = border.optString("style");

      // An empty or missing style keeps the pattern the constructor set.
      if (linePattern != null && linePattern.length() > 0) line.setLinePattern(linePattern);

      line.lineColor = lcolor;
      line.lineSize = lineSize;


      final JSONObject fill = jobj.getJSONObject("fill");

      final int fillColor = fill.getInt("color");
      final int fillStyle = fill.getInt("style");
      line.fillColor = fillColor;
      line.setFillStyleIndex(fillStyle);

      // Runs once the line and fill values are assigned and before the symbols below are obtained
      // with fillPaint3 and strokePaint.
      line.rebuild();

      // symbol style
      final JSONObject symbolObj = jobj.optJSONObject("bpmn");
      if (symbolObj != null)
      {
        // A missing task value reads as 0, and obtain may return null for it, which the following
        // check allows.
        final int symbolType = symbolObj.optInt("task");

        line.topSymbol = FlowSymbol.obtain(symbolType, line.fillPaint3, line.strokePaint);
        if (line.topSymbol != null)
        {
          line.topSymbol.shape.setSize(16.0f, 16.0f);
        }

        final JSONArray symbols = symbolObj.optJSONArray("bottom_symbols");

        if (symbols != null)
        {
          // Each entry goes into the slot with the same index in the four-slot array from
          // initialize, so a fifth entry throws ArrayIndexOutOfBoundsException, which the
          // JSONException catch does not handle.
          for (int i=0; i<symbols.length(); i++)
          {
            line.bottomSymbols[i] = FlowSymbol.obtain(symbols.getInt(i), line.fillPaint3, line.strokePaint);
            line.bottomSymbols[i].shape.setSize(16.0f, 16.0f);
          }
        }


      }

      // Resizing comes last so the symbols and text built above are laid out for the saved size
      // rather than the constructor's.
      line.resize(width, height);
      line.setThickness(0);
    }
    catch (final JSONException e)
    {
      e.printStackTrace();
    }

    return line;
  }

  @Override
  public final void savePreferences(final SharedPreferences prefs)
  {
    final SharedPreferences.Editor editor = prefs.edit();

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
    // With no top symbol the key holds 0, which loadPreference reads as a request to remove it.
    editor.putString("bpmn_activity_type", ""  + (topSymbol != null ? topSymbol.getType() : 0));

    // The iteration and flags are first reset to their off values, so that the loop below turns on
    // only those matching an actual bottom symbol.
    editor.putString("bpmn_activity_iteration", "" + "0");
    editor.putBoolean("bpmn_activity_subprocess", false);
    editor.putBoolean("bpmn_activity_adhoc", false);
    editor.putBoolean("bpmn_activity_compensation", false);


    if (bottomSymbols != null)
    {
      for (int i=0; i<bottomSymbols.length; i++)
      {
        final FlowSymbol symbol = bottomSymbols[i];
        if (symbol != null)
        {
          final int type = symbol.getType();
          // Types 13 to 15 set their own flags, and 10 to 12 share the iteration key, so the last
          // of these in slot order wins. For example, bottom symbols 11 and 13 store iteration 11
          // with subprocess true.
          switch (type)
          {
            case 13: editor.putBoolean("bpmn_activity_subprocess", true); break;
            case 14: editor.putBoolean("bpmn_activity_adhoc", true); break;
            case 15: editor.putBoolean("bpmn_activity_compensation", true); break;
            case 10: editor.putString("bpmn_activity_iteration", "" + type); break;
            case 11: editor.putString("bpmn_activity_iteration", "" + type); break;
            case 12: editor.putString("bpmn_activity_iteration", "" + type); break;
          }
        }
      }
    }

    editor.commit();
  }


  @Override
  public final void loadPreference(final SharedPreferences prefs, final String fieldName)
  {

    // Applies only the one key named, so a full reload takes one call per key. Numeric values are
    // kept as strings and parsed with Integer.parseInt, which throws NumberFormatException for
    // non-numeric text, except for alpha.
    if (fieldName.equals("object_fill_color"))
    {
      // 0x00FFFFFF is used only when the key is absent.
      final int color = prefs.getInt(fieldName, 0x00FFFFFF);
      fillColor = color;
    }
    else if (fieldName.equals("object_fill_style"))
    {
      final String fstyle = prefs.getString(fieldName, "solid");
      setFillStyle(fstyle);
    }
    else if (fieldName.equals("object_font_color"))
    {
      final int color = prefs.getInt(fieldName, 0x00FFFFFF);
      fontColor = color;
    }
    else if (fieldName.equals("object_line_color"))
    {
      final int color = prefs.getInt(fieldName, 0x00FFFFFF);
      lineColor = color;
    }
    else if (fieldName.equals("object_text"))
    {
      final String text = prefs.getString(fieldName, null);

      setText(text);
    }
    else if (fieldName.equals("object_font_family"))
    {
      final String fontFamily = prefs.getString(fieldName, "sans-serif");
      setFontFamily(fontFamily);
      layoutText();
    }
    else if (fieldName.equals("object_font_size"))
    {
      final String fontSize = prefs.getString(fieldName, "24");
      setFontSize(Integer.parseInt(fontSize));
      layoutText();
    }
    else if (fieldName.equals("object_font_style"))
    {
      final String fontStyle = prefs.getString(fieldName, "0");
      setFontStyle(Integer.parseInt(fontStyle));
      layoutText();
    }
    else if (fieldName.equals("object_round_radius"))
    {
      final String roundRadius = prefs.getString(fieldName, "10");
      this.roundRadius = Integer.parseInt(roundRadius);
    }
    else if (fieldName.equals("object_line_size"))
    {
      final String lineSize = prefs.getString(fieldName, "1");
      this.lineSize = Integer.parseInt(lineSize);
    }
    else if (fieldName.equals("object_text_align"))
    {
      final String align = prefs.getString(fieldName, "center");
      setTextAlign(align);
    }
    else if (fieldName.equals("object_text_align_vertical"))
    {
      final String align = prefs.getString(fieldName, "center");
      setTextAlignVertical(align);
    }
    else if (fieldName.equals("object_snapping"))
    {
      final String align = prefs.getString(fieldName, "center");
      setAlignment(align);
    }
    else if (fieldName.equals("object_line_pattern"))
    {
      final String pattern = prefs.getString(fieldName, "solid");
      setLinePattern(pattern);
    }
    else if (fieldName.equals("object_alpha"))
    {
      int alpha = 255;

      try
      {
        // A non-numeric value leaves alpha at 255, and the range check turns values such as 300 or
        // -1 into 255 as well.
        alpha = Integer.parseInt(prefs.getString(fieldName, "255"));
      }
      catch (final NumberFormatException e){}

      if (alpha > 255 || alpha < 0) alpha = 255;

      setAlpha(alpha);
    }
    else if (fieldName.equals("bpmn_activity_type"))
    {
      final int type = Integer.parseInt(prefs.getString(fieldName, "0"));
      // Type 0 clears the top symbol, and any other value replaces it with a new symbol sized to
      // 16 by 16.
      if (type == 0) topSymbol = null;
      else
      {
        topSymbol = FlowSymbol.obtain(type, fillPaint3, strokePaint);
        topSymbol.shape.setSize(16.0f, 16.0f);
      }
    }
    else if (fieldName.equals("bpmn_activity_iteration"))
    {
      final int type = Integer.parseInt(prefs.getString(fieldName, "0"));
      // 0 stands for no iteration marker and is passed with false, while any other type is passed
      // with true.
      if (type == 0) setBottomSymbol(type, false);
      else setBottomSymbol(type, true);
    }
    else if (fieldName.equals("bpmn_activity_subprocess"))
    {
      setBottomSymbol(13, prefs.getBoolean(fieldName, false));
    }
    else if (fieldName.equals("bpmn_activity_adhoc"))
    {
      setBottomSymbol(14, prefs.getBoolean(fieldName, false));
    }
    else if (fieldName.equals("bpmn_activity_compensation"))
    {
      setBottomSymbol(15, prefs.getBoolean(fieldName, false));
    }

    // Runs after every key, whichever branch applied.
    setThickness(0);
  }



  @Override
  public final void setupPreferences(final PreferencesActivity act, final boolean hideText)
  {
    // hideText chooses the text-only preference layout, and otherwise the task layout with its
    // BPMN fields is loaded.
    if (hideText)
    {
      act.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
    }
    else act.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_task_object_prefs);

    final PreferenceScreen screen = act.getPreferenceScreen();
    final int count = screen.getPreferenceCount();

    // Goes through the top level and one level of groups. List preferences show their chosen
    // entry, checkboxes and keys containing color are left alone, and any other preference shows
    // its stored string.
    for (int i=0; i<count; i++)
    {
      final Preference pref = screen.getPreference(i);

      if (pref instanceof android.preference.PreferenceGroup)
      {
        final PreferenceGroup group = (PreferenceGroup)pref;
        final int prefsCount = group.getPreferenceCount();
        for (int j=0; j<prefsCount; j++)
        {
          final Preference subPref = group.getPreference(j);
          // For a non-null item the first instanceof test is always true, so in effect this branch
          // skips keys containing color and checkboxes.
          if ((subPref instanceof android.preference.Preference && subPref.getKey().contains("color")) ||
              subPref instanceof android.preference.CheckBoxPreference){ }
          else if (subPref instanceof android.preference.ListPreference)
          {
            final android.preference.ListPreference listPref = (android.preference.ListPreference)subPref;
            subPref.setSummary(listPref.getEntry());
          }
          else if (subPref instanceof android.preference.Preference)
          {
            final Preference pr = (Preference)subPref;
            subPref.setSummary(pr.getSharedPreferences().getString(pr.getKey(), ""));
          }
        }
      }
      else if (pref instanceof android.preference.ListPreference)
      {
        final android.preference.ListPreference listPref = (android.preference.ListPreference)pref;
        pref.setSummary(listPref.getEntry());
      }
      else if (pref instanceof android.preference.CheckBoxPreference){}
      else if (pref instanceof android.preference.Preference && pref.getKey().contains("color")){}
      else if (pref instanceof com.talrerex.droiddia.dialogs.ColorPreference) { }
      else
      {
        pref.setSummary(pref.getSharedPreferences().getString(pref.getKey(), ""));
      }
    }
  }


  @Override
  public final Shape copy()
  {
    // The copy is placed 30 units left of and 30 units below the original.
    final CallActivity newObj = new CallActivity(posX - 30, posY + 30, width, height, zIndex, mapper);
    newObj.geometry.setSize(width, height);
    newObj.fillColor = fillColor;
    newObj.setFillStyle(getFillStyle());

    newObj.setAlpha(alpha);

    newObj.roundRadius = roundRadius;

    if (text != null && text.length() > 0)
    {
      // A text renderer is only created when there is text to draw.
      newObj.textRenderer = new TextLabel();
    }

    newObj.setFontSize(fontSize);
    newObj.setFontStyle(fontStyle);
    newObj.setFontFamily(fontFamily);
    newObj.setTextAlignVertical(getTextAlignVertical());
    newObj.setTextAlign(getTextAlign());
    newObj.resize(width, height);
    newObj.setText(text);

    newObj.setZIndex(zIndex);
    newObj.fontColor = fontColor;
    newObj.lineSize = lineSize;
    newObj.lineColor = lineColor;
    // Copies the container reference itself, so the copy joins the same container.
    newObj.container = container;
    newObj.setLinePattern(getLinePattern());
    newObj.rebuild();

    // Each symbol slot is filled with the result of its own copy method, and empty slots stay
    // null.
    if (topSymbol != null) newObj.topSymbol = topSymbol.copy();

    if (bottomSymbols != null)
    {
      for (int i=0; i<bottomSymbols.length; i++)
      {
        final FlowSymbol symbol = bottomSymbols[i];
        if (symbol != null)
        {
          newObj.bottomSymbols[i] = symbol.copy();
        }
      }
    }

    // The second resize lays out the symbols that were added after the first one.
    newObj.resize(width, height);
    newObj.setThickness(0);
    return newObj;
  }

  @Override
  public final void initialize()
  {
    // Four bottom slots, which is the bound that fromJson and copy index into.
    bottomSymbols = new FlowSymbol[4];
    // The symbol paints are derived from linePaint and fillPaint but drawn with a 1-pixel
    // anti-aliased stroke, independent of lineSize.
    strokePaint = new Paint(linePaint);
    strokePaint.setStrokeWidth(1);
    strokePaint.setColor(lineColor);
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    fillPaint3 = new Paint(fillPaint);
    fillPaint3.setStyle(Paint.Style.FILL);
    fillPaint3.setColor(fillColor);
    fillPaint3.setAntiAlias(true);

    final PathBuilder roundedRectSegment = new PathBuilder();

    // Setup assigns lineSize 4, and callers that apply saved style overwrite it afterwards.
    lineSize = 4;

    geometry.addPaint(fillPaint);
    geometry.addPaint(linePaint);


    // The outline is a 100 by 60 rectangle with corner radius 10. Each corner is one cubic curve
    // whose control points sit 5.52285 from the straight ends, which is 10 times the usual 0.5523
    // quarter-circle factor; for example, 10 minus 5.52285 gives 4.4771523.
    roundedRectSegment.lineTo(10, 0, 90, 0, new byte[]{});
    roundedRectSegment.curveTo(90, 0, 95.52285f, 0, 100, 4.4771523f, 100, 10, new byte[]{});
    roundedRectSegment.lineTo(100, 10, 100, 50, new byte[]{});
    roundedRectSegment.curveTo(100, 50, 100, 55.522846f, 95.52285f, 60, 90, 60, new byte[]{});
    roundedRectSegment.lineTo(90, 60, 10, 60, new byte[]{});
    roundedRectSegment.curveTo(10, 60.0f, 4.4771523f, 60, 0, 55.522846f, 0, 50, new byte[]{});
    roundedRectSegment.lineTo(0, 50, 0, 10, new byte[]{});
    roundedRectSegment.curveTo(0, 10, 0, 4.4771523f, 4.4771523f, 0, 10, 0, new byte[]{});


    roundedRectSegment.setDirection(0);
    // The array that finish returns becomes the extent of every later segment, so all of them
    // share the outline's frame.
    final float[] lastPoint = roundedRectSegment.finish();

    roundedRectSegment.setExtent(lastPoint[0], lastPoint[1]);

    geometry.addPath(0, 0, roundedRectSegment);


    // The same outline is added a second time with direction 1 instead of 0, and without an
    // offset.
    final PathBuilder inlineSegment = new PathBuilder();
    inlineSegment.lineTo(10, 0, 90, 0, new byte[]{});
    inlineSegment.curveTo(90, 0, 95.52285f, 0, 100, 4.4771523f, 100, 10, new byte[]{});
    inlineSegment.lineTo(100, 10, 100, 50, new byte[]{});
    inlineSegment.curveTo(100, 50, 100, 55.522846f, 95.52285f, 60, 90, 60, new byte[]{});
    inlineSegment.lineTo(90, 60, 10, 60, new byte[]{});
    inlineSegment.curveTo(10, 60.0f, 4.4771523f, 60, 0, 55.522846f, 0, 50, new byte[]{});
    inlineSegment.lineTo(0, 50, 0, 10, new byte[]{});
    inlineSegment.curveTo(0, 10, 0, 4.4771523f, 4.4771523f, 0, 10, 0, new byte[]{});
    inlineSegment.setExtent(lastPoint[0], lastPoint[1]);
    inlineSegment.setDirection(1);
    inlineSegment.finish();
    geometry.addPath(inlineSegment);


    // Text is laid out in the box from (20,20) to (80,40) of the 100 by 60 frame.
    final PathBuilder markerSegment = new PathBuilder();
    markerSegment.addPoint(20, 20, new byte[]{1, 4});
    markerSegment.addPoint(80, 40, new byte[]{2, 5});
    markerSegment.setExtent(lastPoint[0], lastPoint[1]);

    markerSegment.setDirection(-1);
    markerSegment.finish();
    geometry.addTextArea(0, 0, markerSegment);


    // The anchor at (5,5) positions the top symbol, and topSymbolPoints keeps it for later use.
    final PathBuilder symbolSegment = new PathBuilder();
    symbolSegment.addPoint(5, 5, new byte[]{1, 4});
    symbolSegment.setExtent(lastPoint[0], lastPoint[1]);
    symbolSegment.setDirection(-1);
    symbolSegment.finish();
    topSymbolPoints = symbolSegment;
    geometry.addPath(0, 0, symbolSegment);


    final PathBuilder symbolSegment2 = new PathBuilder();
    // The bottom symbols are anchored at (42,40), and bottomSymbolPoints keeps that segment.
    symbolSegment2.addPoint(42, 40, new byte[]{3, 5});
    symbolSegment2.setExtent(lastPoint[0], lastPoint[1]);
    symbolSegment2.setDirection(-1);
    symbolSegment2.finish();
    bottomSymbolPoints = symbolSegment2;
    geometry.addPath(0, 0, symbolSegment2);


    geometry.layout();


    // The laid-out size is read back and set again as whole numbers, and size2 then holds those
    // rounded values for the connection points.
    final float[] sizeArr = geometry.getSize();
    geometry.setSize((int)sizeArr[0], (int)sizeArr[1]);
    final float[] size2 = geometry.getSize();

    // connection points: three on each side, 15 apart
    final PathBuilder snapPoints = new PathBuilder();

    // cx is half the width, found by a shift. With width 100, cx is 50 and the top points sit at
    // 35, 50 and 65.
    final int cx = (int)size2[0] >> 1;
    int cy;

    final int decp = 15;

    // Connection points are numbered 1 to 12 going clockwise: top edge from left to right, right
    // edge from top to bottom, bottom edge from right to left, then left edge from bottom to top.
    snapPoints.addPoint(cx - decp, 0, new byte[]{0, 4});
    addPoint(cx-decp, 0, 1, 0);
    snapPoints.addPoint(cx, 0, new byte[]{3, 4});
    addPoint(cx, 0, 2, 0);
    snapPoints.addPoint(cx + decp, 0, new byte[]{0, 4});
    addPoint(cx+decp, 0, 3, 1);


    // With height 60, cy is 30, so the right-edge points sit at y 15, 30 and 45.
    cy = (int)(size2[1] / 2);


    snapPoints.addPoint(size2[0], cy - decp, new byte[]{2, 0});
    addPoint((int)size2[0], cy - decp, 4, 0);
    snapPoints.addPoint(size2[0], cy, new byte[]{2, 3});
    addPoint((int)size2[0], cy, 5, 0);
    snapPoints.addPoint(size2[0], cy + decp, new byte[]{2, 0});
    addPoint((int)size2[0], cy + decp, 6, 1);


    cy = (int)size2[1];

    snapPoints.addPoint(cx + decp, cy, new byte[]{0, 5});
    addPoint(cx+decp, cy, 7, 0);
    snapPoints.addPoint(cx, cy, new byte[]{3, 5});
    addPoint(cx, cy, 8, 0);
    snapPoints.addPoint(cx - decp, cy, new byte[]{0, 5});
    addPoint(cx-decp, cy, 9, 1);


    cy = (int)size2[1] >> 1;

    snapPoints.addPoint(0, cy + decp, new byte[]{1, 0});
    addPoint(0, cy + decp, 10, 0);
    snapPoints.addPoint(0, cy, new byte[]{1, 0});
    addPoint(0, cy, 11, 0);
    snapPoints.addPoint(0, cy - decp, new byte[]{1, 0});
    addPoint(0, cy - decp, 12, 1);


    snapPoints.finish();
    snapPoints.setExtent(size2[0], size2[1]);

    geometry.addSymbol(snapPoints);

    geometry.setSize((int)size2[0], (int)size2[1]);

    geometry.getSize();

    // After everything is built in the base frame, the geometry is scaled to the shape's real
    // width and height.
    geometry.setSize(width, height);
  }
}
