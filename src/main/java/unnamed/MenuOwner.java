package unnamed;

/**
 * Shape that builds its own 3x3 context menu (clone, resize, z-order, text, preferences, ...).
 */
public interface MenuOwner {
	public ButtonGrid buildMenu(int menu, int density);
}
