/*
 * Shows the wallpaper with a shadow accelerometer, turns shake colour changes on, and feeds
 * hand-built readings to the registered listeners. It checks that slow movement leaves the
 * renderer's target colour alone and a brisk shake changes it. It also checks that once the engine
 * is hidden the manager stops listening and a further reading changes nothing.
 */
package norritro.wavelivewallpaper.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shaking the phone changes the colour scheme while the wallpaper is shown. */
@RunWith(WaveTestRunner.class)
public class AccelerometerManagerTest {

	private final WallpaperHost host = new WallpaperHost();
	private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@After
	public void end() {
		host.end();
	}

	/** A reading taken the given milliseconds after the first. */
	private void read(long millis, float x, float y, float z) {
		// Timestamps start at one second so none is zero, the value the manager treats as having
		// no previous reading.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z })
				.setTimestamp(1_000_000_000L + millis * 1_000_000L).build());
	}

	@Test
	public void shakingChangesTheColoursUntilTheWallpaperIsHidden() throws Exception {
		// Added before showing, since the manager registers for the default accelerometer when it
		// starts.
		shadowOf(sensorManager).addSensor(accelerometer);
		host.show(720, 1280);
		host.wave.getSharedPreferences(Wave.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("COLORSHAKE", true).commit();
		assertTrue(AccelerometerManager.isListening());

		int colour = host.target("dest");
		read(0, 0, 0, 9.81f); // held still
		read(20, 0.05f, 0, 9.8f);
		read(40, 0.1f, 0.3f, 9.8f); // turned slowly: 15 m/s^3
		assertEquals(colour, host.target("dest"));

		// From (0.1, 0.3, 9.8) the change is (11.9, 2.7, -4.8), length about 13.1, and over 0.02 s
		// about 656.
		read(60, 12, 3, 5); // a brisk shake: about 650 m/s^3
		assertNotEquals(colour, host.target("dest"));

		host.engine.onVisibilityChanged(false);
		assertFalse(AccelerometerManager.isListening());
		colour = host.target("dest");
		read(80, -12, -3, 14);
		assertEquals(colour, host.target("dest"));
	}
}
