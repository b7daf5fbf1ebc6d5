package com.dalsatec.tools.compass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation-vector readings into a 4x4 rotation matrix for the delegate and keeps the
 * sensor's accuracy.
 */
public class RotationVectorListener implements SensorEventListener
{

    private RotationUpdateDelegate mRotationUpdateDelegate;
    private float[] mRotationM = new float[16];
    /**
     * Stays high until the sensor first reports an accuracy.
     */
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    public RotationVectorListener(RotationUpdateDelegate vRotationUpdateDelegate) {
        this.mRotationUpdateDelegate = vRotationUpdateDelegate;
    }

    public void onSensorChanged(SensorEvent vEvent) {
        // A 16-element array is filled as a 4x4 matrix; a 9-element one would get 3x3.
        SensorManager.getRotationMatrixFromVector(mRotationM, vEvent.values);
        // The same array is passed every time, as CustomSensorListener does.
        mRotationUpdateDelegate.onRotationUpdate(mRotationM);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Only stored for readers of sensorAccuracy; readings are passed on whatever the accuracy.
        sensorAccuracy = accuracy;
    }

}
