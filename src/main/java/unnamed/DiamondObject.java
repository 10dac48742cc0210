/*
 * Models a diamond shape on a diagram sheet: it draws the fill, an optional dashed outline with
 * rounded corners, wrapped text and connection points onto an Android canvas, and saves itself to
 * JSON, SVG and shared preferences. Each property setter stores its value, then runs initPaints,
 * which rebuilds the paints, fits the corners around the text (enlarging the box when needed) and
 * rebuilds the connection points, and then setThickness, which scales every size by the sheet zoom
 * and rebuilds the path effects, screen corners and gradient. draw only reads that scaled state,
 * so both steps must follow any change. fromJson reads back the keys write produces, apart from
 * uid and type.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class DiamondObject extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {
	// line
	private int lineColor = 0xff000000;
	/**
	 * Outline width in sheet units; zero makes draw skip the stroke entirely, and setThickness
	 * scales it into strokeWidth.
	 */
	private int lineSize = 2;
	/**
	 * Filled by setLineStyle from a string like "pattern(10,5)"; null means a solid line.
	 */
	private float[] dashPattern = null;	// dash pattern, if present
	/**
	 * Always the same length as dashPattern: setLineStyle allocates or clears both together, and
	 * setThickness overwrites the values, so the two are null or non-null as a pair.
	 */
	private float[] scaledDashPattern = null;	// dash pattern scaled to the current zoom
	private DashPathEffect dashEffect = null;	// dash effect that will be applied to paint object
	/**
	 * Starts at 2 but is replaced by lineSize times the zoom on every setThickness call.
	 */
	private int strokeWidth  = 2;		// size of contour stroke

	// text
	private int textColor = 0xff000000;	// text color
	private int fontSize = 16;			// text size
	/**
	 * Set by setThickness from fontSize; the layout uses it for drawing, while fontSize is kept
	 * for sizing the box, saving and SVG output.
	 */
	private int scaledFontSize = 16;	// scaled font size
	private String fontFamily = "sans-serif";
	/**
	 * Holds a Typeface style constant; setTypefaceStyle maps the stored codes 0 to 3 onto NORMAL,
	 * BOLD, ITALIC and BOLD_ITALIC.
	 */
	private int typefaceStyle = 0;		// normal, bold, italic or bold italic
	private Paint.Align textAlign = Paint.Align.CENTER;	// align text to the left, center or right side of the box
	private int textAlignVertical = 1;	// 0 (top), 1 (center) or 2 (bottom)
	private TextLabel textLayout = null;	// text
	private Paint textPaint;		// paint object for text
	private int textPadding = 2;		// text offset inside the object
	private int scaledTextPadding = 2;	// scaled text offset
	/**
	 * Added on every side of the measured text bounds when initPaints sizes the diamond, and used
	 * as the left offset when text is left aligned.
	 */
	private int textMargin = 5;			// min space between edges of textbox and object boundary
	private int scaledTextMargin = 5;
	/**
	 * Computed by initPaints from the alignment; textX is only assigned for CENTER and RIGHT,
	 * since draw and toSvg place left-aligned text at the margin instead.
	 */
	private int textX,textY;			// text coordinate related to object position
	private int scaledTextX,scaledTextY;
	private String text = null;			// text content

	// shape
	private Paint fillPaint;			// paint object used to fill shape
	private Paint strokePaint;			// Paint object for stroking shape
	private LinearGradient gradient;	// gradient used to fill shape if gradient style was chosen
	private int roundRadius = 1;		// round radius of shape's corners
	private int scaledRoundRadius = 1;	// scaled round radius of shape's corners

	/**
	 * Built by setThickness with the scaled radius and applied to both the fill and the stroke
	 * path.
	 */
	private CornerPathEffect cornerEffect = null;

	/**
	 * Never reassigned in this class, so computeCorners always receives 1.
	 */
	private float scale = 1.0f;

	// prop
	private int fillColor = 0xffffffff;	// primary
	private int fillStyle = 0;			// 0 (solid), 1 (gradient) or 2 (none)
	/**
	 * Opacity from 0 to 255, shared by the fill, stroke and text paints; loadPreference resets
	 * out-of-range values to 255.
	 */
	private int alpha = 255;			// opacity

	/**
	 * Four [x, y] points relative to posX and posY, in sheet units, ordered round the diamond
	 * starting from the left point; transformCorners maps them into screenCorners for drawing.
	 */
	private int[][] corners;		// coordinates of corners
	private int[][] screenCorners;	// coordinates of corners scaled for the view

	/**
	 * Drawing mode seen in the last draw call; the gradient shader is attached only while it is 0.
	 */
	private int lastMode;
	private Path path;


	/**
	 * Fields are assigned before initPaints so the text layout can size the box. setLineStyle runs
	 * last and calls setThickness itself, so the dash pattern is scaled too.
	 */
	public DiamondObject(int x, int y, int width, int height, int zIndex, int lineSize, int roundRadius, int lineColor, String lineStyle, int fillColor, int fillStyle, int textColor, String text, DiagramSheet mapper)
	{
		super(x, y, width, height, zIndex, mapper);
		corners = new int[4][2];
		screenCorners = new int[4][2];
		lastMode = 0;
		path = new Path();

		this.textLayout = new TextLabel();
		this.text = text;
		this.lineSize = lineSize;
		this.roundRadius = roundRadius;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.fillStyle = fillStyle;
		this.textColor = textColor;

		setUnit(8);
		initPaints();
		setThickness(0);


		setLineStyle(lineStyle);
	}

	/**
	 * Uses the field defaults for line, fill and text, with no text.
	 */
	public DiamondObject(int x, int y, int width, int height, int zIndex, DiagramSheet mapper) {
		super(x, y, width, height, zIndex, mapper);
		corners = new int[4][2];
		screenCorners = new int[4][2];
		lastMode = 0;
		path = new Path();

		this.textLayout = new TextLabel();

		setUnit(3);
		initPaints();
		setThickness(0);
	}

	/**
	 * Keys x, y, width, height, z, alpha and the line and fill objects are required; the others
	 * fall back to defaults, and a missing snap becomes "center". A JSONException is printed and
	 * swallowed, so the result is null if a required top-level key is missing, or a partly
	 * configured object if line or fill fails later.
	 */
	public static DiamondObject fromJson(JSONObject o, DiagramSheet mapper) {
		DiamondObject object = null;
		try {
			int x = o.getInt("x");
			int y = o.getInt("y");
			int width = o.getInt("width");
			int height = o.getInt("height");
			int zIndex = o.getInt("z");
			int alpha = o.getInt("alpha");
			int round = o.optInt("roundr");
			String alignment = o.optString("snap");
			if (alignment.length() == 0) alignment = "center";

			object = new DiamondObject(x, y, width, height, zIndex, mapper);
			object.setAlignment(alignment);
			object.setAlpha(alpha);
			object.setRoundRadius(round);

			JSONObject text = o.optJSONObject("text");
			if (text != null) {
				String txt = text.optString("text");
				String fontFamily = text.optString("font_family");
				int fontHeight = text.optInt("height");
				int typeface = text.optInt("typeface");
				// Font size and typeface are set before the text so the layout that onTextUpdate
				// triggers measures with them; an absent color reads as 0.
				object.setTextColor(text.optInt("color"));
				object.setFontSize(fontHeight);
				object.setTypefaceStyle(typeface);
				String alignH = text.optString("align_horizontal");
				// Any value other than LEFT or RIGHT keeps the CENTER default, matching the
				// Paint.Align names that write stores.
				if (alignH.equals("LEFT")) object.textAlign = Paint.Align.LEFT;
				else if (alignH.equals("RIGHT")) object.textAlign = Paint.Align.RIGHT;
				// Alignment and font family are assigned directly; the initPaints run by
				// onTextUpdate picks them up.
				object.textAlignVertical = text.optInt("align_vertial", 1);
				object.fontFamily = fontFamily;
				object.onTextUpdate(txt);
			}

			JSONObject line = o.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineSize = line.getInt("size");
			String lineStyle = line.optString("style");

			// An empty style keeps the solid line set by the constructor.
			if (lineStyle != null && lineStyle.length() > 0) {
				object.setLineStyle(lineStyle);
			}
			object.setLineColor(lineColor);
			object.setLineSize(lineSize);

			JSONObject fill = o.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			object.setFillColor(fillColor);
			object.setFillStyle(fillStyle);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	private void setLineSize(int size) {
		this.lineSize = size;
		initPaints();
		setThickness(0);
	}

	/**
	 * Inverse of setLineStyle's parsing, used by write, savePreferences and copy; values are
	 * truncated to int, so [10.5, 5] becomes "pattern(10,5)".
	 */
	private String dashPatternString() {
		if (dashPattern != null) {
			String s = "pattern(";
			for (int i=0; i<dashPattern.length; i++) {
				if (i>0) s += ",";
				s += "" + (int)dashPattern[i];
			}
			s += ")";
			return s;
		}
		return "solid";
	}

	// compute diamond corners that enclose a box of the given size
	private void computeCorners(float k, int width, int height) {
		float a_x = -(float)width / 2;
		float a_y = (float)height / 2;

		// left side point
		corners[0][0] = (int) (a_x - k * a_y);
		corners[0][1] = 0;

		// bottom point
		corners[1][0] = 0;
		corners[1][1] = (int)(a_y - a_x / k);

		// right side point
		corners[2][0] = -corners[0][0];
		corners[2][1] = 0;

		// top point
		corners[3][0] = 0;
		corners[3][1] = -corners[1][1];

		// Shifting both axes by the left point's distance moves the shape to start at (0,0); it
		// relies on the x and y half-extents being equal, as they are when k is 1.
		int offset = -corners[0][0];
		for (int i=0; i<4; i++) {
			corners[i][0] += offset;
			corners[i][1] += offset;
		}
	}

	// build paint objects
	private void initPaints() {
		textPaint = new Paint();

		Typeface tf = Typeface.create(fontFamily, typefaceStyle); // typeface from family name and style
		textPaint.setTypeface(tf);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(textAlign);
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha);
		textPaint.setAntiAlias(true);

		// Sizing uses the unscaled font and padding; setThickness later lays the text out again at
		// the scaled size.
		if (text != null && text.length() > 0) {
			textPaint.setTextSize(this.fontSize);
			textLayout.setText(text, textPaint, this.textPadding);
			Rect bounds = textLayout.getBounds();
			int newWidth = bounds.right + this.textMargin * 2;
			int newHeight = bounds.bottom - bounds.top + this.textMargin * 2;
			computeCorners(scale, newWidth, newHeight);
			// If computed width or height (counted by text layout) is larger than actual object
			// size, make object larger
			if (corners[2][0] - corners[0][0] > this.width ||
				corners[1][1] - corners[3][1] > this.height)
			{
				this.width = corners[2][0] - corners[0][0];
				this.height = corners[1][1] - corners[3][1];
			} else {
				setCornersForSize(this.width, this.height);
			}

			if (textAlign == Paint.Align.CENTER) textX = this.width / 2;
			else if (textAlign == Paint.Align.RIGHT) textX = this.width - this.textMargin;

			// Vertical placement: with height 140 and text 30 high, center gives (140 - 30) / 2 =
			// 55, top gives the margin, bottom gives 140 - 5 - 30 = 105.
			if (textAlignVertical == 1) textY = (this.height - (bounds.bottom - bounds.top)) / 2;
			else if (textAlignVertical == 0) { textY = this.textMargin; }
			else { textY = this.height - this.textMargin - (bounds.bottom - bounds.top); }
		} else {
			// Empty text is stored as null, so draw, write and toSvg skip it.
			text = null;

			setCornersForSize(this.width, this.height);
		}

		fillPaint = new Paint();
		fillPaint.setAntiAlias(false);
		fillPaint.setColor(this.fillColor);
		fillPaint.setStyle(Paint.Style.FILL);

		if (this.fillStyle == 0) {	// plain
			fillPaint.setShader(null);
			fillPaint.setColor(this.fillColor);
			fillPaint.setAlpha(alpha);
		} else if (this.fillStyle == 1 && lastMode == 0) {	// gradient
			fillPaint.setShader(gradient);
		} else if (this.fillStyle == 2) {	// no fill
			fillPaint.setAlpha(0);
		}

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(this.lineColor);
		strokePaint.setAlpha(alpha);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);

		// Connection points depend on the final width and height, so they are rebuilt last.
		buildSegments();
	}

	/**
	 * Text starting with "solid" clears the dash; otherwise the comma-separated numbers between
	 * the first "(" and the first ")" become the pattern, so "pattern(10,5)" gives [10, 5].
	 * Without a valid pair of parentheses the line stays solid, and a non-numeric token throws
	 * NumberFormatException.
	 */
	private void setLineStyle(String pattern) {
		this.dashPattern = null;
		this.scaledDashPattern = null;

		if (pattern.startsWith("solid")) {
 			this.dashPattern = null;
		} else {
			int idx1 = pattern.indexOf("(");
			int idx2 = pattern.indexOf(")");
			if (idx1 < idx2 && idx2 > 0) {
				String s = pattern.substring(idx1+1, idx2);
				StringTokenizer st = new StringTokenizer(s, ",");
				float[] d = new float[st.countTokens()];
				for (int i=0; i<d.length; i++) d[i] = Float.parseFloat(st.nextToken());
				this.dashPattern = d;
				this.scaledDashPattern = new float[this.dashPattern.length];
			}
		}
		setThickness(0);
	}

	/**
	 * Without a mapper each corner is cloned, so screenCorners never shares arrays with corners.
	 */
	private void transformCorners() {
		for (int i=0; i<4; i++) {
			if (mapper != null) {
				this.screenCorners[i] = mapper.scaleSize(this.corners[i][0], this.corners[i][1]);
			} else {
				this.screenCorners[i] = this.corners[i].clone();
			}
		}
	}

	/**
	 * Places the corners at the midpoints of the box edges: left, top, right, bottom.
	 */
	private void setCornersForSize(int width, int height) {
		this.corners[0][0] = 0;
		this.corners[0][1] = height/2;
		this.corners[1][0] = width/2;
		this.corners[1][1] = 0;
		this.corners[2][0] = width;
		this.corners[2][1] = height/2;
		this.corners[3][0] = width/2;
		this.corners[3][1] = height;
	}

	/**
	 * Requires the paints built by initPaints; later initPaints calls reuse this.alpha, so the
	 * value survives them.
	 */
	private void setAlpha(int alpha) {
		this.alpha = alpha;
		fillPaint.setAlpha(this.alpha);
		strokePaint.setAlpha(this.alpha);
		textPaint.setAlpha(this.alpha);
	}

	/**
	 * Codes outside 0 to 3 leave the style unchanged. No setThickness runs here, so callers must
	 * run it before drawing, as loadPreference and copy do.
	 */
	private void setTypefaceStyle(int style) {
		switch (style) {
		case 0: this.typefaceStyle = Typeface.NORMAL; break;
		case 1: this.typefaceStyle = Typeface.BOLD; break;
		case 2: this.typefaceStyle = Typeface.ITALIC; break;
		case 3: this.typefaceStyle = Typeface.BOLD_ITALIC; break;
		}
		initPaints();
	}

	private void setFillStyle(int style) {
		this.fillStyle = style;
		initPaints();
		setThickness(0);
	}

	private void setFillColor(int color) {
		this.fillColor = color;
		initPaints();
		setThickness(0);
	}

	/**
	 * The radius only affects the corner path effect, so only setThickness is needed.
	 */
	private void setRoundRadius(int radius) {
		this.roundRadius = radius;
		setThickness(0);
	}

	private void setLineColor(int color) {
		this.lineColor = color;
		initPaints();
		setThickness(0);
	}

	private void setTextColor(int color) {
		this.textColor = color;
		initPaints();
		setThickness(0);
	}

	private void setFontSize(int size) {
		this.fontSize = size;
		initPaints();
		setThickness(0);
	}

	/**
	 * Builds 13 entries of [x, y, index, cornerFlag] relative to posX and posY: entry 0 is the
	 * center with index -1, then three evenly spaced points on each edge, going left to top, top
	 * to right, right to bottom, bottom to left. Indexes run 0 to 11, and cornerFlag is 1 on the
	 * first point of each edge.
	 */
	private void buildSegments() {
		this.points = new ArrayList<int[]>();
		int x, y;
		int idx = 0;
		int[] p = new int[4];
		x = posX + (width >> 1);
		y = posY + (height >> 1);
		// Slope of the first edge, -width / height; the sign flips for each following edge.
		float k = (float) width / 2 / (-(float) height / 2);
		// Half the diagonal of the box, which equals the length of one edge; a third of it is the
		// step between points.
		double w = Math.sqrt(width * width / 4 + height * height / 4);
		double stepW = w / 3;
		// center point
		p[0] = x - posX;
		p[1] = y - posY;
		p[2] = -1;
		this.points.add(p);
		double t = 0;
		for (int i=0; i<3; i++) {
			p = new int[4];
			// Converts the distance t along the edge into a vertical offset. For a 120 by 80 box,
			// k = -1.5, the edge is about 72.1 long and the step 24.0, giving first-edge points
			// (0,40), (20,26) and (40,13).
			double dist = t / Math.sqrt(k * k + 1);
			x = (int) (0 - k * dist);
			y = (int) (height / 2 - dist);

			p[0] = x;
			p[1] = y;
			p[2] = idx++;
			if (i == 0) p[3] = 1;

			this.points.add(p);
			t += stepW;
		}
		k = -k;
		t = 0;
		for (int i=0; i<3; i++) {
			p = new int[4];
			double dist = t / Math.sqrt(k * k + 1);
			x = (int) (width / 2 + k * dist);
			y = (int) (0 + dist);

			p[0] = x;
			p[1] = y;
			p[2] = idx++;
			if (i == 0) p[3] = 1;

			this.points.add(p);
			t += stepW;
		}
		k = -k;
		t = 0;
		for (int i=0; i<3; i++) {
			p = new int[4];
			double dist = t / Math.sqrt(k * k + 1);
			x = (int) (width + k * dist);
			y = (int) (height / 2 + dist);

			p[0] = x;
			p[1] = y;
			p[2] = idx++;
			if (i == 0) p[3] = 1;

			this.points.add(p);
			t += stepW;
		}
		k = -k;
		t = 0;
		for (int i=0; i<3; i++) {
			p = new int[4];
			double dist = t / Math.sqrt(k * k + 1);
			x = (int) (width / 2 - k * dist);
			y = (int) (height - dist);

			p[0] = x;
			p[1] = y;
			p[2] = idx++;
			if (i == 0) p[3] = 1;

			this.points.add(p);
			t += stepW;
		}
	}

	/**
	 * The argument is not used; scaling comes from the mapper's zoom, multiplying when
	 * zoomDirection is zero or more and dividing otherwise, with a factor of 1 when there is no
	 * mapper.
	 */
	@Override
	public final void setThickness(int t) {
		float k = 1.0f;
		int zoomDirection = 0;

		if (mapper != null) {
			k = mapper.zoom;
			zoomDirection = mapper.zoomDirection;
		}

		if (zoomDirection >= 0) {
			// anchorIndex and lineWidth take the scaled width and height; they also become the
			// gradient end point below.
			anchorIndex = (int)((float)this.width * k);
			lineWidth = (int)((float)this.height * k);
			scaledTextPadding = (int)((float)this.textPadding * k);
			strokeWidth = (int)((float)this.lineSize * k);
			scaledFontSize = (int)((float)this.fontSize * k);
			scaledTextMargin = (int)((float)this.textMargin * k);
			scaledTextX = (int)((float)this.textX * k);
			scaledTextY = (int)((float)this.textY * k);

			minSize = (int)((float)handleRadius * k);
			marginY = (int)((float)marginX * k);

			if (dashPattern != null) {
				for (int i=0; i<this.dashPattern.length; i++) this.scaledDashPattern[i] = this.dashPattern[i] * k;
			}
			scaledRoundRadius = (int)((float)roundRadius * k);
		} else {
			anchorIndex = (int)((float)this.width / k);
			lineWidth = (int)((float)this.height / k);
			scaledTextPadding = (int)((float)this.textPadding / k);
			strokeWidth = (int)((float)this.lineSize / k);
			scaledFontSize = (int)((float)this.fontSize / k);
			scaledTextMargin = (int)((float)this.textMargin / k);
			scaledTextX = (int)((float)this.textX / k);
			scaledTextY = (int)((float)this.textY / k);

			if (dashPattern != null) {
				for (int i=0; i<this.dashPattern.length; i++) this.scaledDashPattern[i] = this.dashPattern[i] / k;
			}
			scaledRoundRadius = (int)((float)roundRadius / k);
			minSize = (int)((float)handleRadius / k);
			marginY = (int)((float)marginX / k);
		}

		// Handle size and margin are capped at their unscaled values, so with zoom 2 and
		// handleRadius 10 minSize is 20 and drops back to 10.
		if (minSize > handleRadius) {
			minSize = handleRadius;
		}

		if (marginY > marginX) {
			marginY = marginX;
		}

		this.cornerEffect = new CornerPathEffect(scaledRoundRadius);

		// Phase 1 offsets the dash start by one unit; without a pattern the stroke is only
		// rounded.
		if (scaledDashPattern != null) dashEffect = new DashPathEffect(scaledDashPattern, 1);
		else dashEffect = null;
		transformCorners();
		// Lays the text out again at the scaled size, replacing the unscaled layout initPaints
		// made for sizing.
		if (text != null) {
			textPaint.setTextSize(scaledFontSize);
			textLayout.setText(text, textPaint, scaledTextPadding);
			textLayout.getBounds();
		}

		if (fillStyle == 1) {
			int x1 = anchorIndex;
			int y1 = lineWidth;
			int r = Color.red(fillColor);
			int g = Color.green(fillColor);
			int b = Color.blue(fillColor);

			// Runs from white at the origin to the fill colour at the scaled box diagonal,
			// mirrored beyond it; it is attached only while the last draw mode was 0.
			gradient = new LinearGradient(0, 0, x1, y1, 0xffffffff, fillColor, Shader.TileMode.MIRROR);
			if (lastMode == 0) fillPaint.setShader(gradient);
		}
	}

	@Override
	public final void savePreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("object_fill_color", fillColor);
		String style = "";
		switch (fillStyle) {
		case 0: style = "solid"; break;
		case 1: style = "gradient"; break;
		case 2: style = "none"; break;
		}
		editor.putString("object_fill_style", style);
		editor.putInt("object_font_color", textColor);
		editor.putString("object_font_size", "" + this.fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family", this.fontFamily);
		editor.putString("object_font_style", "" + this.typefaceStyle);
		editor.putString("object_text_align", (textAlign == Paint.Align.CENTER) ? "center" : (textAlign == Paint.Align.LEFT) ? "left" : "right");
		editor.putString("object_text_align_vertical", (textAlignVertical == 1) ? "center" : (textAlignVertical == 0) ? "top" : "bottom");

		editor.putString("object_snapping", this.getAlignment());

		editor.putInt("object_line_color", this.lineColor);
		editor.putString("object_round_radius", "" + this.roundRadius);
		editor.putString("object_line_pattern", dashPatternString());
		editor.putString("object_round_radius", "" + this.roundRadius);
		editor.putString("object_line_size", "" + this.lineSize);
		editor.putString("object_alpha", "" + this.alpha);
		editor.commit();
	}

	@Override
	public final void loadPreference(SharedPreferences prefs, String key) {
		if (key.equals("object_fill_color")) {
			this.setFillColor(prefs.getInt(key, 0xffffff));
		} else if (key.equals("object_fill_style")) {
			String style = prefs.getString(key, "solid");
			// An unknown style name keeps the previous fill style.
			if (style.equals("solid")) {
				this.fillStyle = 0;
			} else if (style.equals("gradient")) {
				this.fillStyle = 1;
			} else if (style.equals("none")) {
				this.fillStyle = 2;
			}
			initPaints();
			setThickness(0);
		} else if (key.equals("object_font_color")) {
			this.setTextColor(prefs.getInt(key, 0xffffff));
		} else if (key.equals("object_line_color")) {
			this.setLineColor(prefs.getInt(key, 0xffffff));
		} else if (key.equals("object_text")) {
			String text = prefs.getString(key, null);
			onTextUpdate(text);
		} else if (key.equals("object_font_family")) {
			this.fontFamily = prefs.getString(key, "sans-serif");
		} else if (key.equals("object_font_size")) {
			int fontSize = Integer.parseInt(prefs.getString(key, "24"));
			this.setFontSize(fontSize);
		} else if (key.equals("object_font_style")) {
			int typefaceStyle = Integer.parseInt(prefs.getString(key, "0"));
			this.setTypefaceStyle(typefaceStyle);
		} else if (key.equals("object_round_radius")) {
			int radius = Integer.parseInt(prefs.getString(key, "10"));
			this.setRoundRadius(radius);
		} else if (key.equals("object_line_size")) {
			int size = Integer.parseInt(prefs.getString(key, "1"));
			this.setLineSize(size);
		} else if (key.equals("object_text_align")) {
			String align = prefs.getString(key, "center").toLowerCase();
			if (align.equals("center")) textAlign = Paint.Align.CENTER;
			else if (align.equals("left")) textAlign = Paint.Align.LEFT;
			else textAlign = Paint.Align.RIGHT;
			initPaints();
			setThickness(0);
		} else if (key.equals("object_text_align_vertical")) {
			String alignv = prefs.getString(key, "center");
			if (alignv.equals("center")) this.textAlignVertical = 1;
			else if (alignv.equals("top")) this.textAlignVertical = 0;
			else this.textAlignVertical = 2;
			initPaints();
		} else if (key.equals("object_snapping")) {
			String alignment = prefs.getString(key, "center");
			this.setAlignment(alignment);
		} else if (key.equals("object_line_pattern")) {
			String pattern = prefs.getString(key, "solid");
			setLineStyle(pattern);
		} else if (key.equals("object_alpha")) {
			int opacity = 255;
			try {
				opacity = Integer.parseInt(prefs.getString(key, "255"));
			} catch (NumberFormatException nfe) {
				// keep full opacity
			}
			if (opacity > 255 || opacity < 0) opacity = 255;
			this.setAlpha(opacity);
		}

		initPaints();
		setThickness(0);
	}

	@Override
	public final void draw(Canvas canvas, int mode) {
		int[] pos = new int[2];
	    if (lastMode != mode) {
	    	if (mode == 0) {
				if (this.fillStyle == 1) fillPaint.setShader(gradient);
				else if (this.fillStyle == 0) fillPaint.setShader(null);
	    	} else {
	    		fillPaint.setShader(null);
	    	}
	    	lastMode = mode;
	    }

		if (mapper != null) pos = mapper.sheetToView(posX, posY);
		else { pos[0] = posX; pos[1] = posY; }

		canvas.save();
		canvas.translate(pos[0], pos[1]);
		path.reset();
		path.moveTo(this.screenCorners[0][0], this.screenCorners[0][1]);
		path.lineTo(this.screenCorners[1][0], this.screenCorners[1][1]);
		path.lineTo(this.screenCorners[2][0], this.screenCorners[2][1]);
		path.lineTo(this.screenCorners[3][0], this.screenCorners[3][1]);
		path.close();
		fillPaint.setPathEffect(cornerEffect);
		fillPaint.setAntiAlias(true);
		canvas.drawPath(path, fillPaint);
		canvas.restore();

		if (this.lineSize != 0) {
			canvas.save();
			canvas.translate(pos[0], pos[1]);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setPathEffect(cornerEffect);
			if (dashEffect != null) {
				// ComposePathEffect applies the inner corner rounding first, then dashes the
				// rounded outline.
				ComposePathEffect ce = new ComposePathEffect(dashEffect, cornerEffect);
				strokePaint.setPathEffect(ce);
			}
			canvas.drawPath(path, strokePaint);

			canvas.restore();
		}

		if (mode == 0 && this.text != null) {
			canvas.save();

			// Centred and right-aligned text start at the scaled text x; left-aligned text starts
			// at the scaled margin.
			if (textAlign == Paint.Align.CENTER || textAlign == Paint.Align.RIGHT) {
				canvas.translate(pos[0] + this.scaledTextX, pos[1] + this.scaledTextY);
			} else {
				canvas.translate(pos[0] + this.scaledTextMargin, pos[1] + this.scaledTextY);
			}
			textLayout.draw(canvas);
			canvas.restore();
		}


		// While locked, each connection point is drawn as a red square with a black border,
		// marginY on each side of its view position.
		if (locked && points != null && mapper != null) {
			Paint anchorPaint = new Paint();
			Paint arrowPaint = new Paint();
			anchorPaint.setColor(0xff000000);
			arrowPaint.setColor(0xffff0000);

			anchorPaint.setStrokeWidth(1);
			anchorPaint.setStyle(Paint.Style.STROKE);
			arrowPaint.setStyle(Paint.Style.FILL);

			for (int i=0; i<points.size(); i++) {
				int[] p = (int[]) points.get(i);
				pos = mapper.sheetToView(posX + p[0], posY + p[1]);
				canvas.drawRect(pos[0] - marginY, pos[1] - marginY, pos[0] + marginY, pos[1] + marginY, arrowPaint);
				canvas.drawRect(pos[0] - marginY, pos[1] - marginY, pos[0] + marginY, pos[1] + marginY, anchorPaint);
			}
		}
	}

	@Override
	public final void write(JsonWriter writer) throws IOException {
		// The text object is always written, but its "text" key only when non-empty. fromJson
		// reads back text, height, color, typeface, font_family and both alignments from it.
		writer.name("uid").value(hashKey);
		writer.name("type").value("diamond");
		writer.name("x").value(getX());
		writer.name("y").value(getY());
		writer.name("width").value(getWidth());
		writer.name("height").value(getHeight());
		writer.name("roundr").value(roundRadius);
		writer.name("alpha").value(alpha);
		writer.name("z").value(zIndex);
		writer.name("snap").value(getAlignment());

		writer.name("line");
		writer.beginObject();
		writer.name("color").value(lineColor);
		writer.name("size").value(lineSize);
		writer.name("style").value(dashPatternString());
		writer.endObject();

		writer.name("fill");
		writer.beginObject();
		writer.name("color").value(fillColor);
		writer.name("style").value(fillStyle);
		writer.endObject();

		writer.name("text").beginObject();
			if (text != null && text.length() > 0) writer.name("text").value(text);
			writer.name("height").value(fontSize);
			writer.name("color").value(textColor);
			writer.name("typeface").value(typefaceStyle);
			writer.name("font_family").value(fontFamily);
			writer.name("align_horizontal").value(textAlign.toString());
			writer.name("align_vertial").value(textAlignVertical);
		writer.endObject();
	}

	@Override
	public final void setupPreferences(PreferencesActivity activity, boolean isText) {
		if (isText) activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
		else activity.addPreferencesFromResource(com.talrerex.gred.R.xml.diamond_object_prefs);
		PreferenceScreen root = activity.getPreferenceScreen();
		int count = root.getPreferenceCount();
		for (int i=0; i<count; i++) {

			Preference p = (Preference) root.getPreference(i);
			Log.d("pr", p.getKey());
			Log.d("pr", p.getClass().getSimpleName());
			if (p instanceof PreferenceGroup) {
				Log.d("pr", "group");
				PreferenceGroup pg = (PreferenceGroup)p;
				int psize = pg.getPreferenceCount();
				for (int j=0; j<psize; j++) {
					Log.d("pr", "   " + pg.getPreference(j).getKey());
					Preference p2 = pg.getPreference(j);
					Log.d("pr", p2.getClass().getSimpleName());
					if (p2 instanceof Preference && p2.getKey().contains("color")) {
						// color preferences keep their own summary
					} else
					if (p2 instanceof ListPreference) {
						p2.setSummary(((ListPreference) p2).getEntry());
					} else if (p2 instanceof Preference) {
						p2.setSummary((String) p2.getSharedPreferences().getString(p2.getKey(), ""));
					}
				}
			} else if (p instanceof ListPreference) {
				p.setSummary(((ListPreference) p).getEntry());
			} else if (p instanceof CheckBoxPreference) {

			} else if (p instanceof Preference && p.getKey().contains("color")) {
				// nothing
			} else if (p instanceof ColorPreference) {
				// nothing
			} else {
				p.setSummary((String) p.getSharedPreferences().getString(p.getKey(), ""));
			}
		}
	}

	@Override
	public final void setText(String s) {
		this.text = s;
		initPaints();
		setThickness(0);
	}

	public final void onTextUpdate(String s) {
		setText(s);
	}


	@Override
	public final void resize(int newWidth, int newHeight) {
		if (newWidth > 0 && newHeight > 0) {
			this.width = newWidth;
			this.height = newHeight;
		} else if (newWidth > 0 && newHeight == -1) {// scale to specified new width with saving proportions
			float k = (float)newWidth / (float)originalWidth;
			this.width = newWidth;
			this.height = (int)((float)originalHeight * k);
		} else if (newHeight > 0 && newWidth == -1) {// scale to specified new height with saving proportions
			float k = (float)newHeight / (float)originalHeight;
			this.height = newHeight;
			this.width = (int)((float)originalWidth * k);
		}

		if (width <= 4) width = 5;
		if (height <= 4) height = 5;

		initPaints();
		setThickness(0);
	}

	@Override
	public final Shape copy() {
		DiamondObject newObject = new DiamondObject(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex + 1, this.mapper);
		newObject.setFillColor(this.fillColor);
		newObject.setLineSize(this.lineSize);
		newObject.setLineColor(this.lineColor);
		newObject.setTextColor(this.textColor);
		newObject.setFillStyle(this.fillStyle);

		newObject.fontFamily = this.fontFamily;
		newObject.setTypefaceStyle(this.typefaceStyle);
		newObject.fontSize = this.fontSize;
		newObject.resize(this.width, this.height);
		newObject.onTextUpdate(this.text);
		newObject.setLineStyle(this.dashPatternString());
		newObject.setRoundRadius(this.roundRadius);
		newObject.setZIndex(zIndex);
		newObject.setAlpha(alpha);
		newObject.setThickness(0);
		return newObject;
	}

	@Override
	public final void setWidth(int delta) {
		int newWidth = getWidth();
		int newHeight = getHeight();
		float k1 = ((float)newHeight / (float)newWidth);

		newWidth += delta;
		if (this.isPico == 1) {	// change height to save proportions
			newHeight = (int)((float)newWidth * k1);
		}

		if (newWidth > 1 && newHeight > 1) {
			resize(newWidth, newHeight);
		}
	}

	@Override
	public final void setHeight(int delta) {
		int newWidth = getWidth();
		int newHeight = getHeight();
		float k1 = ((float)newWidth / (float)newHeight);

		newHeight += delta;
		if (this.isPico == 1) {	// change width to save proportions
			newWidth = (int)((float)newHeight * k1);
		}

		if (newWidth > 1 && newHeight > 1) {
			resize(newWidth, newHeight);
		}
	}

	@Override
	public final Segment getHandle(int pointIndex) {
		Segment segment = new Segment();

		int startPointIndex = -1;
		for (int i=0; i<points.size(); i++) {
			int[] point = (int[]) points.get(i);
			if (point[2] == pointIndex) { startPointIndex = i; break; }
		}

		int arrowPointIndex = -1;
		for (int i=startPointIndex + 1; i<points.size(); i++) {
			int[] point = (int[]) points.get(i);
			if (point[3] == 1) { arrowPointIndex = i; break; }
		}
		if (arrowPointIndex == -1) arrowPointIndex = 1;

		int itemp = arrowPointIndex;
		arrowPointIndex = startPointIndex;
		startPointIndex = itemp;

		getArrowPoints(startPointIndex, arrowPointIndex);
		segment.startIndex = startPointIndex;
		segment.endIndex = arrowPointIndex;
		int[] s = getArrowPoints(startPointIndex, arrowPointIndex);
		segment.startX = s[0];
		segment.startY = s[1];
		segment.endX = s[2];
		segment.endY = s[3];

		return segment;
	}

	@Override
	public final Segment getAnchor() {
		Segment segment = new Segment();
		int arrowPointIndex = -1, startPointIndex = -1;

		for (int i=1; i<points.size(); i++) {
			int[] point = (int[]) points.get(i);
			if (point[3] == 1) { arrowPointIndex = i; break; }
		}

		if (arrowPointIndex > 1) startPointIndex = arrowPointIndex - 1;
		else startPointIndex = points.size() - 1;

		segment.startIndex = arrowPointIndex;
		segment.endIndex = startPointIndex;
		int[] s = getArrowPoints(arrowPointIndex, startPointIndex);
		segment.startX = s[0];
		segment.startY = s[1];
		segment.endX = s[2];
		segment.endY = s[3];

		return segment;
	}

	@Override
	public final String toSvg() {
		StringBuffer sg = new StringBuffer();
		String alpha = "";
		if (this.alpha < 255) {
			float k = 1 / 255f * this.alpha;
			alpha = " fill-opacity=\"" + k + "\" stroke-opacity=\"" + k + "\"";
		}

		String pattern = null;
		if (dashPattern != null && dashPattern.length > 0) {
			pattern = "stroke-dasharray:";
			for (int i=0; i<dashPattern.length; i++) {
				pattern += dashPattern[i];
				if (i < dashPattern.length - 1) pattern += ",";
			}
			pattern += ";";
		}

		String key = hashKey;
		sg.append("<g id=\"diamond_" + key + "\" transform=\"translate(" + posX + "," + posY + ")\" " + alpha + ">");
		if (gradient != null && fillStyle == 1) {
			sg.append(ColorFormat.gradientDef(fillColor, "grad_" + hashKey));
			sg.append("\r\n");
		}

		// The outline runs through the four edge midpoints; each corner is cut back along its edges
		// by the round radius (at most half an edge) and bent with a curve, as draw's CornerPathEffect does.
		float hw = width / 2f, hh = height / 2f;
		float[][] v = { {0, hh}, {hw, 0}, {width, hh}, {hw, height} };
		float side = (float) Math.sqrt(hw * hw + hh * hh);
		// For a 120 by 80 box each edge is about 72.1, so radius 10 gives t of about 0.139 and
		// cuts 10 units from each corner.
		float t = (side > 0 && roundRadius > 0) ? Math.min(roundRadius, side / 2) / side : 0;
		StringBuilder d = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			float[] p = v[(i + 3) % 4], c = v[i], n = v[(i + 1) % 4];
			d.append(i == 0 ? "M " : " L ").append(c[0] + (p[0] - c[0]) * t).append(',').append(c[1] + (p[1] - c[1]) * t);
			if (t > 0) d.append(" Q ").append(c[0]).append(',').append(c[1]).append(' ')
					.append(c[0] + (n[0] - c[0]) * t).append(',').append(c[1] + (n[1] - c[1]) * t);
		}
		sg.append("<path d=\"" + d + " Z\"");
		sg.append(" style=\"");
		if (this.lineSize > 0) {
			sg.append("stroke-width:" + this.lineSize + "; ");
			sg.append("stroke:#" + ColorFormat.toHex(strokePaint.getColor()) + "; ");
			sg.append("stroke-linejoin:miter;");
			sg.append("stroke-linecap:round;");
		}
		if (fillStyle != 2 && (fillPaint.getStyle() == Paint.Style.FILL || fillPaint.getStyle() == Paint.Style.FILL)) {
			if (fillPaint.getShader() != null) {
				sg.append("fill:url(#grad_" + hashKey + ")");
				sg.append(";");
			} else {
				sg.append("fill:#" + ColorFormat.toHex(fillPaint.getColor()));
				sg.append(";");
			}
		} else sg.append("fill:none;");
		if (pattern != null) sg.append(pattern);
		sg.append("\"");

		sg.append("/>");

		// The layout is rebuilt at the unscaled size for the SVG text, then restored to the scaled
		// size so later draws are unaffected.
		textPaint.setTextSize(this.fontSize);
		if (text != null && text.length() > 0 && textLayout != null) {
			textLayout.setText(text, textPaint, textPadding);
			textLayout.getBounds();
			sg.append("<g transform=\"translate(" + (textAlign == Paint.Align.LEFT ? textMargin : textX) + "," + textY + ")\">");
			sg.append(textLayout.toSvg(fontFamily, typefaceStyle));
			sg.append("</g>");

			textPaint.setTextSize(this.scaledFontSize);
			textLayout.setText(text, textPaint, scaledTextPadding);
			textLayout.getBounds();
		}

		sg.append("</g>\r\n");
		return sg.toString();
	}

	@Override
	public final String getText() {
		return text;
	}

	@Override
	public final String nextUnit() {
		unitIndex++;
		if (unitIndex > 10) unitIndex = 1;

		String label = "";
		switch (unitIndex) {
		case 1: label = "1p"; unitValue = 1; isPico = 1; break;
		case 2: label = "2p"; unitValue = 2; isPico = 1; break;
		case 3: label = "10p"; unitValue = 10; isPico = 1; break;
		case 4: label = "20p"; unitValue = 20; isPico = 1; break;
		case 5: label = "100p"; unitValue = 100; isPico = 1; break;
		case 6: label = "1n"; unitValue = 1; isPico = 0; break;
		case 7: label = "2n"; unitValue = 2; isPico = 0; break;
		case 8: label = "10n"; unitValue = 10; isPico = 0; break;
		case 9: label = "20n"; unitValue = 20; isPico = 0; break;
		case 10: label = "100n"; unitValue = 100; isPico = 0; break;
		}
		return label;
	}
}
