package com.dalsatec.tools.protractor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The single camera driver of the protractor screen. openDriver opens the back camera onto the
 * given surface and starts its preview; stopPreview and closeDriver do nothing when no camera is
 * open, because the screen calls them on every pause.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    /**
     * The context is not kept. Only the first call creates the instance.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    /**
     * Null until init() has run.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() gives null when the device has no back camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
        }
        // The surface is set on every call, so a still-open camera can move to a new holder.
        camera.setPreviewDisplay(holder);
        // previewing prevents a second startPreview on a running preview.
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset so the next openDriver starts the preview again.
            previewing = false;
        }
    }
}
