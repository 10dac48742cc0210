package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A shape's geometry: a list of paint slots, the drawn PathBuilders (each drawn with the paint of
 * its tag; tag -1 paths hold points only), one text-area builder (2 points) and one connector
 * builder (the handle points). Coordinates are unscaled sheet units; scale() builds the zoomed
 * android Paths.
 */
public class ShapePath {

	/** Drawn paths, and point-only paths (tag -1) that resize with them. */
	public ArrayList paths = new ArrayList();
	ArrayList paints = new ArrayList();
	PathBuilder textArea = null;
	PathBuilder connectors = null;
	float width, height;
	float scale = 1;
	float offsetX, offsetY;

	/**
	 * The callers' chained forms (geometry.shape.outline.intersect(...), geometry.frame.guide...,
	 * geometry.owner.view.intersectLine(...), geometry.outline.edges.intersectHorizontal(...) ...)
	 * all reach this ShapePath's intersect through these views.
	 */
	public final View shape = new View(this), geometry = shape, frame = shape, owner = shape, outline = shape, path = shape, body = shape, boundary = shape;

	public static final class View {
		public final View outline = this, guide = this, view = this, shape = this, edges = this;
		private final ShapePath target;
		View(ShapePath target) { this.target = target; }
		public float[] intersect(float x1, float y1, float x2, float y2) { return target.intersect(x1, y1, x2, y2); }
		public float[] intersectLine(float x1, float y1, float x2, float y2) { return target.intersect(x1, y1, x2, y2); }
		public float[] intersectHorizontal(float x1, float y1, float x2, float y2) { return target.intersect(x1, y1, x2, y2); }
		public ArrayList getHandlePoints() { return target.getHandlePoints(); }
	}

	public void addPaint(Paint paint) {
		paints.add(paint);
	}

	public void setPaint(Paint paint, int slot) {
		while(paints.size() <= slot)
			paints.add(null);
		paints.set(slot, paint);
	}

	public Paint getPaint(int slot) {
		return slot >= 0 && slot < paints.size() ? (Paint)paints.get(slot) : null;
	}

	public void addPath(PathBuilder pb) {
		addPath(0, 0, pb);
	}

	public void addPath(float dx, float dy, PathBuilder pb) {
		if(dx != 0 || dy != 0)
			pb.translate(dx, dy);
		paths.add(pb);
	}

	public void addTextArea(float dx, float dy, PathBuilder pb) {
		if(dx != 0 || dy != 0)
			pb.translate(dx, dy);
		textArea = pb;
	}

	public void addConnectors(PathBuilder pb) {
		connectors = pb;
	}

	/**
	 * Moves every path by the common minimum of the drawn paths (tag >= 0), so the shape starts
	 * at 0,0, takes their union as its size and as every path's reference size, and scales them.
	 * When every drawn path lies inside its reference box (0,0 to its reference size: the design
	 * box of the pipe stencils, drawn at 10..30 in 40), the shape is that box: nothing moves.
	 */
	public void finish() {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float boxW = 0, boxH = 0;
		boolean boxed = true;
		for(int i = 0; i < paths.size(); i++) {
			PathBuilder pb = (PathBuilder)paths.get(i);
			if(pb.getTag() < 0)
				continue;
			float[] s = pb.computeBounds();
			float[] m = pb.getMin();
			if(s[0] < 0 || s[1] < 0) //no points
				continue;
			minX = Math.min(minX, m[0]);
			minY = Math.min(minY, m[1]);
			maxX = Math.max(maxX, m[0] + s[0]);
			maxY = Math.max(maxY, m[1] + s[1]);
			float[] ref = pb.getReferenceSize();
			boxed &= m[0] >= 0 && m[1] >= 0 && m[0] + s[0] <= ref[0] && m[1] + s[1] <= ref[1];
			boxW = Math.max(boxW, ref[0]);
			boxH = Math.max(boxH, ref[1]);
		}
		if(minX > maxX)
			return;
		if(boxed) {
			minX = minY = 0;
			maxX = boxW;
			maxY = boxH;
		}
		width = maxX - minX;
		height = maxY - minY;
		ArrayList all = all();
		for(int i = 0; i < all.size(); i++) {
			PathBuilder pb = (PathBuilder)all.get(i);
			pb.translate(-minX, -minY);
			pb.setReferenceSize(width, height);
			pb.setScale(scale);
		}
	}

	/** Every builder: the paths, the text area and the connectors. */
	private ArrayList all() {
		ArrayList all = new ArrayList(paths);
		if(textArea != null)
			all.add(textArea);
		if(connectors != null)
			all.add(connectors);
		return all;
	}

	public float[] getSize() {
		return new float[]{width, height};
	}

	public float[] getScaledSize() {
		return new float[]{width * scale, height * scale};
	}

	/**
	 * Re-fits every path to the new size by its point codes (PathBuilder.reposition). A path
	 * without a reference size takes the current size as its reference.
	 */
	public void setSize(float w, float h) {
		ArrayList all = all();
		for(int i = 0; i < all.size(); i++) {
			PathBuilder pb = (PathBuilder)all.get(i);
			float[] ref = pb.getReferenceSize();
			if(ref[0] == 0 || ref[1] == 0) {
				if(width == 0 || height == 0)
					continue;
				pb.setReferenceSize(width, height);
			}
			pb.reposition(w, h);
		}
		width = w;
		height = h;
	}

	/**
	 * The first hit of the line x1,y1 -> x2,y2 with the outline (the first drawn path, then the
	 * others), in unscaled coordinates, or null.
	 */
	public float[] intersect(float x1, float y1, float x2, float y2) {
		for(int i = 0; i < paths.size(); i++) {
			float[] hit = ((PathBuilder)paths.get(i)).findIntersection(x1, y1, x2, y2);
			if(hit != null)
				return hit;
		}
		return null;
	}

	/** The connector points, unscaled, as PathBuilder.getPoints entries {x, y, xcode, ycode}. */
	public ArrayList getHandlePoints() {
		return connectors != null ? connectors.getPoints() : new ArrayList();
	}

	/** {width, height, text area width, text area height}, unscaled. */
	public float[] getDimensions() {
		float[] t = textBox(textArea != null ? textArea.getPoints() : null);
		return t == null ? new float[]{width, height, width, height} : new float[]{width, height, t[2] - t[0], t[3] - t[1]};
	}

	/**
	 * Resizes the shape so that its text area becomes w x h (how TextObject grows a shape to fit its
	 * text). The text area follows the size linearly, so one probe on a copy gives the rate.
	 */
	public void fitTextArea(float w, float h) {
		float[] d = getDimensions();
		ShapePath probe = copy();
		probe.setSize(d[0] + 100, d[1] + 100);
		float[] p = probe.getDimensions();
		float rx = (p[2] - d[2]) / 100f, ry = (p[3] - d[3]) / 100f;
		setSize(d[0] + (w - d[2]) / (rx > 0 ? rx : 1), d[1] + (h - d[3]) / (ry > 0 ? ry : 1));
	}

	/** Top-left of the text area, scaled. */
	public float[] getTextOrigin() {
		float[] t = textBox(textArea != null ? textArea.getScaledPoints() : null);
		return t == null ? new float[]{0, 0} : new float[]{t[0], t[1]};
	}

	private static float[] textBox(ArrayList pts) {
		if(pts == null || pts.size() == 0)
			return null;
		float[] box = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for(int i = 0; i < pts.size(); i++) {
			float[] p = (float[])pts.get(i);
			box[0] = Math.min(box[0], p[0]);
			box[1] = Math.min(box[1], p[1]);
			box[2] = Math.max(box[2], p[0]);
			box[3] = Math.max(box[3], p[1]);
		}
		return box;
	}

	public void scale(float multiplier, int unit) {
		scale = multiplier;
		refresh();
	}

	/** Rebuilds the scaled points and Paths at the current scale. */
	public void refresh() {
		ArrayList all = all();
		for(int i = 0; i < all.size(); i++)
			((PathBuilder)all.get(i)).setScale(scale);
	}

	/** The anchor box of a symbol (FlowSymbol centres it by half of it); not a draw offset. */
	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public float[] getAnchor() {
		return new float[]{offsetX * scale, offsetY * scale};
	}

	public void draw(Canvas canvas, int state) {
		for(int i = 0; i < paths.size(); i++) {
			PathBuilder pb = (PathBuilder)paths.get(i);
			Paint paint = getPaint(pb.getTag());
			if(pb.getTag() < 0 || paint == null)
				continue;
			if(pb.path == null)
				pb.setScale(scale);
			if(pb.path != null)
				canvas.drawPath(pb.path, paint);
		}
	}

	public String toSvg() {
		StringBuffer svg = new StringBuffer();
		for(int i = 0; i < paths.size(); i++) {
			PathBuilder pb = (PathBuilder)paths.get(i);
			Paint paint = getPaint(pb.getTag());
			if(pb.getTag() >= 0 && paint != null && pb.hasSegments())
				svg.append(pb.toSvg(paint)).append("\r\n");
		}
		return svg.toString();
	}

	/** Deep copy: copied builders and new Paints, so the copy's paints are its own. */
	public ShapePath copy() {
		ShapePath sp = new ShapePath();
		for(int i = 0; i < paints.size(); i++) {
			Paint p = (Paint)paints.get(i);
			sp.paints.add(p != null ? new Paint(p) : null);
		}
		for(int i = 0; i < paths.size(); i++)
			sp.paths.add(((PathBuilder)paths.get(i)).copy());
		sp.textArea = textArea != null ? textArea.copy() : null;
		sp.connectors = connectors != null ? connectors.copy() : null;
		sp.width = width; sp.height = height; sp.scale = scale;
		sp.offsetX = offsetX; sp.offsetY = offsetY;
		return sp;
	}

	// Aliases: names the shape classes call with one meaning in every file.
	// paint slots
	public void setPaint(Paint p) { addPaint(p); }
	public void setFillPaint(Paint p) { addPaint(p); }
	public void setLinePaint(Paint p) { addPaint(p); }
	public void addStyle(Paint p) { addPaint(p); }
	public void addPoint(Paint p) { addPaint(p); }
	public Paint setThickness(int slot) { return getPaint(slot); }
	// drawn paths
	public void addPathAt(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addFillPath(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addFillPathAt(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addShapePath(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addOutlinePath(PathBuilder pb) { addPath(pb); }
	public void addOutline(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addSegment(PathBuilder pb) { addPath(pb); }
	public void addSegment(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addSegmentAt(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addFill(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void fillPath(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void strokePath(PathBuilder pb) { addPath(pb); }
	public void setFillPath(PathBuilder pb) { addPath(pb); }
	public void setHitRegion(PathBuilder pb) { addPath(pb); }
	public void addAt(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	public void addBorderPath(PathBuilder pb) { addPath(pb); }
	public void addPoint(PathBuilder pb) { addPath(pb); }
	public void addPoint(float dx, float dy, PathBuilder pb) { addPath(dx, dy, pb); }
	// text area
	public void addHole(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addStroke(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void setTextArea(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addTextRegion(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addOverlay(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addOverlayAt(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addOutlinePath(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addHandlePath(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addLinePath(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addLinePathAt(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addStrokePath(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void insertSegment(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addHandle(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void drawPath(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addAtFill(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addPathFilled(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addPathRelative(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	public void addOffsetSegment(float dx, float dy, PathBuilder pb) { addTextArea(dx, dy, pb); }
	// connector points
	public void setConnectionPath(PathBuilder pb) { addConnectors(pb); }
	public void setConnectors(PathBuilder pb) { addConnectors(pb); }
	public void setConnectorPath(PathBuilder pb) { addConnectors(pb); }
	public void addConnectorPath(PathBuilder pb) { addConnectors(pb); }
	public void addHandles(PathBuilder pb) { addConnectors(pb); }
	public void addAnchors(PathBuilder pb) { addConnectors(pb); }
	public void addAnchorPath(PathBuilder pb) { addConnectors(pb); }
	public void setHandles(PathBuilder pb) { addConnectors(pb); }
	public void addControlPath(PathBuilder pb) { addConnectors(pb); }
	public void appendHandle(PathBuilder pb) { addConnectors(pb); }
	public void addOverlay(PathBuilder pb) { addConnectors(pb); }
	public void setLinePath(PathBuilder pb) { addConnectors(pb); }
	public void addStrokePath(PathBuilder pb) { addConnectors(pb); }
	public void addStroke(PathBuilder pb) { addConnectors(pb); }
	public void addSymbol(PathBuilder pb) { addConnectors(pb); }
	// finish
	public void clearPaths() { finish(); }
	public void clear() { finish(); }
	public void build() { finish(); }
	public void layout() { finish(); }
	public void updateBounds() { finish(); }
	public void removePoint() { finish(); }
	public void close() { finish(); }
	public void reset() { finish(); }
	// size
	public float[] getBounds() { return getSize(); }
	public float[] getCenter() { return getSize(); }
	public float[] getPoints() { return getSize(); }
	public float[] computeBounds() { return getSize(); }
	public void setDefaultSize(float w, float h) { setSize(w, h); }
	public void resize(float w, float h) { setSize(w, h); }
	public void resizeTo(float w, float h) { setSize(w, h); }
	public void fitTo(float w, float h) { setSize(w, h); }
	public void scaleTo(float w, float h) { setSize(w, h); }
	public void moveTo(float w, float h) { setSize(w, h); }
	public void lineTo(float w, float h) { setSize(w, h); }
	// zoom
	public void setScale(float multiplier, int unit) { scale(multiplier, unit); }
	public void applyZoom(float multiplier, int unit) { scale(multiplier, unit); }
}
