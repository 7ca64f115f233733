/*
 * Runs callbacks on the main thread through one Handler, which is created on first use.
 */
package com.jieli.jl_http.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 把回调放到主线程执行
 */
public class HandlerUtil {
    private static Handler handler;

    public static synchronized void post(Runnable runnable) {
        // The method is synchronized, so two threads calling it for the first time cannot create
        // two Handlers.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
