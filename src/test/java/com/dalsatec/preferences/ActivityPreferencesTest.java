/*
 * Drives the general settings screen and the laser settings screen under Robolectric the way a
 * user would. It then checks what lands in the default SharedPreferences and what the preference
 * rows show. tap finds a preference's row in the fragment's list and clicks it, choose then picks
 * an entry in the dialog that opens, and answerPicker replies to the folder picker the screen
 * started. tap, choose, answerPicker and pane idle the main looper so that dialogs and results
 * finish before the next step. Several tests close or recreate an activity to check what the
 * screens store or clear when left.
 */
package com.dalsatec.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.dalsatec.anglemeter.ActivityMain;
import com.dalsatec.anglemeter.FragmentAnglemeter;
import com.dalsatec.anglemeter.R;
import com.dalsatec.anglemeter.view.AngleMeterView;
import com.dalsatec.dbmanager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import gpu.GpuFrames;
import gpu.ShadowGLES20;

/** The settings screens, each run as the user drives it: taps on rows, dialogs, the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {
    /**
     * A document-tree URI of the form the picker returns. Tests expect a row's summary to show its
     * getPath() rather than the full string.
     */
    private static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMeasures");

    /**
     * The same store the screens read and write, so values committed here are what a screen loads
     * when built.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference in the fragment's list. */
    private static void tap(PreferenceFragment fragment, int keyId) {
        // The row is matched to the preference by identity, and its position is passed as both
        // position and id. A preference not shown in the list gets no click.
        Preference preference = fragment.findPreference(key(keyId));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int n = 0; n < adapter.getCount(); n++) {
            if (adapter.getItem(n) == preference) {
                list.performItemClick(null, n, n);
            }
        }
        idle();
    }

    /** Taps a list preference and picks the entry at index in its dialog. */
    private static void choose(PreferenceFragment fragment, int keyId, int index) {
        tap(fragment, keyId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Answers the folder picker that the screen started, with a tree or a cancel. */
    private static void answerPicker(Activity activity, Uri tree) {
        // Must follow a tap that launched the picker. A null tree sends RESULT_CANCELED with no
        // data, and any other tree sends RESULT_OK with the URI and read and write grant flags.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        Intent data = tree == null ? null : new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(request.intent, tree == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    private static void pressUp(Activity activity) {
        // The up arrow is an ImageButton child of the app bar, and every such child is clicked.
        // This helper does not idle, so callers check isFinishing or destroy the screen
        // afterwards.
        ViewGroup toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        for (int n = 0; n < toolbar.getChildCount(); n++) {
            if (toolbar.getChildAt(n) instanceof ImageButton) {
                toolbar.getChildAt(n).performClick();
            }
        }
    }

    private static PreferenceFragment general(Activity activity) {
        // The general screen places its preference fragment in the content view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the header at index on the laser screen and returns its pane. */
    private static PreferenceFragment pane(ActivityPreferencesLaser activity, int index) {
        // Clicking a header shows its pane, and the newest fragment in the manager is taken as
        // that pane. The tests use 0 for general, 1 for photo and 2 for camera.
        activity.getListView().performItemClick(null, index, index);
        idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return (PreferenceFragment) fragments.get(fragments.size() - 1);
    }

    @Test
    public void exportFolder_customOptionOpensPickerAndStoresTheChosenTree() {
        Activity activity = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup().get();
        PreferenceFragment fragment = general(activity);

        // Entry 1 of the export option enables the custom folder row, so tapping that row starts
        // the picker.
        choose(fragment, R.string.key_file_path_save_option, 1);
        tap(fragment, R.string.key_file_save_uri);
        answerPicker(activity, TREE);

        assertEquals("1", prefs.getString(key(R.string.key_file_path_save_option), null));
        assertEquals(TREE.toString(), prefs.getString(key(R.string.key_file_save_uri), null));
        assertEquals(TREE.getPath(), fragment.findPreference(key(R.string.key_file_save_uri)).getSummary());
    }

    @Test
    public void exportFolder_cancelWarnsAndLeavingWithoutFolderFallsBackToDefault() {
        ActivityController<ActivityPreferencesGeneral> controller = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup();
        PreferenceFragment fragment = general(controller.get());

        choose(fragment, R.string.key_file_path_save_option, 1);
        assertEquals("1", prefs.getString(key(R.string.key_file_path_save_option), null));
        tap(fragment, R.string.key_file_save_uri);
        answerPicker(controller.get(), null);
        // Cancelling the picker while no folder is stored shows this warning.
        assertEquals("Custom Directory is not selected!", ShadowToast.getTextOfLatestToast());

        // Destroying the screen while option "1" has no folder reverts the option to "0" and
        // clears the URI.
        controller.pause().stop().destroy();
        assertEquals("0", prefs.getString(key(R.string.key_file_path_save_option), null));
        assertEquals("", prefs.getString(key(R.string.key_file_save_uri), null));

        // the image folder of the Photo pane does the same with option "3"
        ActivityController<ActivityPreferencesLaser> laser = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup();
        PreferenceFragment photo = pane(laser.get(), 1);
        // On the photo pane the custom image folder is entry 3, stored as "3".
        choose(photo, R.string.key_image_save_option, 3);
        tap(photo, R.string.key_image_save_uri);
        answerPicker(laser.get(), null);
        assertEquals("Custom Directory is not selected!", ShadowToast.getTextOfLatestToast());
        laser.pause().stop().destroy();
        assertEquals("0", prefs.getString(key(R.string.key_image_save_option), null));
        assertEquals("", prefs.getString(key(R.string.key_image_save_uri), null));
    }

    @Test
    public void imageFolder_customOptionStoresTheTreeOnGeneralScreenAndPhotoPane() {
        Activity activity = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup().get();
        PreferenceFragment fragment = general(activity);
        choose(fragment, R.string.key_image_save_option, 3);
        tap(fragment, R.string.key_image_save_uri);
        answerPicker(activity, TREE);
        assertEquals("3", prefs.getString(key(R.string.key_image_save_option), null));
        assertEquals(TREE.toString(), prefs.getString(key(R.string.key_image_save_uri), null));

        Uri other = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APhotos");
        // Resetting to option "0" lets the test see the photo pane's folder row disabled before
        // entry 3 is chosen there.
        prefs.edit().putString(key(R.string.key_image_save_option), "0").putString(key(R.string.key_image_save_uri), "").commit();
        ActivityPreferencesLaser laser = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        PreferenceFragment photo = pane(laser, 1);
        assertFalse(photo.findPreference(key(R.string.key_image_save_uri)).isEnabled());
        choose(photo, R.string.key_image_save_option, 3);
        tap(photo, R.string.key_image_save_uri);
        answerPicker(laser, other);
        assertEquals("3", prefs.getString(key(R.string.key_image_save_option), null));
        assertEquals(other.toString(), prefs.getString(key(R.string.key_image_save_uri), null));
        assertEquals(other.getPath(), photo.findPreference(key(R.string.key_image_save_uri)).getSummary());
    }

    @Test
    public void laserSettings_headersPanesSummariesAndExifTexts() {
        ActivityPreferencesLaser activity = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        ListView headers = activity.getListView();
        ListAdapter adapter = headers.getAdapter();
        assertTrue(adapter instanceof CustomPreferenceHeaderAdapter);
        assertEquals(3, adapter.getCount());
        // On the default phone configuration, each of the three header rows shows its icon and
        // hides its title.
        for (int n = 0; n < 3; n++) {
            View row = adapter.getView(n, null, headers);
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertNotNull(icon.getDrawable());
            assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
        }
        // a phone: the header column is 50dp wide
        float density = activity.getResources().getDisplayMetrics().density;
        // 50dp in pixels is 50 times the density, rounded, so a density of 2.0 gives 100.
        assertEquals(Math.round(50 * density), ((View) headers.getParent()).getLayoutParams().width);

        PreferenceFragment general = pane(activity, 0);
        assertTrue(general instanceof ActivityPreferencesLaser.GeneralPreferenceFragment);
        assertEquals("None", general.findPreference(key(R.string.key_display_leveling)).getSummary());
        // Entry 1 of the display style list stores "1" and shows "Green" as its summary.
        choose(general, R.string.key_laser_level_display_style, 1);
        assertEquals("1", prefs.getString(key(R.string.key_laser_level_display_style), null));
        assertEquals("Green", general.findPreference(key(R.string.key_laser_level_display_style)).getSummary());

        PreferenceFragment photo = pane(activity, 1);
        assertTrue(photo instanceof ActivityPreferencesLaser.PhotoPreferenceFragment);
        // Opens the text dialog. The text typed into its field is stored only when the positive
        // button is clicked, and then becomes the row's summary.
        tap(photo, R.string.key_image_exif_artist);
        EditTextPreference artist = (EditTextPreference) photo.findPreference(key(R.string.key_image_exif_artist));
        artist.getEditText().setText("Jane Doe");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Jane Doe", prefs.getString(key(R.string.key_image_exif_artist), null));
        assertEquals("Jane Doe", artist.getSummary());

        assertTrue(pane(activity, 2) instanceof ActivityPreferencesLaser.CameraPreferenceFragment);
    }

    /**
     * A large landscape tablet configuration, where the header rows show their titles beside the
     * icons. Header 2 is titled "Camera".
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-xlarge-land")
    public void laserSettings_headersShowTitlesOnATablet() {
        ActivityPreferencesLaser activity = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        ListView headers = activity.getListView();
        View row = headers.getAdapter().getView(2, null, headers);
        assertEquals(View.VISIBLE, row.findViewById(R.id.title).getVisibility());
        assertEquals("Camera", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cameraPane_fillsListsFromTheBackCameraAndStoresAChoice() {
        // Granting the camera permission and registering a back camera lets the pane open a
        // camera. The value lists set below are the ones the test expects the pane to offer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Each value is a comma-separated list, so the focus row, for example, gets the two
        // entries "auto" and "continuous-picture".
        parameters.set("antibanding-values", "auto,50hz");
        parameters.set("effect-values", "none,mono");
        parameters.set("focus-mode-values", "auto,continuous-picture");
        parameters.set("whitebalance-values", "auto,daylight");
        parameters.set("auto-exposure-lock-supported", "true");
        camera.setParameters(parameters);
        // The camera is released before the screen is built. The test relies on the shadow keeping
        // the parameters set above for the pane to read.
        camera.release();

        ActivityPreferencesLaser activity = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        PreferenceFragment pane = pane(activity, 2);
        ListPreference focus = (ListPreference) pane.findPreference(key(R.string.key_cam_focus_mode));
        assertArrayEquals(new CharSequence[]{"auto", "continuous-picture"}, focus.getEntryValues());
        // The focus row is expected to start on continuous-picture.
        assertEquals("continuous-picture", focus.getValue());
        // no scene modes and no white balance lock on this camera
        assertFalse(pane.findPreference(key(R.string.key_cam_scene_mode)).isEnabled());
        assertFalse(pane.findPreference(key(R.string.key_cam_auto_white_balance_lock)).isEnabled());
        // The auto exposure lock row is enabled because the parameters mark that lock as
        // supported.
        assertTrue(pane.findPreference(key(R.string.key_cam_auto_exposure_lock)).isEnabled());

        // Entry 1 of the white balance list is "daylight", the second of the two values set above.
        choose(pane, R.string.key_cam_white_balance, 1);
        assertEquals("daylight", prefs.getString(key(R.string.key_cam_white_balance), null));
        assertEquals("daylight", pane.findPreference(key(R.string.key_cam_white_balance)).getSummary());
    }

    @Test
    public void cameraPane_staysEmptyWhenThePermissionIsRefused() {
        ActivityPreferencesLaser activity = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        PreferenceFragment pane = pane(activity, 2);
        // The permission was never granted, so opening the camera pane asks for CAMERA.
        // Robolectric records that request as an activity started for result, carrying the
        // permission names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA},
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // The reply carries PERMISSION_DENIED in the results extra, which the pane receives as a
        // refusal.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent(request.intent)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
        // After the refusal the pane never gets a preference screen, so none of the camera rows
        // exist.
        assertNull(pane.getPreferenceScreen());
    }

    @Test
    @Config(shadows = ShadowGLES20.class)
    public void angleMeterSettings_twoDigitsAndBubbleStartReachTheAngleMeter() {
        ActivityController<ActivityPreferencesGeneral> settings = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup();
        // Entry 2 of the decimal digits list and entry 1 of the start mode list are stored.
        // Pressing up and destroying the screen then close it before the main activity starts.
        choose(general(settings.get()), R.string.key_angle_meter_decimal_digit, 2);
        choose(general(settings.get()), R.string.key_angle_meter_start_mode, 1);
        pressUp(settings.get());
        settings.pause().stop().destroy();

        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A gravity sensor is registered so the angle meter has a sensor to listen to.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensorManager).addSensor(gravity);
        DatabaseManager db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
        // Clearing the bubble table makes the quick-saved record the one at index 0.
        db.deleteAllAnglemeterBubble();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        FragmentAnglemeter fragment = (FragmentAnglemeter) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A 720 by 1280 surface and two frames let the view start and apply the stored start mode,
        // which the test expects to be the bubble mode.
        GpuFrames.surface(720, 1280);
        GpuFrames.draw(2);
        assertEquals(AngleMeterView.MODE_BUBBLE, ((AngleMeterView) fragment.getApplicationListener()).modeMeasurement);

        // With z = 9.81 × 0.99 ≈ 9.712, x = z·tan(3.456°) ≈ 0.587 and y = 0, the tilt atan(x / z)
        // is 3.456°. The test expects it saved as 3.46, within 1e-4.
        double z = 9.81 * 0.99;
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{(float) (z * Math.tan(Math.toRadians(3.456))), 0, (float) z}).build());
        // Sixty frames pass after the event so the view can take in the reading before the quick
        // save.
        GpuFrames.draw(60);
        main.findViewById(R.id.fabQuickSave).performClick();
        idle();
        assertEquals(3.46, db.getAllAnglemeterBubble().get(0).getAngleHorizontal(), 1e-4);
    }

    @Test
    public void generalScreen_storedFolderIsShownAndKeptOnCancel_otherOptionsLockTheFolderRow() {
        // Stores a custom export folder and image option "2", with a tree also left in the image
        // URI.
        prefs.edit().putString(key(R.string.key_file_path_save_option), "1").putString(key(R.string.key_file_save_uri), TREE.toString())
                .putString(key(R.string.key_image_save_option), "2").putString(key(R.string.key_image_save_uri), TREE.toString()).commit();
        ActivityController<ActivityPreferencesGeneral> controller = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup();
        PreferenceFragment fragment = general(controller.get());
        Preference file = fragment.findPreference(key(R.string.key_file_save_uri));
        assertTrue(file.isEnabled());
        assertEquals(TREE.getPath(), file.getSummary());
        // Image option "2" is summarised as "Pictures folder".
        assertEquals("Pictures folder", fragment.findPreference(key(R.string.key_image_save_option)).getSummary());

        tap(fragment, R.string.key_image_save_uri);
        // Option "2" locks the image folder row, so tapping it starts no picker.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        tap(fragment, R.string.key_file_save_uri);
        answerPicker(controller.get(), null);
        // Cancelling while a folder is already stored shows no warning.
        assertNull(ShadowToast.getLatestToast());

        controller.pause().stop().destroy();
        // Destroying the screen keeps the stored export folder, but because image option "2" is
        // not custom, the image URI is cleared.
        assertEquals(TREE.toString(), prefs.getString(key(R.string.key_file_save_uri), null));
        assertEquals("2", prefs.getString(key(R.string.key_image_save_option), null));
        assertEquals("", prefs.getString(key(R.string.key_image_save_uri), null));
    }

    @Test
    public void photoPane_leavingWithAnotherOptionClearsTheStoredFolder() {
        prefs.edit().putString(key(R.string.key_image_save_option), "3").putString(key(R.string.key_image_save_uri), TREE.toString()).commit();
        ActivityController<ActivityPreferencesLaser> controller = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup();
        PreferenceFragment photo = pane(controller.get(), 1);
        assertEquals(TREE.getPath(), photo.findPreference(key(R.string.key_image_save_uri)).getSummary());
        // Entry 1 disables the folder row. Pausing the screen alone is enough to store the option
        // and clear the URI.
        choose(photo, R.string.key_image_save_option, 1);
        assertFalse(photo.findPreference(key(R.string.key_image_save_uri)).isEnabled());
        controller.pause();
        assertEquals("1", prefs.getString(key(R.string.key_image_save_option), null));
        assertEquals("", prefs.getString(key(R.string.key_image_save_uri), null));
    }

    @Test
    public void screensRestoredInANewProcessShowTheStoredFolder() {
        prefs.edit().putString(key(R.string.key_file_path_save_option), "1").putString(key(R.string.key_file_save_uri), TREE.toString())
                .putString(key(R.string.key_image_save_option), "3").putString(key(R.string.key_image_save_uri), TREE.toString()).commit();
        Bundle generalState = new Bundle();
        // The state saved here, with the photo pane open on the laser screen, is what the
        // recreated screens below start from.
        Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup().saveInstanceState(generalState).pause().stop().destroy();
        ActivityController<ActivityPreferencesLaser> laser = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup();
        pane(laser.get(), 1);
        Bundle laserState = new Bundle();
        laser.saveInstanceState(laserState).pause().stop().destroy();

        // a new process starts with the screens' static fields unset
        ReflectionHelpers.setStaticField(ActivityPreferencesGeneral.class, "mSharedPreferences", null);
        ReflectionHelpers.setStaticField(ActivityPreferencesLaser.class, "mSharedPreferences", null);
        // Both screens are rebuilt from their saved bundles and must show the stored folder in the
        // summary again.
        Activity general = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup(generalState).get();
        assertEquals(TREE.getPath(), general(general).findPreference(key(R.string.key_file_save_uri)).getSummary());
        List<Fragment> fragments = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup(laserState).get().getFragmentManager().getFragments();
        // The restored photo pane is the newest fragment, as in pane.
        PreferenceFragment photo = (PreferenceFragment) fragments.get(fragments.size() - 1);
        assertTrue(photo instanceof ActivityPreferencesLaser.PhotoPreferenceFragment);
        assertEquals(TREE.getPath(), photo.findPreference(key(R.string.key_image_save_uri)).getSummary());
    }

    @Test
    public void upArrow_closesEachScreen() {
        Activity general = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup().get();
        // Pressing up is expected to finish each screen.
        pressUp(general);
        assertTrue(general.isFinishing());
        Activity laser = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup().get();
        pressUp(laser);
        assertTrue(laser.isFinishing());
    }
}
