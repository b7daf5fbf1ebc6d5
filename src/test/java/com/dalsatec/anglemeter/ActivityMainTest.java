/*
 * Robolectric tests that drive ActivityMain from launch. setUp registers a gravity sensor with the
 * shadow sensor manager and empties the three anglemeter tables. launch builds the activity and
 * reaches its AngleMeterView through the fragment. Helpers send readings, click buttons and touch
 * the GL view, and the tests then check the view's fields, stored preferences, saved rows and
 * started intents. Each helper that changes state then idles the main looper or draws frames,
 * since posted work and the filtered angle take effect only then. The last group of tests pins
 * edge rules: wrap-around, locking, the relative reference, mode return and parsing of stored
 * settings.
 */
package com.dalsatec.anglemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dalsatec.anglemeter.view.AngleMeterView;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.preferences.ActivityPreferencesGeneral;
import com.dalsatec.record.ActivityRecordAnglemeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import gpu.GpuFrames;
import gpu.ShadowGLES20;

/**
 * The angle meter's jobs, run from the launcher: gravity events through Robolectric's sensor
 * manager, frames and touches on the libGDX view through the GPU stand-in. The view gets a
 * 720x1280 surface, the size of its world, so screen points are world points with y turned over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class)
public class ActivityMainTest {
    /**
     * Gravity in m/s², so a built reading has the size of a device at rest.
     */
    private static final float G = 9.81f;

    private SensorManager sensorManager;
    private Sensor gravity;
    private SharedPreferences prefs;
    private DatabaseManager db;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    private AngleMeterView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        // Registered before launch, so the activity finds a gravity sensor when it starts
        // listening.
        shadowOf(sensorManager).addSensor(gravity);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The database is shared across tests, so earlier rows are deleted here; the tests read
        // rows at index 0 and count them.
        db = DatabaseManager.getDatabaseManager(context);
        db.deleteAllAnglemeterSingle();
        db.deleteAllAnglemeterDifference();
        db.deleteAllAnglemeterBubble();
    }

    /** Starts the launcher and draws its first frames, which lay out the libGDX buttons. */
    private void launch() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        // Runs the work posted during startup before the fragment is looked up.
        idle();
        FragmentAnglemeter fragment = (FragmentAnglemeter) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's application listener is the libGDX view whose public fields the tests
        // read.
        view = (AngleMeterView) fragment.getApplicationListener();
        // The surface size is set before the first frames, because the fixed touch points below
        // assume a 720 by 1280 surface.
        GpuFrames.surface(720, 1280);
        GpuFrames.draw(2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one gravity reading and draws enough frames for the filtered angle to settle. */
    private void gravity(double x, double y, double z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{(float) x, (float) y, (float) z}).build());
        // The 0.01 tolerances on angleDisplay rely on these sixty frames after each reading.
        GpuFrames.draw(60);
    }

    /** The device upright, turned by the given angle in the screen's plane. */
    private void tilt(double degrees) {
        double r = Math.toRadians(degrees);
        // The reading lies in the x-y plane with z at zero. At 0 degrees it is (-9.81, 0, 0); at
        // 30 degrees it is about (-8.50, 4.91, 0).
        gravity(-G * Math.cos(r), G * Math.sin(r), 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(float x, float y) {
        // The libGDX surface is the first child of its container, and touches go straight to it.
        View gl = ((ViewGroup) activity.findViewById(R.id.layout_anglemeter_view_libgdx)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP fall on the same point, with a frame drawn after each, so the view handles
        // them as one tap; UP is stamped 50 ms later.
        gl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        GpuFrames.draw(1);
        gl.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        GpuFrames.draw(1);
    }

    private void tapDial() {
        // Screen (360, 580) is world point (360, 700), because 1280 − 580 = 700.
        touch(360, 580);
    }

    private void tapBubbleButton() {
        // Screen (80, 855) is world point (80, 425).
        touch(80, 855);
    }

    private String shownSnackbar(View anyView) {
        // Searching from the root view finds the Snackbar text wherever the bar was attached in
        // the window.
        return ((TextView) anyView.getRootView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void launcherShowsTheAngleMeterFollowingTheTilt() {
        launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(((ViewGroup) activity.findViewById(R.id.layout_anglemeter_view_libgdx)).getChildAt(0) instanceof GLSurfaceView);
        assertEquals(AngleMeterView.MODE_ANGLE_SINGLE, view.modeMeasurement);
        tilt(30);
        assertEquals(30, view.angleDisplay, 0.01);
        tilt(75);
        assertEquals(75, view.angleDisplay, 0.01);
    }

    @Test
    public void quickSaveWritesTheShownSingleAngle() {
        launch();
        tilt(30.4);
        long before = System.currentTimeMillis();
        click(R.id.fabQuickSave);
        List<MeasurementAnglemeter> rows = db.getAllAnglemeterSingle();
        assertEquals(1, rows.size());
        MeasurementAnglemeter row = rows.get(0);
        // A reading of 30.4 is saved as exactly 30, so quick save stores the shown angle, rounded
        // at the default digit setting.
        assertEquals(30, row.getAngleSingle(), 0);
        assertEquals("\u00b0", row.getUnit());
        assertEquals("Angle measurement", row.getTitle());
        assertEquals("-", row.getNote());
        assertTrue(row.getDate() >= before && row.getDate() <= System.currentTimeMillis());
        assertEquals("Measurement saved", shownSnackbar(activity.findViewById(R.id.fabQuickSave)));
    }

    @Test
    public void differenceModeSavesBothAnglesAndTheirDifference() {
        launch();
        click(R.id.fabAngleDifference);
        assertEquals(AngleMeterView.MODE_ANGLE_DIFFERENCE, view.modeMeasurement);
        tilt(20);
        tapDial();
        tilt(50);
        tapDial();
        // In difference mode, the first tap fixes angle 1 and the second fixes angle 2 and locks
        // the view.
        assertEquals(AngleMeterView.STATE_LOCKED, view.currentState);
        click(R.id.fabQuickSave);
        MeasurementAnglemeter row = db.getAllAnglemeterDifference().get(0);
        assertEquals(20, row.getAngle1(), 0);
        assertEquals(50, row.getAngle2(), 0);
        // The difference is 50 − 20 = 30.
        assertEquals(30, row.getAngleDiff(), 0);
    }

    @Test
    public void differenceAboveHalfATurnSavesAndSendsTheShownAngles() {
        launch();
        click(R.id.fabAngleDifference);
        tilt(20);
        tapDial();
        tilt(300);
        tapDial();
        click(R.id.fabQuickSave);
        MeasurementAnglemeter row = db.getAllAnglemeterDifference().get(0);
        assertEquals(20, row.getAngle1(), 0);
        // A reading of 300 is shown the short way as 60, so angle 2 is 60 and the difference is 60
        // − 20 = 40; the intent extras carry the same shown values.
        assertEquals(60, row.getAngle2(), 0);
        assertEquals(40, row.getAngleDiff(), 0);
        click(R.id.fabSave);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(60, intent.getFloatExtra("angle2", 0), 0);
        assertEquals(40, intent.getFloatExtra("angleDiff", 0), 0);
    }

    @Test
    public void recordScreenWithOnlyTheFirstAngleShowsAndStoresNoDifference() {
        launch();
        click(R.id.fabAngleDifference);
        tilt(25);
        click(R.id.fabSave);
        ActivityRecordAnglemeter record = Robolectric.buildActivity(ActivityRecordAnglemeter.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With only the first tap taken, the record screen shows the live 25 as angle 2 and a
        // difference of 0.0, and saving stores 0.
        assertEquals("25.0\u00b0", ((TextView) record.findViewById(R.id.tvAngle2)).getText().toString());
        assertEquals("0.0\u00b0", ((TextView) record.findViewById(R.id.tvAngleDifference)).getText().toString());
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        idle();
        assertEquals(0, db.getAllAnglemeterDifference().get(0).getAngleDiff(), 0);
    }

    @Test
    public void textColourChosenInSettingsAppliesOnReturn() {
        launch();
        assertEquals("fonts/label/font_big_crimson.fnt", centreLabelFont());
        // The preference is written directly, and pause then resume makes the activity read it
        // again.
        prefs.edit().putString("key_angle_meter_color_text", "black").commit();
        controller.pause().resume();
        GpuFrames.draw(1);
        assertEquals("fonts/label/font_big_black.fnt", centreLabelFont());
    }

    /** The font file of the dial's centre label. */
    private String centreLabelFont() {
        // labelAngleCenter is a private field, so reflection reaches its libGDX Label and from
        // there the font file path.
        Label label = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "labelAngleCenter"), "label");
        return label.getStyle().font.getData().fontFile.path();
    }

    @Test
    public void relativeModeExplainsItselfOnlyOnce() {
        launch();
        click(R.id.fabAngleRelative);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.toast_relative_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(AngleMeterView.MODE_ANGLE_RELATIVE, view.modeMeasurement);
        // The flag is stored as soon as the explanation dialog is first shown.
        assertTrue(prefs.getBoolean("key_angle_meter_relative_message_displayed", false));
        dialog.dismiss();

        click(R.id.fabAngleSingle);
        click(R.id.fabAngleRelative);
        // A new launch reads the stored flag, which setUp does not clear.
        launch();
        click(R.id.fabAngleRelative);
        // assertSame passes because the latest dialog is still the first one: neither the second
        // click nor the click after relaunch showed a new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(AngleMeterView.MODE_ANGLE_RELATIVE, view.modeMeasurement);
    }

    @Test
    public void bubbleButtonSwitchesModeAndQuickSaveWritesBothAngles() {
        launch();
        tapBubbleButton();
        assertEquals(AngleMeterView.MODE_BUBBLE, view.modeMeasurement);
        double z = G * 0.99;
        // z is just under G. Then x = z·tan 3° ≈ 0.51 and y = z·tan(−2°) ≈ −0.34, which read as 3
        // degrees horizontal and −2 vertical.
        gravity(z * Math.tan(Math.toRadians(3)), z * Math.tan(Math.toRadians(-2)), z);
        click(R.id.fabQuickSave);
        MeasurementAnglemeter row = db.getAllAnglemeterBubble().get(0);
        assertEquals(3, row.getAngleHorizontal(), 0);
        assertEquals(-2, row.getAngleVertical(), 0);
    }

    @Test
    public void calibrationMakesThePoseLevelAndResetClearsIt() {
        launch();
        tilt(5);
        click(R.id.fabCalibrate);
        // Calibration stores the current 5 degree yx-plane angle as a string preference.
        assertEquals(5, Float.parseFloat(prefs.getString("key_angle_meter_angle_calibration_yx_plane", null)), 0.01);
        assertEquals(activity.getString(R.string.toast_instruction_calibration), ShadowToast.getTextOfLatestToast());
        tilt(5);
        // The same pose now reads 5 − 5 = 0.
        assertEquals(0, view.angleDisplay, 0.01);

        click(R.id.fabReset);
        // Reset writes the offset as the string "0.0" rather than removing the key.
        assertEquals("0.0", prefs.getString("key_angle_meter_angle_calibration_yx_plane", null));
        tilt(5);
        assertEquals(5, view.angleDisplay, 0.01);
    }

    @Test
    public void twoDecimalDigitsAreStoredAndSaved() {
        launch();
        click(R.id.fabDecimalDigit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", dialog.getListView().getAdapter().getItem(2).toString());
        // Item 2 of the dialog's list is the choice "2".
        shadowOf(dialog.getListView()).performItemClick(2);
        idle();
        assertEquals("2", prefs.getString("key_angle_meter_decimal_digit", null));
        tilt(30.456);
        click(R.id.fabQuickSave);
        // With two digits, a reading of 30.456 is saved as 30.46.
        assertEquals(30.46, db.getAllAnglemeterSingle().get(0).getAngleSingle(), 1e-4);
    }

    @Test
    public void rotateBezelMenuTogglesAndStoresTheAxisOrientation() {
        launch();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertEquals("Rotate bezel", bar.getMenu().findItem(R.id.menu_option_rotate_bezel).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_option_rotate_bezel);
        // Each click flips isTabletMode and writes the new state to the axis-orientation
        // preference.
        assertTrue(view.isTabletMode);
        assertTrue(prefs.getBoolean("key_angle_meter_axis_orientation", false));
        shadowOf(activity).clickMenuItem(R.id.menu_option_rotate_bezel);
        assertFalse(view.isTabletMode);
        assertFalse(prefs.getBoolean("key_angle_meter_axis_orientation", true));
    }

    @Test
    public void saveOpensTheRecordScreenWhichSavesAndCloses() {
        launch();
        tilt(42);
        click(R.id.fabSave);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordAnglemeter.class.getName(), intent.getComponent().getClassName());
        // The single-angle screen sends mode 0 and the angle as angle1.
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertEquals(42, intent.getFloatExtra("angle1", 0), 0);

        record(intent, "Door", "left hinge");
        record(intent, "", "");
        List<MeasurementAnglemeter> rows = db.getAllAnglemeterSingle();
        assertEquals(2, rows.size());
        for (MeasurementAnglemeter row : rows) {
            assertEquals(42, row.getAngleSingle(), 0);
            assertEquals("\u00b0", row.getUnit());
            // The second save left both fields empty, so a row with an empty title must also have
            // an empty note; the order of the rows is not assumed.
            assertEquals(row.getTitle().isEmpty() ? "" : "left hinge", row.getNote());
        }
        assertTrue(rows.get(0).getTitle().equals("Door") || rows.get(1).getTitle().equals("Door"));
    }

    /** Types a title and a note in the record screen and saves; it closes after its Snackbar. */
    private void record(Intent intent, String title, String note) {
        ActivityRecordAnglemeter record = Robolectric.buildActivity(ActivityRecordAnglemeter.class, intent).setup().get();
        assertEquals("42.0\u00b0", ((TextView) record.findViewById(R.id.tvAngle)).getText().toString());
        ((EditText) record.findViewById(R.id.etTitle)).setText(title);
        ((EditText) record.findViewById(R.id.etNote)).setText(note);
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        idle();
        assertEquals("Measurement saved", shownSnackbar(record.findViewById(R.id.tvAngle)));
        // The screen stays open right after saving and finishes only once the looper has advanced
        // by 5 seconds.
        assertFalse(record.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(record.isFinishing());
    }

    @Test
    public void settingsButtonStartsTheSettingsScreen() {
        launch();
        click(R.id.fabSettings);
        assertEquals(ActivityPreferencesGeneral.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The rules the jobs rest on.

    @Test
    public void singleAngleAboveHalfATurnIsShownTheShortWay() {
        launch();
        tilt(300);
        // A reading of 300 is shown as 360 − 300 = 60.
        assertEquals(60, view.angleDisplay, 0.01);
    }

    @Test
    public void lockedReadingStaysUntilTheDialIsTappedAgain() {
        launch();
        tilt(30);
        tapDial();
        tilt(60);
        // The tap locked the display at 30, so tilting to 60 does not change it until the dial is
        // tapped again.
        assertEquals(30, view.angleDisplay, 0.01);
        tapDial();
        tilt(60);
        assertEquals(60, view.angleDisplay, 0.01);
    }

    @Test
    public void relativeAngleIsTheShortWayFromTheReferenceAcrossZero() {
        launch();
        click(R.id.fabAngleRelative);
        ShadowDialog.getLatestDialog().dismiss();
        tilt(350);
        tapDial();
        tilt(10);
        // The reference is 350 and the reading 10, so the short way across 0 is 20, not 340.
        assertEquals(20, view.angleDisplay, 0.01);
    }

    @Test
    public void differenceStartsOverAfterTheLockAndSavesAngleOneTwiceBeforeTheSecondTap() {
        launch();
        click(R.id.fabAngleDifference);
        tilt(20);
        tapDial();
        tilt(50);
        tapDial();
        tapDial();
        // A third tap after the lock starts over at STATE1 and resets angle 2 to 0.
        assertEquals(AngleMeterView.STATE1, view.currentState);
        assertEquals(0, view.angleRotation2, 0);
        tilt(25);
        click(R.id.fabQuickSave);
        MeasurementAnglemeter row = db.getAllAnglemeterDifference().get(0);
        assertEquals(25, row.getAngle1(), 0);
        // Quick save before the second tap stores the live 25 as both angles, with a difference of
        // 0.
        assertEquals(25, row.getAngle2(), 0);
        assertEquals(0, row.getAngleDiff(), 0);
    }

    @Test
    public void bubbleButtonReturnsToThePreviousMode() {
        launch();
        click(R.id.fabAngleDifference);
        tapBubbleButton();
        assertEquals(AngleMeterView.MODE_BUBBLE, view.modeMeasurement);
        tapBubbleButton();
        assertEquals(AngleMeterView.MODE_ANGLE_DIFFERENCE, view.modeMeasurement);
    }

    @Test
    public void edgeMeasurementReadsTheEdgePlaneAndCalibratesItAlone() {
        launch();
        // Screen (640, 855) is world point (640, 425), and tapping it sets isDeviceBack.
        touch(640, 855);
        assertTrue(view.isDeviceBack);
        double r = Math.toRadians(40);
        // The reading lies in the y-z plane at 40 degrees and reads as 40.
        gravity(0, G * Math.sin(r), G * Math.cos(r));
        assertEquals(40, view.angleDisplay, 0.01);
        click(R.id.fabCalibrate);
        assertEquals(40, Float.parseFloat(prefs.getString("key_angle_meter_angle_calibration_yz_plane", null)), 0.01);
        // Calibration in this mode writes only the yz-plane key and leaves the yx-plane key unset.
        assertFalse(prefs.contains("key_angle_meter_angle_calibration_yx_plane"));
    }

    @Test
    public void sideButtonInTabletModeTurnsTheScaleForTheSide() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_option_rotate_bezel);
        com.badlogic.gdx.graphics.g2d.Sprite lines = ReflectionHelpers.getField(view, "spriteAngleLines");
        // Tablet mode turns the scale lines to −90; the side button sets 0, and a second tap
        // restores −90.
        assertEquals(-90, lines.getRotation(), 0);
        touch(640, 855);
        assertTrue(view.isDeviceBack);
        assertEquals(0, lines.getRotation(), 0);
        touch(640, 855);
        assertEquals(-90, lines.getRotation(), 0);
    }

    @Test
    public void storedSettingsApplyAtStart() {
        // Start mode "103" selects bubble mode, the non-numeric digits value "two" gives 0 digits,
        // and 1.5 is stored as the horizontal bubble offset.
        prefs.edit().putString("key_angle_meter_start_mode", "103")
                .putString("key_angle_meter_decimal_digit", "two")
                .putString("key_angle_meter_bubble_horizontal", "1.5").commit();
        launch();
        assertEquals(AngleMeterView.MODE_BUBBLE, view.modeMeasurement);
        assertEquals(0, view.mDegimalDigit);
        gravity(G * Math.sin(Math.toRadians(4.2)), 0, G * Math.cos(Math.toRadians(4.2)));
        click(R.id.fabQuickSave);
        // A tilt of 4.2 minus the stored offset of 1.5 is 2.7, which at 0 digits is saved as 3.
        assertEquals(3, db.getAllAnglemeterBubble().get(0).getAngleHorizontal(), 0);
    }
}
