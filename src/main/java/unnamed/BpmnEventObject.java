/*
 * Builds, saves and restores a round diagram shape drawn in a 30-unit box, with a diagonal
 * overlay, a marker path, four link anchors and an optional FlowSymbol. The public constructor and
 * the private one both store eventType and call initPaths, which picks the outline variant, adds
 * the decoration and anchors, then sizes the geometry to the object's width and height. fromJson
 * builds through the private constructor, then applies JSON styling, calls rebuild, attaches any
 * symbol and ends with resize and setThickness(0); copy follows the same order from a live object.
 * write emits event_type and a bpmn object that fromJson reads back. savePreferences and
 * loadPreference exchange the same values with SharedPreferences, mostly as strings.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.JsonWriter;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;
import com.talrerex.droiddia.dialogs.ColorPreference;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BpmnEventObject extends BpmnLabel implements PreferenceConfigurable, Drawable, MenuOwner {

	/**
	 * Selects the outline variant in initPaths: 0 and 1 give a single ring, 2 a dashed ring, 3, 4
	 * and 6 a ring with an inner ring inset by 3, 5 the dashed double ring, and 7 a ring inset by
	 * 1 with line size 3; any other value adds no ring paths. It is written as event_type and read
	 * back with optInt, so a missing key gives 0.
	 */
	private int eventType = 0;

	/**
	 * Builds no geometry and sets no type; initialize can create the paints and an empty
	 * ShapePath, but only the other constructors run initPaths.
	 */
	public BpmnEventObject() {
		this.keepAspectRatio = true;
	}


	/**
	 * type and eventType are set before initPaths because initPaths reads eventType to choose the
	 * outline.
	 */
	public BpmnEventObject(int x, int y, int width, int height, int zIndex, int lineSize,
			int roundRadius, int lineColor, String linePattern, int fillColor,
			int fillStyle, int eventType, DiagramSheet context) {
		super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, 0, null, context);

		this.type = "bpmn.event";
		this.keepAspectRatio = true;
		this.eventType = eventType;
		
		initPaths();
	}
	
	/**
	 * Used by fromJson and copy, which set colours, text and line settings only after
	 * construction, so initPaths sees whatever colours the superclass constructor left.
	 */
	private BpmnEventObject(int x, int y, int width, int height, int zIndex, int eventType, DiagramSheet context) {
		super(x, y, width, height, zIndex, context);
		this.keepAspectRatio = true;
		this.type = "bpmn.event";
		this.eventType = eventType;
		
		initPaths();
	}
	
	/**
	 * Reads lineColor and fillColor once, here: fillPaint2 becomes a 1-pixel anti-aliased stroke
	 * in the line colour, copied from linePaint, and strokePaint becomes a fill in the fill
	 * colour, copied from fillPaint; both are later handed to FlowSymbol.obtain to draw the
	 * symbol.
	 */
	private void initPaths() {

		geometry = new ShapePath();
		fillPaint2 = new Paint(linePaint);
		fillPaint2.setStrokeWidth(1);
		fillPaint2.setColor(lineColor);
		fillPaint2.setAntiAlias(true);
		fillPaint2.setStyle(Paint.Style.STROKE);
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(fillColor);
		strokePaint.setAntiAlias(true);
		
		new PathBuilder();
		// The object's fill and line paints are registered with the geometry before any path is
		// added.
		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);
		switch(eventType) {
		case 0:
		case 1: {
			// Each curveTo gives a start, two control points and an end; the four segments go from
			// (15,0) to (30,15) to (15,30) to (0,15) and back, a closed round outline in a
			// 30-by-30 box centred on (15,15).
			PathBuilder outer = new PathBuilder();
			outer.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			outer.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			outer.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			outer.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			outer.setMode(0);
			// The origin returned by finish on the first path is reused for every later path in
			// the branch, so all the outlines share one reference point.
			float[] origin = outer.finish();
			outer.setOrigin(origin[0], origin[1]);
			geometry.addPathAt(0.0f, 0.0f, outer);

			// The same outline again, with mode 1 and added through addPath instead of addPathAt,
			// so the shape holds both a mode-0 and a mode-1 copy of the ring.
			PathBuilder border = new PathBuilder();
			border.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			border.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			border.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			border.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			border.setOrigin(origin[0], origin[1]);
			border.setMode(1);
			geometry.addPath(border);
			break;
		}
		case 2: {
			// The dashed pattern is applied before fromJson copies line settings from JSON, so a
			// non-empty "style" in the JSON replaces it later.
			setLinePattern("pattern(10,6)");
			setThickness(0);
			PathBuilder outer = new PathBuilder();
			outer.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			outer.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			outer.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			outer.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			outer.setMode(0);
			float[] origin = outer.finish();
			outer.setOrigin(origin[0], origin[1]);
			geometry.addPathAt(0.0f, 0.0f, outer);

			PathBuilder border = new PathBuilder();
			border.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			border.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			border.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			border.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			border.setOrigin(origin[0], origin[1]);
			border.setMode(1);
			geometry.addPath(border);
			break;
		}
		case 3:
		case 4:
		case 6: {
			PathBuilder outer = new PathBuilder();
			outer.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			outer.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			outer.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			outer.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			outer.setMode(0);
			float[] origin = outer.finish();
			outer.setOrigin(origin[0], origin[1]);
			geometry.addPathAt(0.0f, 0.0f, outer);

			PathBuilder border = new PathBuilder();
			border.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			border.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			border.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			border.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			border.setOrigin(origin[0], origin[1]);
			border.setMode(1);
			geometry.addPath(border);

			// Inner ring
			PathBuilder inner = new PathBuilder();
			// Passes through (15,3), (27,15), (15,27) and (3,15), a ring 3 units inside the outer
			// one.
			inner.curveTo(15.0f, 3.0f, 21.627419f, 3.0f, 27.0f, 8.372582f, 27.0f, 15.0f, null);
			inner.curveTo(27.0f, 15.0f, 27.0f, 21.627419f, 21.627419f, 27.0f, 15.0f, 27.0f, null);
			inner.curveTo(15.0f, 27.0f, 8.372582f, 27.0f, 3.0f, 21.627419f, 3.0f, 15.0f, null);
			inner.curveTo(3.0f, 15.0f, 3.0f, 8.372582f, 8.372582f, 3.0f, 15.0f, 3.0f, null);
			inner.setOrigin(origin[0], origin[1]);
			inner.setMode(1);
			geometry.addPathAt(0.0f, 0.0f, inner);
			break;
		}
		case 5: {
			setLinePattern("pattern(10,6)");
			setThickness(0);
			PathBuilder outer = new PathBuilder();
			outer.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			outer.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			outer.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			outer.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			outer.setMode(0);
			float[] origin = outer.finish();
			outer.setOrigin(origin[0], origin[1]);
			geometry.addPathAt(0.0f, 0.0f, outer);

			PathBuilder border = new PathBuilder();
			border.curveTo(15.0f, 0.0f, 23.284271f, 0.0f, 30.0f, 6.7157288f, 30.0f, 15.0f, null);
			border.curveTo(30.0f, 15.0f, 30.0f, 23.284271f, 23.284271f, 30.0f, 15.0f, 30.0f, null);
			border.curveTo(15.0f, 30.0f, 6.7157288f, 30.0f, 0.0f, 23.284271f, 0.0f, 15.0f, null);
			border.curveTo(0.0f, 15.0f, 0.0f, 6.7157288f, 6.7157288f, 0.0f, 15.0f, 0.0f, null);
			border.setOrigin(origin[0], origin[1]);
			border.setMode(1);
			geometry.addPath(border);

			// Inner ring
			PathBuilder inner = new PathBuilder();
			inner.curveTo(15.0f, 3.0f, 21.627419f, 3.0f, 27.0f, 8.372582f, 27.0f, 15.0f, null);
			inner.curveTo(27.0f, 15.0f, 27.0f, 21.627419f, 21.627419f, 27.0f, 15.0f, 27.0f, null);
			inner.curveTo(15.0f, 27.0f, 8.372582f, 27.0f, 3.0f, 21.627419f, 3.0f, 15.0f, null);
			inner.curveTo(3.0f, 15.0f, 3.0f, 8.372582f, 8.372582f, 3.0f, 15.0f, 3.0f, null);
			inner.setOrigin(origin[0], origin[1]);
			inner.setMode(1);
			geometry.addPathAt(0.0f, 0.0f, inner);
			break;
		}
		case 7: {
			// lineSize is set to 3 here, but fromJson and copy assign lineSize afterwards, so the
			// stored value wins for shapes that are loaded or copied.
			this.lineSize = 3;
			setThickness(0);
			PathBuilder outer = new PathBuilder();
			// Outline inset by 1 unit on each side, running from (15,1) round through (29,15),
			// (15,29) and (1,15).
			outer.curveTo(15.0f, 1.0f, 22.731987f, 1.0f, 29.0f, 7.268013f, 29.0f, 15.0f, null);
			outer.curveTo(29.0f, 15.0f, 29.0f, 22.731987f, 22.731987f, 29.0f, 15.0f, 29.0f, null);
			outer.curveTo(15.0f, 29.0f, 7.268013f, 29.0f, 1.0f, 22.731987f, 1.0f, 15.0f, null);
			outer.curveTo(1.0f, 15.0f, 1.0f, 7.268013f, 7.268013f, 1.0f, 15.0f, 1.0f, null);
			outer.setMode(0);
			float[] origin = outer.finish();
			outer.setOrigin(origin[0], origin[1]);
			geometry.addPathAt(0.0f, 0.0f, outer);

			PathBuilder border = new PathBuilder();
			border.curveTo(15.0f, 1.0f, 22.731987f, 1.0f, 29.0f, 7.268013f, 29.0f, 15.0f, null);
			border.curveTo(29.0f, 15.0f, 29.0f, 22.731987f, 22.731987f, 29.0f, 15.0f, 29.0f, null);
			border.curveTo(15.0f, 29.0f, 7.268013f, 29.0f, 1.0f, 22.731987f, 1.0f, 15.0f, null);
			border.curveTo(1.0f, 15.0f, 1.0f, 7.268013f, 7.268013f, 1.0f, 15.0f, 1.0f, null);
			border.setOrigin(origin[0], origin[1]);
			border.setMode(1);
			geometry.addPath(border);
			break;
		}
		default:
			break;
		}
		
		// The decoration
		float[] points = geometry.getCenter();

		// The diagonal runs from (12,12) to (48,48) relative to that centre and is added as an
		// overlay, not as a body path.
		PathBuilder diagonal = new PathBuilder();
		diagonal.lineTo(12.0f, 12.0f, null);
		diagonal.lineTo(48.0f, 48.0f, null);
		diagonal.setOrigin(points[0], points[1]);
		diagonal.setMode(-1);
		diagonal.finish();
		geometry.addOverlayAt(0.0f, 0.0f, diagonal);

		PathBuilder marker = new PathBuilder();
		marker.lineTo(15.0f, 15.0f, new byte[] {3, 3});
		marker.setOrigin(points[0], points[1]);
		marker.setMode(-1);
		marker.finish();
		// The marker is also kept in the path field, so the object holds a direct reference to it
		// besides its place in geometry.
		path = marker;
		geometry.addPathAt(0.0f, 0.0f, marker);
		
		geometry.finish();
		float[] centre = geometry.getCenter();

		// Anchor points for links
		PathBuilder anchors = new PathBuilder();
		// Each probe is a segment that crosses the outline, either from outside toward the centre
		// (15,15) or from the centre outward, and the hit becomes an anchor. For the plain ring,
		// the top probe from (15,-10) to (15,15) meets the curve near y = 0, giving anchor 1 at
		// (15,0); the int cast truncates, so a hit at 29.9 is stored as 29.
		float[] p =  geometry.body.outline.intersect(15.0f, -10.0f, 15.0f, 15.0f);
		anchors.lineTo(15.0f, p[1], null);
		// Anchor ids 1 to 4 go top, right, bottom, left, and the same four hits are also drawn
		// into the anchors overlay.
		addPoint(15, (int) p[1], 1, 0);
		p = geometry.body.outline.intersect(15.0f, 15.0f, 40.0f, 15.0f);
		anchors.lineTo(p[0], 15.0f, null);
		addPoint( (int) p[0], 15, 2, 0);
		p = geometry.body.outline.intersect(15.0f, 15.0f, 15.0f, 40.0f);
		anchors.lineTo(15.0f, p[1], new byte[] {3, 5});
		addPoint( 15, (int) p[1], 3, 0);
		p = geometry.body.outline.intersect(-10.0f, 15.0f, 15.0f, 15.0f);
		anchors.lineTo(p[0], 15.0f, null);
		addPoint( (int) p[0], 15, 4, 0);

		anchors.finish();
		anchors.setOrigin(centre[0], centre[1]);
		geometry.addOverlay(anchors);
		// The last setSize leaves the geometry at the object's own width and height, whatever
		// sizes came before.
		geometry.setSize( (int) centre[0], (int) centre[1]);
		geometry.getCenter();
		geometry.setSize(width, height);
	}

	/**
	 * x, y, width, height, z, alpha, type, line.color, line.size, fill.color and fill.style are
	 * read with get, so a missing one throws. The catch prints the trace and returns null if the
	 * failure came before construction, or the shape as configured up to that point if it came
	 * after.
	 */
	public static BpmnEventObject fromJson(JSONObject ob, DiagramSheet context) {
	
		BpmnEventObject shape = null;
		
		try {
			int x = ob.getInt("x");
			int y = ob.getInt("y");
			int w = ob.getInt("width");
			int h = ob.getInt("height");
			int z = ob.getInt("z");
			int alpha = ob.getInt("alpha");
			int roundr = ob.optInt("roundr");
			String type = ob.getString("type");
			String snap = ob.optString("snap");
			int eventType = ob.optInt("event_type");
			// optString returns an empty string for a missing key, and an empty value becomes
			// "center".
			if(snap.length() == 0) {snap = "center";}
			ob.optInt("alpha");
			
			shape = new BpmnEventObject(x, y, w, h, z, eventType, context);
			shape.type = type;
			shape.roundRadius = roundr;
			shape.setAlignment(snap);
			shape.setAlpha(alpha);
			
			JSONObject textRe = ob.optJSONObject("text");
			if(textRe != null) {
				String textValue = textRe.optString("text");
				String fontFamily = textRe.optString("font_family");
				int fontSize = textRe.optInt("height");
				int fontStyle = textRe.optInt("typeface");
				// optString gives "" when align_horizontal is absent, so toLowerCase never sees
				// null here.
				String textAlign = textRe.optString("align_horizontal").toLowerCase();
				int fontColor = textRe.optInt("color");
				String labelPosition = textRe.optString("label_position");
				
				shape.fontColor = fontColor;
				shape.setFontSize(fontSize);
				shape.setFontStyle(fontStyle);
				shape.setTextAlign(textAlign);
				shape.setFontFamily(fontFamily);
				shape.setPosition(labelPosition);
				shape.setText(textValue);
			}
			JSONObject line = ob.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineSize = line.getInt("size");
			String linePattern = line.optString("style");
			if(linePattern != null && linePattern.length() > 0) {
				shape.setLinePattern(linePattern);
			}
			
			shape.lineColor = lineColor;
			shape.lineSize = lineSize;
			
			JSONObject fill = ob.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			shape.fillColor = fillColor;
			shape.setFillStyleIndex(fillStyle);
			
			// rebuild runs after the line and fill values are set, and the symbol is attached
			// after it; resize and setThickness(0) then finish the same way copy does.
			shape.rebuild();
			
			// See if there is any symbol in this
			JSONObject bpmn = ob.optJSONObject("bpmn");
			if(bpmn != null) {
				// optInt yields 0 when the bpmn object has no symbol, which is what write produces
				// for a shape without one.
				shape.symbol = FlowSymbol.obtain(bpmn.optInt("symbol"), shape.strokePaint, shape.fillPaint2);
				if(shape.symbol != null) {
					// Symbols of type 35 or 36 get 25 by 25 and all others 20 by 20;
					// setActivityType and loadPreference use 26 for the larger case.
					int sw = 25;
					int sh = 25;
					if(shape.symbol.getType() != 36 && shape.symbol.getType() != 35) {
						sw = 20;
						sh = 20;
					}
					shape.symbol.shape.setSize(sw, sh);
				}
			}

			shape.resize(w, h);
			shape.setThickness(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shape;
	}

	@Override
	public final ButtonGrid buildMenu(int mode, int density) {

		ButtonGrid grid = null;
		switch(mode) {
		case 1:
			grid = new ButtonGrid(3, 3);
			grid.setDensity(density);
			grid.setButton(1, 0, 1, "ui_button_clone");
			grid.setButton(2, 0, 3, "ui_button_zindex");
			grid.setButton(0, 1, 4, "ui_button_text");
			grid.setButton(1, 1, 5, "ui_button_preference");
			grid.setButton(2, 1, 8, "ui_button_line");
			grid.setButton(1, 2, 6, "ui_button_delete");
			grid.setButton(2, 2, 7, "ui_button_no");


			break;
		default:
			break;
		}
		if(grid != null) {
			grid.loadAndLayout();
		}


		return grid;
	}

	@Override
	public final void savePreferences(SharedPreferences options) {

		// Numeric values are stored as strings, which loadPreference parses back with
		// Integer.parseInt, while the colours stay ints; commit writes synchronously before it
		// returns.
		SharedPreferences.Editor edit = options.edit();
		edit.putInt("object_fill_color", fillColor);
		edit.putString("object_fill_style", getFillStyle());
		edit.putInt("object_font_color", fontColor);
		edit.putString("object_font_size", "" + fontSize);
		edit.putString("object_text", text);
		edit.putString("object_font_family", fontFamily);
		edit.putString("object_font_style", "" + fontStyle);
		edit.putString("object_text_align", getTextAlign());
		edit.putString("object_snapping", getAlignment());
		edit.putInt("object_line_color", lineColor);
		edit.putString("object_round_radius", "" + roundRadius);
		edit.putString("object_line_size", "" + lineSize);
		edit.putString("object_alpha", "" + alpha);
		edit.putString("object_line_pattern", getLinePattern());
		edit.putString("object_label_position", getLabelPosition());
		
		// Symbol/type of event
		edit.putString("bpmn_activity_type", "" + (symbol != null ? symbol.getType() : 0));

		edit.commit();
	}

	@Override
	public final void loadPreference(SharedPreferences options, String key) {

		if(key.equals("object_fill_color")) {
			fillColor = options.getInt(key, 0xFFFFFF);
		}
		else if(key.equals("object_fill_style")) {
			setFillStyle(options.getString(key, "solid"));
		}
		else if(key.equals("object_font_color")) {
			fontColor = options.getInt(key, 0xFFFFFF);
		}
		else if(key.equals("object_line_color")) {
			lineColor = options.getInt(key, 0xFFFFFF);
		}
		else if(key.equals("object_text")) {
			setText(options.getString(key, null));
		}
		else if(key.equals("object_font_family")) {
			setFontFamily(options.getString(key, "sans-serif"));
			layoutText();
		}
		else if(key.equals("object_font_size")) {
			setFontSize(Integer.parseInt(options.getString(key, "24")));
			layoutText();
		}
		else if(key.equals("object_font_style")) {
			setFontStyle(Integer.parseInt(options.getString(key, "0")));
			layoutText();
		}
		else if(key.equals("object_round_radius")) {
			roundRadius = Integer.parseInt(options.getString(key, "10"));
		}
		else if(key.equals("object_line_size")) {
			lineSize = Integer.parseInt(options.getString(key, "1"));
		}
		else if(key.equals("object_text_align")) {
			setTextAlign(options.getString(key, "center"));
		}
		else if(key.equals("object_text_align_vertical")) {
			setTextAlignVertical(options.getString(key, "center"));
		}
		else if(key.equals("object_snapping")) {
			setAlignment(options.getString(key, "center"));
		}
		else if(key.equals("object_line_pattern")) {
			setLinePattern(options.getString(key, "solid"));
		}
		else if(key.equals("object_alpha")) {
			// Alpha is the only parsed value that is guarded: unparseable input keeps 255, and
			// anything outside 0 to 255, such as 300 or -1, also becomes 255.
			int a = 255;
			try {
				a = Integer.parseInt(options.getString(key, "255"));
			} catch (NumberFormatException e) {}
			if(a > 255 || a < 0) {a = 0xFF;}
			setAlpha(a);
		}
		else if(key.equals("bpmn_activity_type")) {
			int a = Integer.parseInt(options.getString(key, "0"));
			if(a == 0) {
				symbol = null;
			} else {
				symbol = FlowSymbol.obtain(a, strokePaint, fillPaint2);
				int sw = 26;
				int sh = 26;
				if(symbol.getType() != 36 && symbol.getType() != 35) {
					sw = 20;
					sh = 20;
				}
				symbol.shape.setSize(sw, sh);
			}
		}
		else if(key.equals("object_label_position")) {
			setPosition(options.getString(key, "bottom"));
		}
		
		setThickness(0);
	}

	@Override
	public final void write(JsonWriter w) throws IOException {
		
		// After the superclass fields, adds event_type and a bpmn object that is always written
		// but holds symbol only when one is set.
		super.write(w);
		w.name("event_type").value(eventType);
		w.name("bpmn").beginObject();
		
		if(symbol != null) {
			w.name("symbol").value(symbol.getType());
		}
		
		w.endObject();
	}
	
	@Override
	public final void setupPreferences(PreferencesActivity activity, boolean hasContainer) {

		// hasContainer picks which preference XML is loaded.
		if(hasContainer) {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_text_object_prefs);
		} else {
			activity.addPreferencesFromResource(com.talrerex.gred.R.xml.bpmn_event_object_prefs);
		}

		PreferenceScreen root = activity.getPreferenceScreen();

		// Walks the top-level preferences and one level of groups, setting each summary to the
		// chosen list entry or to the stored string, while colour and checkbox preferences keep
		// their own summaries. Inside a group, any key containing "color" is skipped before the
		// list check; at top level, a list preference is matched first even if its key contains
		// "color".
		for(int i=0, n=root.getPreferenceCount(); i<n; i++) {
			Preference preference = root.getPreference(i);
			if(preference instanceof PreferenceGroup) {
				PreferenceGroup preferenceCategory = (PreferenceGroup) preference;
				for(int j=0, m=preferenceCategory.getPreferenceCount(); j<m; j++) {
					Preference p = preferenceCategory.getPreference(j);
					if(p instanceof Preference && p.getKey().contains("color")) {
						;
					}
					else if(p instanceof CheckBoxPreference) {
						;
					}
					else if(p instanceof ListPreference) {
						CharSequence entry = ((ListPreference) p).getEntry();
						p.setSummary(entry);
					}
					else if(p instanceof Preference) {
						// getString needs the value stored under this key to be a string, or
						// SharedPreferences throws ClassCastException.
						p.setSummary(p.getSharedPreferences().getString(p.getKey(), ""));
					}
				}
			}
			else if(preference instanceof ListPreference) {
				CharSequence entry = ((ListPreference) preference).getEntry();
				preference.setSummary(entry);
			}
			else if(preference instanceof CheckBoxPreference) {
				;
			}
			else if(preference instanceof Preference && preference.getKey().contains("color")) {
				;
			}
			else if(preference instanceof ColorPreference) {
				;
			}
			else {
				preference.setSummary(preference.getSharedPreferences().getString(preference.getKey(), ""));
			}
		}
	}

	@Override
	public final Shape copy() {
    	
    	// Create it
    	BpmnEventObject default1 = new BpmnEventObject(posX - 30, posY + 30, width, height, zIndex, eventType, mapper);
    	
    	default1.geometry.setSize(width, height);
    	default1.fillColor = fillColor;
    	default1.setFillStyle(getFillStyle());
    	default1.setAlpha(alpha);
    	default1.roundRadius = roundRadius;
    		
    	// A fresh TextLabel is created only when there is text to show.
    	if(text != null && text.length() > 0) {
    		default1.textRenderer = new TextLabel();
    	}
    	default1.setFontSize(fontSize);
    	default1.setFontStyle(fontStyle);
    	default1.setFontFamily(fontFamily);
    	default1.setPosition(getLabelPosition());
    	default1.setTextAlign(getTextAlign());
    	default1.resize(width, height);
    	default1.setText(text);
    	default1.setZIndex(zIndex);
    	default1.fontColor = fontColor;
    	default1.lineSize = lineSize;
    	default1.lineColor = lineColor;
    	default1.container = container;
    	default1.setLinePattern(getLinePattern());
    	default1.rebuild();
    	// The symbol comes from symbol.copy() and is attached after rebuild, in the same order
    	// fromJson uses.
    	if(symbol != null) {
    		default1.symbol = symbol.copy();
    	}
    	
		default1.resize(width, height);
		default1.setThickness(0);
    	return default1;
	}

	/**
	 * Follows the same rule as the bpmn_activity_type preference: 0 clears the symbol, types 35
	 * and 36 are sized 26 by 26, and all others 20 by 20, drawn with strokePaint and fillPaint2.
	 */
	public final void setActivityType(int symbolType) {
		if(symbolType == 0) {
			symbol = null;
		} else {
			symbol = FlowSymbol.obtain(symbolType, strokePaint, fillPaint2);
			int sw = 26;
			int sh = 26;
			if(symbol.getType() != 36 && symbol.getType() != 35) {
				sw = 20;
				sh = 20;
			}
			symbol.shape.setSize(sw, sh);
		}
	}
	
	@Override
	public final void initialize() {
		geometry = new ShapePath();
		fillPaint2 = new Paint(linePaint);
		fillPaint2.setStrokeWidth(1);
		fillPaint2.setColor(lineColor);
		fillPaint2.setAntiAlias(true);
		fillPaint2.setStyle(Paint.Style.STROKE);
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(fillColor);
		strokePaint.setAntiAlias(true);
	}
}
