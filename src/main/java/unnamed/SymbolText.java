/*
 * Draws a diagram element that carries an optional top symbol, an optional bottom symbol, and a
 * text label placed below, above, left of or right of it, and exports it to JSON and SVG.
 * layoutText measures the label's unscaled box, setThickness scales that box and the symbol
 * strokes by the zoom factor, and draw uses the scaled sizes to position the label. toSvg computes
 * label placement separately from unscaled sizes relative to the element's own origin. The
 * position code that setPosition sets drives the placement in both draw and toSvg.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.JsonWriter;
import java.io.IOException;

public class SymbolText extends TextObject implements Drawable, Selectable, MenuOwner {

  public FlowSymbol topSymbol;
  public FlowSymbol bottomSymbol;
  public PathBuilder topSymbolPoints;
  public PathBuilder bottomSymbolPoints;
  public Paint strokePaint;
  public Paint fillPaint4;
  /**
   * Base stroke width for both symbols; setThickness multiplies it by the zoom factor.
   */
  public int symbolStrokeWidth = 1;

  private int labelSize = 30;
  /**
   * Zoom factor from the last setThickness call.
   */
  private float scale = 1.0f;
  /**
   * textWidth and textHeight hold the padded, unscaled label box from layoutText; scaledWidth and
   * scaledHeight hold the same box times the zoom factor.
   */
  private int textWidth = 0;
  private int scaledWidth = 0;
  private int textHeight = 0;
  private int scaledHeight = 0;
  /**
   * Codes are 0 bottom, 1 top, 2 left and 3 right, as translated by setPosition and
   * getLabelPosition.
   */
  private int position = 0; //initial label placement

  public SymbolText(int x, int y, int w, int h, int zIndex, int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet c)
  {
    super(x,y,w,h,zIndex,lineSize,roundRadius,lineColor,linePattern,fillColor,fillStyle,fontColor,text,c);
   }

   public SymbolText(int x, int y, int w, int h, int z,  DiagramSheet c)
  {
    super(x,y,w,h,z,c);
   }

   public SymbolText() { }

  /**
   * Maps the position code to its name; any code outside 0 to 3 reports "bottom".
   */
  public final String getLabelPosition(){
    String symbolPosition="bottom";
    switch(position){
      case 0:
        symbolPosition="bottom";
        break;
      case 1:
        symbolPosition="top";
        break;
      case 2:
        symbolPosition="left";
        break;
      case 3:
        symbolPosition="right";
        break;
    }
    return symbolPosition;
  }

  @Override
    public final void layoutText() {
        Typeface typeface = Typeface.create(fontFamily, fontStyle);
        textPaint.setTypeface(typeface);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(textAlign);
        textPaint.setColor(fontColor);
        textPaint.setAlpha(alpha);
        textPaint.setAntiAlias(true);
        // Measurement runs only for non-empty text, so empty text keeps the previous textWidth and
        // textHeight; the renderer is created on first use and reused afterwards.
        if (text != null && text.length() > 0) {
            textPaint.setTextSize(fontSize);
            if (textRenderer == null) {
                textRenderer = new TextLabel();
            }
            textRenderer.setText(text, textPaint, wrapWidth);
            Rect rect = textRenderer.getBounds();
            // Width counts from the bounds' left origin to its right edge plus padding on both
            // sides: right 100, top -20, bottom 5 and padding 4 give 108 by 33.
            int tmpWidth = rect.right + padding * 2;
            int tmpHeight = rect.bottom - rect.top + padding * 2;
            textWidth = tmpWidth;
            textHeight = tmpHeight; 
        }
    }

   @Override
    public ButtonGrid buildMenu(int align, int screen_density) { 
      // Only align 1 builds a 3 by 3 grid with eight buttons; any other value returns null and
      // skips loadAndLayout.
      ButtonGrid toolbar = null;
      switch (align) {
          case 1:
              toolbar = new ButtonGrid(3, 3);
              toolbar.setDensity(screen_density);
              toolbar.setButton(0, 0, 1, "ui_button_clone");
              toolbar.setButton(1, 0, 2, "ui_button_resize");
              toolbar.setButton(2, 0, 3, "ui_button_zindex");
              toolbar.setButton(0, 1, 4, "ui_button_text");
              toolbar.setButton(1, 1, 5, "ui_button_preference");
              toolbar.setButton(2, 1, 8, "ui_button_line");
              toolbar.setButton(1, 2, 6, "ui_button_delete");
              toolbar.setButton(2, 2, 7, "ui_button_no");
              break;
      }
      if (toolbar != null) {
          toolbar.loadAndLayout();
      }
      return toolbar;
    }

  /**
   * Sets current thickness
   */
  @Override
  public final void setThickness(int t) {
        super.setThickness(t);
        // The zoom factor is the mapper zoom, inverted for a negative zoomDirection, and 1 without
        // a mapper.
        float lt = 1.0f;
        int d = 0;
        if (this.mapper != null) {
            lt = this.mapper.zoom;
            d = this.mapper.zoomDirection;
        }
        if (d < 0) {
            lt = 1 / lt;
        }

        if (topSymbol != null) {
            topSymbol.shape.setScale(lt, 0);
            topSymbol.shape.getPaint(1).setStrokeWidth(symbolStrokeWidth * lt);
        }
        if (bottomSymbol != null) {
            bottomSymbol.shape.setScale(lt, 0);
            bottomSymbol.shape.getPaint(1).setStrokeWidth(symbolStrokeWidth * lt);
        }
        
        // Depends on layoutText having set the unscaled size: textWidth 108 at factor 0.5 gives
        // scaledWidth 54.
        scaledHeight = (int) (textHeight * lt);
        scaledWidth = (int) (textWidth * lt);
        int currentLabelSize = labelSize;
        scale = lt;
    }

  @Override
  public void initialize() { }

    /**
     * Standard draw method to draw the current shape. The draw method checks the
     * state and applies correct colours before drawing the shape.
     * @param c Canvas on which to draw the shape.
     * @param state Current state of the renderer, 0 when idle.
     */
    @Override
    public final void draw(Canvas c, int state) {
        // Shader handling matches the other symbol elements: idle restores the fill shader, and
        // other states clear it, only when the state changes.
        if (drawState != state) {
            if (state == 0) {
                restoreFillShader();
            } else {
                clearFillShader();
            }
            drawState = state;
        }

        int pos[] = new int[2];
        if (mapper != null) {
            pos = mapper.sheetToView(posX, posY);
        } else {
            pos[0] = posX;
            pos[1] = posY;
        }

        c.save();
        c.translate(pos[0], pos[1]);
        if (lineSize != 0) {
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            if (dashEffect != null && state == 0) {
                linePaint.setPathEffect(dashEffect);
            } else if (dashEffect != null) {
                linePaint.setPathEffect(null);
            }
        }
        geometry.draw(c, state); //draw symbol border
        // Both symbols are drawn only in the idle state, each at the first screen point of its
        // PathBuilder and inside its own save and restore.
        boolean hasTopSymbol = state == 0 && topSymbol != null;
        if (hasTopSymbol) {
            float[] loc = (float[]) topSymbolPoints.getScreenPoints().get(0);
            c.save();
            topSymbol.shape.getScaledSize();
            int symType=topSymbol.getType();
            float t=(symType == 35 || symType == 36
            || symType == 39 || symType == 41
            || symType == 44) ? scale:1;
            c.translate(loc[0], loc[1]);
            topSymbol.shape.draw(c, 0);
            c.restore();
        }
        boolean hasBottomSymbol = state == 0 && bottomSymbol != null;
        if (hasBottomSymbol) {
            float[] loc = (float[]) bottomSymbolPoints.getScreenPoints().get(0);
            c.save();
            bottomSymbol.shape.getScaledSize();
            int symType=bottomSymbol.getType();
            float t=(symType == 35 || symType == 36
            || symType == 39 || symType == 41
            || symType == 44) ? scale:1;
            c.translate(loc[0], loc[1]);
            bottomSymbol.shape.draw(c, 0);
            c.restore();
        }


        c.restore();

        if (moved || state == 0) {
            // The label needs idle state, text and a renderer; the x coordinate starts at the view
            // position plus half of anchorIndex.
            if(state == 0 && text != null && textRenderer != null) {
                c.save();
                int x=pos[0] + (anchorIndex/2);
                int y=pos[1];
                switch (position){
                   case 0:{
                     // Below: the label starts lineWidth down, shifted half the scaled width right
                     // or left for right or left alignment.
                     y=pos[1]+lineWidth;
                     if(textAlign==Paint.Align.RIGHT)x+=(((int) (scaledWidth/2)));
                     else if(textAlign==Paint.Align.LEFT)x-=((int)(scaledWidth/2));
                   }
                   break;
                   case 1:{
                     // Above: the label is raised by its scaled height and shifted a full scaled
                     // width for right or left alignment.
                     y=pos[1]-scaledHeight;
                     if(textAlign==Paint.Align.RIGHT)x+=(scaledWidth);
                     else if(textAlign==Paint.Align.LEFT)x-=scaledWidth;
                   }
                   break;
                   case 2:{
                     // Left: centred on lineWidth/2. With pos (100,50), lineWidth 40, scaledHeight
                     // 20 and scaledWidth 60, left alignment gives y 50+20-10 = 60 and x 100-60 =
                     // 40.
                     y=pos[1]+(((int)(lineWidth>>1))-scaledHeight/2);
                     if(textAlign==Paint.Align.LEFT)x=pos[0]-scaledWidth;
                     else if(textAlign==Paint.Align.RIGHT) x=pos[0];
                     else if(textAlign==Paint.Align.CENTER) x=pos[0]-scaledWidth/2;
                   }
                   break;
                   case 3:{
                     y=pos[1]+(((int)(lineWidth>>1))-scaledHeight/2);
                     // Right: x starts past anchorIndex and is pushed a full or half scaled width
                     // further for right or centre alignment.
                     if(textAlign==Paint.Align.LEFT)x=pos[0]+anchorIndex;
                     else if(textAlign==Paint.Align.RIGHT)x=pos[0]+anchorIndex+scaledWidth;
                     else if(textAlign==Paint.Align.CENTER) x=pos[0]+anchorIndex+scaledWidth/2;
                   }
                   break;
                }  
                 c.translate(x, y);
                 
                textRenderer.draw(c);    
                c.restore();   
            }
        }

        // Handles draw only for a locked element with points and a mapper, while moving or idle,
        // as red squares with a black outline of half-size marginY.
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
            int pos1[] = (int[]) points.get(i);
            pos1 = mapper.sheetToView(posX + pos1[0], posY + pos1[1]);
            c.drawRect(pos1[0] - marginY, pos1[1] - marginY, pos1[0] + marginY, pos1[1] + marginY, fill);
            c.drawRect(pos1[0] - marginY, pos1[1] - marginY, pos1[0] + marginY, pos1[1] + marginY, pen);
        }
    }


  /**
   * Unrecognised strings leave the position unchanged, and a null argument throws.
   */
  public final void setPosition(String s)
  {
    if(s.equals("bottom"))position=0;
    else if(s.equals("top"))position=1;
    else if(s.equals("left"))position=2;
    else if(s.equals("right"))position=3;
  }

  /** Saves the top symbol's type (0 for none) in the "bpmn" object that the subclasses read back. */
  @Override
  public void write(JsonWriter writer) throws IOException {
    // The bpmn object is written after whatever the superclass writes into the same JSON object.
    super.write(writer);
    writer.name("bpmn").beginObject();
    writer.name("symbol").value(topSymbol != null ? topSymbol.getType() : 0);
    writer.endObject();
  }

  /** Builds the SVG markup of the element, its symbols and its label. */
  @Override
  public final String toSvg() {

        StringBuffer code = new StringBuffer();
        String alphaAttr = "";
        if (alpha < 255) {
            // The multiplier is 1/255: alpha 128 gives an opacity of about 0.502.
            float opacity = (float) alpha * 0.003921569F;
            alphaAttr = (new StringBuilder()).append(" fill-opacity=\"").append(opacity).append("\" stroke-opacity=\"").append(opacity).append("\"").toString();
        }
        code.append("<g id=\"" + type + "_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + alphaAttr + ">");
        if (gradient != null && fillStyle == 1) {
            code.append(ColorFormat.gradientDef(fillColor, "grad_" + gradient.toString().replace('@', 'X')));
            code.append("\r\n");
        }

        code.append(geometry.toSvg());

        float[] point;
        if (topSymbol != null) {
            point = (float[]) topSymbolPoints.getPoints().get(0);
            topSymbol.shape.getScaledSize();
            float startX = point[0];
            float startY = point[1];
            // The group id embeds the symbol object's string form; a gradient definition is
            // repeated inside each symbol group for fill style 1.
            code.append("<g id=\"symbol" + topSymbol + "\" transform=\"translate(" + startX + "," + startY + ")\" " + alphaAttr + ">");
            if (gradient != null && fillStyle == 1) {
                code.append(ColorFormat.gradientDef(fillColor));
                code.append("\r\n");
            }
            code.append(topSymbol.shape.toSvg());
            code.append("</g>\r\n");
        }

        if (bottomSymbol != null) {
            point = (float[]) bottomSymbolPoints.getPoints().get(0);
            code.append("<g id=\"" + "bottom_symbol" + bottomSymbol + "\" transform=\"translate(" + point[0] + "," + point[1] + ")\" " + alphaAttr + ">");
            if (gradient != null && fillStyle == 1) {
                code.append(ColorFormat.gradientDef(fillColor));
                code.append("\r\n");
            }
            code.append(bottomSymbol.shape.toSvg());
            code.append("</g>\r\n");
        }

        float x,y;
        textPaint.setTextSize(fontSize);
        if (text != null && text.length() > 0 && textRenderer != null) {
            // The label is placed in element-local, unscaled units, starting from the horizontal
            // centre of width.
            x = width / 2;
            switch (position) {
              case 0:
            {
              y = (float) height;
              if (textAlign == Paint.Align.RIGHT) x = textWidth / 2 + x;
              else if (textAlign == Paint.Align.LEFT) x = x - textWidth / 2;
              break;
            }
              case 1:
            {
              // Above: y is the negative text height, so the label ends at the element's top edge.
              y = -textHeight;
              if (textAlign == Paint.Align.RIGHT) x = textWidth + x;
              else if (textAlign == Paint.Align.LEFT) x = x - textWidth;
              break;
            }
              case 2:
            {
              y = height / 2 - textHeight / 2;
               if(textAlign==Paint.Align.LEFT)x=-textWidth;
               else if(textAlign==Paint.Align.RIGHT)x=0;
               else if(textAlign==Paint.Align.CENTER)x=-textWidth/2;
              break;
            }
              case 3:
            {
              // Right: y centres the label vertically; with width 80, textWidth 108 and centre
              // alignment, x = 80 + 54 = 134.
              y = height / 2 - textHeight / 2;
              if(textAlign==Paint.Align.LEFT)x=width;
              else if(textAlign==Paint.Align.RIGHT)x=width+textWidth;
              else if(textAlign==Paint.Align.CENTER)x=width+textWidth/2;
              break;
            }
              // A position code outside 0 to 3 puts the label at y 0 with x left at width/2.
              default:
                y=0;
            }

            textRenderer.setText(text, textPaint, wrapWidth);
            textRenderer.getBounds();
            code.append("<g transform=\"translate(" + x + "," + y + ")\">");

            code.append(textRenderer.toSvg(fontFamily, fontStyle));
            // After exporting at fontSize and wrapWidth, the renderer is set back to the scaled
            // font size and wrap width, so the next on-screen draw is not left at export sizes.
            textPaint.setTextSize(scaledFontSize);
            textRenderer.setText(text, textPaint, scaledWrapWidth);
            textRenderer.getBounds();
            code.append("</g>\r\n");
        }
        code.append("</g>");
        return code.toString();
    }

}
