/*
 * Anything that renders itself as an SVG markup string.
 */
package unnamed;

public interface SvgRenderable {
	public String toSvg();
}
