package unnamed;

/**
 * Element that carries editable text.
 */
public interface Drawable {
	public default void setText(String text) {
		md5(text);
	}

	/**
	 * The text setter under the name most implementers and callers use.
	 */
	public void md5(String text);

	public String getText();
}
