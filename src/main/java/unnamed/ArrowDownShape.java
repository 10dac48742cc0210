/*
 * Builds a fixed-size arrow piece. Its outline is a horizontal bar across x 0 to 40, from y 10 to
 * 30, with a stem from x 10 to 30 that drops to y 40. initialize hands two paths to buildPiece.
 * fromJson and copy both go through the private constructor and then call readPiece or copyPiece
 * for the remaining attributes. resize ignores every request, so the geometry stays as built.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arrow stencil "cross down" (type "arw-cross-down"): ArrowCrossUpShape (arw-cross-up) mirrored top to bottom. Fixed size; menu without resize or text.
 */
public final class ArrowDownShape extends FilledArrow3 implements MenuOwner {

	@Override
	public final ButtonGrid buildMenu(int menu, int density) {
		return fixedPieceMenu(menu, density);
	}

	// Palette constructor.
	public ArrowDownShape(int x, int y, int width,
			int height, int zIndex, int lineSize, int roundRadius,
			int lineColor, String linePattern,
			int fillColor, int fillStyle, int fontColor, String text, DiagramSheet context) {
		super(x, y, width, height, zIndex, lineSize, roundRadius, lineColor, linePattern, fillColor, fillStyle, fontColor, text, context);
		this.type = "arw-cross-down";
	}

	/**
	 * Takes only position, size and z-order; both callers fill in the other attributes straight
	 * after construction.
	 */
	private ArrowDownShape(int x, int y, int width,
			int height, int zIndex, DiagramSheet context) {
		super(x, y, width, height, zIndex, context);
		this.type = "arw-cross-down";
	}

	public static ArrowDownShape fromJson(JSONObject json, DiagramSheet context) {
		// Stays null when any of x, y, width, height or z is missing, so callers get null instead
		// of a shape and must check for it.
		ArrowDownShape shape = null;
		try {
			shape = new ArrowDownShape(json.getInt("x"), json.getInt("y"), json.getInt("width"), json.getInt("height"),
					json.getInt("z"), context);
			shape.readPiece(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shape;
	}

	@Override
	public final void initialize() {
		PathBuilder outline = new PathBuilder();
		outline.addLine(0.0F, 10.0F, 40.0F, 10.0F, null);
		outline.addLine(40.0F, 10.0F, 40.0F, 30.0F, null);
		outline.addLine(40.0F, 30.0F, 30.0F, 30.0F, null);
		outline.addLine(30.0F, 30.0F, 30.0F, 40.0F, null);
		outline.addLine(30.0F, 40.0F, 10.0F, 40.0F, null);
		outline.addLine(10.0F, 40.0F, 10.0F, 30.0F, null);
		outline.addLine(10.0F, 30.0F, 0.0F, 30.0F, null);
		outline.addLine(0.0F, 30.0F, 0.0F, 10.0F, null);

		// Repeats the outline but moves past its right end, bottom end and left end, so those
		// three edges are left out of this path.
		PathBuilder walls = new PathBuilder();
		walls.addLine(0.0F, 10.0F, 40.0F, 10.0F, null);
		walls.addMoveTo(40.0F, 30.0F, new byte[] { 2, 3 });
		walls.addLine(40.0F, 30.0F, 30.0F, 30.0F, null);
		walls.addLine(30.0F, 30.0F, 30.0F, 40.0F, null);
		walls.addMoveTo(10.0F, 40.0F, new byte[] { 3, 5 });
		walls.addLine(10.0F, 40.0F, 10.0F, 30.0F, null);
		walls.addLine(10.0F, 30.0F, 0.0F, 30.0F, null);
		buildPiece(outline, walls);
	}

	// This shape keeps its size
	@Override
	public final void resize(int newWidth, int newHeight) {}

	@Override
	public final Shape copy() {
		// The copy lands 30 units left of and 30 units below the original.
		return copyPiece(new ArrowDownShape(this.posX - 30, this.posY + 30, this.width, this.height, this.zIndex, this.mapper));
	}
}
