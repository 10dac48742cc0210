/*
 * Defines a text-bearing diagram shape outlined as a 100-by-60 hexagon, flat on top and bottom,
 * with side tips at (0, 30) and (100, 30). fromJson and copy build it through the short private
 * constructor, assign text, line and fill state on inherited TextObject fields, then call rebuild,
 * resize and setThickness(0). initialize places the fill, outline and text area in the path's own
 * frame and builds the geometry. It then finds the connection points on the slanted sides by
 * intersecting horizontal lines with that built outline, so the build has to come first.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowPreparationWidget extends TextObject
  implements Drawable
{
  public FlowPreparationWidget(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
    this.type = "flw-preparation";
  }

  private FlowPreparationWidget(int x, int y, int width, int height, int zIndex, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, context);
    this.type = "flw-preparation";
  }

  /**
   * Keys read with get* are required; a JSONException is printed and swallowed, returning null if
   * it occurs before construction or a partly set up widget after it, for instance when "line" or
   * "fill" is missing.
   */
  public static FlowPreparationWidget fromJson(JSONObject json, DiagramSheet context)
  {
    FlowPreparationWidget widget = null;
    try
    {
      int x = json.getInt("x");
      int y = json.getInt("y");
      int width = json.getInt("width");
      int height = json.getInt("height");
      int zIndex = json.getInt("z");
      int alpha = json.getInt("alpha");
      int roundRadius = json.optInt("roundr");
      String type = json.getString("type");
      String snap = json.optString("snap");
      // A missing or empty "snap" becomes "center", since optString yields an empty string for a
      // missing key.
      String alignment = snap.length() == 0 ? "center" : snap;
      json.optInt("alpha");
      widget = new FlowPreparationWidget(x, y, width, height, zIndex, context);
      widget.type = type;
      widget.roundRadius = roundRadius;
      widget.setAlignment(alignment);
      widget.setAlpha(alpha);
      JSONObject textJson = json.optJSONObject("text");
      // Without a "text" object the font, alignment and text keep the private constructor's
      // values.
      if (textJson != null)
      {
        String text = textJson.optString("text");
        String fontFamily = textJson.optString("font_family");
        int fontSize = textJson.optInt("height");
        int fontStyle = textJson.optInt("typeface");
        String textAlign = textJson.optString("align_horizontal").toLowerCase();
        int textAlignVertical = textJson.optInt("align_vertical");
        widget.fontColor = textJson.optInt("color");
        widget.setFontSize(fontSize);
        widget.setFontStyle(fontStyle);
        widget.setTextAlign(textAlign);
        widget.setFontFamily(fontFamily);
        widget.textAlignVertical = textAlignVertical;
        widget.setText(text);
      }
      JSONObject lineJson = json.getJSONObject("line");
      int lineColor = lineJson.getInt("color");
      int lineSize = lineJson.getInt("size");
      String linePattern = lineJson.optString("style");
      // An empty line style leaves the existing pattern unchanged.
      if ((linePattern != null) && (linePattern.length() > 0))
        widget.setLinePattern(linePattern);
      widget.lineColor = lineColor;
      widget.lineSize = lineSize;
      JSONObject fillJson = json.getJSONObject("fill");
      int fillColor = fillJson.getInt("color");
      int fillStyle = fillJson.getInt("style");
      widget.fillColor = fillColor;
      widget.setFillStyleIndex(fillStyle);
      widget.rebuild();
      widget.resize(width, height);
      widget.setThickness(0);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return widget;
  }

  @Override
  public final Shape copy()
  {
    // The copy is placed at x - 30, y + 30, and gets a new TextLabel only when the source shape
    // has non-empty text.
    FlowPreparationWidget duplicate = new FlowPreparationWidget(this.posX - 30, 30 + this.posY, this.width, this.height, this.zIndex, this.mapper);
    duplicate.geometry.setSize(this.width, this.height);
    duplicate.fillColor = this.fillColor;
    duplicate.setFillStyle(getFillStyle());
    duplicate.setAlpha(this.alpha);
    duplicate.roundRadius = this.roundRadius;
    if ((this.text != null) && (this.text.length() > 0))
      duplicate.textRenderer = new TextLabel();
    duplicate.setFontSize(this.fontSize);
    duplicate.setFontStyle(this.fontStyle);
    duplicate.setFontFamily(this.fontFamily);
    duplicate.setTextAlignVertical(getTextAlignVertical());
    duplicate.setTextAlign(getTextAlign());
    duplicate.resize(this.width, this.height);
    duplicate.setText(this.text);
    duplicate.setZIndex(this.zIndex);
    duplicate.fontColor = this.fontColor;
    duplicate.lineSize = this.lineSize;
    duplicate.lineColor = this.lineColor;
    // Both shapes end up holding the same container object.
    duplicate.container = this.container;
    duplicate.setLinePattern(getLinePattern());
    duplicate.rebuild();
    duplicate.resize(this.width, this.height);
    duplicate.setThickness(0);
    return duplicate;
  }

  @Override
  public final void initialize()
  {
    // The fill and outline paths trace the same six edges from (20, 0): across the top to (80, 0),
    // out to the tip (100, 30), back to (80, 60), across the bottom, out to (0, 30) and up to the
    // start.
    PathBuilder fillPath = new PathBuilder();
    this.geometry.addPaint(this.fillPaint);
    this.geometry.addPaint(this.linePaint);
    fillPath.addLine(20.0F, 0.0F, 80.0F, 0.0F, new byte[0]);
    fillPath.addLine(80.0F, 0.0F, 100.0F, 30.0F, new byte[0]);
    fillPath.addLine(100.0F, 30.0F, 80.0F, 60.0F, new byte[0]);
    fillPath.addLine(80.0F, 60.0F, 20.0F, 60.0F, new byte[0]);
    fillPath.addLine(20.0F, 60.0F, 0.0F, 30.0F, new byte[0]);
    fillPath.addLine(0.0F, 30.0F, 20.0F, 0.0F, new byte[0]);
    fillPath.setMode(0);
    // The fill path's computed size frames the outline, text area and connectors alike.
    float[] pathSize = fillPath.computeSize();
    fillPath.setSize(pathSize[0], pathSize[1]);
    this.geometry.addPathAt(0.0F, 0.0F, fillPath);
    PathBuilder outlinePath = new PathBuilder();
    outlinePath.addLine(20.0F, 0.0F, 80.0F, 0.0F, new byte[0]);
    outlinePath.addLine(80.0F, 0.0F, 100.0F, 30.0F, new byte[0]);
    outlinePath.addLine(100.0F, 30.0F, 80.0F, 60.0F, new byte[0]);
    outlinePath.addLine(80.0F, 60.0F, 20.0F, 60.0F, new byte[0]);
    outlinePath.addLine(20.0F, 60.0F, 0.0F, 30.0F, new byte[0]);
    outlinePath.addLine(0.0F, 30.0F, 20.0F, 0.0F, new byte[0]);
    outlinePath.setSize(pathSize[0], pathSize[1]);
    outlinePath.setMode(1);
    outlinePath.computeSize();
    this.geometry.addPath(outlinePath);
    // Text area
    PathBuilder textArea = new PathBuilder();
    // The text box spans (20, 5) to (80, 55), the rectangular middle between the two slanted ends.
    textArea.addVertex(20.0F, 5.0F, new byte[] { 1, 4 });
    textArea.addVertex(80.0F, 55.0F, new byte[] { 2, 5 });
    textArea.setSize(pathSize[0], pathSize[1]);
    textArea.setMode(-1);
    textArea.computeSize();
    this.geometry.setTextArea(0.0F, 0.0F, textArea);
    this.geometry.build();
    float[] builtSize = this.geometry.getSize();
    // The int casts drop any fraction from the built size, which is then read again for connector
    // placement.
    this.geometry.setSize((int)builtSize[0], (int)builtSize[1]);
    float[] size = this.geometry.getSize();
    // Connection points around the shape
    PathBuilder connectors = new PathBuilder();
    // With a built width of 100, centerX is 50, so top and bottom points sit at x 35, 50 and 65.
    int centerX = (int)size[0] >> 1;
    byte[] leftFlags = new byte[2];
    leftFlags[0] = 1;
    byte[] topLeftFlags = new byte[2];
    topLeftFlags[1] = 4;
    // Indexes 1 to 12 run top left to right, right side downward, bottom right to left, then left
    // side upward; the last addPoint argument is 1 only on indexes 3, 6, 9 and 12.
    connectors.addVertex(centerX - 15, 0.0F, topLeftFlags);
    addPoint(centerX - 15, 0, 1, 0);
    byte[] topCenterFlags = new byte[2];
    topCenterFlags[0] = 3;
    topCenterFlags[1] = 4;
    connectors.addVertex(centerX, 0.0F, topCenterFlags);
    addPoint(centerX, 0, 2, 0);
    byte[] topRightFlags = new byte[2];
    topRightFlags[1] = 4;
    connectors.addVertex(centerX + 15, 0.0F, topRightFlags);
    addPoint(centerX + 15, 0, 3, 1);
    int centerY = (int)(size[1] / 2.0F);
    // The slanted right edges have no fixed x, so each side point comes from a horizontal line
    // from x 50 to 110 crossed with the built outline, taking x from index 0 of the hit. With
    // height 60, centerY is 30 and the line at y 15 meets the edge (80, 0) to (100, 30) at x 80 +
    // 20 × 15 / 30 = 90. The fixed ends 50 and 110 bracket that edge in the 100-wide built frame,
    // and the widget's own size is applied only after these lookups.
    float[] rightUpperHit = this.geometry.shape.outline.intersect(50.0F, centerY - 15, 110.0F, centerY - 15);
    float rightUpperX = rightUpperHit[0];
    byte[] rightUpperFlags = new byte[2];
    rightUpperFlags[0] = 2;
    connectors.addVertex(rightUpperX, centerY - 15, rightUpperFlags);
    addPoint((int)rightUpperHit[0], centerY - 15, 4, 0);
    // The middle right point needs no lookup; it is the right tip at (size[0], centerY).
    connectors.addVertex(size[0], centerY, new byte[] { 2, 3 });
    addPoint((int)size[0], centerY, 5, 0);
    // At y 45 the edge from (100, 30) to (80, 60) is crossed at x 100 - 20 × 15 / 30 = 90,
    // mirroring the upper hit.
    float[] rightLowerHit = this.geometry.shape.outline.intersect(50.0F, centerY + 15, 110.0F, centerY + 15);
    float rightLowerX = rightLowerHit[0];
    byte[] rightLowerFlags = new byte[2];
    rightLowerFlags[0] = 2;
    connectors.addVertex(rightLowerX, centerY + 15, rightLowerFlags);
    addPoint((int)rightLowerHit[0], centerY + 15, 6, 1);
    int bottom = (int)size[1];
    byte[] bottomRightFlags = new byte[2];
    bottomRightFlags[1] = 5;
    connectors.addVertex(centerX + 15, bottom, bottomRightFlags);
    addPoint(centerX + 15, bottom, 7, 0);
    connectors.addVertex(centerX, bottom, new byte[] { 3, 5 });
    addPoint(centerX, bottom, 8, 0);
    byte[] bottomLeftFlags = new byte[2];
    bottomLeftFlags[1] = 5;
    connectors.addVertex(centerX - 15, bottom, bottomLeftFlags);
    addPoint(centerX - 15, bottom, 9, 1);
    // middle comes from the int height with a shift; for a height of 61 it is 30, the same as
    // centerY = (int)(61 / 2.0).
    int middle = bottom >> 1;
    // Left lines run from x -10 to 50; at y 45 the edge (20, 60) to (0, 30) is crossed at x 10,
    // and at y 15 the edge (0, 30) to (20, 0) also at x 10.
    float[] leftLowerHit = this.geometry.shape.outline.intersect(-10.0F, middle + 15, 50.0F, middle + 15);
    connectors.addVertex(leftLowerHit[0], middle + 15, leftFlags);
    addPoint((int)leftLowerHit[0], middle + 15, 10, 0);
    connectors.addVertex(0.0F, middle, leftFlags);
    addPoint(0, middle, 11, 0);
    float[] leftUpperHit = this.geometry.shape.outline.intersect(-10.0F, middle - 15, 50.0F, middle - 15);
    connectors.addVertex(leftUpperHit[0], middle - 15, leftFlags);
    addPoint((int)leftUpperHit[0], middle - 15, 12, 1);
    connectors.computeSize();
    connectors.setSize(size[0], size[1]);
    this.geometry.setConnectors(connectors);
    // The widget's width and height replace the built size only once every connector is placed.
    this.geometry.setSize(this.width, this.height);
  }
}
