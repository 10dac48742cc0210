/*
 * Builds a triangular flowchart element that carries text and keeps a fixed aspect ratio. The
 * shape has an outline, a matching hit region, an inner overlay box and ten handle points.
 * fromJson and copy both start from the private constructor and set colours, fonts, text and line
 * style on the new instance. Both then call rebuild, resize and setThickness(0) in that order.
 * initialize lays everything out in a 60-by-52 design space, finds the handle positions by
 * intersecting rays with the outline it has just added to geometry, and ends with fitTo, which
 * scales the result to the element's own width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text, font, line and fill state, along with rebuild, resize and the setters, are inherited. This
 * class only adds the triangle geometry, the type string and the two creation paths.
 */
public final class ExtractShape extends TextObject implements Drawable
{
	//----------------------------------------------------------------------
	// Creates a new element with the given properties
	//----------------------------------------------------------------------
	public ExtractShape(int x, int y, int w, int h, int _zIndex, int lineSize, int roundRadius,
		   									int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagram)
	/*----------------------------------------------------------------------
		指定された座標、幅、高さ、辺のスタイル、テキストとフォント名を持つ要素を作成。
	----------------------------------------------------------------------*/
	{
		super(x, y, w, h, _zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, diagram);
		keepAspectRatio = true;	//+++ アスペクト比固定形状
		type = "flw-extract";
	}

	/**
	 * Sets only position, size, depth and diagram. fromJson and copy fill in every other property
	 * and then call rebuild.
	 */
	private ExtractShape(int _x, int _y, int _width, int _height, int _zIndex, DiagramSheet diagram)
	{ super(_x, _y, _width, _height, _zIndex, diagram); keepAspectRatio = true; type = "flw-extract"; }
	//----------------------------------------------------------------------
	/* 形状のファクトリ・メソッドです */
	//----------------------------------------------------------------------
	public static ExtractShape fromJson(JSONObject shape, DiagramSheet diagram)
	//----------------------------------------------------------------------
		// 指定された JSONObject から形状を作成して返します。
		// これを別のクラスから呼び出す場合、指定された JSONObject の
		// フォーマット・エラーに対して例外処理を行う必要はありません。
	//----------------------------------------------------------------------
	{
		ExtractShape flowShape = null;

		// x, y, width, height, z, alpha, type, line.color, line.size, fill.color and fill.style
		// are read with get*, so a missing one throws JSONException. The exception is caught
		// below. The method then returns null if the failure happens before construction, or a
		// partly configured shape if it happens later. Keys read with opt* fall back to 0 or an
		// empty string.
		try{
			int left = shape.getInt("x");
			int top = shape.getInt("y");
			int width = shape.getInt("width");
			int height = shape.getInt("height");
			int zIndex = shape.getInt("z");
			int alpha = shape.getInt("alpha");
			int radius = shape.optInt("roundr");
			String type = shape.getString("type");
			String snap = shape.optString("snap");
			// optString yields an empty string for a missing key, so an absent snap becomes
			// "center".
			if(snap.length() == 0) snap = "center";
			shape.optInt("alpha");
			flowShape = new ExtractShape(left, top, width, height, zIndex, diagram);
			// The type string from the JSON replaces the "flw-extract" value set by the
			// constructor.
			flowShape.type = type;
			flowShape.roundRadius = radius;
			flowShape.setAlignment(snap);
			flowShape.setAlpha(alpha);

			JSONObject text = shape.optJSONObject("text");
			// The text block is optional; when it is absent, none of the font or text setters run.
			if(text != null){
				String textString = text.optString("text");
				String fontFamily = text.optString("font_family");
				int fontSize = text.optInt("height");
				int fontStyle = text.optInt("typeface");
				// optString returns an empty string rather than null for a missing key, so
				// toLowerCase is safe to call here.
				String textAlignHorizontal = text.optString("align_horizontal").toLowerCase();
				int textAlignVertical = text.optInt("align_vertical");
				int textColor = text.optInt("color");
				flowShape.fontColor = textColor;
				flowShape.setFontSize(fontSize);
				flowShape.setFontStyle(fontStyle);
				flowShape.setTextAlign(textAlignHorizontal);
				flowShape.setFontFamily(fontFamily);
				flowShape.textAlignVertical = textAlignVertical;
				flowShape.setText(textString);
			}

			JSONObject line = shape.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineFatness = line.getInt("size");
			String stylePattern = line.optString("style");
			// The line pattern changes only when a non-empty style is given; otherwise the current
			// pattern is left as it is.
			if(stylePattern != null && stylePattern.length() > 0){
				flowShape.setLinePattern(stylePattern);
			}
			flowShape.lineColor = lineColor;
			flowShape.lineSize = lineFatness;

			JSONObject fill = shape.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			flowShape.fillColor = fillColor;
			flowShape.setFillStyleIndex(fillStyle);

			// rebuild runs only after every property has been assigned. resize then applies the
			// JSON width and height to the rebuilt geometry.
			flowShape.rebuild();
			flowShape.resize(width, height);
			flowShape.setThickness(0);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return flowShape;
	}

	//----------------------------------------------------------------------
	// Creates a copy of the element, shifted by (-30, +30).
	//----------------------------------------------------------------------
	@Override
	public final Shape copy()
	{
		// The copy is offset left and down. For example, an original at (100, 100) yields a copy
		// at (70, 130), with the same size, depth and diagram.
		ExtractShape duplicate = new ExtractShape(posX - 30
																				, posY + 30
								  											, width
																				, height
								   											, zIndex, mapper);
		duplicate.geometry.fitTo(this.width, this.height);
		duplicate.fillColor = this.fillColor;
		duplicate.setFillStyle(this.getFillStyle());
		duplicate.setAlpha(this.alpha);
		duplicate.roundRadius = this.roundRadius;
		// A new TextLabel is created only when the source has non-empty text. Otherwise
		// textRenderer stays as the constructor left it.
		if(this.text != null && this.text.length() > 0)	duplicate.textRenderer = new TextLabel();
		duplicate.setFontSize(this.fontSize);
		duplicate.setFontStyle(this.fontStyle);
		duplicate.setFontFamily(this.fontFamily);
		duplicate.setTextAlignVertical(this.getTextAlignVertical());
		duplicate.setTextAlign(this.getTextAlign());
		duplicate.resize(this.width, this.height);
		duplicate.setText(this.text);
		duplicate.setZIndex(this.zIndex);
		duplicate.fontColor = this.fontColor;
		duplicate.lineSize = this.lineSize;
		duplicate.lineColor = this.lineColor;
		// Assigns the same container reference, so the copy sits in the same container as the
		// original.
		duplicate.container = this.container;
		duplicate.setLinePattern(this.getLinePattern());

		duplicate.rebuild();
		duplicate.resize(this.width, this.height);
		duplicate.setThickness(0);
		return duplicate;
	}

	//----------------------------------------------------------------------
	// Initializes the geometries of the shape.
	//----------------------------------------------------------------------
	@Override
	public final void initialize()
	//----------------------------------------------------------------------
		// 形状の外形構成を行う。
	//----------------------------------------------------------------------
	{
		// The design space holds a triangle with apex (30, 0) and base from (0, 52) to (60, 52).
		PathBuilder texture = new PathBuilder();

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);

		//----------------------------------------------------------------------
		//+++ Add new boundary path for getting bounding box.
		//----------------------------------------------------------------------
		texture.addLine(0, 52, 30, 0, null);
		texture.addLine(30, 0, 60, 52, null);
		texture.addLine(60, 52, 0, 52, null);

		texture.setPathType(0);
		// bbox[0] and bbox[1] from measure become the bounds of every later path, so all paths
		// share one frame.
		float[] bbox = texture.measure();
		texture.setBounds((int)bbox[0], (int)bbox[1]);
		geometry.addPath(0, 0, texture);

		//--- Use the previous path for creating the hit region.
		PathBuilder hitRegion = new PathBuilder();
		// Repeats the same three edges, but with path type 1 instead of 0.
		hitRegion.addLine(0, 52, 30, 0, null);
		hitRegion.addLine(30, 0, 60, 52, null);
		hitRegion.addLine(60, 52, 0, 52, null);

		hitRegion.setBounds((int)bbox[0], (int)bbox[1]);
		hitRegion.setPathType(1);
		geometry.setHitRegion(hitRegion);

		// If measure reports 60 by 52, aspectRatio is 60/52, about 1.15.
		aspectRatio = (float)bbox[0]/(float)bbox[1];
		//----------------------------------------------------------------------
		// 新しい輪郭
		//----------------------------------------------------------------------
		texture = new PathBuilder();
		// The overlay box runs from (15, 26) to (45, 50). Its top corners touch the slanted edges,
		// because at y = 26 the triangle spans x 15 to 45.
		texture.addVertex(15, 26, null);
		texture.addVertex(45, 50, null);

		texture.measure();
		texture.setPathType(-1);
		texture.setBounds((int)bbox[0], (int)bbox[1]);
		geometry.addOverlay(0, 0, texture);
		//----------------------------------------------------------------------
		// ハンドルを追加します。
		//----------------------------------------------------------------------
		float[] pt;

		// Add handle points.
		PathBuilder handle = new PathBuilder();
		float y;

		handle.addVertex(30, 0, null);
		// addPoint's third argument is the index, 0 to 9, going clockwise from the apex. The
		// fourth argument is 1 only on indices 3, 6 and 9, the last point of each side's group.
		addPoint(30, 0, 0, 0);

		y = 11;
		// A ray from x 30 to 80 at height y meets the right edge x = 30 + 30y/52. So y 11 gives
		// about 36.3, y 26 gives 45 and y 41 gives about 53.7. The int cast hands addPoint 36, 45
		// and 53, while the handle path keeps the floats.
		pt = geometry.outline.shape.intersect(30, y, 80, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 1, 0);
		y = 26;
		pt = geometry.outline.shape.intersect(30, y, 80, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 2, 0);
		y = 41;
		pt = geometry.outline.shape.intersect(30, y, 80, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 3, 1);

		// These vertical rays drop onto the base at y = 52, giving handles 4 to 6 at x 45, 30 and
		// 15.
		pt = geometry.outline.shape.intersect(45, 50, 45, 80);
		handle.addVertex(45, pt[1], null);
		addPoint(45, (int)pt[1], 4, 0);
		pt = geometry.outline.shape.intersect(30, 26, 30, 80);
		handle.addVertex(30, pt[1], null);
		addPoint(30, (int)pt[1], 5, 0);
		pt = geometry.outline.shape.intersect(15, 50, 15, 80);
		handle.addVertex(15, pt[1], null);
		addPoint(15, (int)pt[1], 6, 1);

		y = 41;
		// Rays starting from x = -10 hit the left edge x = 30 − 30y/52. So y 41 gives about 6.3, y
		// 26 gives 15 and y 11 gives about 23.7.
		pt = geometry.outline.shape.intersect(-10, y, 30, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 7, 0);
		y = 26;
		pt = geometry.outline.shape.intersect(-10, y, 30, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 8, 0);
		y = 11;
		pt = geometry.outline.shape.intersect(-10, y, 30, y);
		handle.addVertex(pt[0], y, null);
		addPoint((int)pt[0], (int)y, 9, 1);

		handle.setBounds((int)bbox[0], (int)bbox[1]) ;
		handle.setPathType(-1);
		geometry.setHandles(handle);

		// Scales the design-space geometry, handles included, to the element's current width and
		// height.
		geometry.fitTo(this.width, this.height);

	}

}

/* end-of-class ExtractShape */
