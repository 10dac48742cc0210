package unnamed;

/**
 * Indices 1 and 2 hold integers written as decimal text.
 */
public interface SvgShape {
	// returns an array: 0 - svg snippet, 1 and 2 - x and y where the line meets the shape
	public String[] toSvg(int x1, int y1, int x2, int y2);
}
