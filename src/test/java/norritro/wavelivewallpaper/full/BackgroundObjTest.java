package norritro.wavelivewallpaper.full;

import static norritro.wavelivewallpaper.full.WallpaperHost.await;
import static norritro.wavelivewallpaper.full.WallpaperHost.get;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The background under the waves: its draw type and its gradient colours. */
@RunWith(WaveTestRunner.class)
public class BackgroundObjTest {

	private final WallpaperHost host = new WallpaperHost();
	private volatile int drawType = -1;

	@After
	public void end() {
		host.end();
	}

	private static boolean near(float[] c, int i, int rgb) {
		return Math.abs(c[i * 4] - ((rgb >> 16) & 0xff) / 255f) < 0.02f
				&& Math.abs(c[i * 4 + 1] - ((rgb >> 8) & 0xff) / 255f) < 0.02f
				&& Math.abs(c[i * 4 + 2] - (rgb & 0xff) / 255f) < 0.02f;
	}

	@Test
	public void settingAndSurfacePickTheDrawTypeAndColoursFollowTheScheme() throws Exception {
		BackgroundObj background = new BackgroundObj() {
			@Override
			public void draw(GL10 gl, int type) {
				drawType = type;
				super.draw(gl, type);
			}
		};
		host.wave.renderer.background = background;
		host.show(1280, 720);
		await(() -> drawType == 1); // image, landscape

		SharedPreferences prefs = host.wave.getSharedPreferences(Wave.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		prefs.edit().putString("wave_setting_backgroundType_key", "2").commit();
		await(() -> drawType == 3); // gradient, landscape
		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBX_8888, 720, 1280);
		await(() -> drawType == 2); // gradient, portrait

		prefs.edit().putString("wave_setting_color_key", "5").commit();
		prefs.edit().putString("wave_setting_color_key", "8").commit();
		float[] colors = (float[]) get(background, "colors");
		// top corners dark, bottom corners light
		await(() -> near(colors, 0, 0x72CCD7) && near(colors, 3, 0x72CCD7)
				&& near(colors, 1, 0xffffff) && near(colors, 2, 0xffffff));
	}
}
