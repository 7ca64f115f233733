/*
 * Android Log backend for OkHttp's HttpLoggingInterceptor, writing each line under the "OkHttp"
 * tag. Whether lines are written, and at which priority, is decided by static fields shared by
 * every instance, including the one in the default client.
 */
package com.jieli.jl_http.interceptor;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpLogging implements HttpLoggingInterceptor.Logger {
    private static String TAG = "OkHttp";
    /**
     * Both settings are static and read on every log call, so a change takes effect at once for
     * all interceptors using this logger.
     */
    private static boolean isLog = true;
    private static int logLevel = 1;

    public static boolean isIsLog() {
        return isLog;
    }

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int logLevel) {
        OkHttpLogging.logLevel = logLevel;
    }

    @Override
    public void log(String s) {
        if (isLog) {
            printLog(logLevel, s);
        }
    }

    // 0: debug, 1: info, 2: warn, 3: error
    private void printLog(int logLevel, String msg) {
        // Any value outside 0 to 3 falls back to info, the same as level 1.
        switch (logLevel) {
            case 1:
                Log.i(TAG, msg);
                break;
            case 0:
                Log.d(TAG, msg);
                break;
            case 2:
                Log.w(TAG, msg);
                break;
            case 3:
                Log.e(TAG, msg);
                break;
            default:
                Log.i(TAG, msg);
                break;
        }
    }
}
