/*
 * Turns device sensor readings into orientation angles in degrees and, optionally, into tilt
 * angles from the gravity vector. The constructor records which sensors exist. onResume registers
 * either the rotation vector alone, or gravity (falling back to the accelerometer) together with
 * the magnetometer. Each event in onSensorChanged updates shared buffers, recomputes azimuth,
 * pitch and roll, and pushes them to the listener. Results also stay in public fields for polling.
 * Callers set the listener after construction and again after each onPause, since onPause clears
 * it.
 */
package com.libs.sensors;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class SensorController implements SensorEventListener {

    /**
     * Weight passed to SensorFilters.lowPass for each new angle on the
     * accelerometer-and-magnetometer path; the rotation vector path does not use it.
     */
    private static final float ALPHA = 0.15f;
    private static final float RAD_TO_DEG = (float) (180.0f / Math.PI);

    /* to get sensor data access */
    private SensorManager mSensorManager;
    private Sensor accelerometer, sensorGravity, magnetometer, rotationVector;
    /**
     * The capability flags are fixed in the constructor and choose which sensors onResume
     * registers and which branch onSensorChanged takes; callers set isCalculateRotationAngles to
     * turn on the tilt-angle computation.
     */
    public boolean hasGravitySensor = false, hasRotationVector = false, hasMagFieldSensor = false, isCalculateRotationAngles = false;
    /**
     * Last accuracy reported by a rotation vector or magnetometer event.
     */
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    private OnSensorEventChangeListener mOnSensorEventChangeListener;

    /**
     * Window of recent azimuths kept across calls and handed to SensorFilters.movingAverage on the
     * magnetometer path.
     */
    private List<Float> rollingAverageAzimuth;
    /**
     * Each flag marks a fresh reading since the last computed orientation; both must be set before
     * getOrientationAnglesFromMFSensor updates the angles, and it clears them afterwards.
     */
    private boolean mGravReady = false, mMagReady = false;
    private float[] mAccelVals = new float[3], mMagVals = new float[3], I = new float[9], rotationMatrix = new float[9], remappedRM = new float[9];
    private float[] orientation = new float[3];

    public float accelX;
    public float accelY;
    public float accelZ;

    public float azimuth; // azimuth
    public float pitch; // pitch
    public float roll; // roll

    public float angleYX;
    public float angleYZ;
    public float angleZX;

    /**
     * Defaults pass AXIS_X and AXIS_Z to SensorManager.remapCoordinateSystem, so the device's Z
     * axis takes the place of Y when angles are derived; remapCoordinateSystem(int, int) changes
     * them.
     */
    private int coordinateX = SensorManager.AXIS_X;
    private int coordinateY = SensorManager.AXIS_Z;
    private String bearing = "-";

    public SensorController(Context context) {
        // accelerometer gravity sensor
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasRotationVector = (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
        hasGravitySensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null);
        hasMagFieldSensor = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        rotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        rollingAverageAzimuth = new ArrayList<>();
    }

    /**
     * With a rotation vector only that sensor is registered, so accelerometer and gravity events,
     * and with them the tilt angles, arrive only on devices without one.
     */
    public void onResume(int sensorDelay) {
        if (hasRotationVector) {
            mSensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_UI);
        } else {
            if (hasGravitySensor) {
                mSensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_UI);
            } else {
                mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }


    /**
     * Unregisters from every sensor and drops the listener, so the listener must be set again
     * after the next onResume if updates are wanted.
     */
    public void onPause() {
        mSensorManager.unregisterListener(this);
        mOnSensorEventChangeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // Fills the shared rotationMatrix, which getOrientationAnglesFromRVSensor reads
                // later in this same call.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                sensorAccuracy = event.accuracy;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                if (!hasRotationVector) {
                    sensorAccuracy = event.accuracy;
                    // Cloned so the stored reading is a separate array from the event's values.
                    mMagVals = event.values.clone();
                    mMagReady = true;
                }
                break;

            case Sensor.TYPE_ACCELEROMETER:
                if (!hasRotationVector && !hasGravitySensor) {
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                if (isCalculateRotationAngles && !hasGravitySensor) {
                    computeAccelerationAndAngleValues(event);
                }
                break;

            case Sensor.TYPE_GRAVITY:
                if (!hasRotationVector) {
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                if (isCalculateRotationAngles) {
                    computeAccelerationAndAngleValues(event);
                }
                break;
        }
        // Without a magnetometer no orientation is recomputed; the listener then gets the
        // unchanged azimuth field, with angleZX and angleYX in place of pitch and roll.
        if (hasMagFieldSensor) {
            if (hasRotationVector) {
                getOrientationAnglesFromRVSensor();
            } else {
                getOrientationAnglesFromMFSensor();
            }
        }
        if (mOnSensorEventChangeListener != null) {
            if (hasMagFieldSensor) {
                mOnSensorEventChangeListener.getOrientationValues(azimuth, pitch, roll);
            } else {
                mOnSensorEventChangeListener.getOrientationValues(azimuth, angleZX, angleYX);
            }
        }
    }


    private void computeAccelerationAndAngleValues(SensorEvent event) {
        accelX = event.values[0];
        accelY = event.values[1];
        accelZ = event.values[2];
        // Each tilt angle comes from SensorFilters.convertToAngle applied to one pair of
        // components of this event; angleZX is negated here.
        angleYX = SensorFilters.convertToAngle(accelY, -accelX);
        angleYZ = SensorFilters.convertToAngle(accelY, accelZ);
        angleZX = -SensorFilters.convertToAngle(accelZ, accelX);
    }


    private void getOrientationAnglesFromMFSensor() {
        // to get rotation matrix with accelerometer and magnetometer values
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, I,
                mAccelVals, mMagVals);

        // getRotationMatrix runs on every call, but the angles change only once a new gravity
        // reading and a new magnetic reading have both arrived and the matrix was built
        // successfully.
        if (mGravReady && mMagReady && success) {
            mGravReady = false;
            mMagReady = false;

            // to remap coordinate system
            SensorManager.remapCoordinateSystem(
                    rotationMatrix,
                    coordinateX,
                    coordinateY,
                    remappedRM);

            // res array: [azimuth, pitch, roll]
            SensorManager.getOrientation(remappedRM, orientation);

            // lowpass filter on the angles converted to degrees
            azimuth = SensorFilters.lowPass(azimuth, (orientation[0] * RAD_TO_DEG + 360) % 360, ALPHA);
            // Pitch is negated and roll shifted by 90 degrees before filtering, the same
            // conversion the rotation vector path applies, so both paths report on one scale.
            pitch = SensorFilters.lowPass(pitch, -orientation[1] * RAD_TO_DEG, ALPHA);
            roll = SensorFilters.lowPass(roll, orientation[2] * RAD_TO_DEG + 90, ALPHA);

            // moving average
            azimuth = SensorFilters.movingAverage(rollingAverageAzimuth, azimuth);
        }
    }

    /**
     * Reads the rotationMatrix filled from the latest rotation vector event and runs on every
     * event, with no readiness check.
     */
    private void getOrientationAnglesFromRVSensor() {
        // to remap coordinate system
        SensorManager.remapCoordinateSystem(
                rotationMatrix,
                coordinateX,
                coordinateY,
                remappedRM);

        // res array: [azimuth, pitch, roll]
        SensorManager.getOrientation(remappedRM, orientation);

        // To change radians into degrees
        azimuth = (orientation[0] * RAD_TO_DEG + 360) % 360;
        // Adding 360 before % 360 keeps azimuth within 0..360: a raw -π/2 gives -90 + 360 = 270.
        // On this path the angles are not filtered. For roll, a raw -90 reads 0.
        pitch = -orientation[1] * RAD_TO_DEG;
        roll = orientation[2] * RAD_TO_DEG + 90;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /* to get magneticDeclination */
    public float getMagneticDeclination(Location location) {
        // Latitude, longitude and altitude are narrowed to float for GeomagneticField, along with
        // the current time; the declination returned is in degrees, positive east of true north.
        GeomagneticField geomagneticField = new GeomagneticField(
                Double.valueOf(location.getLatitude()).floatValue(),
                Double.valueOf(location.getLongitude()).floatValue(),
                Double.valueOf(location.getAltitude()).floatValue(),
                System.currentTimeMillis());

        return geomagneticField.getDeclination();
    }

    /**
     * Converts a 0..359 azimuth into a quadrant bearing, measured from north or south; for
     * example, 100 gives "S80E" and 300 gives "N60W". Values outside that range fall into the last
     * branch, so 360 gives "N0W".
     */
    public String getBearing(int azimuth) {
        // For example, 200 falls in the third branch and gives S20W.
        if (azimuth >= 0 && azimuth < 90) {
            bearing = "N" + (azimuth) + "E";
        } else if (azimuth >= 90 && azimuth < 180) {
            bearing = "S" + (180 - azimuth) + "E";
        } else if (azimuth >= 180 && azimuth < 270) {
            bearing = "S" + (azimuth - 180) + "W";
        } else {
            bearing = "N" + (360 - azimuth) + "W";
        }
        return bearing;
    }

    /**
     * Sets the axes used by both orientation paths from the next event on; the values pass to
     * SensorManager.remapCoordinateSystem unchecked.
     */
    public void remapCoordinateSystem(int axisX, int axisY) {
        this.coordinateX = axisX;
        this.coordinateY = axisY;
    }

    /**
     * Static, so availability can be checked before building a controller.
     */
    public static boolean isRotationVectorAvailable(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    public static boolean isMagneticFieldSensorAvailable(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }


    public void setSensorEventChangeListener(OnSensorEventChangeListener listener) {
        mOnSensorEventChangeListener = listener;
    }

    public interface OnSensorEventChangeListener {
        // azimuth (rotate around Z axis), pitch (rotate around X axis), roll (rotate around Y axis)
        void getOrientationValues(float azimuth, float pitch, float roll);
    }


}
