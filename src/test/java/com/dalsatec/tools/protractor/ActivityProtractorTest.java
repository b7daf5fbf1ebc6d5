/*
 * Drives the protractor screen under Robolectric the way a user would, then checks what it draws,
 * shows and stores. Helpers turn test inputs into device input: tilt feeds gravity readings, touch
 * puts a finger at a given protractor angle around the pivot taken from the last drawn arm line,
 * and click presses a view and drains the main looper. Drawn state is read back by rendering the
 * view onto a bitmap and reading the shadow canvas's text and line history, and saved measurements
 * are read from the database's last row. start must run before the helpers that reach the activity
 * or its view, since they read the fields it sets.
 */
package com.dalsatec.tools.protractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatec.anglemeter.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.record.ActivityRecordProtractor;
import com.dalsatec.tools.protractor.camera.CameraManager;
import com.dalsatec.tools.protractor.view.ProtractorView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The protractor screen, run as the user meets it: touches on the protractor, gravity events from
 * the device held in landscape, and Robolectric's camera standing in for the back camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ActivityProtractorTest {

    private Context context;
    private SharedPreferences prefs;
    private Sensor gravity;
    private ActivityController<ActivityProtractor> controller;
    private ActivityProtractor activity;
    private ProtractorView view;
    /**
     * Event time in milliseconds for the next touch; touch adds 300 before each event. It starts
     * at 0 in each test because JUnit makes a new instance per test.
     */
    private long time;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Marks the first start as done so the usage dialog stays shut; only the dialog test
        // clears this key.
        prefs.edit().putBoolean(context.getString(R.string.key_protractor_first_start), false).commit();
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        // Registers the gravity sensor with the shadow sensor manager so the activity can find it;
        // tilt later sends events to whatever listeners it holds.
        shadowOf(sensorManager()).addSensor(gravity);
        // Camera id 0 is described as back-facing, so the camera test has a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // Null when a test failed before start; otherwise the activity is taken through the rest
        // of its lifecycle before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private SensorManager sensorManager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void start() {
        // setup runs create, start and resume and makes the activity visible, so the view is laid
        // out at the configured 640x360 dp before draw reads its size. Idling then runs work
        // posted to the main looper.
        controller = Robolectric.buildActivity(ActivityProtractor.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.protractorView);
    }

    /** Holds the device in landscape, turned by roll degrees in the screen's plane. */
    private void tilt(double roll) {
        double r = Math.toRadians(roll);
        // Gravity split over the screen's x and y with no z part. Example: roll 20 gives x =
        // 9.81·cos 20° ≈ 9.22 and y = 9.81·sin 20° ≈ 3.36.
        float[] values = {(float) (9.81 * Math.cos(r)), (float) (9.81 * Math.sin(r)), 0f};
        // The same reading is sent 80 times rather than once; the exact-angle asserts after tilt
        // rely on the view ending at this value after a run of identical readings.
        for (int i = 0; i < 80; i++) {
            shadowOf(sensorManager()).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(gravity).setValues(values).build());
        }
    }

    /** What the protractor draws: its texts, and the lines of its two arms last. */
    private ShadowCanvas draw() {
        // The bitmap takes the view's laid-out size; Bitmap.createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private List<String> texts() {
        ShadowCanvas canvas = draw();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private ShadowCanvas.LinePaintHistoryEvent lastArm() {
        ShadowCanvas canvas = draw();
        // The last line drawn is taken as an arm and its start point as the pivot; this throws if
        // no line was drawn.
        return canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
    }

    /** Sends a touch at the given protractor angle, 20 px from the pivot, on the open side. */
    private void touch(int action, double angle) {
        ShadowCanvas.LinePaintHistoryEvent arm = lastArm();
        double a = Math.toRadians(angle);
        // Angles run from the left baseline: 0° is 20 px left of the pivot, 90° is straight out
        // from it, and 180° is to its right. Example: 120° gives x = pivot + 10.
        float x = (float) (arm.startX - 20 * Math.cos(a));
        // Screen y grows downward, so the offset is added for a downward protractor and subtracted
        // otherwise. At 120° it is ±17.3 px.
        float y = (float) (arm.startY + (view.isDownwardProtractor ? 20 : -20) * Math.sin(a));
        // Each event lands 300 ms after the one before, which the double-tap test counts on.
        time += 300;
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(double from, double to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private void click(int id) {
        // The looper is drained so toasts, dialogs and posted UI changes from the click are in
        // place before the asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MeasurementProtractor lastRow() {
        List<MeasurementProtractor> rows = DatabaseManager.getDatabaseManager(context).getAllProtractorAngle();
        // The newest measurement is taken to be the last row returned; an empty table throws here.
        return rows.get(rows.size() - 1);
    }

    @Test
    public void touchModeDragShowsAngleWithChosenDigits() {
        prefs.edit().putString(context.getString(R.string.key_protractor_decimal_digits), "2").commit();
        start();
        // Out of the box the arms are 60° apart, printed with the two digits chosen above.
        assertTrue(texts().contains("60.00°"));

        // The asserts fit arms at 60° and 120°: the arm grabbed at 120° moves to 150°, leaving 150
        // − 60 = 90°.
        drag(120, 150);

        assertEquals(90f, view.angleDisplay, 0.001f);
        assertTrue(texts().contains("90.00°"));
    }

    @Test
    public void plumbModeArmFollowsRollAndSwitchesBack() {
        start();
        click(R.id.fabMode);
        assertEquals(context.getString(R.string.protractor_mode_plumb), ShadowToast.getTextOfLatestToast());

        tilt(20);

        assertEquals(20f, view.angleDisplay, 0.001f);
        assertTrue(texts().contains("20.0°"));
        ShadowCanvas.LinePaintHistoryEvent arm = lastArm();
        // atan2 in screen coordinates, with y growing downward. 70° = 90° − 20°, so the arm sits
        // 20° off the screen's vertical, matching the roll.
        double armAngle = Math.toDegrees(Math.atan2(arm.stopY - arm.startY, arm.stopX - arm.startX));
        assertEquals(70, armAngle, 0.1);

        click(R.id.fabMode);
        assertEquals(context.getString(R.string.protractor_mode_touch), ShadowToast.getTextOfLatestToast());
        assertEquals(ProtractorView.MODE_TOUCH, view.mode);
        drag(120, 150);
        assertEquals(90f, view.angleDisplay, 0.001f);
    }

    @Test
    public void flipTurnsProtractorOverAndResetsArms() {
        start();
        drag(120, 150);
        // Pivot height with the protractor facing up, kept to compare after the flip.
        float pivotUp = lastArm().startY;

        click(R.id.fabRotate);

        assertTrue(view.isDownwardProtractor);
        // After the flip the pivot sits higher (smaller y), and the readout is back at the
        // starting 60°.
        assertTrue(lastArm().startY < pivotUp);
        assertTrue(texts().contains("60.0°"));
        drag(120, 170);
        // 170 − 60 = 110, so the flip restored the arms to their starting angles.
        assertEquals(110f, view.angleDisplay, 0.001f);

        click(R.id.fabMode);
        View rotate = activity.findViewById(R.id.fabRotate);
        // In plumb mode the flip button is both hidden and disabled.
        assertEquals(View.INVISIBLE, rotate.getVisibility());
        assertFalse(rotate.isEnabled());
    }

    @Test
    public void cameraButtonClosesAndReopensBackCameraPreview() {
        start();
        SurfaceView surface = activity.findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        FloatingActionButton fab = activity.findViewById(R.id.fabOpenCamera);
        // Robolectric creates no real surface, so surfaceCreated is sent by hand to every
        // registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Read from a private field of the camera manager singleton.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());

        click(R.id.fabOpenCamera);

        // The label now offers to turn the camera on, the preview is hidden and the camera
        // released.
        assertEquals(context.getString(R.string.protractor_camera_on), fab.getLabelText());
        assertEquals(View.INVISIBLE, surface.getVisibility());
        assertTrue(shadowOf(camera).isReleased());

        // The hidden surface's destruction is also sent by hand before the button reopens the
        // camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        click(R.id.fabOpenCamera);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        assertEquals(context.getString(R.string.protractor_camera_off), fab.getLabelText());
        assertEquals(View.VISIBLE, surface.getVisibility());
        // Read again, because the released camera is replaced by a newly opened one.
        Camera reopened = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(reopened).isPreviewing());
    }

    @Test
    public void quickSaveWritesRowAndSaysSo() {
        start();
        // Quick save is on by default here. The roll comes from tilt, the angle from the drag, and
        // pitch is 0 because the gravity reading has no z part.
        tilt(20);
        drag(120, 150);
        long before = System.currentTimeMillis();

        click(R.id.fabSave);

        assertEquals(context.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());
        MeasurementProtractor row = lastRow();
        assertEquals(90f, row.getAngle(), 0.001f);
        assertEquals(20f, row.getRoll(), 0.001f);
        assertEquals(0f, row.getPitch(), 0.001f);
        assertEquals("°", row.getUnit());
        assertEquals(context.getString(R.string.measurement_protractor_measurement), row.getTitle());
        // The stored time must fall between the moments just before and just after the click.
        assertTrue(row.getDate() >= before && row.getDate() <= System.currentTimeMillis());
    }

    @Test
    public void saveWithoutQuickSaveOpensRecordScreenThatSaves() {
        prefs.edit().putBoolean(context.getString(R.string.key_protractor_save_quick), false).commit();
        start();
        tilt(20);

        click(R.id.fabSave);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordProtractor.class.getName(), intent.getComponent().getClassName());
        // The extras default to −1, so a missing key fails the check. The angle is still the
        // starting 60° because nothing was dragged.
        assertEquals(60f, intent.getFloatExtra("Angle", -1), 0.001f);
        assertEquals(0f, intent.getFloatExtra("Pitch", -1), 0.001f);
        assertEquals(20f, intent.getFloatExtra("Roll", -1), 0.001f);

        ActivityController<ActivityRecordProtractor> record = Robolectric.buildActivity(ActivityRecordProtractor.class, intent).setup();
        TextView tvAngle = record.get().findViewById(R.id.tvAngle);
        // The record screen shows the roll it was handed.
        assertTrue(tvAngle.getText().toString().contains("Roll: 20.0°"));
        ((EditText) record.get().findViewById(R.id.etTitle)).setText("Door frame");
        ((EditText) record.get().findViewById(R.id.etNote)).setText("left hinge");
        shadowOf(record.get()).clickMenuItem(R.id.menu_option_save);

        MeasurementProtractor row = lastRow();
        assertEquals("Door frame", row.getTitle());
        assertEquals("left hinge", row.getNote());
        assertEquals(60f, row.getAngle(), 0.001f);
        assertEquals(20f, row.getRoll(), 0.001f);
        assertEquals("°", row.getUnit());
        // tearDown only ends the main controller, so this second activity is ended here.
        record.pause().stop().destroy();
    }

    @Test
    public void usageDialogShowsOnlyOnFirstStart() {
        // With the first-start key gone, the activity treats this as a first start.
        prefs.edit().clear().commit();
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(context.getString(R.string.key_protractor_first_start), true));

        controller.pause().stop().destroy();
        // Clears the recorded latest dialog, so a null below proves that no new dialog was
        // created.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doubleTapHidesAndShowsButtons() {
        start();
        FloatingActionMenu menu = activity.findViewById(R.id.fabMenu);

        // Touches at 10° miss both arms. With the rewind: down 300, up 600, then down 700, up
        // 1000. That is 100 ms from first up to second down.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 10);
            touch(MotionEvent.ACTION_UP, 10);
            time -= 200;
        }
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // Moves the clock to 1800 so the next pair is 1100 ms after the last up and is read as a
        // fresh double tap.
        time += 1000;
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 10);
            touch(MotionEvent.ACTION_UP, 10);
            time -= 200;
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    // Rules the jobs rest on

    @Test
    public void touchPicksOnlyAnArmAndStopsAtTheBaseline() {
        start();
        // A touch at 90° lies between the arms, so nothing moves and the angle stays 60°.
        drag(90, 30);
        assertEquals(60f, view.angleDisplay, 0.001f);

        touch(MotionEvent.ACTION_DOWN, 120);
        // A point below the baseline: the 120° arm stops at 180°, and 180 − 60 = 120.
        MotionEvent below = MotionEvent.obtain(0, time += 300, MotionEvent.ACTION_MOVE, view.getWidth() - 1, view.getHeight() - 1, 0);
        view.dispatchTouchEvent(below);
        assertEquals(120f, view.angleDisplay, 0.001f);
    }

    @Test
    public void unreadableDecimalDigitsShowWholeDegrees() {
        prefs.edit().putString(context.getString(R.string.key_protractor_decimal_digits), "one").commit();
        start();
        drag(120, 150);
        // A digit count that isn't a number gives whole degrees.
        assertTrue(texts().contains("90°"));
    }

    @Test
    public void plumbRollPastVerticalStopsAt90() {
        start();
        click(R.id.fabMode);
        // Gravity at 120° (x ≈ −4.91, y ≈ 8.50) is past vertical, and the reading holds at 90°. At
        // −120° it holds at −90°.
        tilt(120);
        assertEquals(90f, view.angleDisplay, 0.001f);
        tilt(-120);
        assertEquals(-90f, view.angleDisplay, 0.001f);
    }
}
