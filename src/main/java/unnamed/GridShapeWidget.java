/*
 * Defines a text-bearing diagram shape drawn as a circle of radius 30 in a 60-by-60 frame, crossed
 * by a vertical and a horizontal diameter. fromJson and copy build it through the short private
 * constructor, assign text, line and fill state on inherited TextObject fields, then call rebuild,
 * resize and setThickness(0). initialize adds the filled circle, its outline, the cross and a
 * square text area, builds the geometry, and then locates twelve connection points by crossing
 * short straight lines with the built outline, three per quarter.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class GridShapeWidget extends TextObject
{
  public GridShapeWidget(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
    this.type = "flw-or";
  }

  private GridShapeWidget(int x, int y, int width, int height, int zIndex, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, context);
    this.type = "flw-or";
  }

  /**
   * Required keys read with get* throw JSONException, which is printed and swallowed; the method
   * then returns null, or a partly set up widget if the failure came after construction, for
   * example a missing "fill".
   */
  public static GridShapeWidget fromJson(JSONObject json, DiagramSheet context)
  {
    GridShapeWidget widget = null;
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
      // An absent or empty "snap" falls back to "center".
      String alignment = snap.length() == 0 ? "center" : snap;
      json.optInt("alpha");
      widget = new GridShapeWidget(x, y, width, height, zIndex, context);
      widget.type = type;
      widget.roundRadius = roundRadius;
      widget.setAlignment(alignment);
      widget.setAlpha(alpha);
      JSONObject textJson = json.optJSONObject("text");
      // The "text" object is optional and read with opt*, so missing entries give empty strings or
      // 0.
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
    // The duplicate is offset to x - 30, y + 30 and shares the source shape's container object.
    GridShapeWidget duplicate = new GridShapeWidget(this.posX - 30, 30 + this.posY, this.width, this.height, this.zIndex, this.mapper);
    duplicate.geometry.setSize(this.width, this.height);
    duplicate.fillColor = this.fillColor;
    duplicate.setFillStyle(getFillStyle());
    duplicate.setAlpha(this.alpha);
    duplicate.roundRadius = this.roundRadius;
    // A new TextLabel is attached only when the source shape has non-empty text.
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
    PathBuilder circlePath = new PathBuilder();
    this.geometry.addPaint(this.fillPaint);
    this.geometry.addPaint(this.linePaint);
    // Each quarter arc is a cubic Bézier whose handles sit 16.568542 from its end points, that is
    // 30 × 0.5522847, the usual factor for approximating a quarter circle; 46.568542 is 30 +
    // 16.568542 and 13.4314575 is 30 - 16.568542. The arcs go from the top (30, 0) to the right,
    // bottom, left and back to the top.
    circlePath.addCurve(30.0F, 0.0F, 46.568542F, 0.0F, 60.0F, 13.4314575F, 60.0F, 30.0F, null);
    circlePath.addCurve(60.0F, 30.0F, 60.0F, 46.568542F, 46.568542F, 60.0F, 30.0F, 60.0F, null);
    circlePath.addCurve(30.0F, 60.0F, 13.4314575F, 60.0F, 0.0F, 46.568542F, 0.0F, 30.0F, null);
    circlePath.addCurve(0.0F, 30.0F, 0.0F, 13.4314575F, 13.4314575F, 0.0F, 30.0F, 0.0F, null);
    circlePath.setMode(0);
    float[] pathSize = circlePath.computeSize();
    circlePath.setSize(pathSize[0], pathSize[1]);
    this.geometry.addPathAt(0.0F, 0.0F, circlePath);
    PathBuilder outlinePath = new PathBuilder();
    outlinePath.addCurve(30.0F, 0.0F, 46.568542F, 0.0F, 60.0F, 13.4314575F, 60.0F, 30.0F, null);
    outlinePath.addCurve(60.0F, 30.0F, 60.0F, 46.568542F, 46.568542F, 60.0F, 30.0F, 60.0F, null);
    outlinePath.addCurve(30.0F, 60.0F, 13.4314575F, 60.0F, 0.0F, 46.568542F, 0.0F, 30.0F, null);
    outlinePath.addCurve(0.0F, 30.0F, 0.0F, 13.4314575F, 13.4314575F, 0.0F, 30.0F, 0.0F, null);
    outlinePath.setSize(pathSize[0], pathSize[1]);
    outlinePath.setMode(1);
    this.geometry.addPath(outlinePath);
    // Cross through the center of the circle
    PathBuilder crossPath = new PathBuilder();
    // The cross draws the vertical diameter (30, 0) to (30, 60) and the horizontal one (0, 30) to
    // (60, 30), each preceded by a move to its start point.
    crossPath.addMoveTo(30.0F, 0.0F, null);
    crossPath.addLine(30.0F, 0.0F, 30.0F, 60.0F, null);
    crossPath.addMoveTo(0.0F, 30.0F, null);
    crossPath.addLine(0.0F, 30.0F, 60.0F, 30.0F, null);
    crossPath.addMoveTo(30.0F, 0.0F, null);
    crossPath.setMode(1);
    crossPath.setSize(pathSize[0], pathSize[1]);
    this.geometry.addPathAt(0.0F, 0.0F, crossPath);
    // Text area
    PathBuilder textArea = new PathBuilder();
    // The text square from (12, 12) to (48, 48) lies inside the circle: its corners are 18 units
    // from the centre on each axis, about 25.5 away, under the radius 30.
    textArea.addVertex(12.0F, 12.0F, null);
    textArea.addVertex(48.0F, 48.0F, null);
    textArea.setSize(pathSize[0], pathSize[1]);
    textArea.setMode(-1);
    textArea.computeSize();
    this.geometry.setTextArea(0.0F, 0.0F, textArea);
    this.geometry.build();
    // The connector lines below use fixed numbers in the 60-unit frame; the built size only sets
    // the connector path's size.
    float[] size = this.geometry.getSize();
    // Connection points where lines from outside meet the outline
    PathBuilder connectors = new PathBuilder();
    // At x 15 a line from y -10 to 30 meets the upper arc near y = 30 - √(900 - 225) ≈ 4.0; the
    // vertex keeps that float while addPoint receives it truncated to an int.
    float[] topLeftHit = this.geometry.shape.outline.intersect(15.0F, -10.0F, 15.0F, 30.0F);
    connectors.addVertex(15.0F, topLeftHit[1], null);
    // Indexes run around the circle: top left to right, right side downward, bottom right to left,
    // left side upward; the last addPoint argument is 1 only on indexes 3, 6, 9 and 12.
    addPoint(15, (int)topLeftHit[1], 1, 0);
    float[] topHit = this.geometry.shape.outline.intersect(30.0F, -10.0F, 30.0F, 30.0F);
    connectors.addVertex(30.0F, topHit[1], new byte[] { 3, 4 });
    addPoint(30, (int)topHit[1], 2, 0);
    float[] topRightHit = this.geometry.shape.outline.intersect(45.0F, -10.0F, 45.0F, 30.0F);
    connectors.addVertex(45.0F, topRightHit[1], null);
    addPoint(45, (int)topRightHit[1], 3, 1);
    // Right-side lines start at the centre x 30 and run to 80, past the edge at 60; at y 15 the
    // hit is near x 55.98, which addPoint stores as 55.
    float[] rightTopHit = this.geometry.shape.outline.intersect(30.0F, 15.0F, 80.0F, 15.0F);
    connectors.addVertex(rightTopHit[0], 15.0F, null);
    addPoint((int)rightTopHit[0], 15, 4, 0);
    float[] rightHit = this.geometry.shape.outline.intersect(30.0F, 30.0F, 80.0F, 30.0F);
    connectors.addVertex(rightHit[0], 30.0F, new byte[] { 2, 3 });
    addPoint((int)rightHit[0], 30, 5, 0);
    float[] rightBottomHit = this.geometry.shape.outline.intersect(30.0F, 45.0F, 80.0F, 45.0F);
    connectors.addVertex(rightBottomHit[0], 45.0F, null);
    addPoint((int)rightBottomHit[0], 45, 6, 1);
    // Bottom lines run downward from y 30 to 80 and are taken at x 45, 30, then 15 to keep the
    // numbering going around.
    float[] bottomRightHit = this.geometry.shape.outline.intersect(45.0F, 30.0F, 45.0F, 80.0F);
    connectors.addVertex(45.0F, bottomRightHit[1], null);
    addPoint(45, (int)bottomRightHit[1], 7, 0);
    float[] bottomHit = this.geometry.shape.outline.intersect(30.0F, 30.0F, 30.0F, 80.0F);
    connectors.addVertex(30.0F, bottomHit[1], new byte[] { 3, 5 });
    addPoint(30, (int)bottomHit[1], 8, 0);
    float[] bottomLeftHit = this.geometry.shape.outline.intersect(15.0F, 30.0F, 15.0F, 80.0F);
    connectors.addVertex(15.0F, bottomLeftHit[1], null);
    addPoint(15, (int)bottomLeftHit[1], 9, 1);
    float[] leftBottomHit = this.geometry.shape.outline.intersect(-10.0F, 45.0F, 30.0F, 45.0F);
    connectors.addVertex(leftBottomHit[0], 45.0F, null);
    addPoint((int)leftBottomHit[0], 45, 10, 0);
    // Left lines are cast from the centre outward to x -10, the reverse of the right ones, and the
    // hit's x is still read from index 0.
    float[] leftHit = this.geometry.shape.outline.intersect(30.0F, 30.0F, -10.0F, 30.0F);
    connectors.addVertex(leftHit[0], 30.0F, new byte[] { 1, 3 });
    addPoint((int)leftHit[0], 30, 11, 0);
    float[] leftTopHit = this.geometry.shape.outline.intersect(30.0F, 15.0F, -10.0F, 15.0F);
    connectors.addVertex(leftTopHit[0], 15.0F, null);
    addPoint((int)leftTopHit[0], 15, 12, 1);
    connectors.computeSize();
    connectors.setSize(size[0], size[1]);
    this.geometry.setConnectors(connectors);
    // The widget's width and height replace the built size only once every connector is placed.
    this.geometry.setSize(this.width, this.height);
  }
}
