/*
 * Shows the wallpaper at two surface sizes and checks, through the renderer's fields, that a
 * texture was loaded and the wave image matching the size was chosen. It also checks that the
 * three waves move left, the first fastest and the third slowest.
 */
package norritro.wavelivewallpaper.full;

import static norritro.wavelivewallpaper.full.WallpaperHost.await;
import static norritro.wavelivewallpaper.full.WallpaperHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** The GL engine shows the renderer's scrolling waves on the wallpaper's surface. */
@RunWith(WaveTestRunner.class)
public class WaveTest {

	private final WallpaperHost host = new WallpaperHost();

	@After
	public void end() {
		host.end();
	}

	private int imageWidth(int id) {
		// decodeStream on the raw resource gives the image's own pixel width, without the density
		// scaling decodeResource applies.
		return BitmapFactory.decodeStream(host.wave.getResources().openRawResource(id)).getWidth();
	}

	@Test
	public void wavesScrollLeftOnTheEngineSurface() throws Exception {
		host.show(720, 1280);
		TestRenderer renderer = host.wave.renderer;
		assertTrue(renderer.loadedTexture);
		assertEquals(imageWidth(R.drawable.wave), renderer.wave.waveWidth, 0);
		assertTrue(ShadowLog.getLogsForTag("WAVE").stream()
				.anyMatch(l -> l.msg.equals("renderer orientation change")));

		// Cloned to keep the starting positions; x below is the live array the GL thread keeps
		// moving.
		float[] start = ((float[]) get(renderer, "mWaveX")).clone();
		host.runClock(500);
		float[] x = (float[]) get(renderer, "mWaveX");
		await(() -> x[0] < start[0] && x[1] < start[1] && x[2] < start[2]);
		assertTrue(start[0] - x[0] > start[1] - x[1]);
		assertTrue(start[1] - x[1] > start[2] - x[2]);
	}

	@Test
	public void smallSurfaceLoadsTheSmallWave() throws Exception {
		host.show(320, 480);
		assertTrue(host.wave.renderer.loadedTexture);
		assertEquals(imageWidth(R.drawable.wavesmall), host.wave.renderer.wave.waveWidth, 0);
	}
}
