/*
 * Builds a diagram shape drawn as a filled 20 by 13.34 rectangle with an outline and a V-shaped
 * flap, and keeps its properties in step with JSON and SharedPreferences. The two building
 * constructors run initShape, which assembles the outline paths, the symbol placement points and
 * four edge-midpoint connection points, then sizes the geometry to the shape's width and height.
 * fromJson and copy use the private constructor and then set style fields one by one.
 * savePreferences writes every editable property at once, while loadPreference applies one key per
 * call, so the preference screen prepared by setupPreferences can push single changes back into
 * the shape.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestMessageArtifact extends SymbolText implements Drawable, PreferenceConfigurable {
	/**
	 * Only sets keepAspectRatio; initShape is not called here, so geometry and the paint setup it
	 * does are left as they are.
	 */
	public RequestMessageArtifact() {
		keepAspectRatio = true;
	}
	/**
	 * The two trailing super arguments are passed as 0 and null; type is set before initShape,
	 * which needs the size fields that super has already filled.
	 */
	public RequestMessageArtifact(int x, int y, int w, int h, int z, int lineSize, int roundRadius,
			int lineColor, String linePattern, int fillColor, int fillStyle, DiagramSheet context) {
		super(x, y, w, h, z, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, 0, null, context);

		type = "bpmn.artifact.requestmessage";
		keepAspectRatio = true;

		initShape();
	}
	/**
	 * Used by fromJson and copy, which set colors, text and line style themselves after
	 * construction.
	 */
	private RequestMessageArtifact(int x, int y, int w, int h, int z, DiagramSheet context) {
		super(x, y, w, h, z, context);
		keepAspectRatio = true;
		type = "bpmn.artifact.requestmessage";
		initShape();
	}
	/**
	 * Expects strokePaint and fillPaint4 to exist already, since it only restyles them; they are
	 * the paints later handed to the top symbol.
	 */
	private void initShape()  {

		geometry = new ShapePath();
		strokePaint.setStrokeWidth(symbolStrokeWidth);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint4.setStyle(Paint.Style.FILL);
		fillPaint4.setColor(fillColor);
		fillPaint4.setAntiAlias(true);

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);

		// Filled body (mode 0): a rectangle 20 wide and 13.34 tall from 84.5,41.83; the point
		// returned by close becomes the end point of all three outline paths.
		PathBuilder path2 = new PathBuilder();
		path2.parse("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
		path2.setMode(0);
		float[] prevPoint = path2.close();
		path2.setEnd(prevPoint[0], prevPoint[1]);
		geometry.addSegment(0, 0, path2);

		// The same rectangle again in mode 1, added with addPath instead of addSegment, so its
		// outline is drawn apart from the filled body.
		PathBuilder path3 = new PathBuilder();
		path3.parse("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
		path3.setMode(1);
		path3.setEnd(prevPoint[0], prevPoint[1]);
		geometry.addPath(path3);

		// The flap runs from the top-left corner 10 right and 6.67 down to the middle, then back
		// up to the top-right corner.
		PathBuilder path5 = new PathBuilder();
		path5.parse("m 84.5,41.83 10,6.67 10,-6.67");
		path5.setEnd(prevPoint[0], prevPoint[1]);
		path5.setMode(1);
		geometry.addSegment(0, 0, path5);

		geometry.close();

		// Everything after this is laid out in the 35 by 24 box read back from the geometry.
		geometry.setSize(35, 24);
		float[] s = geometry.getSize();
		PathBuilder path = new PathBuilder();
		path.setPoint(12, 12, null);
		path.setPoint(24, 24, null);
		path.setEnd(s[0], s[1]);
		path.setMode(-1);
		geometry.addHandle(0, 0, path);

		// Kept in topSymbolPoints so the top symbol can be positioned from it.
		PathBuilder handle = new PathBuilder();
		handle.setPoint(5, 5, new byte[]{1, 4});
		handle.setEnd(s[0], s[1]);
		handle.setMode(-1);
		this.topSymbolPoints = handle;
		geometry.addSegment(0, 0, handle);

		PathBuilder marker = new PathBuilder();
		// With s = 35 by 24 this point is 35/2 - 5 = 12.5 across and 24 - 12 = 12 down.
		marker.setPoint(s[0] / 2 - 5, s[1] - 12, new byte[]{3, 5});
		marker.setEnd(s[0], s[1]  );
		marker.setMode(-1);
		this.bottomSymbolPoints = marker;
		geometry.addSegment(0, 0, marker);

		// connection points at the middle of each edge
		PathBuilder anchors = new PathBuilder();
		anchors.setPoint(s[0] / 2, 0, null);
		// Each midpoint is also registered through addPoint with an index from 1 to 4, clockwise
		// from the top; the int casts turn 17.5 into 17 here, while the anchor path keeps 17.5.
		addPoint((int)(s[0] / 2), 0, 1, 0);

		anchors.setPoint(s[0], s[1] / 2, null);
		addPoint((int)s[0], (int)(s[1] / 2), 2, 0);

		anchors.setPoint(s[0] / 2, s[1], null);
		addPoint((int)(s[0] / 2), (int)s[1], 3, 0);

		anchors.setPoint(0, s[1] / 2, null);
		addPoint(0, (int)(s[1] / 2), 4, 0);

		anchors.close();
		anchors.setEnd(s[0], s[1]);

		geometry.appendHandle(anchors);

		// Brought first to the 35 by 24 base size and then to the width and height the constructor
		// received through super.
		geometry.resizeTo((int)s[0], (int)s[1]);
		geometry.getSize();
		geometry.resizeTo(width, height);
	}
	/**
	 * Returns null if a required key read before construction is missing; if "line" or "fill" is
	 * missing, the partly set object is returned, because the JSONException is caught and only
	 * printed.
	 */
	public static RequestMessageArtifact fromJson(JSONObject data, DiagramSheet context) {
		RequestMessageArtifact obj = null;

		try {
			int x = data.getInt("x");
			int y = data.getInt("y");
			int w = data.getInt("width");
			int h = data.getInt("height");
			int z = data.getInt("z");
			int alpha = data.getInt("alpha");
			int roundr = data.optInt("roundr");
			String type = data.getString("type");
			String snap = data.optString("snap");
			data.optInt("object_type");

			// An empty or absent "snap" falls back to center alignment.
			if (snap.length() == 0)
				snap = "center";

			data.optInt("alpha");


			obj = new RequestMessageArtifact(x, y, w, h, z, context);
			obj.type = type;
			obj.roundRadius = roundr;
			obj.setAlignment(snap);
			obj.setAlpha(alpha);

			// The text block is optional; without it the label keeps the constructor defaults.
			JSONObject text = data.optJSONObject("text");
			if (text != null) {
				String textStr = text.optString("text");
				String font = text.optString("font_family");
				int font_height = text.optInt("height");
				int typeface = text.optInt("typeface");
				String label_position = text.optString("label_position");
				String align = text.optString("align_horizontal").toLowerCase();
				text.optInt("align_vertical");
				int color = text.optInt("color");
				obj.fontColor = color;
				obj.setFontSize(font_height);
				obj.setFontStyle(typeface);
				obj.setTextAlign(align);
				obj.setFontFamily(font);
				obj.setPosition(label_position);
				obj.setText(textStr);
			}

			JSONObject line= data.getJSONObject("line");
			int line_color = line.getInt("color");
			int line_size = line.getInt("size");
			String line_style = line.optString("style");

			// An empty style leaves the pattern the constructor set.
			if (line_style != null && line_style.length() > 0)
				obj.setLinePattern(line_style);

			obj.lineColor = line_color;
			obj.lineSize = line_size;

			JSONObject fill = data.getJSONObject("fill");
			int fill_color= fill.getInt("color");
			int fill_style = fill.getInt("style");
			obj.fillColor = fill_color;
			obj.setFillStyleIndex(fill_style);

			// Rebuilt after colors and fill style are set, so the geometry picks them up before
			// the symbol is added and the final resize is done.
			obj.rebuild();

			JSONObject symbolJs = data.optJSONObject("bpmn");
			if (symbolJs != null) {
				// The symbol shares fillPaint4 and strokePaint, so it is drawn in this shape's
				// fill and line colors at a fixed 10 by 10.
				obj.topSymbol = FlowSymbol.obtain(symbolJs.optInt("symbol"), obj.fillPaint4, obj.strokePaint);
				if (obj.topSymbol != null) {
					if (obj.topSymbol.getType() != 36)
						obj.topSymbol.getType();
					obj.topSymbol.shape.setSize(10, 10);

				}
			}


			obj.resize(w, h);
			obj.setThickness(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	@Override
	public final void savePreferences(SharedPreferences p) {
		SharedPreferences.Editor editor = p.edit();

		editor.putInt("object_fill_color", fillColor);
		editor.putString("object_fill_style", getFillStyle());
		editor.putInt("object_font_color", fontColor);
		editor.putString("object_font_size", "" + fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family", fontFamily);
		editor.putString("object_font_style", "" + fontStyle);
		editor.putString("object_text_align", getTextAlign());
		editor.putString("object_snapping", getAlignment());
		editor.putInt("object_line_color", lineColor);
		editor.putString("object_round_radius", "" + roundRadius);
		editor.putString("object_line_size", "" + lineSize);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", getLinePattern());
		editor.putString("object_label_position", getLabelPosition());

		editor.putString("bpmn_activity_type", "" + (topSymbol != null ? topSymbol.getType() : 0));

		editor.commit();
	}
	@Override
	public final void loadPreference(SharedPreferences p, String key) {
		if (key.equals("object_fill_color")) {
			fillColor = p.getInt(key, 0xFFFFFF);
		} else if (key.equals("object_fill_style")) {
			setFillStyle(p.getString(key, "solid"));
		} else if (key.equals("object_font_color")) {
			fontColor = p.getInt(key, 0xFFFFFF);
		} else if (key.equals("object_line_color")) {
			lineColor = p.getInt(key, 0xFFFFFF);
		} else if (key.equals("object_text")) {
			String text = p.getString(key, null);
			setText(text);
		} else if (key.equals("object_font_family")) {
			String fff = p.getString(key, "sans-serif");
			setFontFamily(fff);
			layoutText();
		} else if (key.equals("object_font_size")) {
			String fontSize_str = p.getString(key, "24");
			int fontSize = Integer.parseInt(fontSize_str);

			setFontSize(fontSize);
			layoutText();
		} else if (key.equals("object_font_style")) {
			String fontStyle_str = p.getString(key, "0");
			int fs = Integer.parseInt(fontStyle_str);
			setFontStyle(fs);
			layoutText();
		} else if (key.equals("object_round_radius")) {
			String roundRadius_str = p.getString(key, "10");
			roundRadius = Integer.parseInt(roundRadius_str);
		} else if (key.equals("object_line_size")) {
			String lineSize_str = p.getString(key, "1");
			lineSize = Integer.parseInt(lineSize_str);
		} else if (key.equals("object_text_align")) {
			String text = p.getString(key, "center");
			setTextAlign(text);
		} else if (key.equals("object_text_align_vertical")) {
			String text = p.getString(key, "center");
			setTextAlignVertical(text);
		} else if (key.equals("object_snapping")) {
			String text = p.getString(key, "center");
			setAlignment(text);
		} else if (key.equals("object_line_pattern")) {
			String style = p.getString(key, "solid");
			setLinePattern(style);
		} else if (key.equals("object_alpha")) {
			String alpha = p.getString(key, "255");
			// Unparsable text keeps 255, and any value outside 0 to 255 is clamped to 255, so
			// "300" gives 255.
			int a = 255;
			try {
				a = Integer.parseInt(alpha);
			} catch (NumberFormatException e) {
			}
			if (a > 255 || a < 0)
				a = 255;
			setAlpha(a);
		} else if (key.equals("bpmn_activity_type")) {
			String text = p.getString(key, "0");
			int type = Integer.parseInt(text);
			// Type 0 clears the symbol; any other type gets a fresh 10 by 10 symbol using this
			// shape's paints.
			if (type == 0)
				topSymbol = null;
			else {
				topSymbol = FlowSymbol.obtain(type, fillPaint4, strokePaint);
				topSymbol.shape.setSize(10, 10);
			}
		} else if (key.equals("object_label_position")) {
			String text = p.getString(key, "bottom");
			setPosition(text);
		}

		setThickness(0);
	}

	@Override
	public final void setupPreferences(PreferencesActivity activity, boolean isTextObject) {
		if (isTextObject)
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_text_object_prefs);
		else
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_artifact_object_prefs);

		PreferenceScreen ps = activity.getPreferenceScreen();
		int count = ps.getPreferenceCount();

		for (int j=0; j<count; j++) {
			Preference pref = ps.getPreference(j);
			if (pref instanceof PreferenceGroup) {
				PreferenceGroup pg = (PreferenceGroup)pref;
				int pccount = pg.getPreferenceCount();
				for (int i=0; i<pccount; i++) {
					Preference child = pg.getPreference(i);
					if (child instanceof Preference && child.getKey().contains("color"))
					{

					} else
					if (child instanceof CheckBoxPreference)
					{

					} else if (child instanceof ListPreference) {
						child.setSummary(((ListPreference)child).getEntry());
					} else if (child instanceof Preference){
						SharedPreferences p = child.getSharedPreferences();
						child.setSummary(p.getString(child.getKey(), ""));
					}
				}
			} else {
				if (pref instanceof ListPreference) {
					pref.setSummary(((ListPreference)pref).getEntry());
				} else if (pref instanceof CheckBoxPreference)
				{

				} else if (pref instanceof Preference && pref.getKey().contains("color"))
				{

				} else if (pref instanceof ColorPreference)
				{

				} else {
					SharedPreferences p = pref.getSharedPreferences();
					pref.setSummary(p.getString(pref.getKey(), ""));
				}
			}
		}
	}

	@Override
	public final Shape copy() {
		RequestMessageArtifact no = new RequestMessageArtifact(posX - 30, posY + 30, width, height, zIndex, mapper);
		no.geometry.resizeTo(width, height);
		no.fillColor = fillColor;
		no.setFillStyle(getFillStyle());
		no.setAlpha(alpha);
		no.roundRadius = roundRadius;
		if (text != null && text.length() > 0)
			no.textRenderer = new TextLabel();
		no.setFontSize(fontSize);
		no.setFontStyle(fontStyle);
		no.setFontFamily(fontFamily);
		no.setPosition(getLabelPosition());
		no.setTextAlign(getTextAlign());
		no.resize(width, height);
		no.setText(text);
		no.setZIndex(zIndex);
		no.fontColor = fontColor;
		no.lineSize = lineSize;
		no.lineColor = lineColor;
		no.container = container;
		no.setLinePattern(getLinePattern());
		no.rebuild();

		// Symbols are duplicated through their own copy methods, so the new shape does not reuse
		// this shape's symbol objects.
		if (topSymbol != null)
			no.topSymbol = topSymbol.copy();

		if (bottomSymbol != null)
			no.bottomSymbol = bottomSymbol.copy();

		no.resize(width, height);

		no.setThickness(0);

		return no;
	}

	@Override
	public final void initialize() {
		geometry = new ShapePath();
		strokePaint = new Paint(linePaint);

		strokePaint.setStrokeWidth(symbolStrokeWidth);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint4 = new Paint(fillPaint);
		fillPaint4.setStyle(Paint.Style.FILL);
		fillPaint4.setColor(fillColor);
		fillPaint4.setAntiAlias(true);
	}
}
