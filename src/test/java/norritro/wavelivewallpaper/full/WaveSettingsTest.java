/*
 * Changes options through the settings screen Robolectric builds, or by writing the preferences
 * directly, while a wallpaper is shown. It reads the renderer's private fields to see each option
 * take effect. It covers the scheme's three target colours, how the speed setting scales the three
 * wave speeds, and the timed colour change as the main looper's clock runs.
 */
package norritro.wavelivewallpaper.full;

import static norritro.wavelivewallpaper.full.WallpaperHost.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The options set on the settings screen reach the running wallpaper. */
@RunWith(WaveTestRunner.class)
public class WaveSettingsTest {

	private final WallpaperHost host = new WallpaperHost();
	private final SharedPreferences prefs = host.wave.getSharedPreferences(Wave.SHARED_PREFS_NAME,
			Context.MODE_PRIVATE);

	@After
	public void end() {
		host.end();
	}

	@Test
	public void pickedColourSchemeIsWhatTheRendererHeadsFor() throws Exception {
		host.show(720, 1280);
		WaveSettings settings = Robolectric.buildActivity(WaveSettings.class).setup().get();
		ListPreference colour = (ListPreference) settings.findPreference("wave_setting_color_key");
		// Going through 5 first turns the write of 3 into a change, which the preference listener
		// hears.
		colour.setValue("5");
		colour.setValue("3");
		assertEquals(0xff0000, host.target("dest"));
		assertEquals(0xff5b5b, host.target("destBack"));
		assertEquals(0xffffff, host.target("destLightBack"));

		// Switching to the gradient leaves the scheme; a stored value past 18 is scheme 0.
		((ListPreference) settings.findPreference("wave_setting_backgroundType_key")).setValue("2");
		prefs.edit().putString("wave_setting_color_key", "25").commit();
		assertEquals(0xffffff, host.target("dest"));
		assertEquals(0x000000, host.target("destBack"));
		assertEquals(0x000000, host.target("destLightBack"));
	}

	@Test
	public void speedSetsTheThreeWaveSpeeds() throws Exception {
		host.show(720, 1280);
		TestRenderer renderer = host.wave.renderer;
		float max = (Float) get(renderer, "mWaveMaxSpeed");
		// Expected: speed 80 gives 0.8 of the maximum for the first wave, then half as much for
		// each next wave; at 0, all three sit at 0.01 of it rather than stopping.
		prefs.edit().putInt("WAVEMOVESPEED", 80).commit();
		assertArrayEquals(new float[] { 0.8f * max, 0.4f * max, 0.2f * max },
				(float[]) get(renderer, "mWaveSpeed"), 0.001f);
		prefs.edit().putInt("WAVEMOVESPEED", 0).commit();
		assertArrayEquals(new float[] { 0.01f * max, 0.01f * max, 0.01f * max },
				(float[]) get(renderer, "mWaveSpeed"), 0.001f);
	}

	@Test
	public void timedChangeChangesColoursEachIntervalUntilTheIntervalIsZero() throws Exception {
		host.show(720, 1280);
		prefs.edit().putBoolean("PERIODICCOLOR", true).putInt("PERIODICCOLORINTERVAL", 2).commit();
		int colour = host.target("dest");
		// With a 2 s interval nothing changes by 1.9 s, a change comes by 2.1 s and another by 4.1
		// s.
		host.runClock(1900);
		assertEquals(colour, host.target("dest"));
		host.runClock(200);
		// The assignment inside the assertion makes the new colour the baseline for the next
		// interval.
		assertNotEquals(colour, colour = host.target("dest"));
		host.runClock(2000);
		assertNotEquals(colour, colour = host.target("dest"));

		prefs.edit().putInt("PERIODICCOLORINTERVAL", 0).commit();
		colour = host.target("dest");
		host.runClock(60_000);
		assertEquals(colour, host.target("dest"));
	}
}
