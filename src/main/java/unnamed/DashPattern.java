/*
 * Three constants naming line styles: solid, dashed and dotted.
 */
package unnamed;

public enum DashPattern {
    SOLID,
    DASH,
    DOTTED
}
