package com.libs.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    public static final int REQUEST_MULTIPLE_PERMISSIONS = 1;

    /**
     * Asks for the camera and for the storage that pictures are saved to, the camera first, so a
     * result handler can read the camera's answer at index 0.
     */
    public static void checkMultiplePermissions(Activity activity) {
        List<String> needed = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        if (!needed.isEmpty())
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), REQUEST_MULTIPLE_PERMISSIONS);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }
}
