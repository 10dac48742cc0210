/*
 * Shapes whose text label can be set and read back.
 */
package unnamed;

public interface Drawable {
	public void setText(String text);

	public String getText();
}
