/*
 * Models a horizontal pool shape for a diagram sheet: a rounded rectangle whose left strip holds a
 * header with text rotated -90 degrees, plus connection points along its four sides. Model fields
 * are set by the constructors, fromJson, copy, the private setters and loadPreference. After a
 * change the code calls rebuildPaints and setThickness. setThickness scales model values by the
 * sheet zoom into the scaled fields and then calls rebuildPaints, which grows the box to fit the
 * text, rebuilds paints and shapes, and regenerates the point list. draw renders from the scaled
 * values, while toSvg, write and savePreferences read the unscaled ones.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class HorizontalPoolObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {

	/**
	 * Label text. rebuildPaints turns an empty string into null, and a null value skips text
	 * layout, text drawing and the SVG text group.
	 */
	private String text = null;
	private DashPattern container;
	private Paint fillPaint, strokePaint, headerPaint,
		textPaint;

	/**
	 * Each sheet-unit value here has a scaled twin that setThickness derives from the mapper zoom.
	 * Drawing reads the scaled twin; JSON, SVG and preferences read the sheet-unit value.
	 */
	private int lineSize = 2, scaledLineSize = 2,
	cornerRadius = 0, scaledCornerRadius = 0, lineColor = Color.BLACK,
		textBorder = 2, scaledTextBorder = 2,
		// отступ со стороны текста -- textY
		padding = 5, scaledPadding = 5;

	/**
	 * A null dashPattern means a solid line. setPattern allocates scaledDashPattern with the same
	 * length so setThickness can fill it element by element.
	 */
	private float[]	dashPattern = null, // паттер стиля линии
		scaledDashPattern = null;


	/**
	 * textX is the offset along the height where the rotated text origin sits. rebuildPaints sets
	 * it for center and left alignment; right alignment uses padding instead.
	 */
	private int textX = 0, scaledTextX = 0;
	/**
	 * When true, the header strip and its separator line are not drawn, and rebuildPaints places
	 * the text by textVerticalAlign instead of at padding.
	 */
	private boolean collapsed = false;

	/**
	 * headerWidth is textY plus the text block thickness, rounded up to a multiple of 10.
	 */
	private int textY = 0, scaledTextY = 0,
	// расчетная ширина поля для вмещения текста (для выделения имени пула/секции)
	headerWidth = 0, scaledHeaderWidth = 0;



	/**
	 * fillStyle codes are 0 solid, 1 gradient and 2 none, as mapped by fillStyleName and
	 * setFillStyle.
	 */
	private int fillColor = Color.WHITE, headerColor = Color.LTGRAY,
		fillStyle = 0, textColor = Color.BLACK;

	private int fontSize = 16, scaledTextSize = 16;

	private String fontFamily = "sans-serif";

	private int fontStyle = Typeface.NORMAL;

	private Paint.Align textAlign = Paint.Align.CENTER;

	/**
	 * Vertical alignment codes are 0 top, 1 center and 2 bottom; rebuildPaints reads them only
	 * when collapsed.
	 */
	private int textVerticalAlign = 1;

	/**
	 * rebuildPaints builds both drawables from one RoundRectShape, so fill and outline share size
	 * and corners.
	 */
	private ShapeDrawable fillShape, strokeShape;

	private TextLabel textRenderer = null;

	/**
	 * Width over height, refreshed by rebuildPaints and resize. resize uses it to derive the
	 * missing dimension when one argument is -1.
	 */
	private float aspectRatio;
	private DashPathEffect dashEffect = null;
	private int alpha = 255;
	/**
	 * Eight radii, an x and a y for each corner, as RoundRectShape expects. rebuildPaints sets all
	 * of them to scaledCornerRadius.
	 */
	private float[] cornerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Last mode passed to draw. rebuildPaints attaches the gradient only while it is 0, and draw
	 * swaps the shader when the mode changes.
	 */
	private int drawMode = 0;

	/**
	 * Lower bounds that resize applies to each dimension.
	 */
	private int minWidth = 1, minHeight = 1;
	/**
	 * Parts of a resize delta smaller than unitValue, carried into the next resize call so that
	 * small steps add up.
	 */
	private int widthRemainder = 0, heightRemainder = 0;

	/**
	 * White-to-fillColor gradient across the scaled box diagonal. rebuildPaints rebuilds it and
	 * attaches it to fillPaint only in gradient style.
	 */
	private LinearGradient fillGradient;

	/**
	 * Builds a pool from explicit values. pattern uses the syntax parsed by setPattern, such as
	 * "solid" or "pattern(4,2)".
	 */
	public HorizontalPoolObject(int x, int y, int width, int height, int z, int lineSize, int roundRadius, int lineColor,
								String pattern, int fillColor, int fillStyle, int fontColor,
								String text, DiagramSheet mapper) {
		super(x, y, width, height, z, mapper);
		// The renderer must exist before setPattern runs, because setPattern calls setThickness,
		// which calls rebuildPaints and lays out the text through it.
		textRenderer = new TextLabel();
		this.text = text;
		this.lineSize = lineSize; cornerRadius = roundRadius;
		this.lineColor = lineColor; setPattern(pattern);
		this.fillColor = fillColor; this.fillStyle = fillStyle;
		textColor = fontColor; setUnit(3);
		rebuildPaints();
		setThickness(0);
	}

	/**
	 * Bare constructor used by fromJson and copy, which fill in the remaining fields and rebuild
	 * afterwards.
	 */
	private HorizontalPoolObject(int x, int y, int width, int height,
												   int z, DiagramSheet mapper) {
		super(x, y, width, height, z, mapper);
		textRenderer = new TextLabel();
		setUnit(9);
		rebuildPaints();
		setThickness(0);
	}

	/**
	 * Reads a pool from the JSON produced by write. x, y, width, height, z, alpha and the line and
	 * fill objects with their color, size, style and header keys are required. The text object and
	 * the roundr, snap and collapse keys are optional. A missing required key is caught and
	 * printed; the method then returns null if it failed before construction, or otherwise the
	 * object built up to that point.
	 */
	public static HorizontalPoolObject fromJson (JSONObject json, DiagramSheet mapper) {
		HorizontalPoolObject object = null;
		try {
			int x = json.getInt("x");
			int y = json.getInt("y");
			int width = json.getInt("width");
			int height = json.getInt("height");
			int z = json.getInt("z");
			int alpha = json.getInt("alpha");
			int cornerr = json.optInt("roundr");
			String snap = json.optString("snap");
			boolean collapsed = json.optBoolean("collapse");
			// optString gives an empty string for an absent key, so snapping defaults to center.
			if (snap.length() == 0) snap = "center";

			json.optInt("alpha");

			// Direct field assignments below take effect only at the rebuildPaints and
			// setThickness calls at the end.
			object = new HorizontalPoolObject(x, y, width, height, z, mapper);
			object.collapsed = collapsed;
			object.cornerRadius = cornerr;
			object.setAlignment(snap);
			// setAlphaValue needs the paints that the constructor's rebuildPaints created.
			object.setAlphaValue(alpha);

			JSONObject text = json.optJSONObject("text");
			if (text != null) {
				String txt = text.optString("text");
				String font_family = text.optString("font_family");
				int font_size = text.optInt("height");
				int font_weight = text.optInt("typeface");
				// write stores the Paint.Align name, such as "CENTER", so it is lowercased here to
				// match setTextAlign.
				String align = text.optString("align_horizontal").toLowerCase();
				int align_vertical = text.optInt("align_vertical");
				int color = text.optInt("color");
				object.textColor = color;
				object.fontSize = font_size;
				object.setFontStyle(font_weight);
				object.setTextAlign(align);
				object.fontFamily = font_family;
				object.textVerticalAlign = align_vertical;
				// setText runs after the font fields are set, so its rebuild measures the text
				// with the loaded font and size.
				object.setText(txt);
			}

			JSONObject line = json.getJSONObject("line");
			int lcolor = line.getInt("color");
			int lsize = line.getInt("size");
			String style = line.optString("style");
			if (style != null) {
				if (style.length() > 0) {
					object.setPattern(style);
				}
			}
			object.lineColor = lcolor;
			object.lineSize = lsize;

			JSONObject fill = json.getJSONObject("fill");
			int fcolor = fill.getInt("color");
			int fstyle = fill.getInt("style");
			object.fillColor = fcolor;
			object.fillStyle = fstyle;
			object.rebuildPaints();
			object.setThickness(0);
			// The header color is assigned after the first rebuild, so a second rebuildPaints and
			// setThickness pass is needed for headerPaint to use it.
			object.headerColor = fill.getInt("header");
			object.rebuildPaints();
			object.setThickness(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns an empty string for any code other than 0, 1 or 2.
	 */
	private String fillStyleName() {
		String name = "";
		switch (fillStyle) {
			case 0:
				name = "solid";
				break;
			case 1:
				name = "gradient";
				break;
			case 2:
				name = "none";
				break;
		}
		return name;
	}

	/**
	 * Inverse of setPattern: [4, 2] gives "pattern(4,2)". The int cast truncates fractional
	 * lengths, so 4.5 is written as 4.
	 */
	private String patternString () {
		if (dashPattern != null) {
			String pat = "pattern(";
			for (int i = 0; i < dashPattern.length; ++i) {
				if (i > 0) pat += ",";
				pat += (int)dashPattern[i];
			}
			pat += ")";
			return pat;
		} else {
			return "solid";
		}
	}

	/**
	 * Parses "solid" or numbers between parentheses, for example "pattern(4,2)" gives [4.0, 2.0].
	 * Input without a "(" before a ")" leaves dashPattern null, which draws solid. A non-numeric
	 * token makes Float.parseFloat throw NumberFormatException.
	 */
	private void setPattern(String pattern) {
		dashPattern = null;
		scaledDashPattern = null;
		if (pattern.startsWith("solid")) {
			dashPattern = null;
		} else {
			int offs = pattern.indexOf("(");
			int offe = pattern.indexOf(")");
			if (offs < offe && offe > 0) {
				offs++;
				String str = pattern.substring(offs, offe);
				StringTokenizer tok = new StringTokenizer(str, ",");
				float[] pat = new float[tok.countTokens()];
				for (int i = 0; i < pat.length; ++i) {
					pat[i] = Float.parseFloat(tok.nextToken());
				}
				dashPattern = pat;
				scaledDashPattern = new float[dashPattern.length];
			}
		}
		// Rescales the new pattern and rebuilds dashEffect.
		setThickness(0);
	}

	private String textVerticalAlignName () {
		return (textVerticalAlign == 1) ? "center" :
			   (textVerticalAlign == 0) ? "top" : "bottom";
	}

	/**
	 * Unknown names leave fillStyle unchanged, but the paints are still rebuilt.
	 */
	private void setFillStyle (String style) {
		if (style.equals("solid")) {
			fillStyle = 0;
		} else if (style.equals("gradient")) {
			fillStyle = 1;
		} else if (style.equals("none")) {
			fillStyle = 2;
		}
		rebuildPaints();
		setThickness(0);
	}


	/**
	 * Any value other than "center" or "left" selects right alignment.
	 */
	private void setTextAlign(String align) {
		if (align.equals("center")) {
			textAlign = Paint.Align.CENTER;
		} else if (align.equals("left")) {
			textAlign = Paint.Align.LEFT;
		} else {
			textAlign = Paint.Align.RIGHT;
		}
		rebuildPaints();
	}

	/**
	 * Any value other than "center" or "top" selects bottom, code 2.
	 */
	private void setTextVerticalAlign(String align) {
		if (align.equals("center")) {
			textVerticalAlign = 1;
		} else if (align.equals("top")) {
			textVerticalAlign = 0;
		} else {
			textVerticalAlign = 2;
		}
		rebuildPaints();
	}

	/**
	 * Codes 0 to 3 equal the Typeface constants NORMAL, BOLD, ITALIC and BOLD_ITALIC, so copy can
	 * pass fontStyle straight back in. Other codes leave the style unchanged.
	 */
	private void setFontStyle (int style) {
		switch (style) {
			case 0:
				fontStyle = Typeface.NORMAL;
				break;
			case 1:
				fontStyle = Typeface.BOLD;
				break;
			case 2:
				fontStyle = Typeface.ITALIC;
				break;
			case 3:
				fontStyle = Typeface.BOLD_ITALIC;
				break;
		}
		rebuildPaints();
	}

	/**
	 * Paints and shapes must already exist. rebuildPaints later reapplies alpha to the paints it
	 * recreates.
	 */
	private void setAlphaValue (int a) {
		alpha = a;
		fillPaint.setAlpha(alpha);
		strokePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		strokeShape.setAlpha(alpha);
		fillShape.setAlpha(alpha);
	}

	private String textAlignName () {
		return (textAlign == Paint.Align.CENTER) ? "center" :
			   (textAlign == Paint.Align.LEFT) ? "left" : "right";
	}

	/**
	 * Recreates the text, fill, header and stroke paints and the shapes from the current fields,
	 * then rebuilds the connection points. With text, it first lays out at the unscaled font size
	 * to grow width and height and to compute textX, textY and headerWidth. It then lays out again
	 * at scaledTextSize for drawing. Shape size comes from anchorIndex and lineWidth, which
	 * setThickness sets from the scaled width and height, so most callers follow with setThickness
	 * to refresh them before a final rebuild.
	 */
	private void rebuildPaints() {
		for (int i = 0; i < cornerRadii.length; ++i) {
			cornerRadii[i] = scaledCornerRadius;
		}

		textPaint = new Paint();

		Typeface tf = Typeface.create(fontFamily, fontStyle);
		textPaint.setTypeface(tf);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(textAlign);
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias(true);

		// вычисляем ширину текстового блока
		if (text != null && text.length() > 0) {
			// Measuring in sheet units keeps these layout values independent of zoom.
			textPaint.setTextSize(fontSize);
			textRenderer.setText(text, textPaint, textBorder);
			Rect rect = textRenderer.getBounds();

			// расчитаем размер блока
			int tw = rect.right + padding * 2;
			// The text is drawn rotated, so its height th adds to the box width and its run length
			// tw adds to the height.
			int th = rect.bottom - rect.top + padding * 2;

			// текст повернут на 90 градусов: высота текста расширяет ширину блока
			if (th > width) width = th;
			if (tw > height) height = tw;
			// Rounds each size up to the next multiple of 20 when it is not already one: width 65
			// becomes 80, while width 60 stays 60.
			int roundedWidth = width/20 * 20;
			int roundedHeight = height/20 * 20;
			if (roundedWidth < width) {
				width = roundedWidth + 20;
			}
			if (roundedHeight < height) {
				height = roundedHeight + 20;
			}

			// After the -90 rotation the text runs upward. Center therefore puts the origin at
			// height/2, and left puts it at height - padding near the bottom: height 200 and
			// padding 5 give 100 or 195. Right alignment keeps the previous textX.
			if (textAlign == Paint.Align.CENTER) {
				textX = height / 2;
			} else if (textAlign == Paint.Align.LEFT) {
				textX = height - padding;
			}

			// Expanded, the text sits at padding inside the header. Collapsed, it is placed across
			// the whole width; centered with width 80 and text height 30 gives (80 - 30)/2 = 25.
			if (!collapsed) {
				textY = padding;
			} else {
				if (textVerticalAlign == 1) {
					textY = (int)((width - (rect.bottom - rect.top)) / 2);
				} else if (textVerticalAlign == 0) {
					textY = padding;
				} else {
					textY = width - padding - (rect.bottom - rect.top);
				}
			}

			// пересчитаем ширину текстового блока
			headerWidth = textY + th;

			// Rounds up to a multiple of 10: textY 5 and th 33 give 38, which is cut to 30 and
			// then raised to 40.
			headerWidth = headerWidth/10 * 10;
			if (textY + th > headerWidth) headerWidth += 10;

			// Second layout at the zoomed size, which is the one draw renders.
			textPaint.setTextSize(scaledTextSize);
			textRenderer.setText(text, textPaint, scaledTextBorder);
			textRenderer.getBounds();

		} else {
			// Empty text is stored as null and the renderer's lines are cleared, so draw and toSvg
			// skip the text.
			text = null;
			textRenderer.lines = null;
		}

		float[] cr = { 0, 0, 0, 0, 0, 0, 0, 0 };

		// anchorIndex and lineWidth hold the scaled width and height set by setThickness.
		RoundRectShape rr = new RoundRectShape(cornerRadii, null, null);
		rr.resize(anchorIndex, lineWidth);
		fillShape = new ShapeDrawable(rr);

		fillPaint = fillShape.getPaint();
		fillPaint.setAntiAlias(false);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(alpha);
		fillPaint.setAntiAlias(true);

		if (headerPaint == null) headerPaint = new Paint();
		headerPaint.setAntiAlias(false);
		headerPaint.setColor(headerColor);
		headerPaint.setStyle(Paint.Style.FILL);
		headerPaint.setAlpha(alpha);
		headerPaint.setAntiAlias(true);

		Color.red(fillColor);
		Color.green(fillColor);
		Color.blue(fillColor);

		fillGradient = new LinearGradient(0, 0, anchorIndex, lineWidth,
				Color.WHITE, fillColor, Shader.TileMode.MIRROR);

		// Style 2 keeps the fill paint but makes it fully transparent. The gradient is attached
		// only while drawMode is 0, in line with draw.
		if (fillStyle == 0) {
			fillPaint.setShader(null);
			fillPaint.setColor(fillColor);
			fillPaint.setAlpha(alpha);
		} else if (fillStyle == 1 && drawMode == 0) {
			fillPaint.setShader(fillGradient);
		} else if (fillStyle == 2) {
			fillPaint.setAlpha(0);
		}

		// The outline reuses rr, so it has the same size and corner radii as the fill.
		strokeShape = new ShapeDrawable(rr);
		strokePaint = strokeShape.getPaint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(lineColor);
		strokePaint.setAlpha(alpha);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(scaledLineSize);

		buildSegments();
		// Taken from the unscaled size after any growth for text.
		aspectRatio = (float) width / (float) height;
	}

	/**
	 * Builds the connection points relative to posX and posY. Each entry is {x, y, id,
	 * lastOnSide}. The list starts with the centre (id -1), then runs the top side left to right
	 * from id 100, the right side downward from 200, the bottom right to left from 300 and the
	 * left side upward from 400, in steps of 20 units. The last point of each side gets lastOnSide
	 * = 1, which getHandle and getAnchor use to find side boundaries.
	 */
	private void buildSegments() {
		ArrayList<int[]> points = new ArrayList<>();
		int[] point = new int[4];
		int autoId = 0;

		// нулевая точка - центр
		int cx = posX + (width >> 1),
			cy = posY + (height >> 1);

		// дельта
		int dx = (width - (cx - posX) - 5)/20;
		// dx and dy count the 20-unit steps from the centre to just inside each edge. Width 200
		// gives (200 - 100 - 5)/20 = 4, so the top side runs x = 20, 40, ..., 180: nine points
		// with ids 100 to 108.
		int dy = (height - (cy - posY) - 5)/20;

		point[0] = cx - posX;
		point[1] = cy - posY;
		point[2] = -1;
		points.add(point);

		point = new int[4];
		point[0] = cx - dx*20 - posX;
		point[1] = 0;
		point[2] = autoId = 100;
		points.add(point);

		autoId++;
		// верхняя сторона прямоугольника
		for (int i = 0; i < dx*2 ; ++i) {
			int[] next = new int[4];
			next[0] = point[0] + 20;
			next[1] = point[1];
			next[2] = autoId;
			points.add(next);
			autoId++;
			point = next;
		}
		// Flags the final top point as the end of its side; when dx is 0 that is the side's only
		// point.
		point[3] = 1;

		// правая сторона прямоугольника

		point = new int[4];
		// The right side sits at x = width and starts dy steps above the centre.
		point[0] = width;
		point[1] = (cy - dy*20 - posY);
		point[2] = autoId = 200;
		points.add(point);

		autoId++;

		for (int i = 0; i < dy*2; ++i) {
			int[] next = new int[4];
			next[0] = point[0];
			next[1] = point[1] + 20;
			next[2] = autoId;
			points.add(next);
			autoId++;
			point = next;
		}
		point[3] = 1;

		// точка - вниз
		point = new int[4];
		point[0] = dx*20 + cx - posX;
		point[1] = height;
		point[2] = autoId = 300;
		points.add(point);

		autoId++;
		// нижняя сторона прямоугольника
		for (int i = 0; i < dx*2 ; ++i) {
			int[] next = new int[4];
			next[0] = point[0] - 20;
			next[1] = point[1];
			next[2] = autoId;
			points.add(next);
			autoId++;
			point = next;
		}
		point[3] = 1;

		point = new int[4];
		point[0] = 0;
		point[1] = dy*20 + cy - posY;
		point[2] = autoId = 400;
		points.add(point);

		// левая сторона прямоугольника
		autoId++;
		for (int i = 0; i < dy*2 ; ++i) {
			int[] next = new int[4];
			next[0] = point[0];
			next[1] = point[1] - 20;
			next[2] = autoId;
			points.add(next);
			autoId++;
			point = next;
		}
		point[3] = 1;

		// Replaces the inherited point list in a single assignment.
		this.points = points;
	}

	/**
	 * Scales sheet values into the scaled fields by mapper.zoom. It multiplies when zoomDirection
	 * is 0 or more and divides when it is negative, then rebuilds dashEffect and calls
	 * rebuildPaints. The thickness argument is not read. Without a mapper the scale is 1. Example:
	 * zoom 2 and width 200 give anchorIndex 400.
	 */
	@Override
	public void setThickness(int thickness) {
		float scale = 1.f;
		int kind = 0;

		if (mapper != null) {
			scale = mapper.zoom;
			kind = mapper.zoomDirection;
		}

		if (kind >= 0) {
			anchorIndex = (int) (width * scale);
			lineWidth = (int) (height * scale);
			scaledTextBorder = (int) (textBorder * scale);
			scaledLineSize = (int) (lineSize * scale);
			scaledTextSize = (int) (fontSize * scale);
			scaledCornerRadius = (int) (cornerRadius * scale);
			scaledPadding = (int) (padding * scale);
			scaledTextY = (int) (textY * scale);
			scaledHeaderWidth = (int) (headerWidth * scale);
			scaledTextX = (int) (textX * scale);

			// minSize and marginY follow the zoom but are capped below at 575 to handleRadius and
			// marginX.
			minSize = (int) (handleRadius * scale);
			marginY = (int) (marginX * scale);

			if (dashPattern != null) {
				for (int i = 0; i < dashPattern.length; ++i) {
					scaledDashPattern[i] = dashPattern[i] * scale;
				}
			}
		} else {
			anchorIndex = (int) (width / scale);
			lineWidth = (int) (height / scale);
			scaledTextBorder = (int) (textBorder / scale);
			scaledLineSize = (int) (lineSize / scale);
			scaledTextSize = (int) (fontSize / scale);
			scaledCornerRadius = (int) (cornerRadius / scale);
			scaledPadding = (int) (padding / scale);
			scaledTextY = (int) (textY / scale);
			scaledHeaderWidth = (int) (headerWidth / scale);
			scaledTextX = (int) (textX / scale);

			minSize = (int) (handleRadius / scale);
			marginY = (int) (marginX / scale);

			if (dashPattern != null) {
				for (int i = 0; i < dashPattern.length; ++i) {
					scaledDashPattern[i] = dashPattern[i] / scale;
				}
			}
		}

		if (minSize > handleRadius) {
			minSize = handleRadius;
		}
		if (marginY > marginX) {
			marginY = marginX;
		}

		// The DashPathEffect is created with a phase of 1.
		if (scaledDashPattern != null) {
			dashEffect = new DashPathEffect(
					scaledDashPattern, 1);
		} else {
			dashEffect = null;
		}


		rebuildPaints();
	}

	/**
	 * Writes every editable property under the keys that loadPreference reads. Numbers are stored
	 * as strings, and the fill style and alignments as names. commit writes synchronously.
	 */
	@Override
	public void savePreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("object_collapse", collapsed);
		editor.putInt("object_fill_color", fillColor);
		editor.putInt("object_fill_header_color", headerColor);
		editor.putString("object_fill_style", fillStyleName());
		editor.putInt("object_font_color", textColor);
		editor.putString("object_font_size", "" + fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family", fontFamily);
		editor.putString("object_font_style", "" + fontStyle);
		editor.putString("object_text_align", "" + textAlignName());
		editor.putString("object_text_align_vertical", textVerticalAlignName());
		editor.putString("object_snapping", getAlignment());
		editor.putInt("object_line_color", lineColor);
		editor.putString("object_round_radius", "" + cornerRadius);
		editor.putString("object_line_size", "" + lineSize);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", patternString());

		editor.commit();
	}



	/**
	 * Applies one changed preference key, then rebuilds. Numeric values are stored as strings and
	 * parsed with Integer.parseInt, which throws on non-numeric text. The exception is alpha,
	 * where parse errors and values outside 0 to 255 fall back to 255. An unknown key changes
	 * nothing but still triggers a rebuild.
	 */
	@Override
	public void loadPreference(SharedPreferences prefs, String key) {
		if      (key.equals("object_fill_color"))
			fillColor = prefs.getInt(key, 0xffffff);
		else if (key.equals("object_fill_header_color"))
			headerColor = prefs.getInt(key, 0xffffff);
		else if (key.equals("object_fill_style"))
			setFillStyle(prefs.getString(key, "solid"));
		else if (key.equals("object_font_color"))
			textColor = prefs.getInt(key, 0xffffff);
		else if (key.equals("object_line_color"))
			lineColor = prefs.getInt(key, 0xffffff);
		else if (key.equals("object_text"))
			setText(prefs.getString(key, null));
		else if (key.equals("object_font_family"))
			fontFamily = prefs.getString(key, "sans-serif");
		else if (key.equals("object_font_size"))
			fontSize = Integer.parseInt(prefs.getString(key, "24"));
		else if (key.equals("object_font_style"))
			setFontStyle(Integer.parseInt(prefs.getString(key, "0")));
		else if (key.equals("object_round_radius"))
			cornerRadius = Integer.parseInt(prefs.getString(key, "10"));
		else if (key.equals("object_line_size"))
			lineSize = Integer.parseInt(prefs.getString(key, "1"));
		else if (key.equals("object_text_align"))
			setTextAlign(prefs.getString(key, "center"));
		else if (key.equals("object_text_align_vertical"))
			setTextVerticalAlign(prefs.getString(key, "center"));
		else if (key.equals("object_snapping"))
			setAlignment(prefs.getString(key, "center"));
		else if (key.equals("object_collapse"))
			collapsed = prefs.getBoolean(key, false);
		else if (key.equals("object_line_pattern"))
			setPattern(prefs.getString(key, "solid"));
		else if (key.equals("object_alpha")) {
			int a = 255;
			try {
				a = Integer.parseInt(prefs.getString(key, "255"));
			} catch (NumberFormatException e) {
			}
			if (a > 255 || a < 0) a = 255;
			setAlphaValue(a);
		}

		// setThickness runs after rebuildPaints so that the scaled fields pick up the text layout
		// and size just computed.
		rebuildPaints();
		setThickness(0);

	}

	/**
	 * Loads the pool or text preference layout and shows current values as summaries, for
	 * top-level entries and one level inside groups. List entries show the selected entry, and
	 * other entries show the stored string. At top level, checkboxes and color keys keep their
	 * summary; inside groups, color keys keep theirs. Keys and class names are logged under the
	 * tag "pr".
	 */
	@Override
	public void setupPreferences(PreferencesActivity activity, boolean textMode) {
		if (!textMode) {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_pool_prefs);
		} else {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
		}

		PreferenceScreen ps = activity.getPreferenceScreen();
		int size = ps.getPreferenceCount();
		for (int i = 0; i < size; ++i) {
			Preference p = ps.getPreference(i);
			Log.d("pr", p.getKey());
			Log.d("pr", p.getClass().getSimpleName());

			if (p instanceof PreferenceGroup) {
				Log.d("pr", "group");
				PreferenceGroup gr = (PreferenceGroup) p;
				int sz = gr.getPreferenceCount();
				for (int a = 0; a < sz; ++a) {
					Log.d("pr", "   " + gr.getPreference(a).getKey());
					Preference p1 = gr.getPreference(a);
					Log.d("pr", p1.getClass().getSimpleName());

					if (p1 instanceof Preference && p1.getKey().contains("color")) {
					} else if (p1 instanceof ListPreference) {
						ListPreference lp = (ListPreference)p1;
						p1.setSummary(lp.getEntry());
					} else if (p1 instanceof Preference) {
						p1.setSummary(p1.getSharedPreferences().getString(p1.getKey(), ""));
					}
				}
			} else if (p instanceof ListPreference) {
				ListPreference lp = (ListPreference)p;
				p.setSummary(lp.getEntry());
			} else if (p instanceof CheckBoxPreference) {
			} else if (p instanceof Preference && p.getKey().contains("color")) {
			} else if (p instanceof ColorPreference) {
			} else {
				p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
			}
		}
	}

	/**
	 * Returns whatever previousUnit returns.
	 */
	@Override
	public String nextUnit() {
		return previousUnit();
	}

	/**
	 * Rebuilds immediately so that width, height and header follow the new text. A null or empty
	 * value clears the label.
	 */
	@Override
	public void setText(String hash) {
		text = hash;
		rebuildPaints();
		setThickness(0);
	}

	/**
	 * Draws at the view position from mapper.sheetToView, or at the raw position when there is no
	 * mapper. Mode 0 draws normally, and other modes drop the gradient. Mode 1 with a line size of
	 * 0 adds a thin gray outline so the shape stays visible. Text, the header separator and, when
	 * locked, the connection point markers are drawn only when moved is set or mode is 0.
	 */
	@Override
	public void draw(Canvas canvas, int mode) {
		// The shader changes only when the mode differs from the previous call. Fill style 2 keeps
		// its transparent alpha in either case.
		if (drawMode != mode) {
			if (mode == 0) {
				if (fillStyle == 1) {
					fillPaint.setShader(fillGradient);
				} else if (fillStyle == 0) {
					fillPaint.setShader(null);
				}
			} else { // do not draw selected items with color gradient
				fillPaint.setShader(null);
			}

			drawMode = mode;
		}

		// view-space coordinates
		int[] pt = new int[2];
		if (mapper != null) {
			pt = mapper.sheetToView(posX, posY);
		} else {
			pt[0] = posX;
			pt[1] = posY;
		}

		// Shapes draw at their own origin, so the canvas is moved to the view position and
		// restored before the text pass.
		canvas.save();
		canvas.translate(pt[0], pt[1]);

		fillShape.draw(canvas);

		// The header strip spans scaledHeaderWidth across and the scaled height down.
		if (!collapsed)
			canvas.drawRect(0, 0, scaledHeaderWidth, lineWidth, headerPaint);

		// The dash effect is set on the shared stroke paint only for this outline and cleared
		// afterwards, so the separator line drawn later with the same paint stays solid.
		if (lineSize != 0) {
			if (dashEffect != null) {
				strokePaint.setPathEffect(dashEffect);
			}
			strokeShape.draw(canvas);

			if (dashEffect != null) {
				strokePaint.setPathEffect(null);
			}
		} else if (mode == 1) {
			// Temporary 1-pixel light gray outline. Width and color are put back so later draws
			// use the configured stroke.
			Paint ps = strokeShape.getPaint();
			ps.setStrokeWidth(1);
			ps.setColor(Color.LTGRAY);
			strokeShape.draw(canvas);
			ps.setStrokeWidth(scaledLineSize);
			ps.setColor(lineColor);
		}

		canvas.restore();

		if (moved || mode == 0) {
			if (text != null) {
				canvas.save();

				// rotate(-90, px, py) followed by translate(px, py) places the renderer's origin
				// at (px, py) with its x axis pointing up. Center and left alignment use
				// scaledTextX along the height; right alignment uses scaledPadding.
				if (textAlign == Paint.Align.CENTER ||
						textAlign == Paint.Align.LEFT) {
					canvas.rotate(-90,
							pt[0] + scaledTextY, pt[1] + scaledTextX);
					canvas.translate(pt[0] + scaledTextY,
							pt[1] + scaledTextX);
				} else {
					canvas.rotate(-90,
							pt[0] + scaledTextY, pt[1] + scaledPadding);
					canvas.translate(pt[0] + scaledTextY,
							pt[1] + scaledPadding);
				}
				textRenderer.draw(canvas);
				canvas.restore();

				// Separator between header and body, drawn only when there is text.
				if (!collapsed) {
					canvas.drawLine(pt[0] + scaledHeaderWidth, pt[1],
							pt[0] + scaledHeaderWidth, pt[1] + lineWidth, strokePaint);
				}
			}

			// Marks each connection point at its view position with a red square outlined in
			// black, marginY pixels from centre to edge.
			if (locked && points != null && mapper != null) {
				Paint black = new Paint();
				Paint txtpaint = new Paint();
				black.setColor(Color.BLACK);
				txtpaint.setColor(Color.RED);
				black.setStrokeWidth(1);
				black.setStyle(Paint.Style.STROKE);
				txtpaint.setStyle(Paint.Style.FILL);

				for (int i = 0; i < points.size(); ++i) {
					int[] point = (int[]) points.get(i);

					pt = mapper.sheetToView(posX + point[0], posY + point[1]);

					canvas.drawRect(pt[0] - marginY, pt[1] - marginY, pt[0] + marginY, pt[1] + marginY, txtpaint);
					canvas.drawRect(pt[0] - marginY, pt[1] - marginY, pt[0] + marginY, pt[1] + marginY, black);
				}
			}
		}
	}

	/**
	 * Duplicates the pool, offset by -30 in x and +30 in y. The setters run in an order that lets
	 * each rebuild see the values set before it. setZIndex restores the original z after
	 * construction with zIndex + 1. The container reference is shared rather than copied.
	 */
	@Override
	public Shape copy() {
		HorizontalPoolObject r = new HorizontalPoolObject(
				posX - 30, posY + 30,
				width, height, zIndex + 1, mapper);

		r.collapsed = collapsed;
		r.fillColor = fillColor;
		r.headerColor = headerColor;
		r.setFillStyle(fillStyleName());
		r.setAlphaValue(alpha);
		r.cornerRadius = cornerRadius;

		r.fontSize = fontSize;
		r.setFontStyle(fontStyle);
		r.fontFamily = fontFamily;

		r.setTextVerticalAlign(textVerticalAlignName());
		r.setTextAlign(textAlignName());
		// r already has this width and height, so the deltas are 0 and this call only triggers a
		// rebuild; setText may still grow the size afterwards.
		r.resize(width, height);
		r.setText(text);
		r.setZIndex(zIndex);

		r.textColor = textColor;
		r.lineSize = lineSize;
		r.lineColor = lineColor;
		r.container = container;
		r.setPattern(patternString());
		r.setThickness(0);
		return r;
	}

	/**
	 * Writes the pool's fields into an object the caller has already begun, using the keys that
	 * fromJson reads. align_horizontal holds the Paint.Align name, such as "CENTER", and the text
	 * key is omitted when the text is empty.
	 */
	@Override
	public void write(JsonWriter writer) throws IOException {
		writer.name("uid").value(hashKey);
		writer.name("type").value("bpmn.pool.horizontal");
		writer.name("x").value(getX());
		writer.name("y").value(getY());
		writer.name("width").value(getWidth());
		writer.name("height").value(getHeight());
		writer.name("alpha").value(alpha);
		writer.name("z").value(zIndex);
		writer.name("roundr").value(cornerRadius);
		writer.name("snap").value(getAlignment());
		writer.name("collapse").value(collapsed);

		writer.name("line");
		writer.beginObject();
		writer.name("color").value(lineColor);
		writer.name("size").value(lineSize);
		writer.name("style").value(patternString());
		writer.endObject();

		writer.name("fill");
		writer.beginObject();
		writer.name("header").value(headerColor);
		writer.name("color").value(fillColor);
		writer.name("style").value(fillStyle);
		writer.endObject();

		writer.name("text").beginObject();
		if (text != null && text.length() > 0) {
			writer.name("text").value(text);
		}
		writer.name("height").value(fontSize);
		writer.name("color").value(textColor);
		writer.name("typeface").value(fontStyle);
		writer.name("font_family").value(fontFamily);
		writer.name("align_horizontal").value(textAlign.toString());
		writer.name("align_vertical").value(textVerticalAlign);
		writer.endObject();
	}


	/**
	 * Adds delta to the width. When isPico is 1 the height keeps its ratio: 200 by 100 with delta
	 * 20 gives 220 by 110.
	 */
	@Override
	public void setWidth(int delta) {
		int w = getWidth();
		int h = getHeight();
		int newWidth = w + delta;

		if (isPico == 1) {
			float aspectRatio = (float) h / (float) w;
			h = (int) (newWidth * aspectRatio);
		}

		resize(newWidth, h);
	}

	/**
	 * Adds delta to the height the same way: 200 by 100 with delta 10 and isPico 1 gives 220 by
	 * 110.
	 */
	@Override
	public void setHeight(int delta) {
		int w = getWidth();
		int h = getHeight();
		int newHeight = h + delta;

		if (isPico == 1) {
			float aspectRatio = (float) w / (float) h;
			w = (int) (newHeight * aspectRatio);
		}

		resize(w, newHeight);
	}


	/**
	 * Snaps each change to a whole multiple of unitValue and keeps the rest in the remainder
	 * fields. A -1 for one dimension derives it from aspectRatio, clamped to minWidth or
	 * minHeight. Example with unitValue 10 and width 100: asking for 117 gives delta 17, of which
	 * 10 is applied and 7 kept, so width becomes 110. Asking for 113 next adds 3 to the kept 7, so
	 * width becomes 120.
	 */
	@Override
	public void resize(int width, int height) {
		int deltaX = width - this.width,
			deltaY = height - this.height;

		if (width != -1) {
			widthRemainder += deltaX;
			deltaX = unitValue * (widthRemainder / unitValue);
			widthRemainder -= deltaX;
			width = this.width + deltaX;
			if (width < minWidth) width = minWidth;
		}

		if (height != -1) {
			heightRemainder += deltaY;
			deltaY = unitValue * (heightRemainder / unitValue);
			heightRemainder -= deltaY;
			height = this.height + deltaY;
			if (height < minHeight) height = minHeight;
		}

		if (width >= 0 && width < minWidth) width = minWidth;
		if (height >= 0 && height < minHeight) height = minHeight;

		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
			aspectRatio = (float) width / (float) height;
		} else if (width > 0 && height == -1) {
			if (width < minWidth) width = minWidth;
			int h = (int) (width / aspectRatio);
			if (h > minHeight) {
				this.height = h;
				this.width = width;
			} else {
				h = minHeight;
				width = (int) (h * aspectRatio);
				this.height = h;
				this.width = width;
			}
		} else if (height > 0 && width == -1) {
			if (height < minHeight) height = minHeight;
			float w = height * aspectRatio;
			if (w > minWidth) {
				this.height = height;
				this.width = (int) w;
			} else {
				w = minWidth;
				height = (int) (w / aspectRatio);
				this.height = height;
				this.width = (int) w;
			}
		}

		// rebuildPaints may enlarge the new size again to fit the text.
		rebuildPaints();
		setThickness(0);
	}

	/**
	 * Returns the side segment around the point whose id equals handle. endIndex is that point's
	 * index, moved back one if the point ends a side; startIndex is the next side-ending point
	 * after it. Unknown ids fall back to index 1. Example with width 200: handle 103 sits at index
	 * 4, so endIndex is 4 and startIndex is 9 (id 108). getArrowPoints then turns the index pair
	 * into coordinates.
	 */
	@Override
	public Segment getHandle(int handle) {
		Segment result = new Segment();

		int startIndex = -1, endIndex = -1;
		for (int i = 0; i < points.size(); ++i) {
			int[] p = (int[]) points.get(i);
			if (p[2] == handle) {
				endIndex = i;
				if (p[3] == 1) {
					if (endIndex > 1) {
						endIndex--;
					} else {
						endIndex = points.size() - 1;
					}
				}
				break;
			}
		}

		if (endIndex == -1) endIndex = 1;

		for (int i = endIndex + 1; i < points.size(); ++i) {
			int[] p = (int[]) points.get(i);
			if (p[3] == 1) {
				startIndex = i;
				break;
			}
		}

		if (startIndex == -1) startIndex = 1;

		getArrowPoints(startIndex, endIndex);

		result.startIndex = startIndex;
		result.endIndex = endIndex;
		int[] result1 = getArrowPoints(startIndex, endIndex);
		result.startX = result1[0];
		result.startY = result1[1];
		result.endX = result1[2];
		result.endY = result1[3];
		return result;
	}

	@Override
	public Segment getAnchor() {
		Segment result = new Segment();

		int startIndex = -1, endIndex = -1;
		// Starts at 1 to skip the centre point.
		for (int i = 1; i < points.size(); ++i) {
			int[] p = (int[]) points.get(i);
			if (p[3] == 1) {
				startIndex = i;
				break;
			}
		}

		// The anchor is the first side-ending point and the point before it, for example indices 9
		// and 8 when width is 200.
		if (startIndex > 1) {
			endIndex = startIndex - 1;
		} else {
			endIndex = points.size() - 1;
		}
		// получим арэу для указанной точки
		result.startIndex = startIndex;
		result.endIndex = endIndex;
		int[] result1 = getArrowPoints(startIndex, endIndex);
		result.startX = result1[0];
		result.startY = result1[1];
		result.endX = result1[2];
		result.endY = result1[3];
		return result;
	}

	// Формирует SVG-представление объекта.
	@Override
	public String toSvg() {
		// Builds the SVG in sheet units from the unscaled fields, so the output does not depend on
		// zoom. The group is translated to posX, posY and, when alpha is below 255, carries
		// opacity alpha/255; alpha 128 gives about 0.502. The body rect comes first, then the
		// header rect unless collapsed, then the rotated text.
		StringBuffer buffer = new StringBuffer();

		String alphaSetting = "";
		if (alpha < 255) {
			float aValue = (1/255f) * (float) alpha;
			alphaSetting = " fill-opacity=\"" + aValue + "\" stroke-opacity=\"" + aValue + "\"";
		}

		String att_dasharray = null;

		// Uses the unscaled pattern: [4, 2] gives "stroke-dasharray:4.0,2.0;".
		if (dashPattern != null && dashPattern.length > 0) {
			att_dasharray = "stroke-dasharray:";
			for (int i = 0; i < dashPattern.length; ++i) {
				att_dasharray += dashPattern[i];
				if (i < (dashPattern.length-1)) att_dasharray += ",";
			}
			att_dasharray += ";";
		}
		buffer.append("<g id=\"rectangle_" + hashKey + "\" " + "transform=\"translate(" +posX + "," + posY +")\" " + alphaSetting +">");

		// The gradient definition is emitted for style 1. The fill below references it only when
		// fillPaint currently has a shader, and draw clears the shader in modes other than 0. In
		// that case the solid color is written instead.
		if (fillGradient != null && fillStyle == 1) {
			buffer.append(ColorFormat.gradientDef(fillColor, "grad_" + hashKey));
			buffer.append("\r\n");
		}

		buffer.append("<rect ");
		buffer.append("width=\"");
		buffer.append(width);
		buffer.append("\" ");
		buffer.append("height=\"");
		buffer.append(height);
		buffer.append("\"");

		if (cornerRadius > 0) {
			buffer.append(" rx=\"");
			buffer.append(cornerRadius);
			buffer.append("\"");
		}

		buffer.append(" style=\"");
		if (lineSize > 0) {
			buffer.append("stroke-width:" + lineSize + "; ");
			buffer.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor()) + "; ");
			buffer.append("stroke-linejoin:miter;");
			buffer.append("stroke-linecap:round;");
		}


		if (fillStyle == 2 ||
			!(fillPaint.getStyle() == Paint.Style.FILL ||
				fillPaint.getStyle() == Paint.Style.FILL)) {
			buffer.append("fill:none;");
		} else {
			if (fillPaint.getShader() != null) {
				buffer.append("fill:url(#grad_" + hashKey + ")");
				buffer.append(";");
			} else {
				buffer.append("fill:#" + ColorFormat.toHex(fillPaint.getColor()));
				buffer.append(";");
			}

		}

		if (att_dasharray != null) buffer.append(att_dasharray);
		buffer.append("\"");

		buffer.append("/>");


		if (!collapsed) {
			// рисуем заголовок
			buffer.append("<rect ");
			buffer.append("width=\"");
			buffer.append(headerWidth);
			buffer.append("\" ");
			buffer.append("height=\"");
			buffer.append(height);
			buffer.append("\"");

			if (cornerRadius > 0) {
				buffer.append(" rx=\"");
				buffer.append(cornerRadius);
				buffer.append("\"");
			}

			buffer.append(" style=\"");
			if (lineSize > 0) {
				buffer.append("stroke-width:" + lineSize + "; ");
				buffer.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor()) + "; ");
				buffer.append("stroke-linejoin:miter;");
				buffer.append("stroke-linecap:round;");
			}

			buffer.append("fill:#" + ColorFormat.toHex(headerPaint.getColor()));
			buffer.append(";");

			if (att_dasharray != null) buffer.append(att_dasharray);
			buffer.append("\"");

			buffer.append("/>");
		}

		// The text is laid out again at the unscaled size so the SVG transform uses sheet units.
		// The rotate and translate pair mirrors the canvas transform in draw.
		textPaint.setTextSize(fontSize);

		if (text != null && text.length() > 0 && textRenderer != null) {
			textRenderer.setText(text, textPaint, textBorder);

			String textTransform = "";
			if (textAlign == Paint.Align.CENTER ||
				textAlign == Paint.Align.LEFT ) {

				textTransform = "rotate(";

				textTransform += "-90 " + textY + " " +
					textX + ") ";

				textTransform += "translate(" + textY + " " +
					textX + ")";

			} else {
				textTransform = "rotate(";

				textTransform += "-90 " + textY + " " +
					padding + ") ";

				textTransform += "translate(" + textY + " " +
					padding + ")";

			}



			textRenderer.getBounds();

			buffer.append("<g transform=\"" + textTransform + "\">");

			buffer.append(textRenderer.toSvg(fontFamily, fontStyle));

			buffer.append("</g>");

			// Restores the zoomed layout that draw depends on.
			textPaint.setTextSize(scaledTextSize);
			textRenderer.setText(text, textPaint, scaledTextBorder);
			textRenderer.getBounds();
		}

		buffer.append("</g>");
		buffer.append("\r\n");
		return buffer.toString();
	}

	@Override
	public String getText() {
		return text;
	}



}
