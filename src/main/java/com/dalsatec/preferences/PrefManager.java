package com.dalsatec.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper over one SharedPreferences file: either the default file for the context or a named
 * file.
 */
public class PrefManager {

    private SharedPreferences mSharedPreferences;

    /**
     * Constructor
     *
     * @param context current context
     */
    public PrefManager(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Opens the named preferences file with the given mode instead of the default file.
     */
    public PrefManager(Context context, String prefName, int privateMode) {
        mSharedPreferences = context.getSharedPreferences(prefName, privateMode);
    }

    /**
     * Get value by keyword
     *
     * @param key  key
     * @param defaultValue default value
     * @return int value
     */
    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Get value by keyword
     *
     * @param key  key
     * @param defaultValue default value
     * @return String value
     */
    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Get value by keyword
     *
     * @param key  key
     * @param defaultValue default value
     * @return float value
     */
    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Get value by keyword
     *
     * @param key     key
     * @param defaultValue default value
     * @return boolean value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Put value into preference
     *
     * @param key   key
     * @param value value
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // apply() writes asynchronously and returns at once; a read straight after this call on
        // the same instance sees the new value, but the disk write may still be pending.
        editor.apply();
    }

    /**
     * Put value into preference
     *
     * @param key   key
     * @param value value
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Put value into preference
     *
     * @param key   key
     * @param value value
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Same asynchronous apply() behaviour as the other put methods.
     */
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Exposes the underlying instance so callers can register listeners or batch several edits in
     * one editor.
     */
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}
