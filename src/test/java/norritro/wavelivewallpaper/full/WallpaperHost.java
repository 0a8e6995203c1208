/*
 * Holds one Wave service and at most one engine per test. show makes the engine calls Android
 * makes, in that order, and end undoes them in reverse (hidden, surface destroyed, engine and
 * service destroyed) so the GL thread is stopped before the next test. The static helpers poll
 * state the GL thread writes and read private fields by reflection, which the tests use in place
 * of accessors.
 */
package norritro.wavelivewallpaper.full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays Android's part for the wallpaper under Robolectric: starts the Wave service, creates its
 * engine and shows it on a surface, as the system binds a live wallpaper.
 */
class WallpaperHost {

	final Wave wave = Robolectric.setupService(Wave.class);
	Wave.WaveEngine engine;
	SurfaceHolder holder;

	/** Shows the engine on a surface of that size and waits for its first frame. */
	void show(int width, int height) throws InterruptedException {
		engine = (Wave.WaveEngine) wave.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		await(() -> (Long) get(wave.renderer, "mFPSLockTime") != 0);
	}

	/** Lets the clock run, as the main thread and the GL thread see it. */
	void runClock(long millis) {
		// Advances Robolectric's clock and runs the main looper's messages that fall due on the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void end() {
		if (engine != null) {
			engine.onVisibilityChanged(false);
			engine.onSurfaceDestroyed(holder);
			engine.onDestroy();
		}
		wave.onDestroy();
	}

	/** Waits for the GL thread to bring the condition about. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms, up to 500 times, so a condition gets about five seconds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
		Thread.sleep(50); // lets the frame in progress finish
	}

	static Object get(Object owner, String name) {
		// Walks up the superclasses because a subclass, such as the anonymous one in
		// BackgroundObjTest, does not redeclare the field.
		for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The renderer's target colour, named by its field prefix ("dest", "destBack", "destLightBack"). */
	int target(String prefix) {
		Object r = wave.renderer;
		// Example: channels 1.0, 0.357, 0.357 round to 255, 91, 91, giving 0xff5b5b.
		return Math.round((Float) get(r, prefix + "R") * 255) << 16
				| Math.round((Float) get(r, prefix + "G") * 255) << 8
				| Math.round((Float) get(r, prefix + "B") * 255);
	}
}
