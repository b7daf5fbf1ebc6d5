/*
 * Registers a Robolectric gravity sensor and pushes gravity vectors to the registered listeners.
 * It then checks the tilt angles the rotation controller and SensorController derive, that events
 * stop after onPause, and the quadrant text of getBearing.
 */
package com.libs.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorControllerTest {

    private static final float G = 9.81f;
    private static final float SIN30 = 0.5f;
    /**
     * Gravity tilted by 30 degrees splits into G·sin30 and G·cos30 along two axes.
     */
    private static final float COS30 = (float) Math.cos(Math.toRadians(30));

    private Context context;
    private SensorManager sensorManager;
    private Sensor gravity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        // Adding the sensor to the shadow manager lets the controllers find it and register for it
        // when resumed.
        shadowOf(sensorManager).addSensor(gravity);
    }

    private void sendGravity(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void rotationControllerGivesTiltAnglesFromGravity() {
        SensorControllerRotation controller = new SensorControllerRotation(context);
        controller.onResume();
        // Gravity straight along +y gives 90 degrees in both planes that contain y, and 0 in the
        // x–z plane.
        sendGravity(0, G, 0);
        assertEquals(90, controller.angleYX, 1e-3);
        assertEquals(90, controller.angleYZ, 1e-3);
        assertEquals(0, controller.angleXZ, 1e-3);

        // Turned 30 degrees in the screen's plane, then tipped 30 degrees back.
        sendGravity(G * SIN30, G * COS30, 0);
        // (4.905, 8.496, 0) is expected to give angleYX = 120, which is 90 + 30. With z at zero,
        // angleXZ is expected at 90, written as 30 above 60.
        assertEquals(120, controller.angleYX, 1e-3);
        assertEquals(30, controller.angleXZ - 60, 1e-3);
        // (0, 8.496, 4.905) tips y toward z, and angleYZ is expected to drop from 90 to 60.
        sendGravity(0, G * COS30, G * SIN30);
        assertEquals(60, controller.angleYZ, 1e-3);

        controller.onPause();
        sendGravity(G, 0, 0);
        // After onPause the event is expected to have no effect, so angleYZ keeps its last value.
        assertEquals(60, controller.angleYZ, 1e-3);
    }

    @Test
    public void controllerReportsTiltWithoutMagnetometer() {
        SensorController controller = new SensorController(context);
        // Sets the field directly to turn on the angle computation. Only the gravity sensor exists
        // here.
        controller.isCalculateRotationAngles = true;
        final float[] reported = new float[3];
        // The listener receives azimuth, pitch and roll. Only pitch and roll are kept.
        controller.setSensorEventChangeListener((azimuth, pitch, roll) -> {
            reported[1] = pitch;
            reported[2] = roll;
        });
        controller.onResume(SensorManager.SENSOR_DELAY_UI);
        sendGravity(G * SIN30, G * COS30, 0);
        assertEquals(120, controller.angleYX, 1e-3);
        assertEquals(0, controller.angleZX, 1e-3);
        sendGravity(G * COS30, 0, G * SIN30);
        // (cos30·G, 0, sin30·G) is expected to give angleZX = −30. The listener then reports that
        // as pitch and the current angleYX as roll.
        assertEquals(-30, controller.angleZX, 1e-3);
        assertEquals(-30, reported[1], 1e-3);
        assertEquals(controller.angleYX, reported[2], 1e-6);
    }

    @Test
    public void bearingNamesTheQuadrant() {
        SensorController controller = new SensorController(context);
        // Quadrant bearings count from north or south toward east or west: 135 gives S45E
        // (180−135), 190 gives S10W (190−180), and 359 gives N1W (360−359).
        assertEquals("N30E", controller.getBearing(30));
        assertEquals("S45E", controller.getBearing(135));
        assertEquals("S80E", controller.getBearing(100));
        assertEquals("S10W", controller.getBearing(190));
        assertEquals("N60W", controller.getBearing(300));
        assertEquals("N1W", controller.getBearing(359));
    }
}
