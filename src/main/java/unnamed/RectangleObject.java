/*
 * Models a rounded rectangle on a diagram sheet that can carry text, and renders it to a canvas,
 * SVG, JSON and shared preferences. Style values are kept in sheet units, and zoom-scaled copies
 * are derived from them for drawing. Most setters call updatePaints and then setThickness.
 * updatePaints lays out the text (growing the box to fit), rebuilds the fill and stroke drawables
 * and recomputes the snap points. setThickness rescales sizes from the mapper's zoom and ends by
 * calling updatePaints itself, so running updatePaints first lets the scaled text offsets use
 * freshly computed textX/textY. The snap points feed getHandle and getAnchor, which pick side
 * segments for connectors.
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

public final class RectangleObject extends Shape implements Drawable ,PreferenceConfigurable, SvgRenderable {

    /**
     * Border width in sheet units; 0 suppresses the border except for the grey outline that draw
     * paints in state 1. Like the other unscaled/scaled pairs below, the scaled twin is rewritten
     * by setThickness from the mapper zoom.
     */
    private int lineWidth2 = 2;
    private int scaledLineWidth = 2;
    /**
     * Corner radius in sheet units; updatePaints copies its scaled twin into all eight entries of
     * radii.
     */
    private int roundRadius = 10;
    private int scaledRoundRadius = 10;
    /**
     * Layout width argument handed to TextLabel.setText when measuring at sheet size; the scaled
     * twin is used for the on-screen layout.
     */
    private int textWidth = 2;
    private int scaledTextWidth = 2;
    /**
     * Gap between text and border, added on both sides when updatePaints grows the box to fit the
     * text.
     */
    private int textPadding = 5;
    private int scaledTextPadding = 5;
    /**
     * Dash lengths parsed from a pattern string; null means a solid border. setLinePattern
     * allocates scaledDashPattern with the same length, and setThickness refills it.
     */
    private float[] dashPattern = null;
    private float[] scaledDashPattern = null;
    /**
     * Text origin inside the box in sheet units, computed by updatePaints from the alignment and
     * the measured text bounds; textX is left as it was for left alignment, where draw uses the
     * padding instead.
     */
    private int textX = 0;
    private int scaledTextX = 0;
    private int textY = 0;
    private int scaledTextY = 0;
    private int lineColor = 0xff000000;
    private int fillColor = 0xffffffff;
    /**
     * 0 solid, 1 gradient, 2 none, as mapped by fillStyleName and setFillStyle.
     */
    private int fillStyle = 0;
    private int fontColor = 0xff000000;
    private int fontSize = 16;
    private int scaledFontSize = 16;
    private String fontFamily = "sans-serif";
    private int fontStyle = Typeface.NORMAL;
    private Paint.Align textAlign = Paint.Align.CENTER;
    /**
     * 0 top, 1 center, any other value bottom.
     */
    private int verticalAlign = 1;

    /**
     * Laid out at sheet size for measuring and SVG export, then again at scaled size for drawing.
     */
    private TextLabel textRenderer = null;
    /**
     * Built by setThickness from scaledDashPattern and attached to strokePaint only while the
     * border is drawn.
     */
    private DashPathEffect dashEffect = null;
    private LineStyle sheet;
    /**
     * Rebuilt on every updatePaints call, so anything set directly on these paints or drawables
     * lasts only until the next rebuild; updatePaints reapplies alpha from the field.
     */
    private ShapeDrawable fillDrawable;
    private ShapeDrawable strokeDrawable;
    private Paint textPaint;
    /**
     * Diagonal white-to-fillColor gradient across the scaled box, attached to fillPaint only for
     * gradient fill in draw state 0.
     */
    private LinearGradient fillGradient;
    private Paint fillPaint;
    private Paint strokePaint;
    private String text = null;

    /**
     * Opacity from 0 to 255 applied to all paints; loadPreference resets out-of-range values to
     * 255.
     */
    private int alpha = 255;
    private float radii[] = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Last state passed to draw; draw swaps the gradient shader only when the state changes, and
     * updatePaints attaches the gradient only while this is 0.
     */
    private int drawState = 0;

    /**
     * setLinePattern runs setThickness and updatePaints before the fill and font colours are
     * stored, so the closing updatePaints and setThickness are what bring the paints and scaled
     * values in line with every argument.
     */
    public RectangleObject(int x, int y, int w, int h, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String txt, DiagramSheet mapper) {
        super(x, y, w, h, zIndex, mapper);
        textRenderer = new TextLabel();
        text = txt;

        lineWidth2 = lineSize;
        this.roundRadius = roundRadius;

        this.lineColor = lineColor;
        setLinePattern(linePattern);
        this.fillColor = fillColor;
        this.fillStyle = fillStyle;
        this.fontColor = fontColor;
        setUnit(3);
        updatePaints();
        setThickness(0);
    }

    /**
     * Uses the field defaults: a black solid border, a white solid fill and no text. updatePaints
     * must run here because setAlpha and draw use the paints and drawables it creates.
     */
    public RectangleObject(int x, int y, int w, int h, int z, DiagramSheet mapper) {
        super(x, y, w, h, z, mapper);
        textRenderer = new TextLabel();
        setUnit(8);
        updatePaints();
        setThickness(0);
    }

    /**
     * rectangle can be loaded from json
     * @param data
     */
    public static RectangleObject fromJson(JSONObject data, DiagramSheet mapper) {
        // Stays null if a required key is missing before construction; after that point, a
        // JSONException leaves a partly configured object, which is still returned.
        RectangleObject obj = null;
        try {
            // x, y, width, height, z and alpha are required; getInt throws JSONException when one
            // is absent, and the catch below only prints it.
            int xpos = data.getInt("x");
            int ypos = data.getInt("y");
            int width = data.getInt("width");
            int height = data.getInt("height");
            int z = data.getInt("z");
            int alpha = data.getInt("alpha");
            int roundRadius = data.optInt("roundr");
            String align = data.optString("snap");
            // An absent snap key yields an empty string, which is treated as center.
            if (align.length() == 0) align = "center";

            data.optInt("alpha");
            obj = new RectangleObject(xpos, ypos, width, height, z, mapper);
            obj.roundRadius = roundRadius;
            obj.setAlignment(align);
            obj.setAlpha(alpha);

            JSONObject text = data.optJSONObject("text");
            if (text != null) {
                String strText = text.optString("text");
                String font = text.optString("font_family");
                int fontSize = text.optInt("height");
                int fontstyle = text.optInt("typeface");
                // write stores the Paint.Align name (for example CENTER), so it is lowercased to
                // match the lowercase words setTextAlign accepts; anything unrecognised becomes
                // right alignment.
                String horAlign = text.optString("align_horizontal").toLowerCase();
                int verticalAlign = text.optInt("align_vertical");
                int fontColor = text.optInt("color");
                obj.fontColor = fontColor;
                obj.fontSize = fontSize;
                obj.setFontStyle(fontstyle);
                obj.setTextAlign(horAlign);
                obj.fontFamily = font;
                obj.verticalAlign = verticalAlign;
                // setText stores the text and rebuilds the layout, so it has to follow the font fields
                // set above.
                obj.setText(strText);
            }
            // The line and fill objects are required; an empty line style leaves the current
            // pattern, which is solid for a new object.
            JSONObject line = data.getJSONObject("line");
            int lineColor = line.getInt("color");
            int lineSize = line.getInt("size");
            String linePattern = line.optString("style");
            if (linePattern != null && linePattern.length() > 0) {
                obj.setLinePattern(linePattern);
            }
            obj.lineColor = lineColor;
            obj.lineWidth2 = lineSize;

            JSONObject fill = data.getJSONObject("fill");
            int fillColor = fill.getInt("color");
            int fillStyle = fill.getInt("style");
            obj.fillColor = fillColor;
            obj.fillStyle = fillStyle;

            // The line and fill values above are assigned to fields without setters, so the paints
            // and scaled values are rebuilt here.
            obj.updatePaints();
            obj.setThickness(0);
            obj.updatePaints();
            obj.setThickness(0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
    Get the style the object is drawn with.
    Only the fill style can differ: none,solid,gradient.
    @return string with style description
    */
    private String fillStyleName() {
        // An unknown fillStyle code gives an empty string, which setFillStyle ignores, leaving the
        // target's style unchanged.
        String ret = "";
        switch (fillStyle) {
            case 0:
                ret = "solid";
                break;
            case 1:
                ret = "gradient";
                break;
            case 2:
                ret = "none";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
    Get the pattern string for the line style
    @return string with pattern description
    */
    private String linePatternName() {
        // Round-trips with setLinePattern: {20,5,10,5} becomes pattern(20,5,10,5). Values are
        // truncated to int, so 2.5 is written as 2.
        if (dashPattern != null) {
            String ret = "pattern(";
            for (int i = 0; i < dashPattern.length; i++) {
                if (i > 0) {
                    ret += ",";
                }
                ret += (int) dashPattern[i];
            }
            ret += ")";
            return ret;
        }
        else {
            return "solid";
        }
    }

    /**
    Set the pattern string for the line style.
    line styles can be solid or defined pattern like 20,5,10,5
    @param pattern string with pattern description
    */
    private void setLinePattern(String pattern) {
        // The border is solid when the string starts with solid, has no ')', or has its first ')'
        // before its first '('. Otherwise the text after the first '(' (or from the start when
        // there is none) up to the first ')' is parsed; a token that is not a number makes
        // Float.parseFloat throw NumberFormatException.
        dashPattern = null;
        scaledDashPattern = null;
        if (pattern.startsWith("solid")) {
            dashPattern = null;
        }
        else {
            int open = pattern.indexOf("(");
            int close = pattern.indexOf(")");
            if (open < close && close > 0) {
                String tmp = pattern.substring(open + 1, close);
                StringTokenizer st = new StringTokenizer(tmp, ",");
                float values[] = new float[st.countTokens()];
                for (int i = 0; i < values.length; i++) {
                    String token = st.nextToken();
                    float v = Float.parseFloat(token);
                    values[i] = v;
                }
                dashPattern = values;
                scaledDashPattern = new float[dashPattern.length];
            }
        }

        // setThickness fills scaledDashPattern and rebuilds dashEffect; without it the newly
        // allocated scaled array would stay all zeros.
        setThickness(0);
    }

    /**
    Get the vertical position of the text.
    Vertical align can be top,center,bottom.
    @return string with vertical align definition
    */
    private String verticalAlignName() {
        return verticalAlign == 1 ? "center" : verticalAlign == 0 ? "top" : "bottom";
    }

    /**
    Set the fill style.
    Fill style can be none,solid,gradient.
    @param fillstyle string with style description
    */
    private void setFillStyle(String fillstyle) {
        // Matching is case-sensitive; unknown names leave fillStyle unchanged, but the paints are
        // rebuilt either way.
        if (fillstyle.equals("solid")) {
            fillStyle = 0;
        }
        else if (fillstyle.equals("gradient")) {
            fillStyle = 1;
        }
        else if (fillstyle.equals("none")) {
            fillStyle = 2;
        }
        updatePaints();
        setThickness(0);
    }

    /**
    Set the position of the text.
    Text align can be left,center,right.
    @param value string with text align definition
    */
    private void setTextAlign(String value) {
        // Matching is case-sensitive, and any value other than center or left selects right
        // alignment.
        if (value.equals("center")) {
            textAlign = Paint.Align.CENTER;
        }
        else if (value.equals("left")) {
            textAlign = Paint.Align.LEFT;
        }
        else {
            textAlign = Paint.Align.RIGHT;
        }
        updatePaints();
    }

    /**
        Set the vertical position of the text.

        @param value string with vertical align definition: top,center,bottom
    */
    private void setVerticalAlign(String value) {
        // Any value other than center or top selects bottom (2).
        if (value.equals("center")) {
            verticalAlign = 1;
        }
        else if (value.equals("top")) {
            verticalAlign = 0;
        }
        else {
            verticalAlign = 2;
        }
        updatePaints();
    }

    /**
    Set the font style.
    @param s font style
    */
    private void setFontStyle(int s) {
        // Values other than the four Typeface constants leave fontStyle as it was.
        switch (s) {
            case Typeface.NORMAL:
                fontStyle = Typeface.NORMAL;
                break;
            case Typeface.BOLD:
                fontStyle = Typeface.BOLD;
                break;
            case Typeface.ITALIC:
                fontStyle = Typeface.ITALIC;
                break;
            case Typeface.BOLD_ITALIC:
                fontStyle = Typeface.BOLD_ITALIC;
                break;
        }
        updatePaints();
    }

    /**
    Set the alpha channel for transparent drawing.
    @param v alpha value
    */
    private void setAlpha(int v) {
        // Works on the paints and drawables already built, so updatePaints must have run before
        // this. Later rebuilds reapply the stored alpha, except that fill style none forces the
        // fill alpha to 0.
        alpha = v;
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);

        strokeDrawable.setAlpha(alpha);
        fillDrawable.setAlpha(alpha);
    }

    /**
    Get the position of the text.
    Text align can be left,center,right.
    @return string with text align definition
    */
    private String textAlignName() {
        return textAlign == Paint.Align.CENTER ? "center" : (textAlign == Paint.Align.LEFT ? "left" : "right");
    }

    /**
    Create the painters with the style that is defined with the parameters like color or font size.
    */
    private void updatePaints() {
        // Corners use the zoom-scaled radius, so they follow whatever setThickness last computed.
        for (int i = 0; i < radii.length; i++) {
            radii[i] = scaledRoundRadius;
        }
        textPaint = new Paint();
        Typeface typeface = Typeface.create(fontFamily, fontStyle);
        textPaint.setTypeface(typeface);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(textAlign);
        textPaint.setColor(fontColor);
        textPaint.setAlpha(alpha);
        textPaint.setAntiAlias(true);
        // Text is measured twice. The first pass uses the unscaled font size and layout width, to
        // grow the box and place textX/textY in sheet units. The second uses the scaled size that
        // the canvas draws with.
        if (text != null && text.length() > 0) {
            textPaint.setTextSize(fontSize);
            textRenderer.setText(text, textPaint, textWidth);

            // grow the rectangle so the text fits
            Rect textBounds = textRenderer.getBounds();
            // Example: bounds with right 80, top -12 and bottom 8, plus padding 5, give w=90 and
            // h=30. A 60x20 box grows to 90x30, centred text gets textX 45, and vertical centering
            // gives textY (30-20)/2 = 5. This block only ever enlarges the box.
            int w = textBounds.right + textPadding * 2;
            int h = textBounds.bottom - textBounds.top + textPadding * 2;
            if (w > width) {
                width = w;
            }
            if (h > height) {
                height = h;
            }
            if (textAlign == Paint.Align.CENTER) {
                textX = width / 2;
            }
            else if (textAlign == Paint.Align.RIGHT) {
                textX = width - textPadding;
            }

            if (verticalAlign == 1) {
                textY = (height - (textBounds.bottom - textBounds.top)) / 2;
            }
            else if (verticalAlign == 0) {
                textY = textPadding;
            }
            else {
                textY = height - textPadding - (textBounds.bottom - textBounds.top);
            }

            textPaint.setTextSize(scaledFontSize);
            textRenderer.setText(text, textPaint, scaledTextWidth);
            textRenderer.getBounds();
        }
        else {
            // Empty text is normalised to null, so draw skips the label and the cleared lines drop
            // the old layout.
            text = null;
            textRenderer.lines = null;
        }

        float innerRadii[] = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        // anchorIndex and lineWidth hold the zoom-scaled width and height set by setThickness, so
        // the shape matches the on-screen size.
        shape.resize(anchorIndex, lineWidth);
        fillDrawable = new ShapeDrawable(shape);

        fillPaint = fillDrawable.getPaint();
        fillPaint.setAntiAlias(false);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(alpha);
        fillPaint.setAntiAlias(true);
        int r = Color.red(fillColor);
        int g = Color.green(fillColor);
        int b = Color.blue(fillColor);
        // Runs from white at the top-left corner to fillColor at the scaled bottom-right corner,
        // mirrored beyond it.
        fillGradient = new LinearGradient(0, 0, anchorIndex, lineWidth, 0xffffffff, fillColor, Shader.TileMode.MIRROR);
        if (fillStyle == 0) {
            fillPaint.setShader(null);
            fillPaint.setColor(fillColor);
            fillPaint.setAlpha(alpha);
        }
        else if (fillStyle == 1 && drawState == 0) {
            fillPaint.setShader(fillGradient);
        }
        else if (fillStyle == 2) {
            // No fill is produced by a fully transparent fill paint, so the fill drawable is still
            // drawn, just invisibly.
            fillPaint.setAlpha(0);
        }

        // Stroke and fill share one RoundRectShape, so the border and the fill have the same
        // outline.
        strokeDrawable = new ShapeDrawable(shape);
        strokePaint = strokeDrawable.getPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(lineColor);
        strokePaint.setAlpha(alpha);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(scaledLineWidth);
        // Snap points depend on the width and height, which the text layout above may just have
        // grown.
        buildSnapPoints();
    }

    /**
     * Builds connection points as int[4] entries: x offset from posX, y offset from posY, id, and
     * side-end flag. Index 0 is the centre (id -1). Then come the top, right, bottom and left
     * sides, walked clockwise in 20-unit steps with ids 100+, 200+, 300+ and 400+, and the last
     * point of each side has flag 1.
     */
    private void buildSnapPoints() {
        //centers

        ArrayList pointX = new ArrayList();
        int[] p;
        int[] prev;
        p = new int[4];
        int cx = posX + (width >> 1);
        int cy = posY + (height >> 1);
        // rw and rh count the 20-unit steps on each side of the centre, keeping 5 units clear of
        // the corners. Example: a 100x60 box gives rw=(50-5)/20=2 and rh=(30-5)/20=1. Top points
        // then sit at x 10, 30, 50, 70, 90 (ids 100-104) and right points at y 10, 30, 50 (ids
        // 200-202).
        int rw = ((width - (cx - posX)) - 5) / 20;
        int rh = ((height - (cy - posY)) - 5) / 20;
        p[0] = (cx - posX);
        p[1] = (cy - posY);
        p[2] = -1;
        pointX.add(p);

        //top
        p = new int[4];
        p[0] = cx - rw * 20 - posX;
        p[1] = 0;
        p[2] = 0 + 100;
        pointX.add(p);

        for (int c = 0; c < rw * 2; c++) {
            prev = p;
            p = new int[4];
            p[0] = prev[0] + 20;
            p[1] = prev[1];
            p[2] = (100 + c + 1);
            pointX.add(p);
        }
        // Marks the last point placed on this side as its end; getHandle and getAnchor search for
        // this flag.
        p[3] = 1;

        //right
        p = new int[4];
        p[0] = width;
        p[1] = cy - rh * 20 - posY;
        p[2] = 200;
        pointX.add(p);
        for (int c = 0; c < rh * 2; c++) {
            prev = p;
            p = new int[4];
            p[0] = prev[0];
            p[1] = prev[1] + 20;
            p[2] = (200 + c + 1);
            pointX.add(p);

        }
        p[3] = 1;

        //bottom
        p = new int[4];
        // The bottom side runs right to left and the left side bottom to top, keeping the
        // clockwise order.
        p[0] = rw * 20 + cx - posX;
        p[1] = height;
        p[2] = 300;
        pointX.add(p);
        for (int c = 0; c < rw * 2; c++) {
            prev = p;
            p = new int[4];
            p[0] = prev[0] - 20;
            p[1] = prev[1];
            p[2] = (300 + c + 1);
            pointX.add(p);
        }
        p[3] = 1;

        //left
        p = new int[4];
        p[0] = 0;
        p[1] = rh * 20 + cy - posY;
        p[2] = 400;
        pointX.add(p);
        for (int c = 0; c < rh * 2; c++) {
            prev = p;
            p = new int[4];
            p[0] = prev[0];
            p[1] = prev[1] - 20;
            p[2] = (400 + c + 1);
            pointX.add(p);
        }
        p[3] = 1;

        points = pointX;
    }

    /**
    Recompute the zoom-scaled sizes from the mapper's zoom and rebuild the painters.
    The argument is not used.
    */
    @Override
    public final void setThickness(int ctrl) {
        // Without a mapper the zoom is 1, so the scaled values equal the unscaled ones.
        float inc = 1;
        int dir = 0;

        if (mapper != null) {
            inc = mapper.zoom;
            dir = mapper.zoomDirection;
        }

        // A non-negative zoomDirection multiplies by the zoom and a negative one divides by it,
        // with results truncated to int. Example with zoom 2: fontSize 16 becomes scaledFontSize
        // 32, or 8 when zoomDirection is negative.
        if (dir >= 0) {
            anchorIndex = (int)(width * inc);
            lineWidth = (int)(height * inc);
            scaledTextWidth = (int)(textWidth * inc);
            scaledLineWidth = (int)(lineWidth2 * inc);
            scaledFontSize = (int)(fontSize * inc);
            scaledRoundRadius = (int)(roundRadius * inc);
            scaledTextPadding = (int)(textPadding * inc);
            scaledTextY = (int)(textY * inc);
            scaledTextX = (int)(textX * inc);
            minSize = (int) (handleRadius * inc);
            marginY = (int) (marginX * inc);
            if (dashPattern != null) {
                for (int c = 0; c < dashPattern.length; c++) {
                    scaledDashPattern[c] = dashPattern[c] * inc;
                }
            }
        } else {
            anchorIndex = (int)(width / inc);
            lineWidth = (int)(height / inc);
            scaledTextWidth = (int)(textWidth / inc);
            scaledLineWidth = (int)(lineWidth2 / inc);
            scaledFontSize = (int)(fontSize / inc);
            scaledRoundRadius = (int)(roundRadius / inc);
            scaledTextPadding = (int)(textPadding / inc);
            scaledTextY = (int)(textY / inc);
            scaledTextX = (int)(textX / inc);
            minSize = (int) (handleRadius / inc);
            marginY = (int) (marginX / inc);
            if (dashPattern != null) {
                for (int c = 0; c < dashPattern.length; c++) {
                    scaledDashPattern[c] = dashPattern[c] / inc;
                }
            }
        }
        // Handle sizes may shrink when zoomed out but never grow beyond their unscaled sizes.
        if (minSize > handleRadius)   minSize = handleRadius;
        if (marginY > marginX)   marginY = marginX;

        if (scaledDashPattern != null) {
            // A phase of 1 shifts the start of the dash pattern by one unit along the path.
            dashEffect = new DashPathEffect(scaledDashPattern, 1);
        }
        else {
            dashEffect = null;
        }

        // The paints are rebuilt last so the drawables pick up the new scaled width, height,
        // radius, line width and font size.
        updatePaints();
    }

    @Override
    public final void savePreferences(SharedPreferences prefs) {
        // Numeric settings other than colours are stored as strings, which loadPreference parses
        // back with Integer.parseInt; styles and alignments are stored as the words the matching
        // setters accept.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("object_fill_color", fillColor);
        ed.putString("object_fill_style", fillStyleName());
        ed.putInt("object_font_color", fontColor);
        ed.putString("object_font_size", "" + fontSize);
        ed.putString("object_text", text);
        ed.putString("object_font_family", fontFamily);
        ed.putString("object_font_style", "" + fontStyle);
        ed.putString("object_text_align", textAlignName());
        ed.putString("object_text_align_vertical", verticalAlignName());
        ed.putString("object_snapping", getAlignment());
        ed.putInt("object_line_color", lineColor);
        ed.putString("object_round_radius", "" + roundRadius);
        ed.putString("object_line_size", "" + lineWidth2);
        ed.putString("object_alpha", "" + alpha);
        ed.putString("object_line_pattern", linePatternName());
        ed.commit();
    }

    @Override
    public final void loadPreference(SharedPreferences prefs, String key) {
        // Applies only the one changed key; each default below is used only when that key is
        // absent from the store.
        if (key.equals("object_fill_color")) {
            fillColor = prefs.getInt(key, 0xffffff);
        }
        else if (key.equals("object_fill_style")) {
            setFillStyle(prefs.getString(key, "solid"));
        }
        else if (key.equals("object_font_color")) {
            fontColor = prefs.getInt(key, 0xffffff);
        }
        else if (key.equals("object_line_color")) {
            lineColor = prefs.getInt(key, 0xffffff);
        }
        else if (key.equals("object_text")) {
            setText(prefs.getString(key, null));
        }
        else if (key.equals("object_font_family")) {
            fontFamily = prefs.getString(key, "sans-serif");
        }
        else if (key.equals("object_font_size")) {
            // A non-numeric string makes Integer.parseInt throw NumberFormatException, which this
            // method catches only for alpha.
            fontSize = Integer.parseInt(prefs.getString(key, "24"));
        }
        else if (key.equals("object_font_style")) {
            setFontStyle(Integer.parseInt(prefs.getString(key, "0")));
        }
        else if (key.equals("object_round_radius")) {
            roundRadius = Integer.parseInt(prefs.getString(key, "10"));
        }
        else if (key.equals("object_line_size")) {
            lineWidth2 = Integer.parseInt(prefs.getString(key, "1"));
        }
        else if (key.equals("object_text_align")) {
            setTextAlign(prefs.getString(key, "center"));
        }
        else if (key.equals("object_text_align_vertical")) {
            setVerticalAlign(prefs.getString(key, "center"));
        }
        else if (key.equals("object_snapping")) {
            setAlignment(prefs.getString(key, "center"));
        }
        else if (key.equals("object_line_pattern")) {
            setLinePattern(prefs.getString(key, "solid"));
        }
        else if (key.equals("object_alpha")) {
            // Unparseable values fall back to 255, and values outside 0–255 also become 255; for
            // example "300" gives 255.
            int v = 255;
            try {
                v = Integer.parseInt(prefs.getString(key, "255"));
            }
            catch (NumberFormatException ex) {
            }
            if (v > 255 || v < 0) {
                v = 255;
            }
            setAlpha(v);
        }
        // Rebuilds after every key so the new value reaches the paints, the text layout and the
        // scaled sizes.
        updatePaints();
        setThickness(0);
    }

    @Override
    public final void draw(Canvas canvas, int state) {
        // The shader changes only when state differs from the last call. State 0 restores the
        // gradient for gradient fill, and any other state draws the fill flat in fillColor.
        if (drawState != state) {
            if (state == 0) {
                if (fillStyle == 1) {
                    fillPaint.setShader(fillGradient);
                } else if (fillStyle == 0) {
                    fillPaint.setShader(null);
                }

            } else {
                fillPaint.setShader(null);
            }
            this.drawState = state;
        }

        int p[] = new int[2];
        if (mapper != null) {
            // Drawing happens at the view position of the top-left corner, and the drawables were
            // already sized to the zoomed dimensions in updatePaints.
            p = mapper.sheetToView(posX, posY);
        }
        else {
            p[0] = posX;
            p[1] = posY;
        }
        canvas.save();
        canvas.translate(p[0], p[1]);


        // fill path
        fillDrawable.draw(canvas);

        // border
        if (lineWidth2 != 0) {
            // The dash effect is attached only for this draw, so strokePaint carries no dash
            // outside the border.
            if (dashEffect != null) {
                strokePaint.setPathEffect(dashEffect);
            }
            strokeDrawable.draw(canvas);
            if (dashEffect != null) {
                strokePaint.setPathEffect(null);
            }
        }
        else if (state == 1) {
            // A borderless rectangle in state 1 gets a 1-pixel grey outline so it stays visible;
            // the stroke width and colour are restored afterwards.
            Paint strokePaint2 = strokeDrawable.getPaint();
            strokePaint2.setStrokeWidth(1);
            strokePaint2.setColor(0xffcccccc);
            strokeDrawable.draw(canvas);
            strokePaint2.setStrokeWidth(scaledLineWidth);
            strokePaint2.setColor(lineColor);
        }


        canvas.restore();
        // Text and snap handles are drawn only in state 0 or while moved is set.
        if (moved || state == 0) {
            if (text != null) {
                canvas.save();
                // Centre and right alignment place the text at scaledTextX; left alignment uses
                // the scaled padding instead.
                if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
                    canvas.translate(p[0] + scaledTextX, p[1] + scaledTextY);
                }
                else {
                    canvas.translate(p[0] + scaledTextPadding, p[1] + scaledTextY);
                }
                textRenderer.draw(canvas);
                canvas.restore();
            }

            /* snap point handles */
            if (locked) {
                // Each point offset is mapped from sheet to view and drawn as a red square
                // 2*marginY wide with a black 1-pixel border.
                if (points != null && mapper != null) {
                    Paint border = new Paint();
                    Paint fill = new Paint();
                    border.setColor(0xff000000);
                    fill.setColor(0xffff0000);
                    border.setStrokeWidth(1);
                    border.setStyle(Paint.Style.STROKE);
                    fill.setStyle(Paint.Style.FILL);
                    for (int c = 0; c < points.size(); c++) {
                        int point[] = (int[]) points.get(c);
                        point = mapper.sheetToView(posX + point[0], point[1] + posY);
                        canvas.drawRect(point[0] - marginY, point[1] - marginY, point[0] + marginY, point[1] + marginY, fill);
                        canvas.drawRect(point[0] - marginY, point[1] - marginY, point[0] + marginY, point[1] + marginY, border);
                    }
                }
            }
        }
    }

    @Override
    public final void setupPreferences(PreferencesActivity master, boolean hasText) {
        // hasText selects the preference layout that includes the text settings.
        if (hasText) {
            master.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
        } else {
            master.addPreferencesFromResource(com.talrerex.gred.R.xml.basic_object_prefs);
        }

        PreferenceScreen s = master.getPreferenceScreen();
        int cnt = s.getPreferenceCount();
        // Walks the top-level preferences and one level of groups, logging each key and class
        // under tag pr, and sets summaries. At the top level, list preferences show their selected
        // entry, while check boxes and keys containing color are left alone; the rest show their
        // stored string. Inside groups, keys containing color are skipped, lists show their entry,
        // and everything else shows its stored string.
        for (int c = 0; c < cnt; c++) {
            Preference pr = s.getPreference(c);
            Log.d("pr", pr.getKey());
            Log.d("pr", pr.getClass().getSimpleName());

            if (pr instanceof PreferenceGroup) {
                Log.d("pr", "group");
                PreferenceGroup grp = (PreferenceGroup) pr;
                int pcnt = grp.getPreferenceCount();
                for (int cgrp = 0; cgrp < pcnt; cgrp++) {

                    Log.d("pr", "   " + grp.getPreference(cgrp).getKey());
                    Preference pr2 = grp.getPreference(cgrp);

                    Log.d("pr", pr2.getClass().getSimpleName());

                    if (pr2 instanceof Preference && pr2.getKey().contains("color")) {
                    } else if (pr2 instanceof ListPreference) {
                        pr2.setSummary(((ListPreference) pr2).getEntry());
                    } else if (pr2 instanceof Preference) {
                        pr2.setSummary(pr2.getSharedPreferences().getString(pr2.getKey(), ""));
                    }
                }
            } else {
                if (pr instanceof ListPreference) {
                    pr.setSummary(((ListPreference) pr).getEntry());
                } else if (pr instanceof CheckBoxPreference) {
                } else if (pr instanceof Preference && pr.getKey().contains("color")) {
                } else if (pr instanceof ColorPreference) {
                } else {
                    pr.setSummary(pr.getSharedPreferences().getString(pr.getKey(), ""));
                }
            }
        }
    }

    @Override
    public final void setText(String txt) {
        // Null or empty text clears the label in updatePaints; otherwise the box may grow to fit
        // the new text.
        text = txt;
        updatePaints();
        setThickness(0);
    }

    @Override
    public final void resize(int w, int h) {
        // Sizes from 0 to 4 are raised to 5. A -1 for one side keeps the aspect ratio, so a 100x50
        // box resized to (200,-1) becomes 200x100. Other negative values, or -1 for both sides,
        // leave the size unchanged.
        if (w >= 0 && w < 5) {
            w = 5;
        }
        if (h >= 0 && h < 5) {
            h = 5;
        }

        if (w > 0 && h > 0) {
            width = w;
            height = h;
        }
        else if (w > 0 && h == -1) {
            float inc = (float) height / width;
            width = w;
            height = (int) (inc * w);
        }
        else if (h > 0 && w == -1) {
            float inc = (float) width / height;
            height = h;
            width = (int) (inc * h);
        }

        // The box may still grow afterwards if the text no longer fits.
        updatePaints();
        setThickness(0);
    }

    @Override
    public final Shape copy() {
        // The copy is placed 30 units left of and 30 units below the source.
        RectangleObject copy = new RectangleObject(posX - 30, posY + 30, width, height, zIndex + 1, mapper);
        copy.fillColor = fillColor;
        copy.setFillStyle(fillStyleName());
        copy.setAlpha(alpha);
        copy.roundRadius = roundRadius;
        copy.fontSize = fontSize;
        copy.setFontStyle(fontStyle);
        copy.fontFamily = fontFamily;
        copy.setVerticalAlign(verticalAlignName());
        copy.setTextAlign(textAlignName());

        // The size is set before the text, so the text layout can only enlarge it from the
        // source's size.
        copy.resize(width, height);

        copy.setText(text);
        copy.setZIndex(zIndex);
        copy.fontColor = fontColor;
        copy.lineWidth2 = lineWidth2;
        copy.lineColor = lineColor;
        copy.sheet = sheet;
        // The line pattern passes through its string form, so dash values are truncated to whole
        // numbers.
        copy.setLinePattern(linePatternName());
        copy.setThickness(0);
        return copy;
    }

    @Override
    public final void setWidth(int w) {
        // w is a change, not a new width. When isPico is 1 the height follows to keep the aspect
        // ratio, so 100x50 with w=20 becomes 120x60; otherwise only the width changes.
        int wOld = getWidth();
        int hOld = getHeight();
        int wNew = wOld + w;
        int hNew = (isPico == 1) ? (int) (wNew * ((float) hOld / wOld)) : hOld;

        resize(wNew, hNew);
    }

    @Override
    public final void setHeight(int h) {
        // h is a change; when isPico is 1 the width scales to keep the aspect ratio.
        int wOld = getWidth();
        int hOld = getHeight();
        int hNew = hOld + h;
        int wNew = (isPico == 1) ? (int) (hNew * ((float) wOld / hOld)) : wOld;

        resize(wNew, hNew);
    }

    @Override
    public final Segment getHandle(int selectedHandle) {
        // Finds the point whose id equals selectedHandle. If that point is a side end, the point
        // before it is used instead, or the last point when the match is at index 1. An unknown id
        // falls back to index 1, the first top point.
        Segment b = new Segment();
        int current = 0;
        for (current = 0; current < points.size(); current++) {
            int anchor[] = (int[]) points.get(current);
            if (anchor[2] != selectedHandle) {
                continue;
            }
            if (anchor[3] == 1) {
                if (current > 1) {
                    current--;
                } else {
                    current = points.size() - 1;
                }
            }
            break;
        }
        // handle not found
        if (current >= points.size()) {
            current = 1;
        }

        int startNext = 0;
        // startNext is the next side end after current, wrapping to index 1 when none follows.
        // Example with the 100x60 box: handle 102 sits at index 3 and the top side ends at index
        // 5, so the segment runs between indexes 5 and 3.
        for (startNext = current + 1; startNext < points.size(); startNext++) {
            int anchorNext[] = (int[]) points.get(startNext);
            if (anchorNext[3] == 1) {
                break;
            }
        }
        // no side end after the current point
        if (startNext >= points.size()) {
            startNext = 1;
        }
        getArrowPoints(startNext, current);


        b.startIndex = startNext;
        b.endIndex = current;
        // The returned array is read as start x, start y, end x, end y.
        int[] connectorPoints = getArrowPoints(startNext, current);
        b.startX = connectorPoints[0];
        b.startY = connectorPoints[1];
        b.endX = connectorPoints[2];
        b.endY = connectorPoints[3];
        return b;
    }

    @Override
    public final Segment getAnchor() {
        Segment b = new Segment();
        // Uses the end of the first side (the top). With the 100x60 box, index 5 is that end, so
        // the segment runs between indexes 5 and 4. When no point carries the side-end flag, next
        // becomes -1 and current is the last index.
        int next = 1;
        for (next = 1; next < points.size(); next++) {
            int anchorNext[] = (int[]) points.get(next);
            if (anchorNext[3] == 1) {
                break;
            }
        }
        if (next >= points.size()) {
            next = -1;
        }
        int current = 0;
        if (next > 1) {
            current = next - 1;
        } else {
            current = points.size() - 1;
        }


        b.startIndex = next;
        b.endIndex = current;
        int[] connectorPoints = getArrowPoints(next, current);
        b.startX = connectorPoints[0];
        b.startY = connectorPoints[1];
        b.endX = connectorPoints[2];
        b.endY = connectorPoints[3];
        return b;
    }

    /**
     * Written in unscaled sheet units.
     */
    @Override
    public final String toSvg() {
        StringBuffer svg = new StringBuffer();
        String opacity ="" ;
        if (alpha < 255) {
            // Multiplying by 1/255 turns alpha into an SVG opacity; alpha 128 gives about 0.502.
            float f = (float) alpha * (0.003921569f);
            opacity = " fill-opacity=\"" + f + "\" stroke-opacity=\"" + f + "\"";
        }



        String style = null;
        // Dash values are written in sheet units, unlike the zoom-scaled values used on screen.
        if (dashPattern != null && dashPattern.length > 0) {
            style = "stroke-dasharray:";
            for (int c = 0; c < dashPattern.length; c++) {
                style += dashPattern[c];
                if (c < dashPattern.length - 1) {
                    style += ",";
                }
            }
            style += ";";
        }

        // hashKey makes the group and gradient ids unique per shape.
        svg.append("<g id=\"rectangle_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + opacity + ">");
        if (fillGradient !=null   && fillStyle == 1) {
            svg.append(ColorFormat.gradientDef(fillColor, "grad_" + hashKey));
            svg.append("\r\n");
        }

        svg.append("<rect width=\"");
        svg.append(width);
        svg.append("\" height=\"");
        svg.append(height);
        svg.append("\"");
        if (roundRadius > 0) {
            svg.append(" rx=\"");
            svg.append(roundRadius);
            svg.append("\"");
        }
        svg.append(" style=\"");
        if (lineWidth2 > 0) {
            svg.append("stroke-width:" + lineWidth2+"; ");
            svg.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor())+"; ");
            svg.append("stroke-linejoin:miter;");
            svg.append("stroke-linecap:round;");
        }
        // Fill style 2 is written as no fill. Otherwise the paint's current shader decides, and it
        // is present only for gradient fill while the last draw state was 0.
        if (fillStyle == 2 || !(fillPaint.getStyle() == Paint.Style.FILL || fillPaint.getStyle()  == Paint.Style.FILL)) {
            svg.append("fill:none;");
        }
        else {
            if (fillPaint.getShader() != null) {
                // Refers to the gradient by this shape's own id, so each shape keeps its colour.
                svg.append("fill:url(#grad_" + hashKey + ")");
                svg.append(";");
            }
            else {
                svg.append("fill:#" + ColorFormat.toHex(fillPaint.getColor()));
                svg.append(";");
            }
        }
        if (style != null) {
            svg.append(style);
        }

        svg.append("\"");
        svg.append("/>");

        // The label is re-laid out at sheet size for export, then restored to the scaled layout so
        // the next draw is unaffected.
        textPaint.setTextSize(fontSize);
        if (text != null && text.length() > 0) {
            if (textRenderer != null) {
                textRenderer.setText(text, textPaint, textWidth);
                Rect textBounds = textRenderer.getBounds();
                // Left-aligned text is placed at the padding and other alignments at textX,
                // matching how draw positions it.
                svg.append("<g transform=\"translate(" + (textAlign == Paint.Align.LEFT ? textPadding : textX) + "," + textY + ")\">");
                svg.append(textRenderer.toSvg(fontFamily, fontStyle));
                svg.append("</g>");
                textPaint.setTextSize(scaledFontSize);
                textRenderer.setText(text, textPaint, scaledTextWidth);
                textRenderer.getBounds();
            }
        }

        svg.append("</g>\r\n");
        return svg.toString();
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final void write(JsonWriter json) throws IOException {
        // Key names match what fromJson reads. align_horizontal holds the enum name, which
        // fromJson lowercases. The text key is omitted when the text is empty, and fromJson reads
        // that back as no text.
        json.name("uid").value(hashKey);
        json.name("type").value("rectangle");
        json.name("x").value(getX());
        json.name("y").value(getY());
        json.name("width").value(getWidth());
        json.name("height").value(getHeight());
        json.name("alpha").value(alpha);
        json.name("z").value(zIndex);
        json.name("roundr").value(roundRadius);
        json.name("snap").value(getAlignment());
        json.name("line");
        json.beginObject();
        json.name("color").value(lineColor);
        json.name("size").value(lineWidth2);
        json.name("style").value(linePatternName());
        json.endObject();
        json.name("fill");
        json.beginObject();
        json.name("color").value(fillColor);
        json.name("style").value(fillStyle);
        json.endObject();

        json.name("text").beginObject();
        if (text!=null && text.length()>0) {
            json.name("text").value(text);
        }
        json.name("height").value(fontSize);
        json.name("color").value(fontColor);
        json.name("typeface").value(fontStyle);
        json.name("font_family").value(fontFamily);
        json.name("align_horizontal").value(textAlign.toString());
        json.name("align_vertical").value(verticalAlign);
        json.endObject();

    }

}
