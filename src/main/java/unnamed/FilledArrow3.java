/*
 * Text shapes with a filled body, plus the shared steps that fixed-size pipe pieces build on.
 * buildPiece lays a piece out on a 40x40 design box. It registers the fill and line paints, adds
 * the outline, walls, a text area and twelve connectors, and finishes the geometry at design size
 * before scaling it to the shape's width and height. readPiece restores saved style from JSON, and
 * readText restores the label. copyPiece carries style and text over to a fresh piece. Both
 * readPiece and copyPiece end with rebuild() and then setThickness(0), so sizes are recomputed
 * only after every field is in place.
 */
package unnamed;

import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

public class FilledArrow3 extends TextObject {

    public FilledArrow3(int posX, int posY, int width, int height, int zIndex, 
            int lineWidth, int margin, int cornerRadius, 
            String lineStyle, int lineColor, int bgColor, int alpha, 
            String text, DiagramSheet context) {
        super(posX, posY, width, height, zIndex, lineWidth, margin, cornerRadius, lineStyle, lineColor, bgColor, alpha, text, context);
    }

    public FilledArrow3(int posX, int posY, int width, int height, int zIndex, DiagramSheet context) {
        super(posX, posY, width, height, zIndex, context);
    }

    /** Reads back the label, font and alignment that write stores under "text". */
    protected final void readText(JSONObject e) {
        // The text section is optional; without it the constructor's font and text values stay.
        // Inside it, missing ints read as 0 and missing strings as "".
        JSONObject text_data = e.optJSONObject("text");
        if ( text_data != null ) {
            fontColor = text_data.optInt("color");
            setFontSize(text_data.optInt("height"));
            setFontStyle(text_data.optInt("typeface"));
            // Lowercased because alignment may be stored as a Paint.Align name such as "CENTER".
            setTextAlign(text_data.optString("align_horizontal").toLowerCase());
            setFontFamily(text_data.optString("font_family"));
            textAlignVertical = text_data.optInt("align_vertical");
            setText(text_data.optString("text"));
        }
    }
    
	@Override
	public final void updatePaints() {
		super.updatePaints();
		// Set after super.updatePaints so these settings win. FILL with stroke width 0 paints the
		// body with no outline from this paint, and alpha makes the fill follow the shape's
		// opacity.
		Paint arrowFillPaint = fillPaint;
		arrowFillPaint.setStrokeWidth(0);
		arrowFillPaint.setStyle(Paint.Style.FILL);
		arrowFillPaint.setStrokeJoin(Paint.Join.ROUND);
		arrowFillPaint.setStrokeCap(Paint.Cap.BUTT);
		arrowFillPaint.setAlpha(alpha);
		arrowFillPaint.setAntiAlias(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.BUTT);
	}

    @Override
    public final int getType() {
        return 2;
    }

	/** The menu of the fixed-size pipe pieces (CornerShape, BracketShape, ArrowDownShape): no resize, no text. */
	protected static ButtonGrid fixedPieceMenu(int menu, int density) {
		ButtonGrid toolbar = null;
		// Only menu 1 builds a grid, with five buttons in a 3x3 layout; any other value returns
		// null and nothing is laid out.
		switch (menu) {
		case 1:
			toolbar = new ButtonGrid(3, 3);
			toolbar.setDensity(density);
			toolbar.setButton(0, 0, 1, "ui_button_clone");
			toolbar.setButton(1, 0, 3, "ui_button_zindex");
			toolbar.setButton(0, 1, 6, "ui_button_delete");
			toolbar.setButton(1, 1, 5, "ui_button_preference");
			toolbar.setButton(1, 2, 7, "ui_button_no");
			break;
		}
		if (toolbar != null) {
			toolbar.loadAndLayout();
		}
		return toolbar;
	}

	/** What a fixed-size pipe piece's fromJson restores once the piece is built at its place. */
	protected final void readPiece(JSONObject json) throws JSONException {
		// alpha, type, and the line and fill sections are required, and a missing one throws to
		// the caller. roundr defaults to 0, and a missing snap becomes "center".
		int alpha = json.getInt("alpha");
		int roundRadius = json.optInt("roundr");
		String type = json.getString("type");
		String snap = json.optString("snap");
		snap = snap.length() == 0 ? "center" : snap;

		this.type = type;
		this.roundRadius = roundRadius;
		setAlignment(snap);
		setAlpha(alpha);

		JSONObject section = json.getJSONObject("line");
		String lineStyle = section.optString("style");
		if (lineStyle != null && lineStyle.length() > 0) {
			setLinePattern(lineStyle);
		}
		this.lineColor = section.getInt("color");
		this.lineSize = section.getInt("size");

		section = json.getJSONObject("fill");
		this.fillColor = section.getInt("color");
		setFillStyleIndex(section.getInt("style"));

		rebuild();
		setThickness(0);
	}

	/**
	 * The initialize() of a fixed-size pipe piece on its 40x40 design box: the outline, filled; the
	 * walls, stroked (the pen lifts across the open ends); the text area and the box handles.
	 */
	protected final void buildPiece(PathBuilder outline, PathBuilder walls) {
		// Fill is added before line, matching the tags that follow: the outline gets tag 0 and the
		// walls get tag 1.
		this.geometry.addPaint(this.fillPaint);
		this.geometry.addPaint(this.linePaint);

		outline.setTag(0);
		float[] size = { 40.0F, 40.0F };
		outline.setReferenceSize(size[0], size[1]);
		this.geometry.addPath(outline);

		walls.setReferenceSize(size[0], size[1]);
		walls.setTag(1);
		walls.computeBounds();
		this.geometry.addPath(0.0F, 0.0F, walls);

		PathBuilder path = new PathBuilder();
		// The text area is a two-point path tagged -1, apart from the drawn tags, in the same
		// 40x40 design units.
		path.addPoint(30.0F, 20.0F, new byte[] { 1, 4 });
		path.addPoint(70.0F, 40.0F, new byte[] { 2, 5 });
		path.setReferenceSize(size[0], size[1]);
		path.setTag(-1);
		path.computeBounds();
		this.geometry.addTextArea(0.0F, 0.0F, path);

		addBoxHandles(size);

		// finish runs at the 40x40 design size and the geometry is resized to the real width and
		// height afterwards; the design-unit coordinates above rely on this order.
		this.geometry.setSize((int) size[0], (int) size[1]);
		this.geometry.finish();
		this.geometry.setSize(this.width, this.height);
	}

	/** Handle points of a fixed-size pipe piece along the four sides of its box: top, right, bottom, left. */
	private void addBoxHandles(float[] size) {
		PathBuilder path = new PathBuilder();
		// With the 40x40 box, centerX is 20, so each side gets handles at offsets 5, 20 and 35.
		// They run clockwise: the top goes left to right, the right side top to bottom, the bottom
		// right to left, and the left side bottom to top. Each handle goes both into the connector
		// path and into addPoint with ids 1 to 12. The last handle on each side gets a final
		// argument of 1.
		int centerX = (int) size[0] >> 1;
		int leftX = centerX - 15;
		path.addPoint(leftX, 0.0F, new byte[] { 0, 4 });
		addPoint(leftX, 0, 1, 0);
		int middleX = centerX;
		path.addPoint(middleX, 0.0F, new byte[] { 3, 4 });
		addPoint(middleX, 0, 2, 0);
		int rightX = centerX + 15;
		path.addPoint(rightX, 0.0F, new byte[] { 0, 4 });
		addPoint(rightX, 0, 3, 1);

		int middleY = (int) (size[1] / 2);
		path.addPoint(size[0], middleY-15, new byte[] { 2, 0 });
		addPoint((int)size[0], middleY-15, 4, 0);
		path.addPoint(size[0], middleY, new byte[] { 2, 3 });
		addPoint((int)size[0], middleY, 5, 0);
		path.addPoint(size[0], middleY+15, new byte[] { 2, 0 });
		addPoint((int)size[0], middleY+15, 6, 1);

		int bottomY = (int) size[1];
		path.addPoint(rightX, bottomY, new byte[] { 0, 5 });
		addPoint(rightX, bottomY, 7, 0);
		path.addPoint(middleX, bottomY, new byte[] { 3, 5 });
		addPoint(middleX, bottomY, 8, 0);
		path.addPoint(leftX, bottomY, new byte[] { 0, 5 });
		addPoint(leftX, bottomY, 9, 1);

		int halfY = bottomY >> 1;
		path.addPoint(0.0F, halfY + 15, new byte[] { 1, 0 });
		addPoint(0, halfY + 15, 10, 0);
		path.addPoint(0.0F, halfY, new byte[] { 1, 3 });
		addPoint(0, halfY, 11, 0);
		path.addPoint(0.0F, halfY - 15, new byte[] { 1, 0 });
		addPoint(0, halfY - 15, 12, 1);
		path.computeBounds();
		path.setReferenceSize(size[0], size[1]);
		this.geometry.addConnectors(path);
	}

	/** The copy() of a fixed-size pipe piece: the new piece takes this one's size, style and text. */
	protected final Shape copyPiece(FilledArrow3 de) {
		// The size is set first so the later setters and rebuild work at this piece's dimensions.
		// A TextLabel is created only when this piece has non-empty text. The container reference
		// is shared, not duplicated, and the piece passed in is the one returned.
		de.geometry.setSize(this.width, this.height);

		de.fillColor = this.fillColor;
		de.setFillStyle(this.getFillStyle());
		de.setAlpha(this.alpha);
		de.roundRadius = this.roundRadius;
		if (this.text != null && this.text.length() > 0) {
			de.textRenderer = new TextLabel();
		}
		de.setFontSize(this.fontSize);
		de.setFontStyle(this.fontStyle);
		de.setFontFamily(this.fontFamily);
		de.setTextAlignVertical(this.getTextAlignVertical());
		de.setTextAlign(this.getTextAlign());
		de.setText(this.text);
		de.setZIndex(this.zIndex);
		de.fontColor = this.fontColor;
		de.lineSize = this.lineSize;
		de.lineColor = this.lineColor;
		de.container = this.container;
		de.setLinePattern(this.getLinePattern());

		de.rebuild();
		de.setThickness(0);
		return de;
	}
}
