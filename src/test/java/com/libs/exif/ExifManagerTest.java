/*
 * Writes a tag map into a small JPEG in the cache directory through ExifManager, then reads it
 * back with both getExifDataMap overloads, including one call on a file that does not exist.
 */
package com.libs.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExifManagerTest {

    @Test
    public void tagsWrittenIntoAJpegAreReadBack() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exif.jpg");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // A real JPEG file is needed because the EXIF tags are written into and parsed from the
        // file itself.
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Map<String, String> tags = new HashMap<>();
        tags.put(ExifInterface.TAG_ARTIST, "Surveyor");
        tags.put(ExifInterface.TAG_COPYRIGHT, "(c) Surveyor");
        tags.put(ExifInterface.TAG_USER_COMMENT, null);
        // The GPS latitude goes in as the rational text from EXIFGPSConvertor and is expected back
        // with the same text.
        tags.put(ExifInterface.TAG_GPS_LATITUDE, EXIFGPSConvertor.convertCoordinateToExif(-33.8568));
        tags.put(ExifInterface.TAG_GPS_LATITUDE_REF, EXIFGPSConvertor.latitudeRef(-33.8568));
        ExifManager.writeExifData(jpeg.getAbsolutePath(), tags);

        Map<String, String> read = ExifManager.getExifDataMap(RuntimeEnvironment.getApplication(), jpeg.getAbsolutePath());
        assertEquals("Surveyor", read.get(ExifInterface.TAG_ARTIST));
        assertEquals("(c) Surveyor", read.get(ExifInterface.TAG_COPYRIGHT));
        assertEquals("S", read.get(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("33/1,51/1,24479/1000", read.get(ExifInterface.TAG_GPS_LATITUDE));
        assertTrue(!read.containsKey(ExifInterface.TAG_USER_COMMENT));
        // The path-only overload on a missing file is expected to return an empty map rather than
        // throw.
        assertTrue(ExifManager.getExifDataMap(new File(jpeg.getParent(), "missing.jpg").getAbsolutePath()).isEmpty());
    }
}
