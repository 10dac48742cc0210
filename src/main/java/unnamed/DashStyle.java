/*
 * Three dash patterns for a stroke: solid, dashed or dotted.
 */
package unnamed;

public enum DashStyle {
	SOLID, DASH, DOTTED
};
