/*
 * Writes single values to the app's default SharedPreferences.
 */
package com.jieli.JLTuringAi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认的SharedPreferences读写
 */
public class PreferencesHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value but no write error is reported.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
