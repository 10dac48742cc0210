/*
 * Draws a diagram shape whose outline comes from a ShapePath and which can carry a wrapped text
 * label, and lets it be edited through Android preferences and exported as JSON or SVG. Setters
 * change unscaled values such as font size, padding, line size and dash pattern, and then either
 * mark the text dirty or call setThickness(0). setThickness turns those values into the scaled*
 * fields using the mapper zoom, then updatePaints rebuilds the three Paints from them. layoutText
 * grows the geometry until the text fits and computes text offsets in unscaled units, which
 * setThickness later scales. The points list holds the center first and then the handles, and
 * syncHandles, getHandle and getAnchor read it by index.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TextObject extends Shape implements PreferenceConfigurable, SvgRenderable  {
	
	public
		LineStyle container;
	
	public
		ShapePath geometry = new ShapePath();
	
	public
		LinearGradient gradient;
	
	public
		boolean keepAspectRatio;
		
	public
		String type = "pureVector"; //type name used when serializing
	
	/**
	 * Width divided by height. resize keeps it when only one side is given and the other is -1.
	 */
	public
		float aspectRatio;

	/**
	 * Lower bounds that resize clamps to. layoutText sets them to the size the geometry needs
	 * around the text, or to the default size when there is no text.
	 */
	public
		int minWidth = 1, minHeight = 1;
	
	/**
	 * Set through setDefaultSize and used as the minimum size when text is null.
	 */
	private
		int defaultHeight = 1, defaultWidth = 1;

	private
	    int offset_x = 0, offset_y = 0;
	
	/**
	 * Unscaled values. Each has a scaled* partner that setThickness recomputes from the mapper
	 * zoom, and painting and text placement read the scaled copies.
	 */
	public
		int lineSize = 2;

	private
		int scaledLineSize = lineSize;
	
	public
		int roundRadius = 10; 
		
	public
		int wrapWidth = 2;
	public
		int scaledWrapWidth = wrapWidth;
	
	public
		int padding = 2;

	public
		int scaledPadding = padding;

	/**
	 * Dash lengths that setLinePattern parses from a string such as pattern(5,3).
	 * scaledDashPattern has the same length and is filled by setThickness; null in both means a
	 * solid line.
	 */
	private
		float []dashPattern = null;
	
	private
		float []scaledDashPattern = null;
	
	private
	    int textOffsetX = 0;
	public
	    int scaledTextOffsetX = 0;
	    
	private
	    int textOffsetY = 0;
	public
	    int scaledTextOffsetY = 0;
	
		
	//Colors are stored as packed ARGB
	public
		int lineColor = 0xFF000000, fillColor = 0xFFFFFFFF;

	/**
	 * Set by the text and font setters. layoutText does its work only while this is true and
	 * clears it at the end, so rebuild forces a full layout by setting it first.
	 */
	private
		boolean textDirty = false;

	/**
	 * 0 is solid, 1 is gradient, 2 is none, matching the names that getFillStyle and setFillStyle
	 * convert between.
	 */
	public
		int fillStyle = 0;
	public
		int fontColor = 0xFF000000;
	public
		int fontSize = 16;
	public
		int scaledFontSize = fontSize;

	public
		String fontFamily ="sans-serif";

	/**
	 * A Typeface style constant, set through setFontStyle.
	 */
	public
		int fontStyle = 0;

	public
		String text;
		
	public
		Paint.Align textAlign = Paint.Align.CENTER; //Left-right oriented
	
	/**
	 * possible values:
	 *  0 = top
	 *  1 = center
	 *  2 = bottom
	 */
	public		
		int textAlignVertical = 1; //Default to vertical center
	
	public
		Paint fillPaint = new Paint();
	public
		Paint textPaint = new Paint();
	public
		Paint linePaint = new Paint();
	
	/**
	 * Wraps and draws the text. It stays null after the no-argument constructor until layoutText
	 * or copy creates one.
	 */
	public
		TextLabel textRenderer = null;
	
	public
		DashPathEffect dashEffect = null;
	
	/**
	 * alpha value, 0-255
	 */
	public
		int alpha = 255;
	
	/**
	 * The state of the last draw call. draw swaps the fill shader only when the requested state
	 * differs from this one.
	 */
	public
		int drawState;
	
	/**
	 * Leaves textRenderer null and the sizes at their field defaults. copy uses this constructor
	 * and then sets the fields itself.
	 */
	public TextObject(){
		super();
		
		text = null;
		alpha = 255;
		drawState = 0;
    }
	
	/**
	 * Builds a complete shape: it stores the styles, parses the line pattern and sizes the
	 * geometry. rebuild then lays out the text, and setThickness(0) derives the scaled values and
	 * the paints. rebuild must come after geometry.setSize because layout reads the geometry's
	 * size.
	 */
	public TextObject(int x, int y, int width,
			int height, int zIndex, int lineSize,
			int roundRadius, int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet ctx ){
		super(x, y, width, height, zIndex, ctx);

		textRenderer = new TextLabel();
		this.text = text;
		this.lineSize = lineSize;
		this.roundRadius = roundRadius;
		this.lineColor = lineColor;
		setLinePattern(linePattern);
		this.fillColor = fillColor;
		this.fillStyle = fillStyle;
		this.fontColor = fontColor;
		initialize();
		geometry.setSize(width, height);
		setUnit(3);
		
		rebuild();

		this.setThickness(0);
	}

	/**
	 * Leaves the text null and the styles at their defaults. aspectRatio comes from the given
	 * size, so a height of 0 makes it infinite rather than throwing.
	 */
	public TextObject(int x, int y, int width, int height, int zIndex, DiagramSheet ctx ){
		super(x, y, width, height, zIndex, ctx);
		textRenderer = new TextLabel();
		initialize();
		geometry.setSize(width, height);
		aspectRatio = (float) width / height;
		setUnit(3);
	}

	/**
	 * Rewrites the handle points in place. Index 0 becomes the center as an offset from posX, posY
	 * (half the width and half the height). Indexes 1 onward take the outline's handle points,
	 * truncated to int. Expects points to hold at least one more entry than the outline has handle
	 * points.
	 */
	private void syncHandles(){
		if( this.points != null ){
			int[] center = (int[])this.points.get(0);
			int cx = this.posX + (this.width >> 1);
			int cy = this.posY + (this.height >> 1);
			//set center first, should always be first element of this.points array
			center[0] = cx - this.posX;
			center[1] = cy - this.posY;
			
			//set the rest of the points
			ArrayList<float[]> g;
			if( geometry.outline != null ){
				g = geometry.outline.shape.getHandlePoints();
			}else{
				g = null;
			}
			if( g != null && g.size() > 0 ){
				for(int i = 0; i < g.size(); i++ ){
					// Outline handle i maps to point i + 1 because point 0 is the center.
					int[] point = (int[]) this.points.get( i + 1 );
					float[] point2 = g.get(i);
					point[0] = (int) point2[0];
					point[1] = (int) point2[1];
				}
			}
		}
	}
	
	/**
	 * Pushes color, alpha, stroke width and font size into the three Paints and rebuilds the
	 * gradient. It then rewraps the text at the scaled font size and wrap width and resyncs the
	 * handles. setThickness calls it last, so the scaled values it reads are already current.
	 */
	public
		void updatePaints(){
		textPaint.setTextAlign(textAlign);
		textPaint.setColor(fontColor);
		// Alpha is applied after setColor because setColor also replaces the Paint's alpha byte.
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias( true );
		
		fillPaint.setColor(fillColor);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setAlpha(alpha);
		fillPaint.setAntiAlias( true );
		
		int red = Color.red(fillColor);
		int green = Color.green(fillColor);
		int blue = Color.blue(fillColor);
		
		// gradient runs from the top-left to the bottom-right corner
		gradient = new LinearGradient(0f, 0f, anchorIndex, lineWidth, Color.WHITE, fillColor, Shader.TileMode.MIRROR );
		
		// Solid fill drops any shader and reapplies color and alpha. Style 2 keeps the color but
		// zeroes the alpha so no fill shows.
		if( fillStyle == 0 ){
			fillPaint.setShader(null);
			fillPaint.setColor(fillColor);
			fillPaint.setAlpha(alpha);
		}else if( fillStyle == 1 ){
			fillPaint.setShader(gradient);
		}else if( fillStyle == 2 ){
			fillPaint.setAlpha(0);
		}
		
		linePaint.setAntiAlias( true );
		linePaint.setColor(lineColor);
		linePaint.setAlpha(alpha);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(scaledLineSize);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		
		// Only non-empty text is rewrapped; null or empty text leaves the renderer as it is.
		if( this.textRenderer != null && this.text != null ){
			if( this.text.length() > 0 ){
				textPaint.setTextSize(scaledFontSize);
				this.textRenderer.setText(text, textPaint, scaledWrapWidth);
				Rect r = this.textRenderer.getBounds();
			}
		}
		
		syncHandles();
	}
	
	/**
	 * draw uses this for non-zero states so the gradient is not applied in those passes.
	 * restoreFillShader undoes it based on fillStyle, and style 2 leaves the shader as it is.
	 */
	protected final void clearFillShader(){
		fillPaint.setShader(null);
	}
	
	protected final void restoreFillShader(){
		if( fillStyle == 1 ){
			fillPaint.setShader(gradient);
		}else if( fillStyle == 0 ){
			fillPaint.setShader(null);
		}
	}
	
	/**
	 * Measures the text at the unscaled font size and wrap width. If the text does not fit the
	 * geometry's text area, it grows the geometry and the shape to fit. Otherwise it fits a copy
	 * of the geometry to find the smallest size that still holds the text, and stores it as
	 * minWidth and minHeight. It then places the text offsets by alignment and rewraps the text at
	 * the scaled size for drawing. It does nothing unless textDirty is set or text is null.
	 */
	public
		void layoutText(){
		if( text == null ){
			minHeight = defaultHeight ;
			minWidth = defaultWidth ;
		}else if( textDirty ) {
			float[] g = geometry.getDimensions();
			float textMaxWidth = g[2];
			float textMaxHeight = g[3];
			// A fresh Paint so that a changed font family or style takes effect. updatePaints
			// later reuses this instance.
			textPaint = new Paint();
			Typeface font = Typeface.create(fontFamily, fontStyle);
			textPaint.setTypeface(font);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextAlign(this.textAlign);
			textPaint.setColor(fontColor);
			textPaint.setAlpha(alpha);
			textPaint.setAntiAlias( true );
			if( this.textRenderer == null ){
				this.textRenderer = new TextLabel();
			}
			
			if( text != null ){
				if( text.length() > 0 ){
					textPaint.setTextSize(fontSize);
					this.textRenderer.setText(text, textPaint, this.wrapWidth);
					Rect r = this.textRenderer.getBounds();
					//size of the text block including padding
					float text_box_w = r.right + (padding * 2);
					float text_box_h = r.bottom - r.top + (padding * 2);
					
					
					//if the current width or height won't comfortably fit the text
					if( text_box_w > textMaxWidth  || text_box_h > textMaxHeight ){
						// Keeps the current text area ratio and grows whichever side the text
						// overflows relative to that ratio. Example: area 100x50 (ratio 2) and
						// text box 150x40. Since 150 > 40 × 2 = 80, width becomes 150 and height
						// 75.
						if(keepAspectRatio){
							float ar = textMaxWidth / textMaxHeight;
							if( text_box_w > (text_box_h * ar) ){
								textMaxWidth = (int) text_box_w;
								textMaxHeight = (int) (textMaxWidth / ar);
							}else{
								textMaxHeight = (int) text_box_h;
								textMaxWidth = (int) (textMaxHeight * ar);
							}
						}else{
							
							// Without a kept aspect ratio, each side grows only as far as the text
							// needs. A 100x50 area and 150x40 text give 150x50.
							if( text_box_w > textMaxWidth ){
								textMaxWidth = (int) text_box_w;
							}
							if( text_box_h > textMaxHeight ){
								textMaxHeight = (int) text_box_h;
							}
						}
						// The geometry's new outer size becomes both the shape size and its
						// minimum, so a later resize cannot shrink the shape below the text.
						this.geometry.fitTextArea( textMaxWidth , textMaxHeight );
						
						g = geometry.getDimensions();
						width = (int) g[0];
						height = (int) g[1];
						
						aspectRatio = g[0] / g[1];
						minHeight = height;
						minWidth = width;
					}else{
						//text fits, compute the minimum size from a copy of the geometry
						ShapePath g2 = geometry.copy();
						// Working on a copy keeps the current geometry size while still finding
						// the outer size that would hold the text box exactly.
						g2.fitTextArea( text_box_w , text_box_h );
						float[] fitted = g2.getDimensions();
						minHeight = (int) fitted[1];
						minWidth = (int) fitted[0];
					}
					
					//adjust the x position of the text offset to its current text alignment
					if(textAlign == Paint.Align.CENTER){
						// Center alignment draws from the middle of the text area, and right
						// alignment from its right edge minus padding. Left alignment leaves the
						// offset untouched, and draw uses the scaled padding instead.
						this.textOffsetX = (int)(g[2] / 2f);
					}else if( this.textAlign == Paint.Align.RIGHT ){
						this.textOffsetX = (int)g[2] - padding;
					}

					// Center splits the free height evenly: an area of 50 and text of 20 give 15.
					// Top uses the padding. Bottom keeps the padding between the text's bottom and
					// the area's bottom.
					if( this.textAlignVertical == 1 ){
						this.textOffsetY = ((int)g[3] - (r.bottom - r.top)) / 2;
					}else if( this.textAlignVertical == 0 ){
						this.textOffsetY = padding;
					}else{
						this.textOffsetY =  (int)g[3] - padding - (r.bottom - r.top);
					}
					
					textPaint.setTextSize(scaledFontSize);//lay the text out again at the scaled size
					this.textRenderer.setText(text, textPaint, this.scaledWrapWidth);
					Rect r2 = this.textRenderer.getBounds();
				}else{
					// Empty text is normalized to null and the renderer's lines are cleared, so
					// later calls take the null branch. The shape takes the geometry's current
					// size.
					this.text = null;
					if( this.textRenderer != null ){
						this.textRenderer.lines = null;
					}
					this.aspectRatio = g[0] / g[1];
					this.width = (int) g[0] ;
					this.height = (int) g[1] ;
				}
			}else{
				this.text = null;
				if( this.textRenderer != null ){
					this.textRenderer.lines = null;
				}
				this.aspectRatio = g[0] / g[1];
				this.width = (int) g[0] ;
				this.height = (int) g[1] ;
			}
			
			// Cleared only after a full pass, so a later call without a setter change returns
			// without doing any work.
			textDirty = false;
		}
	}
	
	/**
	 * Maps fillStyle to the name used in preferences. An unknown value gives an empty string,
	 * which setFillStyle ignores.
	 */
	public final
		String getFillStyle(){
		String style = "";
		switch( fillStyle ){
		case 0:
			style = "solid";
			break;
		case 1:
			style = "gradient";
			break;
		case 2:
			style = "none";
			break;
		}
		return style;
	}
	

	/**
	 * Forces a full text layout and paint setup regardless of textDirty. It does not rescale, so
	 * the constructor and copy call setThickness(0) after it.
	 */
	public final
		void rebuild(){
		textDirty = true;
		layoutText();
		updatePaints();
	}
	

	/**
	 * Treats the argument as an amount added to the current width. When isPico is 1, the height is
	 * passed as -1 so resize derives it from aspectRatio.
	 */
	@Override
	public final void setWidth(int dwidth){
		int width = getWidth();
		int height = getHeight();
		width += dwidth;
		if( isPico == 1 ){
			resize( width, -1 );
		}else{
			resize( width, height );
		}
	}
	
	/**
	 * Adds the argument to the current height. When isPico is 1, the width is derived from
	 * aspectRatio.
	 */
	@Override
	public final void setHeight(int dheight){
		int width = getWidth();
		int height = getHeight() ;
		height += dheight;
		if( isPico == 1 ){
			resize( -1, height );
		}else{
			resize( width, height );
		}
	}
	
	/**
	 * Hook that both sized constructors call before the geometry is sized. It is empty here and
	 * can be overridden.
	 */
	public void initialize(){
	}
	
	/**
	 * Recomputes the scaled fields from their unscaled values and the mapper zoom. A zoomDirection
	 * of 0 or above multiplies and a negative one divides: fontSize 16 at zoom 1.5 gives 24 one
	 * way and 10 the other. Without a mapper the multiplier is 1, so the scaled values equal the
	 * originals. It finishes by rebuilding the dash effect and calling updatePaints, which is why
	 * setters call setThickness(0) to make changes visible.
	 */
	@Override
	public void setThickness( int unit ){
		float multiplier = 1.0f;
		int unitType = 0;
		
		if( this.mapper != null ){
			multiplier = this.mapper.zoom;
			unitType = this.mapper.zoomDirection;
		}

		if( unitType >= 0 ){
			geometry.scale( multiplier, unit );
			this.anchorIndex = (int) (this.width * multiplier );
			this.lineWidth = (int) (this.height * multiplier );
			this.scaledWrapWidth = (int) (this.wrapWidth * multiplier );
			this.scaledLineSize = (int) (this.lineSize * multiplier );
			this.scaledFontSize = (int) (this.fontSize * multiplier );
			this.roundRadius = this.roundRadius;
			this.scaledPadding = (int) (this.padding * multiplier );
			this.scaledTextOffsetY = (int) (this.textOffsetY * multiplier );
			this.scaledTextOffsetX = (int) (this.textOffsetX * multiplier );
			this.minSize = (int) (this.handleRadius * multiplier );
			this.marginY = (int) (this.marginX * multiplier );
			// setLinePattern allocated scaledDashPattern at the same length, so every index
			// written here is in range.
			if( this.dashPattern != null ){
				for(int i = 0; i < this.dashPattern.length; i++){
					this.scaledDashPattern[i] =  this.dashPattern[i] * multiplier;
				}
			}
			
		}else{ //divide instead of multiply
			geometry.scale( 1.0f / multiplier, unit );
			this.anchorIndex = (int) (this.width / multiplier );
			this.lineWidth = (int) (this.height / multiplier );
			this.scaledWrapWidth = (int) (this.wrapWidth / multiplier );
			this.scaledLineSize = (int) (this.lineSize / multiplier );
			this.scaledFontSize = (int) (this.fontSize / multiplier );
			this.roundRadius = this.roundRadius;
			this.scaledPadding = (int) (this.padding / multiplier );
			this.scaledTextOffsetY = (int) (this.textOffsetY / multiplier );
			this.scaledTextOffsetX = (int) (this.textOffsetX / multiplier );
			this.minSize = (int) (this.handleRadius / multiplier );
			this.marginY = (int) (this.marginX / multiplier );
			if( this.dashPattern != null ){
				for(int i = 0; i < this.dashPattern.length; i++){
					this.scaledDashPattern[i] =  this.dashPattern[i] / multiplier;
				}
			}
		}

		// Caps: when zooming in, minSize and marginY stay at handleRadius and marginX; when
		// zooming out they shrink. marginY is the half-size of the handle squares drawn in draw.
		if( this.minSize > this.handleRadius ){
			this.minSize = this.handleRadius;
		}

		if( this.marginY > this.marginX ){
			this.marginY = this.marginX;
		}
		
		// The phase of 1.0 offsets where the dashes start. A null pattern gives a solid stroke in
		// draw.
		if( scaledDashPattern != null )
			dashEffect = new DashPathEffect(this.scaledDashPattern, 1.0f);
		else
			dashEffect = null;

		updatePaints();
	}
	
	/**
	 * Turns the dash array back into the pattern(a,b,...) form that setLinePattern parses,
	 * truncating each length to int. For example, {5.5, 3} gives pattern(5,3), and no pattern
	 * gives solid.
	 */
	public final
		String getLinePattern(){
		if( this.dashPattern != null ){
			String pattern = "pattern(";
			for(int i = 0; i < dashPattern.length; i++){
				if(i > 0){
					pattern += ",";
				}
				pattern += (int) this.dashPattern[i];
			}
			return pattern += ")";
		}else{
			return "solid";
		}
	}
	
	@Override
	public void savePreferences( SharedPreferences preferences ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("object_fill_color", this.fillColor );
		editor.putString("object_fill_style", this.getFillStyle());
		editor.putInt("object_font_color", this.fontColor);
		editor.putString( "object_font_size", "" + this.fontSize );
		editor.putString("object_text", this.text);
		editor.putString("object_font_family", this.fontFamily);
		editor.putString("object_font_style", "" + this.fontStyle);
		editor.putString("object_text_align", this.getTextAlign());
		editor.putString("object_text_align_vertical", this.getTextAlignVertical());
		editor.putString("object_snapping", this.getAlignment());
		editor.putInt("object_line_color", this.lineColor);
		editor.putString( "object_round_radius", "" + this.roundRadius );
		editor.putString( "object_line_size", "" + this.lineSize );
		editor.putString("object_alpha", "" + this.alpha);
		editor.putString("object_line_pattern", getLinePattern());
		
		editor.commit();	
	}

	@Override
	public void loadPreference( SharedPreferences preferences, String key ) {
		if(key.equals("object_fill_color") ){
			this.fillColor = preferences.getInt(key, 0xffffff);
		}else if(key.equals("object_fill_style") ){
			this.setFillStyle(preferences.getString(key, "solid"));
		}else if(key.equals("object_font_color") ){
			this.fontColor = preferences.getInt(key, 0xffffff);
		}else if(key.equals("object_line_color")){
			this.lineColor = preferences.getInt(key, 0xffffff);
		}else if(key.equals("object_text") ){
			this.setText( preferences.getString(key, null));
		}else if(key.equals("object_font_family") ){
			this.setFontFamily(preferences.getString(key, "sans-serif"));
			layoutText();
		}else if(key.equals("object_font_size") ){
			this.setFontSize( Integer.parseInt( preferences.getString(key, "24") ) );
			layoutText();
		}else if(key.equals("object_font_style") ){
			this.setFontStyle( Integer.parseInt( preferences.getString(key, "0") ) );
			layoutText();
		}else if( key.equals("object_round_radius") ){
			this.roundRadius = Integer.parseInt( preferences.getString(key, "10") );
		}else if( key.equals("object_line_size") ){
			this.lineSize = Integer.parseInt( preferences.getString(key, "1") );
		}else if( key.equals("object_text_align") ){
			this.setTextAlign( preferences.getString(key, "center") );
		}else if( key.equals("object_text_align_vertical") ){
			this.setTextAlignVertical( preferences.getString(key, "center") );
		}else if( key.equals("object_snapping") ){
			this.setAlignment( preferences.getString(key, "center") );
		}else if( key.equals("object_line_pattern") ){
			this.setLinePattern( preferences.getString(key, "solid") );
		}else if( key.equals("object_alpha") ){
			// A non-numeric or out-of-range alpha falls back to 255, which is fully opaque.
			int alpha_value = 255;
			try{
				alpha_value = Integer.parseInt( preferences.getString(key, "255") );
			}catch(NumberFormatException e ){
				
			}
			if( alpha_value > 255 || alpha_value < 0 )
				alpha_value = 255;
			
			this.setAlpha(alpha_value);
		}
		
		this.setThickness(0);
	}
	
	/**
	 * Clears both arrays first, so any string not in the pattern(...) form leaves a solid line.
	 * The values between the first '(' and the first ')' are split on commas: pattern(6,4) gives
	 * {6,4}. A token that is not a number throws NumberFormatException.
	 */
	public final
		void setLinePattern( String pattern ){
		this.dashPattern = null;
		this.scaledDashPattern = null;
		if( pattern.startsWith("solid") ){
			this.dashPattern = null;
		}else{
			int i = pattern.indexOf("(");
			int j = pattern.indexOf(")");
			if( i < j && j > 0 ){
				String pattern_sub = pattern.substring(i + 1, j);
				StringTokenizer st = new StringTokenizer(pattern_sub, ",");
				float[] f2 = new float[st.countTokens()];
				
				for(int z = 0; z < f2.length; z++ ){
					String token = st.nextToken();
					f2[z] = Float.parseFloat(token);
				}
				
				dashPattern = f2;
				// Allocated here so that setThickness can fill it without resizing.
				this.scaledDashPattern = new float[this.dashPattern.length];
			}
		}
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public Shape copy() {
		TextObject copy = new TextObject();
		copy.mapper = this.mapper;
		copy.geometry = this.geometry.copy();
		copy.posX = this.posX - 30;
		copy.posY = this.posY + 30;
		copy.width = this.width;
		copy.height = this.height;
		ArrayList l = copy.geometry.paths;
		
		copy.geometry = this.geometry.copy();
		copy.fillPaint = copy.geometry.getPaint(0);
		copy.linePaint = copy.geometry.getPaint(1);
		copy.type = this.type;
		copy.fillColor = this.fillColor;
		copy.setFillStyle( this.getFillStyle() );
		copy.setAlpha( this.alpha );
		copy.roundRadius = this.roundRadius;
		if( this.text != null ){
			if( this.text.length() > 0 ){
				copy.textRenderer = new TextLabel();
			}
		}
		copy.setFontSize( this.fontSize );
		copy.setFontStyle( this.fontStyle );
		copy.setFontFamily( this.fontFamily );
		copy.setTextAlignVertical( this.getTextAlignVertical() );
		copy.setTextAlign( this.getTextAlign() );
		copy.resize( this.width, this.height );
		copy.setText( this.text );
		copy.setZIndex( this.zIndex );
		copy.fontColor = this.fontColor;
		copy.lineSize = this.lineSize;
		copy.lineColor = this.lineColor;
		copy.container = this.container;
		copy.setLinePattern( this.getLinePattern() );
		copy.rebuild();
		copy.resize( this.width, this.height );
		copy.setThickness(0);
		return copy;
	}

	@Override
	public void setupPreferences( PreferencesActivity activity, boolean moved ) {
		if( moved ){
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
		}else{
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.basic_object_prefs);
		}
		
		PreferenceScreen prefScreen = activity.getPreferenceScreen();
		//first cycle through each Preference and setSummary(...) some useful information about their current values
		int cnt = prefScreen.getPreferenceCount();
		for(int i = 0; i < cnt; i++ ){
			Preference p = prefScreen.getPreference(i);
			if( p instanceof PreferenceGroup ){
				PreferenceGroup g = (PreferenceGroup)p;
				int cnt2 = g.getPreferenceCount();
				for(int j = 0; j < cnt2; j++ ){
					Preference p2 = g.getPreference(j);
					if( !(p2 instanceof Preference) || !p2.getKey().contains("color") ){
						if( p2 instanceof ListPreference ){
							p2.setSummary( ((ListPreference)p2).getEntry() );
						}else if( p2 instanceof Preference ){
							// Reads the value as a string, which matches savePreferences writing
							// non-color fields as strings.
							p2.setSummary( p2.getSharedPreferences().getString(p2.getKey(), "") );
						}
					}
				}
			}else{
				if( p instanceof ListPreference ){
					p.setSummary( ((ListPreference) p).getEntry() );
				}else if( p instanceof CheckBoxPreference ){
					//check boxes keep their summary
				}else if( p instanceof Preference && p.getKey().contains("color") ){
				
				}else if( p instanceof ColorPreference ){
				
				}else{
					p.setSummary( p.getSharedPreferences().getString(p.getKey(), "") );
				}
			}
		}
	}

	/**
	 * Stores the text, marks it dirty and repaints. The layout itself happens on the next
	 * layoutText call, for example from deselect.
	 */
	public final
		void setText(String text2) {
		this.text = text2;
		this.textDirty = true;
		this.setThickness(0);
	}

	public final
		String getText(){
		return this.text;
	}

	/**
	 * Minimum size that layoutText uses when there is no text.
	 */
	public final
		void setDefaultSize(int width, int height){
		defaultHeight = height;
		defaultWidth = width;
	}
	
	@Override
	public
		void resize( int width, int height ){
		if( width >= 0 && width < minWidth ){
			width = minWidth;
		}
		
		if( height >= 0 && height < minHeight ){
			height = minHeight;
		}
		
		// Only a size with both sides positive updates aspectRatio; the -1 forms keep the existing
		// ratio.
		if( width > 0 && height > 0 ){
			
			this.width = width;
			this.height = height;
			this.aspectRatio = (float)width / (float)height;
		}else if( width > 0 && height == -1 ){
			if( width < this.minWidth ){
				width = this.minWidth;
			}
			float heightV = (int)(width / aspectRatio );
			if( heightV > this.minHeight ){
				this.height = (int)heightV;
				this.width = width;
			}else{
				heightV = (float)this.minHeight;
				width = (int)(heightV * this.aspectRatio);
				this.height = (int)heightV;
				this.width = width;
			}
		}else if( height > 0 && width == -1 ){
			if( height < this.minHeight )
				height = this.minHeight;
			float widthV = (float)height * aspectRatio;
			if( widthV > this.minWidth ){
				this.height = height;
				this.width = (int)widthV;
			}else{
				widthV = (float)this.minWidth;
				height = (int)(widthV / aspectRatio);
				this.height = height;
				this.width = (int)widthV;
			}
		}
		
		geometry.setSize(this.width, this.height);
		
			// Uses the same offset rules as layoutText but does not grow the geometry. The text is
			// measured here at the unscaled size, and setThickness below rewraps it at the scaled
			// size through updatePaints.
			if( this.text != null ){
				if( this.text.length() > 0 ){
					this.textPaint.setTextSize(this.fontSize);
					this.textRenderer.setText(this.text, this.textPaint, this.wrapWidth);
					Rect r = this.textRenderer.getBounds();
					
					//adjust the x position of the text offset to its current text alignment
					float g[] = geometry.getDimensions();

					if(textAlign == Paint.Align.CENTER){
						this.textOffsetX = (int)(g[2] / 2f);
					}else if( this.textAlign == Paint.Align.RIGHT ){
						this.textOffsetX = (int)g[2] - padding;
					}

					if( this.textAlignVertical == 1 ){
						this.textOffsetY = ((int)g[3] - (r.bottom - r.top)) / 2;
					}else if( this.textAlignVertical == 0 ){
						this.textOffsetY = padding;
					}else{
						this.textOffsetY =  (int)g[3] - padding - (r.bottom - r.top);
					}
				}
			}
		
		setThickness(0);
	}
	
	/**
	 * Reverse of setTextAlignVertical: any value other than 0 or 1 reads as bottom.
	 */
	public
		final String getTextAlignVertical(){
		return this.textAlignVertical == 1 ? "center" : this.textAlignVertical == 0 ? "top" : "bottom";
	}
	
	public
		final String getTextAlign(){
		return textAlign == Paint.Align.CENTER ? "center" : textAlign == Paint.Align.LEFT ? "left" : "right";
	}
	
	@Override
	public final int[] getConnectionPoint( int x, int y ){
		int points[] = new int[2];
		int cx = this.posX + (this.width >> 1);
		int cy = this.posY + (this.height >> 1);

		float point[] = this.geometry.boundary.shape.intersect( x - posX, y - posY, this.width >> 1, this.height >> 1);

		if( point != null ){
			points[0] = posX + (int)point[0];
			points[1] = posY + (int)point[1];
		}else{
			points[0] = cx;
			points[1] = cy;
		}

		return points;
	}
	
	/**
	 * Applies the alpha directly to the Paints without rebuilding them. updatePaints reapplies it
	 * after each setColor.
	 */
	public
		final void setAlpha(int i) {
		this.alpha = i ;
		fillPaint.setAlpha(alpha);
		linePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void draw(Canvas canvas, int state) {
		//state 0 draws the fill
		if( this.drawState != state ){
			if( state == 0 ){
				restoreFillShader();
			}else{
				clearFillShader();
			}
			
			drawState = state;
		}
	    //---------------------draw the background------------------------------
		int[] coords = new int[2];
		if( this.mapper != null ){
			coords = this.mapper.sheetToView(this.posX, this.posY);
		}else{
			coords[0] = this.posX;
			coords[1] = this.posY;
		}
        
		canvas.save();
		canvas.translate( coords[0], coords[1] );
		if( this.lineSize != 0 ){
			linePaint.setStrokeJoin(Paint.Join.ROUND);
			if( this.dashEffect != null && state == 0 ){
				linePaint.setPathEffect(this.dashEffect);
			}else{
				linePaint.setPathEffect(null);
			}
		}
		
		geometry.draw( canvas, state );
		canvas.restore();
		if( super.moved || state == 0 ){    
			if( this.text != null  ){
				canvas.save();
				float[] g = geometry.getTextOrigin();
				geometry.refresh();
				// Center and right alignments add the scaled offset computed in layoutText or
				// resize. Left alignment starts at the scaled padding.
				if( textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT ){
					canvas.translate( coords[0] + g[0]  + this.scaledTextOffsetX, coords[1] + g[1] + this.scaledTextOffsetY );
				}else{
					canvas.translate( coords[0] + g[0]  + this.scaledPadding, coords[1] + g[1] + this.scaledTextOffsetY );
				}
				textRenderer.draw(canvas);
				canvas.restore();
			}
			
			// Each handle point is relative to posX, posY. It is mapped to the view and drawn as a
			// red square with a black border and half-size marginY. The local fillPaint shadows
			// the field, so the shape's own fill is untouched.
			if( this.locked && this.points != null && this.mapper != null ){
				Paint outlinePaint = new Paint();
				Paint fillPaint = new Paint();
				outlinePaint.setColor(Color.BLACK);
				fillPaint.setColor(Color.RED);
				outlinePaint.setStrokeWidth(1);
				outlinePaint.setStyle(Paint.Style.STROKE);
				fillPaint.setStyle(Paint.Style.FILL);
				int p[], p2[];
				for( int i = 0; i < this.points.size(); i++ ){
					p = (int[]) this.points.get(i);
					p2 = this.mapper.sheetToView(this.posX + p[0], this.posY + p[1]);
					canvas.drawRect(p2[0] - marginY, p2[1] - marginY, p2[0] + marginY, p2[1] + marginY, fillPaint);
					canvas.drawRect(p2[0] - marginY, p2[1] - marginY, p2[0] + marginY, p2[1] + marginY, outlinePaint);
				}
			}
		}
	}

	@Override
	public void write(JsonWriter writer) throws IOException{
		writer.name("uid").value( this.hashKey );
		writer.name("type").value( this.type );
		writer.name("x").value( this.getX() );
		writer.name("y").value( this.getY() );
		writer.name("width").value( this.getWidth() );
		writer.name("height").value( this.getHeight() );
		writer.name("alpha").value( this.alpha );
		writer.name("z").value( this.zIndex );
		writer.name("roundr").value( this.roundRadius );
		writer.name("snap").value( this.getAlignment() );
		writer.name("line");
		writer.beginObject(); {
			writer.name("color").value( this.lineColor );
			writer.name("size").value( this.lineSize );
			writer.name("style").value( this.getLinePattern() );
		}
		writer.endObject();
			
		writer.name("fill");
		writer.beginObject(); {
			writer.name("color").value( this.fillColor );
			// The fill style is written as its number from 0 to 2, not as the name getFillStyle
			// gives.
			writer.name("style").value( this.fillStyle );
		}
		writer.endObject();
		
		writer.name("text").beginObject(); {
			if( this.text != null )
				if( this.text.length() > 0)
					writer.name("text").value( this.text );
			writer.name("height").value( this.fontSize );
			writer.name("color").value( this.fontColor );
			writer.name("typeface").value( this.fontStyle );
			writer.name("font_family").value( this.fontFamily );
			// Writes the Paint.Align constant name, such as CENTER, unlike the lower-case names
			// used in preferences.
			writer.name("align_horizontal").value( this.textAlign.toString() );
			writer.name("align_vertical").value( this.textAlignVertical );
			if( getLabelPosition() != null )
				writer.name("label_position").value( getLabelPosition() );
		}
		writer.endObject();
	}

	/** The label side ("bottom", "top", "left", "right") for shapes that place their label, else null. */
	public String getLabelPosition(){
		return null;
	}
	
	public
		final void addPoint(int x, int y, int segId, int filter){
		if( this.points == null ){
			this.points = new ArrayList<int[]>();
		}
		
		if( this.points.size() == 0 ){
			//center point first, relative to x, y
			int cx = (width >> 1) + x;
			int cy = (height >> 1) + y;
			this.points.add(new int[]{ cx - x, cy - y, -1, 0 } );
		}
		
		this.points.add(new int[]{ x, y, segId, filter });
	}

	// Other names the stencil classes use for addPoint.
	public final void addHandle(int x, int y, int segId, int filter){
		addPoint(x, y, segId, filter);
	}

	public final void addConnectionPoint(int x, int y, int segId, int filter){
		addPoint(x, y, segId, filter);
	}

	public final void addSymbolPoint(int x, int y, int segId, int filter){
		addPoint(x, y, segId, filter);
	}

	// Rescale and refresh the paints after a change, as setThickness(unit).
	public void refresh(int unit){
		setThickness(unit);
	}

	@Override
	public final void deselect() {
		this.layoutText();
		this.setThickness(0);
	}

	@Override
	public final Segment getHandle(int handleIndex) {
		Segment result = new Segment();
		
		int i, k;
		for(i = 0; i < this.points.size(); i++ ){
			if( ((int[]) this.points.get(i))[2] == handleIndex ){
				//type 1 points use the previous point
				if( ((int[]) this.points.get(i))[3] == 1 ){
					if( i > 1 )
						i = i - 1;
					else
						i = this.points.size() - 1;
				}
				break;
			}
		}
		
		if( i >= this.points.size() ){
			i = 1;
		}
		
		//iterate forward through the this.points array
		for(k = i + 1; k < this.points.size(); k++){
			if( ((int[]) this.points.get(k))[3] == 1 ){
				break;
			}
		}
		
		if( k >= this.points.size() ){
			k = 1;
		}
		
		getArrowPoints(k, i);
		
		result.startIndex = k;
		result.endIndex = i;
		int [] handles = this.getArrowPoints(k, i);
		result.startX = handles[0];
		result.startY = handles[1];
		result.endX = handles[2];
		result.endY = handles[3];
		
		return result;
	}

	@Override
	public final Segment getAnchor() {
		Segment result = new Segment();
		
		int i, k;
		
		//iterate forward through the this.points array
		for(i = 1; i < this.points.size(); i++){
			if( ((int[]) this.points.get(i))[3] == 1 ){
				break;
			}
		}
		if( i >= this.points.size() ){
			i = -1;
		}
		k = i;
		
		if( i == -1 ){
			i = this.points.size() - 1;
		}else{
			if( i > 1 )
				i = i - 1;
			else
				i = this.points.size() - 1;
		}
		
		result.startIndex = k;
		result.endIndex = i;
		int [] handles = this.getArrowPoints(k, i);
		result.startX = handles[0];
		result.startY = handles[1];
		result.endX = handles[2];
		result.endY = handles[3];
		
		return result;
	}

	@Override
	public String toSvg() {
		StringBuffer svg = new StringBuffer();
		
		String alphaSvg = "";
		if( alpha < 0xff ){
			float fraction = ((float)alpha*(1/255f));
			alphaSvg = " fill-opacity=\"" + fraction + "\" stroke-opacity=\"" + fraction + "\"";
		}
		
		svg.append("<g id=\"" + this.type + "_" + this.hashKey + "\" transform=\"translate(" + this.posX + "," + this.posY + ")\" " + alphaSvg + ">");
		
		//the gradient definition is written before the geometry that references it
		if( this.gradient != null && this.fillStyle == 1 ){
			svg.append( ColorFormat.gradientDef( this.fillColor, ColorFormat.gradientId( this.gradient ) ) );
			svg.append("\r\n");
		}
		
		svg.append( this.geometry.toSvg() );
		
		float[] g = geometry.getTextOrigin();
		geometry.refresh();
		float textX, textY;
		if( textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT ){
			textX = g[0]  + this.scaledTextOffsetX;
			textY = g[1] + this.scaledTextOffsetY;
		}else{
			textX = g[0]  + this.scaledPadding;
			textY = g[1] + this.scaledTextOffsetY;
		}
		
		if( this.text != null && this.text.length() > 0 && this.textRenderer != null ){
			svg.append("<g transform=\"translate(" + textX + "," + textY + ")\">");
			svg.append( this.textRenderer.toSvg( this.fontFamily, this.fontStyle ) );
			svg.append("</g>");
		}
		
		svg.append("</g>");
		
		return svg.toString();
	}
	
	public
		final void setTextAlign(String textAlign) {
		if( textAlign.equals("center") ){
			this.textAlign = Paint.Align.CENTER;
		}else if( textAlign.equals("left") ){
			this.textAlign = Paint.Align.LEFT;
		}else
			this.textAlign = Paint.Align.RIGHT;
		
		this.textDirty = true;
	}
	
	public
		final void setFillStyleIndex( int index ){
		fillStyle = index;
		setThickness(0);
	}
	
	public
		final void setFillStyle( String styleName ){
		
		if( styleName.equals("solid") ){
			fillStyle = 0;
		}else if( styleName.equals("gradient") ){
			fillStyle = 1;
		}else if( styleName.equals("none") ){
			fillStyle = 2;
		}
		setThickness(0);
	}
	
	public
		final void setTextAlignVertical(String textAlignVertical) {
		if( textAlignVertical.equals("center") ){
			this.textAlignVertical = 1;
		}else if( textAlignVertical.equals("top") ){
			this.textAlignVertical = 0;
		}else
			this.textAlignVertical = 2;
		
		this.textDirty = true;
	}

	public
		final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
		
		this.textDirty = true;
	}

	public
		final void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		
		this.textDirty = true;
	}

	public
		final void setFontStyle(int i) {
		//0 = normal, 1 = bold, 2 = italic, 3 = bold italic
		switch(i){
		case 0:
			this.fontStyle = Typeface.NORMAL;
			break;
		case 1:
			this.fontStyle = Typeface.BOLD;
			break;
		case 2:
			this.fontStyle = Typeface.ITALIC;
			break;
		case 3:
			this.fontStyle = Typeface.BOLD_ITALIC;
			break;
		}
		
		this.textDirty = true;
	}
}
