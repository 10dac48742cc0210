/*
 * Defines a diagram shape of type "flw-display" on top of TextObject, whose outline is drawn in a
 * 100 by 60 local frame: a flat top and bottom, a curved right side reaching out to x=100, and a
 * point at (0,30) on the left. fromJson and copy both build an instance through the private
 * constructor, set text, line and fill values, and end with the same rebuild, resize,
 * setThickness(0) sequence. initialize fills the geometry with fill paths and a line path, calls
 * finish, and then places twelve connection points in groups of three per side, each both on a
 * PathBuilder and through addPoint with indexes 1 to 12.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowDisplay
extends TextObject
implements Drawable
{
  /**
   * Hands every style value straight to TextObject and only fixes the type string afterwards.
   */
  public FlowDisplay(int left, int top, int width, int height, int z, int lineSize, int roundr, int lineColor, String linePattern, int fillColor, int fillStyle, int textColor, String text, DiagramSheet mapper) {
    super(left, top, width, height, z, lineSize, roundr, lineColor, linePattern, fillColor, fillStyle, textColor, text, mapper);
    super.type = "flw-display";
  }

  
  /**
   * Sets only bounds, z and sheet; fromJson and copy fill in every style value after construction.
   */
  private FlowDisplay(int left, int top, int width, int height, int z, DiagramSheet mapper) {
    super(left, top, width, height, z, mapper);
    this.type = "flw-display";
  }


  
  /**
   * Keys read with get* (x, y, width, height, z, alpha, type, line.color, line.size, fill.color,
   * fill.style) throw JSONException when absent; it is printed, so the result is null if the
   * failure comes before construction and a partly configured shape if line or fill fails.
   */
  public static FlowDisplay fromJson(JSONObject object, DiagramSheet mapper)
  {
    FlowDisplay v = null;
    
    try {
      int x = object.getInt("x");
      int y = object.getInt("y");
      int width = object.getInt("width");
      int height = object.getInt("height");
      int z = object.getInt("z");
      int alpha = object.getInt("alpha");
      int roundr = object.optInt("roundr");
      // This type string replaces "flw-display" on the new instance.
      String type = object.getString("type");
      
      // optString yields an empty string for a missing key, which falls back to "center".
      String valign = object.optString("snap");
      if (valign.length() == 0) {
        valign = "center";
      }
      
      object.optInt("alpha");
      
      v = new FlowDisplay(x, y, width, height, z, mapper);
      v.type = type;
      v.roundRadius = roundr;
      v.setAlignment(valign);
      v.setAlpha(alpha);
      
      // The text block is optional, and its fields use opt* reads, so missing ones become empty
      // strings or 0.
      JSONObject textObject = object.optJSONObject("text");
      if (textObject != null) {
        String text = textObject.optString("text");
        String family = textObject.optString("font_family");
        int fontSize = textObject.optInt("height");
        int fontStyle = textObject.optInt("typeface");
        String align = textObject.optString("align_horizontal").toLowerCase();
        int allign = textObject.optInt("align_vertical");
        int textColor = textObject.optInt("color");
        
        v.fontColor = textColor;
        v.setFontSize(fontSize);
        v.setFontStyle(fontStyle);
        v.setTextAlign(align);
        v.setFontFamily(family);
        v.textAlignVertical = allign;
        v.setText(text);
      } 
      

      JSONObject lineObject = object.getJSONObject("line");
      int color = lineObject.getInt("color");
      int size = lineObject.getInt("size");
      String style = lineObject.optString("style");
      // Only a non-empty style replaces the pattern; otherwise the shape keeps the pattern it was
      // built with.
      if (style != null && style.length() > 0) {
        v.setLinePattern(style);
      }
      v.lineColor = color;
      v.lineSize = size;
      
      JSONObject fillObject = object.getJSONObject("fill");
      int fillColor = fillObject.getInt("color");
      int flag = fillObject.getInt("style");
      v.fillColor = fillColor;
      v.setFillStyleIndex(flag);
      // The same closing order as copy: rebuild, then resize to the read size, then thickness 0.
      v.rebuild();
      v.resize(width, height);
      v.setThickness(0);
    }
    catch (JSONException e) {
      e.printStackTrace();
    } 
    return v;
  }


  
  @Override
  public final Shape copy() {
    // The copy is placed 30 units left of and 30 units below the source.
    FlowDisplay v = new FlowDisplay(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
    v.geometry.setSize(this.width, this.height);
    v.fillColor = this.fillColor;
    v.setFillStyle(getFillStyle());
    v.setAlpha(this.alpha);
    v.roundRadius = this.roundRadius;
    // A TextLabel renderer is created only when the source has non-empty text.
    if (this.text != null && this.text.length() > 0) {
      v.textRenderer = new TextLabel();
    }

    
    v.setFontSize(this.fontSize);
    v.setFontStyle(this.fontStyle);
    v.setFontFamily(this.fontFamily);
    v.setTextAlignVertical(getTextAlignVertical());
    v.setTextAlign(getTextAlign());
    // resize runs once before setText and again after rebuild, matching the closing order in
    // fromJson.
    v.resize(this.width, this.height);
    v.setText(this.text);
    v.setZIndex(this.zIndex);
    v.fontColor = this.fontColor;
    v.lineSize = this.lineSize;
    v.lineColor = this.lineColor;
    v.container = this.container;
    v.setLinePattern(getLinePattern());
    v.rebuild();
    v.resize(this.width, this.height);
    v.setThickness(0);
    return v;
  }


  
  @Override
  public final void initialize() {
    PathBuilder pathb = new PathBuilder();
    this.geometry.setFillPaint(this.fillPaint);
    this.geometry.setLinePaint(this.linePaint);

    
    // Outline: top edge (20,0) to (70,0), curve to (70,60), bottom edge back to (20,60), then two
    // edges meeting at (0,30).
    pathb.addLine(20.0F, 0.0F, 70.0F, 0.0F, new byte[] {});
    pathb.addCurve(70.0F, 0.0F, 100.0F, 10.0F, 100.0F, 50.0F, 70.0F, 60.0F, new byte[] {});
    

    pathb.addLine(70.0F, 60.0F, 20.0F, 60.0F, new byte[] {});
    pathb.addLine(20.0F, 60.0F, 0.0F, 30.0F, new byte[] {});
    pathb.addLine(0.0F, 30.0F, 20.0F, 0.0F, new byte[] {});
    pathb.setFillRule(0);

    // The array returned by build is the close target for this and the two later paths.
    float[] size = pathb.build();
    pathb.closeTo(size[0], size[1]);
    this.geometry.addFillPath(0.0F, 0.0F, pathb);

    
    // A second fill path repeats the outline, but is closed before its fill rule is set and is
    // built last; it goes through setFillPath rather than addFillPath.
    pathb = new PathBuilder();

    
    pathb.addLine(20.0F, 0.0F, 70.0F, 0.0F, new byte[] {});
    pathb.addCurve(70.0F, 0.0F, 100.0F, 10.0F, 100.0F, 50.0F, 70.0F, 60.0F, new byte[] {});
    
    pathb.addLine(70.0F, 60.0F, 20.0F, 60.0F, new byte[] {});
    pathb.addLine(20.0F, 60.0F, 0.0F, 30.0F, new byte[] {});
    pathb.addLine(0.0F, 30.0F, 20.0F, 0.0F, new byte[] {});
    pathb.closeTo(size[0], size[1]);
    pathb.setFillRule(1);
    pathb.build();

    
    this.geometry.setFillPath(pathb);


    
    // A two-point line path from (20,5) to (80,55).
    pathb = new PathBuilder();
    pathb.addPoint(20.0F, 5.0F, new byte[] { 1, 4 });
    pathb.addPoint(80.0F, 55.0F, new byte[] { 2, 5 });
    
    pathb.closeTo(size[0], size[1]);
    pathb.setFillRule(-1);
    pathb.build();

    
    this.geometry.addLinePath(0.0F, 0.0F, pathb);

    
    // finish must come before getPoints; points[0] and points[1] then act as the width and height
    // extents for placing connection points.
    this.geometry.finish();
    float[] points = this.geometry.getPoints();

    
    pathb = new PathBuilder();

    
    // Top group is centred on half the width; with points[0] = 100, wi = 50, so the points sit at
    // x = 35, 50, 65.
    int wi = (int)points[0];
    
    wi >>= 1;
    byte[] flagMax = { 1, 0 };

    
    pathb.addPoint((wi - 15), 0.0F, new byte[] { 0, 4 });
    addPoint((wi - 15), 0, 1, 0);

    
    pathb.addPoint(wi, 0.0F, new byte[] { 3, 4 });
    addPoint(wi, 0, 2, 0);

    
    pathb.addPoint((wi + 15), 0.0F, new byte[] { 0, 4 });
    addPoint((wi + 15), 0, 3, 1);



    
    // With points[1] = 60, y = 30, so the right-side points are at y = 15, 30, 45.
    int y = (int)(points[1] / 2.0F);


    
    // The x coordinate is the first value intersectHorizontal returns for a horizontal segment
    // from x=50 to x=110 at y-15; only the middle right point uses points[0] directly.
    float f[] = this.geometry.outline.edges.intersectHorizontal(50.0F, (y - 15), 110.0F, (y - 15));
    pathb.addPoint(f[0], (y - 15), new byte[] { 2, 0 });
    addPoint((int)f[0], (y - 15), 4, 0);

    
    pathb.addPoint(points[0], y, new byte[] { 2, 3 });
    addPoint((int)points[0], y, 5, 0);


    
    f = this.geometry.outline.edges.intersectHorizontal(50.0F, (y + 15), 110.0F, (y + 15));
    pathb.addPoint(f[0], (y + 15), new byte[] { 2, 0 });
    addPoint((int)f[0], (y + 15), 6, 1);



    
    // Bottom row at full height, listed from right to left (wi+15, wi, wi-15), so the order keeps
    // going round the shape.
    y = (int)points[1];


    
    pathb.addPoint((wi + 15), y, new byte[] { 0, 5 });
    addPoint((wi + 15), y, 7, 0);

    
    pathb.addPoint(wi, y, new byte[] { 3, 5 });
    addPoint(wi, y, 8, 0);

    
    pathb.addPoint((wi - 15), y, new byte[] { 0, 5 });
    addPoint((wi - 15), y, 9, 1);



    
    // Back to half height; the left group uses segments from x=-10 to x=50 and runs bottom to top
    // (y+15, y, y-15).
    y >>= 1;


    
    f = this.geometry.outline.edges.intersectHorizontal(-10.0F, (y + 15), 50.0F, (y + 15));
    pathb.addPoint(f[0], (y + 15), flagMax);
    addPoint((int)f[0], (y + 15), 10, 0);

    
    pathb.addPoint(0.0F, y, flagMax);
    addPoint(0, y, 11, 0);


    
    f = this.geometry.outline.edges.intersectHorizontal(-10.0F, (y - 15), 50.0F, (y - 15));
    pathb.addPoint(f[0], (y - 15), flagMax);
    addPoint((int)f[0], (y - 15), 12, 1);


    
    // Here build comes before closeTo, the reverse of the second fill path.
    pathb.build();
    pathb.closeTo(points[0], points[1]);
    this.geometry.setLinePath(pathb);

    
    // Resets the geometry to the shape's own size once all paths are in place.
    this.geometry.setSize(this.width, this.height);
  }
}
