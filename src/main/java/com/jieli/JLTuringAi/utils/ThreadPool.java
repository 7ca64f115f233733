/*
 * Process-wide singleton wrapping a cached thread pool for background work.
 */
package com.jieli.JLTuringAi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPool {
    private static volatile ThreadPool instance;
    /**
     * A cached pool creates threads on demand and reuses idle ones, so the thread count is not
     * bounded.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        // Double-checked locking: the volatile field plus the second null check inside the lock
        // ensure only one instance is created when first calls race.
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
