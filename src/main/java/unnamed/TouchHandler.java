package unnamed;

import com.talrerex.droiddia.DrawView;

/**
 * Created by DrawView's constructor and not used further: DrawView is its own touch listener
 * and runs the gesture state machine itself.
 */
public final class TouchHandler {
	DrawView view;

	public TouchHandler(DrawView view) {
		this.view = view;
	}
}
