/*
 * libGDX game root that holds the settings and shared resources its screens read. The constructor
 * stores the Android collaborators and opens the database. It then reads preferences into
 * protected fields and replaces static labels with localized strings. create loads assets, builds
 * a camera, viewport and batch on a world 1280 units wide, and shows ScreenLaserLevel. pause
 * closes the database; resume reopens it and rereads settings before the screen resumes.
 */
package com.dalsatec.tools.laserlevel.libgdx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.libs.sensors.SensorController;
import com.dalsatec.admanager.AdManager;
import com.dalsatec.anglemeter.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.tools.laserlevel.camera.DeviceCameraControl;
import com.dalsatec.tools.laserlevel.ui.AssetManager;

public class LibGDXMain extends Game {
    /**
     * Virtual world size, set in create from the device's aspect ratio and 0 before that.
     * ActorDraggableCircle reads the width to tell the screen halves apart.
     */
    protected static float SCREEN_WIDTH;
    protected static float SCREEN_HEIGHT;
    protected OrthographicCamera camera;

    protected SpriteBatch batch;

    protected String levelingStyle = "None";
    protected String dateFormatString = "EEE, MMM d, yyyy z HH:mm:ss";
    protected String styleDisplayBackground = "0";
    protected boolean isFontCenterEnabled = false;
    protected boolean isDateEnabled = true;

    protected Context context;
    private SharedPreferences mSharedPreferences;
    protected DatabaseManager mDatabaseManager;
    protected SensorController sensorController;
    protected boolean isQuickSave = false;
    protected Viewport viewport;
    protected boolean isAlertEnabled;
    protected Color colorText;
    protected boolean isSoundPlay = true;
    protected boolean isCompassEnabled = true;
    protected boolean isLocationEnabled = true;
    protected float angleCalibrationRoll = 0f;
    protected float angleCalibrationPitch = 0f;

    protected AdManager adManager;

    protected final Color RED_TRANSLUCENT = new Color(1f, 0, 0, 0.5f);

    protected int decimalDigit = 0;

    protected boolean isAngleIndicatorEnabled = false;

    protected int buttonOpacity = 80;
    protected int linesAxis = 3;
    protected int linesMeasurement = 3;

    /**
     * English defaults. The constructor replaces the first five with localized strings; the last
     * two keep these values.
     */
    protected static String stringNoAddress = "No address info available";
    protected static String stringAzimuth = "Azimuth";
    protected static String stringBearing = "Bearing";
    protected static String stringPitch = "Pitch";
    protected static String stringRoll = "Roll";

    protected static String stringLaserLevelMeasurement = "Laser Level Measurement";
    protected static String stringAngleMeasurement = "Angle Measurement";

    protected final DeviceCameraControl deviceCameraControl;


    public LibGDXMain(Context context, DeviceCameraControl deviceCameraControl, AdManager adManager, SensorController sensorController) {
        super();

        this.context = context;
        this.deviceCameraControl = deviceCameraControl;
        this.adManager = adManager;
        this.sensorController = sensorController;

        mDatabaseManager = DatabaseManager.getDatabaseManager(context);
        // Opened here and on resume, closed on pause and dispose.
        mDatabaseManager.openDatabase();

        // Must run after context is assigned, since getStringFromResources reads that field.
        getSettings(context);

        setButtonStringLocalication(context);
    }

    private void setButtonStringLocalication(Context context) {
        stringNoAddress = context.getString(R.string.location_address_unavailable);
        stringAzimuth = context.getString(R.string.measurement_azimuth);
        stringBearing = context.getString(R.string.measurement_bearing);
        stringPitch = context.getString(R.string.measurement_pitch);
        stringRoll = context.getString(R.string.measurement_roll);
    }


    /**
     * Reads each preference into its field; a key that is absent yields the given default. The
     * constructor and resume both call it, so changed preferences take effect on return to the
     * app.
     */
    private void getSettings(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        angleCalibrationRoll = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_roll), 0f);
        angleCalibrationPitch = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_pitch), 0f);

        isFontCenterEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_display_font_center), false);
        isQuickSave = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_save_quick), true);
        isCompassEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_compass), true);
        dateFormatString = mSharedPreferences.getString(getStringFromResources(R.string.key_display_date_format), dateFormatString);
        isSoundPlay = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_sounds), true);
        isDateEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_date_enabled), true);
        isLocationEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_location), true);
        isAngleIndicatorEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_display_angle_indicator), true);
        styleDisplayBackground = mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_style), "0");

        // Refreshes levelingStyle from the same preferences.
        getLevelingStyle();

        colorText = new Color(Color.YELLOW);
        // default text color is yellow (RGB888)
        int colorValue = mSharedPreferences.getInt(getStringFromResources(R.string.key_laser_level_display_text_color), 0xFFFF00);
        // The stored int is 0xRRGGBB. For example, 0xFF0000 gives red, and alpha stays 1 from the
        // yellow copy.
        Color.rgb888ToColor(colorText, colorValue);


        // One try covers all three values, so a non-number in any of them resets all three, even
        // those already parsed. A stored opacity of "abc" leaves lines at 3 and opacity at 80.
        try {
            buttonOpacity = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_button_opacity), "80"));
            linesAxis = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_laser_lines_axis), "3"));
            linesMeasurement = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_laser_lines_measurement), "3"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            linesAxis = 3;
            linesMeasurement = 3;
            buttonOpacity = 80;
        }

        String digitsString = mSharedPreferences.getString(getStringFromResources(R.string.key_laser_decimal_digits), "0");

        // A separate try, so a bad digit count resets only decimalDigit.
        try {
            decimalDigit = Integer.parseInt(digitsString);
        } catch (NumberFormatException e) {
            decimalDigit = 0;
        }

    }

    /**
     * Reads the preference on every call and updates the field, so mSharedPreferences must already
     * be set by getSettings.
     */
    public String getLevelingStyle() {
        levelingStyle = mSharedPreferences.getString(getStringFromResources(R.string.key_display_leveling), "None");
        return levelingStyle;

    }

    private String getStringFromResources(int resourceId) {
        return context.getResources().getString(resourceId);
    }

    public void create() {
        AssetManager.load();

        setCameraViewportBatch();

        setScreen(new ScreenLaserLevel(this));
    }

    private void setCameraViewportBatch() {

        SCREEN_WIDTH = Gdx.graphics.getWidth();

        SCREEN_HEIGHT = Gdx.graphics.getHeight();

        // Keeps the device's aspect ratio with the width fixed at 1280. For example, a 1920 by
        // 1080 screen gives a ratio of 1.777 and a height of 720.
        float screenRatio = SCREEN_WIDTH/SCREEN_HEIGHT;
        SCREEN_WIDTH = 1280;
        SCREEN_HEIGHT = SCREEN_WIDTH / screenRatio;

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        viewport = new StretchViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);
        viewport.apply();

        // Centres the camera so world (0,0) is the lower-left corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        batch = new SpriteBatch();
        // The batch takes a copy of the matrix now, so later camera changes need it set again.
        batch.setProjectionMatrix(camera.combined);
    }

    public void render () {
        super.render();

    }

    public void resize(int width, int height) {
        // Stretches the fixed world over the new size, which distorts it if the aspect ratio
        // differs from the one at create.
        viewport.update(width, height);
    }


    public void pause() {
        super.pause();
        // Runs after super.pause, so the screen pauses while the database is still open.
        mDatabaseManager.closeDatabase();
    }

    @Override
    public void resume() {
        // Database and settings are ready before super.resume passes resume on to the screen.
        mDatabaseManager.openDatabase();

        getSettings(context);

        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
        mDatabaseManager.closeDatabase();

        if (batch != null) {
            batch.dispose();
            // Nulled so that a repeated dispose skips the batch.
            batch = null;
        }

        AssetManager.dispose();
    }

    /**
     * Saves only if preferences are loaded, and commit writes synchronously. The calibration
     * fields are not changed here, so the new values apply when getSettings next runs, such as on
     * resume.
     */
    public void saveCalibrationAngle(float roll, float pitch) {
        SharedPreferences.Editor editor;
        if(mSharedPreferences != null) {
            editor = mSharedPreferences.edit();

            editor.putFloat(context.getString(R.string.key_calibration_roll), roll);
            editor.putFloat(context.getString(R.string.key_calibration_pitch), pitch);

            editor.commit();
        }
    }

}
