/*
 * Defines a diamond-shaped diagram element that keeps its aspect ratio. Instances come from the
 * public constructor with full styling, from fromJson, which reads a serialized object, or from
 * copy, which clones an existing shape. fromJson and copy both build on the private constructor
 * and finish with rebuild, resize and setThickness(0). initialize lays out a background path, an
 * outline path, a handle path and four connection points in one unscaled frame, then scales the
 * geometry to the current width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowDecision extends TextObject implements Drawable {

    public FlowDecision(int x, int y, int width, int height, int zIndex,
            int lineSize, int roundRadius, int lineColor, String linePattern,
            int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagramContext)
    {
        super(x, y, width, height, zIndex, (byte) lineSize, roundRadius, lineColor,
                linePattern, fillColor, fillStyle, fontColor,
                text, diagramContext);
        // keepAspectRatio is set in both constructors, so instances from either creation path
        // carry the flag.
        this.keepAspectRatio = true;
        this.type = "flw-decision";
    }

    private FlowDecision(int x, int y, int width, int height, int z, DiagramSheet diagramContext) {
        super(x, y, width, height, z, diagramContext);
        this.keepAspectRatio = true;
        this.type = "flw-decision";
    }

    /**
     * Required keys read with getInt, getString or getJSONObject (geometry, z, alpha, type, and
     * color, size and style inside "line" and "fill") throw JSONException when missing. The
     * exception is printed and the method returns null if parsing failed before construction, or a
     * partly configured shape if it failed afterwards. Optional keys fall back to 0 or an empty
     * string.
     */
    public static FlowDecision fromJson(JSONObject json, DiagramSheet diagramContext) {
        FlowDecision decision = null;

        try {
            int x = json.getInt("x");
            int y = json.getInt("y");
            int width = json.getInt("width");
            int height = json.getInt("height");
            int z = json.getInt("z");
            int alpha = json.getInt("alpha");
            int roundr = json.optInt("roundr");
            String type = json.getString("type");
            String snap = json.optString("snap");
            // optString gives an empty string for a missing "snap", so a missing value and an
            // empty value both become "center".
            if (snap.length() == 0) {
                snap = "center";
            }
            json.optInt("alpha");

            decision = new FlowDecision(x, y, width, height, z, diagramContext);
            // The JSON "type" overrides the value set by the constructor.
            decision.type = type;
            decision.roundRadius = roundr;
            decision.setAlignment(snap);
            decision.setAlpha(alpha);

            JSONObject textJson = json.optJSONObject("text");
            if (textJson != null) {
                String textStr = textJson.optString("text");
                String fontFamily = textJson.optString("font_family");
                // Font size is stored under the text object's "height" key and font style under
                // "typeface".
                int fontSize = textJson.optInt("height");
                int fontStyle = textJson.optInt("typeface");
                String alignH = textJson.optString("align_horizontal").toLowerCase();
                int alignV = textJson.optInt("align_vertical");
                int textColor = textJson.optInt("color");


                decision.fontColor = textColor;
                decision.setFontSize(fontSize);
                decision.setFontStyle(fontStyle);
                decision.setTextAlign(alignH);
                decision.setFontFamily(fontFamily);
                decision.textAlignVertical = alignV;
                decision.setText(textStr);
            }

            JSONObject lineJson = json.getJSONObject("line");
            int lineColor = lineJson.getInt("color");
            int lineSize = lineJson.getInt("size");
            String stylePattern = lineJson.optString("style");
            // A pattern is applied only when "style" is non-empty; otherwise the constructor's
            // pattern stays.
            if (stylePattern != null && stylePattern.length() > 0) {
                decision.setLinePattern(stylePattern);
            }

            decision.lineColor = lineColor;
            decision.lineSize = lineSize;

            JSONObject fillJson = json.getJSONObject("fill");
            int fillColor = fillJson.getInt("color");
            int fillStyle = fillJson.getInt("style");

            decision.fillColor = fillColor;
            decision.setFillStyleIndex(fillStyle);

            // rebuild runs only after every style field is assigned, and resize then reapplies the
            // stored width and height.
            decision.rebuild();
            decision.resize(width, height);
            decision.setThickness(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return decision;
    }

    @Override
    public final Shape copy() {
        // The copy is offset by -30 in x and +30 in y, and shares this shape's size, z index and
        // diagram context.
        FlowDecision elem = new FlowDecision(posX - 30,  posY + 30, width, height, zIndex, mapper);
        elem.geometry.scaleTo(width, height);
        elem.fillColor = this.fillColor;
        elem.setFillStyle(this.getFillStyle());
        elem.setAlpha(this.alpha);
        elem.roundRadius = this.roundRadius;
        // A fresh TextLabel is assigned only when this shape has non-empty text; otherwise
        // textRenderer stays as the constructor left it.
        if (text != null && text.length() > 0) {
            elem.textRenderer = new TextLabel();
        }
        elem.setFontSize(this.fontSize);
        elem.setFontStyle(this.fontStyle);
        elem.setFontFamily(this.fontFamily);
        elem.setTextAlignVertical(this.getTextAlignVertical());
        elem.setTextAlign(this.getTextAlign());
        elem.resize(width, height);
        elem.setText(text);
        elem.setZIndex(zIndex);
        elem.fontColor = fontColor;
        elem.lineSize = this.lineSize;
        elem.lineColor = this.lineColor;
        // container is assigned by reference, so the copy points at the same container object as
        // the original.
        elem.container = container;
        elem.setLinePattern(getLinePattern());
        elem.rebuild();
        elem.resize(width, height);
        elem.setThickness(0);

        return elem;
    }

    @Override
    public final void initialize() {
        System.currentTimeMillis();
        // All paths share one frame with corners at (30,0), (60,30), (30,60) and (0,30). The p0
        // returned for the background is reused as the size of each later path.
        PathBuilder path = new PathBuilder();
        geometry.addStyle(fillPaint);
        geometry.addStyle(linePaint);

        // generate path for the background
        path.addLine(30,0, 60,30, null);
        path.addLine(60,30, 30,60, null);
        path.addLine(30,60, 0,30, null);
        path.addLine(0,30, 30,0, null);
        // Style 0 marks the background path, 1 the outline and -1 the handle path.
        path.setStyle(0);
        final float[] p0 = path.computeSize();
        path.setSize(p0[0], p0[1]);
        geometry.addShapePath(0,0, path);

        // generate path for normal state
        path = new PathBuilder();
        path.addLine(30,0, 60,30, null);
        path.addLine(60,30, 30,60, null);
        path.addLine(30,60, 0,30, null);
        path.addLine(0,30, 30,0, null);
        path.setSize(p0[0], p0[1]);
        path.setStyle(1);
        path.computeSize();
        geometry.addOutlinePath(path);

        // generate path for adjustment handle
        path = new PathBuilder();
        final byte pattern[] = {1, 4};

        path.addVertex(15, 15, null);
        final byte pattern2[] = {2, 5};
        path.addVertex(45, 45, null);
        path.setSize(p0[0], p0[1]);
        path.setStyle(-1);
        path.computeSize();
        geometry.addHandlePath(0,0, path);
        // build follows all drawing paths; connectors are then placed from the size getSize
        // returns.
        geometry.build();
        float []k = geometry.getSize();

        // connection points on the outline
        path = new PathBuilder();
        // Connection points go clockwise from the top, each added both as a vertex and through
        // addPoint with indices 1 to 4. For k = {60, 60}: dx = 30 gives (30,0); dy = 30 gives
        // (60,30); dy = 60 gives (30,60); then dx = 0 with dy >> 1 = 30 gives (0,30).
        int dx = (int)k[0] >> 1;
        path.addVertex((int) dx, 0, null);
        addPoint((int) dx, 0, 1, 1);
        int dy = (int)(k[1] / 2);
        path.addVertex(k[0], dy, null);
        addPoint((int)k[0], dy, 2, 0);
        dy = (int)k[1];
        path.addVertex((int) dx, dy, null);
        addPoint((int) dx, dy, 3, 1);
        dx = 0;
        path.addVertex(dx, (int)dy >> 1, null);
        addPoint(dx, ((int)dy >> 1), 4, 0);
        path.computeSize();
        path.setSize(k[0], k[1]);
        geometry.setConnectorPath(path);
        geometry.getSize();
        // Paths and connectors are all laid out in the unscaled frame before this single scale to
        // width and height.
        geometry.scaleTo(width, height);
    }
}
