package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.talrerex.droiddia.DroidDiaActivity;

/**
 * Singleton for the feedback sound played on a long press and when connect mode starts.
 */
public final class ActionHelper {
	private static ActionHelper instance = null;

	private ActionHelper() {
	}

	public static ActionHelper getInstance() {
		if (instance == null) {
			instance = new ActionHelper();
		}
		return instance;
	}

	/**
	 * Plays the key click. Goes through AudioManager, not the view, because the long press
	 * calls it from its timer thread.
	 */
	public final void playSound() {
		if (DroidDiaActivity.instance == null) {
			return;
		}
		AudioManager am = (AudioManager) DroidDiaActivity.instance
				.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}
}
