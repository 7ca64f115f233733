package com.jieli.bluetooth.utils;

import android.util.Log;

/**
 * SDK log switch: every line goes to logcat only while logging is on.
 */
public class JL_Log {
    private static boolean isLog = false;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLog) Log.e(tag, String.valueOf(msg));
    }
}
