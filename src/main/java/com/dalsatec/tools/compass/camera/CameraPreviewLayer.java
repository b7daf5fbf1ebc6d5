package com.dalsatec.tools.compass.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Holds the camera preview surface, scaled to cover the layer with its centre. The preview starts
 * once the surface exists, and each layout reports the field of view to the delegate.
 */
public class CameraPreviewLayer extends ViewGroup implements SurfaceHolder.Callback {

    public interface FOVUpdateDelegate {
        /**
         * The camera's fields of view across the layer's width and height, in degrees, and the
         * parts of them that show once the preview is cropped to the layer.
         */
        void onFOVUpdate(int width, int height, float fov_h, float fov_v,
                         float adjusted_fov_h, float adjusted_fov_v);
    }

    private static final String TAG = "CameraPreviewLayer";

    private FOVUpdateDelegate mDelegate;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean mCanAutoFocus = false;

    public CameraPreviewLayer(Context context, FOVUpdateDelegate delegate) {
        super(context);
        mDelegate = delegate;
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setCanAutoFocus(boolean canAutoFocus) {
        mCanAutoFocus = canAutoFocus;
    }

    /**
     * Shows the camera's preview, or with null lets go of the camera before it is released.
     */
    public void setCamera(Camera camera) {
        // The old camera's preview stops before it is replaced; releasing that camera is left to
        // the caller.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mCamera = camera;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            List<String> focusModes = p.getSupportedFocusModes();
            // setCanAutoFocus must be called before setCamera to take effect. Continuous focus is
            // used only where the camera lists it.
            if (mCanAutoFocus && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(p);
            }
            // Does nothing until the surface exists; surfaceCreated starts the preview then.
            startPreview();
            // A new layout picks up this camera's preview size and view angles.
            requestLayout();
        }
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // The failure is only logged, and the preview stays off until the next surface or
            // camera.
            Log.e(TAG, "startPreview(): " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that startPreview never hands a destroyed surface to the camera.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        // With no camera or no size, the surface just fills the layer and no field of view is
        // reported.
        if (mCamera == null || width == 0 || height == 0) {
            mSurfaceView.layout(0, 0, width, height);
            return;
        }
        Camera.Parameters p = mCamera.getParameters();
        Camera.Size size = p.getPreviewSize();
        int previewWidth = size.width, previewHeight = size.height;
        float fovH = p.getHorizontalViewAngle(), fovV = p.getVerticalViewAngle();
        if (width < height) {
            // in portrait the camera's image lies on its side
            previewWidth = size.height;
            previewHeight = size.width;
            fovH = p.getVerticalViewAngle();
            fovV = p.getHorizontalViewAngle();
        }
        // The larger scale makes the preview cover the layer. For a 1000x2000 layer and a 720x1280
        // preview, the scales are 1.389 and 1.5625; the surface becomes 1125x2000, reaching 62 px
        // past each side.
        float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
        int w = Math.round(previewWidth * scale), h = Math.round(previewHeight * scale);
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mSurfaceView.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        // The shown share is layer over surface: 1000 / 1125 ≈ 0.89 of the horizontal field.
        mDelegate.onFOVUpdate(width, height, fovH, fovV,
                croppedAngle(fovH, (float) width / w), croppedAngle(fovV, (float) height / h));
    }

    /** The angle that the centred fraction of a view spanning fov degrees covers. */
    private static float croppedAngle(float fov, float fraction) {
        // Tangents, not a plain share, because the image is flat. With a 60° view, the centre half
        // covers 2·atan(tan 30° · 0.5) ≈ 32.2°, not 30°.
        return (float) Math.toDegrees(2.0 * Math.atan(Math.tan(Math.toRadians(fov) / 2.0) * fraction));
    }
}
