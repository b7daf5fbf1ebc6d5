/*
 * Static wrappers that build an android.media ExifInterface from a file descriptor or a stream,
 * and that pass a permission request on to a camera preference fragment.
 */
package com.libs.exif;

import android.media.ExifInterface;

import com.dalsatec.preferences.ActivityPreferencesLaser;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class ExifApiHelper {

    /**
     * Does nothing, yet ExifManager calls it before each use of fromDescriptor or fromStream.
     */
    public static void ensureLoaded() {
        // No-op.
    }
    public static ExifInterface fromDescriptor(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    public static ExifInterface fromStream(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }

    public static void requestPermissions(ActivityPreferencesLaser.CameraPreferenceFragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

}
