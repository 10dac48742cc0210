/*
 * Models a rectangular lane with rounded corners, an outline, a fill and text turned a
 * quarter-turn, drawn on a zoomable diagram sheet. Unscaled sheet values such as size, line width,
 * font size, padding and dash pattern live in plain fields. setThickness derives the zoomed copies
 * from the mapper's zoom and then calls updatePaints. updatePaints grows and snaps the size to fit
 * the text, rebuilds the paints and drawables, and recomputes the connection points. Most mutators
 * change a field and then run updatePaints and setThickness so the drawn state follows. State goes
 * to and from JSON, SharedPreferences and SVG through the write/fromJson,
 * savePreferences/loadPreference and toSvg pairs.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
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
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each unscaled field (lineWidth3, roundRadius, fontSize, textSpacing, textPadding, textOffset,
 * textCenter, dashPattern) has a scaled twin that setThickness fills for on-screen drawing. The
 * inherited anchorIndex and lineWidth hold the zoomed width and height of the drawn rectangle.
 */
public final class HorizontalLaneObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {
	private LinePattern parentGroup;
	private Paint lineColor;
	private Paint fillColor;
	private Paint headerColor;
	private Paint textPaint;
	
	/**
	 * updatePaints recreates both drawables on every call, and lineColor and fillColor are
	 * re-pointed at their new paints, so a Paint reference held across that call no longer affects
	 * drawing.
	 */
	private ShapeDrawable strokeSquare;
	private ShapeDrawable fillSquare;
	private LinearGradient gradient;
	
	/**
	 * A value of 0 skips the outline in draw and the stroke in toSvg; in drawMode 1 draw shows a
	 * thin gray outline instead.
	 */
	private int lineWidth3 = 2;
	private int scaledLineWidth = 2;
	private int roundRadius = 0;
	
	private int scaledRadius = 0;
	
	private int textSpacing = 2;
	private int scaledTextSpacing = 2;
	
	private int textPadding = 5;
	private int scaledTextPadding = 5;
	
	/**
	 * null means a solid line. When it is set, scaledDashPattern has the same length and
	 * setThickness refills it.
	 */
	private float[] dashPattern = null;
	private float[] scaledDashPattern = null;
	
	// dimensions of the text field
	private int textCenter = 0;
	private int scaledTextCenter = 0;
	private int textOffset = 0;
	private int scaledTextOffset = 0;
	private int textEnd = 0;
	
	// colors
	private int lineColor1 = Color.BLACK;
	private int fillColor1 = Color.WHITE;
	private int headerColor1 = Color.LTGRAY;
	
	/**
	 * The raw int (0, 1 or 2) is what write stores under fill "style" and what fromJson assigns
	 * back without checking.
	 */
	private int fillStyle = SOLID;
	private static final int SOLID = 0;
	private static final int GRADIENT = 1;
	private static final int NONE = 2;
	
	private int fontColor1 = Color.BLACK;
	private int fontSize = 16;
	private int scaledFontSize = 16;
	private String fontFamily = "sans-serif";
	private int fontStyle = 0;
	private Align textAlign = Align.CENTER;
	/**
	 * 0 is top, 1 is center and any other value is bottom, following textAlignVerticalName.
	 */
	private int textAlignVertical = 1;
	private TextLabel textLayout = null;
	private DashPathEffect dashEffect = null;
	
	private String text = null;
	
	private float aspectRatio;
	private int alpha = 255;
	
	/**
	 * The eight corner radii for RoundRectShape; updatePaints sets all of them to scaledRadius, so
	 * every corner is rounded the same.
	 */
	private float[] radii = new float[] {0f,0f,0f,0f,0f,0f,0f,0f};
	
	/**
	 * The mode of the last draw call. updatePaints attaches the gradient only while it is 0, and
	 * draw swaps the shader when the mode changes.
	 */
	private int drawMode = 0;
	
	private int minWidth = 1;
	private int minHeight = 1;
	/**
	 * Holds the part of a resize drag smaller than unitValue, so the size only changes in whole
	 * units and small moves are not lost.
	 */
	private int dragRemainderX = 0;
	private int dragRemainderY = 0;
	
	/**
	 * parseDashPattern already runs setThickness and updatePaints before the fill and font fields
	 * below are assigned. The closing updatePaints and setThickness pair is what applies every
	 * argument.
	 */
	public HorizontalLaneObject(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor,
			String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet mapper) {
		
		super(x, y, width, height, zIndex, mapper);
		textLayout = new TextLabel();
		
		this.text = text;
		lineWidth3 = lineSize;
		this.roundRadius = roundRadius; 
		this.lineColor1 = lineColor;
		
		parseDashPattern(linePattern);
		this.fillColor1 = fillColor;
		this.fillStyle = fillStyle;
		fontColor1 = fontColor;
		setUnit(3);
		updatePaints();
		// updatePaints may first grow width and height to fit the text. setThickness then scales
		// the final size and calls updatePaints again, so the drawables get the zoomed dimensions.
		setThickness(0);
	}
	
	/**
	 * Used by fromJson and copy, which set the style fields themselves afterwards; until then the
	 * field defaults apply.
	 */
	private HorizontalLaneObject(int x, int y, int width, int height, int zIndex, DiagramSheet mapper) {
		super(x, y, width, height, zIndex, mapper);
		textLayout = new TextLabel();
		setUnit(9);
		updatePaints();	
		setThickness(0);
	}	
	


	/**
	 * x, y, width, height, z, alpha and the line and fill objects are required. If one is missing,
	 * the JSONException is printed and the result is null when the failure came before
	 * construction, or the partly configured object otherwise.
	 */
	public static HorizontalLaneObject fromJson(JSONObject obj, DiagramSheet mapper) {
		HorizontalLaneObject group = null;

		
		try {
			int x = obj.getInt("x");
			int y = obj.getInt("y");
			int width = obj.getInt("width");
			int height = obj.getInt("height");
			int z = obj.getInt("z");
			int alpha = obj.getInt("alpha");
			int roundr = obj.optInt("roundr");
			
			String snap = obj.optString("snap");
			boolean collapse = obj.optBoolean("collapse");
			
			// optString gives an empty string for an absent key, so older data without "snap" gets
			// center snapping.
			if (snap.length() == 0) {
				snap = "center";
			}
			
			obj.optInt("alpha");
			
			group = new HorizontalLaneObject(x, y, width, height, z, mapper);
			group.roundRadius = roundr;
			
			group.setAlignment(snap);
			group.setAlpha(alpha);
			
			// Keys match write: "height" holds the font size and "typeface" the Typeface style
			// constant.
			JSONObject text = obj.optJSONObject("text");
			if (text != null) {
				String str = text.optString("text");
				String family = text.optString("font_family");
				int typeface = text.optInt("height");
				int style = text.optInt("typeface");
				// write stores the Align enum name, such as "CENTER". Lowercasing gives "center",
				// which setTextAlign recognises, and "RIGHT" falls through to its right-align
				// branch.
				String align = text.optString("align_horizontal").toLowerCase();
				int alignh = text.optInt("align_vertical");
				
				int color = text.optInt("color");
				
				group.fontColor1 = color;
				
				group.fontSize = typeface;
				group.setFontStyle(style);
				group.setTextAlign(align);
				group.fontFamily = family;
				group.textAlignVertical = alignh;
				// setText goes last so updatePaints measures the text with the font size, style,
				// family and alignment assigned above.
				group.setText(str);
			}
			
			JSONObject line = obj.getJSONObject("line");
			int color = line.getInt("color");
			int lineWidth = line.getInt("size");
			String pattern = line.optString("style");
			// An absent or empty style keeps the solid line set by the private constructor.
			if (pattern != null && pattern.length() > 0) {
				group.parseDashPattern(pattern);
			}
			
			
			group.lineColor1 = color;
			group.lineWidth3 = lineWidth;
			
			JSONObject fill = obj.getJSONObject("fill");
			color = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			group.fillColor1 = color;
			group.fillStyle = fillStyle;
			
			// This first pass applies the line and fill values.
			group.updatePaints();
			group.setThickness(0);
			
			// The header color is read after the first pass, so a second updatePaints/setThickness
			// pass is needed to copy it into headerColor.
			group.headerColor1 = fill.getInt("header");
			
			group.updatePaints();
			group.setThickness(0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return group;
	}
	
	/**
	 * A fillStyle outside the three constants yields an empty string, which setFillStyle ignores.
	 */
	private String fillStyleName() {
		String style = "";
		switch (fillStyle) {
			case SOLID:
				style = "solid";
			break;
			case GRADIENT:
				style = "gradient";
			break;
			case NONE:
				style = "none";
			break;
		}	
		return style;
	}
	
	/**
	 * For example, {10, 5} becomes "pattern(10,5)". Each value is cast to int, so 2.5 is written
	 * as 2. parseDashPattern reads this format back.
	 */
	private String dashPatternString() {
		if (dashPattern != null) {
			String str = "pattern(";
			for (int i = 0; i < dashPattern.length; i++) {
				if (i > 0) str += ",";
				str += (int)dashPattern[i];
			}
			str += ")";
			return str;
		}
		return "solid";
	}
	
	/**
	 * Input starting with "solid" clears the pattern. Otherwise the comma-separated numbers
	 * between the first "(" and the first ")" are parsed, so "pattern(10,5)" gives {10, 5}. A
	 * string lacking either bracket, or with ")" before "(", also leaves the line solid.
	 * "pattern()" gives an empty array, and a token that is not a number makes Float.parseFloat
	 * throw NumberFormatException.
	 */
	private void parseDashPattern(String style) {
		dashPattern = null;
		scaledDashPattern = null;
		if (style.startsWith("solid")) {
			dashPattern = null;
		} else {
			int start = style.indexOf("(");
			int end = style.indexOf(")");
			
			if (start < end && end > 0) {
				String str = style.substring(start + 1, end);
				
				StringTokenizer tokenizer = new StringTokenizer(str, ",");
				float[] pattern = new float[tokenizer.countTokens()];
				for (int i = 0; i < pattern.length; i++) {
					pattern[i] = Float.parseFloat(tokenizer.nextToken());
				}
				dashPattern = pattern;
				scaledDashPattern = new float[dashPattern.length];
			}
			
		}	
		// Rescales the new pattern into scaledDashPattern and rebuilds dashEffect, which draw
		// reads.
		setThickness(0);	
	}
	
	/**
	 * A string matching none of the three names leaves fillStyle as it was, but the paints are
	 * still rebuilt.
	 */
	private void setFillStyle(String style) {
		if (style.equals("solid")) {
			fillStyle = SOLID;
		} else if (style.equals("gradient")) {
			fillStyle = GRADIENT;
		} else if (style.equals("none")) {
			fillStyle = NONE;
		}
		updatePaints();
		setThickness(0);
	}
	
	/**
	 * Any value other than "center" or "left", including unknown strings, selects right alignment.
	 */
	private void setTextAlign(String align) {
		if (align.equals("center")) {
			textAlign = Align.CENTER;
		} else if (align.equals("left")) {
			textAlign = Align.LEFT;
		} else {
			textAlign = Align.RIGHT;
		}
		updatePaints();
	}
	
	/**
	 * A value outside Typeface's four style constants keeps the previous fontStyle.
	 */
	private void setFontStyle(int style) {
		switch (style) {
			case Typeface.NORMAL:
				fontStyle = Typeface.NORMAL;
			break;
			case Typeface.BOLD:
				fontStyle = Typeface.BOLD;
			break;
			case Typeface.ITALIC:
				fontStyle = Typeface.ITALIC;
			break;
			case Typeface.BOLD_ITALIC:
				fontStyle = Typeface.BOLD_ITALIC;
			break;
			default:
		}
		updatePaints();
	}	
	
	
	/**
	 * Writes alpha straight into the current paints and drawables, so it needs updatePaints to
	 * have built them first, as both constructors do. headerColor picks up the new alpha on the
	 * next updatePaints.
	 */
	private void setAlpha(int alpha) {
		this.alpha = alpha;
		
		fillColor.setAlpha(this.alpha);
		
		lineColor.setAlpha(this.alpha);
		textPaint.setAlpha(this.alpha);
		strokeSquare.setAlpha(alpha);
		fillSquare.setAlpha(alpha);
	}
		
	
	
	/**
	 * The inverse of setTextAlignVertical. It maps 1 to center and 0 to top, and maps every other
	 * value to bottom.
	 */
	private String textAlignVerticalName() {
		return textAlignVertical == 1 ? "center" : textAlignVertical == 0 ? "top" : "bottom";
	}
	
	private String textAlignName() {
		return textAlign == Align.CENTER ? "center" : textAlign == Align.LEFT ? "left" : "right";
	}
	
	// connection points: the center, then every 20 units along each edge, clockwise from the top
	private void computeGridLines() {
		// Each point is {x, y, id, edgeEnd}, with x and y relative to posX and posY. The ids are
		// -1 for the center, then 100+, 200+, 300+ and 400+ for the top, right, bottom and left
		// edges. edgeEnd is 1 only on the last point of each edge.
		ArrayList<int[]> items = new ArrayList<int[]>();
		
		// add center
		int[] coord = new int[4];
		
		int centerX = posX + (width >> 1);
		int centerY = posY + (height >> 1);
		
		// hw is the distance from the center to the right edge less 5, and xi is how many 20-unit
		// steps fit on each side of the center. For width 100, hw is 45 and xi is 2, so the top
		// edge gets points at x = 10, 30, 50, 70 and 90 with ids 100 to 104.
		int hw = (width - (centerX - posX)) - 5;
		int hh = (height - (centerY - posY)) - 5;
		
		int xi = hw / 20;
		int yi = hh / 20;
		
		coord[0] = centerX - posX;
		coord[1] = centerY - posY;
		coord[2] = -1;
		coord[3] = 0;
		items.add(coord);
		
		coord = new int[4];
		coord[0] = centerX - 20 * xi - posX;
		coord[1] = 0;
		
		int index = 100;
		
		coord[2] = index++;
		items.add(coord);
		
		for (int i = 0; i < xi * 2; i++) {
			int[] c = new int[4];
			c[0] = coord[0] + 20;
			c[1] = coord[1];
			c[2] = index++;
			coord = c;
			items.add(c);
		}
		// Marks the end of the top edge. getHandle and getAnchor use these flags to find edge
		// boundaries.
		coord[3] = 1;
		
		
		coord = new int[4];
		// The right edge runs from top to bottom at x = width, stepping down from centerY - 20*yi.
		// The bottom and left edges below run back the other way.
		coord[0] = width; 
		coord[1] = centerY - 20 * yi - posY;
		index = 200;
		coord[2] = index++;
		items.add(coord);
		
		for (int i = 0; i < yi * 2; i++) {
			int[] c = new int[4];
			c[0] = coord[0];
			c[1] = coord[1] + 20;
			c[2] = index++;
			coord = c;
			items.add(c);
		}
		coord[3] = 1;
		
		
		
		coord = new int[4];
		coord[0] = centerX + 20 * xi - posX;
		coord[1] = height;
		index = 300;
		coord[2] = index++;
		items.add(coord);
		
		for (int i = 0; i < xi * 2; i++) {
			int[] c = new int[4];
			c[0] = coord[0] - 20;
			c[1] = coord[1];
			c[2] = index++;
			coord = c;
			items.add(c);
		}
		coord[3] = 1;
		
		
		
		coord = new int[4];
		coord[0] = 0;
		coord[1] = centerY + 20 * yi - posY;
		index = 400;
		coord[2] = index++;
		items.add(coord);
		
		for (int i = 0; i < yi * 2; i++) {
			int[] c = new int[4];
			c[0] = coord[0];
			c[1] = coord[1] - 20;
			c[2] = index++;
			coord = c;
			items.add(c);
		}
		coord[3] = 1;
		
		points = items;
	}	
	

	/**
	 * Reads the scaled fields as they stand, so a change only reaches the screen after
	 * setThickness, which ends by calling back here. Text is measured at the unscaled font size to
	 * fit the sheet size, then laid out again at the scaled size for drawing. points and
	 * aspectRatio are recomputed at the end.
	 */
	public void updatePaints() {
		for (int i = 0; i < radii.length; i++) {
			radii[i] = scaledRadius;
		}
		
		textPaint = new Paint();
		Typeface typeface = Typeface.create(fontFamily, fontStyle);
		textPaint.setTypeface(typeface);
		textPaint.setStyle(Style.FILL_AND_STROKE);
		textPaint.setTextAlign(textAlign);
	
		textPaint.setColor(fontColor1);
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias(true);
		
		// Empty text is stored as null, so getText returns null afterwards and draw and toSvg skip
		// the text.
		if (text != null && text.length() > 0) {
			textPaint.setTextSize(fontSize);
			textLayout.setText(text, textPaint, textSpacing);
			
			Rect textRect =textLayout.getBounds();
			// w is the text width and h the text height, each plus padding on both sides. Because
			// the text is turned, h is checked against width and w against height.
			int w = textRect.right + (textPadding << 1);
			int h = textRect.bottom - textRect.top + (textPadding << 1);
			
			// the text is drawn rotated, so its height extends the width
			if (h > width) {
				width = h;
			}
			if (w > height) {
				height = w;
			}
			
			// do snapping
			int heiSnap = (height / 20) * 20;
			int widSnap = (width / 20) * 20;
			// For example, height 45 snaps to 40, which is below 45, so it becomes 60. A height of
			// 60 is left unchanged.
			if (heiSnap < height) {
				height = heiSnap + 20;
			}
			if (widSnap < width) {
				width = widSnap + 20;
			}
			
			// compute text layout
			if (textAlign == Align.CENTER) {
				textCenter = height / 2;
			} else if (textAlign == Align.LEFT) {
				textCenter = height - textPadding;
			}
			
			// textOffset places the text across the width: centered, padded from the left side, or
			// padded from the right side.
			if (textAlignVertical == 1) {
				textOffset = (width - (textRect.bottom - textRect.top)) / 2;
			} else if (textAlignVertical == 0) {
				textOffset = textPadding;
			} else {
				textOffset = width - textPadding - (textRect.bottom - textRect.top);
			}
			textEnd = textOffset + h;
			
			// Rounds textEnd up to a multiple of 10. For example, offset 12 plus h 35 gives 47,
			// which truncates to 40 and is then raised to 50.
			textEnd = (textEnd / 10) * 10;
			if (textOffset + h > textEnd) {
				textEnd += 10;
			}
			
			// Leaves textLayout holding the screen-size lines that draw uses. toSvg switches it to
			// the unscaled size and back.
			textPaint.setTextSize(scaledFontSize);
			textLayout.setText(text, textPaint, scaledTextSpacing);
			textRect =textLayout.getBounds();
			
		} else {
			text = null;
			textLayout.lines = null;
		}
		
		float[] innerR = new float[8];
		for (int j = 0; j < innerR.length; j++) {
			innerR[j] = 0;
		}
		
		// Sized from anchorIndex by lineWidth, the zoomed width and height from setThickness.
		RoundRectShape horizontal = new RoundRectShape(radii, null, null);
		horizontal.resize(anchorIndex, lineWidth);
		fillSquare = new ShapeDrawable(horizontal);
		fillColor = fillSquare.getPaint();

		fillColor.setAntiAlias(false);
		fillColor.setColor(fillColor1);
		fillColor.setStyle(Style.FILL);
		
		fillColor.setAlpha(alpha);
		fillColor.setAntiAlias(true);

		// headerColor is created once and kept across calls, while the fill and stroke paints come
		// from new drawables each time.
		if (headerColor == null) { 
			headerColor = new Paint();
		}
		headerColor.setAntiAlias(false);
		headerColor.setColor(headerColor1);
		headerColor.setStyle(Style.FILL);
		
		headerColor.setAlpha(alpha);
		headerColor.setAntiAlias(true);
		
		
		int red = Color.red(fillColor1);
		int green = Color.green(fillColor1);
		int blue = Color.blue(fillColor1);
		// Runs from white at the origin to the fill color at the far corner of the zoomed
		// rectangle, mirrored beyond it.
		gradient = new LinearGradient(0, 0, anchorIndex, 
				lineWidth, Color.WHITE, fillColor1, Shader.TileMode.MIRROR);
		
		// NONE keeps the fill drawable but sets its alpha to 0, so nothing shows. GRADIENT outside
		// drawMode 0 gets no shader and draws plain fillColor1.
		if (fillStyle == SOLID) {
			fillColor.setShader(null);
			fillColor.setColor(fillColor1);
			fillColor.setAlpha(alpha);
		} else if (fillStyle == GRADIENT && drawMode == 0) {
			fillColor.setShader(gradient);
		} else if (fillStyle == NONE) {
			fillColor.setAlpha(0);
		}
		
		// The stroke shares the fill's RoundRectShape, so the outline follows exactly the filled
		// area.
		strokeSquare = new ShapeDrawable(horizontal);
		lineColor = strokeSquare.getPaint();

		lineColor.setAntiAlias(true);
		lineColor.setColor(lineColor1);
		lineColor.setAlpha(alpha);
		lineColor.setStyle(Style.STROKE);
		lineColor.setStrokeWidth(scaledLineWidth);
		
		computeGridLines();
		
		
		
		// Taken after the text may have grown the size, and used by resize when only one dimension
		// is given.
		aspectRatio = (float)width / height;
	}
	
	/**
	 * The scale argument is not read; the zoom comes from the mapper, or 1 when there is none. A
	 * non-negative zoomDirection multiplies by zoom and a negative one divides, so with zoom 2 a
	 * fontSize of 16 becomes 32 or 8.
	 */
	@Override
	public void setThickness(int scale) {
		float zoom = 1;
		int zoomDirection = 0;
		if (mapper != null) {
			zoom = mapper.zoom;
			zoomDirection = mapper.zoomDirection;
		}
		
		
		
		if (zoomDirection >= 0) {
			anchorIndex = (int)(width * zoom);
			lineWidth = (int)(height * zoom);
			scaledTextSpacing = (int)(textSpacing * zoom);
			scaledLineWidth = (int)(lineWidth3 * zoom);
			scaledFontSize = (int)(fontSize * zoom);
			scaledRadius = (int)(roundRadius * zoom);
			scaledTextPadding = (int)(textPadding * zoom);
			
			scaledTextOffset = (int)(textOffset * zoom);
			scaledTextCenter = (int)(textCenter * zoom);
			
			// These are capped below at their unscaled values, so zooming in never makes handles
			// or connection markers larger. marginY is the half-size of the markers draw shows.
			minSize = (int)(handleRadius * zoom);
			marginY = (int)(marginX * zoom);
			
			if (dashPattern != null) {
				for (int i = 0; i < dashPattern.length; i++) {
					scaledDashPattern[i] = dashPattern[i] * zoom;
				}
			}
		} else {
			anchorIndex = (int)(width / zoom);
			lineWidth = (int)(height / zoom);
			scaledTextSpacing = (int)(textSpacing / zoom);
			scaledLineWidth = (int)(lineWidth3 / zoom);
			scaledFontSize = (int)(fontSize / zoom);
			scaledRadius = (int)(roundRadius / zoom);
			scaledTextPadding = (int)(textPadding / zoom);
			
			scaledTextOffset = (int)(textOffset / zoom);
			scaledTextCenter = (int)(textCenter / zoom);
			
			minSize = (int)(handleRadius / zoom);
			marginY = (int)(marginX / zoom);
			
			if (dashPattern != null) {
				for (int i = 0; i < dashPattern.length; i++) {
					scaledDashPattern[i] = dashPattern[i] / zoom;
				}
			}
		}
		if (minSize > handleRadius) {
			minSize = handleRadius;
		}
		if (marginY > marginX) {
			marginY = marginX;
		}
		
		
		// Rebuilt on every call from the freshly scaled pattern, with a phase of 1.
		if (scaledDashPattern != null) {
			dashEffect = new DashPathEffect(scaledDashPattern, 1f);
		} else {
			dashEffect = null;
		}

		
		// Rebuilds the drawables at the new zoomed size. This also reruns the text fitting and
		// snapping, so every rescale may change width and height.
		updatePaints();
	}
	
	
	
	/**
	 * Uses the keys loadPreference reads. Colors are stored as ints; sizes, style, radius and
	 * alpha are stored as strings for the string-based preference widgets. commit writes
	 * synchronously.
	 */
	@Override
	public void savePreferences(SharedPreferences app_preferences) {
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt("object_fill_color", fillColor1);
		editor.putInt("object_fill_header_color", headerColor1);
		editor.putString("object_fill_style", fillStyleName());
		editor.putInt("object_font_color", fontColor1);
		editor.putString("object_font_size", "" + fontSize);
		editor.putString("object_text", text);
		
		editor.putString("object_font_family", fontFamily);
		editor.putString("object_font_style", "" + fontStyle);
		editor.putString("object_text_align", textAlignName());
		editor.putString("object_text_align_vertical", textAlignVerticalName());
		editor.putString("object_snapping", getAlignment());
		editor.putInt("object_line_color", lineColor1);
		editor.putString("object_round_radius", "" + roundRadius);

		editor.putString("object_line_size", "" + lineWidth3);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", dashPatternString());		
		
		editor.commit();
	}

	/**
	 * Applies the single key that changed, then always rebuilds and rescales, even for keys that
	 * set a field directly.
	 */
	@Override
	public void loadPreference(SharedPreferences app_preferences, String key) {
		
		if (key.equals("object_fill_color")) {
			fillColor1 = app_preferences.getInt(key, 16777215);
		} else if (key.equals("object_fill_header_color")) {
			headerColor1 = app_preferences.getInt(key, 16777215);
		} else if (key.equals("object_fill_style")) {
			setFillStyle(app_preferences.getString(key, "solid"));
		} else if (key.equals("object_font_color")) {
			fontColor1 = app_preferences.getInt(key, 16777215);
		} else if (key.equals("object_line_color")) {
			lineColor1 = app_preferences.getInt(key, 16777215);
		
		} else if (key.equals("object_text")) {
			setText(app_preferences.getString(key, null));
			
		
		} else if (key.equals("object_font_family")) {
			fontFamily = app_preferences.getString(key, "sans-serif");
		} else if (key.equals("object_font_size")) {
			// The numeric string keys use Integer.parseInt, which throws NumberFormatException on
			// non-numeric text; only the alpha branch catches it.
			fontSize = Integer.parseInt(app_preferences.getString(key, "24"));
		} else if (key.equals("object_font_style")) {
			setFontStyle(Integer.parseInt(app_preferences.getString(key, "0")));
		} else if (key.equals("object_round_radius")) {
			roundRadius = Integer.parseInt(app_preferences.getString(key, "10"));
		
		} else if (key.equals("object_line_size")) {
			lineWidth3 = Integer.parseInt(app_preferences.getString(key, "1"));
		} else if (key.equals("object_text_align")) {
			setTextAlign(app_preferences.getString(key, "center"));
		} else if (key.equals("object_text_align_vertical")) {
			setTextAlignVertical(app_preferences.getString(key, "center"));
		} else if (key.equals("object_snapping")) {
			setAlignment(app_preferences.getString(key, "center"));
			
		} else if (key.equals("object_line_pattern")) {
			parseDashPattern(app_preferences.getString(key, "solid"));
		} else if (key.equals("object_alpha")) {
			// A value that fails to parse, or lies outside 0 to 255, falls back to 255.
			int value = 255;
			try {
				value = Integer.parseInt(app_preferences.getString(key, "255"));
			} catch (NumberFormatException e) {
			}
			if (value > 255 || value < 0) value = 255;
			setAlpha(value);
		}
		updatePaints();
		setThickness(0);
	}
	
	
	/**
	 * Draws in view coordinates: the fill first, then the stroke, both translated to the mapped
	 * position of posX, posY. In any mode other than 0, text and connection markers appear only
	 * while the inherited moved flag is set.
	 */
	@Override
	public void draw(Canvas canvas, int drawMode) {
		
		// Mode 0 restores the gradient, and other modes draw without a shader. With NONE the
		// shader is not touched.
		if (this.drawMode != drawMode) {
			if (drawMode == 0) {
				if (fillStyle == GRADIENT) {
					fillColor.setShader(gradient);
				} else if (fillStyle == SOLID) {
					fillColor.setShader(null);
				}
			} else {
				fillColor.setShader(null);
			}
			this.drawMode = drawMode;
		}
		
		int[] coord = new int[2];
		if (mapper != null) {
			coord = mapper.sheetToView(posX, posY);
		} else {
			coord[0] = posX;
			coord[1] = posY;
		}
		canvas.save();
		canvas.translate(coord[0], coord[1]);
		
		fillSquare.draw(canvas);
		
		if (lineWidth3 != 0) {
			// The dash effect is set only around this stroke and cleared afterwards, so the stored
			// paint carries no path effect outside this call.
			if (dashEffect != null) {
				lineColor.setPathEffect(dashEffect);
			}
			strokeSquare.draw(canvas);
			if (dashEffect != null) {
				lineColor.setPathEffect(null);
			}
		} else {
			// With no line width, mode 1 still shows a one-pixel light gray outline so the lane
			// stays visible, then restores the paint's width and color.
			if (drawMode == 1) {
				Paint paint = strokeSquare.getPaint();
				paint.setStrokeWidth(1);
				paint.setColor(Color.LTGRAY);
				strokeSquare.draw(canvas);
				paint.setStrokeWidth(scaledLineWidth);
				paint.setColor(lineColor1);
			}
		}
		
		canvas.restore();
		
		if (!moved && drawMode != 0) {
			return;
		}
		
		if (text != null) {
			canvas.save();
			
			// Rotating -90 degrees about a point and then translating to that same point puts the
			// layout origin there, with lines running bottom to top. Center and left alignment
			// anchor at scaledTextCenter along the height, while right alignment anchors at
			// scaledTextPadding.
			if (textAlign == Align.CENTER || textAlign == Align.LEFT) {
				canvas.rotate( -90, coord[0] + scaledTextOffset, coord[1] + scaledTextCenter);
				canvas.translate( (coord[0] + scaledTextOffset), coord[1] + scaledTextCenter);
			} else {
				canvas.rotate( -90, coord[0] + scaledTextOffset, coord[1] + scaledTextPadding);
				canvas.translate( (coord[0] + scaledTextOffset), coord[1] + scaledTextPadding);
			}
			
			textLayout.draw(canvas);
			
			canvas.restore();
		}	
		// Each connection point becomes a red square, 2*marginY wide with a black border, placed
		// at its sheetToView position.
		if (locked && points != null && mapper != null) {
			
			Paint border = new Paint();
			Paint fill = new Paint();
			border.setColor(Color.BLACK);
			fill.setColor(Color.RED);
			border.setStrokeWidth(1);
			border.setStyle(Style.STROKE);
			fill.setStyle(Style.FILL);
			for (int i = 0; i < points.size(); i++) {
				int[] p = (int[]) points.get(i);
				int[] c = mapper.sheetToView(posX + p[0], posY + p[1]);
				canvas.drawRect(c[0] - marginY, c[1] - marginY, c[0] + marginY, c[1] + marginY, fill);
				canvas.drawRect(c[0] - marginY, c[1] - marginY, c[0] + marginY, c[1] + marginY, border);
			}
		}
	}
	
	/**
	 * Writes unscaled sheet values. fillStyle is written as its int, alignment as the Align enum
	 * name, and the text key only when text is non-empty; fromJson reads the same names back.
	 */
	@Override
	public void write(JsonWriter writer) throws IOException {
		writer.name("uid").value(hashKey);
		writer.name("type").value("bpmn.lane.horizontal");
		writer.name("x").value(getX());
		writer.name("y").value(getY());
		writer.name("width").value(getWidth());
		writer.name("height").value(getHeight());
		writer.name("alpha").value(alpha);
		writer.name("z").value(zIndex);
		
		writer.name("roundr").value(roundRadius);
		writer.name("snap").value(getAlignment());
		writer.name("line");
		writer.beginObject();
		writer.name("color").value(lineColor1);
		writer.name("size").value(lineWidth3);
		writer.name("style").value(dashPatternString());
		writer.endObject();
		writer.name("fill");
		writer.beginObject();
		writer.name("header").value(headerColor1);
		writer.name("color").value(fillColor1);
		
		writer.name("style").value(fillStyle);
		writer.endObject();
		writer.name("text").beginObject();
		if (text != null && text.length() > 0) {
			writer.name("text").value(text);
		}
		writer.name("height").value(fontSize);
		writer.name("color").value(fontColor1);
		writer.name("typeface").value(fontStyle);
		
		writer.name("font_family").value(fontFamily);
		writer.name("align_horizontal").value(textAlign.toString());
	
		
		writer.name("align_vertical").value(textAlignVertical);
		writer.endObject();
	}
	
	/**
	 * Loads one of two preference layouts, then sets each summary to the current value. A list
	 * shows its selected entry, and a checkbox or a preference whose key contains "color" gets
	 * none. Anything else shows its stored string. Only the top level and one nested group level
	 * are visited.
	 */
	@Override
	public void setupPreferences(PreferencesActivity activity, boolean advanced) {
		
		if (advanced) {
			activity.addPreferencesFromResource(R.xml.text_object_prefs);
		} else {
			activity.addPreferencesFromResource(R.xml.bpmn_pool_prefs);
		}
		PreferenceScreen preferences = activity.getPreferenceScreen();
	    
		int totalGroups = preferences.getPreferenceCount();
		for (int g = 0; g < totalGroups; g++) {
			Preference pref = preferences.getPreference(g);
			Log.d("pr", pref.getKey());
			Log.d("pr", pref.getClass().getSimpleName());
			
			if(pref instanceof PreferenceGroup) {
				Log.d("pr", "group");
			    PreferenceGroup pGroup = (PreferenceGroup) pref;
			    int subGroups = pGroup.getPreferenceCount();
			    for(int j = 0; j < subGroups; j++) {
			        Log.d("pr", "   " + pGroup.getPreference(j).getKey());
			        Preference subPref = pGroup.getPreference(j);
			        Log.d("pr", subPref.getClass().getSimpleName());
			        // Inside a group, a key containing "color" is tested before the ListPreference
			        // case, so color entries never get a summary.
			        if (subPref instanceof Preference && subPref.getKey().contains("color")) {
			        	
			        } else if (subPref instanceof ListPreference) {
						ListPreference listPreference = (ListPreference) subPref;
			            CharSequence value = listPreference.getEntry();
			        	subPref.setSummary(value);
					} else if (subPref instanceof Preference) {
						String value = subPref.getSharedPreferences().getString(subPref.getKey(), "");
						subPref.setSummary(value);
					}
			    	
			    }
			} else if (pref instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) pref;
	            CharSequence value = listPreference.getEntry();
	        	pref.setSummary(value);
			} else if (pref instanceof CheckBoxPreference
					|| (pref instanceof Preference && pref.getKey().contains("color")) ||
					pref instanceof ColorPreference) {
				// do nothing
			} else {
				String value = pref.getSharedPreferences().getString(pref.getKey(), "");
				pref.setSummary(value);
			}
		}
	}
	
	
	/**
	 * null or an empty string clears the text; a non-empty value may grow the lane to fit it.
	 */
	@Override
	public void setText(String value) {
		this.text = value;
		
		updatePaints();
		setThickness(0);
	}
	
	/**
	 * -1 for either dimension means it is derived from aspectRatio. Deltas build up in the drag
	 * remainders and only whole multiples of unitValue are applied. With unitValue 20 and width
	 * 100, a request of 113 leaves width at 100 and remainder 13. A later request of 109 makes the
	 * remainder 22, so width becomes 120 and the remainder 2. Integer division rounds toward zero,
	 * so small shrinks also wait.
	 */
	@Override
	public void resize(int w, int h) {
		if (w != -1) {
			int dW = w - width;
			dragRemainderX += dW;
			
			int utx = this.unitValue * (dragRemainderX / this.unitValue);
			dragRemainderX -= utx;
			
			w = width + utx;
			
			if (w < minWidth) {
				w = minWidth;
			}
		}
		
		if (h != -1) {
			int dH = h - height;
			dragRemainderY += dH;
			
			int uty = this.unitValue * (dragRemainderY / this.unitValue);
			dragRemainderY -= uty;
			
			h = height + uty;
			if (h < minHeight) {
				h = minHeight;
			}
		}	
		
		
		// Clamps again for values set directly; -1 passes through so the aspect branches below can
		// detect it.
		if (w >= 0 && w < minWidth) {
			w = minWidth;
		}
		if (h >= 0 && h < minHeight) {
			h = minHeight;
		}
		
		
		if (w > 0 && h > 0) {
			int wi = w;
			int he = h;
			
			
			width = wi;
			height = he;
			aspectRatio = (float)width / height;
		} else {
			// Only the width is given. For example, with aspect 2 and w 40 the height becomes 20.
			// If that is not above minHeight, the height is pinned to minHeight and the width is
			// taken from the ratio.
			if (w > 0 && h == -1) {
				if (w < minWidth) {
					w = minWidth;
				}
				
				int hi = (int)(w / aspectRatio);
				
				if (hi > minHeight) {
					height = hi;
					width = w;
				} else {
					hi = minHeight;
					w = (int)(hi * aspectRatio);
					width = w;
					height = hi;
				}
			} else if (h > 0 && w == -1) {
				if (h < minHeight) {
					h = minHeight;
				}
				
				float wi = h * aspectRatio;
				if (wi > minWidth) {
					height = h;
					width = (int) wi;
				} else {
					wi = minWidth;
					h = (int)(wi / aspectRatio);
					width = (int) wi;
					height = h;
				}
			}	
		}
		
		
		// updatePaints may grow the size again to fit the text and snap it to multiples of 20, so
		// the final size can exceed the request.
		updatePaints();
		setThickness(0);
	}	
	
	
	
	
	/**
	 * The copy sits 30 units left and 30 down. Its z is first one higher, but setZIndex then
	 * restores the original value. Copying the dash pattern through its string form gives the copy
	 * its own arrays, with values truncated to ints.
	 */
	@Override
	public Shape copy() {
		HorizontalLaneObject copy = new HorizontalLaneObject(posX - 30, posY + 30, width, height, zIndex + 1, mapper);
		copy.fillColor1 = fillColor1;
		copy.headerColor1 = headerColor1;
		copy.setFillStyle(fillStyleName());
		
		copy.setAlpha(alpha);
		
		copy.roundRadius = roundRadius;	
		copy.fontSize = fontSize;
		copy.setFontStyle(fontStyle);
		copy.fontFamily = fontFamily;
		copy.setTextAlignVertical(textAlignVerticalName());
		copy.setTextAlign(textAlignName());
		// Requests the same size on a fresh remainder of zero, so only the minimum clamps and the
		// text fitting in updatePaints can change it.
		copy.resize(width, height);
		copy.setText(text);
		copy.setZIndex(zIndex);
		
		copy.fontColor1 = fontColor1;
		
		copy.lineWidth3 = lineWidth3;
		copy.lineColor1 = lineColor1;
		copy.parentGroup = parentGroup;
		copy.parseDashPattern(dashPatternString());
		copy.setThickness(0);
		return copy;
	}	
	
	
	@Override
	public void setWidth(int update) {
		int sW = getWidth();
		int sH = getHeight();
		
		int neW = sW + update;
		int neH = sH;
		
		// When isPico is 1 the proportions are kept. For example, 100x50 widened by 20 becomes
		// 120x60.
		if (isPico == 1) {
			float aRatio = (float)sH / sW;
			neH = (int)(neW * aRatio);
		}
		resize(neW, neH);
	}
	
	@Override
	public void setHeight(int update) {
		int sW = getWidth();
		int sH = getHeight();
		
		int neW = sW;
		int neH = sH + update;
		
		if (isPico == 1) {
			float aRatio = (float)sW / sH;
			neW = (int)(neH * aRatio);
		}
		
		resize(neW, neH);
		
	}
	
	
	/**
	 * Any string other than "center" or "top" selects bottom alignment.
	 */
	public void setTextAlignVertical(String align) {
		if (align.equals("center")) {
			textAlignVertical = 1;
		} else if (align.equals("top")) {
			textAlignVertical = 0;
		} else {
			textAlignVertical = 2;
		}	
		updatePaints();
	}
	
	
	/**
	 * Finds the point whose id equals type. If it ends an edge, the segment starts at the point
	 * before it, or at the last point when it is at index 0 or 1; otherwise it starts at that
	 * point. An unknown type starts at index 1. The end is the next edge end after the start, or
	 * index 1 if there is none. The segment is stored with the two indices reversed, and points
	 * must already be built by updatePaints.
	 */
	@Override
	public Segment getHandle(int type) {
		Segment segment = new Segment();
		
		int startIndex = -1;
		
		for (int i = 0; i < points.size(); i++) {
			
			int[] p = (int[]) points.get(i);
			if (p[2] != type) {
				continue;
			}
			if (p[3] == 1) {
				if (i > 1) {
					startIndex = i - 1;
				} else {
					startIndex = points.size() - 1;
				}
			} else {
				startIndex = i;
			}
			break;
		}
		
		if (startIndex == -1) {
			startIndex = 1;
		}
		
		int endIndex = -1;
		
		for (int i = startIndex + 1; i < points.size(); i++) {
			
			int[] p = (int[]) points.get(i);
			
			if (p[3] == 1) {
				endIndex = i;
				break;
			}
		}
		if (endIndex == -1) {
			endIndex = 1;
		}	
		
		int[] p = getArrowPoints(endIndex, startIndex);
		
		segment.startIndex = endIndex;
		segment.endIndex = startIndex;
		
		p = getArrowPoints(segment.startIndex, segment.endIndex);
		segment.startX = p[0];
		segment.startY = p[1];
		segment.endX = p[2];
		segment.endY = p[3];		
		
		return segment;
	}

	/**
	 * Pairs the first edge end after the center with the point before it. For width 100 that is
	 * the top edge's last two points, from x 90 to x 70. With a single top point, the partner
	 * becomes the last point in the list.
	 */
	@Override
	public Segment getAnchor() {
		Segment segment = new Segment();
		int startIndex = -1;
		
		for (int i = 1; i < points.size(); i++) {
			int[] point = (int[]) points.get(i);
			
			if (point[3] == 1) {
				startIndex = i;
				break;
			}
		}
		
		int endIndex = startIndex > 1 ? startIndex - 1 : points.size() - 1;
		int[] p = getArrowPoints(startIndex, endIndex);
		
		segment.startIndex = startIndex;
		segment.endIndex = endIndex;
		
		p = getArrowPoints(segment.startIndex, segment.endIndex);
		segment.startX = p[0];
		segment.startY = p[1];
		segment.endX = p[2];
		segment.endY = p[3];
		return segment;
	}
	
	/**
	 * Exports in unscaled sheet units inside a group translated to posX, posY. Opacity is
	 * alpha/255, so 128 gives about 0.502. The dash array keeps the float values, so {10, 5} is
	 * written as 10.0,5.0.
	 */
	@Override
	public String toSvg() {
		StringBuffer str = new StringBuffer();
		
		String opacity = "";
		if (alpha < 255) {
			float coef = (1f / 255f) * (float)alpha;
			opacity = " fill-opacity=\"" + coef + "\" stroke-opacity=\"" + coef + "\"";
		}
		
		String dash = null;
		if (dashPattern != null && dashPattern.length > 0) {
			dash = "stroke-dasharray:";
			for (int i = 0; i < dashPattern.length; i++) {
				dash += dashPattern[i];
				if (i < dashPattern.length - 1) {
					dash += ",";
				}
			}
			dash += ";";
		}
		str.append("<g id=\"rectangle_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + opacity + ">");
		
		if (gradient != null && fillStyle == GRADIENT) {
			str.append(ColorFormat.gradientDef(fillColor1, "grad_" + hashKey));
			str.append("\r\n");
		}
		
		str.append("<rect width=\"");
		str.append(width);
		str.append("\" height=\"");
		str.append(height);
		str.append("\"");
		
		if (roundRadius > 0) {
			str.append(" rx=\"");
			str.append(roundRadius);
			str.append("\"");
		}
		str.append(" style=\"");
		
		// The stroke width is the unscaled lineWidth3, like the other sizes.
		if (lineWidth3 > 0) {
			str.append("stroke-width:" + lineWidth3 + "; ");
			str.append("stroke:" + "#" + ColorFormat.toHex(lineColor.getColor()) + "; ");
			str.append("stroke-linejoin:miter;");
			str.append("stroke-linecap:round;");
		}
		
		
		// The gradient URL is used only when the fill paint currently has a shader, which depends
		// on GRADIENT and the last draw mode being 0; otherwise the plain fill color is written.
		if (fillStyle != NONE && (fillColor.getStyle() == Style.FILL || fillColor.getStyle() == Style.FILL)) {
			
			if (fillColor.getShader() != null) {
				str.append("fill:url(#grad_" + hashKey + ")");
				str.append(";");
			} else {
				str.append("fill:" + "#" + ColorFormat.toHex(fillColor.getColor()));
				str.append(";");
			}
		} else {
			str.append("fill:none;");
		}
		if (dash != null) {
			str.append(dash);
		}
		str.append("\"");
		str.append("/>");
		
		
		// Lays out the text at the unscaled size for export, then restores the scaled layout so
		// later draw calls still get screen-size lines.
		textPaint.setTextSize(fontSize);
		if (text != null && text.length() > 0) {
			if (textLayout != null) {
				textLayout.setText(text, textPaint, textSpacing);
				
				String actualTransform = "";
				
				// Uses the same rotate-then-translate anchoring as draw, but in sheet units.
				if (textAlign == Align.CENTER || textAlign == Align.LEFT) {
					actualTransform = "rotate(";
					actualTransform += "-90 " + textOffset + " " + textCenter + ") ";			
					actualTransform += "translate(" + textOffset + " " + textCenter + ")";
				} else {
					actualTransform = "rotate(";
					actualTransform += "-90 " + textOffset + " " + textPadding + ") ";
					actualTransform += "translate(" + textOffset + " " + textPadding + ")";
				}
				
				Rect rect = textLayout.getBounds();
				
				str.append("<g transform=\"" + actualTransform + "\">");
				str.append(textLayout.toSvg(fontFamily, fontStyle));
				str.append("</g>");
				textPaint.setTextSize(scaledFontSize);
				textLayout.setText(text, textPaint, scaledTextSpacing);
				rect = textLayout.getBounds();
			}
		}	
		str.append("</g>\r\n");
		return str.toString();
	}

	/**
	 * Steps in the same direction as previousUnit by returning its result.
	 */
	@Override
	public String nextUnit() {
		return previousUnit();
	}



	/**
	 * Returns null once the text has been cleared, including after an empty string was set.
	 */
	@Override
	public String getText() {
		return text;
	}
}
