package com.dalsatec.tools.compass;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.libs.permissions.PermissionsUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Config;
import com.dalsatec.tools.compass.camera.CameraPreviewLayer;
import com.dalsatec.tools.compass.camera.CameraUtil;
import com.dalsatec.tools.compass.math.Matrix4;
import com.dalsatec.tools.compass.rotation.CustomSensorListener;
import com.dalsatec.tools.compass.rotation.RotationUpdateDelegate;
import com.dalsatec.tools.compass.rotation.RotationVectorListener;
import com.dalsatec.tools.compass.verticalseekbar.VerticalSeekBar;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Activity that draws a compass overlay over an optional back-camera preview, driven by
 * rotation-matrix callbacks and camera field-of-view callbacks.
 */
public class ActivityCompassAR extends AppCompatActivity implements RotationUpdateDelegate, CameraPreviewLayer.FOVUpdateDelegate{
    private static final String TAG = "RotationVectorCompass";
    private static final boolean FLAG_DEBUG = true;

    private SensorManager mSensorManager;
    private Matrix4 mRotationMatrix = new Matrix4();

    /**
     * TextViews for sensor values and compass readings
     */
    private TextView tvAzimuth, tvPitch, tvRoll, tvMagField, tvSensorAccuracy,
            tvTemperature, tvLight, tvPressure, tvHumidty;

    private boolean isTempSensorAvilable, isLightSensorAvilable, isPressureSensorAvilable, isHumidtySensorAvilable;
    private CustomSensorListener mSensorListener;
    private RotationVectorListener mRotationVector;
    private boolean mUseRotationVector = true;
    private boolean mUseGravitySensor = false;


    private RelativeLayout layoutContainer;
    private OverlayView mOverlayView;

    /** Menu button for camera **/
    private ImageButton ibCam;
    /** Menu button for camera flash */
    private ImageButton ibCamFlash;
    /** Menu button for switching projection */
    private ImageButton ibProjection;
    /** Menu button for maps */
    private ImageButton ibMap;
    /** Menu button to switch between sensor usage algorithms */
    private ImageButton ibCalibrate;

    /**
     * Orthographic scale range; the slider's 0 to 1000 progress maps linearly onto it, so progress
     * 0 gives 0.25 and progress 1000 gives 3.0.
     */
    private static final float MIN_ORTHO_SCALE = 0.25f;
    private static final float MAX_ORTHO_SCALE = 3.0f;

    private int mDisplayRotation = 0;

    // variables for camera
    private static final float MIN_FOV = 30.0f;
    /**
     * Perspective FOV range in degrees; slider progress 500 maps to 30 + 0.5 * 90 = 75 degrees.
     */
    private static final float MAX_FOV = 120.0f;


    private LinearLayout mCameraViewHolder;
    private CameraPreviewLayer mPreview;
    private RelativeLayout.LayoutParams mCameraViewLayoutParams;


    private Camera mCamera;
    private int mNumCameras;

    private static final float DEFAULT_FOV = 120.0f;
    /**
     * Starting orthographic scale; with the default range this puts the slider at (0.45 - 0.25) /
     * 2.75 * 1000, about 72.
     */
    private static final float DEFAULT_SCALE = 0.45f;
    private float mFOV = DEFAULT_FOV;
    private float mOrthographicScale = DEFAULT_SCALE;

    /** The slider to be used to zoom in and out or change FOV */
    private VerticalSeekBar mScaleAndFOVSlider = null;

    /**
     * True is the camera preview is on, false otherwise
     */
    private boolean mCameraOn = false;

    /**
     *  True if the flash is on, false otherwise
     */
    private boolean mFlashOn = false;

    /** The camera and torch states at the last pause, which stopCamera clears */
    private boolean mCameraWasOn = false, mFlashWasOn = false;

    /**
     * An index specifying the currently-used camera.
     *
     * The device may have multiple cameras.  A device's primary camera faces away from
     * the user, and often has a flash.  This is the index of the default camera.  If
     * it's set to "-1" no such camera is available and the camera should not be used.
     */
    private int mDefaultCameraID = -1;

    /**
     *  True if using Perspective Projection, false otherwise
     */
    private boolean mPerspectiveProjection = false;

    /**
     * Request codes used to tell, in onRequestPermissionsResult, whether the camera or the flash
     * should be started once permission is granted.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_FLASHLIGHT = 1;

    private float[] orientation = new float[3];

    /**
     * Accuracy level 0 to 3, as read from the active listener; it starts at 3, so "High" shows
     * until the first update.
     */
    private int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    private DecimalFormat decimalFormat;

    private double azimuth = 0;
    private String bearing = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; requesting a window feature after the content is set
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // To determine the phone orientation and rotation
        mDisplayRotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // Enable hardware acceleration for the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The content view must exist before setCompassOverlay, bindViews and setCamera look up
        // their views.
        setContentView(R.layout.activity_compass_ar);
        setSensors();
        setUpAds();

        // Must precede bindViews, since the seek bar listener and the projection button use
        // mOverlayView.
        setCompassOverlay();


        bindViews();
        setCamera();

        // initialize to 1 fraction digit
        decimalFormat = new DecimalFormat("##0.0");

    }

    private void setUpAds() {

        int versionStatus = Config.VERSION_PREMIUM_STATUS;
    }



    /**
     * Determine sensor availability
     */
    private void setSensors() {
        // Availability flags decide which listener registerSensors attaches and which readings
        // updateViews shows.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Use the rotation vector sensor if it is available
        mUseRotationVector = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;

        // select gravity sensor or accelerometer
        mUseGravitySensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_GRAVITY) != null;

        // initialize sensors, if unavailable, the reading will always be 0.
        isTempSensorAvilable = mSensorManager
                .getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null;
        isLightSensorAvilable = mSensorManager
                .getDefaultSensor(Sensor.TYPE_LIGHT) != null;
        isHumidtySensorAvilable = mSensorManager
                .getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null;
        isPressureSensorAvilable = mSensorManager
                .getDefaultSensor(Sensor.TYPE_PRESSURE) != null;

        mSensorListener = new CustomSensorListener(this);
        mRotationVector = new RotationVectorListener(this);

    }


    @Override
    public void onRotationUpdate(float[] rotationMatrix) {

        // ROTATION_180 has no case and falls through unchanged, the same as ROTATION_0.
        switch (mDisplayRotation) {
            case Surface.ROTATION_0:
                // nothing to do
                break;
            case Surface.ROTATION_90:
                // Rotating the rotation matrix for landscape depending on the orientation of the device
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotationMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
                break;
        }

        // Every later orientation reading in updateCompassText is derived from this stored matrix.
        mRotationMatrix.set(rotationMatrix);

        if (mUseRotationVector) {
            accuracy = mRotationVector.sensorAccuracy;
        } else {
            accuracy = mSensorListener.sensorAccuracy;
        }

        updateViews();
    }

    @Override
    public void onFOVUpdate(int width, int height, float fov_h, float fov_v,
                            float adjusted_fov_h, float adjusted_fov_v) {
        log("adjusted FOV for " + width + " x " + height +
                " h: " + fov_h + " v: " + fov_v +
                " adjH: " + adjusted_fov_h + " adjV: " + adjusted_fov_v);

        if (width > height) {
            // landscape orientation, horizontal FOV is larger
            mFOV = adjusted_fov_h;
        } else {
            // portrait orientation, vertical FOV is larger
            mFOV = adjusted_fov_v;
        }

        mOverlayView.setFOV(mFOV);

        // The slider is moved only in perspective mode; in orthographic mode it represents scale
        // and must not be overwritten with a FOV value.
        if (mPerspectiveProjection) {
            // Maps the FOV back to progress, for example 120 degrees gives (120 - 30) / 90 * 1000
            // = 1000.
            mScaleAndFOVSlider.setProgress((int)(((mFOV - MIN_FOV) / (MAX_FOV-MIN_FOV))*1000));
        }
    }

    /**
     * Display the new values on the screen
     */
    protected void updateViews() {

        // update compass readings
        updateCompassText();

        updateCompassAccuracyText();

        // update sensor readings
        if (isTempSensorAvilable== true) {
            // Readings for sensors that are not present are never shown, so those text views keep
            // their layout text.
            tvTemperature.setText(mSensorListener.temperature + "° C");
        }
        if (isLightSensorAvilable == true) {
            tvLight.setText(mSensorListener.light + " lx");
        }
        if (isPressureSensorAvilable == true) {
            tvPressure.setText(decimalFormat.format(mSensorListener.pressure) + " hPa");
        }
        if (isHumidtySensorAvilable == true) {
            tvHumidty.setText(decimalFormat.format(mSensorListener.humidity) + "%");
        }
    }

    /**
     * Deduces and sets the accuracy status message of the compass
     */
    private void updateCompassAccuracyText() {
        // Values outside 0 to 3 match no case and leave the previous text and colour in place.
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                tvSensorAccuracy.setText("High");
                tvSensorAccuracy.setTextColor(Color.GREEN);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                tvSensorAccuracy.setText("Medium");
                tvSensorAccuracy.setTextColor(Color.YELLOW);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                tvSensorAccuracy.setText("Low");
                tvSensorAccuracy.setTextColor(Color.RED);
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                tvSensorAccuracy.setText("Unreliable");
                tvSensorAccuracy.setTextColor(Color.GRAY);
                break;
        }
    }

    /**
     * Deduces and sets the compass readings into the TextViews
     */
    private void updateCompassText() {
        // The overlay computes the derived orientation from the matrix, so it must be rotated
        // before its orientation array is read.
        mOverlayView.rotateView(mRotationMatrix);

        // Copied so the in-place pitch and roll edits below do not change the overlay's own array.
        orientation = mOverlayView.mDerivedDeviceOrientation.clone();

        // shift the pitch by 90 degrees
         orientation[1] = orientation [1] + 90;

        // set bearing readings
        tvPitch.setText(Math.round(orientation[1] * 10.0) / 10.0 + "°");

        // Folds roll into a 0 to 90 range per quarter, for example 120 becomes 30 and 300 becomes
        // 30. A value of 0 or one outside 0 to 360 is left unchanged.
        if (orientation[2] > 0.0f && orientation[2] <= 90.0f) {
            // top left quarter
            orientation[2] = 90.0f - orientation[2];
        } else if (orientation[2] > 90.0f && orientation[2] <= 180.0f) {
            // bottom left quarter
            orientation[2] = orientation[2] - 90.0f;
        } else if (orientation[2] > 180.0f && orientation[2] <= 270.0f) {
            // bottom right quarter
            orientation[2] = orientation[2] - 180.0f;
        } else if (orientation[2] > 270.0f && orientation[2] <= 360.0f) {
            // top right quarter
            orientation[2] = orientation[2] - 270.0f;
        }

        tvRoll.setText(Math.round(orientation[2] * 10.0) / 10.0 + "°");

        // Rounded to one decimal place before the bearing test, so a reading of 22.46 becomes 22.5
        // and is labelled NE.
        azimuth = Math.round(orientation[0] * 10.0) / 10.0;

        // Each 45 degree sector is centred on its direction; both the band below 22.5 and the one
        // from 337.5 upward map to N.
        if (azimuth < 22.5) {
            bearing = "N";
        } else if (azimuth >= 22.5
                && azimuth < 67.5) {
            bearing = "NE";
        } else if (azimuth >= 67.5
                && azimuth < 112.5) {
            bearing = "E";
        } else if (azimuth >= 112.5
                && azimuth < 157.5) {
            bearing = "SE";
        } else if (azimuth >= 157.5
                && azimuth < 202.5) {
            bearing = "S";
        } else if (azimuth >= 202.5
                && azimuth < 247.5) {
            bearing = "SW";
        } else if (azimuth >= 247.5
                && azimuth < 292.5) {
            bearing = "W";
        } else if (azimuth >= 292.5
                && azimuth < 337.5) {
            bearing = "NW";
        } else {
            bearing = "N";
        }

        tvAzimuth.setText(azimuth + "° " + bearing);
        tvMagField.setText(mSensorListener.magneticField + "μT");
        // Below 50 shows white, 50 up to 65 yellow and anything from 65 upward red.
        if (mSensorListener.magneticField < 50) {
            tvMagField.setTextColor(Color.WHITE);
        }
        else if ((mSensorListener.magneticField >= 50) && (mSensorListener.magneticField < 65)) {
            tvMagField.setTextColor(Color.YELLOW);
        }
        else {
            tvMagField.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the sensor listeners so they don't consume sensor readings
        // when we don't need them
        mSensorManager.unregisterListener(mSensorListener);
        if (mUseRotationVector) {
            mSensorManager.unregisterListener(mRotationVector);
        }

        // detach the camera from the img
        // and turn off the preview
        mCameraWasOn = mCameraOn;
        mFlashWasOn = mFlashOn;
        if (mCameraOn) {
            stopCamera();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the sensors again based on the current mode, including a mode the user toggled
        // before the pause.
        registerSensors(mUseRotationVector);

        // init the camera to ON
        if (mCameraWasOn) {
            startCamera();
            if (mFlashWasOn) {
                startCamFlash();
            }
        }
        // The projection button icon is refreshed from mPerspectiveProjection whenever the
        // activity resumes.
        changeProjectionButtonImage();
    }

    /**
     * If called with false: the sensor is registered based on the availability
     * of
     * gravity sensor. If unavailable it defaults to use accelerometer
     *
     * If called with true: the sensor is registered to use rotation vector sensor
     */
    private void registerSensors(boolean useRotationVector) {
        mSensorManager.unregisterListener(mSensorListener);
        mSensorManager.unregisterListener(mRotationVector);

        if (useRotationVector) {
            mSensorManager.registerListener(mRotationVector,
                    mSensorManager
                            .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            if (mUseGravitySensor) {
                mSensorManager.registerListener(mSensorListener, mSensorManager
                                .getDefaultSensor(Sensor.TYPE_GRAVITY),
                        SensorManager.SENSOR_DELAY_UI);
            } else {
                mSensorManager.registerListener(mSensorListener,
                        mSensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        }

        // The magnetometer, temperature, light, humidity and pressure sensors are always
        // registered on mSensorListener, whichever orientation source is active.
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);

        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_UI);
    }

    private void log(String message) {
        Log.e(TAG, message);
    }

    /**
     * Initialize the Camera
     */
    private void setCamera() {
        // get the number of cameras
        mNumCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < mNumCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // The first back camera, the one Camera.open() opens
                mDefaultCameraID = i;
                break;
            }
        }

        mCameraViewHolder = (LinearLayout) findViewById(R.id.cameraViewHolder);
    }

    /**
     * Bind the views in the layout with this script. Also define the
     * actions to perform on click of menu buttons
     */
    private void bindViews() {

        // Compass parameters
        tvAzimuth = (TextView) findViewById(R.id.tvAzimuth);
        tvPitch = (TextView) findViewById(R.id.tvPitch);
        tvRoll = (TextView) findViewById(R.id.tvRoll);
        tvMagField = (TextView) findViewById(R.id.tvMagField);
        tvSensorAccuracy = (TextView) findViewById(R.id.tvSensorAccuracy);

        // Sensors
        tvTemperature = (TextView) findViewById(R.id.tvTemperature);
        tvLight = (TextView) findViewById(R.id.tvLight);
        tvPressure = (TextView) findViewById(R.id.tvPressure);
        tvHumidty = (TextView) findViewById(R.id.tvHumidty);


        // FOV bar
        mScaleAndFOVSlider = (VerticalSeekBar) findViewById(R.id.fov_bar);
        mScaleAndFOVSlider.bringToFront();

        // Sets the slider to match the current mode's value, on the same 0 to 1000 scale used by
        // the listener below.
        mScaleAndFOVSlider.setProgress((int)(((mPerspectiveProjection)?
                (mFOV-MIN_FOV)/ (MAX_FOV-MIN_FOV):
                (mOrthographicScale-MIN_ORTHO_SCALE)/ (MAX_ORTHO_SCALE-MIN_ORTHO_SCALE))*1000));

        ibCam = (ImageButton) findViewById(R.id.ibCam);
        ibCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mimic a push button
                if (!mCameraOn) {
                    startCamera();
                } else {
                    stopCamera();
                }
            }
        });



        ibCamFlash = (ImageButton) findViewById(R.id.ibCamFlash);
        ibCamFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mimic a push button
                if (!mFlashOn) {
                    startCamFlash();
                } else {
                    stopCamFlash();
                }
            }
        });


        ibProjection = (ImageButton) findViewById(R.id.ibProjection);
        changeProjectionButtonImage();
        ibProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between perspective and orthographic projection
                mPerspectiveProjection = !mPerspectiveProjection;
                mOverlayView.setPerspectiveProjection(mPerspectiveProjection);

                // After the mode switches, the slider is moved to the new mode's stored value, so
                // the next drag continues from that value without a jump.
                mScaleAndFOVSlider.setProgress((int)(((mPerspectiveProjection)?
                        (mFOV-MIN_FOV)/ (MAX_FOV-MIN_FOV):
                        (mOrthographicScale-MIN_ORTHO_SCALE)/ (MAX_ORTHO_SCALE-MIN_ORTHO_SCALE))*1000));

                Toast.makeText(getApplicationContext(),
                        (mPerspectiveProjection) ?
                                "Perspective Projection" : "Orthographic Projection",
                        Toast.LENGTH_SHORT).show();

                changeProjectionButtonImage();
            }
        });




        ibMap = (ImageButton) findViewById(R.id.ibMap);
        ibMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.nav_under_development, Toast.LENGTH_SHORT).show();
            }
        });


        ibCalibrate = (ImageButton) findViewById(R.id.ibCalibrate);

        ibCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the orientation source at runtime and re-registers the sensors
                // immediately.
                mUseRotationVector = !mUseRotationVector;
                registerSensors(mUseRotationVector);
                Toast.makeText(getApplicationContext(),
                        (mUseRotationVector) ?
                                "Rotation Vector Sensor" : "Magnetometer/Accelerometer Sensors",
                        Toast.LENGTH_SHORT).show();
            }
        });



        mScaleAndFOVSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // From 0 to 1000
                if (mPerspectiveProjection) {
                    // perspective:
                    // field of view ranges from 30 degrees to 120 degrees
                    mFOV = (progress/1000.0f)*(MAX_FOV-MIN_FOV)+MIN_FOV;
                    mOverlayView.setFOV(mFOV);
                } else {
                    // orthographic:
                    mOrthographicScale = (progress/1000.0f)*(MAX_ORTHO_SCALE-MIN_ORTHO_SCALE)+MIN_ORTHO_SCALE;
                    mOverlayView.setOrthograhicScale(mOrthographicScale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * This function sets up the compass overlay
     */
    private void setCompassOverlay() {
        mOverlayView = (OverlayView) findViewById(R.id.rotateView2);
        mOverlayView.setPerspectiveProjection(mPerspectiveProjection);
        if (mPerspectiveProjection) {
            mOverlayView.setFOV(DEFAULT_FOV);
        } else {
            mOverlayView.setOrthograhicScale(mOrthographicScale);
        }
    }

    /**
     * Turns off the flash and the camera preview and releases the camera.
     */
    private void stopCamera() {


        if (mCamera != null) { //removing the android.hardware.Camera object;
            // Kill the flash if it is on
            stopCamFlash();
            // BEGIN nulling camera
            // detach the camera from the preview layer
            mPreview.setCamera(null);

            // Release the camera object so it doesn't hang around
            // after this activity is paused.
            mCamera.release();
            mCamera = null;

            mCameraViewHolder.removeView(mPreview);
            mPreview = null;
            // END nulling camera
            mCameraOn = false;
            ibCam.setBackgroundResource(R.drawable.translucent_rounded_rectangle);
        }
    }

    /**
     * Turns on a camera preview behind the overlay so that the camera image
     * appears as a background for the compass.
     */
    private void startCamera() {
        // Returns early if the camera is already open, so calling this twice adds no second
        // preview. Without camera permission it requests it and returns;
        // onRequestPermissionsResult then calls this again.
        if (mCamera != null) {
            return;
        }

        boolean permissionAvailable = (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
        if( !permissionAvailable ) {
            PermissionsUtils.requestCameraPermission(this, REQUEST_CAMERA);
            return;
        }

        // BEGIN start camera
        try {
            if (mDefaultCameraID != -1) {// -1 means no camera
                mCameraViewLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // Create our Preview view and set it as the content of
                // our activity.
                mPreview = new CameraPreviewLayer(this, this);
                PackageManager pm = this.getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    mPreview.setCanAutoFocus(true);
                } else {
                    mPreview.setCanAutoFocus(false);
                }
                mCameraViewHolder.addView(mPreview, mCameraViewLayoutParams);
                // BEGIN Camera
                mCamera = Camera.open();
                CameraUtil.setCameraDisplayOrientation(this, mDefaultCameraID, mCamera);
                // END Camera
                mPreview.setCamera(mCamera);

                mCameraOn = true;
                ibCam.setBackgroundResource(R.drawable.translucent_rounded_rectangle_green);
            }
        } catch (Exception e) {
            log("startCamera(): exception caught: " + e);
            // A camera that could not be opened leaves no preview behind
            if (mCamera == null) {
                mCameraViewHolder.removeView(mPreview);
                mPreview = null;
            }
        }
        // END camera
    }
    /**
     * The action performed when the "flashlightOn" button is checked
     *
     * The implementation below turns on the flashlight by making
     * the necessary camera parameter changes.
     */
    private void startCamFlash() {
        // BEGIN Camera

        boolean permissionAvailable = (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
        if( !permissionAvailable ) {
            PermissionsUtils.requestCameraPermission(this, REQUEST_FLASHLIGHT);
            return;
        }

        // start up the camera if necessary
        if (!mCameraOn) {
            startCamera();
        }
        if (mCamera == null) {
            return;
        }

        try //if flash state is off, turning it on
        {
            Camera.Parameters p = mCamera.getParameters();
            if (p != null) {
                List<String> flashModes = p.getSupportedFlashModes();
                if (flashModes == null) {
                    return;
                }
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(p);
                    mFlashOn = true;
                    ibCamFlash.setBackgroundResource(R.drawable.translucent_rounded_rectangle_green);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }



        // END Camera
    }



    /**
     * Function to set the flash OFF
     */
    private void stopCamFlash() {

        try {
            //Get camera parameters
            if (mCamera != null && mCameraOn) {
                Camera.Parameters p = mCamera.getParameters();
                if (p != null) {
                    List<String> flashModes = p.getSupportedFlashModes();
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(p);

                        mFlashOn = false;
                        ibCamFlash.setBackgroundResource(R.drawable.translucent_rounded_rectangle);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the system whenever a permission request completes
     * (e.g. user allows or denies, or cancels)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, meaning the request was cancelled, or a denial starts nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    startCamera();
                    break;
                case REQUEST_FLASHLIGHT:
                    startCamFlash();
                    break;
            }
        }
    }

    private void changeProjectionButtonImage() {
        if (mPerspectiveProjection) {
            ibProjection.setImageResource(R.drawable.ic_graphic_eq_white_24dp);
        } else {
            ibProjection.setImageResource(R.drawable.ic_public_white_24dp);
        }
    }
}
