package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrerex.droiddia.DroidDiaActivity;

/**
 * The sound and vibration switches of the main preference screen (keys "main_sound" and
 * "main_vibration"). Loaded on first use and again by reload() when the preference screen
 * returns.
 */
public final class AppSettings {
	private static AppSettings instance = null;
	public boolean soundEnabled = false;
	// The empty-sheet hint tells the user to hold "until vibrate!", so vibration is on by default.
	public boolean vibrationEnabled = true;

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
			instance.reload();
		}
		return instance;
	}

	public final void reload() {
		if (DroidDiaActivity.instance == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(DroidDiaActivity.instance.getApplicationContext());
		soundEnabled = prefs.getBoolean("main_sound", false);
		vibrationEnabled = prefs.getBoolean("main_vibration", true);
	}
}
