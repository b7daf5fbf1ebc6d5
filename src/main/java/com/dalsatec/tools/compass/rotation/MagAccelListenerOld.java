package com.dalsatec.tools.compass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.libs.sensors.SensorFilters;

/**
 * Magnetometer plus accelerometer fusion; a matrix is computed only after a magnetic reading.
 */
public class MagAccelListenerOld implements SensorEventListener
{

    //Filtering coefficient
    private final float ALPHA = 0.8f;
    private RotationUpdateDelegate mRotationUpdateDelegate;
    // Storage for sensor readings
    private float[] gravityReadings = {0f, 0f, 9.8f}, magneticReadings = {0.5f, 0f, 0f}, mRotationM = new float[16];
    //Sync status
    private boolean mIsReady = false;

    public MagAccelListenerOld(RotationUpdateDelegate vRotationUpdateDelegate) {
        this.mRotationUpdateDelegate = vRotationUpdateDelegate;
    }

    public void onSensorChanged(SensorEvent vEvent) {
        switch (vEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Get a local copy of the raw accelerometer values from the device sensor.
                // Send them off to the smoothing filter
                gravityReadings = SensorFilters.lowPass(vEvent.values.clone(), gravityReadings);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Get a local copy of the sensor values and apply a filter on it
                magneticReadings = SensorFilters.lowPass(vEvent.values.clone(), magneticReadings);
                // Only a magnetic reading arms the fuse, so accelerometer and gravity updates
                // alone never produce a matrix.
                mIsReady = true;
                break;
            case Sensor.TYPE_GRAVITY:
                // Get a local copy of the sensor values
                gravityReadings = vEvent.values.clone();
                System.out.println("GRAVITY x" + gravityReadings[0] + ", y " + gravityReadings[1] + ",z " + gravityReadings[2]);
                break;
            default:
                break;
        }
        if (mIsReady) {
            mIsReady = false;
            // Get a new rotation matrix
            fuseValues();
        }
    }

    //Uses gravityReadings and magneticReadings to get a rotation matrix, which is copied over to mRotationM. Invokes the delegate
    private void fuseValues() {
        //Get a Rotation Matrix from the accelerometer values and magnetic field values
        SensorManager.getRotationMatrix(mRotationM, null, gravityReadings, magneticReadings);
        // The matrix array is reused across calls; the receiver must copy it to keep it.
        mRotationUpdateDelegate.onRotationUpdate(mRotationM);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
