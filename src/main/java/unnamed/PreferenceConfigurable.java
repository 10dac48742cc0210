/*
 * Shapes edited through a preference screen: build it, save values, reload one changed key.
 */
package unnamed;

import com.talrerex.droiddia.diagram.component.PreferencesActivity;

public interface PreferenceConfigurable {
	public void savePreferences(android.content.SharedPreferences val);

	public void loadPreference(android.content.SharedPreferences val, String name);

	public void setupPreferences(PreferencesActivity context, boolean editMode);
}
