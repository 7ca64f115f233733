/*
 * Shares one main-thread Handler and passes each message it handles to every registered
 * Handler.Callback. Messages sent through getMainHandler reach the dispatcher on the UI thread.
 * Each callback is added only once, and callbacks can be added or removed from any thread under
 * the list's lock.
 */
package com.jieli.component.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 主线程Handler: 每条消息都交给所有用addMsgCallback添加的回调
 */
public class HandlerManager {
    private static HandlerManager instance;
    private final List<Handler.Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            List<Handler.Callback> list;
            synchronized (callbacks) {
                // Copies the list under the lock and dispatches outside it, so a callback can add
                // or remove callbacks without blocking or breaking the loop.
                list = new ArrayList<>(callbacks);
            }
            for (Handler.Callback callback : list) {
                callback.handleMessage(msg);
            }
            // Callbacks' return values are ignored, so every callback sees every message, and
            // returning false lets Handler.handleMessage run afterwards.
            return false;
        }
    });

    private HandlerManager() {
    }

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addMsgCallback(Handler.Callback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeMsgCallback(Handler.Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }
}
