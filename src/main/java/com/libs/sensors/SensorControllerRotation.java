/*
 * Tracks device tilt from the gravity vector alone. onResume registers the gravity sensor, or the
 * accelerometer when there is none. Each event overwrites the public acceleration components and
 * three tilt angles, which callers read directly, since there is no listener callback; onPause
 * unregisters.
 */
package com.libs.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorControllerRotation implements SensorEventListener {

	private static final float ALPHA = 0.15f;
	private static final float RAD_TO_DEG = (float) (180.0f / Math.PI);

	/* to get sensor data access */
	private SensorManager mSensorManager;
	private Sensor accelerometer, sensorGravity;

	/**
	 * Set once in the constructor; it decides both which sensor onResume registers and whether
	 * accelerometer events are used.
	 */
	private boolean hasGravitySensor = false;

	public float accelX;
	public float accelY;
	public float accelZ;

	public float angleYX;
	public float angleYZ;
	public float angleXZ;


	public SensorControllerRotation(Context context) {
		// accelerometer gravity sensor
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		hasGravitySensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null);
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		{
			switch (event.sensor.getType()) {
				case Sensor.TYPE_GRAVITY:
					computeAccelerationAndAngleValues(event);
					break;

				case Sensor.TYPE_ACCELEROMETER:
					// Accelerometer events count only when no gravity sensor exists, the same rule
					// onResume follows when registering.
					if (!hasGravitySensor) {
						computeAccelerationAndAngleValues(event);
					}
					break;
			}
		}
	}


	private void computeAccelerationAndAngleValues(SensorEvent event) {
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];
		// All three angles come from SensorFilters.convertToAngle applied to one pair of
		// components of the same event.
		angleYX = SensorFilters.convertToAngle(accelY, -accelX);
		angleYZ = SensorFilters.convertToAngle(accelY, accelZ);
		angleXZ = SensorFilters.convertToAngle(accelX, accelZ);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	public void onResume() {
		if (hasGravitySensor) {
			mSensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_UI);
		} else {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}


	public void onPause() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Static checks that need no instance; this class itself registers neither of these sensors.
	 */
	public static boolean hasRotationVector(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
	}

	public static boolean hasMFSensor(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
	}


}
