/*
 * Models one connector between two Shapes on a DiagramSheet: a straight or bent line, optional
 * arrowheads at each end, optional text labels near each end, a dash pattern and rounded corners
 * at the bends. Each size is kept twice, once in model units and once as a scaled copy that
 * rescale() derives from the sheet's zoom; canvas drawing reads the scaled copies, while SVG
 * export reads the model values. draw() and toSvg() both recompute startPoint and endPoint from
 * the junction ids or the shapes' connection points, and hitTest() and insertMidpoint() read the
 * values left by the latest of those calls. Settings arrive through fromJson, loadPreference and
 * loadDefaultPreferences, which end in rebuildLabels() and so in rescale(). Editing works in
 * steps: hitTest sets selectedPointIndex or insertIndex, which moveSelectedPoint, insertMidpoint,
 * addPoint, removePoint and snapPointToGrid then consume.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a PreferenceConfigurable through setupPreferences, loadPreference and savePreferences,
 * which share the "line_object_" preference keys.
 */
public class LineObject implements PreferenceConfigurable {
    /** Paint for the guide lines shown while dragging a midpoint */
    private static Paint highlightPaint = new Paint();

    static {
        // The paint is static, so every line shares one red 3-pixel stroke; draw only passes it to
        // drawLine and never changes it.
        highlightPaint.setColor(Color.RED);
        highlightPaint.setStrokeWidth(3.0f);
        highlightPaint.setStyle(Style.STROKE);
    }

    /**
     * Each label is null while its text is null or empty; rebuildLabels replaces both whenever the
     * text or the font changes.
     */
    private TextLabel startLabel;
    private TextLabel endLabel;

    /**
     * Each model-unit size below pairs with a scaled field that rescale() fills from the zoom;
     * code drawing on the canvas must read the scaled field, and SVG export the unscaled one.
     */
    private int lineWidth;
    private int arrowLength;
    private int arrowSize;
    private int handleSize;
    private int handleRadius;
    private int scaledLineWidth;
    private int scaledArrowLength;
    private int scaledArrowSize;
    private int scaledHandleSize;
    private int scaledHandleRadius;
    int fontSize;
    private int scaledFontSize;
    private int labelOffset;
    private int scaledLabelOffset;
    private int labelGap;
    private int scaledLabelGap;
    private int cornerRadius;
    private int scaledCornerRadius;
    /**
     * Unlike the other sizes, the hit tolerance is scaled against the zoom, and rescale never lets
     * the scaled value drop below 10.
     */
    private int hitTolerance;
    protected int scaledHitTolerance;
    /**
     * setLineWidth sets this to width / 2 + 1; arrowBasePoint pulls a line end back from its tip
     * by the scaled value when that end has no arrowhead.
     */
    private int arrowInsetBase;
    private int scaledArrowInset;
    private int lineColor;

    /**
     * A null pattern means a solid line; setLinePattern allocates scaledDashPattern with the same
     * length, and rescale fills it and builds dashEffect from it.
     */
    private float[] dashPattern;
    private float[] scaledDashPattern;
    /**
     * A null or empty text means no label at that end; the label objects are only rebuilt by
     * rebuildLabels.
     */
    protected String startText;
    protected String endText;

    /**
     * Anchor to start drawing text. Can be left, center or right.
     * Default is center.
     */
    private Align textAlign;
    /**
     * Passed both to Typeface.create for the screen and to TextLabel.toSvg for export.
     */
    String fontFamily;
    /**
     * Holds a Typeface style constant as set by setFontStyle, not the raw menu index.
     */
    private int fontStyle;
    int fontColor;

    /**
     * Shall the end arrow be drawn?
     */
    private boolean endArrowVisible;
    /**
     * Set by hitTest to the position in points where a new midpoint belongs: i for the segment
     * ending at points[i], points.length for the last segment, -1 when no segment was hit.
     */
    public int insertIndex;
    /**
     * Index of the midpoint hit by the last hitTest, or -1; moveSelectedPoint and snapPointToGrid
     * act only when it is set.
     */
    public int selectedPointIndex;

    /**
     * draw sets this to the dragOrigin array itself whenever a guide line is shown, and to null
     * otherwise; snapPointToGrid copies it back into the selected point.
     */
    private int savedPoint[];
    /**
     * Element 0 locks x and element 1 locks y; snapPointToGrid leaves a locked axis on the
     * neighbour's coordinate instead of rounding it to the grid.
     */
    private boolean[] lockAxis;
    /**
     * Model position of the dragged point, with any coordinate that lines up with a neighbour
     * replaced by that neighbour's value.
     */
    private int[] dragOrigin;

    public LineObject(Shape startObject, Shape endObject, DiagramSheet transform) {
        cornerRadius = 1;
        scaledCornerRadius = cornerRadius;
        new CornerPathEffect(scaledCornerRadius);
        lineWidth = 2;
        arrowLength = 20;
        arrowSize = 10;
        handleSize = 5;
        handleRadius = 2;
        scaledLineWidth = lineWidth;
        scaledArrowLength = arrowLength;
        scaledArrowSize = arrowSize;
        scaledHandleSize = handleSize;
        scaledHandleRadius = handleRadius;
        fontSize = 16;
        scaledFontSize = fontSize;
        labelOffset = 3;  // Vertical distance of each label from the line
        scaledLabelOffset = 3;
        labelGap = 2;	  // Horizontal distance of each labels from the arrow
        scaledLabelGap = 2;
        // End arrow visibility is only stored and written to JSON; drawing depends on whether
        // endArrow is null.
        endArrowVisible = true;
        hitTolerance = 20;
        scaledHitTolerance = 20;
        arrowInsetBase = 4;
        scaledArrowInset = 4;
        lineColor = Color.BLACK;
        dashPattern = null;
        scaledDashPattern = null;
        startText = null;
        endText = null;

        // Anchor to start drawing text: left, center or right. Default is center.
        textAlign = Paint.Align.CENTER;
        fontFamily = "sans-serif";
        fontStyle = 0;
        fontColor = Color.BLACK;

        // Shall the end arrow be drawn?
        endArrowVisible = true;
        insertIndex = -1;
        selectedPointIndex = -1;
        savedPoint = null;
        lockAxis = new boolean[2];
        dragOrigin = new int[2];
        selected = false;
        highlighted = false;

        // -1 for a junction id means the end attaches to the shape's connection point instead of a
        // fixed junction.
        startJunctionId = -1;
        endJunctionId = -1;
        dragging = false;

        // Both end points stay null until the first draw or toSvg; until then hitTest always
        // reports a miss.
        startPoint = null;
        endPoint = null;
        linePath = null;
        this.startObject = startObject;
        this.endObject = endObject;
        this.transform = transform;
        updateArrowShape();
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(scaledFontSize);

        Typeface tf;
        tf = Typeface.create("sans-serif", 0);
        textPaint.setTypeface(tf);

        textPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Align.CENTER);
        // Both ends begin with an open arrowhead drawn in the line color; the arrow type setters
        // replace these whenever a type is loaded.
        startArrow = new OpenArrowHead(lineWidth, arrowLength, arrowSize, lineColor, lineColor, 255);
        endArrow = new OpenArrowHead(lineWidth, arrowLength, arrowSize, lineColor, lineColor, 255);
        // rebuildLabels ends in rescale(), which reads transform, so transform must be non-null
        // when the line is built.
        rebuildLabels();
    }

    public static LineObject fromJson(JSONObject o, Shape start, Shape end, DiagramSheet transform) {
        // The shapes are resolved by the caller; only geometry and style are read from the object
        // here.
        LineObject line = new LineObject(start, end, transform);


        try {
            JSONArray list = o.getJSONArray("points");
            if (list.length() > 0) {
                // Points are stored flat as x0, y0, x1, y1, so the pair count is length / 2; five
                // values give two points and the fifth value is never read.
                line.points = new int[list.length() / 2][2];
                for (int i = 0; i < line.points.length; i++) {
                    line.points[i][0] = list.getInt(2 * i);
                    line.points[i][1] = list.getInt(2 * i + 1);
                }
            }
        } catch (JSONException e) {
            // Without a "points" array the line is returned at once with constructor defaults;
            // junction ids and style are not read.
            e.printStackTrace();
            return line;
        }

        int startId;
        int endId;
        try {
            // A missing junction id falls back to -1, so that end attaches to the shape's
            // connection point.
            startId = o.getInt("start_object_junction_id");
        } catch (JSONException e) {
            startId = -1;
        }
        try {
            endId = o.getInt("end_object_junction_id");
        } catch (JSONException e) {
            endId = -1;
        }
        line.startJunctionId = startId;
        line.endJunctionId = endId;

        int color, size;
        int corner, arrowLen, arrowSz;
        // getInt throws on a missing color, width, arrow length or arrow size, and then no style
        // setter below runs and the line keeps its defaults.
        try {
            color = o.getInt("line_color");
            size = o.getInt("line_width");
            // optInt yields 0 for a missing key, so only a positive radius replaces the default of
            // 1.
            corner = o.optInt("line_corner_radius");
            arrowLen = o.getInt("arrow_length");
            arrowSz = o.getInt("arrow_size");

            if (corner > 0)
                line.setCornerRadius(corner);

            // optString returns an empty string for a missing key, which selects the solid
            // pattern.
            String pattern = o.optString("line_pattern");
            if ((pattern != null) & (pattern.length() > 0))
                line.setLinePattern(pattern);
            else
                line.setLinePattern("solid");

            line.setLineColor(color);
            line.setLineWidth(size);

            // Arrow length and size are set before the arrow types so the arrowheads created next
            // take the loaded dimensions.
            line.setArrowLength(arrowLen);
            line.setArrowSize(arrowSz);

            // A missing type yields an empty string, which fails to parse; the setters then use
            // variant 0 and that end gets no arrowhead.
            String startArrowType = o.optString("start_arrow_type");
            String endArrowType = o.optString("end_arrow_type");
            line.setStartArrowType(startArrowType);
            line.setEndArrowType(endArrowType);

            String stxt = o.optString("start_text");
            if ((stxt != null) && (stxt.length() > 0))
                line.startText = stxt;
            String etxt = o.optString("end_text");
            if ((etxt != null) && (etxt.length() > 0))
                line.endText = etxt;

            // A missing or non-positive font size falls back to 16.
            int fntsz = o.optInt("font_size");
            if (fntsz <=0)
                fntsz = 16;
            line.fontSize = fntsz;
            int fntcol = o.optInt("font_color");
            // Forcing the top byte to 0xff makes the color opaque; a missing font_color yields 0
            // and so opaque black.
            line.fontColor = fntcol | 0xff000000;
            String align = o.optString("text_align");
            if ((align!=null) && (align.length()>0))
                line.setTextAlign(align);
            String typeface = o.optString("font_family");
            if ((typeface != null) && (typeface.length() > 0))
                line.fontFamily = typeface;
            // Missing means 0 (normal); setFontStyle ignores values outside 0 to 3 and keeps the
            // current style.
            int style = o.optInt("font_typeface");
            line.setFontStyle(style);
            // Rebuilds the labels from the loaded text and font, and rescales to the current zoom.
            line.rebuildLabels();
        } catch (JSONException e) {
            e.printStackTrace();
            return line;
        }
        return line;
    }

    /** Build the SVG for a label near the head of an arrow. The direction
     * from p1 to p2 is needed to position the label.
     * @param p1 Point the line comes from
     * @param p2 Arrow tip
     * @param labelNo <table>
     *      <tr><td>0</td><td>Start Label</td></tr>
     *      <tr><td>1</td><td>End Label</td></tr>
     *      </table>
     * @param shift Extra distance of the label from the tip
     */
    private String labelSvg(int[] p1, int[] p2, int labelNo, int shift) {
        StringBuffer result = new StringBuffer();
        // atan2 gives the direction from p1 to the tip in degrees between -180 and 180; p1 (0,0)
        // and p2 (10,10) give 45.
        double lineAngle = Math.atan2(p2[1] - p1[1], p2[0] - p1[0]) * 180 / Math.PI;
        TextLabel label = (labelNo == 0 ? startLabel : endLabel);
        textPaint.setAntiAlias(true);
        if (label != null) {
            Matrix transform = new Matrix();

            // Bounds are measured at the model font size because the SVG uses model units; the
            // screen size is restored at the end.
            textPaint.setTextSize(fontSize);
            label.getBounds();
            Rect rc = label.bounds;
            // hShift is the label width, halved for centered text so the label's middle sits at
            // the computed x.
            int hShift = rc.right - rc.left;

            if (textPaint.getTextAlign() == Align.CENTER)
                hShift /= 2;

            int vShift = rc.bottom - rc.top;
            transform.setRotate((float) lineAngle, p2[0], p2[1]);

            // Now figure out horizontal alignment
            if ((((lineAngle <= 90) && (lineAngle >= -90)) && (labelNo == 1)) || (((lineAngle < 90) && (lineAngle > -90)) && (labelNo == 0))) {
                // Align right with the end
                if (textPaint.getTextAlign() != Align.CENTER) {
                    // For left or right alignment the paint is switched to right anchoring here
                    // and left anchoring below, and stays so until rebuildLabels sets it back from
                    // textAlign.
                    hShift = 0;
                    textPaint.setTextAlign(Align.RIGHT);
                }
                // Example: tip x 100, gap 2, shift 20, a centered label 40 wide (hShift 20) gives
                // x 58; tip y 50, offset 3, width 2, height 12 gives y 50 - 3 - 1 - 12 = 34.
                textOffset[0] = p2[0] - labelGap - shift - hShift;
                textOffset[1] = p2[1] - labelOffset - (lineWidth / 2) - vShift;
            } else {
                if (textPaint.getTextAlign() != Align.CENTER) {
                    hShift = 0;
                    textPaint.setTextAlign(Align.LEFT);
                }
                textOffset[0] = p2[0] - labelGap - shift - hShift;
                textOffset[1] = p2[1] + labelOffset + (lineWidth / 2) + vShift;
                // Pointing leftward, the label sits below the line and is turned a further 180
                // degrees so the text never reads upside down.
                lineAngle += 180;
            }
            float[] fp = new float[2];
            // The offset is worked out as if the line ran horizontally; rotating it about the tip
            // by the line angle puts it beside the real line.
            transform.mapPoints(fp, textOffset);
            // SVG applies the translate first, moving the label origin to the rotated point, and
            // then rotates about that point by the line angle.
            result.append("<g transform=\"rotate(" + lineAngle + "," + fp[0] + "," + fp[1] + ") " + "translate(" + fp[0] + "," + fp[1] + ")\">");
            result.append(label.toSvg(fontFamily, fontStyle));
            result.append("</g>");
            textPaint.setTextSize(scaledFontSize);
            // Remeasuring at the screen size leaves the label bounds ready for drawLabel.
            label.getBounds();
        }
        return result.toString();
    }

    /**
     * Create an arrowhead object. Variant 0 or an unknown variant gives
     * no arrowhead.
     *
     * @param variant    Variant
     * @param len        Length of arrow
     * @param hwidth     Arrow width
     * @param lineWidth  Line width
     * @param color      Line color
     * @return Arrowhead, or null
     */
    public static ArrowHead createArrowhead(int variant, int len, int hwidth, int lineWidth, int color) {
        ArrowHead head = null;
        switch (variant) {
            case 1:
                // The filled arrow uses the line color for both of its colors; every other variant
                // passes white as its second color.
                head = new FilledArrow(lineWidth, len, hwidth, color, color, 255);
                break;
            case 2:
                head = new OpenArrowHead(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 3:
                head = new CircleArrowHead(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 4:
                head = new CircleEndArrow(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 5:
                head = new DiamondArrowHead(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 6:
                head = new OpenArrow(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 7:
                head = new FilledArrow2(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            case 8:
                head = new OpenArrow2(lineWidth, len, hwidth, color, Color.WHITE, 255);
                break;
            // Variant 0 and any number above 8 give null, which every caller treats as no
            // arrowhead.
            default:
                break;
        }
        return head;
    }

    /**
     * Draw a label near the head of an arrow. The direction from p1 to p2
     * is needed to position the label.
     *
     * @param canvas Canvas to draw on
     * @param p1 Point the line comes from
     * @param p2 Arrow tip
     * @param labelNo Label number. 0=start, 1=end
     * @param shift Extra distance of the label from the tip
     */
    private void drawLabel(Canvas canvas, int[] p1, int[] p2, int labelNo, int shift) {
        // Mirrors labelSvg with the scaled gap, offset and width and view coordinates, drawing on
        // the canvas instead of emitting SVG.
        double lineAngle = Math.atan2(p2[1] - p1[1], p2[0] - p1[0]) * 180 / Math.PI;
        TextLabel label = (labelNo == 0 ? startLabel : endLabel);
        textPaint.setAntiAlias(true);
        if (label != null) {
            Matrix transform = new Matrix();

            // Uses the bounds measured at the scaled font size by the last rescale; the label is
            // not remeasured here.
            Rect rc = label.bounds;
            int hShift = rc.right - rc.left;

            if (textPaint.getTextAlign() == Align.CENTER)
                hShift /= 2;

            int vShift = rc.bottom - rc.top;
            transform.setRotate((float) lineAngle, p2[0], p2[1]);

            // Now figure out horizontal alignment
            if ((((lineAngle <= 90) && (lineAngle >= -90)) && (labelNo == 1)) || (((lineAngle < 90) && (lineAngle > -90)) && (labelNo == 0))) {
                // Align right with the end
                if (textPaint.getTextAlign() != Align.CENTER) {
                    hShift = 0;
                    textPaint.setTextAlign(Align.RIGHT);
                }
                textOffset[0] = p2[0] - scaledLabelGap - shift - hShift;
                textOffset[1] = p2[1] - scaledLabelOffset - (scaledLineWidth / 2) - vShift;
            } else {
                if (textPaint.getTextAlign() != Align.CENTER) {
                    hShift = 0;
                    textPaint.setTextAlign(Align.LEFT);
                }
                textOffset[0] = p2[0] - scaledLabelGap - shift - hShift;
                textOffset[1] = p2[1] + scaledLabelOffset + (scaledLineWidth / 2) + vShift;
                lineAngle += 180;
            }
            float[] fp = new float[2];
            transform.mapPoints(fp, textOffset);
            // Saving and restoring the canvas keeps the label's rotation and translation from
            // affecting later drawing.
            canvas.save();
            canvas.rotate((float) lineAngle, fp[0], fp[1]);
            canvas.translate(fp[0], fp[1]);
            label.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Returns the vector from p1 toward p2 cut to the scaled corner radius, or to half the segment
     * when it is shorter than two radii, so two corners on one segment never overlap.
     */
    private float[] directionVector(int[] p1, int[] p2) {
        float v[] = {0, 0};
        v[0] = p2[0] - p1[0];
        v[1] = p2[1] - p1[1];
        float len = (float) Math.sqrt(Math.pow(v[0], 2) + Math.pow(v[1], 2));
        // Example, radius 5: p1 (0,0), p2 (30,40) has length 50, scaled by 5 / 50 to (3,4); a
        // segment of length 8 is shorter than 10, so half of it is returned.
        if (len < scaledCornerRadius * 2) {
            v[0] *= 0.5f;
            v[1] *= 0.5f;
        } else {
            len = scaledCornerRadius / len;
            v[0] *= len;
            v[1] *= len;
        }
        return v;
    }

    /*
     * Point set back from the tip (qx, qy) towards (px, py) by the arrow inset.
     *
     * @param px Previous point x-coordinate
     * @param py Previous point y-coordinate
     * @param qx Tip x-coordinate
     * @param qy Tip y-coordinate
     */
    private int[] arrowBasePoint(int px, int py, int qx, int qy) {
        // Rotating the vector (inset, 0) by the line angle and subtracting it from the tip gives a
        // point inset units back along the line: p (0,0), q (100,0), inset 4 give (96,0).
        double lineAngle = Math.atan2(qy - py, qx - px) * 180 / Math.PI;
        Matrix m = new Matrix();
        m.reset();
        float v[] = {scaledArrowInset, 0};
        System.currentTimeMillis();
        m.setRotate((float) lineAngle, 0, 0);
        m.mapVectors(v);
        return new int[]{(int) (qx - v[0]), (int) (qy - v[1])};
    }

    private String textAlignName() {
        return textAlign == Align.CENTER ? "center" : (textAlign == Align.LEFT ? "left" : "right");
    }

    /**
     * Produces the form setLinePattern parses, with dash lengths cut to whole numbers: {5.0, 3.0}
     * becomes "pattern(5,3)".
     */
    private String patternString() {
        if (dashPattern != null) {
            String result = "pattern(";
            for (int i = 0; i < dashPattern.length; i++) {
                if (i > 0)
                    result += ",";
                result += (int) dashPattern[i];
            }
            result += ")";
            return result;
        } else
            return "solid";
    }

    private void updateArrowShape() {
        float[] arrowShape = {0, 0, scaledArrowLength, scaledArrowSize / 2.0f,
                scaledArrowLength, scaledArrowSize / 2.0f, 0, scaledArrowSize,
                0, scaledArrowSize, 0, 0,
                scaledArrowLength / 2.0f, scaledArrowSize / 2.0f,
                scaledArrowLength, scaledArrowSize / 2.0f};
    }

    /**
     * Configures the shared textPaint from the font fields, then builds a label for each non-empty
     * text; exceptions while building are swallowed and leave the labels as far as they got.
     */
    public final void rebuildLabels() {

        try {
            // Labels are created at the model font size; the rescale at the end remeasures them at
            // the scaled size used on screen.
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);
            Typeface tf;
            tf = Typeface.create(fontFamily, fontStyle);
            textPaint.setTypeface(tf);
            textPaint.setTextAlign(textAlign);
            if ((startText != null) && (startText.length() > 0)) {
                startLabel = new TextLabel();
                startLabel.setText(startText, textPaint);
                startLabel.getBounds();
            } else
                startLabel = null;

            if ((endText != null) && (endText.length() > 0)) {
                endLabel = new TextLabel();
                endLabel.setText(endText, textPaint);
                endLabel.getBounds();
            } else
                endLabel = null;

        } catch (Exception e) {
        }
        // Runs even when building failed, so scaled sizes and the dash effect always follow the
        // current settings.
        rescale();
    }

    /**
     * Maps a menu index 0 to 3 onto the Typeface constant; any other index leaves the current
     * style unchanged.
     */
    public final void setFontStyle(int fontStyle) {
        switch (fontStyle) {
            case 0: // Normal
                this.fontStyle = Typeface.NORMAL;
                break;
            case 1: // Bold
                this.fontStyle = Typeface.BOLD;
                break;
            case 2: // Italic
                this.fontStyle = Typeface.ITALIC;
                break;
            case 3: // Bold italic
                this.fontStyle = Typeface.BOLD_ITALIC;
                break;
            default:
                break;
        }
    }

    /** Add a X-Y mid point to the list of intermediate points
     * @param x X-coordinate
     * @param y Y-coordinate
     */
    public final void addPoint(int x, int y) {
        // The first midpoint needs no ordering, so it is stored even if insertIndex is set.
        if ((points == null) || (points.length == 0)) {
            points = new int[1][2];
            points[0][0] = x;
            points[0][1] = y;
        } else {
            // Create a new larger array
            int a[][] = new int[points.length + 1][2];
            // With insertIndex set the point goes at that index and later points move up one; [A,
            // B] with insertIndex 1 becomes [A, new, B].
            if (insertIndex != -1) {
                for (int i = 0; i < insertIndex; i++) {
                    // Rows are moved by reference, so the new array shares each existing point's
                    // inner array.
                    a[i] = points[i];
                }

                a[insertIndex][0] = x;
                a[insertIndex][1] = y;

                // True whenever insertIndex is below the old length, so every point from
                // insertIndex onward is shifted.
                if ((insertIndex + 1) < a.length) {
                    for (int i = insertIndex; i < points.length; i++) {
                        a[i + 1] = points[i];
                    }
                }
            } else {
                // With no insert position the point is appended after the last midpoint.
                System.arraycopy(points, 0, a, 0, points.length);
                a[points.length][0] = x;
                a[points.length][1] = y;
            }
            points = a;
        }
    }

    @Override
    public final void savePreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("line_object_color", lineColor);
        editor.putString("line_object_size", "" + lineWidth);
        editor.putString("line_object_arrow_size", "" + arrowSize);
        editor.putString("line_object_arrow_length", "" + arrowLength);
        // A missing arrowhead is saved as variant 0, which the type setters turn back into no
        // arrowhead.
        editor.putString("line_object_start_arrow_type", startArrow != null ? "" + startArrow.variant : "0");
        editor.putString("line_object_end_arrow_type", endArrow != null ? "" + endArrow.variant : "0");
        editor.putString("line_object_corner_radius", "" + cornerRadius);
        editor.putString("line_object_line_pattern", "" + patternString());
        editor.putString("line_object_font_size", "" + fontSize);
        editor.putInt("line_object_font_color", fontColor);
        editor.putString("line_object_start_text", startText);
        editor.putString("line_object_end_text", endText);
        editor.putString("line_object_font_family", fontFamily);
        editor.putString("line_object_font_style", "" + fontStyle);
        // Alignment is kept as a single flag, true for center; loadPreference maps false to left,
        // so right alignment comes back as left.
        editor.putBoolean("line_object_text_align", textAlignName().equals("center"));
        // commit writes synchronously, so the values are stored before the settings screen reads
        // them.
        editor.commit();
    }

    @Override
    public final void loadPreference(SharedPreferences prefs, String prefName) {
        if (prefName.equals("line_object_color"))
            this.setLineColor(prefs.getInt(prefName, Color.BLACK));
        else if (prefName.equals("line_object_size")) {
            // Besides the scaled sizes, the width is pushed straight into both existing arrowheads
            // so their strokes match the line.
            setLineWidth(Integer.parseInt(prefs.getString(prefName, "3")));

            if (startArrow != null)
                startArrow.lineWidth = lineWidth;
            if (endArrow != null)
                endArrow.lineWidth = lineWidth;
        } else if (prefName.equals("line_object_arrow_size")) {
            setArrowSize(Integer.parseInt(prefs.getString(prefName, "10")));

            // Arrow size becomes the arrowheads' base height, and arrow length below becomes their
            // base width, without recreating them.
            if (startArrow != null)
                startArrow.setBaseHeight(arrowSize);
            if (endArrow != null)
                endArrow.setBaseHeight(arrowSize);
        } else if (prefName.equals("line_object_arrow_length")) {
            setArrowLength(Integer.parseInt(prefs.getString(prefName, "20")));

            if (startArrow != null)
                startArrow.setBaseWidth(arrowLength);
            if (endArrow != null)
                endArrow.setBaseWidth(arrowLength);
        } else if (prefName.equals("line_object_arrow_start"))
            ;
        else if (prefName.equals("line_object_arrow_end"))
            ;
        else if (prefName.equals("line_object_start_arrow_type")) {
            // Replacing an arrowhead builds a new one from the current length, size, width and
            // color.
            setStartArrowType(prefs.getString(prefName, "0"));
        } else if (prefName.equals("line_object_end_arrow_type")) {
            setEndArrowType(prefs.getString(prefName, "0"));
        } else if (prefName.equals("line_object_corner_radius"))
            setCornerRadius(Integer.parseInt(prefs.getString(prefName, "0")));
        else if (prefName.equals("line_object_line_pattern"))
            setLinePattern(prefs.getString(prefName, "solid"));
        else if (prefName.equals("line_object_start_text"))
            startText = prefs.getString(prefName, null);
        else if (prefName.equals("line_object_end_text"))
            endText = prefs.getString(prefName, null);
        else if (prefName.equals("line_object_font_family"))
            fontFamily = prefs.getString(prefName, "sans-serif");
        else if (prefName.equals("line_object_font_size"))
            fontSize = Integer.parseInt(prefs.getString(prefName, "24"));
        else if (prefName.equals("line_object_font_style"))
            setFontStyle(Integer.parseInt(prefs.getString(prefName, "0")));
        else if (prefName.equals("line_object_font_color"))
            fontColor = prefs.getInt(prefName, Color.BLACK);
        else if (prefName.equals("line_object_text_align"))
            setTextAlign(prefs.getBoolean(prefName, true) ? "center" : "left");

        rebuildLabels();
    }

    /**
     * Works out both end points in model coordinates, maps them to view coordinates, then draws
     * arrowheads, labels and the line; a selected bent line also gets handles, and a dragged
     * midpoint gets alignment guides.
     */
    public final void draw(Canvas canvas) {
        // Each end's reference point starts at the shape's center and moves to the junction
        // position when a junction id resolves.
        int cx = endObject.getX() + endObject.getWidth() / 2;
        int cy = endObject.getY() + endObject.getHeight() / 2;
        int homeX = startObject.getX() + startObject.getWidth() / 2;
        int homeY = startObject.getY() + startObject.getHeight() / 2;

        if (startJunctionId != -1) {
            int[] coord = startObject.findPoint(startJunctionId);
            if (coord != null) {
                homeX = coord[0];
                homeY = coord[1];
            }
        }

        if (endJunctionId != -1) {
            int[] coord = endObject.findPoint(endJunctionId);
            if (coord != null) {
                cx = coord[0];
                cy = coord[1];
            }
        }

        // With no junction the start attaches where the start shape's connection point faces the
        // other end's reference point, and the end likewise.
        if (startJunctionId == -1)
            startPoint = startObject.getConnectionPoint(cx, cy);
        else {
            startPoint = new int[2];
            startPoint[0] = homeX;
            startPoint[1] = homeY;
        }

        if (endJunctionId == -1)
            endPoint = endObject.getConnectionPoint(homeX, homeY);
        else {
            endPoint = new int[2];
            endPoint[0] = cx;
            endPoint[1] = cy;
        }

        // Everything drawn from here on is in view coordinates.
        int[] sp = transform.sheetToView(startPoint[0], startPoint[1]);
        int[] ep = transform.sheetToView(endPoint[0], endPoint[1]);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(scaledLineWidth);
        linePaint.setColor(lineColor);
        // Straight line: each arrowhead is drawn first and returns the point where the stroked
        // line must stop, which replaces that end.
        if ((points == null) || (points.length == 0)) {
            if (endArrow != null) {
                // The label is shifted back by the arrow length so it clears the arrowhead.
                drawLabel(canvas, sp, ep, 1, scaledArrowLength);
                ep = endArrow.draw(canvas, sp[0], sp[1], ep[0], ep[1]);
            } else {
                // With no arrowhead the line still stops short of the tip by the inset, and the
                // label sits next to that point.
                ep = arrowBasePoint(sp[0], sp[1], ep[0], ep[1]);
                drawLabel(canvas, sp, ep, 1, 0);
            }

            // The start arrowhead is aimed from the already shortened end point.
            if (startArrow != null) {
                drawLabel(canvas, ep, sp, 0, scaledArrowLength);
                sp = startArrow.draw(canvas, ep[0], ep[1], sp[0], sp[1]);
            } else {
                sp = arrowBasePoint(ep[0], ep[1], sp[0], sp[1]);
                drawLabel(canvas, ep, sp, 0, 0);
            }

            // Set the effect for the line to draw

            if (this.dashEffect != null)
                linePaint.setPathEffect(dashEffect);

            Path path = new Path();
            path.moveTo(sp[0], sp[1]);
            path.lineTo(ep[0], ep[1]);
            path.setLastPoint(ep[0], ep[1]);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Cap.ROUND);
            canvas.drawPath(path, linePaint);
            // The dash effect is removed after each stroke so it never applies to handles or
            // guides drawn later.
            linePaint.setPathEffect(null);
        } else {
            // The path object is kept between frames and reset to avoid allocating one per draw.
            if (linePath == null)
                linePath = new Path();
            else
                linePath.reset();

            // With midpoints each end attaches toward its nearest midpoint instead of the other
            // shape; a resolvable junction still overrides that.
            startPoint = startObject.getConnectionPoint(points[0][0],
                    points[0][1]);

            if (startJunctionId != -1) {
                int[] coord = startObject.findPoint(startJunctionId);
                if (coord != null) {
                    startPoint[0] = coord[0];
                    startPoint[1] = coord[1];
                }
            }

            endPoint = endObject.getConnectionPoint(
                    points[points.length - 1][0], points[points.length - 1][1]);

            if (endJunctionId != -1) {
                int[] coord = endObject.findPoint(endJunctionId);
                if (coord != null) {
                    endPoint[0] = coord[0];
                    endPoint[1] = coord[1];
                }
            }

            sp = transform.sheetToView(startPoint[0], startPoint[1]);
            // The start arrowhead points from the first midpoint toward the start.
            int[] fp = transform.sheetToView(points[0][0], points[0][1]);
            if (startArrow != null) {
                drawLabel(canvas, fp, sp, 0, scaledArrowLength);
                sp = startArrow.draw(canvas, fp[0], fp[1], sp[0], sp[1]);
            } else {
                sp = arrowBasePoint(fp[0], fp[1], sp[0], sp[1]);
                drawLabel(canvas, fp, sp, 0, 0);
            }

            linePath.moveTo(sp[0], sp[1]);
            // vp keeps the drawn start point because sp is overwritten with each midpoint in the
            // loop below.
            int[] vp = {sp[0], sp[1]};
            // View positions of every midpoint plus one extra slot, filled after the end
            // arrowhead, so the corner loop finishes at the drawn end.
            int[][] midpoints = new int[points.length + 1][2];
            for (int i = 0; i < points.length; i++) {
                fp = transform.sheetToView(points[i][0], points[i][1]);
                midpoints[i][0] = fp[0];
                midpoints[i][1] = fp[1];
                // While selected, each midpoint gets a filled rounded square handle of side twice
                // the scaled handle size.
                if (selected) {
                    int x = fp[0];
                    int y = fp[1];
                    Style ostyle = linePaint.getStyle();
                    linePaint.setStyle(Style.FILL);
                    canvas.drawRoundRect(new RectF(x - scaledHandleSize, y - scaledHandleSize, x + scaledHandleSize, y + scaledHandleSize), scaledHandleRadius, scaledHandleRadius, linePaint);
                    linePaint.setStyle(ostyle);
                }
                linePath.lineTo(fp[0], fp[1]);
                sp[0] = fp[0];
                sp[1] = fp[1];
            }

            ep = transform.sheetToView(endPoint[0], endPoint[1]);

            // After the loop fp holds the last midpoint, so the end arrowhead and label align with
            // the final segment.
            if (endArrow != null) {
                drawLabel(canvas, fp, ep, 1, scaledArrowLength);
                ep = endArrow.draw(canvas, fp[0], fp[1], ep[0], ep[1]);
            } else {
                ep = arrowBasePoint(fp[0], fp[1], ep[0], ep[1]);
                drawLabel(canvas, fp, ep, 1, 0);
            }

            if ((points != null) && (points.length > 0)) {
                midpoints[midpoints.length - 1][0] = ep[0];
                midpoints[midpoints.length - 1][1] = ep[1];
            }

            // The straight polyline is complete here; with a positive corner radius it is rebuilt
            // below with curves.
            linePath.lineTo(ep[0], ep[1]);

            int p1[] = new int[2];
            int p2[] = new int[2];
            int p3[] = {vp[0], vp[1]};

            // p3 holds where the previous curve ended (first the start). Phase 0 draws straight to
            // one radius short of midpoint cpntr, phase 1 curves through it to one radius along
            // the next segment; the last slot is reached by a straight line.
            if (cornerRadius > 0) {
                if (midpoints.length > 0) {

                    // Reset the path

                    linePath.reset();
                    linePath.moveTo(vp[0], vp[1]);

                    // Phase 0: straight line up to where the curve around the next point starts
                    // Phase 1: curve around that point towards the following one

                    int phase = 0;
                    int cpntr = 0;
                    boolean quit = false;
                    // Example at zoom 1, radius 10: start (0,0), midpoint (100,0), end (100,100)
                    // give lineTo (90,0), quadTo control (100,0) ending (100,10), then lineTo
                    // (100,100) and cpntr 2 ends the loop.
                    while (!quit) {
                        switch (phase) {
                            case 0:
                                p2[0] = midpoints[cpntr][0];
                                p2[1] = midpoints[cpntr][1];
                                if (cpntr < (midpoints.length - 1)) {
                                    float[] v = directionVector(
                                            midpoints[cpntr], p3);
                                    p1[0] = (int) (p2[0] + v[0]);
                                    p1[1] = (int) (p2[1] + v[1]);
                                } else {
                                    p1[0] = p2[0];
                                    p1[1] = p2[1];
                                    // The final slot is the end point, so cpntr moves past it and
                                    // the loop ends before phase 1 would read beyond the array.
                                    cpntr++;
                                }

                                linePath.lineTo(p1[0], p1[1]);
                                phase = 1;
                                break;
                            case 1:
                                float v[] = directionVector(midpoints[cpntr + 1],
                                        p2);
                                p3[0] = (int) (p2[0] - v[0]);
                                p3[1] = (int) (p2[1] - v[1]);
                                linePath.quadTo(p2[0], p2[1], p3[0], p3[1]);

                                cpntr++;
                                phase = 0;
                                break;
                            default:
                                break;
                        }

                        // Test for normal termination

                        if (cpntr == midpoints.length)
                            quit = true;
                    }

                }
            }
            // Pins the path's last point to the drawn end whichever path was built.
            linePath.setLastPoint(ep[0], ep[1]);
            if (this.dashEffect != null)
                linePaint.setPathEffect(dashEffect);
            linePaint.setStyle(Style.STROKE);
            canvas.drawPath(linePath, linePaint);
            linePaint.setStyle(Style.FILL);
            linePaint.setPathEffect(null);

            // While a midpoint of a line without an end arrowhead is dragged, a filled 30 by 30
            // square marks it.
            if ((endArrow == null) && (selectedPointIndex >= 0) && dragging) {
                // Draw a selection rectangle
                fp = transform.sheetToView(points[selectedPointIndex][0],
                        points[selectedPointIndex][1]);

                canvas.save();
                linePaint.setStyle(Style.FILL);
                canvas.drawRect(new Rect(fp[0] - 15, fp[1] - 15, fp[0] + 15,
                        fp[1] + 15), linePaint);
                linePaint.setStyle(Style.STROKE);
                canvas.restore();
            }

            // Show the guide lines while dragging a point and remember the aligned position

            if ((selectedPointIndex != -1) && dragging) {
                int[] selectionPoint = transform.sheetToView(points[selectedPointIndex][0], points[selectedPointIndex][1]);

                int[] prevPoint = transform.sheetToView(startPoint[0], startPoint[1]);
                int[] originalPrev = startPoint;
                int[] nextPoint = transform.sheetToView(endPoint[0], endPoint[1]);
                int[] originalNext = endPoint;
                // Alignment is found afresh each frame, so a point moved out of line loses its
                // lock at the next draw.
                savedPoint = null;
                dragOrigin[0] = points[selectedPointIndex][0];
                dragOrigin[1] = points[selectedPointIndex][1];
                lockAxis[0] = false;
                lockAxis[1] = false;
                if (selectedPointIndex > 0) {
                    prevPoint = transform.sheetToView(points[selectedPointIndex - 1][0], points[selectedPointIndex - 1][1]);
                    originalPrev = points[selectedPointIndex - 1];
                }

                if (selectedPointIndex < (points.length - 1)) {
                    nextPoint = transform.sheetToView(points[selectedPointIndex + 1][0], points[selectedPointIndex + 1][1]);
                    originalNext = points[selectedPointIndex + 1];
                }

                if (Math.abs(selectionPoint[0] - prevPoint[0]) < 10) {
                    // The guide runs 150 pixels past both points: prev y 100 and selected y 300
                    // give a line from y -50 to 450.
                    int y1 = (int) Math.signum(selectionPoint[1] - prevPoint[1]) * 150;
                    canvas.drawLine(prevPoint[0], prevPoint[1] - y1, prevPoint[0], selectionPoint[1] + y1, highlightPaint);
                    // savedPoint refers to the same array as dragOrigin, so the neighbour
                    // coordinates written here and by later checks show through it.
                    savedPoint = dragOrigin;
                    // The snapped coordinate comes from the neighbour's model position, while the
                    // 10-pixel test used view positions.
                    dragOrigin[0] = originalPrev[0];
                    lockAxis[0] = true;
                }

                if (Math.abs(selectionPoint[1] - prevPoint[1]) < 10) {
                    int y1 = (int) Math.signum(selectionPoint[0] - prevPoint[0]) * 150;
                    canvas.drawLine(prevPoint[0] - y1, prevPoint[1], selectionPoint[0] + y1, prevPoint[1], highlightPaint);
                    savedPoint = dragOrigin;
                    dragOrigin[1] = originalPrev[1];
                    lockAxis[1] = true;
                }

                if (Math.abs(selectionPoint[0] - nextPoint[0]) < 10) {
                    int y1 = (int) Math.signum(selectionPoint[1] - nextPoint[1]) * 150;
                    canvas.drawLine(nextPoint[0], nextPoint[1] - y1, nextPoint[0], selectionPoint[1] + y1, highlightPaint);
                    savedPoint = dragOrigin;
                    dragOrigin[0] = originalNext[0];
                    lockAxis[0] = true;
                }

                if (Math.abs(selectionPoint[1] - nextPoint[1]) < 10) {
                    int y1 = (int) Math.signum(selectionPoint[0] - nextPoint[0]) * 150;
                    canvas.drawLine(nextPoint[0] - y1, nextPoint[1], selectionPoint[0] + y1, nextPoint[1], highlightPaint);
                    savedPoint = dragOrigin;
                    dragOrigin[1] = originalNext[1];
                    lockAxis[1] = true;
                }
            }
        }
    }

    /**
     * Writes the same keys fromJson reads, plus the line type (1 for a ConnectedLine) and the
     * shapes' hash keys so the caller can resolve both ends on load.
     */
    public final void writeJson(JsonWriter w) throws IOException {
        w.beginObject();
        w.name("line_type").value(this instanceof ConnectedLine ? 1L : 0L);
        w.name("start_object").value(startObject.getHashKey());
        w.name("start_object_junction_id").value(startJunctionId);
        w.name("end_object").value(endObject.getHashKey());
        w.name("end_object_junction_id").value(endJunctionId);
        w.name("line_width").value(lineWidth);
        // Masking to an unsigned long writes the 32-bit color as a non-negative number; opaque
        // black becomes 4278190080.
        w.name("line_color").value(lineColor & 0xffffffffL);
        w.name("line_pattern").value(patternString());
        w.name("line_corner_radius").value(cornerRadius);
        w.name("points");
        w.beginArray();
        // Points are written flat as x, y pairs, the layout fromJson reads back two values at a
        // time.
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                w.value(points[i][0]);
                w.value(points[i][1]);
            }
        }
        w.endArray();
        w.name("arrow_length").value(arrowLength);
        w.name("arrow_size").value(arrowSize);
        if (startArrow != null)
            w.name("start_arrow_type").value(startArrow.variant);
        else
            w.name("start_arrow_type").value(0L);
        if (endArrow != null)
            w.name("end_arrow_type").value(endArrow.variant);
        else
            w.name("end_arrow_type").value(0L);
        w.name("end_arrow").value(endArrowVisible);
        if (startText != null)
            w.name("start_text").value(startText);
        if (endText != null)
            w.name("end_text").value(endText);
        w.name("font_size").value(fontSize);
        w.name("font_color").value(fontColor & 0xffffffffL);
        // The enum name, such as CENTER, is accepted by setTextAlign because it compares without
        // regard to case.
        w.name("text_align").value(textAlign.toString());
        w.name("font_family").value(fontFamily);
        // The stored Typeface constant equals the menu index setFontStyle expects, since NORMAL,
        // BOLD, ITALIC and BOLD_ITALIC are 0 to 3.
        w.name("font_typeface").value(fontStyle);
        w.endObject();
    }

    @Override
    public final void setupPreferences(PreferencesActivity activity, boolean textOnly) {
        if (textOnly)
            activity.addPreferencesFromResource(com.talrerex.gred.R.xml.line_text_preference);
        else {
            activity.addPreferencesFromResource(com.talrerex.gred.R.xml.line_preference);
            PreferenceScreen screen = activity.getPreferenceScreen();
            // Only the full screen has the set-as-default entry, whose clicks go to the activity.
            Preference p = screen.findPreference("set_as_default");
            p.setOnPreferenceClickListener(activity);
        }

        // Update summaries

        PreferenceScreen screen = activity.getPreferenceScreen();

        int count = screen.getPreferenceCount();

        for (int i = 0; i < count; i++) {
            Preference pref = screen.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                PreferenceGroup category = (PreferenceGroup) pref;
                int itemCount = category.getPreferenceCount();
                for (int k = 0; k < itemCount; k++) {
                    Preference pp = category.getPreference(k);
                    // Color keys are skipped because colors are stored with putInt, and reading
                    // them with getString would throw.
                    if (pp.getKey().contains("color"))
                        continue;

                    if (pp instanceof ListPreference) {
                        // A list shows its chosen entry as the summary; other plain preferences
                        // show their stored string.
                        pp.setSummary(((ListPreference) pp).getEntry());
                    } else if (pp instanceof CheckBoxPreference) {
                        // Check boxes keep their own summary
                    } else if (pp instanceof Preference) {
                        pp.setSummary(pp.getSharedPreferences().getString(pp.getKey(), ""));
                    }
                }
            } else if (pref instanceof ListPreference) {
                pref.setSummary(((ListPreference) pref).getEntry());
            } else if (pref instanceof CheckBoxPreference) {
                // Check boxes keep their own summary
            } else if (!pref.getKey().contains("color") && !(pref instanceof ColorPreference)) {
                pref.setSummary(pref.getSharedPreferences().getString(pref.getKey(), ""));
            }
        }
    }

    public final void onTextUpdate(String text) {
    }

    /**
     * Ends a drag: an alignment found by the last draw moves the point onto it; with accept the
     * point is then rounded to a 10-unit grid on every axis not locked to a neighbour.
     */
    public final void snapPointToGrid(boolean accept) {
        if ((savedPoint != null) && (selectedPointIndex != -1)) {
            points[selectedPointIndex][0] = savedPoint[0];
            points[selectedPointIndex][1] = savedPoint[1];

            if (accept) {
                int v2[] = {points[selectedPointIndex][0], points[selectedPointIndex][1]};
                // Truncate to the grid line, then round up when the remainder is 6 or more: 47
                // gives 40 plus 10 = 50, 45 gives 40; -47 gives -40, since its remainder -7 is
                // below 6.
                int dx = v2[0] / 10;
                int dy = v2[1] / 10;
                dx = dx * 10;
                dy = dy * 10;

                if ((v2[0] - dx) >= 6)
                    dx += 10;
                if ((v2[1] - dy) >= 6)
                    dy += 10;

                if (!lockAxis[0])
                    points[selectedPointIndex][0] = dx;
                if (!lockAxis[1])
                    points[selectedPointIndex][1] = dy;
            }

        } else {
            // With no alignment, accept rounds both axes the same way and a rejected drag leaves
            // the point where it is.
            if (accept) {
                if (selectedPointIndex != -1) {
                    int v2[] = {points[selectedPointIndex][0], points[selectedPointIndex][1]};
                    int dx = v2[0] / 10;
                    int dy = v2[1] / 10;
                    dx = dx * 10;
                    dy = dy * 10;

                    if ((v2[0] - dx) >= 6)
                        dx += 10;
                    if ((v2[1] - dy) >= 6)
                        dy += 10;

                    points[selectedPointIndex][0] = dx;
                    points[selectedPointIndex][1] = dy;
                }
            }
        }
    }

    /**
     * Test if this line ends at the given object.
     *
     * @param element Object to test
     * @return true if it is the start or end object
     */
    public final boolean isConnectedTo(Shape element) {
        return element == startObject || element == endObject;
    }

    /** First object this line terminates at */
    private Shape startObject;
    /** Second object this line terminates at */
    protected Shape endObject;

    /**
     * Specify array of joint or intermediate points
     */
    public int[][] points;

    /**
     * A null arrowhead means that end is drawn without one and is pulled back by the arrow inset
     * instead.
     */
    private ArrowHead startArrow;
    private ArrowHead endArrow;

    /**
     * Set directly or through setSelected; handles are drawn only while it is true.
     */
    public boolean selected;
    public boolean highlighted = false;

    /**
     * The ID of the junction where this line terminates on startObject
     */
    protected int startJunctionId = -1;

    /**
     * The ID of the junction where this line terminates on endObject
     */
    protected int endJunctionId = -1;
    /**
     * Set by moveSelectedPoint and cleared by endDrag and loadDefaultPreferences; guide lines and
     * the drag square are drawn only while it is true.
     */
    private boolean dragging = false;


    /**
     * Scaling context */
    private DiagramSheet transform;

    private Paint linePaint;

    /**
     * Rebuilt by each rescale from the scaled dash lengths; null for a solid line.
     */
    private DashPathEffect dashEffect = null;

    /**
     * One paint is shared by both labels, so its size, color and alignment at measuring time
     * decide their bounds.
     */
    private Paint textPaint = new Paint();

    /**
     * Scratch buffer for the label offset before rotation, reused by drawLabel and labelSvg.
     */
    private float[] textOffset = new float[2];

    /**
     * Start and end of the line in model coordinates, updated whenever the
     * line is drawn or exported.
     */
    int[] startPoint = null;
    int[] endPoint = null;
    private Path linePath = null;

    // -----------------------------------------------------------------------------
    // XML methods
    // -----------------------------------------------------------------------------

    /**
     * Generate XML to render this object in SVG.
     *
     * @return SVG markup of the line, its arrowheads and labels
     */
    public final String toSvg() {
        String result = "";
        int cx = endObject.getX() + endObject.getWidth() / 2;
        int cy = endObject.getY() + endObject.getHeight() / 2;
        int homeX = startObject.getX() + startObject.getWidth() / 2;
        int homeY = startObject.getY() + startObject.getHeight() / 2;

        String style = "";
        // A dash pattern {5.0, 3.0} becomes "stroke-dasharray:5.0,3.0;", which is appended to
        // every stroke style.
        if (dashPattern != null) {
            if (dashPattern.length > 0) {
                style = "stroke-dasharray:";
                for (int i = 0; i < dashPattern.length; i++) {
                    style += dashPattern[i];
                    if (i < dashPattern.length - 1)
                        style += ",";
                }
                style += ";";
            }
        }

        if (startJunctionId != -1) {
            int[] coord = startObject.findPoint(startJunctionId);
            if (coord != null) {
                homeX = coord[0];
                homeY = coord[1];
            }
        }

        if (endJunctionId != -1) {
            int[] coord = endObject.findPoint(endJunctionId);
            if (coord != null) {
                cx = coord[0];
                cy = coord[1];
            }
        }

        if (startJunctionId == -1)
            startPoint = startObject.getConnectionPoint(cx, cy);
        else {
            startPoint = new int[2];
            startPoint[0] = homeX;
            startPoint[1] = homeY;
        }

        if (endJunctionId == -1)
            endPoint = endObject.getConnectionPoint(homeX, homeY);
        else {
            endPoint = new int[2];
            endPoint[0] = cx;
            endPoint[1] = cy;
        }

        int[] sp = new int[2];
        sp[0] = startPoint[0];
        sp[1] = startPoint[1];
        // Straight line: an SvgShape arrowhead returns its markup plus the point where the line
        // must stop, which replaces that end; any other arrowhead is treated as none.
        if ((points == null) || (points.length <= 0)) {
            if ((endArrow != null) && (endArrow instanceof SvgShape)) {
                SvgShape shape = (SvgShape) endArrow;
                result += labelSvg(startPoint, endPoint, 1, arrowLength) + "\r\n";
                String temp[] = shape.toSvg(startPoint[0], startPoint[1], endPoint[0], endPoint[1]);
                // Elements 1 and 2 of the returned array are integer text for the new end point.
                endPoint[0] = Integer.parseInt(temp[1]);
                endPoint[1] = Integer.parseInt(temp[2]);
                result += temp[0] + "\r\n";
            } else
                { endPoint = arrowBasePoint(startPoint[0], startPoint[1], endPoint[0], endPoint[1]); result += labelSvg(startPoint, endPoint, 1, 0) + "\r\n"; }

            if ((startArrow != null) && (startArrow instanceof SvgShape)) {
                SvgShape shape = (SvgShape) startArrow;
                result += labelSvg(endPoint, startPoint, 0, arrowLength) + "\r\n";
                String temp[] = shape.toSvg(endPoint[0], endPoint[1], startPoint[0], startPoint[1]);
                startPoint[0] = Integer.parseInt(temp[1]);
                startPoint[1] = Integer.parseInt(temp[2]);
                result += temp[0] + "\r\n";
            } else
                { startPoint = arrowBasePoint(endPoint[0], endPoint[1], startPoint[0], startPoint[1]); result += labelSvg(endPoint, startPoint, 0, 0) + "\r\n"; }

            // The bare line element precedes the arrowhead and label markup.
            return "<line x1=\"" + startPoint[0] + "\"  y1=\"" + startPoint[1] + "\" x2=\""
                    + endPoint[0] + "\" y2=\"" + endPoint[1]
                    + "\"  style=\"stroke-width:" + lineWidth + ";stroke:#"
                    + ColorFormat.toHex(lineColor) + ";fill:none;"
                    + style + "\"/>" + "\r\n" + result;
        } else {
            // With midpoints each end attaches toward its nearest midpoint, as in draw, with
            // junctions still overriding.
            startPoint = startObject.getConnectionPoint(points[0][0],
                    points[0][1]);

            if (startJunctionId != -1) {
                int[] coord = startObject.findPoint(startJunctionId);
                if (coord != null) {
                    startPoint[0] = coord[0];
                    startPoint[1] = coord[1];
                }
            }

            endPoint = endObject.getConnectionPoint(
                    points[points.length - 1][0], points[points.length - 1][1]);

            if (endJunctionId != -1) {
                int[] coord = endObject.findPoint(endJunctionId);
                if (coord != null) {
                    endPoint[0] = coord[0];
                    endPoint[1] = coord[1];
                }
            }

            sp[0] = startPoint[0];
            sp[1] = startPoint[1];
            if ((endArrow != null) && (endArrow instanceof SvgShape)) {
                SvgShape shape = (SvgShape) endArrow;
                result += labelSvg(points[points.length - 1], endPoint, 1, arrowLength) + "\r\n";
                String temp[] = shape.toSvg(points[points.length - 1][0], points[points.length - 1][1], endPoint[0], endPoint[1]);
                endPoint[0] = Integer.parseInt(temp[1]);
                endPoint[1] = Integer.parseInt(temp[2]);
                result += temp[0] + "\r\n";
            } else
                { endPoint = arrowBasePoint(points[points.length - 1][0], points[points.length - 1][1], endPoint[0], endPoint[1]); result += labelSvg(points[points.length - 1], endPoint, 1, 0) + "\r\n"; }

            if ((startArrow != null) && (startArrow instanceof SvgShape)) {
                SvgShape shape = (SvgShape) startArrow;
                result += labelSvg(points[0], startPoint, 0, arrowLength) + "\r\n";
                String temp[] = shape.toSvg(points[0][0], points[0][1], startPoint[0], startPoint[1]);
                startPoint[0] = Integer.parseInt(temp[1]);
                startPoint[1] = Integer.parseInt(temp[2]);
                result += temp[0] + "\r\n";
            } else
                { startPoint = arrowBasePoint(points[0][0], points[0][1], startPoint[0], startPoint[1]); result += labelSvg(points[0], startPoint, 0, 0) + "\r\n"; }

			/*
			 * If we employ curves, determine the points where the curve starts
			 * and ends based on the direction to the next point on the line.
			 * This algorithm works at all nodes, including the start and the end. 
			 */
            String path = "";
            // Same two-phase corner walk as in draw, written as L and Q path commands instead of
            // Path calls.
            if ((cornerRadius > 0) && (points != null)) {
                if (points.length > 0) {
                    int[][] midpoints = new int[points.length + 1][2];
                    for (int i = 0; i < points.length; i++) {
                        midpoints[i][0] = points[i][0];
                        midpoints[i][1] = points[i][1];
                    }
                    midpoints[midpoints.length - 1][0] = endPoint[0];
                    midpoints[midpoints.length - 1][1] = endPoint[1];

                    int p1[] = new int[2];
                    int p2[] = new int[2];
                    int p3[] = {startPoint[0], startPoint[1]};

                    if (midpoints.length > 0) {
                        path += "<path d=\"M" + startPoint[0] + "," + startPoint[1] + " ";

                        // Phase 0: straight line up to where the curve around the next point starts
                        // Phase 1: curve around that point towards the following one

                        int phase = 0;
                        int cpntr = 0;
                        boolean quit = false;
                        while (!quit) {
                            switch (phase) {
                                case 0:
                                    p2[0] = midpoints[cpntr][0];
                                    p2[1] = midpoints[cpntr][1];
                                    if (cpntr < (midpoints.length - 1)) {
                                        float[] v = directionVector(
                                                midpoints[cpntr], p3);
                                        p1[0] = (int) (p2[0] + v[0]);
                                        p1[1] = (int) (p2[1] + v[1]);
                                    } else {
                                        p1[0] = p2[0];
                                        p1[1] = p2[1];
                                        cpntr++;
                                    }
                                    path += "L" + p1[0] + "," + p1[1]
                                            + " ";
                                    phase = 1;
                                    break;
                                case 1:
                                    float v[] = directionVector(midpoints[cpntr + 1],
                                            p2);
                                    p3[0] = (int) (p2[0] - v[0]);
                                    p3[1] = (int) (p2[1] - v[1]);

                                    path += "Q" + p2[0] + "," + p2[1] + " "
                                            + p3[0] + "," + p3[1] + " ";
                                    cpntr++;
                                    phase = 0;
                                    break;
                                default:
                                    break;
                            }

                            // Test for normal termination

                            if (cpntr == midpoints.length)
                                quit = true;
                        }

                        // The path closes with a straight segment to the shortened end point.
                        path += "L" + endPoint[0] + "," + endPoint[1] + "\"";
                        path += " style=\"stroke-width:" + lineWidth
                                + ";stroke:#" + ColorFormat.toHex(lineColor)
                                + ";fill:none;"
                                + style + "\"/>";
                        return path + "\r\n" + result;
                    }
                }
            }

            // Without rounded corners the path is a polyline through each midpoint to the end.
            path = "<path d=\"M" + startPoint[0] + "," + startPoint[1] + " ";
            for (int i = 0; i < points.length; i++) {
                path += "L" + points[i][0] + "," + points[i][1] + " ";
                sp = points[i];
            }
            path += sp[0] + "," + sp[1] + " ";
            path += "L" + endPoint[0] + "," + endPoint[1] + "\"";
            path += " style=\"stroke-width:" + lineWidth + ";stroke:#"
                    + ColorFormat.toHex(lineColor) + ";fill:none;"
                    + style + "\"/>";
            return path + "\r\n" + result;
        }
    }

    // -----------------------------------------------------------------------------
    // End XML methods
    // -----------------------------------------------------------------------------

    /**
     * Get text attached to this line at the origin.
     *
     * @return Start text
     */
    public final String getStartText() {
        return startText;
    }

    /**
     * Set line color
     *
     * @param c Color
     */
    public final void setLineColor(int c) {
        lineColor = c;
        linePaint.setColor(lineColor);

        if (startArrow != null)
            startArrow.color = lineColor;
        if (endArrow != null)
            endArrow.color = lineColor;
    }

    /**
     * Move the selected midpoint
     *
     * @param x X offset
     * @param y Y offset
     */
    public final void moveSelectedPoint(int x, int y) {
        if (selectedPointIndex != -1) {
            dragging = true;
            selected = true;
            points[selectedPointIndex][0] += x;
            points[selectedPointIndex][1] += y;
        }
    }

    /**
     * Same values as savePreferences under "_default" keys, which loadDefaultPreferences reads for
     * new lines.
     */
    public final void saveDefaultPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("line_object_color_default", lineColor);
        editor.putString("line_object_size_default", "" + lineWidth);
        editor.putString("line_object_arrow_size_default", "" + arrowSize);
        editor.putString("line_object_arrow_length_default", "" + arrowLength);
        editor.putString("line_object_start_arrow_type_default", startArrow != null ? "" + startArrow.variant : "0");
        editor.putString("line_object_end_arrow_type_default", endArrow != null ? "" + endArrow.variant : "0");
        editor.putString("line_object_corner_radius_default", "" + cornerRadius);
        editor.putString("line_object_line_pattern_default", "" + patternString());
        editor.putString("line_object_font_size_default", "" + fontSize);
        editor.putInt("line_object_font_color_default", fontColor);
        editor.putString("line_object_start_text_default", startText);
        editor.putString("line_object_end_text_default", endText);
        editor.putString("line_object_font_family_default", fontFamily);
        editor.putString("line_object_font_style_default", "" + fontStyle);
        editor.putBoolean("line_object_text_align_default", textAlignName().equals("center"));
        editor.commit();
    }

    /**
     * Set where to anchor text for the line. Text can be attached to the start or the end of
     * a line.
     *
     * @param name Anchor name: center, left, anything else means right
     */
    public final void setTextAlign(String name) {
        if (name.equalsIgnoreCase("center"))
            textAlign = Align.CENTER;
        else {
            if (name.equalsIgnoreCase("left"))
                textAlign = Align.LEFT;
            else
                textAlign = Align.RIGHT;
        }
    }

    /**
     * Set selection state
     *
     * @param b New selection state (true or false)
     */
    public final void setSelected(boolean b) {
        selected = b;
        if (startObject != null)
            startObject.setLocked(b);
        if (endObject != null)
            endObject.setLocked(b);
    }

    /**
     * Get text attached to this line at the terminus.
     *
     * @return End text
     */
    public final String getEndText() {
        return endText;
    }

    /**
     * Set arrow size
     *
     * @param size Arrow size
     */
    public final void setArrowSize(int size) {
        this.arrowSize = size;
        rescale();
    }

    /**
     * Width, arrow size and arrow length are applied before the arrow types so the new arrowheads
     * use them; drag and selection state are cleared and labels rebuilt.
     */
    public final void loadDefaultPreferences(SharedPreferences prefs) {
        setLineColor(prefs.getInt("line_object_color_default", Color.BLACK));
        setLineWidth(Integer.parseInt(prefs.getString("line_object_size_default", "2")));
        setArrowSize(Integer.parseInt(prefs.getString("line_object_arrow_size_default", "10")));
        setArrowLength(Integer.parseInt(prefs.getString("line_object_arrow_length_default", "20")));
        setStartArrowType(prefs.getString("line_object_start_arrow_type_default", "0"));
        setEndArrowType(prefs.getString("line_object_end_arrow_type_default", "0"));
        setCornerRadius(Integer.parseInt(prefs.getString("line_object_corner_radius_default", "0")));
        setLinePattern(prefs.getString("line_object_line_pattern_default", "solid"));
        startText = prefs.getString("line_object_start_text_default", null);
        endText = prefs.getString("line_object_end_text_default", null);
        fontFamily = prefs.getString("line_object_font_family_default", "sans-serif");
        fontSize = Integer.parseInt(prefs.getString("line_object_font_size_default", "16"));
        setFontStyle(Integer.parseInt(prefs.getString("line_object_font_style_default", "0")));
        fontColor = prefs.getInt("line_object_font_color_default", Color.BLACK);
        setTextAlign(prefs.getBoolean("line_object_text_align_default", true) ? "center" : "left");
        dragging = false;
        selected = false;

        rebuildLabels();
    }

    /**
     * Set starting text
     *
     * @param text New value to set
     */
    public final void setStartText(String text) {
        this.startText = text;
    }

    /**
     * Test if the line or one of its midpoints is near this x-y position.
     * Selects the hit midpoint, or remembers the hit segment as the insert position.
     *
     * @param viewX X coordinate
     * @param viewY Y coordinate
     * @return Boolean value indicating true if line was hit.
     */
    public boolean hitTest(int viewX, int viewY) {
        insertIndex = -1;
        selectedPointIndex = -1;
        int result = (-1);

        // Before the first draw or export the end points are unknown, so nothing can be hit.
        if ((startPoint == null) && (endPoint == null))
            return false;
        if ((points != null) && (points.length > 0)) {
            // Test if the mouse pointer is over a midpoint
            for (int j = 0; j < points.length; j++) {
                int pjX = points[j][0];
                int pjY = points[j][1];
                // A midpoint is hit inside a square of plus or minus the tolerance: with tolerance
                // 20 and point (100,100), position (115,90) selects it.
                if (((pjX - scaledHitTolerance) <= viewX) && (viewX <= pjX + scaledHitTolerance) && ((pjY - scaledHitTolerance) <= viewY) && (viewY <= pjY + scaledHitTolerance)) {
                    selectedPointIndex = j;
                    setSelected(true);
                    return true;
                }
            }
        }

        if ((points != null) && (points.length != 0)) {
            int prev[] = startPoint;
            for (int i = 0; (result == -1) && (i < points.length); i++) {
                // Segment i runs from the previous point (first the start) to points[i], so a hit
                // there makes i the insert position.
                result = BezierMath.lineHitsDiscInt(prev[0], prev[1], points[i][0], points[i][1], viewX, viewY, scaledHitTolerance) ? 0 : (-1);
                prev = points[i];
                if (result == 0) {
                    // Point inserted between previous and this one
                    insertIndex = i;
                    setSelected(result == 0);
                    return true;
                }
            }
            if (result != 0) {
                // The last segment runs from the final midpoint to the end, and a hit there
                // appends after every midpoint.
                result = BezierMath.lineHitsDiscInt(prev[0], prev[1], endPoint[0], endPoint[1], viewX, viewY, scaledHitTolerance) ? 0 : (-1);
                if (result == 0)
                    insertIndex = points.length;
            }
            setSelected(result == 0);
            return result == 0;
        } else {
            // Plain line

            int x1 = startPoint[0];
            int y1 = startPoint[1];
            int x2 = endPoint[0];
            int y2 = endPoint[1];

            result = BezierMath.lineHitsDiscInt(x1, y1, x2, y2, viewX, viewY, scaledHitTolerance) ? 0 : (-1);
            setSelected(result == 0);
            return result != (-1);
        }
    }

    public final int getCornerRadius() {
        return cornerRadius;
    }

    // -----------------------------------------------------------------------------
    // Setters and getters
    // -----------------------------------------------------------------------------

    /**
     * Set arrow length
     *
     * @param len Length of arrow
     */
    public final void setArrowLength(int len) {
        this.arrowLength = len;
        rescale();
    }

    /**
     * Translate line - add a fixed offset to all midpoints
     *
     * @param dx X offset
     * @param dy Y offset
     */
    public final void translate2(int dx, int dy) {
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.length; i++) {
            points[i][0] += dx;
            points[i][1] += dy;
        }
    }

    /**
     * As with the start text, the label changes only after rebuildLabels.
     */
    public final void setEndText(String text) {
        this.endText = text;
    }

    /**
     * Split a line at the insert position by adding a midpoint.
     */
    public final void insertMidpoint() {
        if ((points == null) || (points.length == 0)) {
            points = new int[1][2];
            points[0][0] = startPoint[0] + (endPoint[0] - startPoint[0]) / 2;
            points[0][1] = startPoint[1] + (endPoint[1] - startPoint[1]) / 2;
        } else {
            int a[][] = new int[points.length + 1][2];
            if (insertIndex != -1) {
                for (int i = 0; i < insertIndex; i++) {
                    a[i] = points[i];
                }
                if (insertIndex == 0) {
                    // Example: start (0,0) and first midpoint (100,50) with insertIndex 0 give
                    // (50,25); integer division truncates odd halves toward zero.
                    a[insertIndex][0] = startPoint[0] + (points[insertIndex][0] - startPoint[0]) / 2;
                    a[insertIndex][1] = startPoint[1] + (points[insertIndex][1] - startPoint[1]) / 2;
                } else if (insertIndex == points.length) {
                    a[insertIndex][0] = points[insertIndex - 1][0] + (endPoint[0] - points[insertIndex - 1][0]) / 2;
                    a[insertIndex][1] = points[insertIndex - 1][1] + (endPoint[1] - points[insertIndex - 1][1]) / 2;
                } else {
                    a[insertIndex][0] = points[insertIndex - 1][0] + (points[insertIndex][0] - points[insertIndex - 1][0]) / 2;
                    a[insertIndex][1] = points[insertIndex - 1][1] + (points[insertIndex][1] - points[insertIndex - 1][1]) / 2;
                }
                if ((insertIndex + 1) < a.length) {
                    for (int i = insertIndex; i < points.length; i++)
                        a[i + 1] = points[i];
                }
            } else {
                // Without an insert position the point goes halfway between the last midpoint and
                // the end.
                System.arraycopy(points, 0, a, 0, points.length);
                a[points.length][0] = points[points.length - 1][0] + (endPoint[0] - points[points.length - 1][0]) / 2;
                a[points.length][1] = points[points.length - 1][1] + (endPoint[1] - points[points.length - 1][1]) / 2;
            }
            points = a;
        }
    }

    /**
     * Set corner radius for the line
     *
     * @param rs Corner radius
     */
    public final void setCornerRadius(int rs) {
        cornerRadius = rs;
        rescale();
    }

    /**
     * Change the line pattern
     *
     * @param pattern Line pattern
     */
    public final void setLinePattern(String pattern) {
        dashPattern = null;	// Use a solid pattern
        scaledDashPattern = null;
        if (pattern.startsWith("solid"))
            dashPattern = null;
        else {
            int pos1 = pattern.indexOf("(");
            int pos2 = pattern.indexOf(")");
            if ((pos1 < pos2) && (pos2 > 0)) {
                String dashStr = pattern.substring(pos1 + 1, pos2);
                StringTokenizer dtok = new StringTokenizer(dashStr, ",");
                float pattern1[] = new float[dtok.countTokens()];
                for (int i = 0; i < pattern1.length; i++)
                    pattern1[i] = Float.parseFloat(dtok.nextToken());
                dashPattern = pattern1;
                scaledDashPattern = new float[dashPattern.length];
            }
        }
        // rescale builds the scaled dash lengths and the DashPathEffect the next draw uses.
        rescale();
    }

    /**
     * Attach an end of this line to the junction of the start or the end
     * object found at this position.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @return Boolean indicating true if connection was made.
     */
    public boolean snapToJunction(int x, int y) {
        if (startObject != null) {
            int[] result = startObject.nearestHandle(x, y);
            if (result != null) {
                // The third element of the handle array is used as the junction id.
                startJunctionId = result[2];
                return true;
            }
        }
        if (endObject != null) {
            int[] result = endObject.nearestHandle(x, y);
            if (result != null) {
                endJunctionId = result[2];
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------------------
    // Utility methods
    // -----------------------------------------------------------------------------

    /**
     * Remove the midpoint before the insert position.
     */
    public final void removePoint() {
        if ((points == null) || (points.length <= 0))
            points = null;
        else {
            int[][] a = null;
            if (points.length > 1) {
                a = new int[points.length - 1][2];
                for (int i = 0; i < insertIndex - 1; i++)
                    a[i] = points[i];

                for (int i = insertIndex; i < points.length; i++) {
                    if ((i - 1) >= 0)
                        a[i - 1] = points[i];
                }
            }
            points = a;
        }
    }

    /**
     * Set width of the line
     *
     * @param width Line width
     */
    public final void setLineWidth(int width) {
        // Example: width 4 gives an inset base of 3, so line ends without arrowheads stop 3 units
        // short of their tip.
        lineWidth = width;
        arrowInsetBase = width / 2 + 1;
        rescale();
    }

    /**
     * Set start arrow head type
     *
     * @param type Arrow head variant number, see createArrowhead
     */
    public final void setStartArrowType(String type) {
        // Text that does not parse as an integer gives variant 0, meaning no arrowhead.
        int variant = 0;
        try {
            variant = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }
        startArrow = createArrowhead(variant, arrowLength, arrowSize, lineWidth, lineColor);
        rescale();
    }

    /**
     * End a drag.
     */
    public final void endDrag() {
        dragging = false;
    }

    /**
     * Set endpoint arrowhead type
     *
     * @param type Arrow head variant number, see createArrowhead
     */
    public final void setEndArrowType(String type) {
        int variant = 0;
        try {
            variant = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }

        endArrow = createArrowhead(variant, arrowLength, arrowSize, lineWidth, lineColor);
        rescale();
    }

    /**
     * Snap to junction.
     *
     * @param index Junction index
     */
    public final void setStartJunction(int index) {
        // The junction list entry is read by position, and its third element is used as the id.
        int[] t = (int[]) startObject.points.get(index);
        startJunctionId = t[2];
    }

    /**
     * Recompute the scaled sizes from the current zoom of the transform.
     */
    public final void rescale() {
        if (transform.zoomDirection >= 0) {
            // The int casts truncate: at zoom 0.5 a corner radius of 1 becomes 0, and at zoom 2 a
            // width of 2 becomes 4.
            scaledHandleSize = (int) (handleSize * transform.zoom);
            scaledHandleRadius = (int) (handleRadius * transform.zoom);
            scaledLineWidth = (int) (lineWidth * transform.zoom);
            scaledArrowLength = (int) (arrowLength * transform.zoom);
            scaledArrowSize = (int) (arrowSize * transform.zoom);
            scaledArrowInset = (int) (arrowInsetBase * transform.zoom);
            scaledCornerRadius = (int) (cornerRadius * transform.zoom);
            scaledFontSize = (int) (fontSize * transform.zoom);
            scaledLabelGap = (int) (labelGap * transform.zoom);
            scaledLabelOffset = (int) (labelOffset * transform.zoom);
            if (dashPattern != null) {
                for (int i = 0; i < dashPattern.length; i++) {
                    scaledDashPattern[i] = dashPattern[i] * transform.zoom;
                }
            }
            // Example: zoom 2 gives 20 / 2 = 10; zoom 4 gives 5, which the clamp below raises to
            // 10.
            scaledHitTolerance = (int) (hitTolerance / transform.zoom);
            // Arrowheads get the same factor, or its reciprocal, so they grow and shrink with the
            // line.
            if (startArrow != null)
                startArrow.scale(transform.zoom);
            if (endArrow != null)
                endArrow.scale(transform.zoom);

        } else {
            scaledHandleSize = (int) (handleSize / transform.zoom);
            scaledHandleRadius = (int) (handleRadius / transform.zoom);
            scaledLineWidth = (int) (lineWidth / transform.zoom);
            scaledArrowLength = (int) (arrowLength / transform.zoom);
            scaledArrowSize = (int) (arrowSize / transform.zoom);
            scaledArrowInset = (int) (arrowInsetBase / transform.zoom);
            scaledCornerRadius = (int) (cornerRadius / transform.zoom);
            scaledFontSize = (int) (fontSize / transform.zoom);
            scaledLabelGap = (int) (labelGap / transform.zoom);
            scaledLabelOffset = (int) (labelOffset / transform.zoom);
            if (dashPattern != null) {
                for (int i = 0; i < dashPattern.length; i++) {
                    scaledDashPattern[i] = dashPattern[i] / transform.zoom;
                }
            }

            scaledHitTolerance = (int) (hitTolerance * transform.zoom);

            if (startArrow != null)
                startArrow.scale(1.0f / transform.zoom);

            if (endArrow != null)
                endArrow.scale(1.0f / transform.zoom);
        }

        if (scaledHitTolerance < 10)
            scaledHitTolerance = 10;

        updateArrowShape();

        new CornerPathEffect(scaledCornerRadius);
        // The effect is rebuilt so the dash lengths follow the zoom, with a phase of 1.
        if (scaledDashPattern != null)
            dashEffect = new DashPathEffect(scaledDashPattern, 1);
        else
            dashEffect = null;

        // Rebuild the label bounding boxes

        textPaint.setTextSize(scaledFontSize);
        if (startLabel != null)
            startLabel.getBounds();
        if (endLabel != null)
            endLabel.getBounds();
    }

    /**
     * Snap the end of this line to the specified junction.
     *
     * @param index Junction index
     */
    public final void setEndJunction(int index) {
        int[] t = (int[]) endObject.points.get(index);
        endJunctionId = t[2];
    }

    /**
     * Deselect the terminating object
     */
    public final void deselectObjects() {
        if (startObject != null)
            startObject.setLocked(false);
        if (endObject != null)
            endObject.setLocked(false);
    }
}
