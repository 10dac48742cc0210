/*
 * Builds a diagram element shaped as a rectangle whose right side is a single curve. fromJson
 * restores one from a serialized object and copy clones an existing one at an offset. Both go
 * through the private constructor and close with rebuild, resize and setThickness(0). initialize
 * draws the background, outline and handle paths in one unscaled frame and calls build. It then
 * places twelve connection points clockwise around the outline, finding those on the curved side
 * by intersecting horizontal segments with the built outline, and finally scales to width and
 * height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowDelay extends TextObject implements Drawable {

    public FlowDelay(int x, int y, int width, int height, int zIndex,
            int lineSize, int roundRadius, int lineColor, String linePattern,
            int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagramContext)
    {
        super(x, y, width, height, zIndex, (byte) lineSize, roundRadius, lineColor,
                linePattern, fillColor, fillStyle, fontColor,
                text, diagramContext);
        this.type = "flw-delay";
    }

    private FlowDelay(int x, int y, int width, int height, int z, DiagramSheet diagramContext) {
        super(x, y, width, height, z, diagramContext);
        this.type = "flw-delay";
    }

    /**
     * Any missing required key (geometry, z, alpha, type, or the "line" and "fill" objects with
     * their numbers) raises JSONException, which is printed. The result is then null or a partly
     * configured shape, depending on how far parsing got.
     */
    public static FlowDelay fromJson(JSONObject json, DiagramSheet diagramContext) {
        FlowDelay delay = null;

        try {
            int x = json.getInt("x");
            int y = json.getInt("y");
            int width = json.getInt("width");
            int height = json.getInt("height");
            int z = json.getInt("z");
            int alpha = json.getInt("alpha");
            // "roundr" is optional and becomes 0 when absent.
            int roundr = json.optInt("roundr");
            String type = json.getString("type");
            String snap = json.optString("snap");
            if (snap.length() == 0) {
                snap = "center";
            }
            json.optInt("alpha");

            delay = new FlowDelay(x, y, width, height, z, diagramContext);
            delay.type = type;
            delay.roundRadius = roundr;
            delay.setAlignment(snap);
            delay.setAlpha(alpha);

            JSONObject textJson = json.optJSONObject("text");
            if (textJson != null) {
                String textStr = textJson.optString("text");
                String fontFamily = textJson.optString("font_family");
                int fontSize = textJson.optInt("height");
                int fontStyle = textJson.optInt("typeface");
                // toLowerCase runs on the optString result, which is an empty string rather than
                // null when "align_horizontal" is missing.
                String alignH = textJson.optString("align_horizontal").toLowerCase();
                int alignV = textJson.optInt("align_vertical");
                int textColor = textJson.optInt("color");


                delay.fontColor = textColor;
                delay.setFontSize(fontSize);
                delay.setFontStyle(fontStyle);
                delay.setTextAlign(alignH);
                delay.setFontFamily(fontFamily);
                // Vertical alignment is assigned to the field directly, while the other text
                // settings go through setters.
                delay.textAlignVertical = alignV;
                delay.setText(textStr);
            }

            JSONObject lineJson = json.getJSONObject("line");
            int lineColor = lineJson.getInt("color");
            int lineSize = lineJson.getInt("size");
            String stylePattern = lineJson.optString("style");
            if (stylePattern != null && stylePattern.length() > 0) {
                delay.setLinePattern(stylePattern);
            }

            delay.lineColor = lineColor;
            delay.lineSize = lineSize;

            JSONObject fillJson = json.getJSONObject("fill");
            int fillColor = fillJson.getInt("color");
            int fillStyle = fillJson.getInt("style");

            delay.fillColor = fillColor;
            delay.setFillStyleIndex(fillStyle);

            // rebuild comes after lineColor, lineSize, fillColor and the fill style index are all
            // set.
            delay.rebuild();
            delay.resize(width, height);
            delay.setThickness(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return delay;
    }

    @Override
    public final Shape copy() {
        // The clone starts 30 units left of posX and 30 units past posY, with the same size, z
        // index and diagram context.
        FlowDelay elem = new FlowDelay(posX - 30,  posY + 30, width, height, zIndex, mapper);
        elem.geometry.scaleTo(width, height);
        elem.fillColor = this.fillColor;
        elem.setFillStyle(this.getFillStyle());
        elem.setAlpha(this.alpha);
        elem.roundRadius = this.roundRadius;
        if (text != null && text.length() > 0) {
            elem.textRenderer = new TextLabel();
        }
        elem.setFontSize(this.fontSize);
        elem.setFontStyle(this.fontStyle);
        elem.setFontFamily(this.fontFamily);
        elem.setTextAlignVertical(this.getTextAlignVertical());
        elem.setTextAlign(this.getTextAlign());
        // resize runs once before the text is set and again after rebuild at the end.
        elem.resize(width, height);
        elem.setText(text);
        elem.setZIndex(zIndex);
        elem.fontColor = fontColor;
        elem.lineSize = this.lineSize;
        elem.lineColor = this.lineColor;
        elem.container = container;
        elem.setLinePattern(getLinePattern());
        elem.rebuild();
        elem.resize(width, height);
        elem.setThickness(0);

        return elem;
    }

    @Override
    public final void initialize() {
        PathBuilder path = new PathBuilder();
        geometry.addStyle(fillPaint);
        geometry.addStyle(linePaint);

        // These byte arrays go to the matching segments of both the background and the outline, so
        // the two paths receive the same segment data.
        final byte[] fillStyle1 = {0, 0, 2, 4};
        final byte[] instruction0 = {2, 4, 2, 4, 2, 5, 2, 5};
        final byte[] instruction1 = {2, 5, 1, 5};
        final byte[] instruction2 = {1, 5, 1, 4};

        // generate path for the background
        path.addLine(    0, 0, 70, 0, fillStyle1);
        // The shape runs along the top from (0,0) to (70,0), curves through control points
        // (100,10) and (100,50) to (70,60), then returns along the bottom and left edges to (0,0).
        path.addCurve(70,  0, 100,  10,  100, 50,  70, 60, instruction0);
        path.addLine(70,  60, 0, 60, instruction1);
        path.addLine(0,   60, 0, 0, instruction2);
        path.setStyle(0);
        final float[] t = path.computeSize();

        // The computed size is truncated to whole units and reused for the outline and handle
        // paths, so all three share one frame.
        path.setSize((int)t[0], (int)t[1]);
        geometry.addShapePath(0,0, path);

        // generate path for normal state
        path = new PathBuilder();

        path.addLine(    0, 0, 70, 0, fillStyle1);
        path.addCurve(70,  0, 100,  10,  100, 50,  70, 60, instruction0);
        path.addLine(70,  60, 0, 60, instruction1);
        path.addLine(0,   60, 0, 0, instruction2);
        path.setSize((int)t[0], (int)t[1]);
        path.setStyle(1);
        path.computeSize();
        geometry.addOutlinePath(path);

        path = new PathBuilder();
        // generate path for adjustment handle
        byte pattern[] = {1, 4};
        path.addVertex(5, 5, pattern);
        final byte pattern2[] = {2, 5};
        // The second handle vertex sits 10 units in from the right and 5 up from the bottom of
        // that size.
        path.addVertex(t[0] - 10, t[1] - 5, pattern2);
        path.setSize((int)t[0], (int)t[1]);
        path.setStyle(-1);
        path.computeSize();
        geometry.addHandlePath(0,0, path);
        geometry.build();

        // k is the size after build; every connector below is derived from it.
        float []k = geometry.getSize();

        // connection points on the outline
        path = new PathBuilder();

        // Top points lie on y = 0 at dx - 15, dx and dx + 15; for k[0] = 100, dx = 50 gives x =
        // 35, 50 and 65.
        int dx = (int)k[0] / 2;
        byte line2[] = {0, 4};
        path.addVertex(dx - 15, 0, line2);
        addPoint(dx - 15, 0, 1, 0);
        path.addVertex(dx, 0.0f, new byte[]{3, 4});
        addPoint(dx, 0, 2, 0);
        path.addVertex(dx + 15, 0.0f, line2);
        addPoint(dx + 15, 0, 3, 1);
        int dy = (int)(k[1] / 2);
        // On the curved right side, x comes from intersecting the outline with a horizontal
        // segment from x = 50 to x = 110. That segment starts inside the shape and ends past the
        // curve. With k[1] = 60 the rows are y = 15, 30 and 45.
        float[] p = geometry.shape.outline.intersect(50, dy - 15, 110, dy - 15);
        byte line3[] = {2, 0};
        path.addVertex((int)p[0] + 1, dy - 15, line3);
        addPoint((int)p[0] + 1, dy - 15, 5, 0);
        p = geometry.shape.outline.intersect(50, dy, 110, dy);
        path.addVertex((int)p[0], dy, new byte[]{2, 3});
        addPoint((int)p[0], dy, 6, 0);
        p = geometry.shape.outline.intersect(50, dy + 15, 110, dy + 15);
        byte line4[] = {2, 0};
        path.addVertex((int)p[0] + 1, dy + 15, line4);
        addPoint((int)p[0] + 1, dy + 15, 7, 1);
        // Bottom points run right to left at y = k[1], keeping the clockwise order begun at the
        // top-left point.
        int bottom = (int)k[1];
        byte line5[] = {0, 5};
        path.addVertex(dx + 15, bottom, line5);
        addPoint(dx + 15, bottom, 8, 0);
        path.addVertex(dx, bottom, new byte[]{3, 5});
        addPoint(dx, bottom, 9, 0);
        byte line6[] = {0, 5};
        path.addVertex(dx - 15, bottom, line6);
        addPoint(dx - 15, bottom, 10, 1);
        byte line7[] = {0, 3};
        // dy is reset to half of bottom, and left points on x = 0 run upward from dy + 15 to dy -
        // 15; for a bottom of 60 that is y = 45, 30 and 15.
        dy = bottom / 2;
        byte line8[] = {1, 0};
        path.addVertex(0.0f, dy + 15, line8);
        addPoint(0, dy + 15, 11, 0);
        path.addVertex(0.0f, dy, new byte[]{1, 3});
        addPoint(0, dy, 12, 0);
        byte line9[] = {1, 0};
        path.addVertex(0.0f, dy - 15, line9);
        addPoint(0, dy - 15, 13, 1);

        // The connector path gets the full size k, and only afterwards is everything scaled to
        // width and height.
        path.setSize((int)k[0], (int)k[1]);
        path.computeSize();
        geometry.setConnectorPath(path);

        geometry.scaleTo(width, height);
    }
}
