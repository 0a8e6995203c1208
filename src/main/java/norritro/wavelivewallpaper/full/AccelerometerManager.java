/*
 * Keeps one accelerometer subscription in static fields. startListening stores the receiver and
 * registers one SensorEventListener at game rate. Each reading is passed on as it is, then turned
 * into a shake force: the length of the change from the previous reading over the seconds between
 * them, which calls onShake only above threshold. stopListening unregisters and clears running, so
 * the next start registers again and restarts the timing.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to one AccelerometerListener and reports shakes.
 */
public class AccelerometerManager {

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;

	// Shake force in m/s^3: the change of the acceleration (m/s^2) per second between two
	// readings. A phone held still or turned slowly stays well under 100; a brisk shake passes
	// several hundred.
	private static float threshold = 200;

	private static float lastX, lastY, lastZ;
	private static long lastTimestamp = 0;

	private static SensorManager getSensorManager() {
		return (SensorManager) Wave.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean isSupported() {
		return getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static boolean isListening() {
		return running;
	}

	public static void setShakeThreshold(int shakeThreshold) {
		threshold = shakeThreshold;
	}

	public static void startListening(AccelerometerListener accelerometerListener) {
		// The receiver is replaced even when already running, so a repeated call just redirects
		// readings without registering twice.
		listener = accelerometerListener;
		if (!running) {
			sensorManager = getSensorManager();
			// Without a previous timestamp the first reading after a start gives no force, so
			// values from before a stop cannot count as a shake.
			lastTimestamp = 0;
			// running holds registerListener's result, so a failed registration leaves the manager
			// not listening.
			running = sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void stopListening() {
		running = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Sensor timestamps are in nanoseconds.
			float seconds = (event.timestamp - lastTimestamp) / 1e9f;
			float force = 0;
			// Example: (0, 0, 9.81) then (12, 3, 5) 20 ms later gives a change of length about
			// 13.3, and over 0.02 s about 660, past the default 200; seconds > 0 skips equal or
			// backward timestamps.
			if (lastTimestamp != 0 && seconds > 0) {
				float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
				force = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / seconds;
			}
			lastX = x;
			lastY = y;
			lastZ = z;
			lastTimestamp = event.timestamp;
			listener.onAccelerationChanged(x, y, z);
			if (force > threshold) {
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
