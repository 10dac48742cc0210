/*
 * Holds a handle edge: two point indices and two endpoint coordinates.
 */
package unnamed;

public final class Segment {
	public int startIndex, endIndex;
	public int startX, startY;
	public int endX, endY;

}
