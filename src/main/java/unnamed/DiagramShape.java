/*
 * A resizable rounded-rectangle diagram shape that can carry one small symbol at its top and up to
 * four along its bottom. fromJson rebuilds a shape from a stored JSON object, and copy clones one,
 * with its symbols, at an offset position. savePreferences writes the shape's fields into
 * SharedPreferences for an editing screen, setupPreferences fills that screen and shows current
 * values as summaries, and loadPreference applies edits back one key at a time. initialize creates
 * the four-slot bottomSymbols array and the two paints, fillPaint3 and strokePaint. fromJson,
 * loadPreference and copy hand those paints to FlowSymbol.obtain or fill that array, and
 * initialize also builds the outline, text area, symbol anchors and twelve connection points.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the twenty keys that savePreferences writes has a matching branch in loadPreference, so
 * a value edited on the preference screen comes back to the same field.
 */
public final class DiagramShape extends SymbolLine implements PreferenceConfigurable {

	/**
	 * Only clears keepAspectRatio; unlike the two other constructors it does not assign type.
	 */
	public DiagramShape() {
		keepAspectRatio = false;
	}

	/**
	 * Passes all style values to the superclass, then sets type to "bpmn.group".
	 */
	public DiagramShape(int posX, int posY, int width, int height, int zIndex,
			int lineSize, int roundRadius, int lineColor, String linePattern, int fillColor,
			int fillStyle, int fontColor, String text, DiagramSheet sheet) {
		super(posX, posY, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor,
				text, sheet);
		type = "bpmn.group";
		keepAspectRatio = false;
	}

	/**
	 * Geometry-only constructor used by fromJson and copy, which then set every style field
	 * themselves.
	 */
	private DiagramShape(int posX, int posY, int width, int height, int zIndex,
			DiagramSheet sheet) {
		super(posX, posY, width, height, zIndex, sheet);
		keepAspectRatio = false;
		type = "bpmn.group";
	}

	/**
	 * The keys x, y, width, height, z, alpha, type, line and fill are required; getInt, getString
	 * or getJSONObject throws JSONException when one is missing, which is printed and swallowed.
	 * The result is null if the failure comes before the shape is built, or a partly filled shape
	 * after. For example, a missing "line" object returns a shape that has its text and position
	 * but not the stored line or fill.
	 */
	public static DiagramShape fromJson(JSONObject json, DiagramSheet mapper) {

		DiagramShape diagramShape = null;

		try {
			int posX = json.getInt("x");
			int posY = json.getInt("y");
			int width = json.getInt("width");
			int height = json.getInt("height");
			int zIndex = json.getInt("z");
			int alpha = json.getInt("alpha");
			// optInt gives 0 when "roundr" is absent, so old data without it gets square corners.
			int roundRadius = json.optInt("roundr");
			String type = json.getString("type");
			// optString returns an empty string for a missing key, which is mapped to "center".
			String snap = json.optString("snap");
			if (snap.length() == 0) {
				snap = "center";
			}
			json.optInt("alpha");
			// The stored type then replaces the "bpmn.group" that the constructor set.
			diagramShape = new DiagramShape(posX, posY, width, height, zIndex, mapper);
			diagramShape.type = type;
			diagramShape.roundRadius = roundRadius;
			diagramShape.setAlignment(snap);
			diagramShape.setAlpha(alpha);

			// The text block is optional; missing entries fall back to optString's empty string
			// and optInt's 0.
			JSONObject textObject = json.optJSONObject("text");
			if (textObject != null) {
				String text = textObject.optString("text");
				String fontFamily = textObject.optString("font_family");
				int fontSize = textObject.optInt("height");
				int fontStyle = textObject.optInt("typeface");
				// Lower-casing lets a stored "CENTER" match the lower-case names that setTextAlign
				// receives elsewhere, such as "center".
				String textAlign = textObject.optString("align_horizontal").toLowerCase();
				int textAlignVertical = textObject.optInt("align_vertical");
				int fontColor = textObject.optInt("color");

				diagramShape.fontColor = fontColor;
				diagramShape.setFontSize(fontSize);
				diagramShape.setFontStyle(fontStyle);
				diagramShape.setTextAlign(textAlign);
				diagramShape.setFontFamily(fontFamily);
				diagramShape.textAlignVertical = textAlignVertical;
				diagramShape.setText(text);
			}

			// Line and fill are required objects, unlike text and bpmn.
			JSONObject lineObject = json.getJSONObject("line");
			int lineColor = lineObject.getInt("color");
			int lineSize = lineObject.getInt("size");
			String linePattern = lineObject.optString("style");
			// An empty or absent style keeps the pattern the shape already has instead of setting
			// an empty one.
			if (linePattern != null && linePattern.length() > 0) {
				diagramShape.setLinePattern(linePattern);
			}
			diagramShape.lineColor = lineColor;
			diagramShape.lineSize = lineSize;

			JSONObject fillObject = json.getJSONObject("fill");
			int fillColor = fillObject.getInt("color");
			int fillStyle = fillObject.getInt("style");
			diagramShape.fillColor = fillColor;
			diagramShape.setFillStyleIndex(fillStyle);
			// Called only after the line and fill fields hold their loaded values.
			diagramShape.rebuild();

			// "task" gives the top symbol's code (0 when absent), and each "bottom_symbols" entry
			// gives a bottom symbol's code. All of them are drawn with this shape's fillPaint3 and
			// strokePaint.
			JSONObject bpmnObject = json.optJSONObject("bpmn");
			if (bpmnObject != null) {
				diagramShape.topSymbol = FlowSymbol.obtain(
						bpmnObject.optInt("task"), diagramShape.fillPaint3,
						diagramShape.strokePaint);
				// obtain can return null here, so the resize is guarded.
				if (diagramShape.topSymbol != null) {
					diagramShape.topSymbol.shape.resize(16.0f, 16.0f);
				}

				JSONArray symbols = bpmnObject.optJSONArray("bottom_symbols");
				if (symbols != null) {
					// Entry i goes into slot i of the four-slot array created by initialize.
					for (int i = 0; i < symbols.length(); ++i) {
						diagramShape.bottomSymbols[i] = FlowSymbol.obtain(
								symbols.getInt(i),
								diagramShape.fillPaint3,
								diagramShape.strokePaint);
						diagramShape.bottomSymbols[i].shape.resize(16.0f, 16.0f);
					}
				}
			}

			// Resizing happens last, once all symbols are attached.
			diagramShape.resize(width, height);
			diagramShape.setThickness(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return diagramShape;
	}

	@Override
	public final void savePreferences(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("object_fill_color", this.fillColor);
		editor.putString("object_fill_style", this.getFillStyle());
		editor.putInt("object_font_color", this.fontColor);
		editor.putString("object_font_size", this.fontSize + "");
		editor.putString("object_text", this.text);
		editor.putString("object_font_family", this.fontFamily);
		editor.putString("object_font_style", this.fontStyle + "");
		editor.putString("object_text_align", this.getTextAlign());
		editor.putString("object_text_align_vertical",
				this.getTextAlignVertical());
		editor.putString("object_snapping", this.getAlignment());
		editor.putInt("object_line_color", this.lineColor);
		editor.putString("object_round_radius", this.roundRadius + "");
		editor.putString("object_line_size", this.lineSize + "");
		editor.putString("object_alpha", this.alpha + "");
		editor.putString("object_line_pattern", this.getLinePattern());
		// 0 stands for "no top symbol"; loadPreference maps 0 back to a null topSymbol.
		int state = this.topSymbol != null ? this.topSymbol.getType() : 0;
		editor.putString("bpmn_activity_type", state + "");
		// Defaults are written first and overwritten below only for symbols that are present. This
		// way a shape without bottom symbols stores "0" and false rather than leaving another
		// shape's values in the shared file.
		editor.putString("bpmn_activity_iteration", "0");
		editor.putBoolean("bpmn_activity_subprocess", false);
		editor.putBoolean("bpmn_activity_adhoc", false);
		editor.putBoolean("bpmn_activity_compensation", false);

		if (this.bottomSymbols != null) {
			for (int i = 0; i < this.bottomSymbols.length; ++i) {
				FlowSymbol symbol = this.bottomSymbols[i];
				if (symbol != null) {
					state = symbol.getType();
					// Codes 10 to 12 share the iteration key, so if two are present the later slot
					// wins: a 10 in slot 0 and a 12 in slot 2 store "12". Codes 13 to 15 set their
					// own flags, and any other code writes nothing.
					switch (state) {
					case 10:
					case 11:
					case 12:
						editor.putString("bpmn_activity_iteration", state + "");
						break;
					case 13:
						editor.putBoolean("bpmn_activity_subprocess", true);
						break;
					case 14:
						editor.putBoolean("bpmn_activity_adhoc", true);
						break;
					case 15:
						editor.putBoolean("bpmn_activity_compensation", true);
						break;
					}
				}
			}
		}

		// commit writes synchronously, so the values are on disk when this returns.
		editor.commit();
	}

	@Override
	public final void loadPreference(SharedPreferences preferences, String key) {
		
		if (key.equals("object_fill_color")) {
			this.fillColor = preferences.getInt(key, 16777215);
		} else if (key.equals("object_fill_style")) {
			this.setFillStyle(preferences.getString(key, "solid"));
		} else if (key.equals("object_font_color")) {
			this.fontColor = preferences.getInt(key, 16777215);
		} else if (key.equals("object_line_color")) {
			this.lineColor = preferences.getInt(key, 16777215);
		} else if (key.equals("object_text")) {
			this.setText(preferences.getString(key, (String) null));
		} else if (key.equals("object_font_family")) {
			this.setFontFamily(preferences.getString(key, "sans-serif"));
			// Font family, size and style changes are followed by layoutText so the text is
			// measured again; the other text keys do not call it.
			this.layoutText();
		} else if (key.equals("object_font_size")) {
			this.setFontSize(Integer.parseInt(preferences.getString(key, "24")));
			this.layoutText();
		} else if (key.equals("object_font_style")) {
			this.setFontStyle(Integer.parseInt(preferences.getString(key, "0")));
			this.layoutText();
		} else if (key.equals("object_round_radius")) {
			this.roundRadius = Integer.parseInt(preferences.getString(key, "10"));
		} else if (key.equals("object_line_size")) {
			this.lineSize = Integer.parseInt(preferences.getString(key, "1"));
		} else if (key.equals("object_text_align")) {
			this.setTextAlign(preferences.getString(key, "center"));
		} else if (key.equals("object_text_align_vertical")) {
			this.setTextAlignVertical(preferences.getString(key, "center"));
		} else if (key.equals("object_snapping")) {
			this.setAlignment(preferences.getString(key, "center"));
		} else if (key.equals("object_line_pattern")) {
			this.setLinePattern(preferences.getString(key, "solid"));
		} else if (key.equals("object_alpha")) {
			// Unlike the other numeric keys, alpha falls back to 255 both when the text is not a
			// number and when it lies outside 0..255. For example, "300" becomes 255 and "abc"
			// becomes 255.
			int alpha;
			try {
				alpha = Integer.parseInt(preferences.getString(key, "255"));
			} catch (NumberFormatException e) {
				alpha = 255;
			}
			if (alpha > 255 || alpha < 0) {
				alpha = 255;
			}
			this.setAlpha(alpha);
		} else if (key.equals("bpmn_activity_type")) {
			// "0" removes the top symbol; any other code obtains a fresh symbol sized 16 by 16
			// with this shape's paints.
			int state = Integer.parseInt(preferences.getString(key, "0"));
			if (state == 0) {
				this.topSymbol = null;
			} else {
				this.topSymbol = FlowSymbol
						.obtain(state, this.fillPaint3, this.strokePaint);
				this.topSymbol.shape.resize(16.0f, 16.0f);
			}
		} else if (key.equals("bpmn_activity_iteration")) {
			// 0 means no iteration marker and is passed with false; the codes 10, 11 and 12
			// written by savePreferences are passed with true.
			int state = Integer.parseInt(preferences.getString(key, "0"));
			if (state == 0) {
				this.setBottomSymbol(state, false);
			} else {
				this.setBottomSymbol(state, true);
			}
		} else if (key.equals("bpmn_activity_subprocess")) {
			// The three flags map to the fixed codes 13, 14 and 15, matching the switch in
			// savePreferences.
			this.setBottomSymbol(13, preferences.getBoolean(key, false));
		} else if (key.equals("bpmn_activity_adhoc")) {
			this.setBottomSymbol(14, preferences.getBoolean(key, false));
		} else if (key.equals("bpmn_activity_compensation")) {
			this.setBottomSymbol(15, preferences.getBoolean(key, false));
		}

		// Runs after every key, including unrecognized ones.
		this.setThickness(0);
	}

	@Override
	public final void setupPreferences(PreferencesActivity activity, boolean textOnly) {
		if (textOnly) {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
		} else {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_task_object_prefs);
		}

		// For list preferences the summary is the visible entry, not the stored value. Check boxes
		// keep their own summary.
		PreferenceScreen screen = activity.getPreferenceScreen();
		int count = screen.getPreferenceCount();
		for (int i = 0; i < count; ++i) {
			Preference preference = screen.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				PreferenceGroup group = (PreferenceGroup) preference;

				int childCount = group.getPreferenceCount();
				for (int j = 0; j < childCount; ++j) {
					Preference child = group.getPreference(j);
					// Keys containing "color" are skipped because those values are stored with
					// putInt, and SharedPreferences.getString throws ClassCastException on an int
					// value.
					if (!(child instanceof Preference)
							|| !((Preference) child).getKey().contains("color")) {
						if (!(child instanceof CheckBoxPreference)) {
							if (child instanceof ListPreference) {
								child.setSummary(((ListPreference) child).getEntry());
							} else if (child instanceof Preference) {
								child.setSummary(child.getSharedPreferences()
										.getString(child.getKey(), ""));
							}
						}
					}
				}
			} else if (preference instanceof ListPreference) {
				// Top-level preferences get the same summary rules as group children.
				preference.setSummary(((ListPreference) preference).getEntry());
			} else if (!(preference instanceof CheckBoxPreference)) {
				if (!(preference instanceof Preference)
						|| !((Preference) preference).getKey().contains("color")) {
					if (!(preference instanceof ColorPreference)) {
						preference.setSummary(preference.getSharedPreferences().getString(
								preference.getKey(), ""));
					}
				}
			}
		}

	}

	@Override
	public final Shape copy() {
		DiagramShape shape = new DiagramShape(this.posX - 30,
				this.posY + 30, this.width, this.height, this.zIndex,
				this.mapper);
		shape.geometry.scaleTo(this.width, this.height);
		shape.fillColor = this.fillColor;
		shape.setFillStyle(this.getFillStyle());
		shape.setAlpha(this.alpha);
		shape.roundRadius = this.roundRadius;
		// A TextLabel is created only when there is text to render.
		if (this.text != null && this.text.length() > 0) {
			shape.textRenderer = new TextLabel();
		}

		shape.setFontSize(this.fontSize);
		shape.setFontStyle(this.fontStyle);
		shape.setFontFamily(this.fontFamily);
		shape.setTextAlignVertical(this.getTextAlignVertical());
		shape.setTextAlign(this.getTextAlign());
		shape.resize(this.width, this.height);
		shape.setText(this.text);
		shape.setZIndex(this.zIndex);
		shape.fontColor = this.fontColor;
		shape.lineSize = this.lineSize;
		shape.lineColor = this.lineColor;
		shape.padding = this.padding;
		shape.setLinePattern(this.getLinePattern());
		shape.rebuild();
		// Symbols are copied through FlowSymbol.copy and keep their slot index; empty slots stay
		// empty.
		if (this.topSymbol != null) {
			shape.topSymbol = this.topSymbol.copy();
		}

		if (this.bottomSymbols != null) {
			for (int i = 0; i < this.bottomSymbols.length; ++i) {
				FlowSymbol symbol = this.bottomSymbols[i];
				if (symbol != null) {
					shape.bottomSymbols[i] = symbol.copy();
				}
			}
		}

		// A second resize after the symbols are attached, matching the last steps of fromJson.
		shape.resize(this.width, this.height);
		shape.setThickness(0);
		return shape;
	}

	@Override
	public final void initialize() {
		// Four bottom slots; fromJson and copy index into this array directly.
		this.bottomSymbols = new FlowSymbol[4];
		this.strokePaint = new Paint(this.linePaint);
		this.strokePaint.setStrokeWidth(1.0f);
		this.strokePaint.setColor(this.lineColor);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.fillPaint3 = new Paint(this.fillPaint);
		this.fillPaint3.setStyle(Paint.Style.FILL);
		this.fillPaint3.setColor(this.fillColor);
		this.fillPaint3.setAntiAlias(true);
		// The control points sit 5.5228 units along each tangent, the usual cubic approximation of
		// a quarter circle of radius 10: 10 − 5.5228 = 4.4772.
		PathBuilder outline = new PathBuilder();
		this.geometry.addPaint(this.fillPaint);
		this.geometry.addPaint(this.linePaint);
		// rounded rectangle of 100 x 60 with corner radius 10
		outline.addLine(10.0f, 0.0f, 90.0f, 0.0f, new byte[0]);
		// Each corner curve starts where the previous line ends, so the path closes without gaps.
		outline.addCurve(90.0f, 0.0f, 95.52285f, 0.0f, 100.0f, 4.4771523f, 100.0f, 10.0f,
				new byte[0]);
		outline.addLine(100.0f, 10.0f, 100.0f, 50.0f, new byte[0]);
		outline.addCurve(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f,
				new byte[0]);
		outline.addLine(90.0f, 60.0f, 10.0f, 60.0f, new byte[0]);
		outline.addCurve(10.0f, 60.0f, 4.4771523f, 60.0f, 0.0f, 55.522846f, 0.0f, 50.0f,
				new byte[0]);
		outline.addLine(0.0f, 50.0f, 0.0f, 10.0f, new byte[0]);
		outline.addCurve(0.0f, 10.0f, 0.0f, 4.4771523f, 4.4771523f, 0.0f, 10.0f, 0.0f,
				new byte[0]);
		outline.setMode(0);
		float[] size = outline.computeSize();
		outline.setSize(size[0], size[1]);
		this.geometry.addPath(0.0f, 0.0f, outline);
		// The border repeats the outline point for point and reuses the outline's measured size,
		// but is registered through addBorderPath with mode 1.
		PathBuilder border = new PathBuilder();
		border.addLine(10.0f, 0.0f, 90.0f, 0.0f, new byte[0]);
		border.addCurve(90.0f, 0.0f, 95.52285f, 0.0f, 100.0f, 4.4771523f, 100.0f, 10.0f,
				new byte[0]);
		border.addLine(100.0f, 10.0f, 100.0f, 50.0f, new byte[0]);
		border.addCurve(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f,
				new byte[0]);
		border.addLine(90.0f, 60.0f, 10.0f, 60.0f, new byte[0]);
		border.addCurve(10.0f, 60.0f, 4.4771523f, 60.0f, 0.0f, 55.522846f, 0.0f, 50.0f,
				new byte[0]);
		border.addLine(0.0f, 50.0f, 0.0f, 10.0f, new byte[0]);
		border.addCurve(0.0f, 10.0f, 0.0f, 4.4771523f, 4.4771523f, 0.0f, 10.0f, 0.0f,
				new byte[0]);
		border.setSize(size[0], size[1]);
		border.setMode(1);
		border.computeSize();
		this.geometry.addBorderPath(border);
		// The text box spans from (20, 20) to (80, 40), leaving a 20-unit margin on each side of
		// the 100 by 60 box.
		PathBuilder textArea = new PathBuilder();
		byte[] startFlags = new byte[] { 1, 4 };
		textArea.addPoint(20.0f, 20.0f, startFlags);
		textArea.addPoint(80.0f, 40.0f, new byte[] { 2, 5 });
		textArea.setSize(size[0], size[1]);
		textArea.setMode(-1);
		textArea.computeSize();
		this.geometry.addTextArea(0.0f, 0.0f, textArea);
		// The top symbol anchors at (5, 5), inside the rounded corner.
		PathBuilder topPoints = new PathBuilder();
		topPoints.addPoint(5.0f, 5.0f, startFlags);
		topPoints.setSize(size[0], size[1]);
		topPoints.setMode(-1);
		topPoints.computeSize();
		this.topSymbolPoints = topPoints;
		this.geometry.addPath(0.0f, 0.0f, topPoints);
		// The bottom symbols anchor at (42, 40).
		PathBuilder bottomPoints = new PathBuilder();
		bottomPoints.addPoint(42.0f, 40.0f, new byte[] { 3, 5 });
		bottomPoints.setSize(size[0], size[1]);
		bottomPoints.setMode(-1);
		bottomPoints.computeSize();
		this.bottomSymbolPoints = bottomPoints;
		this.geometry.addPath(0.0f, 0.0f, bottomPoints);
		this.geometry.layout();
		size = this.geometry.getSize();
		// The int casts drop fractions, so a measured 100.4 scales to 100.
		this.geometry.scaleTo(((int) size[0]), ((int) size[1]));
		float[] bounds = this.geometry.getSize();
		// three connection points on each side of the shape
		PathBuilder connectors = new PathBuilder();
		// Half the width. For a 100 by 60 box mid is 50, and the top points sit at x = 35, 50 and
		// 65 on y = 0, numbered 1 to 3.
		int mid = ((int) bounds[0]) >> 1;
		byte[] leftFlags = new byte[2];
		leftFlags[0] = 1;
		byte[] flags = new byte[2];
		flags[1] = 4;
		connectors.addPoint(((float) (mid - 15)), 0.0f, flags);
		this.addSymbolPoint(mid - 15, 0, 1, 0);
		connectors.addPoint(((float) mid), 0.0f, new byte[] { 3, 4 });
		this.addSymbolPoint(mid, 0, 2, 0);
		byte[] flags2 = new byte[2];
		flags2[1] = 4;
		connectors.addPoint(((float) (mid + 15)), 0.0f, flags2);
		this.addSymbolPoint(mid + 15, 0, 3, 1);
		// Half the height. The right points sit at x = 100, y = 15, 30 and 45, numbered 4 to 6.
		// The bottom points then run back at x = 65, 50 and 35 on y = 60, numbered 7 to 9.
		int edge = ((int) (bounds[1] / 2.0f));
		flags = new byte[2];
		flags[0] = 2;
		connectors.addPoint(bounds[0], ((float) (edge - 15)), flags);
		this.addSymbolPoint(((int) bounds[0]), edge - 15, 4, 0);
		connectors.addPoint(bounds[0], ((float) edge), new byte[] { 2, 3 });
		this.addSymbolPoint(((int) bounds[0]), edge, 5, 0);
		flags2 = new byte[2];
		flags2[0] = 2;
		connectors.addPoint(bounds[0], ((float) (edge + 15)), flags2);
		this.addSymbolPoint(((int) bounds[0]), edge + 15, 6, 1);
		edge = ((int) bounds[1]);
		flags = new byte[2];
		flags[1] = 5;
		connectors.addPoint(((float) (mid + 15)), ((float) edge), flags);
		this.addSymbolPoint(mid + 15, edge, 7, 0);
		connectors.addPoint(((float) mid), ((float) edge), new byte[] { 3, 5 });
		this.addSymbolPoint(mid, edge, 8, 0);
		flags2 = new byte[2];
		flags2[1] = 5;
		connectors.addPoint(((float) (mid - 15)), ((float) edge), flags2);
		this.addSymbolPoint(mid - 15, edge, 9, 1);
		// The left side reuses mid as half the height, 30 for a 60-high box. Its points go upward,
		// y = 45, 30 and 15, numbered 10 to 12, so the numbering runs clockwise around the shape.
		mid = edge >> 1;
		connectors.addPoint(0.0f, ((float) (mid + 15)), leftFlags);
		this.addSymbolPoint(0, mid + 15, 10, 0);
		connectors.addPoint(0.0f, ((float) mid), leftFlags);
		this.addSymbolPoint(0, mid, 11, 0);
		connectors.addPoint(0.0f, ((float) (mid - 15)), leftFlags);
		this.addSymbolPoint(0, mid - 15, 12, 1);
		connectors.computeSize();
		connectors.setSize(bounds[0], bounds[1]);
		this.geometry.addConnectorPath(connectors);
		// Scales to the design bounds first, then to the shape's real size, so the connectors
		// added above are scaled together with the outline.
		this.geometry.scaleTo((int) bounds[0], (int) bounds[1]);
		this.geometry.getSize();
		this.geometry.scaleTo(this.width, this.height);
		// Gives the shape a non-solid default pattern; a style from JSON or the
		// object_line_pattern preference replaces it through the same setter.
		this.setLinePattern("pattern(6,6,1,6)");
	}
}
