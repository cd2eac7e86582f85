/*
 * Turns accelerometer and magnetometer readings into a device heading and animates a view against
 * it. start registers for both sensors. Each callback smooths its own reading into shared arrays,
 * rebuilds a rotation matrix from both, derives the azimuth, notifies an optional listener and
 * rotates arrowView. After stop unregisters, no further updates happen.
 */
package com.galvinex.solat.qibla.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class Compass implements SensorEventListener {
	private static final String TAG = "Compass";
	private SensorManager sensorManager;

	private Sensor gsensor;
	private Sensor msensor;

	/**
	 * Smoothed sensor vectors, starting at zero and updated only inside the synchronized block.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];

	private float azimuth = 0f;
	/**
	 * Angle the last animation ended at, so the next one starts where the view already is.
	 */
	private float currectAzimuth = 0;

	private boolean hasStarted = false;

    private OnDirectionChangeListener mDirectionListener;

	// compass arrow to rotate
	public View arrowView = null;

	public Compass(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public boolean hasStarted() {
		return hasStarted;
	}

	public void start() {
		hasStarted = true;
		sensorManager.registerListener(this, gsensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		hasStarted = false;
		sensorManager.unregisterListener(this);
	}

	private void adjustArrow() {
		if (arrowView == null) {
			Log.i(TAG, "arrow view is not set");
			return;
		}

		// Angles are negated so the view turns against the device heading, pivoting on its centre;
		// moving from 10 to 30 animates from -10 to -30 degrees.
		Animation an = new RotateAnimation(-currectAzimuth, -azimuth,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		currectAzimuth = azimuth;

		an.setDuration(500);
		an.setRepeatCount(0);
		// Keeps the final rotation after the 500 ms animation ends, since the view's own rotation
		// is never changed.
		an.setFillAfter(true);

		arrowView.startAnimation(an);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// low-pass filter weights to smooth the sensor readings
		final float highPassAlpha = 0.97f;
		// Each reading moves the stored value only 3% of the way: a stored 0 with a reading of 9.8
		// becomes 0.294.
		final float lowPassAlpha = 1 - highPassAlpha;

		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = highPassAlpha * mGravity[0] + lowPassAlpha * event.values[0];
                mGravity[1] = highPassAlpha * mGravity[1] + lowPassAlpha * event.values[1];
                mGravity[2] = highPassAlpha * mGravity[2] + lowPassAlpha * event.values[2];
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = highPassAlpha * mGeomagnetic[0] + lowPassAlpha * event.values[0];
                mGeomagnetic[1] = highPassAlpha * mGeomagnetic[1] + lowPassAlpha * event.values[1];
                mGeomagnetic[2] = highPassAlpha * mGeomagnetic[2] + lowPassAlpha * event.values[2];
			}

			float R[] = new float[9];
			float I[] = new float[9];
			// Returns false when the two vectors cannot give an orientation, and then the azimuth,
			// listener and arrow are left as they were.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				azimuth = (float) Math.toDegrees(orientation[0]); // orientation
				// Maps the -180..180 result to 0..360, so -90 becomes 270.
				azimuth = (azimuth + 360) % 360;

                if (mDirectionListener != null) {
                    mDirectionListener.onDirectionChange(azimuth);
                }

				adjustArrow();
			}
		}
	}

    public int getDirection() {
        // Truncates toward zero, so 359.8 reads as 359.
        return (int) azimuth;
    }

    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

    public void setDirectionListener(OnDirectionChangeListener listener) {
        mDirectionListener = listener;
    }

    public interface OnDirectionChangeListener {
        void onDirectionChange(float direction);
    }
}
