package unnamed;

/**
 * Receives the colour picked on the ColorPallete (ARGB int); ColorPreference stores it.
 */
public interface ColorListener {
	public void onColorSelected(int color);
}
