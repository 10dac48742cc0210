/*
 * Defines a horizontal double-headed arrow shape that carries text. The only constructor is
 * private, so instances come from fromJson or copy. Both apply style fields after construction and
 * end with rebuild, resize and a zero thickness. initialize builds the outline, an overlay copy
 * and a text box, lets the geometry measure itself, and places twelve connection points from that
 * measured size rather than from a fixed reference. resize is not overridden here, so sizing
 * follows TextObject.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoundRectElement extends TextObject {
    /**
     * Only sets the type. fromJson replaces it with the stored type string, while copy keeps
     * arw-double-hor.
     */
    private RoundRectElement(int posX, int posY, int width, int height, int zIndex, DiagramSheet sheet) {
        super(posX, posY, width, height, zIndex, sheet);
        this.type = "arw-double-hor";
    }

    /**
     * Requires x, y, width, height, z, alpha, type, line and fill; roundr, snap and text are
     * optional, and an empty snap becomes center. A missing top-level key returns null, because
     * the failure comes before construction. A failure in the line or fill block returns the shape
     * with position, alpha and any text set, but without rebuild or the final resize.
     */
    public static RoundRectElement fromJson(JSONObject json, DiagramSheet sheet) {
        RoundRectElement roundRectElement;
        JSONObject textObj;
        RoundRectElement roundRectElement2 = null;
        try {
            String sn;
            int posX = json.getInt("x");
            int posY = json.getInt("y");
            int widthVal = json.getInt("width");
            int heightVal = json.getInt("height");
            int idx = json.getInt("z");
            int alphaVal = json.getInt("alpha");
            int round = json.optInt("roundr");
            String type = json.getString("type");
            String snap = json.optString("snap");
            if(snap.length() == 0) {
                sn= "center";
            }else{
                sn = snap;
            }
            json.optInt("alpha");
            roundRectElement = new RoundRectElement(posX, posY, widthVal, heightVal, idx, sheet);
            try {
                roundRectElement.type = type;
                roundRectElement.roundRadius = round;
                roundRectElement.setAlignment(sn);
                roundRectElement.setAlpha(alphaVal);
                String fontFamily;
                // Text settings come from an optional text object; without it, the font, alignment
                // and text stay at construction defaults. Each inner key is optional, so a missing
                // height or typeface reads as 0 and a missing align_horizontal as an empty string
                // before lowercasing.
                JSONObject textInfo = json.optJSONObject("text");
                if (textInfo != null) {
                    String text = textInfo.optString("text");
                    fontFamily = textInfo.optString("font_family");
                    int fontSize = textInfo.optInt("height");
                    int style = textInfo.optInt("typeface");
                    String textAlignHor= textInfo.optString("align_horizontal").toLowerCase();
                    int textAlignVert = textInfo.optInt("align_vertical");
                    roundRectElement.fontColor = textInfo.optInt("color");
                    roundRectElement.setFontSize(fontSize);
                    roundRectElement.setFontStyle(style);
                    roundRectElement.setTextAlign(textAlignHor);
                    roundRectElement.setFontFamily(fontFamily);
                    // The vertical alignment is written straight to the field, while the
                    // horizontal one goes through setTextAlign.
                    roundRectElement.textAlignVertical = textAlignVert;
                    roundRectElement.setText(text);
                }
                textObj = json.getJSONObject("line");
                int lineColor = textObj.getInt("color");
                int lineSize = textObj.getInt("size");
                String lineStyle = textObj.optString("style");
                // An empty style keeps the line pattern set at construction.
                if (lineStyle != null && lineStyle.length() > 0) {
                    roundRectElement.setLinePattern(lineStyle);
                }
                roundRectElement.lineColor = lineColor;
                roundRectElement.lineSize = lineSize;
                JSONObject fill = json.getJSONObject("fill");
                int fillColor = fill.getInt("color");
                int fillStyle = fill.getInt("style");
                roundRectElement.fillColor = fillColor;
                roundRectElement.setFillStyleIndex(fillStyle);
                // rebuild runs only after line and fill are set; the stored size is then applied
                // and the thickness cleared.
                roundRectElement.rebuild();
                roundRectElement.resize(widthVal, heightVal);
                roundRectElement.setThickness(0);
            } catch (JSONException e) {
                roundRectElement2 = roundRectElement;
                e.printStackTrace();
                roundRectElement = roundRectElement2;


                return roundRectElement;
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            roundRectElement = roundRectElement2;

            return roundRectElement;
        }
        return roundRectElement;
    }

    @Override
    public final Shape copy() {
        // Placed 30 left of and 30 below the source. The type is not copied, so the copy is
        // arw-double-hor even if the source was loaded with another type string.
        RoundRectElement o = new RoundRectElement(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
        o.geometry.setSize(this.width, this.height);
        o.fillColor = this.fillColor;
        o.setFillStyle(getFillStyle());
        o.setAlpha(this.alpha);
        o.roundRadius = this.roundRadius;
        // A new text label is made only for non-empty text.
        if (this.text != null && this.text.length() > 0) {
            o.textRenderer = new TextLabel();
        }
        o.setFontSize(this.fontSize);
        o.setFontStyle(this.fontStyle);
        o.setFontFamily(this.fontFamily);
        o.setTextAlignVertical(getTextAlignVertical());
        o.setTextAlign(getTextAlign());
        // resize is applied before setText and again after rebuild.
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
    public final void initialize() {
        // The outline spans x 0 to 100 and y 0 to 60. One head runs from the left tip (0, 30) to x
        // 30 and the other from x 70 to the right tip (100, 30), joined by a shaft between y 15
        // and 45.
        PathBuilder basePath = new PathBuilder();
        this.geometry.addPaint(this.fillPaint);
        this.geometry.addPaint(this.linePaint);
        basePath.addLine(0.0f, 30.0f, 30.0f, 0.0f, new byte[0]);
        basePath.addLine(30.0f, 0.0f, 30.0f, 15.0f, new byte[0]);
        basePath.addLine(30.0f, 15.0f, 70.0f, 15.0f, new byte[0]);
        basePath.addLine(70.0f, 15.0f, 70.0f, 0.0f, new byte[0]);
        basePath.addLine(70.0f, 0.0f, 100.0f, 30.0f, new byte[0]);
        basePath.addLine(100.0f, 30.0f, 70.0f, 60.0f, new byte[0]);
        basePath.addLine(70.0f, 60.0f, 70.0f, 45.0f, new byte[0]);
        basePath.addLine(70.0f, 45.0f, 30.0f, 45.0f, new byte[0]);
        basePath.addLine(30.0f, 45.0f, 30.0f, 60.0f, new byte[0]);
        basePath.addLine(30.0f, 60.0f, 0.0f, 30.0f, new byte[0]);
        basePath.setTag(0);
        // The reference size comes from the outline's computed bounds rather than a fixed value,
        // and the later paths use it as their reference size too.
        float[] size = basePath.computeBounds();
        basePath.setReferenceSize(size[0], size[1]);
        this.geometry.addPath(0.0f, 0.0f, basePath);
        // The overlay repeats all ten segments, the closing one included, and carries tag 1. It is
        // added without an offset, whereas the base used the explicit (0, 0) form.
        PathBuilder overlayPath = new PathBuilder();
        overlayPath.addLine(0.0f, 30.0f, 30.0f, 0.0f, new byte[0]);
        overlayPath.addLine(30.0f, 0.0f, 30.0f, 15.0f, new byte[0]);
        overlayPath.addLine(30.0f, 15.0f, 70.0f, 15.0f, new byte[0]);
        overlayPath.addLine(70.0f, 15.0f, 70.0f, 0.0f, new byte[0]);
        overlayPath.addLine(70.0f, 0.0f, 100.0f, 30.0f, new byte[0]);
        overlayPath.addLine(100.0f, 30.0f, 70.0f, 60.0f, new byte[0]);
        overlayPath.addLine(70.0f, 60.0f, 70.0f, 45.0f, new byte[0]);
        overlayPath.addLine(70.0f, 45.0f, 30.0f, 45.0f, new byte[0]);
        overlayPath.addLine(30.0f, 45.0f, 30.0f, 60.0f, new byte[0]);
        overlayPath.addLine(30.0f, 60.0f, 0.0f, 30.0f, new byte[0]);
        overlayPath.setReferenceSize(size[0], size[1]);
        overlayPath.setTag(1);
        overlayPath.computeBounds();
        this.geometry.addPath(overlayPath);
        // Tag -1 box from (30, 20) to (70, 40), which lies within the shaft's x span of 30 to 70,
        // registered as the text area.
        PathBuilder boundsPath = new PathBuilder();
        boundsPath.addPoint(30.0f, 20.0f, new byte[]{(byte) 1, (byte) 4});
        boundsPath.addPoint(70.0f, 40.0f, new byte[]{(byte) 2, (byte) 5});
        boundsPath.setReferenceSize(size[0], size[1]);
        boundsPath.setTag(-1);
        boundsPath.computeBounds();
        this.geometry.addTextArea(0.0f, 0.0f, boundsPath);
        // finish runs before the size is read, and the measured size is written back as whole
        // numbers, so the anchors below use truncated values.
        this.geometry.finish();
        float[] measured = this.geometry.getSize();
        this.geometry.setSize((int) measured[0], (int) measured[1]);
        float[] finalSize = this.geometry.getSize();
        // connection points, three on each side
        PathBuilder anchorPath = new PathBuilder();
        // If the measured size is 100 by 60, midX is 50 and the top points sit at x 35, 50 and 65.
        // The right side then gets y 15, 30 and 45, the bottom x 65, 50 and 35, and the left y 45,
        // 30 and 15, walking the perimeter clockwise. Each point goes into anchorPath and through
        // addPoint with indices 1 to 12.
        int midX = ((int) finalSize[0]) >> 1;
        anchorPath.addPoint((float) (midX - 15), 0.0f, new byte[]{(byte) 0, (byte) 4});
        addPoint(midX - 15, 0, 1, 0);
        anchorPath.addPoint((float) midX, 0.0f, new byte[]{(byte) 3, (byte) 4});
        addPoint(midX, 0, 2, 0);
        anchorPath.addPoint((float) (midX + 15), 0.0f, new byte[]{(byte) 0, (byte) 4});
        addPoint(midX + 15, 0, 3, 1);
        // midY halves the height and then truncates, while midLeftY truncates and then shifts;
        // both give the same value for any non-negative height.
        int midY = (int) (finalSize[1] / 2.0f);
        float f = midY - 15;
        anchorPath.addPoint(finalSize[0], f, new byte[]{(byte) 2, (byte) 0});
        addPoint((int) finalSize[0], midY - 15, 4, 0);
        anchorPath.addPoint(finalSize[0], (float) midY, new byte[]{(byte) 2, (byte) 3});
        addPoint((int) finalSize[0], midY, 5, 0);
        anchorPath.addPoint(finalSize[0], (float) (midY + 15), new byte[]{(byte) 2, (byte) 0});
        addPoint((int) finalSize[0], midY + 15, 6, 1);
        int bottom = (int) finalSize[1];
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
        anchorPath.setReferenceSize(finalSize[0], finalSize[1]);
        this.geometry.addConnectors(anchorPath);
        // The geometry is set to the measured size and then to the element's width and height; no
        // default size is recorded here.
        this.geometry.setSize((int) finalSize[0], (int) finalSize[1]);
        this.geometry.getSize();
        this.geometry.setSize(this.width, this.height);
    }
}
