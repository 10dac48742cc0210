/*
 * Shows a free-floating text label whose box grows to fit its text. updatePaint is the hub. It
 * rebuilds the Paint from the font fields, lays the text out through TextLabel, and sizes the box
 * to the text bounds with a 40x20 minimum. It also places the text for the current alignment and
 * regenerates the connection handles. setThickness then derives zoomed sizes and lays the text out
 * again at the zoomed font size. The text, alignment, style, preference and resize setters all end
 * by calling updatePaint. The handle list feeds getHandle and getAnchor, which give connecting
 * lines their Segment. The label can be saved as JSON, as preferences or as SVG.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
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

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FreeText extends Shape implements Drawable, PreferenceConfigurable, SvgRenderable {

	/**
	 * Replaced on every updatePaint. Layout, setThickness and toSvg each set its text size before
	 * use.
	 */
	private Paint paint;
	private int margin = 2;
	private int spacing = 10;
	private int outlinePadding = 2;
	private int scaledOutlinePadding = 2;
	private float[] strokeDash = null;
	private float[] strokeGap = null;
	/**
	 * textX and textY place the text inside the box in sheet units; textOffsetX and textOffsetY
	 * are the same offsets scaled for the view by setThickness.
	 */
	private int textX = 0, textOffsetX = 0;
	private int textY = 0, textOffsetY = 0;
	private int fontColor = 0xFF000000;
	private int fontSize = 16;
	private int scaledFontSize = 16;
	private String fontFamily = "sans-serif";
	private int fontStyle = Typeface.NORMAL;
	private Paint.Align textAlign;

	// 0 = top, 1 = center, 2 = bottom
	private int verticalAlign = 1;
	/**
	 * Both constructors create this, so later calls can use it without a null check.
	 */
	private TextLabel textRenderer = null;
	private String text = null;
	private int opacity = 255;
	private int lastDrawId;
	/**
	 * When the text is non-empty, updatePaint resizes the box to fit it, replacing the width and
	 * height passed in.
	 */
	public FreeText(int posX, int posY, int width, int height, int zIndex, int fontColor, String text, DiagramSheet dhead) {
		super(posX, posY, width, height, zIndex, dhead);
		float[] dash = { 10, 10, 10, 10, 10, 10, 10, 10 };
		lastDrawId = 0;
		this.textAlign = Paint.Align.CENTER;
		textRenderer = new TextLabel();

		this.text = text;
		this.fontColor = fontColor;

		setUnit(3);
		updatePaint();
		this.setThickness(0);
	}

	/**
	 * Used by fromJson and copy, which fill the font fields afterwards.
	 */
	private FreeText(int posX, int posY, int width, int height, int zIndex, DiagramSheet dhead) {
		super(posX, posY, width, height, zIndex, dhead);
		float[] dash = { 10, 10, 10, 10, 10, 10, 10, 10 };
		lastDrawId = 0;
		this.textAlign = Paint.Align.CENTER;
		textRenderer = new TextLabel();
		setUnit(8);
		updatePaint();
		this.setThickness(0);
	}

	@Override
	public final String getText() {
		return text;
	}

	/**
	 * x, y, width, height and z are required; if any is missing, the stack trace is printed and
	 * null is returned. A missing height in the text section gives a font size of 0.
	 */
	public static FreeText fromJson(JSONObject json, DiagramSheet parent) {
		try {
			int x = json.getInt("x");
			int y = json.getInt("y");
			int width = json.getInt("width");
			int height = json.getInt("height");
			int zIndex = json.getInt("z");
			FreeText te = null;
			String snapping = json.optString("snap");
			if (snapping.length() == 0)
				snapping = "center";
			te = new FreeText(x, y, width, height, zIndex, parent);
			te.setAlignment(snapping);
			JSONObject text;
			text = json.optJSONObject("text");
			if (text != null) {
				String textString = text.optString("text");
				String family = text.optString("font_family");
				int size = text.optInt("height");
				int typeface = text.optInt("typeface");
				// Lowercased because write stores the Paint.Align name, such as "CENTER";
				// setTextAlign treats any value other than center or left, including "", as right.
				String align = text.optString("align_horizontal").toLowerCase();
				int align_v = text.optInt("align_vertical");
				te.fontColor = text.optInt("color");
				te.fontSize = size;
				te.setFontStyle(typeface);
				te.setTextAlign(align);
				te.fontFamily = family;
				te.verticalAlign = align_v;
				// setText runs last so that its updatePaint lays out the text with the font fields
				// set above. The earlier setFontStyle and setTextAlign calls run while text is
				// still null.
				te.setText(textString);
			}
			te.updatePaint();
			te.setThickness(0);
			return te;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 1 maps to center, 0 to top, and any other value to bottom.
	 */
	private String verticalAlignName() {
		if (verticalAlign == 1)
			return "center";
		else if (verticalAlign == 0)
			return "top";
		else
			return "bottom";
	}

	private String horizontalAlignName() {
		if (textAlign == Paint.Align.CENTER)
			return "center";
		else if (textAlign == Paint.Align.LEFT)
			return "left";
		else
			return "right";

	}

	private void setVerticalAlign(String alignName) {
		if (alignName.equals("center"))
			verticalAlign = 1;
		else if (alignName.equals("top"))
			verticalAlign = 0;
		else
			verticalAlign = 2;
		updatePaint();
	}

	private void setFontStyle(int style) {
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
		updatePaint();
	}

	// Builds the connection handles along the four edges, 20 units apart, starting from the center.
	private void buildHandles() {
		// Each entry holds x and y relative to posX/posY, an id, and a flag in slot 3. The flag is
		// 1 only on the last handle of each side. Entry 0 is the center, with id -1. For example,
		// a 100x50 box gives countW 2 and countH 1. The top runs x=10..90 with ids 100 to 104, and
		// the right side x=100 at y=5, 25, 45 with ids 200 to 202. The bottom runs back from 90
		// with ids 300 to 304, and the left side up from y=45 with ids 400 to 402, 17 entries in
		// all.
		int i, x, y;
		ArrayList<int[]> points = new ArrayList<int[]>();
		int[] pLast = new int[4];
		x = posX + (width >> 1);
		y = posY + (height >> 1);
		// Half the size less 5, so the first handle on a side sits at least 5 units in from each
		// corner.
		int maxLeft = width - (x - posX) - 5;
		int maxRight = height - (y - posY) - 5;

		int countW = maxLeft / 20;
		int countH = maxRight / 20;

		int[] pItem0 = new int[4];
		pLast = pItem0;
		pItem0[0] = x - posX;
		pItem0[1] = y - posY;
		pItem0[2] = -1;
		points.add(pItem0);

		pItem0 = new int[4];
		pItem0[0] = x - countW * 20 - posX;
		pItem0[1] = 0;
		pItem0[2] = 100;
		points.add(pItem0);
		pLast = pItem0;

		i = 0;
		int j = 101;
		while (i < countW * 2) {
			pItem0 = new int[4];
			pItem0[0] = pLast[0] + 20;
			pItem0[1] = pLast[1];
			pItem0[2] = j;
			points.add(pItem0);
			pLast = pItem0;
			i++;
			j++;
		}
		pLast[3] = 1;

		pItem0 = new int[4];
		pItem0[0] = width;
		pItem0[1] = y - countH * 20 - posY;
		pItem0[2] = 200;
		points.add(pItem0);
		pLast = pItem0;

		i = 0;
		j = 201;
		while (i < countH * 2) {
			pItem0 = new int[4];
			pItem0[0] = pLast[0];
			pItem0[1] = pLast[1] + 20;
			pItem0[2] = j;
			points.add(pItem0);
			pLast = pItem0;
			i++;
			j++;
		}
		pLast[3] = 1;

		pItem0 = new int[4];
		pItem0[0] = countW * 20 + x - posX;
		pItem0[1] = height;
		pItem0[2] = 300;
		points.add(pItem0);
		pLast = pItem0;

		i = 0;
		j = 301;
		while (i < countW * 2) {
			pItem0 = new int[4];
			pItem0[0] = pLast[0] - 20;
			pItem0[1] = pLast[1];
			pItem0[2] = j;
			points.add(pItem0);
			pLast = pItem0;
			i++;
			j++;
		}
		pLast[3] = 1;

		pItem0 = new int[4];
		pItem0[0] = 0;
		pItem0[1] = countH * 20 + y - posY;
		pItem0[2] = 400;
		points.add(pItem0);
		pLast = pItem0;

		i = 0;
		j = 401;
		while (i < countH * 2) {
			pItem0 = new int[4];
			pItem0[0] = pLast[0];
			pItem0[1] = pLast[1] - 20;
			pItem0[2] = j;
			points.add(pItem0);
			pLast = pItem0;
			i++;
			j++;
		}
		pLast[3] = 1;
		this.points = points;
	}

	public final void updatePaint() {
		// A fresh Paint each time, so no earlier setting carries over. For example, text bounds of
		// 120x18 give a 120x20 box, and centered text gets textY = (20 - 18) / 2 = 1. Empty or
		// null text leaves width and height unchanged, but the handles are rebuilt either way.
		paint = new Paint();
		Typeface font = Typeface.create(fontFamily, fontStyle);
		paint.setTypeface(font);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextAlign(textAlign);
		paint.setColor(fontColor);

		paint.setAlpha(opacity);
		paint.setAntiAlias(true);
		if (text != null && text.length() > 0) {
			paint.setTextSize(fontSize);
			textRenderer.setText(text, paint, outlinePadding);
			Rect bounds = null;
			bounds = textRenderer.getBounds();
			int w = bounds.right;
			int h = bounds.bottom - bounds.top;
			int minimumHeight = 20;
			int minimumWidth = 40;
			if (w > minimumWidth)
				width = w;
			else
				width = minimumWidth;

			if (h > minimumHeight)
				height = h;
			else
				height = minimumHeight;

			if (textAlign == Paint.Align.CENTER)
				textX = width / 2;
			else if (textAlign == Paint.Align.LEFT)
				textX = 0;
			else if (textAlign == Paint.Align.RIGHT)
				textX = width;

			if (verticalAlign == 1)
				textY = (height - (bounds.bottom - bounds.top)) / 2;
			else if (verticalAlign == 0)
				textY = 0;
			else
				textY = (height - (bounds.bottom - bounds.top));

		} else {
			// Empty text is normalized to null so that draw and setThickness skip it.
			text = null;
			textRenderer.lines = null;
		}
		buildHandles();
	}

	@Override
	public final void setThickness(int h) {
		float scale = 1;
		int zoomDirection = 0;

		if (mapper != null) {
			scale = mapper.zoom;
			zoomDirection = mapper.zoomDirection;
		}

		if (zoomDirection >= 0) {
			anchorIndex = (int) (width * scale);
			lineWidth = (int) (height * scale);

			scaledOutlinePadding = (int) (outlinePadding * scale);

			scaledFontSize = (int) (fontSize * scale);

			textOffsetY = (int) (textY * scale);

			textOffsetX = (int) (textX * scale);

			minSize = (int) (handleRadius * scale);
			marginY = (int) (marginX * scale);
		} else {
			anchorIndex = (int) (width / scale);
			lineWidth = (int) (height / scale);

			scaledOutlinePadding = (int) (outlinePadding / scale);

			scaledFontSize = (int) (fontSize / scale);

			textOffsetY = (int) (textY / scale);

			textOffsetX = (int) (textX / scale);

			minSize = (int) (handleRadius / scale);
			marginY = (int) (marginX / scale);
		}
		// The handle sizes minSize and marginY are capped at their unzoomed values, so zooming in
		// never enlarges them.
		if (minSize > handleRadius)
			minSize = handleRadius;

		if (marginY > marginX)
			marginY = marginX;
		if (text != null) {
			paint.setTextSize(scaledFontSize);
			textRenderer.setText(text, paint, scaledOutlinePadding);
			Rect bounds = null;
			bounds = textRenderer.getBounds();
		}
	}

	@Override
	public final void savePreferences(SharedPreferences val) {
		SharedPreferences.Editor ev = val.edit();
		ev.putInt("object_font_color", fontColor);
		ev.putString("object_font_size", "" + fontSize);
		ev.putString("object_text", text);
		ev.putString("object_font_family", fontFamily);
		ev.putString("object_font_style", "" + fontStyle);
		ev.putString("object_text_align", horizontalAlignName());
		ev.putString("object_text_align_vertical", verticalAlignName());
		ev.putString("object_snapping", getAlignment());
		ev.commit();
	}

	@Override
	public final void loadPreference(SharedPreferences val, String name) {
		if (name.equals("object_font_color")) {
			fontColor = val.getInt(name, 0xFFFFFF);
		}
		if (name.equals("object_line_color")) {
			int lineColor = val.getInt(name, 0xFFFFFF);
		}
		if (name.equals("object_text"))
			setText(val.getString(name, null));
		if (name.equals("object_font_family"))
			fontFamily = val.getString(name, "sans-serif");
		if (name.equals("object_font_size")) {
			String sizeName = val.getString(name, "24");
			fontSize = Integer.parseInt(sizeName);
		}
		if (name.equals("object_font_style")) {
			String style = val.getString(name, "0");
			int s = Integer.parseInt(style);
			setFontStyle(s);
		}
		if (name.equals("object_text_align")) {
			String align = val.getString(name, "center");
			setTextAlign(align);
		}
		if (name.equals("object_text_align_vertical")) {
			String align = val.getString(name, "center");
			setVerticalAlign(align);
		}
		if (name.equals("object_snapping")) {
			String snap = val.getString(name, "center");
			setAlignment(snap);
		}
		if (name.equals("object_line_pattern")) {
			String pattern = val.getString(name, "solid");
		}
		updatePaint();
		this.setThickness(0);
	}

	@Override
	public final void draw(Canvas canvas, int drawId) {
		int[] pt = new int[2];
		if (lastDrawId != drawId) {
			lastDrawId = drawId;
		}
		if (mapper != null) {
			pt = mapper.sheetToView(posX, posY);
		} else {
			pt[0] = posX;
			pt[1] = posY;
		}
		if (text != null) {
			canvas.save();
			canvas.translate(pt[0] + textOffsetX, pt[1] + textOffsetY);
			textRenderer.draw(canvas);
			canvas.restore();
		}
		if (locked && points != null && mapper != null) {
			Paint rp = new Paint();
			Paint rpf = new Paint();
			rp.setColor(0xFF000000);
			rpf.setColor(0xFFFF0000);
			rp.setStrokeWidth(1);
			rp.setStyle(Paint.Style.STROKE);
			rpf.setStyle(Paint.Style.FILL);
			for (int i = 0; i < points.size(); i++) {
				pt = points.get(i);
				pt = mapper.sheetToView(posX + pt[0], posY + pt[1]);
				canvas.drawRect(pt[0] - marginY, pt[1] - marginY, pt[0] + marginY, pt[1] + marginY, rpf);
				canvas.drawRect(pt[0] - marginY, pt[1] - marginY, pt[0] + marginY, pt[1] + marginY, rp);
			}
		}
	}

	@Override
	public final void write(JsonWriter writer) throws IOException {
		writer.name("uid").value(hashKey);

		writer.name("type").value("free_text");
		writer.name("x").value(getX());
		writer.name("y").value(getY());
		writer.name("width").value(getWidth());
		writer.name("height").value(getHeight());
		writer.name("z").value(zIndex);
		writer.name("snap").value(getAlignment());

		writer.name("text").beginObject();
		if (text != null && text.length() > 0)
			writer.name("text").value(text);
		writer.name("height").value(fontSize);
		writer.name("color").value(fontColor);
		writer.name("typeface").value(fontStyle);
		writer.name("font_family").value(fontFamily);
		writer.name("align_horizontal").value(textAlign.toString());
		writer.name("align_vertical").value(verticalAlign);

		writer.endObject();
	}

	@Override
	public final void setupPreferences(PreferencesActivity context, boolean editMode) {
		context.addPreferencesFromResource(com.talrerex.gred.R.xml.text_object_prefs);
		Preference p1;
		PreferenceScreen root = context.getPreferenceScreen();
		int c = root.getPreferenceCount();
		for (int i = 0; i < c; i++) {
			p1 = root.getPreference(i);
			Log.d("pr", p1.getKey());
			Log.d("pr", p1.getClass().getSimpleName());
			if (p1 instanceof PreferenceGroup) {
				Log.d("pr", "group");
				PreferenceGroup group = (PreferenceGroup) p1;
				int ch = group.getPreferenceCount();
				for (int k = 0; k < ch; k++) {
					Log.d("pr", "   " + group.getPreference(k).getKey());
					Preference child = group.getPreference(k);
					Log.d("pr", child.getClass().getSimpleName());
					// Color keys are skipped because colors are stored with putInt, and reading
					// them with getString would throw ClassCastException.
					if (child instanceof Preference && child.getKey().contains("color")) {
					} else if (child instanceof ListPreference) {
						ListPreference lp = (ListPreference) child;
						lp.setSummary(lp.getEntry());
					} else if (child instanceof Preference) {
						child.setSummary(child.getSharedPreferences().getString(child.getKey(), ""));
					}
				}
			} else if (p1 instanceof ListPreference) {
				ListPreference lst = (ListPreference) p1;
				lst.setSummary(lst.getEntry());
			} else if (p1 instanceof CheckBoxPreference) {
			} else if (p1 instanceof Preference && p1.getKey().contains("color")) {
			} else if (p1 instanceof ColorPreference) {
			} else {
				p1.setSummary(p1.getSharedPreferences().getString(p1.getKey(), ""));
			}
		}
	}

	@Override
	public final void setText(String s) {
		text = s;
		updatePaint();
		setThickness(0);
	}

	@Override
	public final void resize(int width, int height) {
		if (width >= 0 && width < 5)
			width = 5;
		if (height >= 0 && height < 5)
			height = 5;
		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
		} else if (width > 0 && height == -1) {
			float ratio = (float) this.height / this.width;
			this.width = width;
			this.height = (int) (ratio * width);
		} else if (height > 0 && width == -1) {
			float ratio = (float) this.width / this.height;
			this.height = height;
			this.width = (int) (ratio * height);
		}
		updatePaint();
		setThickness(0);
	}

	@Override
	public final Shape copy() {
		// Placed 30 units left and down from the original. The z index passed in is one higher,
		// but setZIndex then resets it to the original's.
		FreeText te = new FreeText(posX - 30, posY + 30, width, height, zIndex + 1, mapper);
		te.fontSize = fontSize;
		te.setFontStyle(fontStyle);
		te.fontFamily = fontFamily;
		te.setVerticalAlign(verticalAlignName());
		te.setTextAlign(horizontalAlignName());

		te.resize(width, height);
		te.setText(text);
		te.setZIndex(zIndex);

		te.fontColor = fontColor;
		te.updatePaint();
		te.setThickness(0);
		return te;

	}

	@Override
	public final void setWidth(int dl) {
		int saveWidth = getWidth();
		int saveHeight = getHeight();
		int width = saveWidth + dl;
		int height = saveHeight;
		if (isPico == 1)
			height = (int) ((float) width * ((float) saveHeight / (float) saveWidth));
		resize(width, height);
	}

	@Override
	public final void setHeight(int dh) {
		int saveWidth = getWidth();
		int saveHeight = getHeight();
		int height = saveHeight + dh;
		int width = saveWidth;
		if (isPico == 1)
			width = (int) ((float) height * ((float) saveWidth / (float) saveHeight));
		resize(width, height);
	}

	/**
	 * Any name other than "center" or "left" gives right alignment.
	 */
	public final void setTextAlign(String aName) {
		if (aName.equals("center"))
			textAlign = Paint.Align.CENTER;
		else if (aName.equals("left"))
			textAlign = Paint.Align.LEFT;
		else
			textAlign = Paint.Align.RIGHT;
		updatePaint();
	}

	@Override
	public final Segment getHandle(int handleId) {
		Segment result;
		result = new Segment();
		int[] pitem;
		int i = 0;
		int indexStart;
		int indexEnd;
		indexStart = -1;
		indexEnd = -1;
		while (i < points.size()) {
			pitem = points.get(i);
			if (pitem[2] == handleId) {
				indexStart = i;
				if (pitem[3] == 1) {
					if (indexStart > 1)
						indexStart = indexStart - 1;
					else
						indexStart = points.size() - 1;
				}
				break;
			}
			i++;
		}
		if (indexStart == -1)
			indexStart = 1;
		if (indexEnd == -1) {
			i = indexStart + 1;
			while (i < points.size()) {
				pitem = points.get(i);
				if (pitem[3] == 1) {
					indexEnd = i;
					break;
				}
				i++;
			}
			if (indexEnd == -1)
				indexEnd = 1;
		}
		int[] pra = getArrowPoints(indexEnd, indexStart);
		result.startIndex = indexEnd;
		result.endIndex = indexStart;
		int[] pr4 = getArrowPoints(result.startIndex, result.endIndex);
		result.startX = pr4[0];
		result.startY = pr4[1];
		result.endX = pr4[2];
		result.endY = pr4[3];
		return result;
	}

	@Override
	public final Segment getAnchor() {
		Segment result;
		result = new Segment();
		int[] pitem;
		int i = 1;
		int indexStart;
		int indexEnd;
		indexStart = -1;
		while (i < points.size()) {
			pitem = points.get(i);
			if (pitem[3] == 1) {
				indexStart = i;
				break;
			}
			i++;
		}
		if (indexStart > 1)
			indexEnd = indexStart - 1;
		else
			indexEnd = points.size() - 1;
		result.startIndex = indexStart;
		result.endIndex = indexEnd;
		int[] pr4 = getArrowPoints(indexStart, indexEnd);
		result.startX = pr4[0];
		result.startY = pr4[1];
		result.endX = pr4[2];
		result.endY = pr4[3];
		return result;
	}

	/**
	 * Unlike the other setters this does not call updatePaint, so the new family shows only after
	 * the next layout.
	 */
	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	@Override
	public final String toSvg() {
		StringBuffer result = new StringBuffer();
		String style = "";
		if (opacity < 255) {
			float o = 1f / 255f * (float) opacity;
			style = " fill-opacity=\"" + o + "\" stroke-opacity=\"" + o + "\"";
		}
		result.append("<g id=\"freetext_" + hashKey + "\" transform=\"translate(" + posX + "," + posY + ")\" " + style + ">");
		result.append("\"");
		result.append("/>");
		paint.setTextSize(fontSize);
		if (text != null && text.length() > 0 && textRenderer != null) {
			textRenderer.setText(text, paint, outlinePadding);
			Rect bounds = null;
			bounds = textRenderer.getBounds();
			result.append("<g transform=\"translate(" + textX + "," + textY + ")\">");
			result.append(textRenderer.toSvg(fontFamily, fontStyle));
			result.append("</g>");
			paint.setTextSize(scaledFontSize);
			textRenderer.setText(text, paint, scaledOutlinePadding);
			bounds = textRenderer.getBounds();
		}
		result.append("</g>\r\n");
		return result.toString();
	}
};
