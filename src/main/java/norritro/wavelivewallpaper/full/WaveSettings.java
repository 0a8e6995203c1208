/*
 * Shows the wallpaper's preference screen over the same named preferences file the wallpaper
 * service reads.
 */
package norritro.wavelivewallpaper.full;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, named by android:settingsActivity in res/xml/wallpaper.xml.
 */
public class WaveSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede loading the XML so its preferences bind to that file.
		getPreferenceManager().setSharedPreferencesName(Wave.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.wave_settings);
	}
}
