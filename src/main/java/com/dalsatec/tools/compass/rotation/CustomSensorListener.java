/*
 * Turns Android sensor events into rotation matrices for a delegate, and keeps the latest ambient
 * readings in public fields. Accelerometer and magnetometer readings are smoothed into stored
 * vectors, while gravity readings replace the accelerometer vector unfiltered. Once both a
 * gravity-side and a magnetic reading have arrived since the last fusion, a 4x4 matrix is built
 * and passed on.
 */
package com.dalsatec.tools.compass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CustomSensorListener implements SensorEventListener
{

    public int light;
    //Filters
    private final float mFilterFactor = 0.1f;
    /**
     * Each smoothed value is 10% new reading and 90% previous; for example, previous 9.8 and input
     * 10.8 give 1.08 + 8.82 = 9.9.
     */
    private final float mFilterFactorInv = 1f - mFilterFactor;
    public float temperature, humidity, pressure;
    private RotationUpdateDelegate mRotationUpdateDelegate;
    // Storage for sensor readings
    private float[] mAccelVals = {0f, 0f, 9.8f};
    /**
     * These starting vectors seed both the filter and any fusion that happens before real readings
     * arrive.
     */
    private float[] mMagVals = {0.5f, 0f, 0f};
    /**
     * Sixteen elements make getRotationMatrix fill a 4x4 matrix; the same array is reused, so the
     * delegate receives one array each time.
     */
    private float[] mRotationM = new float[16];
    //Sync status
    private boolean mMagReady = false, mGravReady = false;
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    public float magneticField = 0.0f;

    public CustomSensorListener(RotationUpdateDelegate vRotationUpdateDelegate) {
        this.mRotationUpdateDelegate = vRotationUpdateDelegate;
    }

    public void onSensorChanged(SensorEvent vEvent) {
        switch (vEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                smooth(vEvent.values, mAccelVals, mAccelVals);
                mGravReady = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                smooth(vEvent.values, mMagVals, mMagVals);
                mMagReady = true;
                break;
            // Cloning keeps later smoothing from writing into the event's own array.
            case Sensor.TYPE_GRAVITY:
                // Get a local copy of the sensor values
                mAccelVals = vEvent.values.clone();
                mGravReady = true;
                break;
            case Sensor.TYPE_LIGHT:
                light = (int) vEvent.values[0];
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                temperature = vEvent.values[0];
                break;
            case Sensor.TYPE_PRESSURE:
                pressure = vEvent.values[0];
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                humidity = vEvent.values[0];
                break;
            default:
                break;
        }
        // Clearing both flags means each fusion needs a fresh reading from each side.
        if (mGravReady && mMagReady) {
            // reset flags
            mGravReady = false;
            mMagReady = false;
            // Get a new rotation matrix
            fuseValues();
        }
        float Bx = mMagVals[0];
        float By = mMagVals[1];
        float Bz = mMagVals[2];
        // Recomputed on every event; the int cast drops the fraction, so (3, 4, 0.5) gives 5.0.
        magneticField = (int) Math.sqrt(Bx * Bx + By * By + Bz * Bz);
    }

    //Uses mAccelVals and mMagVals to get a rotation matrix, which is copied over to mRotationM. Invokes the delegate
    private void fuseValues() {
        //Get a Rotation Matrix from the accelerometer values and magnetic field values
        SensorManager.getRotationMatrix(mRotationM, null, mAccelVals, mMagVals);
        mRotationUpdateDelegate.onRotationUpdate(mRotationM);
    }

    //Smooths the sensor inputs for less flaky input. Sets them in 'out'
    private void smooth(float[] input, float[] prev, float[] out) {
        // Callers pass prev and out as the same array, so the vector updates in place.
        out[0] = (mFilterFactor * input[0]) + (mFilterFactorInv * prev[0]);
        out[1] = (mFilterFactor * input[1]) + (mFilterFactorInv * prev[1]);
        out[2] = (mFilterFactor * input[2]) + (mFilterFactorInv * prev[2]);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Only magnetometer accuracy is kept.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            sensorAccuracy = accuracy;
        }
        System.out.println("MagAccel onAccuracyChanged sensor" + sensor + ", accuracy " + accuracy);
    }

}
