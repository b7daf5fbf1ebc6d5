/*
 * Checks EXIFGPSConvertor's conversions between decimal degrees, EXIF rational text of degrees,
 * minutes and thousandths of seconds, and degree-minute-second display text.
 */
package com.libs.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EXIFGPSConvertorTest {

    @Test
    public void coordinateGoesToExifTextAndBack() {
        String lat = EXIFGPSConvertor.convertCoordinateToExif(-33.8568);
        String lon = EXIFGPSConvertor.convertCoordinateToExif(151.2153);
        // 33.8568 gives 33 degrees and 0.8568 × 60 = 51.408 minutes, so 51. Then 0.408 × 60 =
        // 24.48 seconds, written 24479/1000, so the thousandths are not rounded up here. The sign
        // is dropped and the hemisphere comes from latitudeRef.
        assertEquals("33/1,51/1,24479/1000", lat);
        Location location = EXIFGPSConvertor.convertExifToLocation(lat, EXIFGPSConvertor.latitudeRef(-33.8568),
                lon, EXIFGPSConvertor.longitudeRef(151.2153));
        assertEquals(-33.8568, location.getLatitude(), 1e-6);
        assertEquals(151.2153, location.getLongitude(), 1e-6);
        // An empty latitude text is expected to give null rather than a Location.
        assertNull(EXIFGPSConvertor.convertExifToLocation("", "N", lon, "E"));
    }

    @Test
    public void exifTextShowsAsDegreesMinutesSeconds() {
        // Whole seconds print without decimals (2000/1000 as "2"), while 55.08 keeps its fraction.
        // A line break and a space come before the reference letter.
        assertEquals("5°7' 2\n S", EXIFGPSConvertor.convertExifToDegMinSec("5/1,7/1,2000/1000", "S"));
        assertEquals("151°12' 55.08\n E", EXIFGPSConvertor.convertExifToDegMinSec("151/1,12/1,55080/1000", "E"));
    }

    @Test
    public void latLonShowAsDegreesMinutesSecondsWithHemispheres() {
        // Seconds are rounded to whole numbers: 24.48 gives 24, and 0.2153 × 60 = 12.918 leaves
        // 0.918 × 60 = 55.08, which gives 55.
        assertEquals("33° 51' 24\" S, 151° 12' 55\" E",
                EXIFGPSConvertor.convertLatLonToDegMinSec(-33.8568, 151.2153, ", "));
        // 0.5 gives 30 minutes N. For −0.01, 0.6 minutes gives 0 minutes and 36 seconds, and the
        // negative sign picks W. The given separator goes between the two parts.
        assertEquals("0° 30' 0\" N / 0° 0' 36\" W", EXIFGPSConvertor.convertLatLonToDegMinSec(0.5, -0.01, " / "));
    }
}
