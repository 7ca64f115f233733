/*
 * Static helpers that forward to android.util.Log at error, warn and info level, passing a null
 * message on as the text "null".
 */
package com.jieli.audio.base;

import android.util.Log;

/**
 * 播放器模块的日志输出
 */
public class Logcat {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
