/*
 * Three line patterns: solid, dashed and dotted.
 */
package unnamed;

public enum LineStyle {

	SOLID, DASH, DOTTED
}
