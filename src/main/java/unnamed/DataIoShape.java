/*
 * Builds a parallelogram flowchart shape with its top edge from (20, 0) to (100, 0) and its bottom
 * edge from (0, 60) to (80, 60). initialize draws the outline in path modes 0 and 1, adds a text
 * area, truncates the laid-out size to whole units, and then places twelve connectors. Top and
 * bottom connectors go straight onto the horizontal edges, while left and right ones come from
 * intersecting horizontal probes with the slanted sides. copy and fromJson go through the private
 * constructor and end with rebuild, resize and setThickness(0). Both constructors stamp
 * "flw-dataio", which fromJson overwrites with the stored type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataIoShape extends TextObject implements Drawable {

    /**
     * Unlike ConnectorShape, neither this constructor nor initialize sets keepAspectRatio.
     */
    @SuppressWarnings("unused")
    public DataIoShape(int posX, int posY, int width, int height, int zIndex, int thickness, int roundRadius, int lineColor, String strokeStyle, int fillColor, int fillStyleIndex, int fontColor, String text, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, thickness, roundRadius, lineColor, strokeStyle, fillColor, fillStyleIndex, fontColor, text, mapper);
        type = "flw-dataio";
    }

    /**
     * Minimal constructor for copy and fromJson, which set the remaining style afterwards.
     */
    private DataIoShape(int posX, int posY, int width, int height, int zIndex, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, mapper);
        type = "flw-dataio";
    }

    @Override
    public final Shape copy() {
        // The copy is offset 30 left and 30 down, so a shape at (50, 50) is copied to (20, 80).
        DataIoShape element = new DataIoShape(posX - 30, posY + 30, width, height, zIndex, this.mapper);
        element.geometry.resizeTo(this.width, this.height);
        element.fillColor = this.fillColor;
        element.setFillStyle(this.getFillStyle());
        element.setAlpha(this.alpha);
        element.roundRadius = this.roundRadius;

        // A TextLabel is created only when the original has non-empty text.
        if (this.text != null && this.text.length() > 0) {
            element.textRenderer = new TextLabel();
        }
        element.setFontSize(this.fontSize);
        element.setFontStyle(fontStyle);
        element.setFontFamily(this.fontFamily);
        element.setTextAlignVertical(this.getTextAlignVertical());
        element.setTextAlign(this.getTextAlign());
        // Size is applied before setText and again after rebuild, so the text and the rebuilt
        // geometry share the copied dimensions.
        element.resize(this.width, this.height);
        element.setText(text);
        element.setZIndex(this.zIndex);
        element.fontColor = this.fontColor;
        element.lineSize = this.lineSize;
        element.lineColor = this.lineColor;
        // The container reference is shared, not duplicated.
        element.container = this.container;
        element.setLinePattern(this.getLinePattern());
        element.rebuild();
        element.resize(this.width, this.height);
        element.setThickness(0);
        return element;
    }

    /**
     * A missing required top-level key gives null. A missing line or fill object returns the
     * partly set element without rebuild, resize or setThickness.
     */
    public static DataIoShape fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        DataIoShape element = null;
        try {
            int posX = jsonObject.getInt("x");
            int posY = jsonObject.getInt("y");
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");
            int zIndex = jsonObject.getInt("z");
            int alpha = jsonObject.getInt("alpha");
            int radius = jsonObject.optInt("roundr");
            String type = jsonObject.getString("type");
            // An absent "snap" becomes "center".
            String alignment = jsonObject.optString("snap");
            if (alignment.length() == 0) {
                alignment = "center";
            }

            jsonObject.optInt("alpha");

            element = new DataIoShape(posX, posY, width, height, zIndex, mapper);
            element.type = type;
            element.roundRadius = radius;
            element.setAlignment(alignment);
            element.setAlpha(alpha);

            // The text block is optional. Its keys default to empty strings or zeros, and the
            // horizontal alignment is lowercased.
            JSONObject text = jsonObject.optJSONObject("text");
            if (text != null) {
                String textStr = text.optString("text");
                String family = text.optString("font_family");
                int size = text.optInt("height");
                int style = text.optInt("typeface");
                String align = text.optString("align_horizontal").toLowerCase();
                int alignVertical = text.optInt("align_vertical");
                int textColor = text.optInt("color");
                element.fontColor = textColor;
                element.setFontSize(size);
                element.setFontStyle(style);
                element.setTextAlign(align);
                element.setFontFamily(family);
                element.textAlignVertical = alignVertical;
                element.setText(textStr);
            }

            JSONObject line = jsonObject.getJSONObject("line");
            int lineColor = line.getInt("color");
            int lineSize = line.getInt("size");
            String pattern = line.optString("style");
            // An empty style keeps the constructor's line pattern.
            if (pattern != null && pattern.length() > 0) {
                element.setLinePattern(pattern);
            }
            element.lineColor = lineColor;
            element.lineSize = lineSize;

            JSONObject fill = jsonObject.getJSONObject("fill");
            int fillColor = fill.getInt("color");
            int fillStyle = fill.getInt("style");
            element.fillColor = fillColor;
            // rebuild runs once fill, line and text settings are all set, followed by the stored
            // size.
            element.setFillStyleIndex(fillStyle);
            element.rebuild();
            element.resize(width, height);
            element.setThickness(0);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return element;
    }

    @Override
    public void initialize() {
        // Initialize shape
        PathBuilder path = new PathBuilder();
        geometry.addPaint(this.fillPaint);
        geometry.addPaint(this.linePaint);

        // DataIo icon
        path.addLine(20, 0, 100, 0, new byte[] { });
        path.addLine(100, 0, 80, 60, new byte[] { });
        path.addLine(80, 60, 0, 60, new byte[] { });
        path.addLine(0, 60, 20, 0, new byte[] { });
        path.setMode(0);
        // The outline's measured extent becomes the size of every later path.
        float[] close = path.measure();
        path.setSize(close[0], close[1]);
        geometry.addPathAt(0, 0, path);
        // A fresh builder repeats the same four edges for mode 1.
        path = new PathBuilder();
        path.addLine(20, 0, 100, 0, new byte[] { });
        path.addLine(100, 0, 80, 60, new byte[] { });
        path.addLine(80, 60, 0, 60, new byte[] { });
        path.addLine(0, 60, 20, 0, new byte[] { });
        path.setSize(close[0], close[1]);
        path.setMode(1);
        path.measure();
        geometry.addPath(path);

        // Text area
        path = new PathBuilder();
        // The text area from (20, 5) to (80, 55) stays inside the slanted sides. Unlike the
        // connector shape, its corners carry byte arrays.
        path.addPoint(20f, 5f, new byte[] { 1, 4});
        path.addPoint(80f, 55f, new byte[] { 2, 5});
        path.setSize(close[0], close[1]);
        path.setMode(-1);
        path.measure();
        geometry.addTextArea(0, 0, path);
        geometry.layout();
        float [] result = geometry.getSize();
        float wid = result[0];
        float hig = result[1];

        // Fix width and height
        geometry.resizeTo((int)wid, (int)hig);
        result = geometry.getSize();

        // Create connectors
        wid = result[0];
        hig = result[1];
        // Half the width: a width of 100 gives y = 50, so the top and bottom points sit at x = 35,
        // 50 and 65.
        int y = (int)wid >> 1;

        path = new PathBuilder();

        // Top
        path.addPoint((float)(y-15), 0, new byte[] { 0, 4 });
        addConnectionPoint(y-15, 0, 1, 0);

        path.addPoint((float)(y), 0, new byte[] { 3, 4 });
        addConnectionPoint(y, 0, 2, 0);

        path.addPoint((float)(y+15), 0, new byte[] { 0, 4 });
        addConnectionPoint(y+15, 0, 3, 1);

        // Right
        int midY = (int) (hig / 2.0F);
        // Probes from x = 50 to 110 hit the right side. At y = 15, the edge from (100, 0) to (80,
        // 60) is at x = 95.
        float [] right = geometry.shape.outline.intersect(50, (float)(midY - 15), 110, (float)(midY - 15));
        path.addPoint(right[0], (float)(midY - 15), new byte[] { 2, 0 });
        addConnectionPoint((int) right[0], midY - 15, 4, 0);

        right = geometry.shape.outline.intersect(50, (float)(midY), 110, (float)(midY));
        path.addPoint(right[0], (float)(midY), new byte[] { 2, 3 });
        addConnectionPoint((int) right[0], midY, 5, 0);

        right = geometry.shape.outline.intersect(50, (float)(midY + 15), 110, (float)(midY + 15));
        path.addPoint(right[0], (float)(midY + 15), new byte[] { 2, 0 });
        addConnectionPoint((int) right[0], midY + 15, 6, 1);

        // Bottom
        int z = (int)hig;
        // Bottom points sit directly at y = z and run right to left, keeping indices 7 to 9
        // clockwise.
        path.addPoint((float)(y+15), (float)(z), new byte[] { 0, 5 });
        addConnectionPoint(y+15, z, 7, 0);

        path.addPoint((float)(y), (float)(z), new byte[] { 3, 5 });
        addConnectionPoint(y, z, 8, 0);

        path.addPoint((float)(y-15), (float)(z), new byte[] { 0, 5 });
        addConnectionPoint(y-15, z, 9, 1);

        // Left
        int halfZ = z >> 1;
        // This one array instance is passed to all three left points.
        byte[] leftFlags = new byte[] { 1, 0 };
        float [] left = geometry.shape.outline.intersect((float)(-10), (float)(halfZ + 15), (float)(50), (float)(halfZ + 15));
        path.addPoint(left[0], (float)(halfZ + 15), leftFlags);
        addConnectionPoint((int) left[0], halfZ + 15, 10, 0);

        left = geometry.shape.outline.intersect((float)(-10), (float) (halfZ), (float)(50), (float) (halfZ));
        path.addPoint(left[0], (float) (halfZ), leftFlags);
        addConnectionPoint((int) left[0], halfZ, 11, 0);

        left = geometry.shape.outline.intersect((float)(-10), (float) (halfZ - 15), (float)(50), (float) (halfZ - 15));
        path.addPoint(left[0], (float) (halfZ - 15), leftFlags);
        addConnectionPoint((int) left[0], halfZ - 15, 12, 1);

        path.measure();
        // The connector path takes the truncated laid-out size read back earlier.
        path.setSize(result[0], result[1]);
        geometry.addConnectors(path);

        geometry.getSize();
        // The final resizeTo applies the instance's width and height.
        geometry.resizeTo(width, height);
    }
}
