/*
 * Controls the device camera: start opens the chosen camera (the first back-facing one by
 * default), applies the stored CameraSettings and, for HD, the largest picture size, and
 * releaseCamera closes it. Most calls post their work through activity.post. switchCameraAsync
 * changes mCameraId and asks the PreviewRefresher to stop and rebuild the preview.
 * takePictureAsync clears imageData, and the picture callback fills it for getImageData to poll.
 * saveAsJpeg turns a Pixmap into a Bitmap and writes it, with the format, quality, file name and
 * EXIF texts stored in the default preferences, to a picked document folder or to a file
 * directory.
 */
package com.dalsatec.tools.laserlevel.camera;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import com.badlogic.gdx.graphics.Pixmap;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;
import com.dalsatec.record.ActivityRecordLaser;
import com.dalsatec.tools.laserlevel.ActivityLaserLevel;
import com.libs.exif.ExifManager;
import com.libs.utils.FileUtils;
import com.libs.utils.GalleryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device camera (android.hardware.Camera) behind the laser level screen. The chosen camera is
 * kept across releaseCamera() and start(), so a switch survives the rebuild of the preview.
 */
public class AndroidDeviceCameraController implements DeviceCameraControl {

    /** Tears the preview down and builds it again (the activity's pause and resume). */
    public interface PreviewRefresher {
        void startCameraPreview();

        void stopCameraPreview();
    }

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Null while no camera is open; start, releaseCamera and every camera call check it before
     * doing anything.
     */
    public Camera mCamera;
    private final ActivityLaserLevel activity;
    private final CameraSettings cameraSettings;
    private PreviewRefresher mPreviewRefresher;
    /**
     * Stays -1 until the first start picks the back camera; releaseCamera keeps it, so a later
     * start reopens the same camera.
     */
    private int mCameraId = -1;
    private boolean isImageHD = false;
    /**
     * Cached so getZoomRatio reads no camera parameters; it is refreshed by start and setZoomAsync
     * and is 0 when zoom is unsupported.
     */
    private float zoomRatio = 0;
    /**
     * Written in the picture callback and read by getImageData from the caller's thread, so it is
     * volatile to make the new array visible there.
     */
    private volatile byte[] imageData;

    public AndroidDeviceCameraController(ActivityLaserLevel activity, CameraSettings cameraSettings) {
        this.activity = activity;
        this.cameraSettings = cameraSettings;
    }

    @Override
    public void setImageResolution(boolean isHD) {
        isImageHD = isHD;
    }

    @Override
    public void start() {
        // A second start while a camera is open does nothing, so the open camera is not replaced.
        if (mCamera != null) return;
        // Only the first start chooses a camera; later starts reuse the id, including one set by
        // switchCameraAsync.
        if (mCameraId < 0) mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            // Camera.open throws a RuntimeException when the camera is busy or cannot be opened;
            // mCamera then stays null and the null checks elsewhere skip their work.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        cameraSettings.setCameraParameters(params);
        if (isImageHD) {
            Camera.Size largest = null;
            // Picks by pixel count: e.g. 4000x3000 (12,000,000) wins over 4608x2592 (11,943,936),
            // even though the second is wider.
            for (Camera.Size size : params.getSupportedPictureSizes())
                if (largest == null || size.width * size.height > largest.width * largest.height) largest = size;
            if (largest != null) params.setPictureSize(largest.width, largest.height);
        }
        // Changes made to params take effect only once they are written back to the camera.
        mCamera.setParameters(params);
        zoomRatio = getZoomRatio(params);
    }

    /** The preview surface drives the camera itself (CameraSurfaceView), so nothing is kept here. */
    public void setCameraPreviewSurface(CameraSurfaceView cameraSurfaceView) {
    }

    @Override
    public void setPreviewRefresher(PreviewRefresher previewRefresher) {
        mPreviewRefresher = previewRefresher;
    }

    @Override
    public void releaseCamera() {
        if (mCamera == null) return;
        // The preview is stopped before release so the camera is not released while it is still
        // streaming.
        mCamera.stopPreview();
        mCamera.release();
        // Clearing the field lets the next start open a camera again.
        mCamera = null;
    }

    @Override
    public void switchCameraAsync(final int facing) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                // findCamera falls back to 0, so when no camera faces the requested way this can
                // match the current id and nothing changes.
                int id = findCamera(facing);
                // Without a refresher the id is left unchanged too, since the preview could not be
                // rebuilt to use it.
                if (id == mCameraId || mPreviewRefresher == null) return;
                // The id is set before the rebuild so that the next start opens the newly chosen
                // camera.
                mCameraId = id;
                mPreviewRefresher.stopCameraPreview();
                mPreviewRefresher.startCameraPreview();
            }
        });
    }

    /** The first camera facing the given way, else camera 0. */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) return id;
        }
        // Also returned when no camera matches; e.g. asking a device that has only a back camera
        // for the front one gives 0.
        return 0;
    }

    @Override
    public boolean setFlashMode(String flashMode) {
        if (mCamera == null) return false;
        Camera.Parameters params = mCamera.getParameters();
        List<String> supported = params.getSupportedFlashModes();
        // A null list means the camera has no flash modes at all; then the parameters are left
        // untouched.
        if (supported == null || !supported.contains(flashMode)) return false;
        params.setFlashMode(flashMode);
        mCamera.setParameters(params);
        return true;
    }

    @Override
    public void showToast(final String text, final int duration) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }

    @Override
    public void startPreviewAsync() {
        activity.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) mCamera.startPreview();
            }
        });
    }

    @Override
    public void stopPreviewAsync() {
        activity.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) mCamera.stopPreview();
            }
        });
    }

    @Override
    public void takePictureAsync() {
        // Cleared before the capture is posted, so a caller polling getImageData cannot read the
        // previous picture.
        imageData = null;
        activity.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) return;
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        imageData = data;
                    }
                });
            }
        });
    }

    @Override
    public byte[] getImageData() {
        return imageData;
    }

    @Override
    public boolean isWriteExternalPermissionGranted() {
        // Checks only; asking the user happens in checkPermissionsAsync.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void checkPermissionsAsync() {
        activity.post(new Runnable() {
            @Override
            public void run() {
                // not request code 0 or 1: the activity takes those for the camera permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    public void startRecordActivity(final Bundle bundle) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, ActivityRecordLaser.class).putExtra("bundle", bundle));
            }
        });
    }

    @Override
    public void setZoomAsync(final int step) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) return;
                Camera.Parameters params = mCamera.getParameters();
                if (!params.isZoomSupported()) return;
                // The new level is clamped to 0..getMaxZoom; e.g. at 0 a step of -1 stays 0, and
                // at max 30 a step of +1 stays 30.
                params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), params.getZoom() + step)));
                mCamera.setParameters(params);
                zoomRatio = getZoomRatio(params);
            }
        });
    }

    private static float getZoomRatio(Camera.Parameters params) {
        if (!params.isZoomSupported()) return 0;
        // getZoomRatios lists ratios in hundredths for each zoom index, so 150 becomes 1.5.
        return params.getZoomRatios().get(params.getZoom()) / 100f;
    }

    @Override
    public float getZoomRatio() {
        return zoomRatio;
    }

    @Override
    public void saveAsJpeg(Pixmap pixmap) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // JPEG is used when nothing is stored; only the exact PNG value selects PNG.
        boolean isPng = Constants.IMAGE_FORMAT_PNG.equals(sp.getString(activity.getString(R.string.key_image_format), Constants.IMAGE_FORMAT_JPEG));
        int quality = 100;
        try {
            // Quality is stored as text; a value that does not parse keeps 100.
            quality = Integer.parseInt(sp.getString(activity.getString(R.string.key_image_jpg_quality), "100"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The file name is the prefix, then the current time formatted in the US locale, then the
        // extension matching the format.
        String name = sp.getString(activity.getString(R.string.key_image_prefix), "IMG_")
                + new SimpleDateFormat(Constants.DATE_FORMAT_FILE, Locale.US).format(new Date())
                + (isPng ? ".png" : ".jpg");
        int saveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
        try {
            // A value that does not parse keeps the app default option.
            saveOption = Integer.parseInt(sp.getString(activity.getString(R.string.key_image_save_option), "0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String saveUri = sp.getString(activity.getString(R.string.key_image_save_uri), "");

        // Pixmap pixels are RGBA, Bitmap pixels ARGB
        int width = pixmap.getWidth(), height = pixmap.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int rgba = pixmap.getPixel(x, y);
                // Pixmap's RGBA is rotated to ARGB: e.g. 0x11223344 becomes 0x00112233 |
                // 0x44000000 = 0x44112233.
                pixels[y * width + x] = (rgba >>> 8) | (rgba << 24);
            }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        Map<String, String> exif = new HashMap<>();
        // Empty texts are put in the map as null, just like texts that were never stored.
        exif.put(ExifInterface.TAG_ARTIST, emptyToNull(sp.getString(activity.getString(R.string.key_image_exif_artist), null)));
        exif.put(ExifInterface.TAG_COPYRIGHT, emptyToNull(sp.getString(activity.getString(R.string.key_image_exif_copyright), null)));
        exif.put(ExifInterface.TAG_IMAGE_DESCRIPTION, emptyToNull(sp.getString(activity.getString(R.string.key_image_exif_description), null)));
        exif.put(ExifInterface.TAG_USER_COMMENT, emptyToNull(sp.getString(activity.getString(R.string.key_image_exif_comment), null)));

        try {
            // The custom option uses the document tree only when a content URI is stored; with a
            // plain path it falls through to the app's own folder below.
            if (saveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(saveUri)) {
                DocumentFile file = DocumentFile.fromTreeUri(activity, Uri.parse(saveUri))
                        .createFile(isPng ? "image/png" : "image/jpeg", name);
                // try-with-resources closes the stream before the EXIF data is written, so the
                // EXIF step sees the finished image.
                try (OutputStream out = activity.getContentResolver().openOutputStream(file.getUri())) {
                    bitmap.compress(format, quality, out);
                }
                ExifManager.writeExifData(activity, file.getUri(), exif);
            } else {
                File dir;
                if (saveOption == Constants.IMAGE_SAVE_OPTION_DCIM)
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                else if (saveOption == Constants.IMAGE_SAVE_OPTION_PICTURES)
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                else
                    dir = new File(GalleryUtils.CAMERA_IMAGE_BUCKET_NAME);
                // The mkdirs result is ignored; an existing folder is fine, and a folder that
                // cannot be made fails at the FileOutputStream.
                dir.mkdirs();
                File file = new File(dir, name);
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(format, quality, out);
                }
                ExifManager.writeExifData(file.getAbsolutePath(), exif);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled on both paths, even after a failure, since it is not used after
        // this point.
        bitmap.recycle();
    }

    private static String emptyToNull(String text) {
        // Maps null and "" to null and passes any other text through unchanged.
        return text == null || text.isEmpty() ? null : text;
    }
}
