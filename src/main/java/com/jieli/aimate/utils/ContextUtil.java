/*
 * Keeps one static application Context. setContext ignores null, and getContext returns null until
 * a non-null context is set.
 */
package com.jieli.aimate.utils;

import android.content.Context;

public class ContextUtil {

    public static Context mContext;

    public static void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return mContext;
    }
}
