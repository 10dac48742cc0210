package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Static holder shared by the activity, the view and the sheet: the one sheet, the back buffer
 * bitmap the sheet is drawn into, and the canvas on that bitmap.
 */
public final class DrawingCanvas {
	public static DiagramSheet sheet = null;
	public static Bitmap bitmap = null;
	public static Canvas canvas = null;
}
