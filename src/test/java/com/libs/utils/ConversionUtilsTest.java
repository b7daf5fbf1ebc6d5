/*
 * Checks ConversionUtils: the ruler label text in inches or centimetres, and rounding a float to a
 * given number of decimal places.
 */
package com.libs.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversionUtilsTest {

    @Test
    public void inchesShowAsFractions() {
        int[] fractions = new int[3];
        // Inch fractions round to the nearest sixteenth: 0.3 × 16 = 4.8 gives 5/16, and 0.5 gives
        // 8/16, reduced to 1/2 with no whole part. For 2.99, 0.99 × 16 = 15.84 rounds to 16/16 and
        // carries to 3.
        assertEquals("2 5/16\"", ConversionUtils.getFormattedRulerString("inch", true, 2.3f, fractions));
        assertEquals("1/2\"", ConversionUtils.getFormattedRulerString("inch", true, 0.5f, fractions));
        assertEquals("3\"", ConversionUtils.getFormattedRulerString("inch", true, 2.99f, fractions));
        assertEquals("1\"", ConversionUtils.getFormattedRulerString("inch", true, 0.99f, fractions));
        // With the fraction flag off, inches show as a decimal with the unit word. Centimetres
        // ignore the flag.
        assertEquals("2.3 inch", ConversionUtils.getFormattedRulerString("inch", false, 2.3f, fractions));
        assertEquals("2.3 cm", ConversionUtils.getFormattedRulerString("cm", true, 2.3f, fractions));
    }

    @Test
    public void decimalsAreRounded() {
        // Half rounds up: 12.346 gives 12.35 at two places, and three places leave it unchanged.
        assertEquals(12.35f, ConversionUtils.getDecimalPlaceFloat(2, 12.346f), 1e-6);
        assertEquals(12.3f, ConversionUtils.getDecimalPlaceFloat(1, 12.346f), 1e-6);
        assertEquals(12f, ConversionUtils.getDecimalPlaceFloat(0, 12.346f), 1e-6);
        assertEquals(12.346f, ConversionUtils.getDecimalPlaceFloat(3, 12.346f), 1e-6);
    }
}
