package com.libs.exif;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.libs.utils.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class handles the Exif data from Image files.
 * <br />
 * This class lets you read and write Exif data of JPEG files.
 */
public final class ExifManager {
    private ExifManager() {
    }

    /**
     * Fresh set each call; reading only these tags means any other EXIF attribute is skipped by
     * the readers below.
     */
    public static Set<String> getAllTags() {
        Set<String> tagsSet = new HashSet<String>();
        /**
         * Below is the list of commonly used EXIF attributes that can be retrieved or modified using the
         * ExifInterface class APIs:
         * ● TAG_APERTURE, or TAG_F_NUMBER
         * This attribute is a commonly used a photography term that indicates the aperture setting
         * when the image was taken.
         * ● TAG_DATETIME
         * This attribute indicates the date/time when the image was created.
         * ● TAG_EXPOSURE_TIME
         * This attribute indicates the length of time the camera's shutter was open.
         * ● TAG_FLASH
         * This attribute indicates whether the flash fired at the time the photograph was captured.
         * ● TAG_FOCAL_LENGTH
         * This attribute indicates the actual focal length of the camera lens, in mm.
         * ● TAG_GPS_ALTITUDE
         * This attribute indicates the altitude the image was captured at, in meters above sea level.
         * ● TAG_GPS_ALTITUDE_REF
         * This attribute indicates whether the altitude is above ("0") or below sea level ("1").
         * ● TAG_GPS_DATESTAMP
         * This attribute indicates the date when the GPS data were acquired.
         * ● TAG_GPS_LATITUDE
         * This attribute indicates the latitude the image was taken at (in three floating-point numbers, for
         * degrees, minutes and seconds respectively).
         * ● TAG_GPS_LATITUDE_REF
         * This attribute indicates whether the image was taken north or south of the equator.
         * ● TAG_GPS_LONGITUDE
         * This attribute indicates the longitude the image was taken at (in three floating-point numbers, for
         * degrees, minutes and seconds respectively).
         * ● TAG_GPS_LONGITUDE_REF
         * This attribute indicates whether the image was taken east or west of the prime meridian.
         * ● TAG_GPS_PROCESSING_METHOD
         * This attribute records the name of the method used for location finding.
         * ● TAG_GPS_TIMESTAMP
         * This attribute indicates the time as UTC (Coordinated Universal Time)
         * ● TAG_IMAGE_LENGTH
         * This attribute indicates the length (in pixels) of the image.
         * ● TAG_IMAGE_WIDTH
         * This attribute indicates the width (in pixels) of the image.
         * ● TAG_MAKE
         * This attribute indicates the manufacturer of the camera.
         * ● TAG_MODEL
         * This attribute indicates the model number of the camera.
         * ● TAG_ORIENTATION
         * This attribute indicates the orientation of the camera relative to the captured scene.
         * ● TAG_WHITE_BALANCE
         * This attribute indicates the white balance mode set when the image was shot.
         * ● TAG_SUBSEC_TIME
         * This attribute indicates the fractions of seconds for the tag.
         * ● TAG_SUBSEC_TIME_DIG
         * This attribute indicates the fractions of seconds for datetime field.
         * ● TAG_SUBSEC_TIME_ORIG
         * This attribute indicates the fractions of seconds for original field.
         */

        tagsSet.add(ExifInterface.TAG_MAKE);
        tagsSet.add(ExifInterface.TAG_MODEL);
        tagsSet.add(ExifInterface.TAG_ORIENTATION);
        tagsSet.add(ExifInterface.TAG_IMAGE_WIDTH);
        tagsSet.add(ExifInterface.TAG_IMAGE_LENGTH);
        tagsSet.add(ExifInterface.TAG_EXPOSURE_TIME);
        tagsSet.add(ExifInterface.TAG_FOCAL_LENGTH);
        tagsSet.add(ExifInterface.TAG_FLASH);
        tagsSet.add(ExifInterface.TAG_WHITE_BALANCE);
        tagsSet.add(ExifInterface.TAG_DATETIME);
        tagsSet.add(ExifInterface.TAG_GPS_LATITUDE);
        tagsSet.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        tagsSet.add(ExifInterface.TAG_GPS_LONGITUDE);
        tagsSet.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        tagsSet.add(ExifInterface.TAG_GPS_ALTITUDE);
        tagsSet.add(ExifInterface.TAG_GPS_ALTITUDE_REF);

        // The Nougat branch adds tag constants not present on older levels; F_NUMBER is read only
        // on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tagsSet.add(ExifInterface.TAG_APERTURE_VALUE);
            tagsSet.add(ExifInterface.TAG_ISO_SPEED_RATINGS);
            tagsSet.add(ExifInterface.TAG_SHUTTER_SPEED_VALUE);
            tagsSet.add(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
            tagsSet.add(ExifInterface.TAG_SCENE_TYPE);
            tagsSet.add(ExifInterface.TAG_LIGHT_SOURCE);
            tagsSet.add(ExifInterface.TAG_COPYRIGHT);
            tagsSet.add(ExifInterface.TAG_ARTIST);
            tagsSet.add(ExifInterface.TAG_SOFTWARE);
            tagsSet.add(ExifInterface.TAG_IMAGE_DESCRIPTION);
            tagsSet.add(ExifInterface.TAG_USER_COMMENT);

        } else {
            tagsSet.add(ExifInterface.TAG_F_NUMBER);
            tagsSet.add(ExifInterface.TAG_ISO_SPEED_RATINGS);
        }


        return tagsSet;
    }

    /**
     * Only non-null values are written; the file is rewritten once by saveAttributes. I/O failures
     * are printed and swallowed.
     */
    public static void writeExifData(String filePath, Map<String, String> metadata) {
        Set<String> keys = metadata.keySet();

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            for (String key : keys) {
                if (metadata.get(key) != null) {
                    exif.setAttribute(key, metadata.get(key));
                }
            }
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the given metadata into the file the uri points to.
     *
     * @param context context needed to get content resolver to open file descriptor
     * @param uri     uri for the file to write
     * @param metadata       metadata to write to the file header
     */
    public static void writeExifData(Context context, Uri uri, Map<String, String> metadata) {
        ExifInterface exif;
        ParcelFileDescriptor pfd = null;
        try {
            // Opened read-write because saveAttributes rewrites the file through this descriptor.
            pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            FileDescriptor fd = pfd.getFileDescriptor();
            // Hook called before every helper construction so the helper can be loaded first.
            ExifApiHelper.ensureLoaded();
            exif = ExifApiHelper.fromDescriptor(fd);

            Set<String> keys = metadata.keySet();
            for (String key : keys) {
                if (metadata.get(key) != null) {
                    exif.setAttribute(key, metadata.get(key));
                }
            }
            exif.saveAttributes();
        } catch (FileNotFoundException e) {
            // ignored
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed in every case, including when writing failed.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns an empty map, never null, when the file cannot be read.
     */
    public static Map<String, String> getExifDataMap(String filePath) {
        Map<String, String> metadata = new HashMap<String, String>();
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            Set<String> tagsSet = getAllTags();
            Iterator<String> tagsIterator = tagsSet.iterator();
            while (tagsIterator.hasNext()) {
                String tagName = tagsIterator.next();
                String tagData = exif.getAttribute(tagName);
                if (tagData != null) {
                    metadata.put(tagName, tagData);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return metadata;

    }

    /**
     * Content URIs are copied to a temporary file because the path-based reader below needs a real
     * file.
     */
    public static Map<String, String> getExifDataMap(Context context, String filePath) {
        Map<String, String> metadata = new HashMap<String, String>();
        // reading image using Content URI

        if (!FileUtils.isContentUri(filePath)) {
            // reading image from file path
            metadata = getExifDataMap(filePath);

        } else {
            File fileForExifData = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                // Each read gets a file of its own in the app's cache, so concurrent reads do not
                // share one.
                fileForExifData = File.createTempFile("exif", ".jpg", context.getCacheDir());
                int size = 4096;
                byte[] buf = new byte[size];
                os = context.getContentResolver().openOutputStream(Uri.fromFile(fileForExifData));
                is = context.getContentResolver().openInputStream(Uri.parse(filePath));
                int n;
                // Copies in 4096-byte chunks until read returns end of stream.
                while ((n = is.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }

                // Reads while the output stream is still open, so the copy relies on the bytes
                // written so far being visible in the file.
                metadata = getExifDataMap(fileForExifData.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Deleted on success and after an exception alike.
                if (fileForExifData != null) {
                    fileForExifData.delete();
                }
            }

        }

        return metadata;

    }

    /**
     * The caller owns the stream; it is not closed here.
     */
    public static Map<String, String> getExifDataMap(InputStream is) {
        Map<String, String> metadata = new HashMap<>();
        ExifInterface exif;
        try {
            ExifApiHelper.ensureLoaded();
            exif = ExifApiHelper.fromStream(is);

            Set<String> tagsSet = getAllTags();
            Iterator<String> tagsIterator = tagsSet.iterator();
            while (tagsIterator.hasNext()) {
                String tagName = tagsIterator.next();
                String tagData = exif.getAttribute(tagName);
                if (tagData != null) {
                    metadata.put(tagName, tagData);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return metadata;

    }

    /**
     * Adds into the caller's map, replacing existing values for the same tags.
     */
    public static void addExifData(Map<String, String> metadata, String filePath) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            Set<String> tagsSet = getAllTags();
            Iterator<String> tagsIterator = tagsSet.iterator();
            while (tagsIterator.hasNext()) {
                String tagName = tagsIterator.next();
                String tagData = exif.getAttribute(tagName);
                if (tagData != null) {
                    metadata.put(tagName, tagData);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as the path version but reads from a stream the caller keeps ownership of.
     */
    public static void addExifData(Map<String, String> metadata, InputStream is) {
        ExifInterface exif;
        try {
            ExifApiHelper.ensureLoaded();
            exif = ExifApiHelper.fromStream(is);

            Set<String> tagsSet = getAllTags();
            Iterator<String> tagsIterator = tagsSet.iterator();
            while (tagsIterator.hasNext()) {
                String tagName = tagsIterator.next();
                String tagData = exif.getAttribute(tagName);
                if (tagData != null) {
                    metadata.put(tagName, tagData);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
