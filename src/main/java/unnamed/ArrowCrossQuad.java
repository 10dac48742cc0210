/*
 * Implements a four-armed cross arrow shape drawn inside a 40 by 40 design box. Instances come
 * either from the public constructor or from fromJson, which constructs them privately and then
 * sets type, radius, alignment, alpha, text, line and fill before rebuilding paints and
 * refreshing. initialize registers the plus-shaped contour, a broken fill path, an inner stroke
 * and twelve perimeter connectors with the geometry object, then sets it to the real size. copy
 * returns an offset clone, and buildMenu gives the action grid for group 1 only.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArrowCrossQuad extends FilledArrow3 implements MenuOwner {

    public ArrowCrossQuad (int x, int y, int w, int h, int zindex, int line_size,
                            int curve_radius,
                            int line_color, String linestyle, int fill_color,
                            int fill_style, int font_color,
                            String text, DiagramSheet displayContext) {
        super (x, y, w, h, zindex, line_size, curve_radius, line_color, linestyle, fill_color, fill_style, font_color, text, displayContext);

        // Both constructors start with left_top alignment, but fromJson overwrites it with the
        // snap value or center.
        setAlignment("left_top");
        type = "arw-cross-quad";
    }

    private ArrowCrossQuad(int x, int y, int w, int h, int zindex, DiagramSheet context) {
        super(x, y, w, h, zindex, context);
        setAlignment("left_top");
        type = "arw-cross-quad";
    }

    /**
     * A missing required key (x, y, width, height, z, alpha, type, line color or size, fill color
     * or style) throws JSONException, which is printed but not rethrown. Before construction that
     * leaves null, and afterwards it returns a shape configured only up to the failing step.
     */
    public static ArrowCrossQuad fromJson(JSONObject e, DiagramSheet mapper) {
        ArrowCrossQuad shape = null;

        try {
            int pos_x = e.getInt("x");
            int pos_y = e.getInt("y");
            int wd = e.getInt("width");
            int hg = e.getInt("height");
            int zindex = e.getInt("z");
            int alpha = e.getInt("alpha");
            int cr = e.optInt("roundr");
            String cutstyle = e.getString("type");
            String transform = e.optString("snap");
            // An absent snap key reads as an empty string, so center is used.
            if ( transform.length() == 0 ) transform = "center";
            alpha = e.optInt("alpha");

            shape = new ArrowCrossQuad(pos_x, pos_y, wd, hg, zindex, mapper);
            shape.type = cutstyle;
            shape.roundRadius = cr;
            shape.setAlignment(transform);
            shape.setAlpha(alpha);

            shape.readText(e);

            JSONObject line_data = e.getJSONObject("line");
            int line_color = line_data.getInt("color");
            int line_size = line_data.getInt("size");
            String linestyle = line_data.optString("style");
            // Without a non-empty style the constructor's line pattern remains in place.
            if ( linestyle != null && linestyle.length() > 0 ) {
                shape.setLinePattern(linestyle);
            }
            shape.lineColor = line_color;
            shape.lineSize = line_size;

            JSONObject fill_data = e.getJSONObject("fill");
            int fill_color  = fill_data.getInt("color");
            int fill_style = fill_data.getInt("style");
            shape.fillColor = fill_color;
            shape.setFillStyleIndex(fill_style);
            // updatePaints has to follow the color and fill assignments so the paints match them,
            // and refresh(0) then redraws.
            shape.updatePaints();
            shape.refresh(0);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return shape;
    }

    public void handlePointer(int pointerX, int pointerY) {
        // no pointer handling
    }

    @Override
    public ButtonGrid buildMenu(int groupId, int sizeFactor) {
        ButtonGrid bar = null;

        switch (groupId) {
            case 1: {
                bar = new ButtonGrid(3,3);
                bar.setDensity(sizeFactor);
                bar.setButton(0,0, 1, "ui_button_clone");
                bar.setButton(1, 0, 3, "ui_button_zindex");

                bar.setButton(0,1, 6, "ui_button_delete");
                bar.setButton(1, 1, 5, "ui_button_preference");

                bar.setButton(1,2, 7, "ui_button_no");
                break;
            }

        }

        if ( bar != null ) {
            bar.loadAndLayout();
        }

        return  bar;
    }

    @Override
    public Shape copy() {
        // The clone is displaced by -30 in x and +30 in y, so a shape at (40, 60) copies to (10,
        // 90).
        int pos_x = posX - 30;
        int pos_y = posY + 30;
        int ww = width;
        int hh = height;

        ArrowCrossQuad shape = new ArrowCrossQuad(pos_x, pos_y, ww, hh, zIndex, mapper);
        shape.geometry.setDefaultSize(ww, hh);

        shape.fillColor = fillColor;
        shape.setFillStyle(getFillStyle());

        shape.setAlpha(alpha);
        shape.roundRadius = roundRadius;

        if ( text != null && text.length() > 0 ) {
            // A TextLabel is created only for non-empty text, and the font settings are copied
            // regardless.
            shape.textRenderer = new TextLabel();
        }

        shape.setFontSize(fontSize);
        shape.setFontStyle(fontStyle);
        shape.setFontFamily(fontFamily);
        shape.setTextAlignVertical(getTextAlignVertical());
        shape.setTextAlign(getTextAlign());
        ww = width;
        hh = height;
        shape.setText(text);
        shape.setZIndex(zIndex);

        shape.fontColor = fontColor;
        shape.lineSize = lineSize;
        shape.lineColor = lineColor;

        // The original's container reference is reused, so both shapes point to one container.
        shape.container = container;
        shape.setLinePattern(getLinePattern());
        // The style fields are all copied before updatePaints, so the refresh uses the copied
        // values.
        shape.updatePaints();
        ww = width;
        hh = height;
        shape.refresh(0);
        return shape;
    }

    public String getTitle() {
        // After fromJson this returns the stored JSON type rather than arw-cross-quad.
        return type;
    }

    @Override
    public void initialize() {

        PathBuilder path = new PathBuilder();

        geometry.setFillPaint(fillPaint);
        geometry.setLinePaint(linePaint);

        /*
         * Contour
         */
        path.addLine( 0, 30, 10, 30, new byte[]{});
        // Twelve segments trace a plus: arms 20 wide between 10 and 30 extend 10 units past the
        // central square to each edge of the box.
        path.addLine(10, 30, 10, 40, new byte[]{} );
        path.addLine(10, 40, 30, 40, new byte[]{} );
        path.addLine(30, 40, 30, 30, new byte[]{} );
        path.addLine(30, 30, 40, 30, new byte[]{});
        path.addLine(40, 30, 40, 10, new byte[]{} );
        path.addLine(40, 10, 30, 10, new byte[]{});
        path.addLine( 30, 10, 30, 0, new byte[]{});
        path.addLine(30, 0, 10, 0, new byte[]{});
        path.addLine( 10, 0, 10, 10, new byte[]{});
        path.addLine( 10, 10, 0, 10, new byte[]{} );
        path.addLine(0, 10, 0, 30, new byte[]{} );

        path.setDirection(0);
        float[] sizes = {40.0F, 40.0F};
        path.lineTo(sizes[0], sizes[1]);
        geometry.addPath(path);

        /*
         * filled inner
         */
        PathBuilder fill = new PathBuilder();

        // The fill repeats the contour vertices but restarts with moveTo at (30, 40), (40, 10) and
        // (10, 0), and a closing curveTo returns to (0, 30). Its direction is 1, against the
        // contour's 0.
        fill.addLine( 0, 30, 10, 30, new byte[]{});
        fill.addLine(10, 30, 10, 40, new byte[]{} );
        fill.addMoveTo( 30, 40, new byte[]{3, 5});
        fill.addLine(30, 40, 30, 30, new byte[]{} );
        fill.addLine(30, 30, 40, 30, new byte[]{});
        fill.addMoveTo( 40, 10, new byte[]{2, 3});
        fill.addLine(40, 10, 30, 10, new byte[]{});
        fill.addLine( 30, 10, 30, 0, new byte[]{});
        fill.addMoveTo(10, 0, new byte[]{3, 4});
        fill.addLine( 10, 0, 10, 10, new byte[]{});
        fill.addLine( 10, 10, 0, 10, new byte[]{} );
        fill.curveTo( 0, 30, new byte[]{1, 3});
        fill.lineTo(sizes[0], sizes[1]);
        fill.setDirection(1);

        fill.build();
        geometry.addPath(0,0, fill);

        /*
         * Inner stroke
         */

        PathBuilder inner = new PathBuilder();
        // These two points form a separate path with direction -1, added as a stroke path rather
        // than a fill.
        inner.addPoint(30, 20, new byte[]{1, 4});
        inner.addPoint(70, 40, new byte[]{2, 5});

        inner.lineTo(sizes[0], sizes[1]);
        inner.setDirection(-1);

        inner.build();
        geometry.addStrokePath(0, 0, inner);
        /*
         * Points
         */
        path = new PathBuilder();

        // mx is 20 for the 40-unit box, so m0 is 5 and m1 is 35, putting three points on each side
        // at its middle and 15 units either side.
        int mx = (int)sizes[0] >> 1;
        int m0 = mx - 15;
        int m1 = mx + 15;
        int my;

        // top
        path.addPoint(m0, 0, new byte[]{0, 4});
        // Each point is placed both in the connector path and through addPoint with an id from 1
        // to 12. The final argument is 1 only for the third point per side.
        addPoint(m0, 0,  1, 0);

        path.addPoint(mx, 0, new byte[]{3, 4});
        addPoint(mx, 0, 2, 0);

        path.addPoint(m1, 0, new byte[]{0, 4});
        addPoint(m1, 0, 3, 1);

        // right
        my = (int)(sizes[1] / 2);
        m0 = my - 15;
        m1 = my + 15;

        path.addPoint(sizes[0], m0, new byte[]{2, 0});
        addPoint((int)sizes[0], m0, 4, 0);

        path.addPoint(sizes[0], my, new byte[]{2, 3});
        addPoint((int)sizes[0], my, 5, 0);

        path.addPoint(sizes[0], m1, new byte[]{2, 0});
        addPoint((int)sizes[0], m1, 6, 1);

        // bottom
        m0 = mx + 15;
        // The bottom points run 35, 20, 5 in x, the reverse of the top, which keeps the ids going
        // around the perimeter in one direction.
        m1 = mx - 15;
        my = (int)sizes[1];

        path.addPoint(m0, my, new byte[]{0, 5});
        addPoint(m0, my, 7, 0);

        path.addPoint(mx, my, new byte[]{3, 5});
        addPoint(mx, my, 8, 0);

        path.addPoint(m1, my, new byte[]{0, 5});
        addPoint(m1, my, 9, 1);

        // left
        my = my >> 1;
        // Halving the bottom's my of 40 gives 20, so the left points land at y 35, 20 and 5.
        m0 = my + 15;
        m1 = my - 15;

        path.addPoint(0, m0, new byte[]{1, 0});
        addPoint(0, m0, 10, 0);

        path.addPoint(0, my, new byte[]{1, 0});
        addPoint(0, my, 11, 0);

        path.addPoint(0, m1, new byte[]{1, 0});
        addPoint(0, m1, 12, 1);

        path.build();

        path.lineTo(sizes[0], sizes[1]);
        geometry.addConnectors(path);
        // finish happens against the 40 by 40 design size, and only then is the default size reset
        // to this shape's width and height.
        geometry.setDefaultSize((int)sizes[0], (int)sizes[1]);
        geometry.finish();
        geometry.setDefaultSize(width, height);
    }
}
