/*
 * Defines a right-pointing arrow shape of type "arw-right" on FilledArrow3 that also supplies its
 * own button menus. Its outline lies in a fixed 40 by 40 frame: a stem from x=0 to x=10 between
 * y=10 and y=30, and a head from (10,0) to the tip at (30,20) and on to (10,40). fromJson and copy
 * follow the same pattern as the other shapes: build through the private constructor, set line,
 * fill and text values, then rebuild, resize and set thickness 0. resize changes width only, in
 * whole steps of unitValue, and keeps the leftover between calls in a field. initialize sets up
 * fill paths, a line path and twelve connection points, each also registered through addPoint.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class RightArrow
extends FilledArrow3
implements Drawable, MenuOwner
{
  /**
   * Width change asked for but not yet applied because it did not fill a whole unit; may be
   * negative.
   */
  private int remainder = 0;

  
  /**
   * Both constructors set font size 1, alignment "left-top" and unit 8 before fixing the type.
   */
  public RightArrow(int left, int top, int width, int height, int z, int lineSize, int roundr, int lineColor, String linePattern, int fillColor, int fillStyle, int textColor, String text, DiagramSheet mapper) {
    super(left, top, width, height, z, lineSize, roundr, lineColor, linePattern, fillColor, fillStyle, textColor, text, mapper);
    this.fontSize = 1;
    
    setAlignment("left-top");
    setUnit(8);
    super.type = "arw-right";
  }


  
  /**
   * Used by fromJson and copy, which fill in the style values afterwards.
   */
  private RightArrow(int left, int top, int width, int height, int z, DiagramSheet mapper) {
    super(left, top, width, height, z, mapper);
    this.fontSize = 1;
    
    setAlignment("left-top");
    setUnit(8);
    
    this.type = "arw-right";
  }


  
  /**
   * A missing required key throws JSONException, which is printed; the result is null before
   * construction and a partly configured arrow after it. Text fields are read by readText from the
   * same object.
   */
  public static RightArrow fromJson(JSONObject object, DiagramSheet mapper)
  {
    RightArrow v = null;
    
    try {
      int x = object.getInt("x");
      int y = object.getInt("y");
      int width = object.getInt("width");
      int height = object.getInt("height");
      int z = object.getInt("z");
      int alpha = object.getInt("alpha");
      int roundr = object.optInt("roundr");
      String type = object.getString("type");
      
      // A missing "snap" gives an empty string and falls back to "center".
      String valign = object.optString("snap");
      if (valign.length() == 0) {
        valign = "center";
      }
      
      object.optInt("alpha");
      
      v = new RightArrow(x, y, width, height, z, mapper);
      v.type = type;
      v.roundRadius = roundr;
      v.setAlignment(valign);
      v.setAlpha(alpha);
      v.readText(object);

      
      JSONObject lineObject = object.getJSONObject("line");
      int color = lineObject.getInt("color");
      int size = lineObject.getInt("size");
      String style = lineObject.optString("style");
      // An empty style leaves the pattern set at construction.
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
      // Same closing order as copy: rebuild, resize, then thickness 0.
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
  public final ButtonGrid buildMenu(int id, int density) {
    ButtonGrid bb = null;

    
    switch (id) {
      
      case 1:
        bb = new ButtonGrid(3, 3);
        bb.setDensity(density);
        
        // Each call places one button at a grid cell with its number and resource name.
        bb.setButton(0, 0, 1, "ui_button_clone");
        bb.setButton(1, 0, 2, "ui_button_resize");
        bb.setButton(2, 0, 3, "ui_button_zindex");
        
        bb.setButton(0, 1, 6, "ui_button_delete");
        bb.setButton(1, 1, 5, "ui_button_preference");
        
        bb.setButton(1, 2, 7, "ui_button_no");
        break;

      
      case 2:
        bb = new ButtonGrid(4, 3);
        bb.setDensity(density);
        
        bb.setButton(0, 1, 23, "ui_button_resize_horizontal_sub");
        
        // The centre cell uses -1 as its number, unlike every other button in both grids.
        bb.setButton(1, 1, -1, "ui_button_resize");
        bb.setButton(2, 1, 24, "ui_button_resize_horizontal_add");
        
        bb.setButton(1, 2, 25, "ui_button_empty");
        
        bb.setButton(2, 2, 26, "ui_button_no");
        break;
    } 

    
    // loadAndLayout runs only after a grid was created and filled.
    if (bb != null) {
      bb.loadAndLayout();
    }
    return bb;
  }


  
  // Width changes snap to whole multiples of the unit; the leftover is kept for the next call.
  // The height always stays the current one.
  @Override
  public final void resize(int width, int height) {
    // The requested change is added to whatever was left over from earlier calls.
    this.remainder += width - this.width;
    
    // Integer division truncates toward zero: with width 100, unitValue 8 and resize(113),
    // remainder 13 gives w = 8, leaves 5, and the new width is 108; a change of -13 gives w = -8
    // and leaves -5.
    int w = this.remainder / this.unitValue;
    w *= this.unitValue;
    this.remainder -= w;
    
    width = this.width + w;
    // The snapped width never drops below minWidth, but the clamped amount is not put back into
    // remainder.
    if (width < this.minWidth) {
      width = this.minWidth;
    }
    
    // The height argument is ignored and the current height is passed on.
    super.resize(width, this.height);
  }


  
  @Override
  public final Shape copy() {
    // The copy is offset 30 left and 30 down from the source.
    RightArrow v = new RightArrow(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper);
    v.geometry.setSize(this.width, this.height);
    v.fillColor = this.fillColor;
    v.setFillStyle(getFillStyle());
    v.setAlpha(this.alpha);
    v.roundRadius = this.roundRadius;
    // A TextLabel renderer is created only for non-empty text.
    if (this.text != null && this.text.length() > 0) {
      v.textRenderer = new TextLabel();
    }

    
    v.setFontSize(this.fontSize);
    v.setFontStyle(this.fontStyle);
    v.setFontFamily(this.fontFamily);
    v.setTextAlignVertical(getTextAlignVertical());
    v.setTextAlign(getTextAlign());
    // Because resize here is this class's snapping version, the two calls go through the remainder
    // logic of the new arrow.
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
  public final String nextUnit() {
    return previousUnit();
  }


  
  @Override
  public final void initialize() {
    PathBuilder pathb = new PathBuilder();
    this.geometry.setFillPaint(this.fillPaint);
    this.geometry.setLinePaint(this.linePaint);
    

    
    // Fixed frame size; unlike the flow shape, build's result is not used as the close target.
    float size[] = { 40.0F, 40.0F };

    
    // Arrow outline: stem top (0,10)-(10,10), head (10,0)-(30,20)-(10,40), stem bottom
    // (10,30)-(0,30), closing back to (0,10).
    pathb.addLine(0.0F, 10.0F, 10.0F, 10.0F, new byte[] {});
    pathb.addLine(10.0F, 10.0F, 10.0F, 0.0F, new byte[] {});
    
    pathb.addLine(10.0F, 0.0F, 30.0F, 20.0F, new byte[] {});
    pathb.addLine(30.0F, 20.0F, 10.0F, 40.0F, new byte[] {});
    
    pathb.addLine(10.0F, 40.0F, 10.0F, 30.0F, new byte[] {});
    pathb.addLine(10.0F, 30.0F, 0.0F, 30.0F, new byte[] {});
    
    pathb.addLine(0.0F, 30.0F, 0.0F, 10.0F, new byte[] {});
    
    pathb.setFillRule(0);
    pathb.closeTo(size[0], size[1]);

    
    // This first path is set with setFillPath without calling build.
    this.geometry.setFillPath(pathb);

    
    pathb = new PathBuilder();

    
    // The second copy stops at (0,30) and adds a flagged point at (0,10) in place of the closing
    // edge; it is built and then added with addFillPath.
    pathb.addLine(0.0F, 10.0F, 10.0F, 10.0F, new byte[] {});
    pathb.addLine(10.0F, 10.0F, 10.0F, 0.0F, new byte[] {});
    pathb.addLine(10.0F, 0.0F, 30.0F, 20.0F, new byte[] {});
    pathb.addLine(30.0F, 20.0F, 10.0F, 40.0F, new byte[] {});
    pathb.addLine(10.0F, 40.0F, 10.0F, 30.0F, new byte[] {});
    pathb.addLine(10.0F, 30.0F, 0.0F, 30.0F, new byte[] {});
    
    pathb.addPointFlag(0.0F, 10.0F, new byte[] { 1, 4 });
    
    pathb.closeTo(size[0], size[1]);
    pathb.setFillRule(1);
    pathb.build();

    
    this.geometry.addFillPath(0.0F, 0.0F, pathb);


    
    pathb = new PathBuilder();
    // A two-point line path from the tip (30,20) to (70,40).
    pathb.addPoint(30.0F, 20.0F, new byte[] { 1, 4 });
    pathb.addPoint(70.0F, 40.0F, new byte[] { 2, 5 });
    
    pathb.closeTo(size[0], size[1]);
    pathb.setFillRule(-1);
    pathb.build();

    
    this.geometry.addLinePath(0.0F, 0.0F, pathb);

    
    pathb = new PathBuilder();

    
    // With size[0] = 40, wi = 20, so the top points sit at x = 5, 20, 35.
    int wi = (int)size[0];
    
    wi >>= 1;
    byte[] flagMax = { 1, 0 };

    
    pathb.addPoint((wi - 15), 0.0F, new byte[] { 0, 4 });
    addPoint((wi - 15), 0, 1, 0);

    
    pathb.addPoint(wi, 0.0F, new byte[] { 3, 4 });
    addPoint(wi, 0, 2, 0);

    
    pathb.addPoint((wi + 15), 0.0F, new byte[] { 0, 4 });
    addPoint((wi + 15), 0, 3, 1);



    
    // Right-side points are placed straight at x = 40, at y = 5, 20, 35, with no edge
    // intersection.
    int y = (int)(size[1] / 2.0F);


    
    pathb.addPoint(size[0], (y - 15), new byte[] { 2, 0 });
    addPoint((int)size[0], (y - 15), 4, 0);

    
    pathb.addPoint(size[0], y, new byte[] { 2, 3 });
    addPoint((int)size[0], y, 5, 0);


    
    pathb.addPoint(size[0], (y + 15), new byte[] { 2, 0 });
    addPoint((int)size[0], (y + 15), 6, 1);



    
    // Bottom row at y = 40, listed right to left.
    y = (int)size[1];


    
    pathb.addPoint((wi + 15), y, new byte[] { 0, 5 });
    addPoint((wi + 15), y, 7, 0);

    
    pathb.addPoint(wi, y, new byte[] { 3, 5 });
    addPoint(wi, y, 8, 0);

    
    pathb.addPoint((wi - 15), y, new byte[] { 0, 5 });
    addPoint((wi - 15), y, 9, 1);



    
    // Back to y = 20; the left group at x = 0 runs bottom to top (35, 20, 5).
    y >>= 1;


    
    pathb.addPoint(0.0F, (y + 15), flagMax);
    addPoint(0, (y + 15), 10, 0);


    
    pathb.addPoint(0.0F, y, flagMax);
    addPoint(0, y, 11, 0);


    
    pathb.addPoint(0.0F, (y - 15), flagMax);
    addPoint(0, (y - 15), 12, 1);


    
    pathb.build();
    pathb.closeTo(size[0], size[1]);
    this.geometry.setLinePath(pathb);



    
    // Sets the geometry to the 40 by 40 frame before getPoints, then resizes it to the shape's own
    // size.
    this.geometry.setSize((int)size[0], (int)size[1]);

    
    this.geometry.getPoints();

    
    this.geometry.setSize(this.width, this.height);
    
    // The default size matches the 40 by 40 frame.
    setDefaultSize(40, 40);
  }
}
