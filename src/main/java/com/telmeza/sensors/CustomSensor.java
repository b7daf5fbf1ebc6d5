package com.telmeza.sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * A device sensor with the last accuracy it reported; unreliable until it reports one.
 */
public class CustomSensor
{
	private Sensor sensor;
	/**
	 * UNRELIABLE is 0, which the sensor list shows as entry 1 of its accuracy array.
	 */
	private int accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;
	
	public CustomSensor(Sensor sensor) {
		this.sensor = sensor;
	}
	
	public Sensor getSensor() {
		return sensor;
	}
	
	public int getAccuracy() {
		return accuracy;
	}
	
	public void setAccuracy(int accuracy) {
		// Stored without a range check; the sensor list only accepts -1 to 3.
		this.accuracy = accuracy;
	}
}
