/*
 * Three line style constants, one each for solid, dashed and dotted lines.
 */
package unnamed;

public enum LineStyle2 {
    SOLID,
    DASH,
    DOTTED
}
