/*
 * Defines a diagram shape drawn as two nested rounded rectangles, with an optional symbol anchored
 * near its top-left corner and a four-slot row of symbols near its bottom, and moves its settings
 * among JSON, SharedPreferences and a preference screen. fromJson builds a shape from saved JSON.
 * savePreferences writes the current settings to preferences for editing, setupPreferences loads
 * the editor screen and fills in its summaries, and loadPreference applies one changed key back
 * onto the shape and refreshes it. initialize builds the outline paths, symbol anchors and twelve
 * connection points, and every FlowSymbol in this class is obtained with the fillPaint3 and
 * strokePaint it creates.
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
import com.talrerex.gred.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both non-default constructors tag the shape with the type "bpmn.transaction"; fromJson may then
 * overwrite that tag with the stored one.
 */
public final class TransactionObject extends SymbolLine implements PreferenceConfigurable {

	public TransactionObject() {
	}

	/**
	 * Hands all styling to SymbolLine in one call, so the shape is fully styled once construction
	 * returns.
	 */
	public TransactionObject(int x, int y, int w, int h, int z,
			int linesize, int radius, int linecolor, String linepattern,
			int fillcolor, int fillstyle, int fontcolor, String text, DiagramSheet mapper) {

		super(x,
				y, w, h, z, linesize, radius, linecolor, linepattern, fillcolor, fillstyle, fontcolor, text, mapper);

		type = "bpmn.transaction";

	}

	/**
	 * Bare constructor used by fromJson and copy, which set fill, line, text and symbols
	 * themselves afterwards.
	 */
	private TransactionObject(int x, int y, int w, int h, int z, DiagramSheet mapper) {
		super(x, y, w, h, z, mapper);
		type = "bpmn.transaction";
	}

	/**
	 * Every field read before the constructor call is required, so a missing one returns null. A
	 * required "line" or "fill" that is missing throws after the object exists, so the partly
	 * configured object is returned without rebuild, resize or refresh. For example, JSON without
	 * "fill" yields an object with its text and line set but its fill still at the constructor's
	 * values.
	 */
	public static TransactionObject fromJson(JSONObject json, DiagramSheet mapper) {
		TransactionObject object = null;
		try {
			int x = json.getInt("x");
			int y = json.getInt("y");
			int w = json.getInt("width");
			int h = json.getInt("height");
			int z = json.getInt("z");
			int alpha = json.getInt("alpha");
			int r = json.optInt("roundr");
			String type = json.getString("type");
			// optString gives "" for an absent key, so a shape saved without "snap" snaps to
			// "center".
			String snapping = json.optString("snap");
			if (snapping.length() == 0)
				snapping = "center";

			json.optInt("alpha");

			object = new TransactionObject(x, y, w, h, z, mapper);
			// The stored type replaces the "bpmn.transaction" tag that the constructor set.
			object.type = type;
			object.roundRadius = r;
			object.setAlignment(snapping);
			object.setAlpha(alpha);

			// Text settings are optional; optString returns "" rather than null, so the
			// toLowerCase call gets a string even when the key is absent.
			JSONObject txtDef = json.optJSONObject("text");
			if (txtDef != null) {
				String text = txtDef.optString("text");
				String fontf = txtDef.optString("font_family");
				int fonts = txtDef.optInt("height");
				int font = txtDef.optInt("typeface");
				String alignh = txtDef.optString("align_horizontal").toLowerCase();
				int alignv = txtDef.optInt("align_vertical");
				int color = txtDef.optInt("color");

				object.fontColor = color;
				object.setFontSize(fonts);
				object.setFontStyle(font);
				object.setTextAlign(alignh);
				object.setFontFamily(fontf);
				object.textAlignVertical = alignv;
				object.setText(text);
			}

			JSONObject line = json.getJSONObject("line");
			int linec = line.getInt("color");
			int lines = line.getInt("size");
			String linep = line.optString("style");
			// An empty or absent style keeps the pattern the constructor set.
			if (linep != null && linep.length() > 0)
				object.setLinePattern(linep);

			object.lineColor = linec;
			object.lineSize = lines;

			JSONObject fill = json.getJSONObject("fill");
			int fillc = fill.getInt("color");
			int style = fill.getInt("style");

			object.fillColor = fillc;
			object.setFillStyleIndex(style);

			// Rebuilds after line and fill are final and before the symbols are attached.
			object.rebuild();

			// Symbols get this object's own fillPaint3 and strokePaint, which come from
			// initialize.
			JSONObject symb = json.optJSONObject("bpmn");
			if (symb != null) {
				int symbol = symb.optInt("task");
				object.topSymbol = FlowSymbol.obtain(symbol, object.fillPaint3, object.strokePaint);
				// obtain can return null for a code, so the size is set only when a symbol came
				// back.
				if (object.topSymbol != null) {
					object.topSymbol.shape.setSize(16, 16);
				}

				JSONArray bots = symb.optJSONArray("bottom_symbols");
				if (bots != null) {
					// JSON array entry i goes into bottomSymbols slot i, so slot positions survive
					// a round trip.
					for (int i = 0; i < bots.length(); i++) {
						int symboli = bots.getInt(i);
						object.bottomSymbols[i] = FlowSymbol.obtain(symboli, object.fillPaint3, object.strokePaint);
						object.bottomSymbols[i].shape.setSize(16, 16);
					}
				}
			}

			// Resizing to the stored size comes last, after the symbols exist, followed by a
			// refresh.
			object.resize(w, h);

			object.refresh(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;

	}

	/**
	 * Numbers are stored as strings because loadPreference reads them back with getString and
	 * Integer.parseInt; only the colors are stored as ints.
	 */
	@Override
	public final void savePreferences(SharedPreferences prefs) {

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("object_fill_color", fillColor);
		editor.putString("object_fill_style", getFillStyle());
		editor.putInt("object_font_color", fontColor);
		editor.putString("object_font_size", "" + fontSize);
		editor.putString("object_text", text);
		editor.putString("object_font_family", fontFamily);
		editor.putString("object_font_style", "" + fontStyle);
		editor.putString("object_text_align", getTextAlign());
		editor.putString("object_text_align_vertical", getTextAlignVertical());
		editor.putString("object_snapping", getAlignment());
		editor.putInt("object_line_color", lineColor);
		editor.putString("object_round_radius", "" + roundRadius);
		editor.putString("object_line_size", "" + lineSize);
		editor.putString("object_alpha", "" + alpha);
		editor.putString("object_line_pattern", getLinePattern());

		// A missing top symbol is written as "0", which loadPreference turns back into a null
		// topSymbol.
		editor.putString("bpmn_activity_type", "" + ((topSymbol != null)? topSymbol.getType(): 0));
		// The iteration and flag keys are reset first, so a symbol absent from the slots clears
		// any value left from a previously edited shape.
		editor.putString("bpmn_activity_iteration", "0");
		editor.putBoolean("bpmn_activity_subprocess", false);
		editor.putBoolean("bpmn_activity_adhoc", false);
		editor.putBoolean("bpmn_activity_compensation", false);

		if (bottomSymbols != null) {
			for (int i = 0; i < bottomSymbols.length; i++) {
				FlowSymbol symbol = bottomSymbols[i];
				if (symbol != null) {
					int type = symbol.getType();
					// For slots [10, 13, null, null], iteration becomes "10" and subprocess
					// becomes true. If two slots hold codes from 10 to 12, the later slot's code
					// wins.
					switch (type) {
					case 10:
					case 11:
					case 12:
						editor.putString("bpmn_activity_iteration", "" + type);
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

		// commit writes synchronously; its boolean result is not checked.
		editor.commit();

	}

	/**
	 * Applies only the single changed key; any key not listed here changes nothing but still
	 * triggers the refresh at the end.
	 */
	@Override
	public final void loadPreference(SharedPreferences prefs, String key) {

		if (key.equals("object_fill_color"))
			fillColor = prefs.getInt(key, 16777215);
		else if (key.equals("object_fill_style"))
			setFillStyle(prefs.getString(key, "solid"));
		else if (key.equals("object_font_color"))
			fontColor = prefs.getInt(key, 16777215);
		else if (key.equals("object_line_color"))
			lineColor = prefs.getInt(key, 16777215);
		else if (key.equals("object_text"))
			setText(prefs.getString(key, null));
		else if (key.equals("object_font_family")) {
			// Font family, size and style change the text metrics, so these branches lay the text
			// out again at once.
			setFontFamily(prefs.getString(key, "sans-serif"));
			layoutText();
		} else if (key.equals("object_font_size")) {
			setFontSize(Integer.parseInt(prefs.getString(key, "24")));
			layoutText();
		} else if (key.equals("object_font_style")) {
			setFontStyle(Integer.parseInt(prefs.getString(key, "0")));
			layoutText();
		} else if (key.equals("object_round_radius")) {
			roundRadius = Integer.parseInt(prefs.getString(key, "10"));
		} else if (key.equals("object_line_size")) {
			lineSize = Integer.parseInt(prefs.getString(key, "1"));
		} else if (key.equals("object_text_align")) {
			setTextAlign(prefs.getString(key, "center"));
		} else if (key.equals("object_text_align_vertical")) {
			setTextAlignVertical(prefs.getString(key, "center"));
		} else if (key.equals("object_snapping")) {
			setAlignment(prefs.getString(key, "center"));
		} else if (key.equals("object_line_pattern")) {
			setLinePattern(prefs.getString(key, "solid"));
		} else if (key.equals("object_alpha")) {
			// Parses the alpha value and keeps the result only within 0 to 255. "300" and "abc"
			// both end as 255, while "0" stays 0.
			int value = 255;
			try {
				value = Integer.parseInt(prefs.getString(key, "255"));
			} catch (NumberFormatException ex) {
				// keep the default
			}
			setAlpha((value <= 255 && value >= 0)? value: 255);
		} else if (key.equals("bpmn_activity_type")) {
			// Code 0 removes the top symbol, matching what savePreferences writes when there is
			// none.
			int activity = Integer.parseInt(prefs.getString(key, "0"));
			if (activity == 0) {
				topSymbol = null;
			} else {
				topSymbol = FlowSymbol.obtain(activity, fillPaint3, strokePaint);
				topSymbol.shape.setSize(16, 16);
			}
		} else if (key.equals("bpmn_activity_iteration")) {
			// "0" turns iteration off through setBottomSymbol(0, false); any other code from 10 to
			// 12 is switched on.
			int stack = Integer.parseInt(prefs.getString(key, "0"));
			if (stack == 0) {
				setBottomSymbol(stack, false);
			} else {
				setBottomSymbol(stack, true);
			}
		} else if (key.equals("bpmn_activity_subprocess")) {
			// Each flag maps to the fixed code that savePreferences reads: 13 subprocess, 14 ad
			// hoc, 15 compensation.
			setBottomSymbol(13, prefs.getBoolean(key, false));
		} else if (key.equals("bpmn_activity_adhoc")) {
			setBottomSymbol(14, prefs.getBoolean(key, false));
		} else if (key.equals("bpmn_activity_compensation")) {
			setBottomSymbol(15, prefs.getBoolean(key, false));
		}

		// Refreshes after every call, whichever branch ran.
		refresh(0);
	}

	/**
	 * showText chooses between the text-object and the task-object preference layout.
	 */
	@Override
	public final void setupPreferences(PreferencesActivity screen, boolean showText) {

		// load the text object preferences
		if (showText)
			screen.addPreferencesFromResource(R.xml.text_object_prefs);
		else
			screen.addPreferencesFromResource(R.xml.bpmn_task_object_prefs);

		// Walks only the top level and one nested group level; preferences nested deeper get no
		// summary.
		PreferenceScreen preferenceScreen = screen.getPreferenceScreen();
		int count = preferenceScreen.getPreferenceCount();

		// Go through all of the preferences, and set up their preference summaries.
		for (int i = 0; i < count; i++) {
			Preference preference = preferenceScreen.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				PreferenceGroup group = (PreferenceGroup) preference;
				int groupCount = group.getPreferenceCount();
				for (int j = 0; j < groupCount; j++) {
					Preference p = group.getPreference(j);
					// Inside a group the "color" key test comes before the list test, so a list
					// preference whose key contains "color" gets no summary there. At the top
					// level the list test comes first and does set one.
					if (p instanceof Preference && p.getKey().contains("color")) {
						continue;
					} else if (p instanceof CheckBoxPreference) {
						continue;
					}
					if (p instanceof ListPreference) {
						p.setSummary(((ListPreference) p).getEntry());
					} else if (p instanceof Preference) {
						// Other preferences show their stored string, or "" when nothing is
						// stored.
						p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
					}
				}
			} else {
				if (preference instanceof ListPreference) {
					preference.setSummary(((ListPreference) preference).getEntry());
					continue;
				} else if (preference instanceof CheckBoxPreference) {
					continue;
				} else if (preference instanceof Preference && preference.getKey().contains("color")) {
					continue;
				} else if (preference instanceof ColorPreference) {
					continue;
				}
				// Reached only by top-level preferences that are not lists, checkboxes or keys
				// containing "color".
				preference.setSummary(preference.getSharedPreferences().getString(preference.getKey(), ""));
			}
		}

	}

	/**
	 * The copy is placed 30 left and 30 down from the original; a copy of a copy moves another 30
	 * each way.
	 */
	@Override
	public final Shape copy() {
		TransactionObject copy = new TransactionObject(posX - 30, posY + 30, width, height,
				zIndex, mapper);
		// Sizes the copy's geometry to the source size before styling it, since the copy starts
		// from the bare constructor.
		copy.geometry.resize(width, height);
		copy.fillColor = fillColor;
		copy.setFillStyle(getFillStyle());
		copy.setAlpha(alpha);
		copy.roundRadius = roundRadius;
		// A new text renderer is created only when the source has non-empty text, and before
		// setText.
		if (text != null && text.length() > 0) {
			copy.textRenderer = new TextLabel();
		}
		copy.setFontSize(fontSize);
		copy.setFontStyle(fontStyle);
		copy.setFontFamily(fontFamily);
		copy.setTextAlignVertical(getTextAlignVertical());
		copy.setTextAlign(getTextAlign());
		copy.resize(width, height);
		copy.setText(text);
		copy.setZIndex(zIndex);
		copy.fontColor = fontColor;
		copy.lineSize = lineSize;
		copy.lineColor = lineColor;
		// The copy gets the same container reference as the original, not a new container.
		copy.container = container;
		copy.setLinePattern(getLinePattern());
		copy.rebuild();

		// Symbols are copied slot by slot through FlowSymbol.copy; empty slots stay null.
		if (topSymbol != null)
			copy.topSymbol = topSymbol.copy();

		if (bottomSymbols != null) {
			for (int i = 0; i < bottomSymbols.length; i++) {
				FlowSymbol symb = bottomSymbols[i];
				if (symb != null) {
					copy.bottomSymbols[i] = symb.copy();
				}
			}
		}

		// Resized again after the symbols are attached, then refreshed to redraw.
		copy.resize(width, height);
		copy.refresh(0);

		return copy;
	}

	/**
	 * The outline is drawn in 100 by 60 design units, then scaled to the shape's width and height
	 * at the end.
	 */
	@Override
	public final void initialize() {

		// Four bottom slots; fromJson, savePreferences and copy all index into this array.
		bottomSymbols = new FlowSymbol[4];

		// strokePaint starts from linePaint but is forced to a 1-unit stroke. It and fillPaint3
		// are the paints the symbols are drawn with.
		strokePaint = new Paint(linePaint);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(lineColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);


		fillPaint3 = new Paint(fillPaint);
		fillPaint3.setStyle(Paint.Style.FILL);
		fillPaint3.setColor(fillColor);
		fillPaint3.setAntiAlias(true);

		PathBuilder line = new PathBuilder();

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);

		// outer outline
		byte[] dirs = new byte[0];

		// Outer rounded rectangle with corner radius 10. Each corner curve places its handles
		// 0.5523 of the radius from the corner ends, for example 90 + 10 × 0.5523 = 95.52285.
		line.addLine(10.0f, 0, 90.0f, 0, dirs);
		line.addCurve(90.0f, 0, 95.52285f, 0, 100.0f, 4.4771523f, 100.0f, 10.0f, dirs);
		line.addLine(100.0f, 10.0f, 100.0f, 50.0f, dirs);
		line.addCurve(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f, dirs);
		line.addLine(90.0f, 60.0f, 10.0f, 60.0f, dirs);
		line.addCurve(10.0f, 60.0f, 4.4771523f, 60.0f, 0, 55.522846f, 0, 50.0f, dirs);
		line.addLine(0, 50.0f, 0, 10.0f, dirs);
		line.addCurve(0, 10.0f, 0, 4.4771523f, 4.4771523f, 0, 10.0f, 0, dirs);

		// The start point returned by build is reused as the start of every later path.
		line.setFlag(0);
		float[] start = line.build();
		line.setStart(start[0], start[1]);

		geometry.addPath(line);

		// inner outline
		line = new PathBuilder();

		// Inner outline inset by 4 with radius 6, so its handle sits at 90 + 6 × 0.5523 = 93.3137.
		line.addLine(10.0f, 4.0f, 90.0f, 4.0f, dirs);
		line.addCurve(90.0f, 4.0f, 93.313705f, 4.0f, 96.0f, 6.686291f, 96.0f, 10.0f, dirs);
		line.addLine(96.0f, 10.0f, 96.0f, 50.0f, dirs);
		line.addCurve(96.0f, 50.0f, 96.0f, 53.31371f, 93.313705f, 56.0f, 90.0f, 56.0f, dirs);
		line.addLine(90.0f, 56.0f, 10.0f, 56.0f, dirs);
		line.addCurve(10.0f, 56.0f, 6.686291f, 56.0f, 4.0f, 53.31371f, 4.0f, 50.0f, dirs);
		line.addLine(4.0f, 50.0f, 4.0f, 10.0f, dirs);
		line.addCurve(4.0f, 10.0f, 4.0f, 6.686291f, 6.686291f, 4.0f, 10.0f, 4.0f, dirs);

		line.setStart(start[0], start[1]);

		line.setFlag(1);
		line.build();

		geometry.addPathAt(0.0f, 0.0f, line);

		// outer outline
		line = new PathBuilder();

		// Repeats the outer rectangle's coordinates, this time with flag 1 like the inner path.
		line.addLine(10.0f, 0, 90.0f, 0, dirs);
		line.addCurve(90.0f, 0, 95.52285f, 0, 100.0f, 4.4771523f, 100.0f, 10.0f, dirs);
		line.addLine(100.0f, 10.0f, 100.0f, 50.0f, dirs);
		line.addCurve(100.0f, 50.0f, 100.0f, 55.522846f, 95.52285f, 60.0f, 90.0f, 60.0f, dirs);
		line.addLine(90.0f, 60.0f, 10.0f, 60.0f, dirs);
		line.addCurve(10.0f, 60.0f, 4.4771523f, 60.0f, 0, 55.522846f, 0, 50.0f, dirs);
		line.addLine(0, 50.0f, 0, 10.0f, dirs);
		line.addCurve(0, 10.0f, 0, 4.4771523f, 4.4771523f, 0, 10.0f, 0, dirs);

		line.setStart(start[0], start[1]);

		line.setFlag(1);
		line.build();

		geometry.addPathAt(0.0f, 0.0f, line);


		line = new PathBuilder();

		// A two-point path from (20, 20) to (80, 40), added as a filled path with flag -1.
		dirs = new byte[] { 1, 4 };
		line.addPoint(20.0f, 20.0f, dirs);
		dirs = new byte[] { 2, 5 };
		line.addPoint(80.0f, 40.0f, dirs);

		line.setStart(start[0], start[1]);

		line.setFlag(-1);
		line.build();

		geometry.addPathFilled(0.0f, 0.0f, line);

		// top
		topSymbolPoints = new PathBuilder();

		// A single-point path at (5, 5) is kept in topSymbolPoints as the anchor for the top
		// symbol.
		dirs = new byte[]{1, 4};
		topSymbolPoints.addPoint(5, 5, dirs);

		topSymbolPoints.setStart(start[0], start[1]);
		topSymbolPoints.setFlag(-1);
		topSymbolPoints.build();

		this.geometry.addPathAt(0, 0, topSymbolPoints);

		// bottom
		bottomSymbolPoints = new PathBuilder();

		// A single-point path at (42, 40) is kept in bottomSymbolPoints as the anchor for the
		// bottom symbols.
		dirs = new byte[]{3, 5};
		bottomSymbolPoints.addPoint(42, 40, dirs);

		bottomSymbolPoints.setStart(start[0], start[1]);
		bottomSymbolPoints.setFlag(-1);
		bottomSymbolPoints.build();

		this.geometry.addPathAt(0, 0, bottomSymbolPoints);

		// Geometry is cleared, measured and resized to its own bounds, so the connection points
		// below use the design-space size.
		geometry.clear();

		float[] bounds = geometry.getBounds();

		geometry.resize((int)bounds[0], (int)bounds[1]);

		// points around the border, three per side
		bounds = geometry.getBounds();

		line = new PathBuilder();

		// midx is half the width, taken with a shift. For bounds of 100 by 60, with dx 15 and midy
		// 30, the top points fall at x 35, 50 and 65 and the right points at y 15, 30 and 45. The
		// bottom and left sides run in reverse order. Each point is added to the connector path
		// and registered through addPoint with indices 1 to 12, and the third point of each side
		// passes 1 as the last argument.
		int midx = (int)bounds[0]>>1;

		int dx = 15;
		int midy = (int)(bounds[1] / 2);
		dirs = new byte[] { 0, 4 };
		line.addPoint(midx - dx, 0, dirs); addPoint((int)midx - dx, 0, 1, 0);
		dirs = new byte[] { 3, 4 };
		line.addPoint(midx, 0, dirs); addPoint((int)midx, 0, 2, 0);
		dirs = new byte[] { 0, 4 };
		line.addPoint(midx + dx, 0, dirs); addPoint((int)midx + dx, 0, 3, 1);
		dirs = new byte[] { 2, 0 };
		line.addPoint(bounds[0], midy - dx, dirs); addPoint((int)bounds[0], (int) midy - dx, 4, 0);
		dirs = new byte[] { 2, 3 };
		line.addPoint(bounds[0], midy, dirs); addPoint((int)bounds[0], (int) midy, 5, 0);
		dirs = new byte[] { 2, 0 };
		line.addPoint(bounds[0], midy + dx, dirs); addPoint((int)bounds[0], (int) midy + dx, 6, 1);
		dirs = new byte[] { 0, 5 };
		line.addPoint(midx + dx, (int)bounds[1], dirs); addPoint((int)midx + dx, (int)bounds[1], 7, 0);
		dirs = new byte[] { 3, 5 };
		line.addPoint(midx, (int)bounds[1], dirs); addPoint((int)midx, (int)bounds[1], 8, 0);
		dirs = new byte[] { 0, 5 };
		line.addPoint(midx - dx, (int)bounds[1], dirs); addPoint((int)midx - dx, (int)bounds[1], 9, 1);
		dirs = new byte[] { 1, 0 };
		// The left side takes half the height with a shift, which for non-negative sizes equals
		// midy; 60 gives 30 either way.
		line.addPoint(0, ((int)bounds[1] >> 1) + dx, dirs); addPoint(0, ((int)bounds[1] >> 1) + dx, 10, 0);
		dirs = new byte[] { 1, 0 };
		line.addPoint(0, ((int)bounds[1] >> 1), dirs); addPoint(0, ((int)bounds[1] >> 1), 11, 0);
		dirs = new byte[] { 1, 0 };
		line.addPoint(0, ((int)bounds[1] >> 1) - dx, dirs); addPoint(0, ((int)bounds[1] >> 1) - dx, 12, 1);

		line.build();
		line.setStart(bounds[0], bounds[1]);

		geometry.addConnectorPath(line);

		// Resizes to the design bounds first, then scales everything, connector path included, to
		// the shape's actual width and height.
		geometry.resize((int)bounds[0], (int)bounds[1]);
		geometry.getBounds();
		geometry.resize(width, height);

	}

}
