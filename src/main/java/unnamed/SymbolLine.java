/*
 * Draws a diagram element that carries one optional top symbol and a row of bottom symbols, and
 * exports it to JSON and SVG. setThickness derives a zoom-dependent scale that sets symbol stroke
 * widths and the gap between bottom symbols. setBottomSymbol and setTopSymbol fill the symbol
 * slots with FlowSymbol instances that share this object's strokePaint and fillPaint3. draw, write
 * and toSvg then read those same slots: draw places symbols at the first screen point of each
 * PathBuilder, and toSvg uses the first sheet point.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;

public class SymbolLine extends TextObject implements Drawable, Selectable
{

  public FlowSymbol topSymbol;
  /**
   * Fixed-size slot array for bottom symbols; setBottomSymbol keeps filled slots packed from the
   * left, and every reader skips null slots.
   */
  public FlowSymbol bottomSymbols[];
  /**
   * Only the first point of each builder is used, as the anchor where its symbol or symbol row
   * starts.
   */
  public PathBuilder topSymbolPoints;
  public PathBuilder bottomSymbolPoints;
  public Paint strokePaint;
  public Paint fillPaint3;

  /**
   * Horizontal gap between consecutive bottom symbols; setThickness recomputes it as the zoom
   * factor times 4.
   */
  private int symbolSpacing = 2;

  public SymbolLine(int x, int y, int w, int h, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet c)
  {
    super(x,y,w,h,zIndex,lineSize,roundRadius,lineColor,linePattern,fillColor,fillStyle,fontColor,text,c);
   }

   public SymbolLine(int x, int y, int w, int h, int z,  DiagramSheet c)
  {
    super(x,y,w,h,z,c);
   }

  public SymbolLine() { }


  /** Sets current thickness */
  @Override
  public final void setThickness(int t)
  {
    super.setThickness(t);
    // Scale factor is the mapper zoom, inverted when zoomDirection is negative: zoom 2 gives 2,
    // while zoom 2 with direction -1 gives 0.5; without a mapper it stays 1.
    float lt = 1f;
    int d = 0;
    if(this.mapper != null)
    {
      lt = this.mapper.zoom;
      d = this.mapper.zoomDirection;
    }
    if(d<0)
    {
      lt = 1/lt;
    }

    if(topSymbol != null)
    {
      topSymbol.shape.setScale(lt,0);
      topSymbol.shape.getPaint(1).setStrokeWidth(lt);
    }
    if(bottomSymbols != null)
    {
      for(int i=0;i<bottomSymbols.length;i++)
      {
        FlowSymbol symbol = bottomSymbols[i];
        if(symbol != null)
        {
          symbol.shape.setScale(lt,0);
          symbol.shape.getPaint(1).setStrokeWidth(lt);
        }
      }
    }
    // strokePaint is dereferenced without a check, so it must be set before this runs; at factor
    // 0.5 symbolSpacing becomes (int)(0.5*4) = 2.
    strokePaint.setStrokeWidth(lt);
    symbolSpacing = (int)(lt*4);
  }

  @Override
  public void initialize() { }

    /**
     * With start false, removes the first matching symbol and shifts later slots left; with start
     * true, replaces a matching symbol in place or adds it in the first free slot. Types 10, 11
     * and 12 count as one group, so at most one of them is kept. It expects bottomSymbols to be
     * allocated.
     */
    public final void setBottomSymbol(int shapeType, boolean start)
    {
      if(!start)
      {
        // type 0 removes the first start symbol (types 10, 11 and 12)
        if(shapeType == 0)
        {
          int index = -1;
          for(int i=0;i<bottomSymbols.length;i++)
          {
            if(bottomSymbols[i] != null)
            {
              int s = bottomSymbols[i].getType();
              if(s == 10 ||
                 s == 11 ||
                 s == 12)
              {
                index = i;
                break;
              }
            }
          }
          if(index >= 0)
          {
            // Shifting closes the gap and keeps the order: removing B from [A,B,C,null] gives
            // [A,C,null,null].
            System.arraycopy(bottomSymbols,index+1,bottomSymbols,index,bottomSymbols.length-(index+1));
            bottomSymbols[bottomSymbols.length-1] = null;
          }
          return;
        }

        // Any other type removes only the first slot whose symbol has exactly that type; if none
        // matches, nothing changes.
        int index = -1;
        for(int i=0;i<bottomSymbols.length;i++)
        {
          if(bottomSymbols[i] != null && bottomSymbols[i].getType() == shapeType)
          {
            index = i;
            break;
          }
        }
        if(index >= 0)
        {
          System.arraycopy(bottomSymbols,index+1,bottomSymbols,index,bottomSymbols.length-(index+1));
          bottomSymbols[bottomSymbols.length-1] = null;
        }
        return;
      }
      else
      {
        // A group member replaces whichever of 10, 11 or 12 is already present, so setting 11 over
        // an existing 10 leaves a single 11 in that slot.
        if(shapeType == 10 ||
            shapeType == 11 ||
              shapeType == 12)
        {
          int index = -1;
          for(int i=0;i<bottomSymbols.length;i++)
          {
            if(bottomSymbols[i] != null)
            {
              int s = bottomSymbols[i].getType();
              if(s == 10 ||
                s == 11 ||
                s == 12)
              {
                index = i;
                break;
              }
            }
          }
          if(index >= 0)
          {
            // A freshly obtained symbol replaces the old one, sized 16 by 16 and sharing this
            // object's paints.
            bottomSymbols[index] = FlowSymbol.obtain(shapeType,fillPaint3,strokePaint);
            bottomSymbols[index].shape.setSize(16f,16f);
          }
          else
          {
            // With no group member present, the symbol goes into the first null slot; if every
            // slot is filled, the request is ignored.
            index = -1;
            for(int i=0;i<bottomSymbols.length;i++)
            {
              if(bottomSymbols[i] == null)
              {
                index = i;
                break;
              }
            }
            if(index >= 0)
            {
              bottomSymbols[index] = FlowSymbol.obtain(shapeType,fillPaint3,strokePaint);
              bottomSymbols[index].shape.setSize(16f,16f);
            }

            return;
          }
        }
        else
        {
          // Types outside the group are unique by exact type: an existing one is replaced in
          // place, otherwise it is added.
          int index = -1;
          for(int i=0;i<bottomSymbols.length;i++)
          {
            if(bottomSymbols[i] != null && bottomSymbols[i].getType() == shapeType)
            {
              index = i;
              break;
            }
          }
          if(index >= 0)
          {
            bottomSymbols[index] = FlowSymbol.obtain(shapeType,fillPaint3,strokePaint);
            bottomSymbols[index].shape.setSize(16f,16f);
          }
          else
          {
            index = -1;
            for(int i=0;i<bottomSymbols.length;i++)
            {
              if(bottomSymbols[i] == null)
              {
                index = i;
                break;
              }
            }
            if(index >= 0)
            {
              bottomSymbols[index] = FlowSymbol.obtain(shapeType,fillPaint3,strokePaint);
              bottomSymbols[index].shape.setSize(16f,16f);
            }
            return;
          }
        }
      }
    }


    /** Standard draw method to draw the current shape. The draw method
      * checks the state and applies correct colours before drawing the
      * shape.
      * @param c Canvas on which to draw the shape.
      * @param state Current state of the renderer, 0 when idle.
      */
    @Override
    public final void draw(Canvas c, int state) {
        // Shader state changes only when the state changes: returning to idle (0) restores the
        // fill shader, and any other state clears it.
        if (drawState != state) {
            if (state == 0) {
                restoreFillShader();
            } else {
                clearFillShader();
            }
            drawState = state;
        }

        // Converts the sheet position to view coordinates when a mapper exists, otherwise uses the
        // sheet position unchanged.
        int p[] = new int[2];
        if (mapper != null) {
            p = mapper.sheetToView(posX, posY);
        } else {
            p[0] = posX;
            p[1] = posY;
        }

        c.save();
        c.translate(p[0], p[1]);
        if (lineSize != 0) {
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            // The dash effect is used only in the idle state and removed in other states, so a
            // dashed border draws solid while the element is being handled.
            if (dashEffect != null && state == 0) {
                linePaint.setPathEffect(dashEffect);
            } else if (dashEffect != null) {
                linePaint.setPathEffect(null);
            }
        }
        geometry.draw(c, state);
        
        // Symbols are drawn only in the idle state; the top symbol gets its own save and restore
        // so its translation does not shift the bottom row.
        if (state == 0 && topSymbol != null) {
            float[] xy = (float[]) topSymbolPoints.getScreenPoints().get(0);
            c.save();
            c.translate(xy[0], xy[1]);
            topSymbol.shape.draw(c, state);
            c.restore();
        }
        if (state == 0 && bottomSymbols != null) {
            float[] xy = (float[]) bottomSymbolPoints.getScreenPoints().get(0);

            // Unlike the top symbol, this translation is not saved and accumulates across the
            // loop; the outer restore below undoes all of it.
            c.translate(xy[0], xy[1]);
            // to draw multiple symbols
            for (int i=0; i < bottomSymbols.length; i++) {
                // because this is a translated draw, we will always offset at 0,0
                FlowSymbol bottomSymbol = bottomSymbols[i];
                if (bottomSymbol != null) {
                    bottomSymbol.shape.draw(c, 0);
                    // Each drawn symbol moves the next one right by its scaled width plus
                    // symbolSpacing, so null slots leave no gap.
                    c.translate(bottomSymbol.shape.getScaledSize()[0] + symbolSpacing, 0);
                }
            }
        }

        c.restore();

        // Text is drawn when the element is moving or idle; its origin comes from the geometry's
        // text origin plus a horizontal offset that depends on alignment.
        if ((moved || state == 0) && text != null) {

            c.save();
            float offset[] = geometry.getTextOrigin();
            geometry.refresh();
            // Centre and right alignment use scaledTextOffsetX, while left alignment uses
            // scaledPadding; both use scaledTextOffsetY vertically.
            if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
                c.translate(p[0] + offset[0] + scaledTextOffsetX, p[1] + offset[1] + scaledTextOffsetY);
            } else {
                c.translate(p[0] + offset[0] + scaledPadding, p[1] + offset[1] + scaledTextOffsetY);
            }

            if (textRenderer != null) {
                textRenderer.draw(c);
            } else {
                Log.d("Problem in", type);
            }
            c.restore();
        }

        // Handles are drawn only for a locked element that has points and a mapper, and only while
        // it is moving or idle.
        if (!locked || points == null || !(moved || state == 0) || mapper == null) {
            return;
        }
        Paint pen = new Paint();
        Paint fill = new Paint();
        pen.setColor(Color.BLACK);
        fill.setColor(Color.RED);
        pen.setStrokeWidth(1);
        pen.setStyle(Paint.Style.STROKE);
        fill.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.size(); i++) {
            int pos[] = (int[]) points.get(i);
            pos = mapper.sheetToView(posX + pos[0], posY + pos[1]);
            // Each handle is a red filled square with a black outline, extending marginY on every
            // side of the mapped point.
            c.drawRect(pos[0] - marginY, pos[1] - marginY, pos[0] + marginY, pos[1] + marginY, fill);
            c.drawRect(pos[0] - marginY, pos[1] - marginY, pos[0] + marginY, pos[1] + marginY, pen);
        }
    }


  /** Writes the element to a Json persistant store.
    * @param j The JsonWriter to write the shape to.
    * @throws IOException this is usually thrown by the JsonWriter.
    */
  @Override
  public final void write(JsonWriter j) throws IOException
  {
    // Writes the fields of the current object without opening or closing it, so the caller must
    // wrap these names in beginObject and endObject.
    j.name("uid").value(hashKey);
    j.name("type").value(type);
    j.name("x").value(getX());
    j.name("y").value(getY());
    j.name("width").value(getWidth());
    j.name("height").value(getHeight());
    j.name("alpha").value(alpha);
    j.name("z").value(zIndex);
    j.name("roundr").value(roundRadius);
    j.name("snap").value(getAlignment());
    j.name("line").beginObject();
    j.name("color").value(lineColor);
    j.name("size").value(lineSize);
    j.name("style").value(getLinePattern());
    j.endObject();
    j.name("fill").beginObject();
    j.name("color").value(fillColor);
    j.name("style").value(fillStyle);
    j.endObject();
    j.name("text").beginObject();
    // The text entry is left out for null or empty text, but the font fields are always written.
    if(text != null && text.length() > 0){
      j.name("text").value(text);
    }
    j.name("height").value(fontSize);
    j.name("color").value(fontColor);
    j.name("typeface").value(fontStyle);
    j.name("font_family").value(fontFamily);
    j.name("align_horizontal").value(textAlign.toString());
    j.name("align_vertical").value(textAlignVertical);
    j.endObject();
    j.name("bpmn").beginObject();
    // From here on, this local type hides the type field, which was already written above; it
    // holds the top symbol's type, or 0 when there is none.
    int type = 0;
    if(topSymbol != null)
    {
      type = topSymbol.getType();
    }
    j.name("task").value(type);

    // The array lists only the types of the filled slots, in slot order, and is left out entirely
    // when bottomSymbols is null.
    if(bottomSymbols != null)
    {
      j.name("bottom_symbols").beginArray();
      for(int i=0;i<bottomSymbols.length;i++)
      {
        FlowSymbol bottomSymbol = bottomSymbols[i];
        if(bottomSymbol != null)
        {
          j.value(bottomSymbol.getType());
        }
      }
      j.endArray();
    }
    j.endObject();
  }

    @Override
    public final String toSvg() {
        StringBuffer stringbuffer = new StringBuffer();
        String s = "";
        if (alpha < 255) {
            // The multiplier is 1/255, which maps alpha to an opacity from 0 to 1: alpha 128 gives
            // about 0.502.
            float f1 = (float) alpha * 0.003921569F;
            s = (new StringBuilder()).append(" fill-opacity=\"").append(f1).append("\" stroke-opacity=\"").append(f1).append("\"").toString();
        }
        stringbuffer.append("<g id=\"" + type + "_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + s + ">");
        String s1 = "";
        // A gradient definition is emitted only for fill style 1 with a gradient present, and the
        // same markup is repeated inside each bottom-symbol group.
        if (gradient != null && fillStyle == 1) {
            String s2 = fillPaint.getShader().toString().replace('@', 'X');
            s1 = ColorFormat.gradientDef(fillColor, (new StringBuilder()).append("grad_").append(s2).toString());
            stringbuffer.append(s1);
            stringbuffer.append("\r\n");
        }
        stringbuffer.append(geometry.toSvg());
        if (topSymbol != null) {
            // The export uses getPoints rather than the getScreenPoints used by draw, so symbols
            // are placed in sheet coordinates inside the translated group.
            float[] topLoc = (float[]) topSymbolPoints.getPoints().get(0);
            stringbuffer.append("<g id=\"activityType\" transform=\"translate(" + topLoc[0] + "," + topLoc[1] + ")\" " + s + ">");
            stringbuffer.append(topSymbol.shape.toSvg());
            stringbuffer.append("</g>\r\n");
        }
        // The text offset follows the same alignment rule as draw, but without the view position,
        // because the enclosing group already translates by posX and posY.
        float offset[] = geometry.getTextOrigin();
        geometry.refresh();
        float f3;
        float f4;
        if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
            f3 = offset[0] + scaledTextOffsetX;
            f4 = offset[1] + scaledTextOffsetY;
        } else {
            f3 = offset[0] + scaledPadding;
            f4 = offset[1] + scaledTextOffsetY;
        }
        if (text != null && text.length() > 0 && textRenderer != null) {
            stringbuffer.append("<g transform=\"translate(" + f3 + "," + f4 + ")\">");
            stringbuffer.append(textRenderer.toSvg(fontFamily, fontStyle));
            stringbuffer.append("</g>");
        }
        if (bottomSymbols != null) {
            float[] bottomLoc = (float[]) bottomSymbolPoints.getPoints().get(0);
            float x = bottomLoc[0];
            float y = bottomLoc[1];

            for (int i=0; i < bottomSymbols.length; i++) {
                FlowSymbol bottomSymbol = bottomSymbols[i];
                if (bottomSymbol != null) {
                    stringbuffer.append("<g id=\"" + "bottomSymbol" + i +
                        "\" transform=\"translate(" + x + "," + y + ")\" " + s + ">");
                    if (gradient != null && fillStyle == 1) {
                        stringbuffer.append(s1);
                        stringbuffer.append("\r\n");
                    }
                    stringbuffer.append(bottomSymbol.shape.toSvg());
                    stringbuffer.append("</g>\r\n");
                    // The export advances by the unscaled getSize width plus symbolSpacing, while
                    // draw advances by getScaledSize.
                    x += bottomSymbol.shape.getSize()[0] + symbolSpacing;
                }
            }
        }
        stringbuffer.append("</g>");
        return stringbuffer.toString();

    }

    /**
     * Type 0 clears the top symbol; any other type obtains a new 16 by 16 symbol that shares
     * fillPaint3 and strokePaint.
     */
    public final void setTopSymbol(int shapeType)
    {
      if(shapeType == 0)
      {
        topSymbol = null;
        return;
      }
      topSymbol = FlowSymbol.obtain(shapeType,fillPaint3,strokePaint);
      topSymbol.shape.setSize(16f,16f);

      
    }
}
