/*
 * Shows a live camera preview with a translucent libGDX scene layered over it, keeps the screen on
 * and can hide the system bars. If camera permission is already held, onCreate builds the preview
 * at once. Otherwise it creates the camera controller and GL view first, then asks for permission
 * and finishes the activity if it is refused. onPause releases the camera and detaches both views,
 * and onResume rebuilds the preview and reattaches the GL view through refreshCameraView. The
 * camera controller calls back through startCameraPreview and stopCameraPreview, which rerun those
 * lifecycle methods.
 */
package com.dalsatec.tools.laserlevel;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.libs.permissions.PermissionsUtils;
import com.libs.sensors.SensorController;
import com.dalsatec.admanager.AdManager;
import com.dalsatec.anglemeter.R;
import com.dalsatec.tools.laserlevel.camera.AndroidDeviceCameraController;
import com.dalsatec.tools.laserlevel.camera.CameraSettings;
import com.dalsatec.tools.laserlevel.camera.CameraSurfaceView;
import com.dalsatec.tools.laserlevel.camera.DeviceCameraControl;
import com.dalsatec.tools.laserlevel.libgdx.LibGDXMain;

public class ActivityLaserLevel extends AndroidApplication implements AndroidDeviceCameraController.PreviewRefresher {

	private RelativeLayout layoutContainer;
	private SurfaceView mLibGDXView;
	private DeviceCameraControl	mCameraController;
	private FrameLayout preview;
	private CameraSurfaceView mCameraPreview;
	private CameraSettings mCameraSettings;
	private SensorController mSensorController;
	private SharedPreferences mSharedPreferences;
	/**
	 * Read from preferences in getSettings before each camera start and passed to
	 * setImageResolution.
	 */
	private boolean isImageHD = false;
	private AdManager mAdManager;
	private boolean isFullScreen = false;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Read again in onResume, so a changed setting takes effect when the activity returns.
		isFullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				getString(R.string.key_laser_level_display_full_screen),
				false
		);
		hideSystemUI(isFullScreen);
		setContentView(R.layout.activity_laser_level);
		mSensorController = new SensorController(ActivityLaserLevel.this);

		layoutContainer = (RelativeLayout) findViewById(R.id.layoutCamera);
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mCameraSettings = new CameraSettings();

		// With permission already held, initializePreview adds both views here, so the first
		// onResume finds mCameraPreview set and does nothing more.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			initializePreview();
		} else {
			// Built before the request so the GL scene can run without camera access;
			// initializePreview reuses both objects after a grant.
			mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
			setLibGDXSurfaceView();
			PermissionsUtils.checkMultiplePermissions(this);
		}
	}

	private void initializePreview() {
		getSettings();
		// After a grant, the controller and GL view made in onCreate are kept.
		if (mCameraController == null)
			mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
		mCameraController.setImageResolution(isImageHD);
		mCameraController.start();
		// The camera view is added to preview before the GL view, so the GL surface comes later in
		// the FrameLayout and, with setZOrderMediaOverlay, is drawn above the camera.
		setCameraView();
		if (mLibGDXView == null)
			setLibGDXSurfaceView();
	}

	private void getSettings() {
		isImageHD = mSharedPreferences.getBoolean(getResources().getString(R.string.key_image_resolution), false);
		mCameraSettings.getSettingsFromSharedPrefs(this);
	}

	private void setLibGDXSurfaceView() {
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		// Uses 8 bits per RGBA channel with 4x multisampling; the alpha channel, together with the
		// TRANSLUCENT holder format below, lets the camera image show through the GL scene.
		configuration.r = 8;
		configuration.g = 8;
		configuration.b = 8;
		configuration.a = 8;
		configuration.numSamples = 4;
		configuration.useAccelerometer = false;
		configuration.useCompass = false;
		mLibGDXView = (SurfaceView) initializeForView(new LibGDXMain(this, mCameraController, mAdManager, mSensorController),
				configuration);
		mLibGDXView.setZOrderMediaOverlay(true);
		preview.addView(mLibGDXView);
		if (graphics.getView() instanceof SurfaceView)
			((SurfaceView)graphics.getView()).getHolder().setFormat(PixelFormat.TRANSLUCENT);
		graphics.getView().setKeepScreenOn(true);

	}

	private void setCameraView() {
		// Both places that create mCameraController build an AndroidDeviceCameraController, so
		// these casts hold.
		mCameraPreview = new CameraSurfaceView(this, ((AndroidDeviceCameraController) mCameraController).mCamera);
		((AndroidDeviceCameraController) mCameraController).setCameraPreviewSurface(mCameraPreview);
		// Registers this activity so the controller can call startCameraPreview and
		// stopCameraPreview.
		mCameraController.setPreviewRefresher(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mCameraPreview.setLayoutParams(layoutParams);
		preview.addView(mCameraPreview);
	}

	public void post(Runnable action) {
		// Queues the action on the handler inherited from AndroidApplication.
		handler.post(action);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		isFullScreen = sp.getBoolean(getString(R.string.key_laser_level_display_full_screen), false);
		hideSystemUI(isFullScreen);
		refreshCameraView();
		mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
	}

	private void refreshCameraView() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// A null preview here means onPause tore down the views, so the camera is restarted and
		// both views are re-added in the same order as in initializePreview.
		if (mCameraPreview == null) {
			getSettings();
			mCameraController.setImageResolution(isImageHD);
			mCameraController.start();
			setCameraView();
			mLibGDXView.setZOrderMediaOverlay( true );
			preview.addView(mLibGDXView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Teardown runs only with camera permission, matching refreshCameraView, which rebuilds
		// only then; without permission mCameraPreview may still be null.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			mCameraController.releaseCamera();
			preview.removeView(mCameraPreview);
			preview.removeView(mLibGDXView);
			// Detaches the preview's own holder callback so the released surface no longer reports
			// to it.
			mCameraPreview.getHolder().removeCallback(mCameraPreview);
			mCameraPreview = null;
		}
		mSensorController.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startCameraPreview() {
		// Reruns the whole resume path, which also re-reads the full-screen setting and resumes
		// the sensors.
		onResume();
	}

	@Override
	public void stopCameraPreview() {
		onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles request codes 0 and 1, taking grantResults[0] as the camera result; a denial or
		// an empty result closes the activity.
		if(requestCode == 1 || requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// initializePreview sets mCameraPreview, so the following refreshCameraView does
				// nothing.
				initializePreview();
				refreshCameraView();
			} else finish();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void hideSystemUI(boolean isFullScreen) {
		View view = getWindow().getDecorView();
		int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		if (isFullScreen)
			view.setSystemUiVisibility(uiOption | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		else view.setSystemUiVisibility(uiOption);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the flags each time the window regains focus, so the chosen bar state is
		// restored after focus returns.
		if (hasFocus)
			hideSystemUI(isFullScreen);
	}

	private void setUpAds() {
	}
}
