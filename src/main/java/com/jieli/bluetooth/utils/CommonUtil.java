/*
 * Keeps two process-wide statics: a context that FileUtil reads back, so setMainContext must run
 * before it, and a Handler on the main looper that is built on first use.
 */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CommonUtil {
    private static Context sMainContext;
    private static Handler sMainHandler;

    public static void setMainContext(Context context) {
        if (context != null) {
            // Stores the application context whenever there is one, so a passed Activity is not
            // the object kept; a null argument keeps the earlier value.
            sMainContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getMainContext() {
        return sMainContext;
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) throw new NullPointerException();
        return object;
    }
}
