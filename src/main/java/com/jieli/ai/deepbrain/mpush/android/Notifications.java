/*
 * Holds the system NotificationManager, looked up on the first init that gets a non-null context;
 * later calls keep that first instance.
 */
package com.jieli.ai.deepbrain.mpush.android;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 推送通知栏管理
 */
public enum Notifications {
    I;

    private NotificationManager notificationManager;

    public void init(Context context) {
        if (notificationManager == null && context != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
