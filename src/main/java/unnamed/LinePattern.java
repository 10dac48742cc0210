/*
 * Three constants naming line styles: solid, dashed and dotted.
 */
package unnamed;

public enum LinePattern {
    SOLID,
    DASH,
    DOTTED
}
