/*
 * Shows the wallpaper at the given size, 720x1280 by default, runs three seconds of clock in 100
 * ms steps while the GL thread draws, and echoes the log to standard output.
 */
package norritro.wavelivewallpaper.full;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the wallpaper as Android's wallpaper host would and prints its log:
 * mvn test -Dtest=WaveStart [-Dsize=WIDTHxHEIGHT]
 */
@RunWith(WaveTestRunner.class)
public class WaveStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		String[] size = System.getProperty("size", "720x1280").split("x");
		WallpaperHost host = new WallpaperHost();
		host.show(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (int i = 0; i < 30; i++) {
			host.runClock(100);
			Thread.sleep(20);
		}
		host.end();
	}
}
