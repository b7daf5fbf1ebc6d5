/*
 * Runs ActivityLaserLevel end to end under Robolectric. setUp registers two shadow cameras and a
 * gravity sensor; start grants the camera permission, builds the activity and brings up the libGDX
 * surface; frames steps the GL loop and the main looper together. Poses become gravity and field
 * readings by projecting world vectors onto the device axes, and taps reach the scene2d buttons by
 * turning stage points into touches on the GL view. Results are read back from database rows,
 * preferences, toasts, saved files and camera parameters, and private controller fields are
 * reached by reflection. Settings and camera parameters must be changed before start.
 */
package com.dalsatec.tools.laserlevel;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalsatec.anglemeter.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.record.ActivityRecordLaser;
import com.dalsatec.tools.laserlevel.camera.AndroidDeviceCameraController;
import com.dalsatec.tools.laserlevel.camera.CameraSurfaceView;
import com.dalsatec.tools.laserlevel.ui.AssetManager;
import com.libs.sensors.SensorController;
import com.libs.utils.GalleryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import camera.ShadowCameraJpeg;
import gpu.GpuFrames;
import gpu.ShadowGLES20;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The laser level screen run from ActivityLaserLevel with a back camera (id 0) and a front camera
 * (id 1), gravity and magnetic field events as input, and libGDX frames drawn on a 1280x720
 * surface, so the stage's world is 1280x720 too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGLES20.class, ShadowCameraJpeg.class})
public class ActivityLaserLevelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SensorManager sensorManager;
    // Registered in setUp, so every test receives gravity readings.
    private Sensor gravity;
    // Created here but registered only by startWithMagnetometer, so tests that use plain start run
    // without a magnetic sensor.
    private Sensor magneticField;
    private ActivityLaserLevel activity;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        sensorManager = (SensorManager) app.getSystemService(SensorManager.class);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(gravity);
    }

    private SharedPreferences prefs() {
        // The default preferences, where the activity's settings keys are read and its calibration
        // offsets are stored.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Parameters of the back camera as every later Camera.open(0) shares them. */
    private Camera.Parameters backCameraParameters() {
        // Opened and released at once, because only the parameters are wanted; call this before
        // start so the activity's camera sees the changes.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        camera.release();
        return params;
    }

    private void start() {
        // Granted before setup, so creation opens the camera instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(ActivityLaserLevel.class).setup().get();
        // The libGDX surface gets its size only here, and the two frames that follow let the stage
        // and its buttons exist before any tap.
        GpuFrames.surface(1280, 720);
        frames(2);
    }

    private void startWithMagnetometer() {
        shadowOf(sensorManager).addSensor(magneticField);
        start();
    }

    private void frames(int count) {
        // Each round draws one GL frame and then runs what is queued on the main looper, so work
        // passed between the two finishes before the next frame.
        for (int i = 0; i < count; i++) {
            GpuFrames.draw(1);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Holds the device upright in landscape, its camera facing the heading (degrees from north),
     * turned by tilt degrees about the camera axis and by pitch degrees up, until the readings
     * settle.
     */
    private void pose(double heading, double tilt, double pitch) {
        double h = Math.toRadians(heading), t = Math.toRadians(tilt), p = Math.toRadians(pitch);
        // device axes in world coordinates (x east, y north, z up), before tilt and pitch
        double[] camera = {Math.sin(h) * Math.cos(p), Math.cos(h) * Math.cos(p), Math.sin(p)};
        // The back camera looks out along the device's -z, so z is the opposite of the viewing
        // direction.
        double[] z = {-camera[0], -camera[1], -camera[2]};
        // Up is the world vertical tipped back by the pitch, so it stays at right angles to the
        // camera; before tilt, device x lies along it, which is how the device is held in
        // landscape here.
        double[] up = {-Math.sin(h) * Math.sin(p), -Math.cos(h) * Math.sin(p), Math.cos(p)};
        // y0 completes a right-handed frame. At heading 0 with no pitch, z = (0, -1, 0), up = (0,
        // 0, 1) and y0 = (-1, 0, 0), pointing west.
        double[] y0 = cross(z, up);
        double[] x = new double[3], y = new double[3];
        for (int i = 0; i < 3; i++) {
            // The tilt turns x and y about z by t: x moves from up toward y0, and y moves from y0
            // toward -up.
            x[i] = up[i] * Math.cos(t) + y0[i] * Math.sin(t);
            y[i] = -up[i] * Math.sin(t) + y0[i] * Math.cos(t);
        }
        // Gravity as the sensor reports it, 9.81 upward, and a field 20 to the north and 40 down.
        // At heading 0 with no tilt or pitch, the device reads gravity (9.81, 0, 0) and field
        // (-40, 0, -20).
        double[] g = {0, 0, 9.81}, b = {0, 20, -40};
        // the azimuth is filtered twice and settles slowly
        for (int i = 0; i < 400; i++) {
            send(gravity, new double[][]{x, y, z}, g);
            send(magneticField, new double[][]{x, y, z}, b);
            // One frame for every four pairs of readings, 100 frames in all, so the screen's
            // filters run between readings.
            if (i % 4 == 0) frames(1);
        }
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    // Each value is the dot product of one device axis with the world vector, which gives that
    // vector in device coordinates.
    private void send(Sensor sensor, double[][] axes, double[] world) {
        float[] values = new float[3];
        for (int i = 0; i < 3; i++)
            values[i] = (float) (axes[i][0] * world[0] + axes[i][1] * world[1] + axes[i][2] * world[2]);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    /** A touch on the GL view at a point of the stage, whose y axis points up. */
    private void touch(int action, float x, float y) {
        // The view's y grows downward while the stage's grows upward, so y is flipped against the
        // 720 pixel height; a stage point at y = 100 becomes 620 on the view.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 720 - y, 0);
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(event);
        // A frame follows each touch, so libGDX handles the input, and anything it causes happens,
        // before the next event.
        frames(1);
    }

    private void tap(Actor button) {
        // A down and an up at the actor's centre, in stage coordinates, make one click on the
        // button.
        touch(MotionEvent.ACTION_DOWN, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
    }

    private AndroidDeviceCameraController controller() throws Exception {
        // Private fields read by reflection; these tests depend on the names mCameraController and
        // mSensorController.
        Field field = ActivityLaserLevel.class.getDeclaredField("mCameraController");
        field.setAccessible(true);
        return (AndroidDeviceCameraController) field.get(activity);
    }

    private SensorController sensorController() throws Exception {
        Field field = ActivityLaserLevel.class.getDeclaredField("mSensorController");
        field.setAccessible(true);
        return (SensorController) field.get(activity);
    }

    private Camera camera() throws Exception {
        return controller().mCamera;
    }

    private ViewGroup preview() {
        return activity.findViewById(R.id.camera_preview);
    }

    /** Taps the capture button and returns the one file that it adds to the folder. */
    private File[] capture(File folder) {
        // A folder not yet created counts as empty.
        List<File> before = folder.exists() ? java.util.Arrays.asList(folder.listFiles()) : java.util.Collections.emptyList();
        tap(AssetManager.buttonCapture);
        // Two frames give the capture time to write its file.
        frames(2);
        // Only files absent before the tap count, so earlier images in the folder don't matter;
        // exactly one must be new.
        File[] added = folder.listFiles(file -> !before.contains(file));
        assertEquals(1, added.length);
        return added;
    }

    private List<MeasurementLaser> rows() {
        // All laser rows in the database; quickSave takes the last entry as the one just written.
        return DatabaseManager.getDatabaseManager(app).getAllLaserAngle();
    }

    private MeasurementLaser quickSave() {
        int count = rows().size();
        // Unless a test turns quick saving off, the record button writes a row at once, and the
        // count must grow by exactly one.
        tap(AssetManager.buttonRecord);
        List<MeasurementLaser> rows = rows();
        assertEquals(count + 1, rows.size());
        return rows.get(rows.size() - 1);
    }

    @Test
    public void startOpensBackCameraUnderTheOverlayAndDraws() throws Exception {
        start();
        // Camera 0 is the back camera registered in setUp.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(preview().getChildAt(0) instanceof CameraSurfaceView);
        // The camera view sits below the GL view in the preview container.
        assertTrue(preview().getChildAt(1) == ((AndroidGraphics) activity.getGraphics()).getView());
        CameraSurfaceView cameraView = (CameraSurfaceView) preview().getChildAt(0);
        // The surface callback is called by hand here; the preview starts from it.
        cameraView.surfaceCreated(cameraView.getHolder());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(activity.getApplicationListener() instanceof com.dalsatec.tools.laserlevel.libgdx.LibGDXMain);
        assertTrue(AssetManager.buttonRecord.getStage() != null);
    }

    @Test
    public void startWithoutPermissionAsksForCameraAndClosesWhenRefused() {
        activity = Robolectric.buildActivity(ActivityLaserLevel.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // No permission was granted, so setup asks for it, with request code 0 or 1.
        assertTrue(request.requestCode == 0 || request.requestCode == 1);
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission is denied, and the activity then finishes.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingPermissionPutsCameraUnderTheOneOverlay() throws Exception {
        activity = Robolectric.buildActivity(ActivityLaserLevel.class).setup().get();
        AndroidDeviceCameraController before = controller();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Everything requested is granted and then reported; the zero-filled results array reads
        // as PERMISSION_GRANTED, whose value is 0.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // the GL view made before the grant stays the only overlay; its media overlay z-order
        // keeps it above the camera view
        assertEquals(2, preview().getChildCount());
        assertTrue(preview().indexOfChild(((AndroidGraphics) activity.getGraphics()).getView()) >= 0);
        assertTrue(preview().getChildAt(0) instanceof CameraSurfaceView || preview().getChildAt(1) instanceof CameraSurfaceView);
        // The controller made before the grant is kept, and it now holds an open camera.
        assertTrue(before == controller() && camera() != null);
    }

    @Test
    public void liveAnglesFollowTiltAndHeading() {
        startWithMagnetometer();
        // A heading of 100.5 degrees is stored as a whole 100 and read as S80E: 80 degrees east of
        // south.
        pose(100.5, 0, 0);
        MeasurementLaser first = quickSave();
        // A pitch of -10 turns the camera 10 degrees down.
        pose(30, 0, -10);
        MeasurementLaser second = quickSave();
        // A tilt of 40 about the camera axis reads as a roll of 40 with no pitch.
        pose(30, 40, 0);
        MeasurementLaser third = quickSave();
        assertEquals(0, first.getRoll(), 0.5);
        assertEquals(0, first.getPitch(), 0.5);
        assertEquals(100, first.getAzimuth(), 0);
        assertEquals("S80E", first.getBearing());
        // tilting the camera up or down couples into the azimuth read in landscape
        assertEquals(-10, second.getPitch(), 0.5);
        assertEquals(30, second.getAzimuth(), 12);
        assertTrue(second.getBearing().startsWith("N"));
        assertEquals(40, third.getRoll(), 0.5);
        assertEquals(0, third.getPitch(), 0.5);
    }

    @Test
    public void quickSaveWritesRowAndSaysSo() throws Exception {
        startWithMagnetometer();
        // A tilt of 20 gives both the row's angle and its roll.
        pose(120, 20, 0);
        long before = System.currentTimeMillis();
        MeasurementLaser row = quickSave();
        assertEquals(20, row.getAngle(), 0.5);
        assertEquals(20, row.getRoll(), 0.5);
        assertEquals(0, row.getPitch(), 0.5);
        // the row holds the azimuth and bearing that the screen reads
        int azimuth = (int) sensorController().azimuth;
        // The filtered azimuth only settles within 10 degrees of the pose, so the row is compared
        // with the controller's own value, cut to an integer.
        assertEquals(120, azimuth, 10);
        assertEquals(azimuth, row.getAzimuth(), 0);
        assertEquals(sensorController().getBearing(azimuth), row.getBearing());
        assertTrue(row.getDate() >= before);
        assertEquals(app.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordOpensRecordScreenWhichSavesTitleAndNote() throws Exception {
        // With quick save off, the record button opens the record screen instead of writing a row.
        prefs().edit().putBoolean(app.getString(R.string.key_laser_save_quick), false).commit();
        startWithMagnetometer();
        pose(120, 20, 0);
        int count = rows().size();
        tap(AssetManager.buttonRecord);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordLaser.class.getName(), intent.getComponent().getClassName());
        // The angle and bearing travel in the extra "bundle"; no row is written until the record
        // screen saves.
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(20, bundle.getFloat("Angle"), 0.01);
        assertEquals(sensorController().getBearing((int) sensorController().azimuth), bundle.getString("Bearing"));
        assertEquals(count, rows().size());

        // The record screen is started from the same intent, filled in and saved through its menu;
        // the new row sits at index count.
        ActivityRecordLaser record = Robolectric.buildActivity(ActivityRecordLaser.class, intent).setup().get();
        ((EditText) record.findViewById(R.id.etTitle)).setText("Wall");
        ((EditText) record.findViewById(R.id.etNote)).setText("left side");
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        MeasurementLaser row = rows().get(count);
        assertEquals("Wall", row.getTitle());
        assertEquals("left side", row.getNote());
        assertEquals(20, row.getAngle(), 0.01);
        assertEquals((int) sensorController().azimuth, row.getAzimuth(), 0);
    }

    @Test
    public void captureWritesJpegWithExifWhereSettingsPoint() throws Exception {
        prefs().edit().putString(app.getString(R.string.key_image_exif_artist), "Ann")
                .putString(app.getString(R.string.key_image_exif_copyright), "(c) Ann").commit();
        start();
        // With default settings, the image lands in the gallery camera bucket under an IMG_ name
        // with a .jpg suffix.
        File[] files = capture(new File(GalleryUtils.CAMERA_IMAGE_BUCKET_NAME));
        assertTrue(files[0].getName().startsWith("IMG_") && files[0].getName().endsWith(".jpg"));
        ExifInterface exif = new ExifInterface(files[0].getAbsolutePath());
        assertEquals("Ann", exif.getAttribute(ExifInterface.TAG_ARTIST));
        assertEquals("(c) Ann", exif.getAttribute(ExifInterface.TAG_COPYRIGHT));
        // The width tag records 1280. After the capture, the capture button is visible again and
        // the preview is running.
        assertEquals(1280, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertTrue(AssetManager.buttonCapture.isVisible());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void flashCyclesOffTorchAutoOff() throws Exception {
        // Each tap sets the next supported mode: off to torch, torch to auto, auto back to off.
        backCameraParameters().set("flash-mode-values", "off,torch,auto");
        start();
        String[] expected = {Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF};
        for (String mode : expected) {
            tap(AssetManager.buttonFLash);
            assertEquals(mode, camera().getParameters().getFlashMode());
        }
    }

    @Test
    public void flashWithoutTorchSaysNotSupported() throws Exception {
        // Without torch among the supported modes, a tap only shows a toast and leaves the flash
        // mode unchanged.
        backCameraParameters().set("flash-mode-values", "auto,on,off");
        start();
        String before = camera().getParameters().getFlashMode();
        tap(AssetManager.buttonFLash);
        assertEquals(app.getString(R.string.cam_ctrl_flash_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(before, camera().getParameters().getFlashMode());
    }

    @Test
    public void flashWithoutAutoGoesFromTorchBackToOff() throws Exception {
        // Without auto, the cycle is off, torch, off, torch.
        backCameraParameters().set("flash-mode-values", "off,torch");
        start();
        tap(AssetManager.buttonFLash);
        tap(AssetManager.buttonFLash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        tap(AssetManager.buttonFLash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    @Test
    public void switchCameraGoesToFrontThenBack() throws Exception {
        start();
        Camera back = camera();
        // Switching releases the back camera, opens camera 1 and puts the new camera view back at
        // index 0, below the GL view; a second tap returns to camera 0.
        tap(AssetManager.buttonSwitchCam);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertNotNull(camera());
        assertTrue(preview().getChildAt(0) instanceof CameraSurfaceView);
        tap(AssetManager.buttonSwitchCam);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void freezeStopsAndRestartsPreview() throws Exception {
        start();
        CameraSurfaceView cameraView = (CameraSurfaceView) preview().getChildAt(0);
        // The preview starts only once the surface exists, so the callback is called first.
        cameraView.surfaceCreated(cameraView.getHolder());
        // Freeze stops the preview, and a second tap restarts it.
        tap(AssetManager.buttonFreeze);
        assertFalse(shadowOf(camera()).isPreviewing());
        tap(AssetManager.buttonFreeze);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void calibrateStoresOffsetsAndResetStoresZero() {
        startWithMagnetometer();
        // Tilt 6 and pitch 4. Measure shows the menu with Calibrate, whose Cal button stores the
        // current readings as offsets.
        pose(0, 6, 4);
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonCalibrate);
        tap(AssetManager.buttonCal);
        float roll = prefs().getFloat(app.getString(R.string.key_calibration_roll), 0);
        float pitch = prefs().getFloat(app.getString(R.string.key_calibration_pitch), 0);
        // The stored offsets are the negated readings, so pitch is -4. Roll is compared by its
        // distance from 0 around the circle, so both 6 and 354 pass.
        assertEquals(-4, pitch, 0.5);
        assertEquals(6, Math.min(Math.abs(roll), 360 - Math.abs(roll)), 0.5);
        // a second press in the same pose keeps the zero point
        frames(100);
        // The 100 frames let the calibrated readings settle, so this press would expose any offset
        // added on top of the first.
        tap(AssetManager.buttonCal);
        assertEquals(roll, prefs().getFloat(app.getString(R.string.key_calibration_roll), 0), 0.01);
        assertEquals(pitch, prefs().getFloat(app.getString(R.string.key_calibration_pitch), 0), 0.01);
        // After CalOk and 100 more frames, a row taken in the calibration pose reads a roll and
        // pitch of 0.
        tap(AssetManager.buttonCalOk);
        frames(100);
        MeasurementLaser row = quickSave();
        assertEquals(0, row.getRoll(), 0.5);
        assertEquals(0, row.getPitch(), 0.5);

        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonCalibrate);
        tap(AssetManager.buttonCalReset);
        // Defaults of 1 prove that the reset wrote zeros and did not just leave the keys out.
        assertEquals(0, prefs().getFloat(app.getString(R.string.key_calibration_roll), 1), 0);
        assertEquals(0, prefs().getFloat(app.getString(R.string.key_calibration_pitch), 1), 0);
    }

    @Test
    public void touchModeMeasuresFromCentreToFinger() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonAngleTouch);
        assertEquals(app.getString(R.string.laser_level_hint_drag_angle), ShadowToast.getTextOfLatestToast());
        // The finger sits at (-100, 173.2) from the stage centre (640, 360), so its angle from the
        // centre is atan2(173.2, -100) = 120 degrees.
        touch(MotionEvent.ACTION_DOWN, 640 - 100, 360 + 100 * (float) Math.sqrt(3));
        touch(MotionEvent.ACTION_UP, 640 - 100, 360 + 100 * (float) Math.sqrt(3));
        MeasurementLaser row = quickSave();
        assertEquals(120, row.getAngle(), 0.01);
        assertEquals(app.getString(R.string.measurement_angle_measurement), row.getTitle());
        // the mode buttons come back on the next tap of Measure
        tap(AssetManager.buttonMeasure);
        // Touch mode also titles the row with the angle measurement string.
        assertTrue(AssetManager.buttonAngleDrag.isVisible());
    }

    @Test
    public void dragModeMeasuresAngleAtFirstCircle() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonAngleDrag);
        assertEquals(app.getString(R.string.laser_level_hint_draw_angle), ShadowToast.getTextOfLatestToast());
        // press at (300, 360), drag right to (600, 360), turn upwards and release at (600, 660)
        touch(MotionEvent.ACTION_DOWN, 300, 360);
        // 35 small moves give the drag a clear direction before the turn.
        for (int i = 1; i <= 35; i++)
            touch(MotionEvent.ACTION_MOVE, 300 + 300 * i / 35f, 360);
        // The upward turn starts here, 20 above the line of the drag.
        touch(MotionEvent.ACTION_MOVE, 600, 380);
        touch(MotionEvent.ACTION_MOVE, 600, 660);
        touch(MotionEvent.ACTION_UP, 600, 660);
        // the first circle stays where the turn began, at (600, 380)
        MeasurementLaser row = quickSave();
        // From the first circle, the arm back to the press runs (-300, -20) and the other arm runs
        // straight up: 90 + 3.8 degrees, rounded to 94.
        assertEquals(Math.round(90 + Math.toDegrees(Math.atan2(20, 300))), row.getAngle(), 0.01);
        // a circle dragged on the right half stays 100 left of the finger, towards the centre
        touch(MotionEvent.ACTION_DOWN, 600, 660);
        // The finger at (760, 500) puts the second circle at (660, 500), so the moved arm runs
        // (60, 120) from the first circle.
        touch(MotionEvent.ACTION_MOVE, 760, 500);
        touch(MotionEvent.ACTION_UP, 760, 500);
        // The moved arm points at 63.4 degrees and the arm to the press at -176.2; 360 - 239.6 =
        // 120.4, rounded to 120.
        double expected = 360 - Math.toDegrees(Math.atan2(500 - 380, 660 - 600) - Math.atan2(-20, -300));
        assertEquals(Math.round(expected), quickSave().getAngle(), 0.01);
    }

    @Test
    public void dragLeftwardAcrossTheHorizontalKeepsTheArmsTogether() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonAngleDrag);
        // press at (1000, 360), drag left past a one-unit wobble to (400, 360), turn upwards and
        // release at (400, 660)
        touch(MotionEvent.ACTION_DOWN, 1000, 360);
        for (int i = 1; i <= 35; i++)
            touch(MotionEvent.ACTION_MOVE, 1000 - 300 * i / 35f, 360);
        // A one-unit dip to y 359 in mid-drag must not be taken as the turn.
        touch(MotionEvent.ACTION_MOVE, 690, 359);
        touch(MotionEvent.ACTION_MOVE, 680, 360);
        touch(MotionEvent.ACTION_MOVE, 400, 360);
        // The turn starts at (400, 400). The arm back to the press runs (600, -40) and the other
        // runs up, giving 90 + 3.8 degrees, rounded to 94.
        touch(MotionEvent.ACTION_MOVE, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 400, 660);
        touch(MotionEvent.ACTION_UP, 400, 660);
        // the first circle stays where the turn began, at (400, 400)
        assertEquals(Math.round(90 + Math.toDegrees(Math.atan2(40, 600))), quickSave().getAngle(), 0.01);
    }

    @Test
    public void holdingStillBeforeTheDragTakesTheDragsDirection() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonAngleDrag);
        // press at (300, 200) and hold, drag diagonally to (640, 500), turn right and release at
        // (900, 500)
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        // The finger is held still for 25 frames before moving; the direction then comes from the
        // diagonal drag, not from the hold.
        frames(25);
        for (int i = 1; i <= 35; i++)
            touch(MotionEvent.ACTION_MOVE, 300 + 300 * i / 35f, 200 + 300 * i / 35f);
        // The turn starts at (640, 500). The arm back to the press runs (-340, -300) and the other
        // runs right, so the angle is 180 - 41.4 = 138.6, rounded to 139.
        touch(MotionEvent.ACTION_MOVE, 640, 500);
        touch(MotionEvent.ACTION_MOVE, 900, 500);
        touch(MotionEvent.ACTION_UP, 900, 500);
        // the first circle stays where the turn began, at (640, 500)
        assertEquals(Math.round(180 - Math.toDegrees(Math.atan2(300, 340))), quickSave().getAngle(), 0.01);
    }

    @Test
    public void pinchStepsZoomAndShowsRatio() throws Exception {
        Camera.Parameters params = backCameraParameters();
        // Zoom is supported with steps 0 to 2 and ratios 1.0, 1.5 and 2.0, starting at step 0.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "2");
        params.set("zoom-ratios", "100,150,200");
        params.set("zoom", "0");
        start();
        // The fingers spread from 200 to 260, 320 and 380 pixels; the growing spread steps the
        // zoom to its top step, 2, whose ratio 200/100 is 2.0.
        pinch(200, 260, 320, 380);
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(2.0f, controller().getZoomRatio(), 0.001);
    }

    @Test
    public void storedCameraSettingsReachCameraAndUnsupportedOnesAreSkipped() throws Exception {
        // Only auto and macro focus are listed, so the stored macro is applied; no white balance
        // values are listed, so the stored sunset is skipped and the value stays null.
        backCameraParameters().set("focus-mode-values", "auto,macro");
        prefs().edit().putString(app.getString(R.string.key_cam_focus_mode), "macro")
                .putString(app.getString(R.string.key_cam_white_balance), "sunset").commit();
        start();
        assertEquals("macro", camera().getParameters().getFocusMode());
        assertEquals(null, camera().getParameters().getWhiteBalance());
    }

    @Test
    public void hdSettingTakesLargestPictureSize() throws Exception {
        // With the resolution setting on, the camera gets the largest picture size by area,
        // expected here to be 800 by 600.
        prefs().edit().putBoolean(app.getString(R.string.key_image_resolution), true).commit();
        start();
        Camera.Size size = camera().getParameters().getPictureSize();
        assertEquals(800 * 600, size.width * size.height);
    }

    @Test
    public void captureFollowsFormatFolderAndPrefixSettings() throws Exception {
        // Format png, save option "2", which leads to the public Pictures directory, and the
        // prefix LL_ decide the file's name and place.
        prefs().edit().putString(app.getString(R.string.key_image_format), "png")
                .putString(app.getString(R.string.key_image_save_option), "2")
                .putString(app.getString(R.string.key_image_prefix), "LL_").commit();
        start();
        File[] files = capture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        assertTrue(files[0].getName().startsWith("LL_") && files[0].getName().endsWith(".png"));
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(files[0])) {
            assertEquals(4, in.read(head));
        }
        // The first four bytes must open the PNG signature, so the file holds PNG data and does
        // not just carry a .png name.
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void withoutMagnetometerRowHasNoAzimuthOrBearing() {
        // Plain start registers no magnetic sensor, so the row keeps its roll but stores azimuth 0
        // and bearing "-".
        start();
        pose(100.5, 20, 0);
        MeasurementLaser row = quickSave();
        assertEquals(20, row.getRoll(), 0.5);
        assertEquals(0, row.getAzimuth(), 0);
        assertEquals("-", row.getBearing());
    }

    /** Two fingers about the centre, moved apart to each of the given distances. */
    private void pinch(float... distances) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
        }
        // The first finger goes down 100 left of centre; the second, at index 1, joins 100 right,
        // a spread of 200.
        touch(MotionEvent.ACTION_DOWN, 640 - 100, 360);
        // Pointer actions carry the pointer's index in the bits above ACTION_POINTER_INDEX_SHIFT;
        // index 1 is the second finger.
        pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), properties, 100);
        for (float distance : distances)
            pointers(MotionEvent.ACTION_MOVE, properties, distance / 2);
        // The second finger lifts at the last spread.
        pointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), properties, distances[distances.length - 1] / 2);
    }

    private void pointers(int action, MotionEvent.PointerProperties[] properties, float half) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 640 + (i == 0 ? -half : half);
            coords[i].y = 360;
        }
        // Both pointers go into one event with a single time stamp, built from the shared
        // properties and the new coordinates.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(event);
        frames(1);
    }
}
