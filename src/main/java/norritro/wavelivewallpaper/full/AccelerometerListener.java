/*
 * Receives every accelerometer reading, and separately each shake whose force passes the manager's
 * threshold.
 */
package norritro.wavelivewallpaper.full;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

	public void onShake(float force);
}
