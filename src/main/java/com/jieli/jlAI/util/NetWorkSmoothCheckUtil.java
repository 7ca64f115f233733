/*
 * Times one request at a time with elapsedRealtime, which clock changes do not affect. endRequest
 * stores the duration and clears startTime, so an end without a start, or a second end, gives 0.
 * E.g. start at 10000 and end at 19000 gives 9000, which is above 8000, so isNotSmooth is true
 * until the next endRequest.
 */
package com.jieli.jlAI.util;

import android.os.SystemClock;

/**
 * 网络流畅度检测：一次请求从开始到结束超过SLOW_TIME即认为网络不顺畅
 */
public class NetWorkSmoothCheckUtil {
    private static final long SLOW_TIME = 8000;
    private static volatile NetWorkSmoothCheckUtil instance;
    private long startTime;
    private long lastCost;

    public static NetWorkSmoothCheckUtil getInstance() {
        if (instance == null) {
            synchronized (NetWorkSmoothCheckUtil.class) {
                if (instance == null) {
                    instance = new NetWorkSmoothCheckUtil();
                }
            }
        }
        return instance;
    }

    public synchronized void startRequest() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void endRequest() {
        lastCost = startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
    }

    public synchronized boolean isNotSmooth() {
        return lastCost > SLOW_TIME;
    }
}
