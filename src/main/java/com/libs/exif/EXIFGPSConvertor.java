package com.libs.exif;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * EXIFGPSConvertor.java: a class to provide usable conversion:
 * GPSIFD(lat, lon) <-> Location
 */
public class EXIFGPSConvertor {
    /**
     * Shared buffer reused across calls, which is why convertCoordinateToExif is synchronized.
     */
    static private StringBuilder sb = new StringBuilder(20);

    /**
     * Convert double degree to exif DMS
     * @param coord
     *            : coordinate value to be converted
     */
    public synchronized static final String convertCoordinateToExif(double coord) {
        // Sign is dropped here; the hemisphere must be carried separately, as by latitudeRef or
        // longitudeRef.
        double mod = Math.abs(coord);

        int degrees = (int) mod;
        // Subtracting degrees*60 rather than taking the fraction first keeps minutes in 0..59;
        // e.g. 12.5 gives 750-720 = 30 minutes.
        mod = mod * 60 - degrees * 60.0;
        int minutes = (int) mod;
        mod = mod * 60 - minutes * 60.0;
        // Seconds are kept in thousandths and truncated, so 30.1234 seconds becomes 30123/1000.
        int seconds = (int) (mod * 1000);

        sb.setLength(0);
        sb.append(degrees).append("/1,");
        sb.append(minutes).append("/1,");
        sb.append(seconds).append("/1000");
        return sb.toString();
    }

    /**
     * Convert Exif Tag values to a Location
     * returns a Location or NULL if input is invalid
     *
     * @return the Location built from the exif Tag Strings
     */
    public static final Location convertExifToLocation(String latitude,
                                                       String latitudeRef, String longitude, String longitudeRef) {
        // A missing or unparsable coordinate leaves dms2Dbl at 999 or more, which the range checks
        // below reject with null.
        Location loc = new Location("exif");
        double lat = dms2Dbl(latitude);
        if (lat > 90.0) return null;
        double lon = dms2Dbl(longitude);
        if (lon > 180.0) return null;
        // Only the reference strings set the sign; a null reference throws here.
        if (latitudeRef.contains("S"))  lat = -lat;
        if (longitudeRef.contains("W")) lon = -lon;
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /**
     * Sums degrees + minutes/60 + seconds/3600 from "a/b,c/d,e/f"; e.g. "12/1,30/1,0/1000" gives
     * 12.5. Returns 999 if the first part fails, or a partial sum if a later part fails.
     */
    private static double dms2Dbl(String dms) {
        double dec = 999.0;
        try {
            String[] splits = dms.split(",", 3);
            String[] degs = splits[0].split("/", 2);
            dec = Double.valueOf(degs[0])
                    / Double.valueOf(degs[1]);
            String[] mins = splits[1].split("/", 2);
            dec += (Double.valueOf(mins[0]) / Double.valueOf(mins[1])) / 60.0;
            String[] secs = splits[2].split("/", 2);
            dec += (Double.valueOf(secs[0]) / Double.valueOf(secs[1])) / 3600.0;
        } catch (Exception e) {
            // return what we got anyway.
        }
        return dec;
    }

    /**
     * Converts EXIF value to deg min sec value.
     *
     * @param latLon
     *            : Latitude Longitude Exif value to be converted
     * @return : converted deg min sec value
     */
    public static String convertExifToDegMinSec(String latLon, String ref) {
        StringBuilder result;
        try {
            String[] latSplit = latLon.split(",", 3);
            if (latSplit != null && latLon.length() > 0) {
                result = new StringBuilder();
                for (int i = 0; i < latSplit.length; i++) {
                    // Each part is its numerator divided by its denominator, as dms2Dbl reads it.
                    String[] fraction = latSplit[i].split("/", 2);
                    String value = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT))
                            .format(Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]));
                    if (i == 0) {
                        result.append(value + "°");
                    } else if (i == 1) {
                        result.append(value + "' ");
                    } else {
                        result.append(value + "\n " + ref);
                    }
                }
            } else {
                result = null;
            }
            // The null branch makes this throw, which the catch turns into a null return.
            return result.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Converts latitude and longitude value format ddd.ddddd to deg min sec value.
     *
     * @param lat
     *            : Latitude value to be converted in format ddd.ddddd
     * @param lon
     *            : Longitude value to be converted in format ddd.ddddd
     * @param gap
     *            : Gap between Latitude and Longitude.
     * @return : converted deg min sec value
     */
    public static String convertLatLonToDegMinSec (double lat, double lon, String gap) {
        String dms;
        try {
            // Rounding to whole seconds first means a value like 59.9996" carries into the next
            // minute instead of showing 60".
            int latS = (int) Math.round(lat * 3600);//convert to seconds
            int latDEG = latS / 3600;
            // Math.abs here because the remainder keeps the sign of the input; the sign is instead
            // shown by the N/S letter.
            latS = Math.abs(latS % 3600);
            int latM = latS / 60;
            latS %= 60;

            int lonS = (int) Math.round(lon * 3600);//convert to seconds
            int lonDEG = lonS / 3600;
            lonS = Math.abs(lonS % 3600);
            int lonM = lonS / 60;
            lonS %= 60;

            String latD = "N";
            String lonD = "E";

            if (lat < 0) latD = "S";
            if (lon < 0) lonD = "W";

            // Degrees use abs too, since a negative value between 0 and -1 would otherwise lose
            // its sign only through latDEG being 0.
            dms = (Math.abs(latDEG) + "° " + latM + "' " + latS + "\" " + latD + gap + Math.abs(lonDEG) + "° "
                    + lonM + "' " + lonS + "\" " + lonD);
        } catch (Exception e) {
            // Fallback prints plain decimal degrees with Locale.ROOT so the decimal mark is always
            // a dot.
            dms = String.format(Locale.ROOT,"%8.5f", lat) + "  " + String.format(Locale.ROOT,"%8.5f", lon);
        }
        return dms;
    }


    /**
     * Zero counts as north; likewise zero longitude counts as east below.
     */
    public static String latitudeRef(double lat) {
        if (lat < 0.0) {
            return "S";
        }
        return "N";
    }

    public static String longitudeRef(double lon) {
        if (lon < 0.0) {
            return "W";
        }
        return "E";
    }
}
