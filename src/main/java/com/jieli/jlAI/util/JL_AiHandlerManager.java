/*
 * Lazily created singleton. The volatile field and the second null check inside the lock make sure
 * only one instance is built and seen fully constructed across threads. Its Handler is bound to
 * the main Looper, so posted work runs on the UI thread.
 */
package com.jieli.jlAI.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler管理
 */
public class JL_AiHandlerManager {
    private static volatile JL_AiHandlerManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JL_AiHandlerManager() {
    }

    public static JL_AiHandlerManager getInstance() {
        if (instance == null) {
            synchronized (JL_AiHandlerManager.class) {
                if (instance == null) {
                    instance = new JL_AiHandlerManager();
                }
            }
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
