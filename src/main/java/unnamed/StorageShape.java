/*
 * Builds a rectangular text element drawn as an outer box crossed by one vertical and one
 * horizontal inner line. It also has an overlay area below and to the right of those lines, and
 * twelve handles, three on each side. fromJson and copy start from the private constructor, copy
 * or read the styling and text, then call rebuild, resize and setThickness(0) in that order.
 * initialize draws in an 80-by-100 design space and fits the geometry to its measured size before
 * placing the handles. Finally it fits everything to the element's width and height.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the text, line and fill state and the rebuild and resize machinery. This class supplies
 * the rectangle geometry and the "flw-int.storage" type.
 */
public final class StorageShape extends TextObject implements Drawable
{
	//----------------------------------------------------------------------
	// Creates a new element with the given properties
	//----------------------------------------------------------------------
	public StorageShape(int x, int y, int w, int h, int _zIndex, int lineSize, int roundRadius,
		   									int lineColor, String linePattern, int fillColor, int fillStyle, int fontColor, String text, DiagramSheet diagram)
	/*----------------------------------------------------------------------
		指定された座標、幅、高さ、辺のスタイル、テキストとフォント名を持つ要素を作成。
	----------------------------------------------------------------------*/
	{
		super(x, y, w, h, _zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, diagram);
		type = "flw-int.storage";
	}

	/**
	 * Sets only position, size, depth and diagram. Callers assign the remaining properties and
	 * then call rebuild.
	 */
	private StorageShape(int _x, int _y, int _width, int _height, int _zIndex, DiagramSheet diagram)
	{ super(_x, _y, _width, _height, _zIndex, diagram); type = "flw-int.storage"; }
	//----------------------------------------------------------------------
	/* 形状のファクトリ・メソッドです */
	//----------------------------------------------------------------------
	public static StorageShape fromJson(JSONObject shape, DiagramSheet diagram)
	//----------------------------------------------------------------------
		// 指定された JSONObject から形状を作成して返します。
		// これを別のクラスから呼び出す場合、指定された JSONObject の
		// フォーマット・エラーに対して例外処理を行う必要はありません。
	//----------------------------------------------------------------------
	{
		StorageShape flowShape = null;

		// A missing key read with get* (x, y, width, height, z, alpha, type, line or fill fields)
		// throws JSONException, which is caught below. The result is then null if the failure
		// comes before construction, or a partly set-up shape if it comes after.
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
			// A missing snap reads as an empty string and is replaced with "center".
			if(snap.length() == 0) snap = "center";
			shape.optInt("alpha");
			flowShape = new StorageShape(left, top, width, height, zIndex, diagram);
			// The JSON type overwrites the type assigned in the constructor.
			flowShape.type = type;
			flowShape.roundRadius = radius;
			flowShape.setAlignment(snap);
			flowShape.setAlpha(alpha);

			JSONObject text = shape.optJSONObject("text");
			// Font and text settings apply only when a text object is present.
			if(text != null){
				String textString = text.optString("text");
				String fontFamily = text.optString("font_family");
				int fontSize = text.optInt("height");
				int fontStyle = text.optInt("typeface");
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
			// The current line pattern is kept unless the JSON supplies a non-empty style.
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

			// All properties are in place before rebuild. resize then reapplies the stored width
			// and height.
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
		// For example, an original at (200, 50) produces a copy at (170, 80) with the same size
		// and depth.
		StorageShape duplicate = new StorageShape(posX - 30
																				, posY + 30
								  											, width
																				, height
								   											, zIndex, mapper);
		duplicate.geometry.fitTo(this.width, this.height);
		duplicate.fillColor = this.fillColor;
		duplicate.setFillStyle(this.getFillStyle());
		duplicate.setAlpha(this.alpha);
		duplicate.roundRadius = this.roundRadius;
		// A new TextLabel is attached only when the source text is non-empty.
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
		// Shares the original's container reference.
		duplicate.container = this.container;
		duplicate.setLinePattern(this.getLinePattern());

		duplicate.rebuild();
		duplicate.resize(this.width, this.height);
		duplicate.setThickness(0);
		return duplicate;
	}

	//----------------------------------------------------------------------
	// Initializes the geometries of the rectangle.
	//----------------------------------------------------------------------
	@Override
	public final void initialize()
	//----------------------------------------------------------------------
		// 形状の外形構成を行う。
	//----------------------------------------------------------------------
	{
		// The outline is an 80-by-100 rectangle traced clockwise from the origin.
		PathBuilder texture = new PathBuilder();

		geometry.addPaint(fillPaint);
		geometry.addPaint(linePaint);

		//----------------------------------------------------------------------
		//+++ Add new boundary path for getting bounding box.
		//----------------------------------------------------------------------
		texture.addLine(0, 0, 80, 0, null);
		texture.addLine(80, 0, 80, 100, null);
		texture.addLine(80, 100, 0, 100, null);
		texture.addLine(0, 100, 0, 0, null);

		texture.setPathType(0);
		// measure supplies the bounds reused by the hit region, inner lines and overlay below,
		// keeping them in one frame.
		float[] bbox = texture.measure();
		texture.setBounds(bbox[0], bbox[1]);	//--- Set the same size to the bounding box.
			geometry.addPath(0.f, 0.f, texture);

		//--- Use the previous path for creating the hit region.
			PathBuilder hitRegion = new PathBuilder();
		// Repeats the outline with path type 1, marking it as the hit region.
		hitRegion.addLine(0, 0, 80, 0, null);
		hitRegion.addLine(80, 0, 80, 100, null);
		hitRegion.addLine(80, 100, 0, 100, null);
		hitRegion.addLine(0, 100, 0, 0, null);

		hitRegion.setBounds(bbox[0], bbox[1]);	//--- Set the same size to the bounding box.
		hitRegion.setPathType(1);
			hitRegion.measure();
			geometry.setHitRegion(hitRegion);
		//----------------------------------------------------------------------
		// 新しい内部輪郭
		//----------------------------------------------------------------------
			PathBuilder inner = new PathBuilder();

		// The vertical line at x = 20 runs from y 1 to 99, and the horizontal line at y = 20 runs
		// from x 1 to 79. Both stop one unit short of the border at each end.
		inner.addMoveTo(20, 1, new byte[]{1, 4} );
		inner.addLine(20, 1, 20, 99, new byte[]{} );

		inner.addMoveTo(1, 20, new byte[]{1, 4} );
		inner.addLine(1, 20, 79, 20, new byte[]{} );

		inner.addMoveTo(20, 1, new byte[]{1, 4} );

		inner.setBounds(bbox[0], bbox[1]);
		inner.setPathType(1);
			inner.measure();
			geometry.addPath(0.f, 0.f, inner);
		//----------------------------------------------------------------------
		// 新しい輪郭
		//----------------------------------------------------------------------
			PathBuilder cross = new PathBuilder();
		// The overlay spans (22, 22) to (78, 98), two units inside the inner lines on its top and
		// left and two units inside the border on its right and bottom.
		cross.addVertex(22, 22, new byte[]{1, 4});
		cross.addVertex(78, 98, new byte[]{2, 5});

		cross.setBounds(bbox[0], bbox[1]);
		cross.setPathType(-1);
			cross.measure();
			geometry.addOverlay(0, 0, cross);
		//----------------------------------------------------------------------
		// ハンドルを追加します。
		//----------------------------------------------------------------------
		geometry.updateBounds();	//--- Refresh bounding box info.
		// updateBounds and getSize give the measured size of all paths so far. Fitting to that
		// size before reading it again means the handle coordinates below are in that measured
		// frame.
		final float[] rawBoundingbox = geometry.getSize();
		geometry.fitTo((int)rawBoundingbox[0], (int)rawBoundingbox[1]);

		final float[] boundingbox = geometry.getSize();
		final int bboxWidth = (int)boundingbox[0];
		final int bboxHeight = (int)boundingbox[1];

		PathBuilder handle = new PathBuilder();
		// Handles are numbered 1 to 12 clockwise from the top, three per side at the midpoint and
		// 15 units either side of it. addPoint's fourth argument is 1 on the last handle of each
		// side.
		int x1, y1, y2;
		//----------------------------------------------------------------------
		// 単純な四角形の場合
		//----------------------------------------------------------------------
		// Add handle points.
		x1 = bboxWidth>>1;
		// With an 80-by-100 size, x1 = 40, so the top handles sit at x 25, 40 and 55 on y = 0.
		handle.addVertex(x1-15, 0, 
			new byte[]{0, 4});
		addPoint(x1-15, 0, 1, 0);
		handle.addVertex(x1, 0, new byte[]{3, 4});
		addPoint(x1, 0, 2, 0);
		handle.addVertex(x1+15, 0.f, new byte[]{0, 4});
		addPoint(x1+15, 0, 3, 1);

		// Float division then truncation. For non-negative sizes this equals bboxHeight >> 1,
		// which is used for the left side. At height 100 the right handles fall at y 35, 50 and 65
		// on x = 80.
		y1 = (int)(boundingbox[1]/2.f);
		handle.addVertex(boundingbox[0], y1-15, 
			new byte[]{2, 0});
		addPoint(bboxWidth, y1-15, 4, 0);
		handle.addVertex(boundingbox[0], (float)y1, new byte[]{2, 3});
		addPoint(bboxWidth, y1, 5, 0);
		handle.addVertex(boundingbox[0], y1+15, new byte[]{2, 0});
		addPoint(bboxWidth, y1+15, 6, 1);

		// The bottom handles run right to left along y = bboxHeight, at x1 + 15, x1 and x1 − 15.
		y2 = bboxHeight;
		handle.addVertex((float)x1+15, y2, 
			new byte[]{0, 5});
		addPoint(x1+15, y2, 7, 0);
		handle.addVertex((float)x1, y2, new byte[]{3, 5});
		addPoint(x1, y2, 8, 0);
		handle.addVertex((float)x1-15, y2, 
			new byte[]{0, 5});
		addPoint(x1-15, y2, 9, 1);

		// The left handles run bottom to top along x = 0. At height 100 they fall at y 65, 50 and
		// 35.
		x1 = 0; y1 = y2>>1;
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
		// Gives the handle path the same fitted size as the geometry it was measured from.
		handle.setBounds(boundingbox[0], boundingbox[1]);	//--- Setup vertex info.
		geometry.setHandles(handle);

		// Rescales from the measured design size to the element's own width and height.
		geometry.fitTo(this.width, this.height);

	}

}

/* end-of-class StorageShape */
