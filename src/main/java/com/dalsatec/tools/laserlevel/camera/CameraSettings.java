/*
 * Holds the camera options stored in the default SharedPreferences and copies them onto
 * Camera.Parameters. getSettingsFromSharedPrefs must run first; until then the strings are null
 * and the locks false, so setCameraParameters writes only the lock flags. The caller must still
 * pass the parameters to Camera.setParameters for them to take effect.
 */
package com.dalsatec.tools.laserlevel.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.dalsatec.anglemeter.R;

import java.util.List;

/**
 * The camera settings that the Camera pane of the laser level settings stores. A value that was
 * never stored, or that the open camera does not support, leaves the camera's own value.
 */
public class CameraSettings {
    /**
     * Null means the option was never stored, and the camera's own value is kept.
     */
    private String antibanding;
    private String colorEffect;
    private String focusMode;
    private String sceneMode;
    private String whiteBalance;
    private boolean isAutoWhiteBalanceLock = false;
    private boolean isAutoExposureLock = false;

    public void getSettingsFromSharedPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each key read without a stored value yields null, which setCameraParameters skips.
        antibanding = sp.getString(context.getString(R.string.key_cam_antibanding), null);
        colorEffect = sp.getString(context.getString(R.string.key_cam_color_effect), null);
        focusMode = sp.getString(context.getString(R.string.key_cam_focus_mode), null);
        sceneMode = sp.getString(context.getString(R.string.key_cam_scene_mode), null);
        whiteBalance = sp.getString(context.getString(R.string.key_cam_white_balance), null);
        // Both locks default to false when never stored.
        isAutoWhiteBalanceLock = sp.getBoolean(context.getString(R.string.key_cam_auto_white_balance_lock), false);
        isAutoExposureLock = sp.getBoolean(context.getString(R.string.key_cam_auto_exposure_lock), false);
    }

    public void setCameraParameters(Camera.Parameters params) {
        // Each string is applied only when it is non-null and the camera lists it; a null
        // supported list means the camera has no such option.
        if (isSupported(antibanding, params.getSupportedAntibanding())) params.setAntibanding(antibanding);
        if (isSupported(colorEffect, params.getSupportedColorEffects())) params.setColorEffect(colorEffect);
        if (isSupported(focusMode, params.getSupportedFocusModes())) params.setFocusMode(focusMode);
        if (isSupported(sceneMode, params.getSupportedSceneModes())) params.setSceneMode(sceneMode);
        if (isSupported(whiteBalance, params.getSupportedWhiteBalance())) params.setWhiteBalance(whiteBalance);
        // Unlike the strings, the locks are written whenever the camera supports them, so a lock
        // never stored is set to false.
        if (params.isAutoWhiteBalanceLockSupported()) params.setAutoWhiteBalanceLock(isAutoWhiteBalanceLock);
        if (params.isAutoExposureLockSupported()) params.setAutoExposureLock(isAutoExposureLock);
    }

    private static boolean isSupported(String value, List<String> supported) {
        return value != null && supported != null && supported.contains(value);
    }
}
