/*
 * Defines a down-pointing arrow shape whose height moves only in whole grid steps. The
 * constructors fix the font size at 1, the alignment at left_top, the unit at 8 and the type at
 * arw-down. fromJson and copy then apply the stored or copied style fields. initialize lays out
 * the outline, an overlay copy, a text box and twelve connection points on a 40 by 40 reference
 * grid, then sets the geometry to the shape's own size. resize keeps a running remainder in a
 * field, so small drag steps add up until they reach a full unit, and buildMenu supplies the
 * button grids for the shape's menus.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class GridShape extends FilledArrow3 implements Drawable, MenuOwner {
    /**
     * Height change left over from earlier resize calls that did not add up to a whole unit. It
     * can be negative after shrinking and starts at zero for each new instance, copies included.
     */
    private int remainder = 0;

    /**
     * Takes the full style set from the caller, then overrides the font size, alignment and unit.
     * The type is always arw-down here, whereas fromJson replaces it with the stored type string.
     */
    public GridShape(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet sheet) {
        super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, sheet);
        this.fontSize = 1;
        setAlignment("left_top");
        setUnit(8);
        this.type = "arw-down";
    }

    /**
     * Bare constructor used by fromJson and copy, which set the style fields themselves after
     * construction.
     */
    private GridShape(int posX, int posY, int width, int height, int zIndex, DiagramSheet sheet) {
        super(posX, posY, width, height, zIndex, sheet);
        this.fontSize = 1;
        setUnit(8);
        setAlignment("left_top");
        this.type = "arw-down";
    }

    /**
     * Requires x, y, width, height, z, alpha and type; roundr and snap are optional, and an empty
     * or missing snap becomes center. A missing or mistyped top-level key returns null, because
     * the exception fires before the object exists. A later failure returns the shape as
     * configured so far, without rebuild or the final resize.
     */
    public static GridShape fromJson(JSONObject json, DiagramSheet sheet) {
        GridShape gridShape;
        JSONObject line;
        int lineColor;
        int posX;
        GridShape gridShape2 = null;
        try {
            posX = json.getInt("x");
            int posY = json.getInt("y");
            int w = json.getInt("width");
            int heightVal = json.getInt("height");
            int idx = json.getInt("z");
            int alpha = json.getInt("alpha");
            int r = json.optInt("roundr");
            String t = json.getString("type");
            String str = json.optString("snap");
            String snap = str.length() == 0 ? "center" : str;
            json.optInt("alpha");
            gridShape = new GridShape(posX, posY, w, heightVal, idx, sheet);
            try {
                gridShape.type = t;
                gridShape.roundRadius = r;
                gridShape.setAlignment(snap);
                gridShape.setAlpha(alpha);
                gridShape.readText(json);
                // posX and lineColor are reused as scratch variables: here they hold the line
                // color and line size, and further down the fill color and fill style.
                line = json.getJSONObject("line");
                posX = line.getInt("color");
                lineColor = line.getInt("size");
                String lineStyle = line.optString("style");
                // A missing or empty style keeps the line pattern set at construction.
                if (lineStyle != null && lineStyle.length() > 0) {
                    gridShape.setLinePattern(lineStyle);
                }
                gridShape.lineColor = posX;
                gridShape.lineSize = lineColor;
                JSONObject fill = json.getJSONObject("fill");
                posX = fill.getInt("color");
                lineColor = fill.getInt("style");
                gridShape.fillColor = posX;
                gridShape.setFillStyleIndex(lineColor);
                // rebuild runs only after line and fill are applied. The resize that follows goes
                // through this class's override, so the stored height is subject to grid snapping
                // and the minimum height.
                gridShape.rebuild();
                gridShape.resize(w, heightVal);
                gridShape.setThickness(0);
            } catch (JSONException e) {
                gridShape2 = gridShape;
                e.printStackTrace();
                gridShape = gridShape2;

                return gridShape;
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            gridShape = gridShape2;

            return gridShape;
        }

        return gridShape;
    }

    @Override
    public final ButtonGrid buildMenu(int buttonLayout, int density) {
        ButtonGrid buttonGrid = null;
        switch (buttonLayout) {
            case 1:
                buttonGrid = new ButtonGrid(3, 3);
                buttonGrid.setDensity(density);
                buttonGrid.setButton(0, 0, 1, "ui_button_clone");
                buttonGrid.setButton(1, 0, 2, "ui_button_resize");
                buttonGrid.setButton(2, 0, 3, "ui_button_zindex");
                buttonGrid.setButton(0, 1, 6, "ui_button_delete");
                buttonGrid.setButton(1, 1, 5, "ui_button_preference");
                buttonGrid.setButton(1, 2, 7, "ui_button_no");
                break;
            case 2:
                buttonGrid = new ButtonGrid(4, 3);
                buttonGrid.setDensity(density);
                buttonGrid.setButton(2, 0, 21, "ui_button_resize_vertical_add");
                // In layout 2 the resize button carries the code -1, while the vertical add,
                // subtract, empty and no buttons carry 21, 22, 25 and 26.
                buttonGrid.setButton(1, 1, -1, "ui_button_resize");
                buttonGrid.setButton(1, 2, 22, "ui_button_resize_vertical_sub");
                buttonGrid.setButton(2, 1, 25, "ui_button_empty");
                buttonGrid.setButton(2, 2, 26, "ui_button_no");
                break;
        }
        if (buttonGrid != null) {
            // Loading and layout happen only once every button is placed.
            buttonGrid.loadAndLayout();
        }
        return buttonGrid;
    }

    @Override
    public final void resize(int width, int height) {
        Log.d("setSize", new StringBuilder(String.valueOf(width)).append(" ").append(height).toString());
        // height changes only in whole grid steps; the rest is carried to the next call
        int delta = height - this.height;
        int pending = delta + this.remainder;
        // Integer division truncates toward zero, so the step has the sign of the pending change.
        // With a unit of 8, current height 40 and a request for 53, pending is 13, the step is 8
        // and 5 is carried. A later request 2 above the new height gives pending 7 and step 0, so
        // the height does not move. Shrinking by 13 gives step -8 and carry -5, and a unit of zero
        // would throw here.
        int step = unitValue * (pending / unitValue);
        this.remainder = pending - step;
        height = step + this.height;
        // Clamping to minHeight leaves the carried remainder untouched, so it still counts toward
        // the next call.
        if (height < minHeight) {
            height = minHeight;
        }
        super.resize(this.width, height);
    }

    @Override
    public final Shape copy() {
        // The copy is placed 30 left of and 30 below the source, with the source's sheet passed
        // in.
        GridShape o = new GridShape(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
        o.geometry.setSize(this.width, this.height);
        o.fillColor = this.fillColor;
        o.setFillStyle(getFillStyle());
        o.setAlpha(this.alpha);
        o.roundRadius = this.roundRadius;
        if (this.text != null && this.text.length() > 0) {
            // A fresh text label is made only when the source has non-empty text; otherwise the
            // field stays as construction left it.
            o.textRenderer = new TextLabel();
        }
        o.setFontSize(this.fontSize);
        o.setFontStyle(this.fontStyle);
        o.setFontFamily(this.fontFamily);
        o.setTextAlignVertical(getTextAlignVertical());
        o.setTextAlign(getTextAlign());
        // resize runs here before setText and again after rebuild, and both calls pass through the
        // grid snapping override.
        o.resize(this.width, this.height);
        o.setText(this.text);
        o.setZIndex(this.zIndex);
        o.fontColor = this.fontColor;
        o.lineSize = this.lineSize;
        o.lineColor = this.lineColor;
        o.container = this.container;
        o.setLinePattern(getLinePattern());
        o.rebuild();
        o.resize(this.width, this.height);
        o.setThickness(0);
        return o;
    }

    @Override
    public final String nextUnit() {
        // Stepping in either direction gives the same value as previousUnit.
        return previousUnit();
    }

    @Override
    public final void initialize() {
        // The outline lies on a 40 by 40 reference grid: a shaft from x 10 to 30 over y 0 to 10,
        // then a head from y 10 down to a tip at (20, 30), closed back to the start.
        PathBuilder basePath = new PathBuilder();
        this.geometry.addPaint(this.fillPaint);
        this.geometry.addPaint(this.linePaint);
        basePath.addLine(10.0f, 0.0f, 10.0f, 10.0f, new byte[0]);
        basePath.addLine(10.0f, 10.0f, 0.0f, 10.0f, new byte[0]);
        basePath.addLine(0.0f, 10.0f, 20.0f, 30.0f, new byte[0]);
        basePath.addLine(20.0f, 30.0f, 40.0f, 10.0f, new byte[0]);
        basePath.addLine(40.0f, 10.0f, 30.0f, 10.0f, new byte[0]);
        basePath.addLine(30.0f, 10.0f, 30.0f, 0.0f, new byte[0]);
        basePath.addLine(30.0f, 0.0f, 10.0f, 0.0f, new byte[0]);
        basePath.setTag(0);
        float[] size = new float[]{40.0f, 40.0f};
        basePath.setReferenceSize(size[0], size[1]);
        this.geometry.addPath(basePath);
        // The overlay traces the same outline but stops before the closing top edge and ends with
        // a flagged point at (10, 0). It carries tag 1, where the base outline has tag 0.
        PathBuilder overlayPath = new PathBuilder();
        overlayPath.addLine(10.0f, 0.0f, 10.0f, 10.0f, new byte[0]);
        overlayPath.addLine(10.0f, 10.0f, 0.0f, 10.0f, new byte[0]);
        overlayPath.addLine(0.0f, 10.0f, 20.0f, 30.0f, new byte[0]);
        overlayPath.addLine(20.0f, 30.0f, 40.0f, 10.0f, new byte[0]);
        overlayPath.addLine(40.0f, 10.0f, 30.0f, 10.0f, new byte[0]);
        overlayPath.addLine(30.0f, 10.0f, 30.0f, 0.0f, new byte[0]);
        overlayPath.addPoint(10.0f, 0.0f, new byte[]{(byte) 1, (byte) 4});
        overlayPath.setReferenceSize(size[0], size[1]);
        overlayPath.setTag(1);
        overlayPath.computeBounds();
        this.geometry.addPath(0.0f, 0.0f, overlayPath);
        // Tag -1 box from (30, 20) to (70, 40), registered as the text area against the 40 by 40
        // reference size.
        PathBuilder boundsPath = new PathBuilder();
        boundsPath.addPoint(30.0f, 20.0f, new byte[]{(byte) 1, (byte) 4});
        boundsPath.addPoint(70.0f, 40.0f, new byte[]{(byte) 2, (byte) 5});
        boundsPath.setReferenceSize(size[0], size[1]);
        boundsPath.setTag(-1);
        boundsPath.computeBounds();
        this.geometry.addTextArea(0.0f, 0.0f, boundsPath);
        // connection points, three on each side
        PathBuilder anchorPath = new PathBuilder();
        // With the 40-wide reference, midX is 20, so the top points sit at x 5, 20 and 35. Each
        // point is stored twice: in anchorPath for the geometry, and through addPoint with an
        // index from 1 to 12. The last addPoint argument is 1 only for the third point of each
        // side.
        int midX = ((int) size[0]) >> 1;
        anchorPath.addPoint((float) (midX - 15), 0.0f, new byte[]{(byte) 0, (byte) 4});
        addPoint(midX - 15, 0, 1, 0);
        anchorPath.addPoint((float) midX, 0.0f, new byte[]{(byte) 3, (byte) 4});
        addPoint(midX, 0, 2, 0);
        anchorPath.addPoint((float) (midX + 15), 0.0f, new byte[]{(byte) 0, (byte) 4});
        addPoint(midX + 15, 0, 3, 1);
        // Sides are walked clockwise: the right side at y 5, 20 and 35, the bottom at x 35, 20 and
        // 5, and the left at y 35, 20 and 5. The indices therefore follow the perimeter.
        int midY = (int) (size[1] / 2.0f);
        float f = midY - 15;
        anchorPath.addPoint(size[0], f, new byte[]{(byte) 2, (byte) 0});
        addPoint((int) size[0], midY - 15, 4, 0);
        anchorPath.addPoint(size[0], (float) midY, new byte[]{(byte) 2, (byte) 3});
        addPoint((int) size[0], midY, 5, 0);
        anchorPath.addPoint(size[0], (float) (midY + 15), new byte[]{(byte) 2, (byte) 0});
        addPoint((int) size[0], midY + 15, 6, 1);
        int bottom = (int) size[1];
        anchorPath.addPoint((float) (midX + 15), (float) bottom, new byte[]{(byte) 0, (byte) 5});
        addPoint(midX + 15, bottom, 7, 0);
        anchorPath.addPoint((float) midX, (float) bottom, new byte[]{(byte) 3, (byte) 5});
        addPoint(midX, bottom, 8, 0);
        anchorPath.addPoint((float) (midX - 15), (float) bottom, new byte[]{(byte) 0, (byte) 5});
        addPoint(midX - 15, bottom, 9, 1);
        int midLeftY = bottom >> 1;
        byte[] leftFlags = new byte[]{(byte) 1, (byte) 0};
        anchorPath.addPoint(0.0f, (float) (midLeftY + 15), leftFlags);
        addPoint(0, midLeftY + 15, 10, 0);
        anchorPath.addPoint(0.0f, (float) midLeftY, leftFlags);
        addPoint(0, midLeftY, 11, 0);
        anchorPath.addPoint(0.0f, (float) (midLeftY - 15), leftFlags);
        addPoint(0, midLeftY - 15, 12, 1);
        anchorPath.computeBounds();
        anchorPath.setReferenceSize(size[0], size[1]);
        this.geometry.addConnectors(anchorPath);
        // The geometry is set first to the reference size, then to the shape's current width and
        // height, and 40 by 40 is recorded as the default size.
        this.geometry.setSize((int) size[0], (int) size[1]);
        this.geometry.getSize();
        this.geometry.setSize(this.width, this.height);
        setDefaultSize(40, 40);
    }
}
