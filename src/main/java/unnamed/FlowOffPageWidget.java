/*
 * Defines a text-bearing diagram shape whose outline is a 60-by-60 pentagon: a box 40 units tall
 * whose bottom edge is replaced by two sides meeting in a point at (30, 60). The public
 * constructor takes every style value at once. fromJson and copy instead go through the short
 * private constructor, assign text, line and fill state on inherited TextObject fields, and finish
 * with rebuild, resize and setThickness(0). initialize lays the fill, outline, text area and eight
 * connection points into the inherited geometry in the path's own frame, and applies the widget's
 * width and height only at the end.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowOffPageWidget extends TextObject
  implements Drawable
{
  public FlowOffPageWidget(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
    this.type = "flw-off.page";
  }

  private FlowOffPageWidget(int x, int y, int width, int height, int zIndex, DiagramSheet context)
  {
    super(x, y, width, height, zIndex, context);
    this.type = "flw-off.page";
  }

  /**
   * Reads x, y, width, height, z, alpha, type and the "line" and "fill" objects as required keys,
   * so a missing or mistyped one throws JSONException, which is printed and swallowed. The result
   * is null if that happens before the constructor call, or a partly set up widget if it happens
   * later, for example with no "fill", where rebuild and resize are never reached.
   */
  public static FlowOffPageWidget fromJson(JSONObject json, DiagramSheet context)
  {
    FlowOffPageWidget widget = null;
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
      // optString gives an empty string for a missing "snap", so an absent or empty value falls
      // back to "center".
      String alignment = snap.length() == 0 ? "center" : snap;
      json.optInt("alpha");
      widget = new FlowOffPageWidget(x, y, width, height, zIndex, context);
      // Replaces the tag the constructor set with the stored "type" value.
      widget.type = type;
      widget.roundRadius = roundRadius;
      widget.setAlignment(alignment);
      widget.setAlpha(alpha);
      JSONObject textJson = json.optJSONObject("text");
      // The text block is optional, and inside it every key uses opt*, so missing entries become
      // empty strings or 0 rather than errors; that is also why toLowerCase below never meets
      // null.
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
      // An empty style keeps the pattern the constructor set instead of clearing it.
      if ((linePattern != null) && (linePattern.length() > 0))
        widget.setLinePattern(linePattern);
      widget.lineColor = lineColor;
      widget.lineSize = lineSize;
      JSONObject fillJson = json.getJSONObject("fill");
      int fillColor = fillJson.getInt("color");
      int fillStyle = fillJson.getInt("style");
      widget.fillColor = fillColor;
      widget.setFillStyleIndex(fillStyle);
      // Geometry work comes only after every text, line and fill value is assigned, then the
      // stored width and height are applied.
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
    // The duplicate sits at x - 30, y + 30: a shape at (100, 50) yields a copy at (70, 80).
    FlowOffPageWidget duplicate = new FlowOffPageWidget(this.posX - 30, 30 + this.posY, this.width, this.height, this.zIndex, this.mapper);
    duplicate.geometry.setSize(this.width, this.height);
    duplicate.fillColor = this.fillColor;
    duplicate.setFillStyle(getFillStyle());
    duplicate.setAlpha(this.alpha);
    duplicate.roundRadius = this.roundRadius;
    // A new TextLabel is attached only when there is text; with null or empty text the duplicate
    // keeps what its constructor gave it.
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
    // The same container object is assigned, so both shapes point at it.
    duplicate.container = this.container;
    duplicate.setLinePattern(getLinePattern());
    // resize is called again after rebuild with the same width and height as before it.
    duplicate.rebuild();
    duplicate.resize(this.width, this.height);
    duplicate.setThickness(0);
    return duplicate;
  }

  /**
   * Both paints are registered before any path; the fill path (mode 0) and outline path (mode 1)
   * trace the same five edges: across the top, down the right side to y 40, in to the tip (30,
   * 60), out to (0, 40) and up the left side.
   */
  @Override
  public final void initialize()
  {
    PathBuilder fillPath = new PathBuilder();
    this.geometry.addPaint(this.fillPaint);
    this.geometry.addPaint(this.linePaint);
    fillPath.addLine(0.0F, 0.0F, 60.0F, 0.0F, null);
    byte[] rightEdgeFlags = new byte[4];
    rightEdgeFlags[2] = 2;
    rightEdgeFlags[3] = 5;
    fillPath.addLine(60.0F, 0.0F, 60.0F, 40.0F, rightEdgeFlags);
    fillPath.addLine(60.0F, 40.0F, 30.0F, 60.0F, new byte[0]);
    fillPath.addLine(30.0F, 60.0F, 0.0F, 40.0F, new byte[0]);
    byte[] leftEdgeFlags = new byte[4];
    leftEdgeFlags[0] = 1;
    leftEdgeFlags[1] = 5;
    fillPath.addLine(0.0F, 40.0F, 0.0F, 0.0F, leftEdgeFlags);
    fillPath.setMode(0);
    // The fill path's computed size is reused for the outline, text area and connectors so all of
    // them share one frame.
    float[] pathSize = fillPath.computeSize();
    fillPath.setSize(pathSize[0], pathSize[1]);
    this.geometry.addPathAt(0.0F, 0.0F, fillPath);
    PathBuilder outlinePath = new PathBuilder();
    outlinePath.addLine(0.0F, 0.0F, 60.0F, 0.0F, null);
    byte[] outlineRightFlags = new byte[4];
    outlineRightFlags[2] = 2;
    outlineRightFlags[3] = 5;
    outlinePath.addLine(60.0F, 0.0F, 60.0F, 40.0F, outlineRightFlags);
    outlinePath.addLine(60.0F, 40.0F, 30.0F, 60.0F, new byte[0]);
    outlinePath.addLine(30.0F, 60.0F, 0.0F, 40.0F, new byte[0]);
    byte[] outlineLeftFlags = new byte[4];
    outlineLeftFlags[0] = 1;
    outlineLeftFlags[1] = 5;
    outlinePath.addLine(0.0F, 40.0F, 0.0F, 0.0F, outlineLeftFlags);
    outlinePath.setSize(pathSize[0], pathSize[1]);
    outlinePath.setMode(1);
    outlinePath.computeSize();
    this.geometry.addPath(outlinePath);
    // Text area
    PathBuilder textArea = new PathBuilder();
    // The text box runs from (5, 5) to (55, 50), inset from the sides and top and above the tip at
    // y 60.
    textArea.addVertex(5.0F, 5.0F, new byte[] { 1, 4 });
    textArea.addVertex(55.0F, 50.0F, new byte[] { 2, 5 });
    textArea.setSize(pathSize[0], pathSize[1]);
    textArea.setMode(-1);
    textArea.computeSize();
    this.geometry.setTextArea(0.0F, 0.0F, textArea);
    this.geometry.build();
    float[] builtSize = this.geometry.getSize();
    // The int casts drop any fraction from the built size before it is stored back and read again
    // for the connectors.
    this.geometry.setSize((int)builtSize[0], (int)builtSize[1]);
    float[] size = this.geometry.getSize();
    // Connection points around the shape
    PathBuilder connectors = new PathBuilder();
    // With a built width of 60, centerX is 30, so the top connectors land at x 15, 30 and 45.
    int centerX = (int)size[0] >> 1;
    byte[] leftFlags = new byte[2];
    leftFlags[0] = 1;
    byte[] topFlags = new byte[2];
    topFlags[1] = 4;
    // Each connector vertex is paired with an addPoint at the same spot, and indexes run around
    // the shape: three on top, two on the right going down, the tip, then two on the left going
    // up.
    connectors.addVertex(centerX - 15, 0.0F, topFlags);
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
    float rightX = size[0];
    byte[] rightFlags = new byte[2];
    rightFlags[0] = 2;
    // The side points use x 0 and x = width directly because both sides are straight down to y 40;
    // with a height of 60 they sit at y 15 and 30.
    connectors.addVertex(rightX, centerY - 15, rightFlags);
    addPoint((int)size[0], centerY - 15, 4, 0);
    connectors.addVertex(size[0], centerY, new byte[] { 2, 3 });
    addPoint((int)size[0], centerY, 5, 0);
    int bottom = (int)size[1];
    connectors.addVertex(centerX, bottom, new byte[] { 3, 5 });
    addPoint(centerX, bottom, 6, 0);
    int middle = bottom >> 1;
    connectors.addVertex(0.0F, middle, leftFlags);
    addPoint(0, middle, 7, 0);
    connectors.addVertex(0.0F, middle - 15, leftFlags);
    addPoint(0, middle - 15, 8, 1);
    connectors.computeSize();
    connectors.setSize(size[0], size[1]);
    this.geometry.setConnectors(connectors);
    // The widget's own size is applied only after every path and connector is placed in the built
    // frame.
    this.geometry.setSize(this.width, this.height);
  }
}
