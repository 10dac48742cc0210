/*
 * Builds a filled cross arrow figure for a diagram sheet, with a tab on its top side. There are
 * three ways to create one: the public constructor, which takes every style value; fromJson, which
 * reads a saved JSON object into a new instance; and copy, which duplicates a live shape. fromJson
 * and copy both call rebuild and then setThickness(0). initialize draws the outline, fill, stroke
 * and twelve connection anchors inside a fixed 40 by 40 reference box, then sets the geometry size
 * to the shape's real width and height. Resize requests do nothing, and the type 1 menu holds five
 * buttons.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArrowCrossUpShape
extends FilledArrow3
implements Drawable, MenuOwner {
    /**
     * Hands all position, size and style values up to FilledArrow3 and then sets the type tag.
     * fromJson and copy use the private six-argument form instead.
     */
    public ArrowCrossUpShape(final int nX, final int nY, final int nWidth, final int nHeight, final int nZIndex, final int nLineSize, final int nRoundRadius, final int nLineColor, final String nLinePattern, final int nFillColor, final int nFillStyle, final int nFontColor, final String nText, final DiagramSheet nMapper) {
        super(nX, nY, nWidth, nHeight, nZIndex, nLineSize, nRoundRadius, nLineColor, nLinePattern, nFillColor, nFillStyle, nFontColor, nText, nMapper);
        this.type = "arw-cross-up";

    }

    /**
     * Callers pass, in order, x, y, width, height and z index, and then the sheet.
     */
    private ArrowCrossUpShape(final int nWidth, final int nHeight, final int nSizeX, final int nSizeY, final int nPathCount, final DiagramSheet nMapper) {
        super(nWidth, nHeight, nSizeX, nSizeY, nPathCount, nMapper);
        this.type = "arw-cross-up";
    }

    /**
     * x, y, width, height, z, alpha and type are read with getInt or getString, so a missing or
     * mistyped key throws JSONException, which is caught and printed. If the exception comes
     * before construction, the result is null. If the "line" or "fill" object fails later, the
     * result is a partly configured shape. A missing "roundr" gives 0, and a missing or empty
     * "snap" gives "center".
     */
    public static ArrowCrossUpShape fromJson(final JSONObject root, final DiagramSheet nMapper) {
        ArrowCrossUpShape shape = null;
        try {
            int positionX = root.getInt("x");
            int positionY = root.getInt("y");
            int sizeX = root.getInt("width");
            int sizeY = root.getInt("height");
            int nZIndex = root.getInt("z");
            int nAlpha = root.getInt("alpha");
            int nRadius = root.optInt("roundr");
            String nType = root.getString("type");
            final String snap = root.optString("snap");
            String alignment = (snap.length() == 0) ? "center" : snap;
            root.optInt("alpha");
            shape = new ArrowCrossUpShape(positionX, positionY, sizeX, sizeY, nZIndex, nMapper);
            // The saved type string overrides the tag set by the constructor.
            shape.type = nType;
            shape.roundRadius = nRadius;

            shape.setAlignment(alignment);
            shape.setAlpha(nAlpha);
            shape.readText(root);

            JSONObject lineObject = root.getJSONObject("line");
            int nLineColor = lineObject.getInt("color");
            int nLineWeight = lineObject.getInt("size");
            String nPattern = lineObject.optString("style");
            // optString yields an empty string for a missing key, so the pattern changes only when
            // "style" has content.
            if (nPattern != null && nPattern.length() > 0) {
                shape.setLinePattern(nPattern);
            }
            shape.lineColor = nLineColor;
            shape.lineSize = nLineWeight;

            JSONObject fillObject = root.getJSONObject("fill");
            // The fill color and fill style reuse the locals nLineColor and positionX. After this
            // line, positionX is the fill style index, not x.
            nLineColor = fillObject.getInt("color");
            positionX = fillObject.getInt("style");
            shape.fillColor = nLineColor;
            shape.setFillStyleIndex(positionX);

            // Line and fill values are assigned before rebuild, and setThickness(0) comes after
            // it.
            shape.rebuild();
            shape.setThickness(0);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return shape;
    }

    @Override
    public final ButtonGrid buildMenu(int type, int nDensity) {
        ButtonGrid grid = null;
        switch (type) {
            case 1: {
                grid = new ButtonGrid(3, 3);
                grid.setDensity(nDensity);
                grid.setButton(0, 0, 1, "ui_button_clone");
                grid.setButton(1, 0, 3, "ui_button_zindex");
                grid.setButton(0, 1, 6, "ui_button_delete");
                grid.setButton(1, 1, 5, "ui_button_preference");
                grid.setButton(1, 2, 7, "ui_button_no");
            } break;
        }
        if (grid != null) {
            grid.loadAndLayout();
        }
        return grid;
    }

    @Override
    public final void resize(int nWidth, int nHeight) {
    }

    @Override
    public final Shape copy() {
        // The duplicate is shifted by -30 in x and +30 in y. For example, an original at (50, 80)
        // gives a clone at (20, 110).
        ArrowCrossUpShape clone = new ArrowCrossUpShape(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
        clone.geometry.setSize(this.width, this.height);
        clone.fillColor = this.fillColor;
        clone.setFillStyle(this.getFillStyle());
        clone.setAlpha(this.alpha);
        clone.roundRadius = this.roundRadius;
        // A TextLabel is attached only for non-empty source text. Null or empty text leaves the
        // clone's renderer as the constructor set it.
        if (this.text != null && this.text.length() > 0) {
            clone.textRenderer = new TextLabel();
        }
        clone.setFontSize(this.fontSize);
        clone.setFontStyle(this.fontStyle);
        clone.setFontFamily(this.fontFamily);
        clone.setTextAlignVertical(this.getTextAlignVertical());
        clone.setTextAlign(this.getTextAlign());
        int nWidth = this.width;
        int nHeight = this.height;
        clone.setText(this.text);
        clone.setZIndex(this.zIndex);
        clone.fontColor = this.fontColor;
        clone.lineSize = this.lineSize;
        clone.lineColor = this.lineColor;
        // The clone refers to the same container object as the original.
        clone.container = this.container;
        clone.setLinePattern(this.getLinePattern());
        // rebuild follows the copying of all style fields, and setThickness(0) runs last.
        clone.rebuild();
        nWidth = this.width;
        nHeight = this.height;
        clone.setThickness(0);
        return clone;
    }

    @Override
    public final String nextUnit() {
        return this.previousUnit();
    }

    @Override
    public final void initialize() {
        PathBuilder path = new PathBuilder();
        this.geometry.setFillPaint(this.fillPaint);
        this.geometry.setLinePaint(this.linePaint);
        path.addLine(0.0f, 30.0f, 40.0f, 30.0f, new byte[0]);
        path.addLine(40.0f, 30.0f, 40.0f, 10.0f, new byte[0]);
        path.addLine(40.0f, 10.0f, 30.0f, 10.0f, new byte[0]);
        path.addLine(30.0f, 10.0f, 30.0f, 0.0f, new byte[0]);
        path.addLine(30.0f, 0.0f, 10.0f, 0.0f, new byte[0]);
        path.addLine(10.0f, 0.0f, 10.0f, 10.0f, new byte[0]);
        path.addLine(10.0f, 10.0f, 0.0f, 10.0f, new byte[0]);
        path.addLine(0.0f, 10.0f, 0.0f, 30.0f, new byte[0]);
        path.setClosed(0);
        // pointFOut is the 40 by 40 reference size. Each builder is ended with an addLine to it,
        // and the anchors are placed relative to it.
        final float[] pointFOut = { 40.0f, 40.0f };
        path.addLine(pointFOut[0], pointFOut[1]);
        this.geometry.addPath(path);
        // The fill covers the same corners as the outline, split into line runs and moves, and
        // closes with a curve back to (0,30).
        PathBuilder fill = new PathBuilder();
        fill.addLine(0.0f, 30.0f, 40.0f, 30.0f, new byte[0]);
        fill.addMoveTo(40.0f, 10.0f, new byte[] { 2, 5 });
        fill.addLine(40.0f, 10.0f, 30.0f, 10.0f, new byte[0]);
        fill.addLine(30.0f, 10.0f, 30.0f, 0.0f, new byte[0]);
        fill.addMoveTo(10.0f, 0.0f, new byte[] { 3, 4 });
        fill.addLine(10.0f, 0.0f, 10.0f, 10.0f, new byte[0]);
        fill.addLine(10.0f, 10.0f, 0.0f, 10.0f, new byte[0]);
        fill.addCurve(0.0f, 30.0f, new byte[] { 1, 5 });
        fill.addLine(pointFOut[0], pointFOut[1]);
        fill.setClosed(1);
        fill.finish();
        this.geometry.addFill(0.0f, 0.0f, fill);
        PathBuilder stroke = new PathBuilder();
        stroke.addLine(30.0f, 20.0f, new byte[] { 1, 4 });
        stroke.addLine(40.0f + 30.0f, 20.0f + 20.0f, new byte[] { 2, 5 });
        stroke.addLine(pointFOut[0], pointFOut[1]);
        stroke.setClosed(-1);
        stroke.finish();
        this.geometry.addStroke(0.0f, 0.0f, stroke);
        // Connection anchors: three per side of the bounding box
        PathBuilder anchors = new PathBuilder();
        // With a half width of 20, the anchors are at x 5, 20 and 35 along the top and y 5, 20 and
        // 35 down the right edge (x 40). Along the bottom (y 40) they are at x 35, 20 and 5, and
        // up the left edge (x 0) at y 35, 20 and 5. Their numbers run 1 to 12 clockwise.
        int nHalfSizeX = (int)pointFOut[0] >> 1;
        anchors.addLine((float)(nHalfSizeX - 15), 0.0f, new byte[] { 0, 4 });
        this.addPoint(nHalfSizeX - 15, 0, 1, 0);
        anchors.addLine((float)nHalfSizeX, 0.0f, new byte[] { 3, 4 });
        this.addPoint(nHalfSizeX, 0, 2, 0);
        anchors.addLine((float)(nHalfSizeX + 15), 0.0f, new byte[] { 0, 4 });
        this.addPoint(nHalfSizeX + 15, 0, 3, 1);
        int nHalfSizeY = (int)(pointFOut[1] / 2.0f);
        anchors.addLine(pointFOut[0], (float)(nHalfSizeY - 15), new byte[] { 2, 0 });
        this.addPoint((int)pointFOut[0], nHalfSizeY - 15, 4, 0);
        anchors.addLine(pointFOut[0], (float)nHalfSizeY, new byte[] { 2, 3 });
        this.addPoint((int)pointFOut[0], nHalfSizeY, 5, 0);
        anchors.addLine(pointFOut[0], (float)(nHalfSizeY + 15), new byte[] { 2, 0 });
        this.addPoint((int)pointFOut[0], nHalfSizeY + 15, 6, 1);
        int n3sizeY = (int)pointFOut[1];
        anchors.addLine((float)(nHalfSizeX + 15), (float)n3sizeY, new byte[] { 0, 5 });
        this.addPoint(nHalfSizeX + 15, n3sizeY, 7, 0);
        anchors.addLine((float)nHalfSizeX, (float)n3sizeY, new byte[] { 3, 5 });
        this.addPoint(nHalfSizeX, n3sizeY, 8, 0);
        anchors.addLine((float)(nHalfSizeX - 15), (float)n3sizeY, new byte[] { 0, 5 });
        this.addPoint(nHalfSizeX - 15, n3sizeY, 9, 1);
        // This is the same half height of 20 as before, recomputed with a shift from the integer
        // height.
        nHalfSizeY = n3sizeY >> 1;
        anchors.addLine(0.0f, (float)(nHalfSizeY + 15), new byte[] { 1, 0 });
        this.addPoint(0, nHalfSizeY + 15, 10, 0);
        anchors.addLine(0.0f, (float)nHalfSizeY, new byte[] { 1, 0 });
        this.addPoint(0, nHalfSizeY, 11, 0);
        anchors.addLine(0.0f, (float)(nHalfSizeY - 15), new byte[] { 1, 0 });
        this.addPoint(0, nHalfSizeY - 15, 12, 1);
        anchors.finish();
        anchors.addLine(pointFOut[0], pointFOut[1]);
        this.geometry.addStroke(anchors);
        // The geometry is set to the 40 by 40 reference size and cleared before it takes the
        // shape's own width and height.
        this.geometry.setSize((int)pointFOut[0], (int)pointFOut[1]);
        this.geometry.clear();
        this.geometry.setSize(this.width, this.height);
    }
}
