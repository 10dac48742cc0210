/*
 * Defines a flowchart shape whose outline is a trapezoid, wide at the top and narrowing toward the
 * bottom, and which carries a text label. Shapes are built in one of three ways: the public
 * constructor with explicit styling, fromJson from a saved JSONObject, or copy from an existing
 * shape. initialize traces the outline in a 100 by 60 unit space. It builds a fill path, a stroke
 * path and a text box, then registers twelve connection points, three per edge. Both fromJson and
 * copy finish with the same rebuild, resize and setThickness(0) sequence.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowManualOperation extends TextObject implements Drawable {
    public FlowManualOperation(int x, int y, int w, int h, int depth, int lineSize, int roundr, int lineColor,
                               String lineStyle, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper) {
        super(x, y, w, h, depth, lineSize, roundr, lineColor, lineStyle, fillColor, fillStyle, fontColor, text, mapper);
        type = "flw-manual";
    }

    /**
     * Sets only geometry and depth. fromJson and copy fill in colour, font and line settings
     * afterwards.
     */
    private FlowManualOperation(int x, int y, int w, int h, int depth, DiagramSheet mapper) {
        super(x, y, w, h, depth, mapper);
        type = "flw-manual";
    }

    /**
     * getInt, getString and getJSONObject throw JSONException when a key is absent or has the
     * wrong type. This applies to x, y, width, height, z, alpha, type, line and fill. The catch
     * prints the trace and returns ret. ret is null if the failure comes before the constructor
     * runs, and otherwise holds a partly configured shape.
     */
    public static FlowManualOperation fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        FlowManualOperation ret = null;
        try {
            int x = jsonObject.getInt("x");
            int y = jsonObject.getInt("y");
            int w = jsonObject.getInt("width");
            int h = jsonObject.getInt("height");
            int depth = jsonObject.getInt("z");
            int alpha1 = jsonObject.getInt("alpha");
            int roundr = jsonObject.optInt("roundr");
            String type = jsonObject.getString("type");
            String alignment = jsonObject.optString("snap");
            // optString yields an empty string for a missing "snap", so a missing or empty value
            // falls back to "center".
            if (alignment.length() == 0)
                alignment = "center";
            jsonObject.optInt("alpha");
            ret = new FlowManualOperation(x, y, w, h, depth, mapper);
            // The stored type string replaces the one set by the constructor.
            ret.type = type;
            ret.roundRadius = roundr;
            ret.setAlignment(alignment);
            ret.setAlpha(alpha1);
            // The text block is optional, and each missing sub-key defaults to an empty string or
            // 0.
            JSONObject text = jsonObject.optJSONObject("text");
            if (text != null) {
                String value = text.optString("text");
                String family = text.optString("font_family");
                int size = text.optInt("height");
                int style = text.optInt("typeface");
                String align = text.optString("align_horizontal").toLowerCase();
                int valign = text.optInt("align_vertical");
                int fontColor = text.optInt("color");
                ret.fontColor = fontColor;
                ret.setFontSize(size);
                ret.setFontStyle(style);
                ret.setTextAlign(align);
                ret.setFontFamily(family);
                ret.textAlignVertical = valign;
                ret.setText(value);
            }
            JSONObject line = jsonObject.getJSONObject("line");
            int lcolor = line.getInt("color");
            int lsize = line.getInt("size");
            String lstyle = line.optString("style");
            // The optString call never returns null here, so the length test does the real
            // filtering. Only a non-empty style replaces the current line pattern.
            if (lstyle != null) {
                if (lstyle.length() > 0)
                    ret.setLinePattern(lstyle);
            }
            ret.lineColor = lcolor;
            ret.lineSize = lsize;
            JSONObject fill = jsonObject.getJSONObject("fill");
            int fcolor = fill.getInt("color");
            int fstile = fill.getInt("style");
            ret.fillColor = fcolor;
            ret.setFillStyleIndex(fstile);
            // rebuild runs only after every colour, line and fill field is assigned. The shape is
            // then resized to the stored width and height.
            ret.rebuild();
            ret.resize(w, h);
            ret.setThickness(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final Shape copy() {
        FlowManualOperation s = new FlowManualOperation(posX - 30, posY + 30, width, height,
                zIndex, mapper);
        s.geometry.setSize(width, height);
        s.fillColor = fillColor;
        s.setFillStyle(getFillStyle());
        s.setAlpha(alpha);
        s.roundRadius = roundRadius;
        // A fresh TextLabel is attached only when the source has non-empty text.
        if (text != null && text.length() > 0) {
            s.textRenderer = new TextLabel();
        }
        s.setFontSize(fontSize);
        s.setFontStyle(fontStyle);
        s.setFontFamily(fontFamily);
        s.setTextAlignVertical(getTextAlignVertical());
        s.setTextAlign(getTextAlign());
        s.resize(width, height);
        s.setText(text);
        s.setZIndex(zIndex);
        s.fontColor = fontColor;
        s.lineSize = lineSize;
        s.lineColor = lineColor;
        // The container reference is shared with the source, not duplicated.
        s.container = container;
        s.setLinePattern(getLinePattern());
        s.rebuild();
        s.resize(width, height);
        s.setThickness(0);
        return s;
    }

    @Override
    public final void initialize() {
        PathBuilder pb = new PathBuilder();
        geometry.setFillPaint(fillPaint);
        geometry.setLinePaint(linePaint);
        float[] lp;
        // The outline runs across the top from (0,0) to (100,0), in to (80,60), back along the
        // bottom to (20,60) and up to the start.
        pb.addSegment(0, 0, 100, 0, new byte[0]);
        pb.addSegment(100, 0, 80, 60, new byte[0]);
        pb.addSegment(80, 60, 20, 60, new byte[0]);
        pb.addSegment(20, 60, 0, 0, new byte[0]);
        pb.setMode(0);
        // The first two values of the converted array are appended as a trailing point, and the
        // same pair closes the stroke and text paths.
        lp = pb.toArray();
        pb.addPoint(lp[0], lp[1]);
        geometry.fillPath(0, 0, pb);
        // A new builder is used for the stroke because the fill builder has already been converted
        // and closed.
        pb = new PathBuilder();
        pb.addSegment(0, 0, 100, 0, new byte[0]);
        pb.addSegment(100, 0, 80, 60, new byte[0]);
        pb.addSegment(80, 60, 20, 60, new byte[0]);
        pb.addSegment(20, 60, 0, 0, new byte[0]);
        pb.addPoint(lp[0], lp[1]);
        pb.setMode(1);
        pb.toArray();
        geometry.strokePath(pb);

        pb = new PathBuilder();
        // The text box spans (20,5) to (80,55), inside the narrowest part of the trapezoid.
        pb.addPoint(20, 5, new byte[]{1, 4});
        pb.addPoint(80, 55, new byte[]{2, 5});
        pb.addPoint(lp[0], lp[1]);
        pb.setMode(-1);
        pb.toArray();
        geometry.drawPath(0, 0, pb);
        // After reset, the first two values from getPoints are passed to setSize as width and
        // height. The edge coordinates below are computed against that size.
        geometry.reset();
        lp = geometry.getPoints();
        geometry.setSize((int) lp[0], (int) lp[1]);
        lp = geometry.getPoints();
        // connection points along the top, right, bottom and left edges
        pb = new PathBuilder();
        int fpw = (int) lp[0];
        // With a width of 100, lpeX1 is 50, so the top points sit at x = 35, 50 and 65.
        int lpeX1 = fpw >> 1;
        pb.addPoint(lpeX1 - 15, 0, new byte[]{0, 4});
        addPoint(lpeX1 - 15, 0, 1, 0);
        pb.addPoint(lpeX1, 0, new byte[]{3, 4});
        addPoint(lpeX1, 0, 2, 0);
        pb.addPoint(lpeX1 + 15, 0, new byte[]{0, 4});
        addPoint(lpeX1 + 15, 0, 3, 1);
        int lpeY1 = (int) (lp[1] / 2);
        float cprev;
        float[] ic;
        // Each right-side point probes horizontally from x=50 to 110, and the code takes ic[0] as
        // the crossing x. At the 100 by 60 base size the mid height is 30. The slanted edge from
        // (100,0) to (80,60) is then crossed at x = 95, 90 and 85 for y = 15, 30 and 45.
        ic = geometry.owner.view.intersectLine(50, lpeY1 - 15, 110, lpeY1 - 15);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1 - 15, new byte[]{2, 0});
        addPoint((int) ic[0], lpeY1 - 15, 4, 0);
        ic = geometry.owner.view.intersectLine(50, lpeY1, 110, lpeY1);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1, new byte[]{2, 3});
        addPoint((int) ic[0], lpeY1, 5, 0);
        ic = geometry.owner.view.intersectLine(50, lpeY1 + 15, 110, lpeY1 + 15);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1 + 15, new byte[]{2, 0});
        addPoint((int) ic[0], lpeY1 + 15, 6, 1);
        // The bottom points use the full height, listed from right to left: x = 65, 50, 35 at y =
        // 60 for the base size.
        int lpeY2 = (int) lp[1];
        pb.addPoint(lpeX1 + 15, lpeY2, new byte[]{0, 5});
        addPoint(lpeX1 + 15, lpeY2, 7, 0);
        pb.addPoint(lpeX1, lpeY2, new byte[]{3, 5});
        addPoint(lpeX1, lpeY2, 8, 0);
        pb.addPoint(lpeX1 - 15, lpeY2, new byte[]{0, 5});
        addPoint(lpeX1 - 15, lpeY2, 9, 1);
        // This recomputes the mid height from the integer height, giving 30 again for a height of
        // 60.
        lpeY1 = lpeY2 >> 1;
        // The left probes run from x=-10 to 50 and are listed bottom-up. The edge from (20,60) to
        // (0,0) gives x = 15, 10 and 5 at y = 45, 30 and 15.
        ic = geometry.owner.view.intersectLine(-10, lpeY1 + 15, 50, lpeY1 + 15);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1 + 15, new byte[]{1, 0});
        addPoint((int) ic[0], lpeY1 + 15, 10, 0);
        ic = geometry.owner.view.intersectLine(-10, lpeY1, 50, lpeY1);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1, new byte[]{1, 0});
        addPoint((int) ic[0], lpeY1, 11, 0);
        ic = geometry.owner.view.intersectLine(-10, lpeY1 - 15, 50, lpeY1 - 15);
        cprev = ic[0];
        pb.addPoint(cprev, lpeY1 - 15, new byte[]{1, 0});
        addPoint((int) ic[0], lpeY1 - 15, 12, 1);
        pb.toArray();
        pb.addPoint(lp[0], lp[1]);
        geometry.setConnectionPath(pb);
        // The connection path is built at base size; this final call restores the shape's own
        // width and height.
        geometry.setSize(width, height);
    }
}
