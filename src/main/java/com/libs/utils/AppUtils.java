package com.libs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalsatec.config.Constants;

public final class AppUtils {
    private AppUtils() {

    }

    /**
     * Opens the app's page in a store app, or its web page when no store app answers.
     */
    public static void openPlayStoreForApp(Context context, String packageId) {
        try {
            // Without a store app this throws ActivityNotFoundException, and the web page is
            // opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PLAY_STORE_MARKET_LINK + packageId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PLAY_STORE_LINK + packageId)));
        }
    }
}
