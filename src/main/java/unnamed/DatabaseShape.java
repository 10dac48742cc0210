/*
 * Builds a cylinder flowchart shape from a top cap arching above y = 0, vertical sides at x = 0
 * and 100, and a bottom cap arching below y = 60. It draws that outline in modes 0 and 1, plus one
 * extra mode-1 arc across the top. initialize then adds a text area and twelve connectors. Top and
 * bottom connectors come from intersecting vertical probes with the curved caps, while left and
 * right ones are placed straight at x = 0 and at the laid-out width. copy and fromJson share the
 * same construction and finishing steps as the other flowchart shapes, stamping "flw-database"
 * until fromJson overwrites it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseShape extends TextObject implements Drawable {

    /**
     * This constructor leaves keepAspectRatio unset, as does initialize.
     */
    @SuppressWarnings("unused")
    public DatabaseShape(int posX, int posY, int width, int height, int zIndex, int thickness, int roundRadius, int lineColor, String strokeStyle, int fillColor, int fillStyleIndex, int fontColor, String text, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, thickness, roundRadius, lineColor, strokeStyle, fillColor, fillStyleIndex, fontColor, text, mapper);
        type = "flw-database";
    }

    /**
     * Minimal constructor used by copy and fromJson.
     */
    private DatabaseShape(int posX, int posY, int width, int height, int zIndex, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, mapper);
        type = "flw-database";
    }

    @Override
    public final Shape copy() {
        // The copy is offset 30 left and 30 down from the original.
        DatabaseShape element = new DatabaseShape(posX - 30, posY + 30, width, height, zIndex, this.mapper);
        element.geometry.resizeTo(this.width, this.height);
        element.fillColor = this.fillColor;
        element.setFillStyle(this.getFillStyle());
        element.setAlpha(this.alpha);
        element.roundRadius = this.roundRadius;

        // A TextLabel is created only when there is non-empty text.
        if (this.text != null && this.text.length() > 0) {
            element.textRenderer = new TextLabel();
        }
        element.setFontSize(this.fontSize);
        element.setFontStyle(fontStyle);
        element.setFontFamily(this.fontFamily);
        element.setTextAlignVertical(this.getTextAlignVertical());
        element.setTextAlign(this.getTextAlign());
        // Size is applied before setText and again after rebuild.
        element.resize(this.width, this.height);
        element.setText(text);
        element.setZIndex(this.zIndex);
        element.fontColor = this.fontColor;
        element.lineSize = this.lineSize;
        element.lineColor = this.lineColor;
        // The original's container reference is shared.
        element.container = this.container;
        element.setLinePattern(this.getLinePattern());
        element.rebuild();
        element.resize(this.width, this.height);
        element.setThickness(0);
        return element;
    }

    /**
     * A missing required top-level key gives null. A missing line or fill object returns an
     * element that was never rebuilt.
     */
    public static DatabaseShape fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        DatabaseShape element = null;
        try {
            int posX = jsonObject.getInt("x");
            int posY = jsonObject.getInt("y");
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");
            int zIndex = jsonObject.getInt("z");
            int alpha = jsonObject.getInt("alpha");
            int radius = jsonObject.optInt("roundr");
            String type = jsonObject.getString("type");
            // An absent "snap" defaults to "center".
            String alignment = jsonObject.optString("snap");
            if (alignment.length() == 0) {
                alignment = "center";
            }

            jsonObject.optInt("alpha");

            element = new DatabaseShape(posX, posY, width, height, zIndex, mapper);
            element.type = type;
            element.roundRadius = radius;
            element.setAlignment(alignment);
            element.setAlpha(alpha);

            // The text block is optional, its keys fall back to empty or zero values, and the
            // alignment is lowercased.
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
            // An empty style keeps the existing line pattern.
            if (pattern != null && pattern.length() > 0) {
                element.setLinePattern(pattern);
            }
            element.lineColor = lineColor;
            element.lineSize = lineSize;

            JSONObject fill = jsonObject.getJSONObject("fill");
            int fillColor = fill.getInt("color");
            int fillStyle = fill.getInt("style");
            element.fillColor = fillColor;
            // rebuild comes after all styling, followed by the stored size and zero thickness.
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

        // Database icon
        path.addCurve(0, 0, 0, -10, 100, -10, 100, 0, null);
        path.addLine(100, 0, 100, 60, null);
        // By the same arithmetic the bottom cap bottoms out at y = 67.5.
        path.addCurve(100, 60, 100, 70, 0, 70, 0, 60, null);
        path.addLine(0, 60, 0, 0, null);
        path.setMode(0);
        float[] close = path.measure();
        path.setSize(close[0], close[1]);
        geometry.addPathAt(0, 0, path);
        path = new PathBuilder();
        path.addCurve(0, 0, 0, -10, 100, -10, 100, 0, null);
        path.addLine(100, 0, 100, 60, null);
        path.addCurve(100, 60, 100, 70, 0, 70, 0, 60, null);
        path.addLine(0, 60, 0, 0, null);
        path.setSize(close[0], close[1]);
        path.setMode(1);
        path.measure();
        geometry.addPath(path);
        path = new PathBuilder();
        // Same endpoints as the top cap but with controls at y = 10, so this arc dips to 7.5. Only
        // a mode-1 version of it is added.
        path.addCurve(0, 0, 0, 10, 100, 10, 100, 0, null);
        path.addMoveTo(0, 0, null);
        path.setSize(close[0], close[1]);
        path.setMode(1);
        path.measure();
        geometry.addPathAt(0, 0, path);

        // Text area
        path = new PathBuilder();
        // The text area from (5, 15) to (95, 55) sits below the inner arc's lowest point of 7.5
        // and above the body's bottom at 60.
        path.addPoint(5f, 15f, new byte[] { 1, 0 });
        path.addPoint(95f, 55f,  new byte[] { 2, 0 });
        path.setSize(close[0], close[1]);
        path.setMode(-1);
        path.measure();
        geometry.addTextArea(0, 0, path);
        geometry.layout();
        float [] result = geometry.getSize();
        float wid = result[0];
        float hig = result[1];

        // Create connectors
        int y = (int) wid >> 1;
        path = new PathBuilder();

        // Top
        float [] top = geometry.shape.outline.intersect((float)(y-15), -10, (float)(y-15), 30);
        path.addPoint((float)(y-15), top[1], null);
        addConnectionPoint(y-15, (int)top[1], 1, 0);

        top = geometry.shape.outline.intersect((float)(y), -10, (float)(y), 30);
        path.addPoint((float)(y), top[1], null);
        addConnectionPoint(y, (int)top[1], 2, 0);

        top = geometry.shape.outline.intersect((float)(y+15), -10, (float)(y+15), 30);
        path.addPoint((float)(y+15), top[1], null);
        addConnectionPoint(y+15, (int)top[1], 3, 1);

        // Right
        int midY = (int) (hig / 2.0F);
        path.addPoint((float)(wid), (float)(midY - 15), new byte[] { 2, 0 });
        addConnectionPoint((int) result[0], midY - 15, 4, 0);

        path.addPoint((float)(wid), (float)(midY), new byte[] { 2, 3 });
        addConnectionPoint((int) result[0], midY, 5, 0);

        path.addPoint((float)(wid), (float)(midY + 15), new byte[] { 2, 0 });
        addConnectionPoint((int) result[0], midY + 15, 6, 1);

        // Bottom
        int z = (int) hig;
        // Probes from y = 30 to 80 meet the bottom cap, near 67.5 at the centre, and run right to
        // left.
        float [] bottom = geometry.shape.outline.intersect((float)(y+15), (float)(30), (float)(y+15), 80);
        path.addPoint((float)(y+15), bottom[1], null);
        addConnectionPoint(y+15, (int) bottom[1], 7, 0);

        bottom = geometry.shape.outline.intersect((float)(y), (float)(30), (float)(y), 80);
        path.addPoint((float)(y), bottom[1], null);
        addConnectionPoint(y, (int) bottom[1], 8, 0);

        bottom = geometry.shape.outline.intersect((float)(y-15), (float)(30), (float)(y-15), 80);
        path.addPoint((float)(y-15), bottom[1], null);
        addConnectionPoint(y-15, (int) bottom[1], 9, 1);

        // Left
        int halfZ = z >> 1;
        path.addPoint((float)0, (float)(halfZ + 15), null);
        addConnectionPoint(0, halfZ + 15, 10, 0);

        path.addPoint((float)0, (float)(halfZ), null);
        addConnectionPoint(0, halfZ, 11, 0);

        path.addPoint((float)0, (float)(halfZ - 15), null);
        addConnectionPoint(0, halfZ - 15, 12, 1);

        path.measure();
        // The connector path takes the laid-out size.
        path.setSize(result[0], result[1]);
        geometry.addConnectors(path);

        geometry.getSize();
        // The final resizeTo applies the instance's own width and height.
        geometry.resizeTo(width, height);
    }
}
