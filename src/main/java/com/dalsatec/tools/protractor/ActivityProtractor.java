/*
 * Shows a protractor drawn over a live camera preview, feeding sensor readings into the
 * ProtractorView and letting floating buttons toggle the camera, switch mode, rotate and save a
 * reading. getSettings runs in onCreate before views exist, so it only fills fields, and again in
 * onResume, when it also pushes colour and camera state into the bound views. The camera goes
 * through the CameraManager singleton: startPreview opens the driver at once if the surface
 * exists, otherwise it registers this activity as the SurfaceHolder callback so surfaceCreated
 * opens it, and onPause closes it again. A save either inserts straight into the database or hands
 * angle, pitch and roll to the record screen.
 */
package com.dalsatec.tools.protractor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.libs.sensors.SensorController;
import com.dalsatec.anglemeter.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.record.ActivityRecordProtractor;
import com.dalsatec.tools.protractor.camera.CameraManager;
import com.dalsatec.tools.protractor.view.ProtractorView;

import java.io.IOException;

/**
 * Receives surface lifecycle callbacks for the preview and touch and double-tap callbacks from the
 * protractor view; both are registered from onResume or startPreview.
 */
public class ActivityProtractor extends AppCompatActivity
        implements SurfaceHolder.Callback, ProtractorView.OnProtroctorTouchListener {

    private DrawerLayout mDrawerLayout;

    private RelativeLayout layoutContainer;

    private ProtractorView mProtractorView;

    private SensorController mSensorController;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabRotate, fabMode, fabOpenCamera, fabSave;

    private DatabaseManager mDatabaseManager;
    private SharedPreferences mSharedPreferences;

    /**
     * Starts true and can only be cleared, because getSettings ANDs it with the stored flag.
     */
    private boolean isFirstStart = true;
    private boolean isQuickSave = false;

    /**
     * Held only in memory, never read from preferences, so each new activity instance starts with
     * the camera on.
     */
    private boolean isOpenCamera = true;
    private boolean isFullScreen = false;

    /**
     * Default when no colour is stored; as an Android colour int its alpha byte is zero, so it is
     * fully transparent.
     */
    private int colorBackground = 0xffffff;

    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview uses it to choose
     * between opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;

    private Camera camera;

    /**
     * When the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before setContentView, so the view fields are still null and only the flags are
        // read; hideSystemUI needs isFullScreen set first.
        getSettings();
        hideSystemUI(isFullScreen);

        setContentView(R.layout.activity_protractor);

        // Must precede addListeners, which calls setOnClickListener on these buttons.
        bindViews();

        mSensorController = new SensorController(getApplicationContext());

        addListeners();

        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Initialises the singleton before any CameraManager.get() in startPreview, stopPreview or
        // onDestroy.
        CameraManager.init(getApplication());
        hasSurface = false;
    }

    /**
     * layout-activity_protractor中的视图绑定控件
     */
    private void bindViews() {

        mDrawerLayout = findViewById(R.id.drawer_layout);

        layoutContainer = findViewById(R.id.layout_main_container);

        mProtractorView = findViewById(R.id.protractorView);

        fabMenu = findViewById(R.id.fabMenu);
        fabMenu.setClosedOnTouchOutside(true);
        fabSave = findViewById(R.id.fabSave);
        fabRotate = findViewById(R.id.fabRotate);
        fabMode = findViewById(R.id.fabMode);
        fabOpenCamera = findViewById(R.id.fabOpenCamera);

    }
    /**
     * 从SharedPreferences中获取相关的设置.
     */
    private void getSettings() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key defaults to true, so a fresh install counts as a first start.
        isFirstStart = isFirstStart && mSharedPreferences.getBoolean(getResources().getString(R.string.key_protractor_first_start), true);
        isFullScreen = mSharedPreferences.getBoolean(getString(R.string.key_protractor_display_fullscreen), false);

        isQuickSave = mSharedPreferences.getBoolean(getString(R.string.key_protractor_save_quick), true);

        colorBackground = mSharedPreferences.getInt(getString(R.string.key_protractor_color_background), colorBackground);

        // Null when called from onCreate; the colour is applied on the onResume call instead.
        if (layoutContainer != null) {
            layoutContainer.setBackgroundColor(colorBackground);
        }

        if (mProtractorView != null) {
            mProtractorView.getProtractorSettings();

            // Pushes the in-memory camera toggle to the view after it re-reads its own settings.
            mProtractorView.isCameraOn = isOpenCamera;
        }

    }

    /**
     * 在初开启Activity，以及单击布局到界面时，绑定传感器监听器并重新获取资源设置.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mSensorController != null) {
            mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);

            // The protractor view itself is the sensor listener, so readings reach it without
            // passing through this activity.
            mSensorController.setSensorEventChangeListener(mProtractorView);
            // Turns on the controller's rotation-angle calculation for this session.
            mSensorController.isCalculateRotationAngles = true;

            // Copies which sensors the controller reports, after it has been resumed, so the view
            // knows which sources it may use.
            mProtractorView.hasRotationVectorSensor = mSensorController.hasRotationVector;
            mProtractorView.hasMFSensor = mSensorController.hasMagFieldSensor;
        }

        // This rereads the first-start flag from preferences, but a flag already cleared in memory
        // stays cleared, so a resume before the usage dialog is dismissed shows no second one.
        getSettings();
        hideSystemUI(isFullScreen);

        if (mProtractorView != null) {
            // Registered here and cleared in onPause, so touch callbacks only arrive while the
            // activity is resumed.
            mProtractorView.setOnProtractorTouchListener(this);
        }


        startPreview();

        // The preference is written only when the dialog is dismissed, so if the process dies
        // while it is open, the next launch shows it again.
        if (isFirstStart) {
            isFirstStart = false;
            AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
            customizeDialog.setView(R.layout.fragment_info_usage_protractor);
            final AlertDialog dialog = customizeDialog.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(getString(R.string.key_protractor_first_start), false);
                    editor.apply();
                }
            });
            dialog.show();
        }

    }

    /**
     * 当退出Activity或是切换到另外的Activity时解绑传感器监听器.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorController != null) {
            mSensorController.onPause();
        }

        // The camera is stopped and released on every pause; startPreview in onResume opens it
        // again.
        stopPreview();

        if (mProtractorView != null) {
            mProtractorView.setOnProtractorTouchListener(null);
        }
    }



    @Override
    protected void onDestroy() {
        CameraManager.get().stopPreview();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Opens the driver once per surface lifetime, even if the callback was added more than
        // once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes the next startPreview wait for surfaceCreated instead of opening
        // the camera on a dead surface.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Off hides the preview surface and releases the camera; on shows it and goes through
     * startPreview, which opens the camera now or after the surface is created.
     */
    private void toggleCamera(boolean on) {
        if (on) {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            startPreview();
        } else {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.INVISIBLE);
            }
            stopPreview();
        }
    }

    /**
     * Any IOException or RuntimeException from opening the driver ends in a toast; the activity
     * keeps running without a preview.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            Toast.makeText(this, R.string.toast_error_camera, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException re) {
            Toast.makeText(this, R.string.toast_error_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        // Looks the view up on every call and stores it, which also gives toggleCamera its
        // reference.
        surfaceView = findViewById(R.id.surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    private void stopPreview() {
        // Preview is stopped before the driver is closed.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    private void addListeners() {

        fabOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                // The label names the action of the next tap: starting from true, the first tap
                // gives false, labels the button camera_on and stops the preview.
                isOpenCamera = !isOpenCamera;
                if (isOpenCamera) {
                    fabOpenCamera.setLabelText(getString(R.string.protractor_camera_off));
                } else {
                    fabOpenCamera.setLabelText(getString(R.string.protractor_camera_on));
                }
                toggleCamera(isOpenCamera);
                mProtractorView.isCameraOn = isOpenCamera;
                // isCameraOn is set before the view refreshes its settings.
                mProtractorView.getProtractorSettings();
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                if (isQuickSave) {
                    quickSave();
                } else {
                    save();
                }
            }

            // Writes nothing itself; the record screen receives the three values as extras under
            // the keys Angle, Pitch and Roll.
            private void save() {
                Intent intent = new Intent(ActivityProtractor.this, ActivityRecordProtractor.class);
                intent.putExtra("Angle", mProtractorView.angleDisplay);
                intent.putExtra("Pitch", mProtractorView.pitch);
                intent.putExtra("Roll", mProtractorView.roll);
                startActivity(intent);
            }

            private void quickSave() {

                MeasurementProtractor mProtractor = new MeasurementProtractor();

                // The timestamp is epoch milliseconds from the system clock; title and note come
                // from string resources.
                mProtractor.setDate(System.currentTimeMillis());

                mProtractor.setTitle(getString(R.string.measurement_protractor_measurement));
                mProtractor.setNote(getString(R.string.measurement_note));
                mProtractor.setUnit("°");

                mProtractor.setAngle(mProtractorView.angleDisplay);
                mProtractor.setPitch(mProtractorView.pitch);
                mProtractor.setRoll(mProtractorView.roll);

                // A result of -1 is taken as a failed insert; any other value counts as success.
                long insertResult = mDatabaseManager.insertProtractorAngle(mProtractor);

                // The database is closed after every quick save, before the result is checked.
                mDatabaseManager.closeDatabase();

                if (insertResult == -1) {
                    Toast.makeText(ActivityProtractor.this, R.string.measurement_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityProtractor.this, R.string.measurement_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fabRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation can only flip in touch mode; in plumb mode this button is also
                // hidden and disabled.
                if (mProtractorView.mode == ProtractorView.MODE_TOUCH) {
                    mProtractorView.isDownwardProtractor = !mProtractorView.isDownwardProtractor;
                    // The frame is rebuilt for the new orientation before invalidate forces a
                    // redraw.
                    mProtractorView.setUpProtractorFrame();
                    mProtractorView.invalidate();
                }
                fabMenu.close(true);
            }
        });

        fabMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProtractorView.mode == ProtractorView.MODE_TOUCH) {
                    mProtractorView.mode = ProtractorView.MODE_PLUMB;
                    // Plumb mode always draws the downward protractor; switching back to touch
                    // leaves it downward until the rotate button is used.
                    mProtractorView.isDownwardProtractor = true;
                    fabRotate.setVisibility(View.INVISIBLE);
                    fabRotate.setEnabled(false);
                    Toast.makeText(ActivityProtractor.this, R.string.protractor_mode_plumb, Toast.LENGTH_SHORT).show();
                } else {
                    mProtractorView.mode = ProtractorView.MODE_TOUCH;
                    fabRotate.setVisibility(View.VISIBLE);
                    fabRotate.setEnabled(true);
                    Toast.makeText(ActivityProtractor.this, R.string.protractor_mode_touch, Toast.LENGTH_SHORT).show();
                }
                // Both branches rebuild the frame, since the mode changes how it is laid out.
                mProtractorView.setUpProtractorFrame();
                mProtractorView.invalidate();
                fabMenu.close(true);
            }
        });
    }


    /**
     * 若设置为全屏，隐藏状态栏及导航栏.
     *
     * @param enable 全屏设置.
     */
    public void hideSystemUI(boolean enable) {
        final int systemUIVisibility;
        // Both branches hide the status bar and lay content out behind it; only the fullscreen
        // setting also hides the navigation bar.
        if (enable) {
            systemUIVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
        } else {
            systemUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied each time the window regains focus, so the bars hide again after a dialog or a
        // swipe brings them back.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI(isFullScreen);
        }
    }


    @Override
    public void onTouch() {
        // Any touch on the protractor closes an open menu at once, without animation.
        if (fabMenu.isOpened()) {
            fabMenu.close(false);
        }
    }

    @Override
    public void onDoubleTap() {
        // A double tap toggles the whole menu between visible and invisible; an open menu is
        // closed first so it is not left open while hidden. A GONE menu matches neither branch and
        // is left as is.
        if (fabMenu.getVisibility() == View.VISIBLE) {
            if (fabMenu.isOpened()) {
                fabMenu.close(false);
            }
            fabMenu.setVisibility(View.INVISIBLE);
        } else if (fabMenu.getVisibility() == View.INVISIBLE) {
            fabMenu.setVisibility(View.VISIBLE);
        }
    }
}
