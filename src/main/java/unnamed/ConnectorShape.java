/*
 * Builds a circular flowchart connector. initialize draws a radius-30 circle twice, once in path
 * mode 0 and once in mode 1, adds an inner text box, and then places twelve connection points,
 * three per side, by intersecting short probe lines with the outline. copy and fromJson both start
 * from the private constructor, set the remaining fields, and finish with the same rebuild, resize
 * and setThickness(0) sequence. Both constructors stamp the type "flw-connector", but fromJson
 * then overwrites it with the stored type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorShape extends TextObject implements Drawable {

    /**
     * Unlike the private constructor, this one turns keepAspectRatio on at once; initialize sets
     * it again, so both construction routes end with it on.
     */
    @SuppressWarnings("unused")
    public ConnectorShape(int posX, int posY, int width, int height, int zIndex, int thickness, int roundRadius, int lineColor, String strokeStyle, int fillColor, int fillStyleIndex, int fontColor, String text, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, thickness, roundRadius, lineColor, strokeStyle, fillColor, fillStyleIndex, fontColor, text, mapper);
        keepAspectRatio = true;
        type = "flw-connector";
    }

    /**
     * Minimal constructor used by copy and fromJson, which fill in style, text and line settings
     * afterwards.
     */
    private ConnectorShape(int posX, int posY, int width, int height, int zIndex, DiagramSheet mapper) {
        super(posX, posY, width, height, zIndex, mapper);
        type = "flw-connector";
    }

    @Override
    public final Shape copy() {
        // The copy is offset 30 left and 30 down, so a shape at (200, 100) is copied to (170,
        // 130).
        ConnectorShape element = new ConnectorShape(posX - 30, posY + 30, width, height, zIndex, this.mapper);
        element.geometry.resizeTo(this.width, this.height);
        element.fillColor = this.fillColor;
        element.setFillStyle(this.getFillStyle());
        element.setAlpha(this.alpha);
        element.roundRadius = this.roundRadius;

        // A fresh TextLabel is created only when the original has non-empty text.
        if (this.text != null && this.text.length() > 0) {
            element.textRenderer = new TextLabel();
        }
        element.setFontSize(this.fontSize);
        element.setFontStyle(fontStyle);
        element.setFontFamily(this.fontFamily);
        element.setTextAlignVertical(this.getTextAlignVertical());
        element.setTextAlign(this.getTextAlign());
        // Size is applied before setText and again after rebuild, so both the text and the rebuilt
        // geometry see the copied dimensions.
        element.resize(this.width, this.height);
        element.setText(text);
        element.setZIndex(this.zIndex);
        element.fontColor = this.fontColor;
        element.lineSize = this.lineSize;
        element.lineColor = this.lineColor;
        // The container reference is shared with the original, not duplicated.
        element.container = this.container;
        element.setLinePattern(this.getLinePattern());
        element.rebuild();
        element.resize(this.width, this.height);
        element.setThickness(0);
        return element;
    }

    /**
     * If x, y, width, height, z, alpha or type is missing, JSONException is thrown before any
     * element exists, and null is returned. If the line or fill object is missing, the exception
     * comes after construction, and the partly set element is returned without rebuild, resize or
     * setThickness.
     */
    public static ConnectorShape fromJson(JSONObject jsonObject, DiagramSheet mapper) {
        ConnectorShape element = null;
        try {
            int posX = jsonObject.getInt("x");
            int posY = jsonObject.getInt("y");
            int width = jsonObject.getInt("width");
            int height = jsonObject.getInt("height");
            int zIndex = jsonObject.getInt("z");
            int alpha = jsonObject.getInt("alpha");
            int radius = jsonObject.optInt("roundr");
            String type = jsonObject.getString("type");
            // optString yields an empty string when "snap" is absent, so alignment then falls back
            // to "center".
            String alignment = jsonObject.optString("snap");
            if (alignment.length() == 0) {
                alignment = "center";
            }

            jsonObject.optInt("alpha");

            element = new ConnectorShape(posX, posY, width, height, zIndex, mapper);
            // The stored type replaces the "flw-connector" set by the constructor.
            element.type = type;
            element.roundRadius = radius;
            element.setAlignment(alignment);
            element.setAlpha(alpha);

            // The text block is optional. Inside it every key uses an opt getter, so absent keys
            // become empty strings or zeros, and align_horizontal is lowercased before
            // setTextAlign.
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
            // An empty style keeps whatever line pattern the constructor set.
            if (pattern != null && pattern.length() > 0) {
                element.setLinePattern(pattern);
            }
            element.lineColor = lineColor;
            element.lineSize = lineSize;

            JSONObject fill = jsonObject.getJSONObject("fill");
            int fillColor = fill.getInt("color");
            int fillStyle = fill.getInt("style");
            element.fillColor = fillColor;
            element.setFillStyleIndex(fillStyle);
            // rebuild runs only after the fill, line and text settings are in place, and is then
            // followed by the stored width and height.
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
        keepAspectRatio = true;
        // Initialize shape
        PathBuilder path = new PathBuilder();
        geometry.addPaint(this.fillPaint);
        geometry.addPaint(this.linePaint);

        // Draw connector circle
        path.addCurve(30, 0, 46.568542f, 0, 60, 13.4314575f, 60, 30, null);
        path.addCurve(60, 30, 60, 46.568542f, 46.568542f, 60, 30, 60, null);
        path.addCurve(30, 60, 13.4314575f, 60, 0, 46.568542f, 0, 30, null);
        path.addCurve(0, 30, 0, 13.4314575f, 13.4314575f, 0, 30, 0, null);
        path.setMode(0);
        // measure returns the outline's extent, which is reused as the size of the later paths so
        // they share one coordinate box.
        float[] close = path.measure();
        path.setSize(close[0], close[1]);
        geometry.addPathAt(0, 0, path);
        // A fresh builder holds the same circle for mode 1; the builder already handed to
        // addPathAt is not reused.
        path = new PathBuilder();
        path.addCurve(30, 0, 46.568542f, 0, 60, 13.4314575f, 60, 30, null);
        path.addCurve(60, 30, 60, 46.568542f, 46.568542f, 60, 30, 60, null);
        path.addCurve(30, 60, 13.4314575f, 60, 0, 46.568542f, 0, 30, null);
        path.addCurve(0, 30, 0, 13.4314575f, 13.4314575f, 0, 30, 0, null);
        path.setSize(close[0], close[1]);
        path.setMode(1);
        path.measure();
        geometry.addPath(path);

        // Text area
        path = new PathBuilder();
        // The text square from (12, 12) to (48, 48) lies inside the circle: each corner is about
        // 25.5 from the centre, against a radius of 30.
        path.addPoint(12f, 12f, null);
        path.addPoint(48f, 48f, null);
        path.setSize(close[0], close[1]);
        path.setMode(-1);
        path.measure();
        geometry.addTextArea(0, 0, path);
        geometry.layout();
        float [] result = geometry.getSize();
        float wid = result[0];
        // Create connectors
        int y = (int) wid >> 1;
        path = new PathBuilder();

        // Top
        float [] top = geometry.shape.outline.intersect((float)(y-15), -10, (float)(y-15), 30);
        path.addPoint((float)(y-15), top[1], null);
        // Indices run 1 to 12 clockwise from the top-left. The last argument is 1 only on the
        // third point of each side, and only each side's middle point carries a byte array.
        addConnectionPoint(y-15, (int)top[1], 1, 0);

        top = geometry.shape.outline.intersect((float)(y), -10, (float)(y), 30);
        path.addPoint((float)(y), top[1], new byte[] { 3, 4 });
        addConnectionPoint(y, (int)top[1], 2, 0);

        top = geometry.shape.outline.intersect((float)(y+15), -10, (float)(y+15), 30);
        path.addPoint((float)(y+15), top[1], null);
        addConnectionPoint(y+15, (int)top[1], 3, 1);

        // Right
        float [] right = geometry.shape.outline.intersect((float)(30), (float)(15), 80, (float)(15));
        path.addPoint(right[0], (float)(15), null);
        addConnectionPoint((int) right[0], 15, 4, 0);

        right = geometry.shape.outline.intersect((float)(30), (float)30, 80, (float)30);
        path.addPoint(right[0], (float)30, new byte[] { 2, 3 });
        addConnectionPoint((int) right[0], 30, 5, 0);

        right = geometry.shape.outline.intersect((float)(30), (float)(45), 80, (float)(45));
        path.addPoint(right[0], (float)(45), null);
        addConnectionPoint((int) right[0], 45, 6, 1);

        // Bottom
        float [] bottom = geometry.shape.outline.intersect((float)(y+15), (float)(30), (float)(y+15), 80);
        path.addPoint((float)(y+15), bottom[1], null);
        addConnectionPoint(y+15, (int) bottom[1], 7, 0);

        bottom = geometry.shape.outline.intersect((float)(y), (float)(30), (float)(y), 80);
        path.addPoint((float)(y), bottom[1], new byte[] { 3, 5 });
        addConnectionPoint(y, (int) bottom[1], 8, 0);

        bottom = geometry.shape.outline.intersect((float)(y-15), (float)(30), (float)(y-15), 80);
        path.addPoint((float)(y-15), bottom[1], null);
        addConnectionPoint(y-15, (int) bottom[1], 9, 1);

        // Left
        float [] left = geometry.shape.outline.intersect((float)(-10), (float)(45), (float)30, 45);
        path.addPoint(left[0], (float)45, null);
        addConnectionPoint((int) left[0], 45, 10, 0);

        left = geometry.shape.outline.intersect((float)(30), (float)30, (float)(-10), 30);
        path.addPoint(left[0], (float)30, new byte[] { 1, 3 });
        addConnectionPoint((int) left[0], 30, 11, 0);

        left = geometry.shape.outline.intersect((float)(30), (float)(15), (float)(-10), 15);
        path.addPoint(left[0], (float)15, null);
        addConnectionPoint((int) left[0], 15, 12, 1);

        path.measure();
        // The connector path takes the laid-out size rather than the mode-0 extent used above.
        path.setSize(result[0], result[1]);
        geometry.addConnectors(path);

        // The getSize result here is discarded; resizeTo then applies the instance's width and
        // height.
        geometry.getSize();
        geometry.resizeTo(width, height);
    }
}
