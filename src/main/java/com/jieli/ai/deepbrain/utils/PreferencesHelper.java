/*
 * Reads and writes one private SharedPreferences file for this module; putStringValue saves
 * through apply, which queues the disk write without blocking the caller.
 */
package com.jieli.ai.deepbrain.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Deepbrain配置存储
 */
public class PreferencesHelper {
    private static final String NAME = "deepbrain_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
