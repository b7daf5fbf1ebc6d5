/*
 * Drives the compass AR screen under Robolectric. Shadow sensors registered in setUp feed rotation
 * vector, accelerometer and magnetometer events to the sensor manager's listeners, and each test
 * reads back the texts, colours, drawables, overlay fields or toasts the activity shows. The
 * attitude, about and mul helpers build the rotation vector for a chosen heading, tilt and roll as
 * a quaternion product, so expected readings can be written in degrees. Camera tests first prepare
 * the shadow back camera with backCamera, then call start, press buttons through click, and fire
 * the preview surface's callbacks with surfaceCreated. Any sensor a test needs must exist before
 * start builds the activity.
 */
package com.dalsatec.tools.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatec.anglemeter.R;
import com.dalsatec.tools.compass.verticalseekbar.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityCompassARTest {

    private SensorManager sensorManager;
    /**
     * The three sensor types every test has; a test that wants ambient sensors adds them itself,
     * before start().
     */
    private Sensor rotation, accelerometer, magnetometer;
    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private ActivityController<ActivityCompassAR> controller;
    private ActivityCompassAR activity;

    @Before
    public void setUp() {
        // Shadow sensor manager of the test application; events sent through it reach whatever
        // listeners the activity registered.
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Creates a shadow sensor of the given type and registers it, so the sensor manager reports
     * the sensor as present.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so its views and sensor
        // listeners exist when this returns.
        controller = Robolectric.buildActivity(ActivityCompassAR.class).setup();
        activity = controller.get();
    }

    /**
     * Delivers one event with these values to every listener of the sensor, stamped with the
     * current elapsed real time in nanoseconds.
     */
    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    /**
     * Rotation vector (x, y, z, w) of a device lying flat with its top to the north, tipped up by
     * tilt about its x axis, turned by roll about its view axis, then turned to the heading.
     */
    private static float[] attitude(double heading, double tilt, double roll) {
        // Composed right to left: roll about z first, then tilt about x, then a turn about z by
        // minus the heading, because a positive turn about the upward z axis is counter-clockwise
        // while headings grow clockwise. Example: attitude(90, 90, 0) stands the device upright,
        // camera to the north, and then turns it to face east.
        double[] q = mul(mul(about(3, -heading), about(1, tilt)), about(3, roll));
        // The quaternions here keep w first; the rotation vector sensor reports x, y and z first
        // and w last.
        return new float[]{(float) q[1], (float) q[2], (float) q[3], (float) q[0]};
    }

    /**
     * Unit quaternion {w, x, y, z} for a turn of the given degrees about axis 1, 2 or 3 (x, y or
     * z); 90 degrees about z gives {0.707, 0, 0, 0.707}.
     */
    private static double[] about(int axis, double degrees) {
        // A rotation quaternion uses half the angle: its cosine goes in w and its sine in the
        // chosen axis.
        double[] q = {Math.cos(Math.toRadians(degrees) / 2), 0, 0, 0};
        q[axis] = Math.sin(Math.toRadians(degrees) / 2);
        return q;
    }

    /**
     * Hamilton product a·b with w at index 0; when it rotates a vector, b acts first and a second.
     */
    private static double[] mul(double[] a, double[] b) {
        return new double[]{a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
                a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
                a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
                a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]};
    }

    /** Enough magnetometer readings for the listener's smoothing to settle. */
    private void sendField(float x, float y, float z) {
        // 150 identical readings: the number these tests use to let the smoothed field settle on
        // the value sent.
        for (int i = 0; i < 150; i++) {
            send(magnetometer, x, y, z);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after the click, so anything the click posts to the main thread
        // has run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric records the resource id each drawable was created from; comparing that id tells
     * which background or icon a button shows.
     */
    private int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    // ---- jobs ----

    @Test
    public void headingPitchAndRollFollowTheDevice() {
        start();
        // Upright (tilt 90) and facing east: the heading is shown with its sector, the tilt is
        // shown as pitch, and the roll is zero.
        send(rotation, attitude(90, 90, 0));
        assertEquals("90.0° E", text(R.id.tvAzimuth));
        assertEquals("90.0°", text(R.id.tvPitch));
        assertEquals("0.0°", text(R.id.tvRoll));

        send(rotation, attitude(0, 0, 0));
        assertEquals("0.0° N", text(R.id.tvAzimuth));
        assertEquals("0.0°", text(R.id.tvPitch));

        // A turn of -30 about the view axis reads as a roll of 30, so the displayed roll has the
        // opposite sign to the roll given to attitude.
        send(rotation, attitude(315, 90, -30));
        assertEquals("315.0° NW", text(R.id.tvAzimuth));
        assertEquals("30.0°", text(R.id.tvRoll));
    }

    @Test
    public void magneticFieldAndAccuracyAreShown() {
        start();
        // The field (0, 70.5, 0) has a strength of 70.5; the readout drops the fraction and shows
        // 70.0, and a strength this high is coloured red.
        sendField(0, 70.5f, 0);
        // A rotation event follows the field readings before the texts are read, as in every check
        // in this class.
        send(rotation, attitude(0, 90, 0));
        assertEquals("70.0μT", text(R.id.tvMagField));
        assertEquals(Color.RED, color(R.id.tvMagField));
        assertEquals("High", text(R.id.tvSensorAccuracy));
        assertEquals(Color.GREEN, color(R.id.tvSensorAccuracy));

        // Reports low accuracy for the rotation vector straight to each registered listener; the
        // label turns to Low in red after the next rotation event.
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            listener.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        send(rotation, attitude(0, 90, 0));
        assertEquals("Low", text(R.id.tvSensorAccuracy));
        assertEquals(Color.RED, color(R.id.tvSensorAccuracy));
    }

    @Test
    public void ambientReadingsAreShownWhenTheSensorsExist() {
        // These sensors are registered before start, so the activity can find them when it starts.
        Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        Sensor humidity = addSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        start();
        send(temperature, 21.5f);
        send(light, 320.7f);
        send(pressure, 1013.27f);
        send(humidity, 45.04f);
        send(rotation, attitude(0, 90, 0));
        // Temperature and humidity show one decimal (45.04 gives 45.0), pressure is rounded to one
        // decimal (1013.27 gives 1013.3), and light is cut to whole lux (320.7 gives 320).
        assertEquals("21.5° C", text(R.id.tvTemperature));
        assertEquals("320 lx", text(R.id.tvLight));
        assertEquals("1013.3 hPa", text(R.id.tvPressure));
        assertEquals("45.0%", text(R.id.tvHumidty));
    }

    @Test
    public void ambientTextsStayWithoutTheSensors() {
        start();
        send(rotation, attitude(0, 90, 0));
        assertEquals("", text(R.id.tvTemperature));
        assertEquals("", text(R.id.tvHumidty));
    }

    @Test
    public void overlayFollowsTheDeviceAndDrawsSphereAndReticle() {
        start();
        OverlayView overlay = activity.findViewById(R.id.rotateView2);
        // Upright and facing north, the overlay's derived orientation is {0, 0, 90}; slot 0
        // follows the heading, as the later send facing east shows.
        send(rotation, attitude(0, 90, 0));
        assertEquals(0, overlay.mDerivedDeviceOrientation[0], 0.01);
        assertEquals(0, overlay.mDerivedDeviceOrientation[1], 0.01);
        assertEquals(90, overlay.mDerivedDeviceOrientation[2], 0.01);
        // Facing north, the labels N and 330 are drawn, while S, behind the camera, is not.
        List<String> labels = drawnLabels(overlay);
        assertTrue(labels.toString(), labels.contains("N") && labels.contains("330"));
        assertFalse(labels.contains("S"));

        // Facing east brings E into view and leaves W out.
        send(rotation, attitude(90, 90, 0));
        assertEquals(90, overlay.mDerivedDeviceOrientation[0], 0.01);
        labels = drawnLabels(overlay);
        assertTrue(labels.contains("E") && !labels.contains("W"));
    }

    /** Draws the overlay and gives the labels drawn; checks that lines and the reticle show. */
    private static List<String> drawnLabels(OverlayView overlay) {
        // A canvas the size of the laid-out overlay; the shadow canvas records each draw call, so
        // lines, circles and texts can be counted afterwards.
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        assertTrue(shadowOf(canvas).getLinePaintHistoryCount() > 20);
        // Exactly one circle is drawn: the reticle.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            labels.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return labels;
    }

    /** A back camera 60 by 45 degrees whose torch can be set, and the parameters it hands out. */
    private static Camera.Parameters backCamera() {
        // Camera 0 faces back and is mounted at 90 degrees.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The view angles are written under the raw keys that Camera.Parameters reads for
        // getHorizontalViewAngle and getVerticalViewAngle.
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // The camera is released here, yet tests later read the flash mode from this same
        // parameters object; they rely on the shadow handing this object to the activity's own
        // open of camera 0.
        camera.release();
        // Granted so the camera button opens the camera instead of asking;
        // cameraButtonAsksForThePermission denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return parameters;
    }

    /** Lets the preview's surface come up, as the device would, and gives the open camera. */
    private Camera surfaceCreated() {
        ViewGroup holder = activity.findViewById(R.id.cameraViewHolder);
        // Exactly one preview is attached; its first child is a group, and that group's first
        // child is the SurfaceView.
        assertEquals(1, holder.getChildCount());
        SurfaceView surface = (SurfaceView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        // The callbacks are copied before the loop, so a callback that adds or removes callbacks
        // while running cannot disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs what the callbacks posted, so the camera is open and previewing before the field is
        // read.
        ShadowLooper.idleMainLooper();
        // mCamera is private and is read by reflection, so this test depends on that field name.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    @Test
    public void cameraButtonShowsAndHidesThePreview() {
        backCamera();
        start();
        click(R.id.ibCam);
        Camera camera = surfaceCreated();
        // A green background marks the preview as on.
        assertEquals(R.drawable.translucent_rounded_rectangle_green, resourceOf(activity.findViewById(R.id.ibCam).getBackground()));
        // the overlay takes the camera's field of view across the portrait screen's height
        assertEquals(60.0f, (float) ReflectionHelpers.getField(activity.findViewById(R.id.rotateView2), "mPerspectiveFOV"), 0.01f);

        // A second press releases the camera, removes the preview view and restores the plain
        // background.
        click(R.id.ibCam);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.cameraViewHolder)).getChildCount());
        assertEquals(R.drawable.translucent_rounded_rectangle, resourceOf(activity.findViewById(R.id.ibCam).getBackground()));
    }

    @Test
    public void cameraButtonAsksForThePermission() {
        backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        click(R.id.ibCam);
        // Without the permission, the click asks for it with request code 0, the camera permission
        // as the first entry, and adds no preview.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.cameraViewHolder)).getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting and then reporting the result brings the preview up without another click.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        surfaceCreated();
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        Camera.Parameters parameters = backCamera();
        start();
        // Flash works before any preview is shown: pressing it alone sets torch mode, turns its
        // button green and also adds the preview view.
        click(R.id.ibCamFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(R.drawable.translucent_rounded_rectangle_green, resourceOf(activity.findViewById(R.id.ibCamFlash).getBackground()));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.cameraViewHolder)).getChildCount());

        click(R.id.ibCamFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(R.drawable.translucent_rounded_rectangle, resourceOf(activity.findViewById(R.id.ibCamFlash).getBackground()));
    }

    @Test
    public void pauseAndResumeKeepTheCameraAndTorchOn() {
        Camera.Parameters parameters = backCamera();
        start();
        click(R.id.ibCamFlash);
        Camera camera = surfaceCreated();
        // Pausing releases the camera and sets the flash mode back to off, but the torch setting
        // is kept: resume turns the torch on again, a fresh unreleased camera previews, and the
        // camera button is still green.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());

        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        Camera again = surfaceCreated();
        assertFalse(shadowOf(again).isReleased());
        assertEquals(R.drawable.translucent_rounded_rectangle_green, resourceOf(activity.findViewById(R.id.ibCam).getBackground()));
    }

    private void touch(VerticalSeekBar slider, float y) {
        // A single ACTION_DOWN at height y, at the slider's horizontal centre, moves the slider to
        // that position.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
    }

    @Test
    public void projectionButtonAndSliderSetFieldOfViewAndScale() {
        start();
        OverlayView overlay = activity.findViewById(R.id.rotateView2);
        VerticalSeekBar slider = activity.findViewById(R.id.fov_bar);
        ImageView projection = activity.findViewById(R.id.ibProjection);
        assertEquals(R.drawable.ic_public_white_24dp, resourceOf(projection.getDrawable()));
        // Orthographic mode starts at progress 72; touching the top of the slider sets the scale
        // to 3.0.
        assertEquals(72, slider.getProgress());
        touch(slider, 0);
        assertEquals(3.0f, (float) ReflectionHelpers.getField(overlay, "mOrthographicScale"), 1e-4f);

        click(R.id.ibProjection);
        assertEquals("Perspective Projection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_graphic_eq_white_24dp, resourceOf(projection.getDrawable()));
        // Each projection switch resets the progress to 1000. In perspective mode, touching the
        // bottom of the slider gives a 30 degree field of view and touching half way up gives 75.
        assertEquals(1000, slider.getProgress());
        touch(slider, slider.getHeight());
        assertEquals(30.0f, (float) ReflectionHelpers.getField(overlay, "mPerspectiveFOV"), 1e-4f);
        touch(slider, slider.getHeight() / 2f);
        assertEquals(75.0f, (float) ReflectionHelpers.getField(overlay, "mPerspectiveFOV"), 1e-4f);

        click(R.id.ibProjection);
        assertEquals("Orthographic Projection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_public_white_24dp, resourceOf(projection.getDrawable()));
        assertEquals(1000, slider.getProgress());
    }

    @Test
    public void calibrateButtonSwitchesTheSensorSource() {
        start();
        // The first press switches to the accelerometer and magnetometer pair and announces it in
        // a toast.
        click(R.id.ibCalibrate);
        assertEquals("Magnetometer/Accelerometer Sensors", ShadowToast.getTextOfLatestToast());
        // upright, facing east: gravity along the device's y, the field to the north (the device's
        // -x) and down
        for (int i = 0; i < 150; i++) {
            // The two sensors are sent alternately, so both smoothed readings settle over the same
            // 150 rounds.
            send(accelerometer, 0, 9.81f, 0);
            send(magnetometer, -30, -40, 0);
        }
        assertEquals("90.0° E", text(R.id.tvAzimuth));
        assertEquals("90.0°", text(R.id.tvPitch));
        // In this mode, rotation vector events do not move the heading: an attitude facing north
        // still reads east.
        send(rotation, attitude(0, 90, 0));
        assertEquals("90.0° E", text(R.id.tvAzimuth));

        click(R.id.ibCalibrate);
        assertEquals("Rotation Vector Sensor", ShadowToast.getTextOfLatestToast());
        // After the second press, the rotation vector drives the heading again.
        send(rotation, attitude(0, 90, 0));
        assertEquals("0.0° N", text(R.id.tvAzimuth));
    }

    @Test
    public void mapButtonIsUnderDevelopment() {
        start();
        click(R.id.ibMap);
        assertEquals("This feature is under development", ShadowToast.getTextOfLatestToast());
    }

    // ---- rules ----

    @Test
    public void bearingSectorsSplitHalfWayBetweenDirections() {
        start();
        // Each heading is paired with its expected sector. The sector changes exactly at the
        // half-way bearing, so 22.4 is still N while 22.5 is NE, and 337.4 is NW while 337.5 wraps
        // back to N.
        double[] headings = {22.4, 22.5, 67.5, 157.4, 202.5, 292.4, 337.4, 337.5};
        String[] sectors = {"N", "NE", "E", "SE", "SW", "W", "NW", "N"};
        for (int i = 0; i < headings.length; i++) {
            send(rotation, attitude(headings[i], 90, 0));
            assertEquals(headings[i] + "° " + sectors[i], text(R.id.tvAzimuth));
        }
    }

    @Test
    public void fieldStrengthColourFollowsItsThresholds() {
        start();
        // Each strength lies half a unit to one side of a colour change: white below the change
        // between 49.5 and 50.5, yellow up to the change between 64.5 and 65.5, and red above it.
        float[] strengths = {49.5f, 50.5f, 64.5f, 65.5f};
        int[] colours = {Color.WHITE, Color.YELLOW, Color.YELLOW, Color.RED};
        for (int i = 0; i < strengths.length; i++) {
            sendField(0, strengths[i], 0);
            send(rotation, attitude(0, 90, 0));
            // The readout cuts the strength to a whole number, so 49.5 shows as 49.0μT.
            assertEquals((int) strengths[i] + ".0μT", text(R.id.tvMagField));
            assertEquals(colours[i], color(R.id.tvMagField));
        }
    }

    @Test
    public void magnetometerAccuracyCountsInMagnetometerMode() {
        start();
        click(R.id.ibCalibrate);
        // In magnetometer mode the label shows the magnetometer's unreliable status in grey, not
        // the accelerometer's low status.
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
            listener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        }
        send(accelerometer, 0, 9.81f, 0);
        send(magnetometer, -30, -40, 0);
        assertEquals("Unreliable", text(R.id.tvSensorAccuracy));
        assertEquals(Color.GRAY, color(R.id.tvSensorAccuracy));
    }
}
