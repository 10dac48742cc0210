/*
 * Defines a flowchart shape drawn as a downward-pointing triangle with a text label, whose
 * resizing keeps its proportions. It is created through the public constructor, fromJson from a
 * saved JSONObject, or copy. Each route finishes with rebuild, resize and setThickness(0).
 * initialize works in fixed 60 by 52 coordinates. It builds fill, stroke and text-box paths,
 * records the aspect ratio, and registers ten connection points: the apex, then three points each
 * on the right, top and left edges.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowMerge extends TextObject implements Drawable {


    public FlowMerge(int x, int y, int w, int h, int depth, int lineSize, int roundr, int lineColor,
                     String lineStyle, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper) {
        super(x, y, w, h, depth, lineSize, roundr, lineColor, lineStyle, fillColor, fillStyle, fontColor, text, mapper);
        // Both constructors set keepAspectRatio, so every instance is created with its proportions
        // locked.
        keepAspectRatio = true;
        type = "flw-merge";
    }

    /**
     * Sets only geometry and depth. The style fields are assigned afterwards by fromJson or copy.
     */
    private FlowMerge(int x, int y, int w, int h, int depth, DiagramSheet mapper) {
        super(x, y, w, h, depth, mapper);
        keepAspectRatio = true;
        type = "flw-merge";
    }

    /**
     * A missing required key makes getInt, getString or getJSONObject throw JSONException. The
     * required keys are x, y, width, height, z, alpha, type, line.color, line.size, fill.color and
     * fill.style. After the trace is printed, the result is null if the failure comes before
     * construction, or a partly configured shape if it comes after.
     */
    public static FlowMerge fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        FlowMerge ret = null;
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
            // An absent "snap" reads as an empty string and becomes "center".
            if (alignment.length() == 0)
                alignment = "center";
            jsonObject.optInt("alpha");
            ret = new FlowMerge(x, y, w, h, depth, mapper);
            ret.type = type;
            ret.roundRadius = roundr;
            ret.setAlignment(alignment);
            ret.setAlpha(alpha1);
            // The text sub-object is optional; absent fields inside it default to an empty string
            // or 0.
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
            // optString returns an empty string rather than null for a missing key, so only a
            // non-empty style changes the pattern.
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
            // rebuild is deferred until all colour, line and fill fields are set. The resize then
            // applies the stored size.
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
        // The copy lands 30 units left of and 30 below the source: (100, 200) becomes (70, 230).
        FlowMerge s = new FlowMerge(posX - 30, posY + 30, width, height,
                zIndex, mapper);

        s.geometry.setSize(width, height);
        s.fillColor = fillColor;
        s.setFillStyle(getFillStyle());
        s.setAlpha(alpha);
        s.roundRadius = roundRadius;
        // A new TextLabel is created only for non-empty source text.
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
        // The copy refers to the same container object as the source.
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
        float ypos;
        //Triangle
        pb.addSegment(0, 0, 30, 52, null);
        pb.addSegment(30, 52, 60, 0, null);
        pb.addSegment(60, 0, 0, 0, null);
        pb.setMode(0);
        lp = pb.toArray();
        pb.addPoint((int) lp[0], (int) lp[1]);
        geometry.fillPath(0, 0, pb);

        pb = new PathBuilder();
        pb.addSegment(0, 0, 30, 52, null);
        pb.addSegment(30, 52, 60, 0, null);
        pb.addSegment(60, 0, 0, 0, null);
        pb.addPoint((int) lp[0], (int) lp[1]);
        pb.setMode(1);
        geometry.strokePath(pb);
        // The first two values of the converted fill array are used as width over height. For a 60
        // by 52 outline this ratio is about 1.154.
        aspectRatio = lp[0] / lp[1];
        //Lines
        pb = new PathBuilder();
        // The text box runs from (15,2) to (45,26), in the wide upper part of the triangle.
        pb.addPoint(15, 2, null);
        pb.addPoint(45, 26, null);
        pb.toArray();
        pb.setMode(-1);
        pb.addPoint((int) lp[0], (int) lp[1]);
        geometry.drawPath(0, 0, pb);

        // connection points: apex, right edge, top edge and left edge
        pb = new PathBuilder();
        pb.addPoint(30, 52, null);
        // Index 0 is the apex itself, so the apex needs no intersection probe.
        addPoint(30, 52, 0, 0);
        ypos = 11;
        float x1;
        float[] ic;
        // The right-edge probes run horizontally from x=30 to 80, and ic[0] is taken as the x of
        // the crossing. The edge from (30,52) to (60,0) satisfies x = 60 - 30y/52. That gives
        // about 53.65, 45 and 36.35 at y = 11, 26 and 41; the (int) cast then truncates these.
        ic = geometry.owner.view.intersectLine(30, ypos, 80, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        addPoint((int) ic[0], (int) ypos, 1, 0);
        ypos = 26;
        ic = geometry.owner.view.intersectLine(30, ypos, 80, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        addPoint((int) ic[0], (int) ypos, 2, 0);
        ypos = 41;
        ic = geometry.owner.view.intersectLine(30, ypos, 80, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        // The third point of each edge group is registered with a final argument of 1 and the
        // others with 0.
        addPoint((int) ic[0], (int) ypos, 3, 1);
        x1 = 45;
        float y1 = -10;
        float y2 = 10;
        // The top-edge probes run vertically from y=-10 to 10, and ic[1] is taken as the crossing
        // y. Against the top edge at y=0, this places points at x = 45, 30 and 15, from right to
        // left.
        ic = geometry.owner.view.intersectLine(x1, y1, x1, y2);
        pb.addPoint(x1, ic[1], null);
        addPoint((int) x1, (int) ic[1], 4, 0);
        x1 = 30;
        ic = geometry.owner.view.intersectLine(x1, y1, x1, y2);
        pb.addPoint(x1, ic[1], null);
        addPoint((int) x1, (int) ic[1], 5, 0);
        x1 = 15;
        ic = geometry.owner.view.intersectLine(x1, y1, x1, y2);
        pb.addPoint(x1, ic[1], null);
        addPoint((int) x1, (int) ic[1], 6, 1);

        ypos = 41;
        // The left-edge probes run from x=-10 to 30, listed bottom-up. The edge x = 30y/52 gives
        // about 23.65, 15 and 6.35 at y = 41, 26 and 11.
        ic = geometry.owner.view.intersectLine(-10, ypos, 30, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        addPoint((int) ic[0], (int) ypos, 7, 0);

        ypos = 26;
        ic = geometry.owner.view.intersectLine(-10, ypos, 30, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        addPoint((int) ic[0], (int) ypos, 8, 0);


        ypos = 11;
        ic = geometry.owner.view.intersectLine(-10, ypos, 30, ypos);
        x1 = ic[0];
        pb.addPoint(x1, ypos, null);
        addPoint((int) ic[0], (int) ypos, 9, 1);

        pb.addPoint((int) lp[0], (int) lp[1]);
        pb.setMode(-1);
        geometry.setConnectionPath(pb);
        // The connection path is built in triangle coordinates; the final setSize applies the
        // shape's own width and height.
        geometry.setSize(width, height);
    }
}
