/*
 * Builds a drum-shaped diagram element: a 100-by-60 band with curved left and right caps, plus a
 * second arc inside the right cap. fromJson and copy create it through the private constructor and
 * both end with rebuild, resize and setThickness(0). initialize adds the drum as background, its
 * outline, the inner arc as an extra shape path and a handle path, then calls build. It then finds
 * all twelve connection points by intersecting straight segments with the built outline, listing
 * them clockwise from the top-left, before scaling to width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowDirectAccess extends TextObject implements Drawable {

    public FlowDirectAccess(int x, int y, int width, int height, int zIndex,
            int lineSize, int roundRadius, int lineColor, String linePattern,
            int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagramContext)
    {
        super(x, y, width, height, zIndex, (byte) lineSize, roundRadius, lineColor,
                linePattern, fillColor, fillStyle, fontColor,
                text, diagramContext);
        this.type = "flw-direct.access";
    }

    private FlowDirectAccess(int x, int y, int width, int height, int z, DiagramSheet diagramContext) {
        super(x, y, width, height, z, diagramContext);
        this.type = "flw-direct.access";
    }

    /**
     * Missing required keys throw JSONException, which is printed; the caller gets null or a
     * partly configured element, depending on where parsing stopped. Keys read with opt methods
     * default to 0 or an empty string.
     */
    public static FlowDirectAccess fromJson(JSONObject json, DiagramSheet diagramContext) {
        FlowDirectAccess diagramElement = null;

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
            if (snap.length() == 0) {
                snap = "center";
            }
            json.optInt("alpha");

            diagramElement = new FlowDirectAccess(x, y, width, height, z, diagramContext);
            // The JSON "type" replaces the type string the constructor assigned.
            diagramElement.type = type;
            diagramElement.roundRadius = roundr;
            diagramElement.setAlignment(snap);
            diagramElement.setAlpha(alpha);

            JSONObject textJson = json.optJSONObject("text");
            // The text block is optional; without it no text, font or alignment value is changed
            // here.
            if (textJson != null) {
                String textStr = textJson.optString("text");
                String fontFamily = textJson.optString("font_family");
                int fontSize = textJson.optInt("height");
                int fontStyle = textJson.optInt("typeface");
                String alignH = textJson.optString("align_horizontal").toLowerCase();
                int alignV = textJson.optInt("align_vertical");
                int textColor = textJson.optInt("color");


                diagramElement.fontColor = textColor;
                diagramElement.setFontSize(fontSize);
                diagramElement.setFontStyle(fontStyle);
                diagramElement.setTextAlign(alignH);
                diagramElement.setFontFamily(fontFamily);
                diagramElement.textAlignVertical = alignV;
                diagramElement.setText(textStr);
            }

            JSONObject lineJson = json.getJSONObject("line");
            int lineColor = lineJson.getInt("color");
            int lineSize = lineJson.getInt("size");
            String stylePattern = lineJson.optString("style");
            // An empty or missing "style" leaves the constructor's line pattern in place.
            if (stylePattern != null && stylePattern.length() > 0) {
                diagramElement.setLinePattern(stylePattern);
            }

            diagramElement.lineColor = lineColor;
            diagramElement.lineSize = lineSize;

            JSONObject fillJson = json.getJSONObject("fill");
            int fillColor = fillJson.getInt("color");
            int fillStyle = fillJson.getInt("style");

            diagramElement.fillColor = fillColor;
            diagramElement.setFillStyleIndex(fillStyle);

            // rebuild comes after every field and setter above, followed by resize to the parsed
            // size.
            diagramElement.rebuild();
            diagramElement.resize(width, height);
            diagramElement.setThickness(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return diagramElement;
    }

    @Override
    public final Shape copy() {
        // The clone is offset by -30 in x and +30 in y and receives this element's size, z index
        // and diagram context.
        FlowDirectAccess elem = new FlowDirectAccess(posX - 30,  posY + 30, width, height, zIndex, mapper);
        elem.geometry.scaleTo(width, height);
        elem.fillColor = this.fillColor;
        elem.setFillStyle(this.getFillStyle());
        elem.setAlpha(this.alpha);
        elem.roundRadius = this.roundRadius;
        // A new TextLabel is created only for non-empty text.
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
        // The container reference is shared, so the copy and the original point to one container
        // object.
        elem.container = container;
        elem.setLinePattern(getLinePattern());
        elem.rebuild();
        elem.resize(width, height);
        elem.setThickness(0);

        return elem;
    }

    @Override
    public final void initialize() {
        // Fill paint is registered before line paint, ahead of every path.
        PathBuilder path = new PathBuilder();
        geometry.addStyle(fillPaint);
        geometry.addStyle(linePaint);

        // generate path for the background

        path.addLine(0, 0, 100, 0, null);
        // The right cap curves out from (100,0) through (110,0) and (110,60) to (100,60), and the
        // left cap mirrors it through (-10,60) and (-10,0). The drawing therefore extends left of
        // x = 0.
        path.addCurve(100,  0, 110, 0,  110, 60, 100, 60, null);
        path.addLine(100, 60, 0, 60, null);
        path.addCurve(0,   60, -10, 60, -10, 0, 0, 0, null);
        path.setStyle(0);
        // p0 from the background becomes the size of every later path, keeping all of them in one
        // frame.
        final float[] p0 = path.computeSize();

        path.setSize(p0[0], p0[1]);
        geometry.addShapePath(0,0, path);

        // generate path for normal state
        path = new PathBuilder();
        path.addLine(0, 0, 100, 0, null);
        path.addCurve(100,  0, 110, 0,  110, 60, 100, 60, null);
        path.addLine(100, 60, 0, 60, null);
        path.addCurve(0,   60, -10, 60, -10, 0, 0, 0, null);
        path.setSize(p0[0], p0[1]);
        path.setStyle(1);
        path.computeSize();
        geometry.addOutlinePath(path);

        path = new PathBuilder();
        // This path draws the inner arc of the right cap, from (100,0) bending left through (90,0)
        // and (90,60) to (100,60), then moves back to (100,0). It is added as a second shape path
        // using style 1.
        path.addCurve(100,  0, 90, 0,  90, 60, 100, 60, null);
        path.addMoveTo(100, 0, null);
        path.setSize(p0[0], p0[1]);
        path.setStyle(1);
        path.computeSize();
        geometry.addShapePath(0,0, path);
        path = new PathBuilder();

        // generate path for adjustment handle
        final byte pattern[] = {1, 4};

        path.addVertex(5, 5, pattern);
        final byte pattern2[] = {0, 5};
        // Handle vertices sit at (5,5) and (85,55) in the unscaled frame.
        path.addVertex(85, 55, pattern2);
        path.setSize(p0[0], p0[1]);
        path.setStyle(-1);
        path.computeSize();
        geometry.addHandlePath(0,0, path);
        // The connectors below call intersect on geometry.shape.outline, so they come after build.
        geometry.build();

        float []k = geometry.getSize();

        // connection points where lines from outside cross the outline
        path = new PathBuilder();
        // Top points: vertical segments from y = -10 to y = 30 at x = dx - 15, dx and dx + 15
        // cross the top edge, and t[1] is the crossing's y. For k[0] = 100, dx = 50 gives x = 35,
        // 50 and 65.
        int dx = (int)k[0] >> 1;
        int dy = -10;
        float[] t = geometry.shape.outline.intersect(dx - 15, dy, dx - 15, 30);
        path.addVertex(dx - 15, t[1], null);
        addPoint(dx - 15, (int) t[1], 1, 0);
        t = geometry.shape.outline.intersect(dx, dy, dx, 30);
        path.addVertex(dx, t[1], null);
        addPoint(dx, (int) t[1], 2, 0);
        t = geometry.shape.outline.intersect(dx + 15, dy, dx + 15, 30);
        path.addVertex(dx + 15, t[1], null);
        addPoint(dx + 15, (int) t[1], 3, 1);
        // Right points: horizontal segments from x = 50 to k[0] + 10 cross the right cap, and t[0]
        // gives x at rows dy - 15, dy and dy + 15.
        dy = (int)(k[1] / 2);
        t = geometry.shape.outline.intersect(50, dy - 15, k[0] + 10, dy - 15);
        path.addVertex(t[0], dy - 15, null);
        addPoint((int)t[0], dy - 15, 4, 0);
        t = geometry.shape.outline.intersect(50, dy, k[0] + 10, dy);
        path.addVertex(t[0], dy, null);
        addPoint((int)t[0], dy, 5, 0);
        t = geometry.shape.outline.intersect(50, dy + 15, k[0] + 10, dy + 15);
        path.addVertex(t[0], dy + 15, null);
        addPoint((int)t[0], dy + 15, 6, 1);
        dy = (int)k[1];
        // Bottom points use vertical segments from y = 30 to k[1] + 10 and run right to left,
        // continuing the clockwise order.
        t = geometry.shape.outline.intersect(dx + 15 , 30, dx + 15, k[1] + 10);
        path.addVertex(dx + 15, t[1], null);
        addPoint(dx + 15, (int)t[1], 7, 0);
        t = geometry.shape.outline.intersect(dx , 30, dx, k[1] + 10);
        path.addVertex(dx, t[1], null);
        addPoint(dx, (int)t[1], 8, 0);
        t = geometry.shape.outline.intersect(dx - 15 , 30, dx - 15, k[1] + 10);
        path.addVertex(dx - 15, t[1], null);
        addPoint(dx - 15, (int)t[1], 9, 1);

        // dy held k[1], so the shift halves it. For k[1] = 60 the left segments, from x = -10 to x
        // = 50, run at y = 45, 30 and 15, going upward.
        dy = dy >> 1;
        t = geometry.shape.outline.intersect(-10 , dy + 15, 50, dy + 15);
        path.addVertex(t[0], dy + 15, null);
        addPoint((int)t[0], dy + 15, 10, 0);
        t = geometry.shape.outline.intersect(-10 , dy, 50, dy);
        path.addVertex(t[0], dy, null);
        addPoint((int)t[0], dy, 11, 0);
        t = geometry.shape.outline.intersect(-10 , dy - 15, 50, dy - 15);
        path.addVertex(t[0], dy - 15, null);
        addPoint((int)t[0], dy - 15, 12, 1);

        // The connector path receives the overall size k, then the whole geometry is scaled to
        // width and height.
        path.computeSize();
        path.setSize(k[0], k[1]);
        geometry.setConnectorPath(path);

        geometry.getSize();
        geometry.scaleTo(width, height);
    }
}
