package com.dalsatec.config;

/**
 * Keeps information about app version, app store or full and free versions.
 */
public final class Config {

    /**
     * Store the app is built for: STORE_PLAY_STORE, STORE_AMAZON_APP_STORE
     * or STORE_APPTOIDE.
     */
    public static int STORE_VERSION = Constants.STORE_PLAY_STORE;

    /**
     * One of VERSION_FREE, VERSION_PAID_HALF or VERSION_PAID_FULL
     */
    public static int VERSION_PREMIUM_STATUS = Constants.VERSION_FREE;
}
