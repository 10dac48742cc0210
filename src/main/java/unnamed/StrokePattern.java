/*
 * Three stroke style constants: solid, dashed and dotted.
 */
package unnamed;

public enum StrokePattern {
    SOLID,
    DASH,
    DOTTED
}
