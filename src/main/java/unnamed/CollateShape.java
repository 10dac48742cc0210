/*
 * Builds an hourglass-shaped flowchart element in a 60 by 60 outline: two triangles whose points
 * nearly meet at the centre. fromJson and copy both start from the geometry-only constructor. They
 * then set style, text, line and fill through inherited setters and fields, and finish with
 * rebuild, resize and setThickness(0). initialize lays out the outline in base units and adds an
 * inner diagonal stroke. It then finds ten anchors by crossing short probe segments with that
 * outline, and only afterwards sizes the geometry to the element.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollateShape extends TextObject {

    public CollateShape(
        int x,
        int y,
        int width,
        int height,
        int z,
        int lineSize,
        int roundRadius,
        int lineColor,
        String linePattern,
        int fillColor,
        int fillStyle,
        int fontColor,
        String text,
        DiagramSheet mapper) {
        super(x, y, width, height, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, mapper);
        type = "flw-collate";        
    }

    /**
     * Geometry-only constructor used by fromJson and copy, which apply all styling afterwards.
     */
    private CollateShape(int x, int y, int width, int height, int z, DiagramSheet mapper) {
        super(x, y, width, height, z, mapper);
        type = "flw-collate";
    }

    /**
     * Keys read with getInt, getString or getJSONObject are required. If one is missing, the
     * JSONException is printed and the result is null when the failure comes before construction.
     * If it fails in the line or fill block, the result is the partly configured element.
     */
    public static CollateShape fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        CollateShape element = null;

        try {
            final int posX = jsonObject.getInt("x");
            final int posY = jsonObject.getInt("y");
            final int width = jsonObject.getInt("width");
            final int height = jsonObject.getInt("height");
            final int z = jsonObject.getInt("z");
            final int alpha = jsonObject.getInt("alpha");
            final int roundRadius = jsonObject.optInt("roundr");
            final String type = jsonObject.getString("type");
            String textAlign = jsonObject.optString("snap");
            // An absent snap key yields an empty string, so alignment defaults to center.
            if(textAlign.length() == 0) {
                textAlign = "center";
            }
            jsonObject.optInt("alpha");
            element = new CollateShape(posX, posY, width, height, z, mapper);
            // The stored type string replaces the tag the constructor set.
            element.type = type;
            element.roundRadius = roundRadius;
            element.setAlignment(textAlign);
            element.setAlpha(alpha);
            // text
            JSONObject textObj = jsonObject.optJSONObject("text");
            // The text block is optional; inside it, missing keys become 0 or an empty string
            // rather than failing.
            if(textObj != null) {
                String text = textObj.optString("text");
                String fontFamily = textObj.optString("font_family");
                int fontSize = textObj.optInt("height");
                int fontStyle = textObj.optInt("typeface");
                String textAlignH = textObj.optString("align_horizontal").toLowerCase();
                int textAlignV = textObj.optInt("align_vertical");

                int color = textObj.optInt("color");

                element.fontColor = color;
                element.setFontSize(fontSize);
                element.setFontStyle(fontStyle);
                element.setTextAlign(textAlignH);
                element.setFontFamily(fontFamily);
                element.textAlignVertical = textAlignV;
                element.setText(text);
            }

            // line			
            JSONObject lineObj = jsonObject.getJSONObject("line");
            int linecolor = lineObj.getInt("color");
            int size = lineObj.getInt("size");
            String style = lineObj.optString("style");

            // Only a non-empty style replaces the line pattern; otherwise it is left as it was.
            if(style != null && style.length() > 0) {
                element.setLinePattern(style);
            }

            element.lineColor = linecolor;
            element.lineSize = size;

            // fill			
            JSONObject fillObj = jsonObject.getJSONObject("fill");
            int fillcolor = fillObj.getInt("color");
            int fillstyle = fillObj.getInt("style");

            element.fillColor = fillcolor;
            element.setFillStyleIndex(fillstyle);
            element.rebuild();
            element.resize(width, height);
            element.setThickness(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public final Shape copy()
    {
        // The copy is offset from the original: an element at (100, 50) yields one at (70, 80).
        CollateShape el = new CollateShape(posX - 30, posY + 30, width, height, zIndex, mapper);
        el.geometry.setSize(width, height);
        el.fillColor = fillColor;
        el.setFillStyle(getFillStyle());
        el.setAlpha(alpha);
        el.roundRadius = roundRadius;
        // A fresh TextLabel is created only when there is text; for null or empty text,
        // textRenderer is not assigned here.
        if(text != null && text.length() > 0) {
        	el.textRenderer = new TextLabel();
        }
        el.setFontSize(fontSize);
        el.setFontStyle(fontStyle);
        el.setFontFamily(fontFamily);

        el.setTextAlignVertical(getTextAlignVertical());
        el.setTextAlign(getTextAlign());
        el.resize(width, height);
        el.setText(text);
        el.setZIndex(zIndex);
        el.fontColor = fontColor;
        el.lineSize = lineSize;
        el.lineColor = lineColor;
        // Reference assignment: the copy sits in the same container object as the original.
        el.container = container;
        el.setLinePattern(getLinePattern());
        el.rebuild();
        el.resize(width, height);
        el.setThickness(0);
        return el;
    }

    @Override
    public final void initialize()
    {
        PathBuilder oPathSegment1 = new PathBuilder();
        PathBuilder oPathSegment2 = new PathBuilder();
        PathBuilder oPathSegment3 = new PathBuilder();

        // -- part 1
        geometry.addPaint(fillPaint);
        geometry.addPaint(linePaint);

        // Outline: top edge (0,0)-(60,0), down to a waist at (31,30), out to the bottom edge
        // (60,60)-(0,60), then back up through (29,30) to the start.
        oPathSegment1.addLine(0F, 0F, 60F, 0F, null);
        oPathSegment1.addLine(60F, 0F, 31F, 30F, null);
        oPathSegment1.addLine(31F, 30F, 60F, 60F, null);
        oPathSegment1.addLine(60F, 60F, 0F, 60F, null);
        oPathSegment1.addLine(0F, 60F, 29F, 30F, null);
        oPathSegment1.addLine(29F, 30F, 0F, 0F, null);

        oPathSegment1.setClosed(0);

        // Only the first two computed bounds values are used, as the closing lineTo target here
        // and in the next two paths.
        float[] apoints = oPathSegment1.computeBounds();
        oPathSegment1.lineTo(apoints[0], apoints[1]);
        geometry.addPath(0F, 0F, oPathSegment1);

        // -- part 2
        oPathSegment2.addLine(0F, 0F, 60F, 0F, null);
        oPathSegment2.addLine(60F, 0F, 31F, 30F, null);
        oPathSegment2.addLine(31F, 30F, 60F, 60F, null);
        oPathSegment2.addLine(60F, 60F, 0F, 60F, null);
        oPathSegment2.addLine(0F, 60F, 29F, 30F, null);
        oPathSegment2.addLine(29F, 30F, 0F, 0F, null);
        oPathSegment2.lineTo(apoints[0], apoints[1]);
        oPathSegment2.setClosed(1);
        oPathSegment2.getPoints();
        geometry.addPath(oPathSegment2);

        // -- part 3
        oPathSegment3.addVertex(12F, 12F, null);
        oPathSegment3.addVertex(48F, 48F, null);
        oPathSegment3.lineTo(apoints[0], apoints[1]);

        oPathSegment3.setClosed(-1);
        oPathSegment3.getPoints();
        geometry.addStroke(0F, 0F, oPathSegment3);
        geometry.clearPaths();

        float[] ai = geometry.getBounds();
        // Anchors are placed where probe segments cross the outline
        PathBuilder oPathSegment4 = new PathBuilder();
        // Halves the bounds width by shifting: a width of 60 gives centerX 30, so the top probes
        // run at x 15, 30 and 45.
        int centerX = (int) ai[0] >> 1;
        int x = centerX - 15;
        // Each top probe runs vertically from y -10 to 20, across the top edge, and points[1]
        // gives the y of the hit.
        float[] points = geometry.path.outline.intersect(x, -10F, x, 20F);
        oPathSegment4.addVertex(x, points[1], null);
        addPoint(x, (int)points[1], 1, 0);
        x = centerX;
        points = geometry.path.outline.intersect(x, -10F, x, 20F);
        oPathSegment4.addVertex(x, points[1], new byte[] {3, 4});
        addPoint(x, (int)points[1], 2, 0);
        x = centerX + 15;
        points = geometry.path.outline.intersect(x, -10F, x, 20F);
        oPathSegment4.addVertex(x, points[1], null);
        addPoint(x, (int)points[1], 3, 1);
        // The cast applies before the division, so a height of 60 gives 30. The right-side probes
        // then run at y 15 and 45, from x 30 to 80, across the slanted right edges; points[0]
        // supplies the x.
        int y = (int) ai[1] / 2;
        x = 30;
        points = geometry.path.outline.intersect(x, y-15, x + 50, y-15);
        oPathSegment4.addVertex(points[0], y-15, null);
        addPoint((int)points[0], y-15, 4, 0);
        points = geometry.path.outline.intersect(x, y+15, x + 50, y+15);
        oPathSegment4.addVertex(points[0], y+15, null);
        addPoint((int)points[0], y+15, 5, 1);
        x = centerX + 15;
        // Bottom probes span y 50 to 80 and go right to left, so the numbering passed to addPoint
        // keeps running clockwise.
        points = geometry.path.outline.intersect(x, 50, x, 80);
        oPathSegment4.addVertex(x, points[1], null);
        addPoint(x, (int)points[1], 6, 0);
        x = centerX;
        points = geometry.path.outline.intersect(x, 50, x, 80);
        oPathSegment4.addVertex(x, points[1], new byte[] {3, 5});
        addPoint(x, (int)points[1], 7, 0);
        x = centerX - 15;
        points = geometry.path.outline.intersect(x, 50, x, 80);
        oPathSegment4.addVertex(x, points[1], null);
        addPoint(x, (int)points[1], 8, 1);
        y = (int) ai[1] / 2;
        // Left probes at y 45 and 15: the first runs rightward from x -10, the second leftward
        // from x 30, and only the x of each hit is kept.
        x = -10;
        points = geometry.path.outline.intersect(x, y + 15, x + 40, y + 15);
        oPathSegment4.addVertex(points[0], y + 15, null);
        addPoint((int)points[0], y + 15, 9, 0);
        x = 30;
        points = geometry.path.outline.intersect(x, y - 15, x - 40, y - 15);
        oPathSegment4.addVertex(points[0], y - 15, null);
        addPoint((int)points[0], y - 15, 10, 1);
        oPathSegment4.getPoints();
        oPathSegment4.lineTo(ai[0], ai[1]);
        geometry.addAnchors(oPathSegment4);      
        geometry.getBounds();

        // Everything above uses base units; only here is the geometry set to the element's width
        // and height.
        geometry.setSize(width, height);
    }
}
