/*
 * Builds a document-style text element: a straight top, straight sides and a wavy bottom made of
 * two cubic curves. It also has an overlay text box and twelve handles. fromJson and copy begin
 * from the private constructor, set styling and text, and then call rebuild, resize and
 * setThickness(0) in that order. initialize draws in a 60-wide design space. It places the bottom
 * handles by intersecting vertical rays with the wavy edge already held in geometry, and finally
 * fits everything to the element's width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State for text, line and fill comes from the inherited class. This class provides the document
 * outline and the "flw-doc" type.
 */
public final class TextShape extends TextObject implements Drawable
{
	//----------------------------------------------------------------------
	// Creates a new element with the given properties
	//----------------------------------------------------------------------
	public TextShape(int x, int y, int w, int h, int _zIndex, int lineSize, int roundRadius,
		   									int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagram)
	/*----------------------------------------------------------------------
		指定された座標、幅、高さ、辺のスタイル、テキストとフォント名を持つ要素を作成。
	----------------------------------------------------------------------*/
	{
		super(x, y, w, h, _zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, diagram);
		type = "flw-doc";
	}

	/**
	 * Sets position, size, depth and diagram only. fromJson and copy supply everything else before
	 * calling rebuild.
	 */
	private TextShape(int _x, int _y, int _width, int _height, int _zIndex, DiagramSheet diagram)
	{ super(_x, _y, _width, _height, _zIndex, diagram); type = "flw-doc"; }
	//----------------------------------------------------------------------
	/* テキスト形状のファクトリ・メソッドです */
	//----------------------------------------------------------------------
	public static TextShape fromJson(JSONObject shape, DiagramSheet diagram)
	//----------------------------------------------------------------------
		// 指定された JSONObject から形状を作成して返します。
		// これを別のクラスから呼び出す場合、指定された JSONObject の
		// フォーマット・エラーに対して例外処理を行う必要はありません。
	//----------------------------------------------------------------------
	{
		TextShape textShape = null;

		// get* reads of x, y, width, height, z, alpha, type and the line and fill values throw
		// JSONException when a key is missing. The exception is caught below. The method returns
		// null if the failure precedes construction, or a partly built shape otherwise.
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
			// An absent snap reads as an empty string and falls back to "center".
			if(snap.length() == 0) snap = "center";
			shape.optInt("alpha");
			textShape = new TextShape(left, top, width, height, zIndex, diagram);
			// The type read from the JSON overwrites the constructor's "flw-doc".
			textShape.type = type;
			textShape.roundRadius = radius;
			textShape.setAlignment(snap);
			textShape.setAlpha(alpha);

			JSONObject text = shape.optJSONObject("text");
			// The whole text object is optional. Its missing fields default to 0 or an empty
			// string, so toLowerCase is never called on null.
			if(text != null){
				String textString = text.optString("text");
				String fontFamily = text.optString("font_family");
				int fontSize = text.optInt("height");
				int fontStyle = text.optInt("typeface");
				String textAlignHorizontal = text.optString("align_horizontal").toLowerCase();
				int textAlignVertical = text.optInt("align_vertical");
				int textColor = text.optInt("color");
				textShape.fontColor = textColor;
				textShape.setFontSize(fontSize);
				textShape.setFontStyle(fontStyle);
				textShape.setTextAlign(textAlignHorizontal);
				textShape.setFontFamily(fontFamily);
				textShape.textAlignVertical = textAlignVertical;
				textShape.setText(textString);
			}

			JSONObject line = shape.getJSONObject("line");
			int lineColor = line.getInt("color");
			int lineFatness = line.getInt("size");
			String stylePattern = line.optString("style");
			// The line pattern is changed only for a non-empty style.
			if(stylePattern != null && stylePattern.length() > 0){
				textShape.setLinePattern(stylePattern);
			}
			textShape.lineColor = lineColor;
			textShape.lineSize = lineFatness;

			JSONObject fill = shape.getJSONObject("fill");
			int fillColor = fill.getInt("color");
			int fillStyle = fill.getInt("style");
			textShape.fillColor = fillColor;
			textShape.setFillStyleIndex(fillStyle);

			// rebuild comes after all properties are set, and resize then applies the JSON
			// dimensions.
			textShape.rebuild();
			textShape.resize(width, height);
			textShape.setThickness(0);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return textShape;
	}

	//----------------------------------------------------------------------
	// Creates a copy of the element, shifted by (-30, +30).
	//----------------------------------------------------------------------
	@Override
	public final Shape copy()
	{
		// The copy lands 30 units left and 30 down. For example, (60, 60) becomes (30, 90).
		TextShape duplicate = new TextShape(posX - 30
																				, posY + 30
								  											, width
																				, height
								   											, zIndex, mapper);
		duplicate.geometry.fitTo(this.width, this.height);
		duplicate.fillColor = this.fillColor;
		duplicate.setFillStyle(this.getFillStyle());
		duplicate.setAlpha(this.alpha);
		duplicate.roundRadius = this.roundRadius;
		// Only a non-empty source text gets a new TextLabel on the copy.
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
		// The copy shares the original's container reference.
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
		PathBuilder texture = new PathBuilder();

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);

		//----------------------------------------------------------------------
		// 外形のパス
		//----------------------------------------------------------------------
		byte[] conditions = new byte[8];
		conditions[1] = 4;
		conditions[3] = 4;
		conditions[5] = 4;
		conditions[7] = 4;

		byte[] cond = new byte[8];
		// cond, innerBevelCond and innerBevelCond2 are per-segment byte arrays passed unchanged to
		// PathBuilder.
		cond[1] = 5;
		cond[3] = 5;
		cond[5] = 5;
		cond[7] = 5;

		byte[] innerBevelCond = new byte[4];
		innerBevelCond[1] = 4;
		innerBevelCond[3] = 5;

		byte[] innerBevelCond2 = new byte[4];
		innerBevelCond2[1] = 5;
		innerBevelCond2[3] = 4;

		// The outline goes across the top to (60, 0), down the right side to y 35, back along the
		// two curves to (0, 35), and up the left side.
		texture.addLine(0, 0, 60, 0, new byte[]{});

		texture.addLine(60, 5, 60, 35, innerBevelCond);

		// At t = 0.5 the first curve is at x = (60+3·48+3·42+30)/8 = 45 and y =
		// (35+3·30+3·30+35)/8 = 31.25, so the right half rises. The second curve gives (15,
		// 38.75), so the left half sags.
		texture.addCurve(60, 35, 48, 30, 42, 30, 30, 35, cond);
		texture.addCurve(30, 35, 18, 40, 12, 40, 0, 35, cond);

		texture.addLine(0, 35, 0, 0, innerBevelCond2);

		texture.setPathType(0);
		float[] bbox = texture.measure();
		texture.setBounds(bbox[0], bbox[1]);
		geometry.addPath(0, 0, texture);

		// Add a transparent hit region path.
		PathBuilder hitRegion = new PathBuilder();
		// Repeats every outline segment with path type 1 to form the hit region.
		hitRegion.addLine(0, 0, 60, 0, new byte[]{});

		hitRegion.addLine(60, 5, 60, 35, innerBevelCond);

		hitRegion.addCurve(60, 35, 48, 30, 42, 30, 30, 35, cond);
		hitRegion.addCurve(30, 35, 18, 40, 12, 40, 0, 35, cond);

		hitRegion.addLine(0, 35, 0, 0, innerBevelCond2);

		hitRegion.setBounds(bbox[0], bbox[1]);
		hitRegion.setPathType(1);
		hitRegion.measure();
		geometry.setHitRegion(hitRegion);

		//----------------------------------------------------------------------
		// 新しい内部輪郭
		//----------------------------------------------------------------------
		texture = new PathBuilder();
		// The overlay box spans (5, 5) to (55, 30). Its bottom edge stays above the wave, whose
		// highest point is at y 31.25.
		texture.addVertex(5, 5, new byte[]{1, 4});
		texture.addVertex(55, 30, new byte[]{2, 5});
		texture.setBounds(bbox[0], bbox[1]);
		texture.setPathType(-1);
		texture.measure();
		geometry.addOverlay(0, 0, texture);

		geometry.updateBounds();	//--- Refresh bounding box info.

		//----------------------------------------------------------------------
		// ハンドルを追加します。
		//----------------------------------------------------------------------
		final float[] boundingbox = geometry.getSize();
		final int bboxWidth = (int)boundingbox[0];
		final int bboxHeight = (int)boundingbox[1];

		// Add all the handles to the new handle path.
		PathBuilder handle = new PathBuilder();
		float[] pt;

		// Add handle points.
		int x1, y1;
		// If the measured width is 60, x1 = 30 and the top handles sit at x 15, 30 and 45.
		x1 = bboxWidth>>1;
		handle.addVertex(x1-15, 0, 
			new byte[]{0, 4});
		addPoint(x1-15, 0, 1, 0);
		handle.addVertex(x1, 0, new byte[]{3, 4});
		addPoint(x1, 0, 2, 0);
		handle.addVertex(x1+15, 0.f, new byte[]{0, 4});
		addPoint(x1+15, 0, 3, 1);

		// Truncated half height; the right-side handles go at y1 − 15, y1 and y1 + 15 on x =
		// bboxWidth.
		y1 = (int)(boundingbox[1]/2.f);
		handle.addVertex(boundingbox[0], y1-15, 
			new byte[]{2, 0});
		addPoint(bboxWidth, y1-15, 4, 0);
		handle.addVertex(boundingbox[0], (float)y1, new byte[]{2, 3});
		addPoint(bboxWidth, y1, 5, 0);
		handle.addVertex(boundingbox[0], y1+15, new byte[]{2, 0});
		addPoint(bboxWidth, y1+15, 6, 1);

		// Vertical rays from y 30 down to y 80 meet the wavy edge. With x1 = 30 they land at about
		// y 31.25, 35 and 38.75. addPoint receives the truncated values 31, 35 and 38, while the
		// handle path keeps the floats.
		pt = geometry.outline.shape.intersect(x1+15, 30, x1+15, 80);
		handle.addVertex(x1+15, pt[1], 
			new byte[]{0, 5});
		addPoint(x1+15, (int)pt[1], 7, 0);
		pt = geometry.outline.shape.intersect(x1, 30, x1, 80);
		handle.addVertex(x1, pt[1], new byte[]{3, 5});
		addPoint(x1, (int)pt[1], 8, 0);
		pt = geometry.outline.shape.intersect(x1-15, 30, x1-15, 80);
		handle.addVertex(x1-15, pt[1], 
			new byte[]{0, 5});
		addPoint(x1-15, (int)pt[1], 9, 1);

		// bboxHeight >> 1 equals the float-halved y1 above for non-negative sizes, so the left and
		// right handles line up.
		x1 = 0; y1 = bboxHeight>>1;
		handle.addVertex((float)x1, (float)y1 + 15, 
			new byte[]{1, 0});
		addPoint(x1, y1+15, 10, 0);
		handle.addVertex((float)x1, (float)y1, new byte[]{1, 0});
		addPoint(x1, y1, 11, 0);
		handle.addVertex((float)x1, (float)y1 - 15, 
			new byte[]{1, 0});
		addPoint(x1, (int)y1 - 15, 12, 1);
		//-------------------------------------------------------------------------------

		handle.measure();
		// The handle path is bounded by the measured size so it shares the geometry's frame.
		handle.setBounds(boundingbox[0], boundingbox[1]);	//--- Setup vertex info.
		geometry.setHandles(handle);

		// Scales the design-space geometry and handles to the element's width and height.
		geometry.fitTo(this.width, this.height);

	}

}

/* end-of-class TextShape */
