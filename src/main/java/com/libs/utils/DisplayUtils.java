package com.libs.utils;

import android.content.Context;

public class DisplayUtils {

    private static int smallestWidthDp(Context context) {
        // The shorter side in dp; it stays the same on rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /** A screen at least 600dp wide on its shorter side. */
    public static boolean isTablet(Context context) {
        return smallestWidthDp(context) >= 600;
    }

    /** A screen at least 720dp wide on its shorter side. */
    public static boolean is10InchTablet(Context context) {
        return smallestWidthDp(context) >= 720;
    }

    /** A screen from 600dp to less than 720dp wide on its shorter side. */
    public static boolean is7InchTablet(Context context) {
        return isTablet(context) && !is10InchTablet(context);
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel; e.g. 16dp at density 2.0 is 32px, and 0.3dp at density 1.5
        // is 0px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
