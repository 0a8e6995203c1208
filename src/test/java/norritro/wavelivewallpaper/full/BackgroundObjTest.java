/*
 * Swaps in a BackgroundObj subclass that records each draw type. It checks that the background
 * setting and the surface's orientation pick the type, and that a colour scheme change reaches the
 * gradient's corner colours. A second test fakes GL10 with a dynamic proxy to catch the first
 * texture upload and compare its bytes with the image's first pixel.
 */
package norritro.wavelivewallpaper.full;

import static norritro.wavelivewallpaper.full.WallpaperHost.await;
import static norritro.wavelivewallpaper.full.WallpaperHost.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The background under the waves: its draw type and its gradient colours. */
@RunWith(WaveTestRunner.class)
public class BackgroundObjTest {

	private final WallpaperHost host = new WallpaperHost();
	/**
	 * Volatile because draw writes it on the GL thread while await reads it on the test thread.
	 */
	private volatile int drawType = -1;

	@After
	public void end() {
		host.end();
	}

	/**
	 * Compares corner i's RGB floats with a 0xRRGGBB colour within 0.02; for 0x72CCD7, red must be
	 * near 114/255, about 0.447.
	 */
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

		// Writing 5 first makes the write of 8 a change, since an unchanged value notifies no
		// listener.
		prefs.edit().putString("wave_setting_color_key", "5").commit();
		prefs.edit().putString("wave_setting_color_key", "8").commit();
		// Fetched once: setColor rewrites this same array, so the reference keeps seeing new
		// colours.
		float[] colors = (float[]) get(background, "colors");
		// top corners dark, bottom corners light
		await(() -> near(colors, 0, 0x72CCD7) && near(colors, 3, 0x72CCD7)
				&& near(colors, 1, 0xffffff) && near(colors, 2, 0xffffff));
		await(() -> !(Boolean) get(host.wave.renderer, "startChangeColor")); // the change ends
	}

	@Test
	public void imagesReachGlAsRgbaBytes() {
		int pixel = BitmapFactory.decodeResource(host.wave.getResources(), R.drawable.background)
				.getPixel(0, 0);
		// Red and blue of the pixel differ, so bytes uploaded in BGRA order would fail the check
		// below.
		assertNotEquals(pixel >> 16 & 0xff, pixel & 0xff);
		ByteBuffer[] upload = new ByteBuffer[1];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
					if (method.getName().equals("glTexImage2D") && upload[0] == null) {
						// args[8] is glTexImage2D's pixel buffer; only the first call, the
						// background image, is kept.
						upload[0] = (ByteBuffer) args[8];
					}
					return null;
				});
		new BackgroundObj().loadGLTexture(gl, host.wave, 720, 1280);
		byte[] rgba = new byte[4];
		upload[0].get(rgba);
		assertArrayEquals(new byte[] { (byte) (pixel >> 16), (byte) (pixel >> 8), (byte) pixel,
				(byte) (pixel >>> 24) }, rgba);
	}
}
