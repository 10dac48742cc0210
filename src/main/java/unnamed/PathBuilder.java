/*
 * Holds a vector outline as an ordered list of PathSegment records: moves, lines, quadratic and
 * cubic curves, lone points, and break markers with no points. The list is filled by the add
 * methods or by parsing space-separated path data with comma-joined coordinate pairs. Each segment
 * keeps raw points and a scaled copy. setScale refreshes the scaled copies and, for a non-negative
 * tag, rebuilds an android Path from them. translate, resize, reposition and normalize edit the
 * raw points in place, while toSvg, findIntersection, computeBounds and getPoints read the raw
 * points; the parser's pen and subpath-start coordinates are static, so all instances share them.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class PathBuilder {
	
	/**
	 * Codes stored in PathSegment.type. parsePathData appends a CURVE_NONE segment with no points
	 * after each Z, and setScale closes the contour there just as it does for CURVE_CLOSE.
	 */
	public static final int CURVE_QUAD = 2;
	public static final int CURVE_LINE = 1;
	public static final int CURVE_CUBIC = 3;
	public static final int CURVE_NONE = 0;
	public static final int CURVE_MOVE_TO = 6;
	public static final int CURVE_CLOSE = 7;
	public static final int CURVE_POINT = 5;
	
	/**
	 * These are static, so every PathBuilder shares one pen and one subpath start. parsePathData
	 * resets the pen to 0,0 but leaves the subpath start from the previous parse until an M or m
	 * sets it.
	 */
	private static float penX, penY, subpathStartX = 0, subpathStartY = 0;
	/**
	 * The size the points were laid out for. reposition measures its size change against it, and
	 * resize, normalize and reposition overwrite it.
	 */
	private float refWidth = 0, refHeight = 0;
	/**
	 * addLine widens width and height to the largest coordinate it sees, starting from 0.
	 * computeBounds overwrites them with the measured extent, and reposition sets them to the
	 * requested size; minX to maxY hold the last computeBounds result.
	 */
	private float width, height, minX, minY, maxX, maxY;
	private float scaledWidth, scaledHeight;
	/**
	 * setScale builds a Path only when this is >= 0. The alias block below treats -1 as points
	 * only.
	 */
	private int tag;
	/**
	 * The factor last passed to setScale; toSvg divides the stroke width by it to match the
	 * unscaled coordinates.
	 */
	private float scale = 1;
	
	/**
	 * Built by setScale from the scaled points. It stays null until then, and also while the tag
	 * is negative or the first segment has no points.
	 */
	Path path = null;
	
	/**
	 * Holds PathSegment objects in drawing order.
	 */
	private ArrayList segments = new ArrayList();
	
	
	
	/**
	 * Builds one SVG path element: an opening M, then one command per segment from the raw points,
	 * then a style attribute taken from paint. Lone points and break markers write nothing. With
	 * no segments, get(0) throws IndexOutOfBoundsException.
	 */
	public final String toSvg(Paint paint) {
		StringBuffer out = new StringBuffer();
		
		// For data that begins with M, the first segment is that move, so its point is written
		// twice, once here and once by the loop.
		PathSegment ps = (PathSegment)segments.get(0);
		out.append("<path d=\"");
		out.append("M " + ps.points[0] + "," + ps.points[1] + " ");
		// Z only where the outline comes back to where it started; open pipe walls stay open, as drawn.
		float[] start = ps.points, end = start;
		
		for(int i = 0; i < segments.size(); i++) {
			ps = (PathSegment)segments.get(i);
			float[] points = ps.points;
			if(ps.type == CURVE_MOVE_TO)
				start = points;
			// Lines and curves store their start pair at 0,1, so end takes the last pair and the
			// commands below write from index 2 on.
			if(ps.type == CURVE_CUBIC || ps.type == CURVE_QUAD || ps.type == CURVE_LINE)
				end = new float[]{points[points.length - 2], points[points.length - 1]};
			
			switch(ps.type) {
			case CURVE_CUBIC:
				out.append("C " + points[2] + "," + points[3] + "," + points[4] + "," + points[5] + "," + points[6] + "," + points[7] + " ");
				break;
			case CURVE_QUAD:
				out.append("Q " + points[2] + "," + points[3] + "," + points[4] + "," + points[5] + " ");
				break;
			case CURVE_LINE:
				out.append("L " + points[2] + "," + points[3] + " ");
				break;
			case CURVE_MOVE_TO:
				out.append("M " + points[0] + "," + points[1] + " ");
				break;
			}
		}
		
		// Z is written only when the last move's point exactly equals the last drawn end. Example:
		// "M 0,0 L 10,0 L 10,10" gets a trailing move to 0,0 from the parser, and the end 10,10
		// differs from it, so no Z is written. A path closed with z draws back to 0,0 and does get
		// a Z.
		String style = (start[0] == end[0] && start[1] == end[1] ? "Z " : "") + "\" style=\"";
		
		
		StringBuffer styleBuffer = new StringBuffer();
		// Stroke properties are written only for a positive stroke width. Example: strokeWidth 4
		// at scale 2 gives stroke-width:2.0.
		if(paint.getStrokeWidth() > 0) {
			styleBuffer.append("stroke-width:" + paint.getStrokeWidth() / scale + "; ");
			styleBuffer.append("stroke:#" + ColorFormat.toHex(paint.getColor()) + "; ");
			Paint.Cap cap = paint.getStrokeCap();
			
				if(cap.equals(Paint.Cap.BUTT))
					styleBuffer.append("stroke-linecap:butt;");
				else if(cap.equals(Paint.Cap.ROUND))
					styleBuffer.append("stroke-linecap:round;");
				else if(cap.equals(Paint.Cap.SQUARE))
					styleBuffer.append("stroke-linecap:square;");
			
			Paint.Join join = paint.getStrokeJoin();
			
				if(join.equals(Paint.Join.MITER))
					styleBuffer.append("stroke-linejoin:miter;");
				if(join.equals(Paint.Join.ROUND))
					styleBuffer.append("stroke-linejoin:round;");
				if(join.equals(Paint.Join.BEVEL))
					styleBuffer.append("stroke-linejoin:bevel;");
			
		}
		
		
		// SVG fills shapes black by default, so a stroke-only or fully transparent paint needs fill:none.
		if(paint.getAlpha() > 0 && (paint.getStyle() == Paint.Style.FILL || paint.getStyle() == Paint.Style.FILL_AND_STROKE)) {
			// The fill refers to a gradient id made from the shader's toString with '@' replaced
			// by 'X'. This method does not write that gradient element.
			if(paint.getShader() != null) {
				styleBuffer.append("fill:url(#grad_" + paint.getShader().toString().replace('@', 'X') + ")");
				styleBuffer.append(";");
			}
			else {
				styleBuffer.append("fill:#" + ColorFormat.toHex(paint.getColor()));
				styleBuffer.append(";");
			}
		}
		else {
			styleBuffer.append("fill:none;");
		}
		
		
		style+= styleBuffer.toString() + "\" />";
		
		out.append(style);
		return out.toString();
	}
	
	/**
	 * Sets scaledPoints to points times scale for every segment except break markers, then
	 * rebuilds the Path. Example: the raw point 3,4 at scale 2 becomes 6,8.
	 */
	public final void setScale(float scale) {
		this.scale = scale;
		for(int i = 0; i < segments.size(); i++) {
			PathSegment seg = (PathSegment)segments.get(i);
			if(seg.type == CURVE_NONE)
				continue;
			for(int j = 0; j < seg.points.length; j++) {
				seg.scaledPoints[j] = seg.points[j] * scale;
			}
		}
		// Each line or curve appends from index 2 on, because its start pair equals the pen left
		// by the segment before it. Lone points add nothing to the Path.
		if(tag >= 0 && hasSegments()) {
			path = new Path();
			PathSegment ps = (PathSegment)segments.get(0);
			path.moveTo(ps.scaledPoints[0], ps.scaledPoints[1]);
			for(int i = 0; i < segments.size(); i++) {
				ps = (PathSegment)segments.get(i);
				float[] points = ps.scaledPoints;
				switch(ps.type) {
				case CURVE_LINE:
					path.lineTo(points[2], points[3]);
					break;
				case CURVE_QUAD:
					path.quadTo(points[2], points[3], points[4], points[5]);
					break;
				case CURVE_CUBIC:
					path.cubicTo(points[2], points[3], points[4], points[5], points[6], points[7]);
					break;
				case CURVE_MOVE_TO:
					path.moveTo(points[0], points[1]);
					break;
				// Break markers have null points, but this case reads none of them.
				case CURVE_NONE:
				case CURVE_CLOSE:
					path.close();
					break;
				}
			}
		}

		// The scaled size comes from whatever width and height addLine, computeBounds or
		// reposition last set.
		scaledHeight = this.height * scale;
		scaledWidth = this.width * scale;
	}

	/**
	 * The values are only stored here. reposition and getReferenceSize read them.
	 */
	public final void setReferenceSize(float width, float height) {
		refWidth = width;
		refHeight = height;
	}
	
	/**
	 * The point codes are all zero, so reposition scales every coordinate of a quad in proportion.
	 */
	private void addQuad(float pt0x, float pt0y, float pt1x, float pt1y, float pt2x, float pt2y, byte[] pointTypes) {
		PathSegment sgmt = new PathSegment();
		sgmt.type = CURVE_QUAD;
		sgmt.points = new float[]{pt0x, pt0y, pt1x, pt1y, pt2x, pt2y};
		sgmt.scaledPoints = new float[6];
		
		sgmt.pointTypes = new byte[8];
		float[] curvePoints = sgmt.points;
		// scaledPoints begins equal to the raw points, matching scale 1, until the next setScale.
		System.arraycopy(curvePoints, 0, sgmt.scaledPoints, 0, 6);
		
		segments.add(sgmt);
	}
	
	/**
	 * Codes are indexed per coordinate, even indexes for x and odd for y. A null array becomes
	 * eight zeros, and a short array is padded with zeros by codes.
	 */
	public final void addCubic(float pt0x, float pt0y, float pt1x, float pt1y, float pt2x, float pt2y, float pt3x, float pt3y, byte[] pointTypes) {
		PathSegment sgmt = new PathSegment();
		sgmt.type = CURVE_CUBIC;
		sgmt.points = new float[]{pt0x, pt0y, pt1x, pt1y, pt2x, pt2y, pt3x, pt3y};
		sgmt.scaledPoints = new float[8];
		
		if(pointTypes == null) {
			sgmt.pointTypes = new byte[8];
		}
		else {
			sgmt.pointTypes = codes(pointTypes, 8);
		}
		float[] curvePoints = sgmt.points;
		System.arraycopy(curvePoints, 0, sgmt.scaledPoints, 0, 8);

		segments.add(sgmt);
	}
	
	/**
	 * Also widens width and height to the largest x and y given. Example: addLine(2,3,8,1) on a
	 * new builder sets width 8 and height 3, while negative coordinates leave both unchanged.
	 */
	public final void addLine(float pt0x, float pt0y, float pt1x,
			float pt1y, byte[] pointTypes) {
		
		PathSegment sgmt = new PathSegment();
		sgmt.type = CURVE_LINE;
		float[] points = new float[4];
		points[0] = pt0x;
		if(pt0x > width)
			width = pt0x;
		points[1] = pt0y;
		if(pt0y > height)
			height = pt0y;
		points[2] = pt1x;
		if(pt1x > width)
			width = pt1x;
		points[3] = pt1y;
		if(pt1y > height)
			height = pt1y;
		
		sgmt.points = points;
		sgmt.scaledPoints = new float[4];
		if(pointTypes != null) {
			sgmt.pointTypes = codes(pointTypes, 4);
		}
		else {
			sgmt.pointTypes = new byte[4];
		}

		float[] curvePoints = sgmt.points;
		System.arraycopy(curvePoints, 0, sgmt.scaledPoints, 0, 4);
		
		segments.add(sgmt);
	}
	
	/**
	 * Unlike addLine, this does not touch width or height.
	 */
	public final void addMoveTo(float pt0x, float pt0y, byte[] pointTypes) {
		PathSegment sgmt = new PathSegment();
		sgmt.type = CURVE_MOVE_TO;
		float[] points = new float[2];
		points[0] = pt0x;
		points[1] = pt0y;
		
		sgmt.points = points;
		sgmt.scaledPoints = new float[2];
		if(pointTypes != null) {
			sgmt.pointTypes = codes(pointTypes, 2);
		}
		else {
			sgmt.pointTypes = new byte[2];
		}

		float[] curvePoints = sgmt.points;
		System.arraycopy(curvePoints, 0, sgmt.scaledPoints, 0, 2);
		
		segments.add(sgmt);
	}
	
	/**
	 * Adds a lone point of type 5. setScale and toSvg skip it, but computeBounds and getPoints
	 * include it.
	 */
	public final void addPoint(float pt0x, float pt0y, byte[] pointTypes) {
		PathSegment sgmt = new PathSegment();
		sgmt.type = CURVE_POINT;
		float[] points = new float[2];
		points[0] = pt0x;
		points[1] = pt0y;
		
		sgmt.points = points;
		sgmt.scaledPoints = new float[2];
		if(pointTypes == null) {
			sgmt.pointTypes = new byte[2];
		}
		else {
			sgmt.pointTypes = codes(pointTypes, 2);
		}
		
		float[] curvePoints = sgmt.points;
		System.arraycopy(curvePoints, 0, sgmt.scaledPoints, 0, 2);
		
		segments.add(sgmt);
	}

	public final void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Splits the data on single spaces: each command letter is its own token, and each coordinate
	 * pair is an "x,y" token. Upper case is absolute and lower case is relative to the pen. A pair
	 * with no letter before it repeats the last command, so "L 1,1 2,2" adds two lines. A missing
	 * token throws NoSuchElementException and a bad number throws NumberFormatException, and
	 * segments added before the failure remain.
	 */
	public final void parsePathData(String pathData) {
		penY = 0;
		penX = 0;
		
		StringTokenizer tk = new StringTokenizer(pathData, " ");
		
		
		boolean expectingCommand = true;
		char command = ' ';
		String param = null;
		forLoop: while(true) {
			String token;
			StringTokenizer tokener;
			if(expectingCommand) {
				if(!tk.hasMoreTokens()) {
					// When the data does not end with Z or z, a move back to the subpath start is
					// appended. toSvg then compares that move with the last drawn end when it
					// decides on Z.
					if(command != 'Z' && command != 'z') {
						addMoveTo(subpathStartX, subpathStartY, null);
						penX = subpathStartX;
						penY = subpathStartY;
					}
					return;
				}
				else {
					param = null;
					token = tk.nextToken();
					if("CcMmQqLlZz".contains(token)) {
						command = token.charAt(0);
					}
					else {
						// coordinates after a move continue as line segments
						if(command == 'M')
							command = 'L';
						else if(command == 'm')
							command = 'l';
						// The case below takes param as the first coordinate pair instead of
						// reading a new token.
						param = token;
					}
					expectingCommand = false;
					continue forLoop;
				}
			}
			float x1,y1,x2,y2,x3,y3;
			
			switch(command) {
			case 'C':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());

				// Parameters after the first pair always come from the next tokens.
				tokener = new StringTokenizer(tk.nextToken(), ",");
				
				x2 = Float.parseFloat(tokener.nextToken());
				y2 = Float.parseFloat(tokener.nextToken());
				
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x3 = Float.parseFloat(tokener.nextToken());
				y3 = Float.parseFloat(tokener.nextToken());
				
				addCubic(penX, penY, x1, y1, x2, y2, x3, y3, null);
				penX = x3;
				penY = y3;
				
				break;
			case 'c':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());

				tokener = new StringTokenizer(tk.nextToken(), ",");
				
				x2 = Float.parseFloat(tokener.nextToken());
				y2 = Float.parseFloat(tokener.nextToken());
				
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x3 = Float.parseFloat(tokener.nextToken());
				y3 = Float.parseFloat(tokener.nextToken());
				
				// Every relative control point and end point is offset from the pen at the start
				// of the command. Example: with the pen at 10,10, "c 1,0 2,0 3,0" gives controls
				// 11,10 and 12,10 and an end of 13,10.
				addCubic(penX, penY, penX + x1, penY + y1, penX + x2, penY + y2, penX + x3, penY + y3, null);
				penX += x3;
				penY += y3;
				
				break;
			case 'L':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				addLine(penX, penY, x1, y1, null);
				penX = x1;
				penY = y1;
				
				break;
				
			// This runs only when the M token itself set the command, because a bare pair after M
			// was turned into L above. M therefore always reads its pair from the next token.
			case 'M':
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				penX = x1;
				penY = y1;
				
				// Z and the end-of-data move return to this point.
				subpathStartX = penX;
				subpathStartY = penY;
				addMoveTo(penX, penY, null);
				break;
			case 'm':
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				penX += x1;
				penY += y1;
				
				subpathStartX = penX;
				subpathStartY = penY;
				addMoveTo(penX, penY, null);
				break;
			case 'l':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				addLine(penX, penY, penX + x1, penY + y1, null);
				penX += x1;
				penY += y1;
				break;
				
			case 'Q':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x2 = Float.parseFloat(tokener.nextToken());
				y2 = Float.parseFloat(tokener.nextToken());
				addQuad(penX, penY, x1, y1, x2, y2, null);
				penX = x2;
				penY = y2;
				break;
			case 'q':
				if(param != null) 
					tokener = new StringTokenizer(param, ",");
				else
					tokener = new StringTokenizer(tk.nextToken(), ",");
				x1 = Float.parseFloat(tokener.nextToken());
				y1 = Float.parseFloat(tokener.nextToken());
				
				tokener = new StringTokenizer(tk.nextToken(), ",");
				x2 = Float.parseFloat(tokener.nextToken());
				y2 = Float.parseFloat(tokener.nextToken());
				addQuad(penX, penY, penX + x1, penY + y1, penX + x2, penY + y2, null);
				penX += x2;
				penY += y2;
				break;
				
			case 'Z':
			case 'z':
				// Draws a line back to the subpath start only when the pen is elsewhere, then adds
				// a break marker with type 0 and no points.
				if(subpathStartX != penX || subpathStartY != penY) //connect to path start
					addLine(penX, penY, subpathStartX, subpathStartY, null);
				penX = subpathStartX;
				penY = subpathStartY;
				PathSegment empty = new PathSegment();
				empty.type = 0;
				segments.add(empty);
				break;
			default:
				break;
			}
			// After any command, the next token is read either as a command or as a repeated
			// parameter.
			expectingCommand = true;
		}
		
	}
	
	public final float[] getReferenceSize() {
		return new float[]{refWidth, refHeight};
	}
	
	/**
	 * Tests the segment from startX,startY to endX,endY against each line, quad and cubic in list
	 * order, using the raw points. It returns the first non-null BezierMath result, which belongs
	 * to the earliest such segment, or null when none hits.
	 */
	public final float[] findIntersection(float startX, float startY, float endX, float endY) {
		float[] line = new float[]{startX, startY, endX, endY};
		for(int i = 0; i < segments.size(); i++) {
			PathSegment segment = (PathSegment)segments.get(i);
			float[] intersection;
			switch(segment.type) {
			case CURVE_CUBIC:
				intersection = BezierMath.cubicCurveHit(segment.points, line);
				if(intersection != null)
					return intersection;
				break;
			case CURVE_QUAD:
				intersection = BezierMath.quadCurveHit(segment.points, line);
				if(intersection != null)
					return intersection;
				break;
			case CURVE_LINE:
				intersection = BezierMath.lineIntersection(startX, startY, endX, endY, segment.points[0], segment.points[1], segment.points[2], segment.points[3]);
				if(intersection != null)
					return intersection;
				break;
			}
		}
		
		
		return null;
	}
	
	/**
	 * Centres the points in a new size: every coordinate shifts by half the difference from the
	 * current width and height. Example: width 10 and newWidth 20 shift every x by 5. The
	 * reference size is then set to the new size, and setScale rebuilds the scaled copies.
	 */
	public final void resize(float newWidth, float newHeight) {
		float xDiff = (newWidth - width)/2 ;
		float yDiff = (newHeight - height)/2;
		for(int i = 0; i < segments.size(); i++) {
			PathSegment segment = (PathSegment)segments.get(i);
			float[] points = segment.points;
			if(segment.type == CURVE_NONE) //path break, no points here
				continue;
			for(int j = 0; j < points.length; j+=2) {
				points[j] += xDiff;
				points[j+1] += yDiff;
			}
		}
		refWidth = newWidth;
		refHeight = newHeight;
		setScale(scale);
	}
	
	/**
	 * Takes the min and max over both ends of each line, each lone point, and the BezierMath
	 * bounds of each curve, while moves and break markers are ignored. With nothing to measure,
	 * the limits keep their start values, and both sizes come out as negative infinity.
	 */
	public final float[] computeBounds() {
		float[] out = new float[2];
		minX = Float.MAX_VALUE; maxX = -Float.MAX_VALUE; minY = Float.MAX_VALUE; maxY= -Float.MAX_VALUE;
		for(int i = 0; i < segments.size(); i++) {
			PathSegment ps = (PathSegment)segments.get(i);
			switch(ps.type) {
			case CURVE_LINE:
				float[] points = ps.points;
				if(points[0] < minX)
					minX = points[0];
				if(points[0] > maxX)
					maxX = points[0];
				if(points[2] < minX)
					minX = points[2];
				if(points[2] > maxX)
					maxX = points[2];
				
				if(points[1] < minY)
					minY = points[1];
				if(points[1] > maxY)
					maxY = points[1];
				if(points[3] < minY)
					minY = points[3];
				if(points[3] > maxY)
					maxY = points[3];
				
				break;
			case CURVE_QUAD:
				// The bounds array is read as minX, minY, maxX, maxY.
				float[] bounds = BezierMath.quadBounds(ps.points[0], ps.points[1], ps.points[2], ps.points[3], ps.points[4], ps.points[5]);
				if(bounds[0] < minX)
					minX = bounds[0];
				if(bounds[2] > maxX)
					maxX = bounds[2];
				if(bounds[1] < minY)
					minY = bounds[1];
				if(bounds[3] > maxY)
					maxY = bounds[3];
				break;
				
			case CURVE_CUBIC:
				bounds = BezierMath.cubicBounds(ps.points[0], ps.points[1], ps.points[2], ps.points[3], ps.points[4], ps.points[5], ps.points[6], ps.points[7]);
				if(bounds[0] < minX)
					minX = bounds[0];
				if(bounds[2] > maxX)
					maxX = bounds[2];
				if(bounds[1] < minY)
					minY = bounds[1];
				if(bounds[3] > maxY)
					maxY = bounds[3];
				break;
			case CURVE_POINT:
				points = ps.points;
				if(points[0] < minX)
					minX = points[0];
				if(points[0] > maxX)
					maxX = points[0];
				if(points[1] < minY)
					minY = points[1];
				if(points[1] > maxY)
					maxY = points[1];
				break;
			}
		}
		out[0] = maxX - minX;
		out[1] = maxY - minY;
		width = out[0];
		height = out[1];
		return out;
	}
	
	/**
	 * Moves each coordinate by its code. For x, code 0 scales with the reference size, 2 adds the
	 * full change and 3 adds half; for y, 0 scales, 3 adds half and 5 adds the full change. Other
	 * codes leave the coordinate unchanged. Example: refWidth 100 to 150 gives xDiff 50 and a
	 * ratio of 0.5, so x=20 becomes 30, 70 or 45 for codes 0, 2 or 3. With a reference size of 0
	 * the ratio is not finite.
	 */
	public final void reposition(float newWidth, float newHeight) {
		float xDiff = newWidth - refWidth;
		float yDiff = newHeight - refHeight;
	
		float oldRefWidth = refWidth;
		float oldRefHeight = refHeight;
		float xPercentage = xDiff/refWidth;
		float yPercentage =  yDiff/refHeight;
		
		for(int i = 0; i < segments.size(); i++) {
			PathSegment segment = (PathSegment)segments.get(i);
			float[] points = segment.points;
			if(segment.type == CURVE_NONE) //path break, no points here
				continue;
			for(int j = 0; j < points.length; j+=2) {
				// type 0 scales with the reference size, the other types shift by all or half of the size change
				switch(segment.pointTypes[j]) {
				case 0:
					points[j] +=  points[j] * xPercentage;
					break;
				case 2:
					points[j] += xDiff;
					break;
				case 3:
					points[j] += xDiff/2;
					break;
				}
				
				switch(segment.pointTypes[j+1]) {
				case 0:
					points[j+1] += points[j+1] * yPercentage;
					break;
				case 3:
					points[j+1] += yDiff/2;
					break;
				case 5:
					points[j+1] += yDiff;
					break;
				}
			}
		}
		// width and height take the requested size directly instead of being measured again.
		refWidth += xDiff;
		refHeight += yDiff;
		setScale(scale);
		width = newWidth;
		height = newHeight;
	}
	
	/**
	 * Measures the outline, makes its extent the reference size, and shifts it so its minimum
	 * corner sits at 0,0. The same array is returned, holding the old minX and minY. Example: x
	 * from 5 to 15 and y from 2 to 6 give a reference of 10 by 4, a shift of -5,-2, and a result
	 * of {5, 2}.
	 */
	public final float[] normalize() { 
		float[] bounds = computeBounds();
		refWidth = bounds[0];
		refHeight = bounds[1];
		translate(-minX, -minY);
		bounds[0] = minX;
		bounds[1] = minY;
		return bounds;
	}
	
	/**
	 * Only the raw points move; the scaled copies and the Path keep the old positions until the
	 * next setScale.
	 */
	public final void translate(float xDiff, float yDiff) {
		for(int i = 0; i < segments.size(); i++) {
			PathSegment segment = (PathSegment)segments.get(i);
			float[] points = segment.points;
			if(segment.type == CURVE_NONE) //path break, no points here
				continue;
			for(int j = 0; j < points.length; j+=2) {
				points[j] += xDiff;
				points[j+1] += yDiff;
			}
		}

	}
	
	public final float[] getSize() {
		return new float[]{width,height};
	}
	
	public final float[] getScaledSize() {
		return new float[]{scaledWidth,scaledHeight};
	}
	
	public final int getTag() {
		return tag;
	}
	
	/**
	 * Returns one float[4] per endpoint of each line and per lone point, holding x, y and the x
	 * and y codes as floats. Consecutive lines therefore repeat their shared point, and other
	 * segment types add nothing.
	 */
	public final ArrayList getPoints() {
		ArrayList points = new ArrayList();
		for(int i = 0; i < segments.size(); i++) {
			float[] f = new float[4];
			PathSegment segment = (PathSegment)segments.get(i);
			switch(segment.type) {
			case CURVE_LINE:
				System.arraycopy(segment.points, 0, f, 0, 2);
				f[2] = segment.pointTypes[0];
				f[3] = segment.pointTypes[1];
				points.add(f);
				
				f = new float[4];
				System.arraycopy(segment.points, 2, f, 0, 2);
				f[2] = segment.pointTypes[2];
				f[3] = segment.pointTypes[3];
				points.add(f);
				break;
			case CURVE_POINT:
				System.arraycopy(segment.points, 0, f, 0, 2);
				f[2] = segment.pointTypes[0];
				f[3] = segment.pointTypes[1];
				points.add(f);
				break;
			}
		}
		
		return points;
	}
	
	/**
	 * Uses the same layout as getPoints, but reads the scaled copies from the last setScale.
	 */
	public final ArrayList getScaledPoints() {
		ArrayList points = new ArrayList();
		for(int i = 0; i < segments.size(); i++) {
			float[] f = new float[4];
			PathSegment segment = (PathSegment)segments.get(i);
			switch(segment.type) {
			case CURVE_LINE:
				System.arraycopy(segment.scaledPoints, 0, f, 0, 2);
				f[2] = segment.pointTypes[0];
				f[3] = segment.pointTypes[1];
				points.add(f);
				
				f = new float[4];
				System.arraycopy(segment.scaledPoints, 2, f, 0, 2);
				f[2] = segment.pointTypes[2];
				f[3] = segment.pointTypes[3];
				points.add(f);
				break;
			case CURVE_POINT:
				System.arraycopy(segment.scaledPoints, 0, f, 0, 2);
				f[2] = segment.pointTypes[0];
				f[3] = segment.pointTypes[1];
				points.add(f);
				break;
			}
		}
		
		return points;
	}

	/**
	 * Segments are deep-copied through PathSegment.copy, and the Path is copied with Path(Path).
	 * minX to maxY are not copied, so getMin on the copy reads zeros until computeBounds runs.
	 */
	public final PathBuilder copy() {
		PathBuilder pb = new PathBuilder();
		int size = segments.size();
		for(int i = 0; i < size ; i++) {
			PathSegment p = (PathSegment)segments.get(i);
			pb.segments.add(p.copy());
		}
		pb.refWidth = refWidth; pb.refHeight = refHeight; pb.height = height;pb.width = width;pb.tag = tag;
		pb.scaledWidth = scaledWidth; pb.scaledHeight = scaledHeight;
		if(path != null)
			pb.path = new Path(path);
		pb.scale = scale;
		return pb;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}

	/**
	 * The point codes as stored: a null, empty or short array (new byte[]{}) reads as zeros, with
	 * the given codes copied to its front, so reposition and getPoints never read past its end.
	 */
	private static byte[] codes(byte[] pointTypes, int n) {
		// An array that is already long enough is returned as it is, so the caller and the segment
		// share it.
		if(pointTypes.length >= n)
			return pointTypes;
		byte[] all = new byte[n];
		System.arraycopy(pointTypes, 0, all, 0, pointTypes.length);
		return all;
	}

	/** True when the first segment carries points, which setScale and toSvg start from. */
	final boolean hasSegments() {
		// A break marker at the front of the list has null points.
		return segments.size() > 0 && ((PathSegment)segments.get(0)).points != null;
	}

	/** minX, minY of the last computeBounds. */
	public final float[] getMin() {
		return new float[]{minX, minY};
	}

	/** The first segment's start, negated, so that translate(mark[0], mark[1]) moves it to 0,0. */
	public final float[] getStartPoint() {
		if(!hasSegments())
			return new float[]{0, 0};
		PathSegment ps = (PathSegment)segments.get(0);
		return new float[]{-ps.points[0], -ps.points[1]};
	}

	// Aliases: names the shape classes call with one meaning in every file.
	// a point (x, y, codes)
	public final void addVertex(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void setPoint(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void addControlPoint(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void addPointFlag(float x, float y, byte[] t) { addPoint(x, y, t); }
	/**
	 * This three-argument addLine adds a lone point. The five-argument addLine adds a line.
	 */
	public final void addLine(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void addCurve(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void curveTo(float x, float y, byte[] t) { addPoint(x, y, t); }
	public final void lineTo(float x, float y, byte[] t) { addPoint(x, y, t); }
	// a line
	public final void addSegment(float x0, float y0, float x1, float y1, byte[] t) { addLine(x0, y0, x1, y1, t); }
	/**
	 * This five-argument addPoint adds a line segment.
	 */
	public final void addPoint(float x0, float y0, float x1, float y1, byte[] t) { addLine(x0, y0, x1, y1, t); }
	public final void lineTo(float x0, float y0, float x1, float y1, byte[] t) { addLine(x0, y0, x1, y1, t); }
	// a cubic
	public final void addCurve(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, byte[] t) { addCubic(x0, y0, x1, y1, x2, y2, x3, y3, t); }
	public final void curveTo(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, byte[] t) { addCubic(x0, y0, x1, y1, x2, y2, x3, y3, t); }
	public final void addPoint(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, byte[] t) { addCubic(x0, y0, x1, y1, x2, y2, x3, y3, t); }
	/**
	 * This nine-argument lineTo adds a cubic.
	 */
	public final void lineTo(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, byte[] t) { addCubic(x0, y0, x1, y1, x2, y2, x3, y3, t); }
	// the tag (paint slot, -1 = points only)
	public final void setMode(int tag) { setTag(tag); }
	public final void setKind(int tag) { setTag(tag); }
	public final void setClosed(int tag) { setTag(tag); }
	public final void setWinding(int tag) { setTag(tag); }
	public final void setPathType(int tag) { setTag(tag); }
	public final void setStyle(int tag) { setTag(tag); }
	public final void setDirection(int tag) { setTag(tag); }
	public final void setFillType(int tag) { setTag(tag); }
	public final void setFillRule(int tag) { setTag(tag); }
	public final void setFillMode(int tag) { setTag(tag); }
	public final void setType(int tag) { setTag(tag); }
	public final void setFlag(int tag) { setTag(tag); }
	public final void closePath(int tag) { setTag(tag); }
	/**
	 * This int addPoint only sets the tag.
	 */
	public final void addPoint(int tag) { setTag(tag); }
	// the size {w, h}
	public final float[] measure() { return computeBounds(); }
	public final float[] computeSize() { return computeBounds(); }
	public final float[] build() { return computeBounds(); }
	public final float[] finish() { return computeBounds(); }
	public final float[] toArray() { return computeBounds(); }
	/**
	 * close only measures the bounds. Only Z or z in parsePathData closes a contour.
	 */
	public final float[] close() { return computeBounds(); }
	// the reference size
	public final void setEnd(float w, float h) { setReferenceSize(w, h); }
	public final void setSize(float w, float h) { setReferenceSize(w, h); }
	public final void setOrigin(float w, float h) { setReferenceSize(w, h); }
	public final void setExtent(float w, float h) { setReferenceSize(w, h); }
	public final void setBounds(float w, float h) { setReferenceSize(w, h); }
	public final void setStart(float w, float h) { setReferenceSize(w, h); }
	public final void closeTo(float w, float h) { setReferenceSize(w, h); }
	/**
	 * The two-float lineTo, moveTo, addPoint and addLine only set the reference size and add no
	 * segment.
	 */
	public final void lineTo(float w, float h) { setReferenceSize(w, h); }
	public final void moveTo(float w, float h) { setReferenceSize(w, h); }
	public final void addPoint(float w, float h) { setReferenceSize(w, h); }
	public final void addLine(float w, float h) { setReferenceSize(w, h); }
	// path data
	public final void setData(String d) { parsePathData(d); }
	public final void parse(String d) { parsePathData(d); }
	public final void setPath(String d) { parsePathData(d); }
	/**
	 * Returns the points scaled by the last setScale.
	 */
	public final ArrayList getScreenPoints() { return getScaledPoints(); }
}
