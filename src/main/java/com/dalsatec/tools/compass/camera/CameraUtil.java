package com.dalsatec.tools.compass.camera;

import android.app.Activity;
import android.hardware.Camera;

public class CameraUtil {

    /**
     * Turns the camera's preview to match the display rotation, so that it shows upright.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The display turn is the sensor's orientation minus the screen rotation. For a sensor at
        // 90, ROTATION_0 gives 90, ROTATION_90 gives 0 and ROTATION_270 gives 180; the +360 keeps
        // the value non-negative.
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // the screen opens the back camera, whose image is not mirrored
        camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }
}
