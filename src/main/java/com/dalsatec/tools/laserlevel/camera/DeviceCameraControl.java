package com.dalsatec.tools.laserlevel.camera;

import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * The camera as the libGDX screen drives it. The screen calls from the GL thread, so the
 * "Async" methods and showToast only post their work to the UI thread.
 */
public interface DeviceCameraControl {

    /** HD selects the largest picture size; otherwise the camera's default size is kept. */
    void setImageResolution(boolean isHD);

    /** Opens the chosen camera synchronously and applies the camera settings to it. */
    void start();

    /**
     * Stops the preview and frees the camera; the chosen camera id is kept for the next start().
     */
    void releaseCamera();

    void setPreviewRefresher(AndroidDeviceCameraController.PreviewRefresher previewRefresher);

    /** Takes Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK. */
    void switchCameraAsync(int facing);

    /** Returns false when the camera does not support the mode. */
    boolean setFlashMode(String flashMode);

    void showToast(String text, int duration);

    void startPreviewAsync();

    void stopPreviewAsync();

    /** Clears the last picture and captures a new one; getImageData() stays null until it arrives. */
    void takePictureAsync();

    /**
     * The JPEG bytes of the last picture, or null while one is pending.
     */
    byte[] getImageData();

    boolean isWriteExternalPermissionGranted();

    /**
     * Asks on the UI thread for write access to storage; the answer goes to the activity.
     */
    void checkPermissionsAsync();

    /**
     * Posted to the UI thread as well.
     */
    void startRecordActivity(Bundle bundle);

    /** Steps the zoom by +1 or -1. */
    void setZoomAsync(int step);

    /** The current zoom ratio, or 0 when the camera cannot zoom. */
    float getZoomRatio();

    /** Writes the picture as the Photo settings say: format, quality, prefix, folder and EXIF texts. */
    void saveAsJpeg(Pixmap pixmap);
}
