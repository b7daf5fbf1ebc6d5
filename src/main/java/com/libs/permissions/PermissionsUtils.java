package com.libs.permissions;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionsUtils {

    /**
     * Asks for the camera and for the storage that pictures are saved to, the camera first, so a
     * result handler can read the camera's answer at index 0.
     */
    public static void checkMultiplePermissions(Activity activity) {
        // Request code 1. The laser level controller uses 2 for its storage request, so their
        // answers can be told apart.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * The caller picks the code; to tell the answer apart it should differ from 1 and 2.
     */
    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }
}
