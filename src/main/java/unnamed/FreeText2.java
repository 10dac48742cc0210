/*
 * Text annotation shape drawn as a left bracket with a block of text beside it, which saves to
 * JSON and SVG and is edited through preferences. Each text, style or size change ends in
 * updateTextLayout, which rebuilds the paints, sizes the shape around the text, places the text
 * offsets and rebuilds the snap points. setThickness then derives the zoomed sizes that draw uses
 * from those base values and the mapper zoom. write and fromJson share one key set, and getHandle
 * and getAnchor walk the point list that buildSnapPoints produces.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;
import com.talrerex.gred.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FreeText2 extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable
{
   
   /** Ancho de la linea del rectangulo */
   private int borderWidth = 2;
   /**
    * Each scaled field is recomputed by setThickness from its unscaled counterpart and the mapper
    * zoom; draw uses the scaled values while toSvg and write use the unscaled ones.
    */
   private int scaledBorderWidth = 2;
   private int textPadding = 10;
   private int textMargin = 2;
   private int scaledTextMargin = 2;
   /**
    * Length of the bracket's top and bottom arms in view pixels; setThickness replaces this
    * starting value with 10 multiplied or divided by the zoom.
    */
   private int bracketWidth = 10;
   private float[] cornerRadii = null;
   private float[] scaledCornerRadii = null;
   
   private int textOffsetX = 0;//Offset donde comienza a dibujarse el texto
   private int scaledTextOffsetX = 0;
   private int textOffsetY = 0;
   private int scaledTextOffsetY = 0;
   
   private int fontColor = 0xFF000000;
   private int fontSize = 16;//Tamaño del texto
   private int scaledFontSize = 16;
   private String fontFamily="sans-serif";
   /**
    * Holds a Typeface style constant; setFontStyle maps the codes 0 to 3 onto NORMAL, BOLD, ITALIC
    * and BOLD_ITALIC, and write stores the constant as is for fromJson to pass back through
    * setFontStyle.
    */
   private int fontStyle=Typeface.NORMAL;//Negrita, cursiva, etc.
   private Paint.Align textAlign = Paint.Align.CENTER;//Alineacion horizontal
   private int verticalAlign = 1;//Alineacion vertical: 0 arriba, 1 centro, 2 abajo
   private TextLabel textBlock=null;//Manejador del texto a dibujarse
   private String text = null;//Texto a mostrarse

   private Paint textPaint;
   private Paint borderPaint;

   /** Transparencia */
   private int opacity = 255;
   
   /** Indice Z */
   private int zOrder = 0;
   
   /**
    * textBlock must exist before updateTextLayout, which sizes the shape from the given text and
    * builds the paints that setThickness then scales, so these calls keep this order.
    */
   public FreeText2(int x, int y, int width, int height, int zIndex, int fontColor, String text, DiagramSheet mapper)
   {
      super(x, y, width, height, zIndex, mapper);
      textBlock = new TextLabel();
      this.text=text;
      this.fontColor=fontColor;
      setUnit(3);
      updateTextLayout();
      setThickness(0);
   }
   /**
    * Builds a shape with no text yet; fromJson and copy use it and fill in the style and text
    * afterwards.
    */
   private FreeText2(int x, int y, int width, int height,  int zIndex, DiagramSheet mapper)
   {
      super(x, y, width, height,  zIndex, mapper);
      textBlock = new TextLabel();
      setUnit(8);
      updateTextLayout();
      setThickness(0);
   }
   /**
    * All five geometry keys are read with getInt before the object is built, so a missing or
    * non-numeric one lands in the catch and the method returns null; the text object and its keys
    * are optional.
    */
   public static FreeText2 fromJson(JSONObject json, DiagramSheet mapper)
   {
      FreeText2 el=null;
      try
      {
         int x=json.getInt("x");
         int y=json.getInt("y");
         int width=json.getInt("width");
         int height=json.getInt("height");
         int z=json.getInt("z");
         String snap=json.optString("snap");
         // An absent or empty snap value falls back to center.
         if(snap.length()==0)
            snap="center";
         el=new FreeText2(x,y,width,height,z,mapper);
         el.setAlignment(snap);
         JSONObject jsonText=json.optJSONObject("text");
         if(jsonText !=null)
         {
            String text=jsonText.optString("text");
            String font_family=jsonText.optString("font_family");
            int font_height=jsonText.optInt("height");
            int typeface=jsonText.optInt("typeface");
            // Lowercased because write stores the Paint.Align name, such as CENTER, while
            // setHorizontalAlign compares against lowercase words; an absent key gives an empty
            // string, which setHorizontalAlign treats as right.
            String align_horizontal=jsonText.optString("align_horizontal").toLowerCase();
            int align_vertical=jsonText.optInt("align_vertical");
            int fontColor=jsonText.optInt("color");
            // These fields are assigned directly without relayout; setText below runs
            // updateTextLayout and setThickness so they take effect together.
            el.fontColor=fontColor;
            el.fontSize=font_height;
            el.setFontStyle(typeface);
            el.setHorizontalAlign(align_horizontal);
            el.fontFamily=font_family;
            el.verticalAlign=align_vertical;
            el.setText(text);

         }
         // Relayout and rescale also run when the text object is absent, so a text-less shape
         // still gets snap points and scaled sizes.
         el.updateTextLayout();
         el.setThickness(0);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      return el;
   }
   
   private String verticalAlignName()
   {
      // Maps verticalAlign back to the words setVerticalAlign accepts: 1 is center, 0 top, any
      // other value bottom.
      return verticalAlign==1? "center":verticalAlign==0 ? "top":"bottom";
   }
   
   private String horizontalAlignName()
   {
      // Gives the words setHorizontalAlign accepts, as used by savePreferences and copy.
      return textAlign==Paint.Align.CENTER ? "center":textAlign==Paint.Align.LEFT ? "left":"right";
   }
   
   /**
    * Rebuilds both paints from the current style fields, then, when there is text, resizes the
    * shape to fit it and places the text offsets; snap points are rebuilt in either case since
    * they depend on width and height.
    */
   private void updateTextLayout()
   {
      borderPaint = new Paint();
      borderPaint.setAntiAlias(true);
      borderPaint.setStrokeWidth(borderWidth);
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(0xFF000000);
      
      textPaint = new Paint();
      
      Typeface tf=Typeface.create(fontFamily,fontStyle);
      textPaint.setTypeface(tf);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setTextAlign(textAlign);
      textPaint.setColor(fontColor);
      // Opacity is applied after setColor because setColor also sets the alpha from the color
      // value.
      textPaint.setAlpha(opacity);
      textPaint.setAntiAlias(true);
      
      if (text != null && text.length() > 0)
      {
         // The text is measured at the unscaled font size and margin, so width, height and the
         // offsets are in sheet units; setThickness later lays it out again at the zoomed size.
         textPaint.setTextSize(fontSize);
         textBlock.setText(text, textPaint,textMargin);
         Rect tbounds=textBlock.getBounds();
         int textWidth = tbounds.right + 10;
         int textHeight = (tbounds.bottom - tbounds.top) + 10;
         
         // Size is the text bounds plus 10, with a floor of 40 by 20; for bounds right 100 and
         // height 18 this gives width 110 and height 28, overwriting any size set earlier.
         width = textWidth > 4 * 10 ? textWidth : 4*10;//10 es un padding arbitrario
         height = textHeight > 2 * 10 ? textHeight : 2 * 10;
         
         // Horizontal offset is the anchor point for the paint's text alignment: with width 110,
         // center gives 55, left 5 and right 105.
         if (textAlign == Paint.Align.CENTER)
            textOffsetX = width / 2;
         else if (textAlign == Paint.Align.LEFT)
            textOffsetX = 5;
         else if (textAlign == Paint.Align.RIGHT)
            textOffsetX = width - 5;

         // Vertical offset is the top of the text block: in the example, centered gives (28 - 18)
         // / 2 = 5, top gives 5 and bottom 28 - 18 - 5 = 5.
         if (verticalAlign == 1)
            textOffsetY = (int) (height - (tbounds.bottom - tbounds.top)) / 2;
         else if (verticalAlign == 0)
            textOffsetY = 5;
         else
            textOffsetY = height - (tbounds.bottom - tbounds.top) - 5;
      }
      else
      {
         // Empty text is stored as null and the label's lines cleared, so draw skips the text;
         // width and height keep their previous values.
         text = null;
         textBlock.lines=null;
      }
   
      buildSnapPoints();
   }

   @Override
   public String getText()
   {
      return(text);
   }
   
   /**
    * Any value other than center or top selects bottom (2); only the layout is rebuilt here, not
    * the scaled sizes.
    */
   private void setVerticalAlign(String va)
   {
      if(va.equals("center"))
      {
         verticalAlign=1;
      } else
      {
         if(va.equals("top"))
            verticalAlign=0;
         else
            verticalAlign=2;
      }
      updateTextLayout();
   }
   /**
    * Codes outside 0 to 3 leave fontStyle unchanged but still trigger a relayout.
    */
   private void setFontStyle(int fs)
   {
      switch(fs)
      {
        case 0:
           this.fontStyle=Typeface.NORMAL;
           break;
        case 1:
           this.fontStyle=Typeface.BOLD;
           break;
         case 2:
            this.fontStyle=Typeface.ITALIC;
            break;
         case 3:
            this.fontStyle=Typeface.BOLD_ITALIC;
            break;
      }
      updateTextLayout();
   }
   
   /**
    * Rebuilds the snap points as int[4] entries relative to the top-left corner, holding x, y, an
    * id and a flag in index 3. The center comes first with id -1, then the top side left to right
    * (ids from 100), the right side downward (200s), the bottom right to left (300s) and the left
    * side upward (400s). Points are 20 units apart, symmetric around each side's middle, and the
    * last point placed on each side gets flag 1.
    */
   private void buildSnapPoints()
   {
      points = new ArrayList<int[]>();
      // Punto central
      int centerX = posX + (width >> 1);
      int centerY = posY + (height >> 1);
      // Number of 20-unit steps on each side of the middle; centerX - posX is width / 2, so width
      // 110 gives hcount (110 - 55 - 5) / 20 = 2 and top x values 15, 35, 55, 75, 95, while height
      // 28 gives vcount 0 and one point per vertical side.
      int hcount=(width-(centerX-posX)-5)/20;
      int vcount=(height-(centerY-posY)-5)/20;

      int[] c = new int[4];
      c[0] = centerX - posX;
      c[1] = centerY - posY;
      c[2] = -1;
      points.add(c);

      // Top 0
      int[] top0 = new int[4];
      top0[0] = centerX - hcount*20 - posX;
      top0[1] = 0;
      top0[2] = 100;
      points.add(top0);

      // Agrego todos los puntos de la parte superior
      int lastPoint = 101;
      int[] currentPoint = top0;
      for (int i = 0; i < hcount * 2; i++)
      {
         int[] nextPoint = new int[4];
         nextPoint[0] = currentPoint[0] + 20;
         nextPoint[1] = currentPoint[1];
         nextPoint[2] = lastPoint++;
         points.add(nextPoint);
         currentPoint = nextPoint;
      }
      // Flags the last top point; getHandle and getAnchor find segment boundaries by this flag,
      // and when hcount is 0 it lands on top0 itself.
      currentPoint[3] = 1;
      
      // Right 3
      int[] right3 = new int[4];
      // The right side sits at x = width, starting vcount steps above the middle.
      right3[0] = width;
      right3[1] = centerY - vcount * 20 - posY;
      right3[2] = 200;
      points.add(right3);

      // Agrego todos los puntos de la parte derecha
      lastPoint = 201;
      currentPoint = right3;
      for (int i = 0; i < vcount * 2; i++)
      {
         int[] nextPoint = new int[4];

         nextPoint[0] = currentPoint[0];
         nextPoint[1] = currentPoint[1] + 20;
         nextPoint[2] = lastPoint++;
         
         points.add(nextPoint);
         currentPoint = nextPoint;
      }
      currentPoint[3] = 1;

      // Bottom 1
      int[] bottom1 = new int[4];
      // The bottom side starts at its right-hand end and walks left so the points continue
      // clockwise.
      bottom1[0] = hcount * 20 + centerX - posX;
      bottom1[1] = height;
      bottom1[2] = 300;
      points.add(bottom1);

      // Agrego todos los puntos de la parte inferior
      lastPoint = 301;
      currentPoint = bottom1;
      for (int i = 0; i < hcount * 2; i++)
      {
         int[] nextPoint = new int[4];

         nextPoint[0] = currentPoint[0] - 20;
         nextPoint[1] = currentPoint[1];
         nextPoint[2] = lastPoint++;
         
         points.add(nextPoint);
         currentPoint = nextPoint;
      }
      currentPoint[3] = 1;

      // Left 4
      int[] left4 = new int[4];
      left4[0] = 0;
      // The left side starts low and walks upward, closing the clockwise order.
      left4[1] = vcount * 20 + centerY - posY;
      left4[2] = 400;
      points.add(left4);

      // Agrego todos los puntos de la parte izquierda
      lastPoint = 401;
      currentPoint = left4;
      for (int i = 0; i < vcount * 2; i++)
      {
         int[] nextPoint = new int[4];

         nextPoint[0] = currentPoint[0];
         nextPoint[1] = currentPoint[1] - 20;
         nextPoint[2] = lastPoint++;
         points.add(nextPoint);
         currentPoint = nextPoint;
      }
      currentPoint[3] = 1;
   }

   
   /**
     * Recalcula las medidas escaladas segun el zoom actual
     */
   @Override
   public void setThickness(int value)
   {
      // The argument is not read; without a mapper, zoom 1 and direction 0 make each scaled value
      // equal its base value.
      float zoomLevel = 1;
      int zoomDir = 0;
      
      if (mapper != null)
      {
         zoomLevel = mapper.zoom;
         zoomDir = mapper.zoomDirection;
      }
      
      // A non-negative zoom direction multiplies by the zoom and a negative one divides, so with
      // zoom 2 and fontSize 16 the scaled size is 32 or 8. anchorIndex and lineWidth receive the
      // scaled width and height, and draw uses lineWidth as the bracket's height.
      if (zoomDir >= 0)
      {
         anchorIndex = (int) (width * zoomLevel);
         lineWidth = (int) (height * zoomLevel);
         scaledTextMargin=(int)(textMargin * zoomLevel);
         scaledBorderWidth = (int) (borderWidth * zoomLevel);
         scaledFontSize=(int)(fontSize * zoomLevel);
         int padding=textPadding;
         this.scaledTextOffsetY=(int)(textOffsetY * zoomLevel);
         this.scaledTextOffsetX=(int)(textOffsetX * zoomLevel);
         this.minSize = (int) (handleRadius * zoomLevel);
         this.marginY = (int) (marginX * zoomLevel);
         bracketWidth =  (int)(10f * zoomLevel);
      }
      else
      {
         anchorIndex = (int) (width / zoomLevel);
         lineWidth = (int) (height / zoomLevel);
         scaledTextMargin=(int)(textMargin /zoomLevel );
         scaledBorderWidth = (int) (borderWidth / zoomLevel);
         scaledFontSize=(int)(fontSize / zoomLevel);
         int padding=textPadding;
         this.scaledTextOffsetY=(int)(textOffsetY / zoomLevel);
         this.scaledTextOffsetX=(int)(textOffsetX / zoomLevel);
         this.minSize = (int) (handleRadius / zoomLevel);
         this.marginY = (int) (marginX / zoomLevel);
         bracketWidth =  (int)(10f / zoomLevel);
      }

      // Handle sizes are capped at their unscaled values, so zooming in never makes them larger
      // than handleRadius and marginX.
      if (minSize > handleRadius)
         minSize = handleRadius;

         if (marginY > marginX)
         marginY = marginX;
      
      // The label is laid out again at the scaled font size and margin so that draw renders it
      // zoomed; toSvg switches it back only for the duration of the export.
      if (text != null)
      {
         textPaint.setTextSize(scaledFontSize);
         textBlock.setText(text, textPaint,scaledTextMargin);
         Rect tbounds=textBlock.getBounds();         
      }
      
      if (borderPaint != null)
      {
         borderPaint.setStrokeWidth(scaledBorderWidth);
      }
      
   }
   @Override
   public void savePreferences(SharedPreferences mySharedPreferences)
   {
      // Numbers and style are written as strings, the form the preference screens read back;
      // loadPreference parses them with Integer.parseInt.
      SharedPreferences.Editor editor = mySharedPreferences.edit();

      editor.putInt("object_font_color", fontColor);
      editor.putString("object_font_size", "" + fontSize);
      editor.putString("object_text", text);
      editor.putString("object_font_family", fontFamily);
      editor.putString("object_font_style", "" + fontStyle);
      editor.putString("object_text_align",horizontalAlignName());
      editor.putString("object_text_align_vertical",verticalAlignName());
      editor.putString("object_snapping", getAlignment());

      editor.commit();

   }
   @Override
   public void loadPreference(SharedPreferences mySharedPreferences, String key)
   {
      if (key.equals("object_font_color"))
      {
         fontColor = mySharedPreferences.getInt(key, 0x00FFFFFF);
      }
      else if (key.equals("object_line_color"))
      {
         mySharedPreferences.getInt(key, 0x00FFFFFF);
      }
      else if (key.equals("object_text"))
      {
         String text = mySharedPreferences.getString(key, null);
         setText(text);
      }
      else if (key.equals("object_font_family"))
      {
         this.fontFamily = mySharedPreferences.getString(key, "sans-serif");
      }
      
      else if (key.equals("object_font_size"))
      {
         // A stored size that is not a whole number makes parseInt throw NumberFormatException;
         // the default 24 applies only when the key is absent.
         fontSize = Integer.parseInt(mySharedPreferences.getString(key, "24"));
      }
      
      else if (key.equals("object_font_style"))
      {
       // The stored text is the Typeface constant saved by savePreferences, passed back through
       // setFontStyle's 0 to 3 mapping.
       setFontStyle(Integer.parseInt(mySharedPreferences.getString(key, "0")));
      }
      else if(key.equals("object_text_align"))
      {
       setHorizontalAlign(mySharedPreferences.getString(key, "center"));
      }
      else if(key.equals("object_text_align_vertical"))
      {
       setVerticalAlign(mySharedPreferences.getString(key, "center"));
      }
      else if (key.equals("object_snapping"))
      {
      setAlignment(mySharedPreferences.getString(key, "center"));
      }
      else if (key.equals("object_line_pattern"))
      {
         mySharedPreferences.getString(key, "solid");
      }

      // Every key ends here, so direct field assignments such as font family and size also rebuild
      // the layout and the zoomed values.
      updateTextLayout();
      setThickness(0);
   }
   
   /**
    * Dibuja el corchete y el texto
    */
   @Override
   public void draw(Canvas canvas, int zIndex)
   {
      if (this.zOrder != zIndex)
      {
         this.zOrder = zIndex;
      }
      int[] pos = new int[2];
      
      // The sheet position is converted to view coordinates when a mapper exists, otherwise used
      // as is; restore undoes the translation before the text gets its own.
      if (mapper != null)
      {
         pos = mapper.sheetToView(posX,
            posY);
      }
      else
      {
         pos[0] = posX;
         pos[1] = posY;
      }
      canvas.save();
      canvas.translate(pos[0], pos[1]);
      
      Path path = new Path();
      
      // Traces an open left bracket: the top arm from bracketWidth to 0, down the full scaled
      // height lineWidth, and the bottom arm back out; the final moveTo adds no line.
      path.moveTo(bracketWidth, 0);
      path.lineTo(0, 0);
      path.lineTo(0, lineWidth);
      path.lineTo(bracketWidth, lineWidth);
      path.moveTo(bracketWidth, 0);
      
      canvas.drawPath(path, borderPaint);
      canvas.restore();
      if (text!=null ){
         canvas.save();
         // The text block is drawn at the zoomed offsets from the same view position.
         canvas.translate(pos[0]+scaledTextOffsetX, pos[1]+scaledTextOffsetY);
         textBlock.draw(canvas);
         canvas.restore();
      }
      
      // Pinto los handlers
      if (locked && points != null && mapper != null)
      {
         // Handles appear only while locked is set and a mapper is present, one per snap point
         // converted from sheet to view coordinates.
         Paint linePaint= new Paint();
         Paint handlePaint=new Paint();
         linePaint.setColor(Color.BLACK);
         handlePaint.setColor(Color.RED);
         linePaint.setStrokeWidth(1f);
         linePaint.setStyle(Paint.Style.STROKE);
         handlePaint.setStyle(Paint.Style.FILL);
         for (int i = 0; i < points.size(); i++)
         {
            int[] p = points.get(i);
            int []dp = mapper.sheetToView(posX + p[0], posY + p[1]);

            
            // Each handle is a square of half-side marginY, filled red and then outlined in black
            // on top.
            canvas.drawRect((dp[0] - marginY), (dp[1] - marginY), (
                        dp[0] + marginY), (dp[1]
                                           + marginY), handlePaint);

            canvas.drawRect((dp[0] - marginY), (dp[1] - marginY), (
                  dp[0] + marginY), (dp[1]
                                     + marginY), linePaint);
            
         }
      }
   }
   
   @Override
   public void write(JsonWriter jsonWriter) throws IOException
   {
      // Keys match those fromJson reads; the nested text object always holds height, color,
      // typeface, font family and both alignments.
      jsonWriter.name("uid").value(hashKey);
      jsonWriter.name("type").value("bpmn.artifact.comment");
      jsonWriter.name("x").value(getX());
      jsonWriter.name("y").value(getY());
      jsonWriter.name("width").value(getWidth());
      jsonWriter.name("height").value(getHeight());
      jsonWriter.name("z").value(zIndex);
      jsonWriter.name("snap").value(getAlignment());
      jsonWriter.name("text").beginObject();
      // Empty or null text is left out; fromJson then reads an empty string, which setText turns
      // back into null.
      if(text!=null && text.length()>0)
         {
         jsonWriter.name("text").value(text);
      }
         jsonWriter.name("height").value(fontSize);
         jsonWriter.name("color").value(fontColor);
         jsonWriter.name("typeface").value(fontStyle);
         jsonWriter.name("font_family").value(fontFamily);
         // Written as the enum name, for example CENTER, which fromJson lowercases.
         jsonWriter.name("align_horizontal").value(textAlign.toString());
      // Stored as the number 0, 1 or 2, which fromJson assigns back directly.
      jsonWriter.name("align_vertical").value(verticalAlign);
      jsonWriter.endObject();
   }
   @Override
   public void setupPreferences(
      PreferencesActivity preferencesActivity, boolean enabled)
   {
      // Loads the text object preference layout and sets summaries one group level deep. List
      // preferences show their selected entry, other preferences show their stored string, and
      // keys containing color get no summary; log lines under tag pr trace each key and class.
      preferencesActivity.addPreferencesFromResource(R.xml.text_object_prefs);
      
      PreferenceScreen preferenceScreen = preferencesActivity
         .getPreferenceScreen();
      
      for (int ii = 0, preferencesLength = preferenceScreen
         .getPreferenceCount(); ii < preferencesLength; ii++)
      {
         Preference pref = preferenceScreen.getPreference(ii);
         
         Log.d("pr", pref.getKey());
         Log.d("pr", pref.getClass().getSimpleName());
         
         if (pref instanceof PreferenceGroup)
         {
            Log.d("pr", "group");
            PreferenceGroup catPref = (PreferenceGroup) pref;
            for (int jj = 0, iLength = catPref.getPreferenceCount(); jj < iLength; jj++)
            {
               Log.d("pr", "   " + catPref.getPreference(jj).getKey());
               pref = catPref.getPreference(jj);
               Log.d("pr", pref.getClass().getSimpleName());
               // Las preferencias de color no llevan resumen
               if (pref instanceof Preference && pref.getKey().contains("color"))
               {
                  continue;
               }
               // ListPreference summaries use getEntry, the label of the selected value, rather
               // than the raw stored value.
               if (pref instanceof ListPreference)
               {
                  pref.setSummary(((ListPreference) pref).getEntry());
               }
               else
               {
                  if (pref instanceof Preference)
                  {
                     SharedPreferences sharedData = pref.getSharedPreferences();
                     pref.setSummary(sharedData.getString(
                        pref.getKey(), ""));
                  }
               }
            }
         }
         else
         {
            if (pref instanceof ListPreference)
            {
               pref.setSummary(((ListPreference) pref).getEntry());
            }
            else
            {
               if (pref instanceof Preference)
               {
                  // Las casillas y las preferencias de color no llevan resumen
                  if (!(pref instanceof CheckBoxPreference)
                     && !pref.getKey().contains("color")
                     && !(pref instanceof ColorPreference))
                  {
                     // The summary is the stored string, or empty when the key has no value yet.
                     SharedPreferences sharedData = pref.getSharedPreferences();
                     pref.setSummary(sharedData.getString(pref.getKey(),
                        ""));
                  }
               }
            }
            
         }
      }
   }
   /**
    * Modifica el texto a mostrar
    */
   @Override
   public void setText(String text)
   {

         // Relayout sizes the shape to the new text, then rescaling lays the label out at the
         // zoom; null or empty text clears the label.
         this.text=text;
         updateTextLayout();
         setThickness(0);
         
   }

   @Override
   public void resize(int newWidth, int newHeight)
   {
      // Sizes 0 to 4 are raised to 5; -1 on one side keeps the aspect ratio for that side, and any
      // other negative combination leaves the size unchanged.
      if (newWidth >= 0 && newWidth < 5)
         newWidth = 5;
      if (newHeight >= 0 && newHeight < 5)
         newHeight = 5;
      
      if (newWidth > 0 && newHeight > 0)
      {
         width = newWidth;
         height = newHeight;
      }
      else if (newWidth > 0 && newHeight == -1)
      {
         // New width, free height
         float proportion = (float) height / (float) width;
         // For example, a 100 by 50 shape resized to width 200 with height -1 keeps ratio 0.5 and
         // becomes 200 by 100.
         width = newWidth;
         height = (int) (newWidth * proportion);
      }
      else if (newHeight > 0 && newWidth == -1)
      {
         // New height, free width
         float proportion = (float) width / (float) height;
         height = newHeight;
         width = (int) (newHeight * proportion);
      }
      // With non-empty text, updateTextLayout recomputes width and height from the text bounds, so
      // the requested size only persists while the shape has no text.
      updateTextLayout();
      this.setThickness(0);
   }
   
   @Override
   public Shape copy()
   {
      // The copy starts 30 units left of and 30 below the original; style setters run before
      // setText so the final layout uses the copied font, style and alignment.
      FreeText2 copy = new FreeText2(posX - 30, posY
         + 30, width, height,
         zIndex + 1, mapper);
      copy.fontSize=this.fontSize;
      copy.setFontStyle(fontStyle);
      copy.fontFamily=fontFamily;
      copy.setVerticalAlign(this.verticalAlignName());
      copy.setHorizontalAlign(this.horizontalAlignName());
      copy.resize(this.width, this.height);
      copy.fontColor=fontColor;
      copy.setText(text);
      copy.setZIndex(this.zIndex);
      copy.setThickness(0);
      return copy;
   }
   @Override
   public void setWidth(int newWidth)
   {
      // The argument is a change in width, not a new width: a 100 by 50 shape with +20 becomes 120
      // wide, and when isPico is 1 the height follows proportionally to 60.
      int currentW = getWidth();
      int currentH = getHeight();
      
      int newW = currentW + newWidth;
      int newH;
      
      if (this.isPico == 1)
      {
         // Tengo que cambiar la altura proporcionalmente
         newH = (int) (newW * ((float) currentH / currentW));
      }
      else
         newH = currentH;
      resize(newW, newH);
   }
   public void setHorizontalAlign(String ha)
   {
      if(ha.equals("center"))
         {
         this.textAlign=Paint.Align.CENTER;
      } else
      {
         if(ha.equals("left"))
            this.textAlign=Paint.Align.LEFT;
         else
            this.textAlign=Paint.Align.RIGHT;
      }
      updateTextLayout();
   }
   @Override
   public void setHeight(int newHeight)
   {
      int currentW = getWidth();
      int currentH = getHeight();
      
      // Same as setWidth but for height: the argument is added to the current height and, when
      // isPico is 1, the width scales by the old width-to-height ratio.
      int newH = currentH + newHeight;
      int newW;
      
      if (this.isPico == 1)
      {
         // Tengo que cambiar el ancho proporcionalmente
         newW = (int) (newH * ((float) currentW / currentH));
      }
      else
         newW = currentW;
      
      resize(newW, newH);
   }
   
   @Override
   public Segment getHandle(int type)
   {
      // Resolves a snap point id into a Segment between two list indices: the matching point, or
      // its predecessor when it carries the flag, and the next flagged point after it.
      Segment s = new Segment();

      int index = -1;
      
      // Primero determino cual segmento es
      for (int i = 0; i < points.size(); i++)
      {
         int[] p = points.get(i);
         if (p[2] == type)
         {
            index = i;
            // Si es el primero de un segmento me tomo la libertad de
            // cambiar al anterior, asi puedo usar los que siguen como
            // parte del rectangulo.
            if (p[3] == 1)
            {
               // A flagged point at index 1 wraps to the last point in the list instead of
               // stepping back to the center point at index 0.
               if (index > 1)
                  index = index - 1;
               else
                  index = points.size() - 1;
            }

            break;
         }
      }

      // An unknown id falls back to index 1, the first top point.
      if (index == -1)
         index = 1;
      
      // The segment's other end is the next flagged point after index; if none follows, index 1 is
      // used.
      int startIndex = -1;
      
      // Debo buscar el primer valor del segmento
      for (int i = index + 1; i < points.size(); i++)
      {
         int[] p = points.get(i);
         if (p[3] == 1)
         {
            startIndex = i;
            break;
         }
      }
      
      if (startIndex == -1)
         startIndex = 1;

      // Como el startIndex y el endIndex estan al reves va al reves
      // el arrowPoints
      int[] points = getArrowPoints(startIndex, index);
      
      // startIndex and endIndex keep the list positions, and the coordinates come from
      // getArrowPoints in the order it returns them.
      s.startIndex = startIndex;
      s.endIndex = index;
      points = getArrowPoints(startIndex, index);
      s.startX=points[0];
      s.startY=points[1];
      s.endX=points[2];
      s.endY=points[3];
      return s;
   }
   @Override
   public Segment getAnchor()
   {
      // The default anchor is the first flagged point after the center, normally the last top
      // point, paired with the point before it; when hcount is 0 that point is index 1, so the
      // pair wraps to the last point in the list.
      Segment s = new Segment();
      
      int startIndex = -1;
   
      // Debo buscar el primer valor del segmento
      for (int i = 1; i < points.size(); i++)
      {
         int[] p = points.get(i);
         if (p[3] == 1)
         {
            startIndex = i;
            break;
         }
      }
      
      int endIndex = -1;
      
      if (startIndex > 1)
         endIndex = startIndex - 1;
      else
         endIndex = points.size() - 1;
      
      s.startIndex = startIndex;
      s.endIndex = endIndex;
      int[] points = getArrowPoints(startIndex, endIndex);      
      s.startX=points[0];
      s.startY=points[1];
      s.endX=points[2];
      s.endY=points[3];      
      return s;
   }
   @Override
   public String toSvg()
   {

      // Produces SVG in unscaled sheet units: a group translated to posX, posY that holds the
      // bracket path and a text group at the unscaled offsets.
      StringBuffer svgss = new StringBuffer();
      
      String extra = "";
      
      // Below full opacity, fill and stroke opacities are set to opacity / 255, about 0.502 for an
      // opacity of 128.
      if (opacity < 0xFF)
      {
         final float factor = (float) (1f / 255f);
         extra = " fill-opacity=\"" + opacity * factor
            + "\" stroke-opacity=\"" + opacity * factor
            + "\"";
      }
      svgss.append("<g id=\"freetext_" + hashKey + "\" "
         + "transform=\"translate(" + posX + "," + posY + ")\" "
         + extra + ">");
      // The bracket arm width is written as a fixed 10 and the border width unscaled, unlike draw.
      svgss.append("<path d=\"M 10 0 L 0 0 L 0 " + height + " L 10 " + height
         + "\" fill=\"none\" stroke=\"#000000\" stroke-width=\"" + borderWidth);
      svgss.append("\"");
      
      svgss.append("/>");
      textPaint.setTextSize(fontSize);
      if (text!=null && text.length()>0 && textBlock !=null)
      {
         // The label is laid out at the unscaled size for export and then restored to the scaled
         // size and margin, so the next on-screen draw still matches the zoom.
         textBlock.setText(text,textPaint,textMargin);
         Rect tbounds=textBlock.getBounds();//forzar el bounds
         svgss.append("<g transform=\"translate(" + textOffsetX + ","+textOffsetY+")\">");
         svgss.append(textBlock.toSvg(fontFamily,fontStyle));
         svgss.append("</g>");
         textPaint.setTextSize(scaledFontSize);
         textBlock.setText(text,textPaint,scaledTextMargin);
         tbounds=textBlock.getBounds();
      }
      svgss.append("</g>\r\n");
      
      return svgss.toString();
   }
}
