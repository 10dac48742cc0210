/*
 * Builds a rectangle with its top-left corner cut off, 100 by 60 in base units. fromJson rebuilds
 * an element from a JSON record, and copy clones an existing one. Both construct bare geometry,
 * assign style, text, line and fill, and end with rebuild, resize and setThickness(0). initialize
 * draws the outline twice and adds an inset diagonal stroke. It then places eleven anchors
 * straight onto the known edges before scaling the geometry to the element's size.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class CutCornerRectShape extends TextObject implements Drawable {

    /**
     * Passes every style value to the superclass in one call and sets only the type tag itself.
     */
    public CutCornerRectShape(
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
        type = "flw-card";        
    }

    /**
     * Bare constructor that fromJson and copy use before setting every other property.
     */
    private CutCornerRectShape(int x, int y, int width, int height, int z, DiagramSheet mapper) {
        super(x, y, width, height, z, mapper);
        type = "flw-card";    
    }

    /**
     * A missing required key (x, y, width, height, z, alpha, type, line or fill and their numbers)
     * is caught and printed. The caller then gets null if construction had not happened, or a
     * partly filled element otherwise.
     */
    public static CutCornerRectShape fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        CutCornerRectShape element = null;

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

            // optString returns an empty string for an absent snap key, which becomes center.
            if (textAlign.length() == 0) {
                textAlign = "center";
            }

            jsonObject.optInt("alpha");

            element = new CutCornerRectShape(posX, posY, width, height, z, mapper);
            // Overwrites the constructor's type tag with the stored one.
            element.type = type;
            element.roundRadius = roundRadius;
            element.setAlignment(textAlign);
            element.setAlpha(alpha);

            // text
            JSONObject textObj = jsonObject.optJSONObject("text");

            // Text settings are optional and their missing keys default to 0 or an empty string.
            if (textObj != null) {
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

            // A blank or absent style leaves the existing line pattern untouched.
            if (style != null && style.length() > 0) {
                element.setLinePattern(style);
            }

            element.lineColor = linecolor;
            element.lineSize = size;

            // fill			
            JSONObject fillObj = jsonObject.getJSONObject("fill");
            int fillcolor = fillObj.getInt("color");
            int fillstyle = fillObj.getInt("style");

            element.fillColor = fillcolor;
            // The fill style arrives as an index and goes through setFillStyleIndex rather than
            // setFillStyle.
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
    public final Shape copy() {
        // Shifted by -30 in x and +30 in y, so a source at (200, 40) is copied to (170, 70).
        CutCornerRectShape el = new CutCornerRectShape(posX - 30, posY + 30, width, height, zIndex, mapper);
        el.geometry.setSize(width, height);
        el.fillColor = fillColor;
        el.setFillStyle(getFillStyle());
        el.setAlpha(alpha);
        el.roundRadius = roundRadius;

        // textRenderer gets a new TextLabel only for non-empty text.
        if ((text != null) && (text.length() > 0)) {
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
        // The container reference is shared, not duplicated.
        el.container = container;
        el.setLinePattern(getLinePattern());
        // resize is called once before setText and again after rebuild, both with the source width
        // and height.
        el.rebuild();
        el.resize(width, height);
        el.setThickness(0);

        return el;
    }

    @Override
    public final void initialize() {
        PathBuilder oPathSegment1 = new PathBuilder();
        PathBuilder oPathSegment2 = new PathBuilder();
        PathBuilder oPathSegment3 = new PathBuilder();

        // -- part 1
        geometry.addPaint(fillPaint);
        geometry.addPaint(linePaint);

        // The first segment is the cut: a diagonal from (0,20) to (20,0). The top, right, bottom
        // and left edges then return to (0,20).
        oPathSegment1.addLine(0F, 20F, 20F, 0F, new byte[0]);
        oPathSegment1.addLine(20F, 0F, 100F, 0F, new byte[0]);
        oPathSegment1.addLine(100F, 0F, 100F, 60F, null);
        oPathSegment1.addLine(100F, 60F, 0F, 60F, null);
        oPathSegment1.addLine(0F, 60F, 0F, 20F, new byte[0]);

        oPathSegment1.setClosed(0);

        // The first two bounds values close this path and the two that follow.
        float[] apoints = oPathSegment1.computeBounds();

        oPathSegment1.lineTo(apoints[0], apoints[1]);
        geometry.addPath(0F, 0F, oPathSegment1);

        // -- part 2
        oPathSegment2.addLine(0F, 20F, 20F, 0F, new byte[0]);
        oPathSegment2.addLine(20F, 0F, 100F, 0F, new byte[0]);
        oPathSegment2.addLine(100F, 0F, 100F, 60F, null);
        oPathSegment2.addLine(100F, 60F, 0F, 60F, null);
        oPathSegment2.addLine(0F, 60F, 0F, 20F, new byte[0]);
        oPathSegment2.lineTo(apoints[0], apoints[1]);
        oPathSegment2.setClosed(1);
        oPathSegment2.getPoints();
        geometry.addPath(oPathSegment2);

        // -- part 3
        oPathSegment3.addVertex(5F, 5F, new byte[] { 1, 4 });
        oPathSegment3.addVertex(95F, 55F, new byte[] { 2, 5 });
        oPathSegment3.lineTo(apoints[0], apoints[1]);

        oPathSegment3.setClosed(-1);
        oPathSegment3.getPoints();
        geometry.addStroke(0F, 0F, oPathSegment3);
        geometry.clearPaths();

        float[] ai = geometry.getBounds();
        // Sizing the geometry to its own bounds and reading them again means the anchors below use
        // base dimensions.
        geometry.setSize((int) ai[0], (int) ai[1]);
        ai = geometry.getBounds();

        // Anchors
        PathBuilder oPathSegment4 = new PathBuilder();

        // With a base width of 100, centerX is 50 and the top anchors fall at x 35, 50 and 65,
        // beyond the 20-unit cut, so y 0 lies on the straight top edge.
        int centerX = (int) ai[0] >> 1;
        byte[] leftDir = new byte[] { 1, 0 };

        // top
        oPathSegment4.addVertex(centerX - 15, 0F, new byte[] { 0, 4 });
        addPoint(centerX - 15, 0, 1, 0);

        oPathSegment4.addVertex(centerX, 0F, new byte[] { 3, 4 });
        addPoint(centerX, 0, 2, 0);

        oPathSegment4.addVertex(centerX + 15, 0F, new byte[] { 0, 4 });
        addPoint(centerX + 15, 0, 3, 1);

        // right
        int centerY = (int) (ai[1] / 2F);
        oPathSegment4.addVertex(ai[0], centerY - 15, new byte[] { 2, 0 });
        addPoint((int) ai[0], centerY - 15, 4, 0);
        oPathSegment4.addVertex(ai[0], centerY, new byte[] { 2, 3 });
        addPoint((int) ai[0], centerY, 5, 0);
        oPathSegment4.addVertex(ai[0], centerY + 15, new byte[] { 2, 0 });
        addPoint((int) ai[0], centerY + 15, 6, 1);

        // bottom
        int bottom = (int) ai[1];
        oPathSegment4.addVertex(centerX + 15, bottom, new byte[] { 0, 5 });
        addPoint(centerX + 15, bottom, 7, 0);
        oPathSegment4.addVertex(centerX, bottom, new byte[] { 3, 5 });
        addPoint(centerX, bottom, 8, 0);
        oPathSegment4.addVertex(centerX - 15, bottom, new byte[] { 0, 5 });
        addPoint(centerX - 15, bottom, 9, 1);

        // left
        int y = bottom >> 1;
        oPathSegment4.addVertex(0F, y + 15, leftDir);
        addPoint(0, y + 15, 10, 0);
        oPathSegment4.addVertex(0F, y, leftDir);
        addPoint(0, y, 11, 0);

        oPathSegment4.getPoints();
        // The anchor path ends with a lineTo to the bounds corner before being handed to the
        // geometry.
        oPathSegment4.lineTo(ai[0], ai[1]);
        geometry.addAnchors(oPathSegment4);

        // The geometry is reset to base size before bounds are read, then set to the element's
        // width and height.
        geometry.setSize((int) ai[0], (int) ai[1]);
        geometry.getBounds();

        geometry.setSize(width, height);
    }
}
