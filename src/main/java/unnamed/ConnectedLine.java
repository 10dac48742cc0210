/*
 * Connects two shapes with a polyline whose first two points come from the start shape's anchor
 * segment. The constructor records that segment's junction indices and end points, and fromJson2
 * then overlays saved points, junction ids, stroke, arrow and label settings. hitTest walks the
 * polyline segment by segment and records where a new bend would go. snapToJunction only stores
 * the end shape's nearest handle id in endJunctionId; setJunction then reads that id back, looks
 * the handle up on the source shape, and replaces the points with that handle's two ends.
 */
package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectedLine extends LineObject {

	/**
	 * The start shape given to the constructor; setJunction looks up handles on it.
	 */
	public Shape source = null;

	public ConnectedLine(Shape start, Shape end, DiagramSheet aMapper) {
		super(start, end, aMapper);
		Segment anchor = start.getAnchor();
		setStartJunction(anchor.startIndex);
		setEndJunction(anchor.endIndex);
		addPoint(anchor.startX, anchor.startY);
		addPoint(anchor.endX, anchor.endY);
		source = start;

	}

	/**
	 * If a required key (line_color, line_width, arrow_length, arrow_size) is missing, the stack
	 * trace is printed and the partly configured line is still returned, never null.
	 */
	public static ConnectedLine fromJson2(JSONObject obj, Shape o1, Shape o2, DiagramSheet parent) {
		ConnectedLine result = new ConnectedLine(o1, o2, parent);
		try {
			JSONArray points = obj.getJSONArray("points");
			// An empty array keeps the two anchor points from the constructor; otherwise values
			// are read as x,y pairs, so [10,20,30,40,50] gives two points, (10,20) and (30,40),
			// and the odd trailing value is dropped.
			if (points.length() > 0) {
				result.points = new int[points.length() / 2][2];
				for (int i = 0; i < result.points.length; i++) {
					result.points[i][0] = points.getInt(i << 1);
					result.points[i][1] = points.getInt((i << 1) + 1);
				}
			}
			// -1 stands for no junction when a key is absent or not an int.
			int start = -1, end = -1;
			try {
				start = obj.getInt("start_object_junction_id");
			} catch (JSONException e1) {
			}
			try {
				end = obj.getInt("end_object_junction_id");
			} catch (JSONException e) {
			}
			result.startJunctionId = start;
			result.endJunctionId = end;
			int lineColor = obj.getInt("line_color");
			int lineWidth = obj.getInt("line_width");
			int roundRadius = obj.optInt("line_corner_radius");
			int arrowLength = obj.getInt("arrow_length");
			int arrowWidth = obj.getInt("arrow_size");
			if (roundRadius > 0) {
				result.setCornerRadius(roundRadius);
			}
			String linePattern = obj.optString("line_pattern");
			if (linePattern != null & linePattern.length() > 0)
				result.setLinePattern(linePattern);
			else
				result.setLinePattern("solid");

			result.setLineColor(lineColor);
			result.setLineWidth(lineWidth);
			result.setArrowLength(arrowLength);
			result.setArrowSize(arrowWidth);
			String arrowStart = obj.optString("start_arrow_type");
			String arrowEnd = obj.optString("end_arrow_type");
			result.setStartArrowType(arrowStart);
			result.setEndArrowType(arrowEnd);

			String text1 = obj.optString("start_text");
			if (text1 != null && text1.length() > 0)
				result.startText = text1;
			String text2 = obj.optString("end_text");
			if (text2 != null && text2.length() > 0)
				result.endText = text2;

			int font_size = obj.optInt("font_size");
			// A missing or zero size falls back to 16.
			result.fontSize = font_size > 0 ? font_size : 16;
			int font_color = obj.optInt("font_color");
			// The alpha byte is forced to opaque, so a stored 0x336699 becomes 0xFF336699.
			result.fontColor = 0xFF000000 | font_color;

			String align = obj.optString("text_align");
			if (align != null && align.length() > 0)
				result.setTextAlign(align);

			String fontFamily = obj.optString("font_family");
			if (fontFamily != null && fontFamily.length() > 0)
				result.fontFamily = fontFamily;

			int typeface = obj.optInt("font_typeface");
			result.setFontStyle(typeface);

			// Runs last so the labels are laid out with every text and font field already set.
			result.rebuildLabels();
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final boolean hitTest(int x, int y) {
		boolean result = false;
		insertIndex = -1;
		selectedPointIndex = -1;
		if (startPoint == null && endPoint == null)
			return result;

		int i = 0;
		int[] p1 = null, p2;
		p1 = startPoint;
		while (i < points.length) {
			boolean hit2 = BezierMath.lineHitsDiscInt(p1[0], p1[1], points[i][0], points[i][1], x, y, scaledHitTolerance);
			// p1 moves on before the hit check so the next pass starts its segment from this bend.
			p1 = points[i];
			if (hit2) {
				insertIndex = i;
				result = hit2;
				setSelected(result);
				return result;
			}
			i++;
		}
		result = BezierMath.lineHitsDiscInt(p1[0], p1[1], endPoint[0], endPoint[1], x, y, scaledHitTolerance);
		if (result) {
			insertIndex = points.length;
		}
		setSelected(result);
		return result;

	}

	@Override
	public final boolean snapToJunction(int sheetX, int sheetY) {
		int j1 = -1;
		if (endObject != null) {
			int[] pt2 = endObject.nearestHandle(sheetX, sheetY);
			if (pt2 != null && pt2[2] != -1) {
				int[] pt21 = pt2;
				Log.d("jp", "c2 point:" + pt21[0] + " " + pt21[1] + " " + pt21[2]);
				j1 = pt2[2];
				endJunctionId = j1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing while endJunctionId is -1. Otherwise the old bends are discarded and
	 * insertIndex is cleared before the handle segment's two ends are added, so the line holds
	 * just those two points.
	 */
	public final void setJunction() {
		if (endJunctionId != -1) {
			Log.d("line jun1 is", " " + startJunctionId);
			Log.d("line jun2 is", " " + endJunctionId);
			Segment seg2 = source.getHandle(endJunctionId);
			points = null;
			setStartJunction(seg2.startIndex);
			setEndJunction(seg2.endIndex);
			insertIndex = -1;
			addPoint(seg2.startX, seg2.startY);
			addPoint(seg2.endX, seg2.endY);
			Log.d("line - junp1", "" + startJunctionId);
			Log.d("line - junp2", "" + endJunctionId);
		}
	}

}
