/*
 * Listens for two broadcast actions and hands the "alarm_data" bundle of each intent to a
 * callback, together with that bundle's "alarm_event_text" string. The owner passes the callback
 * in at construction, then calls register and later unregister with a context.
 */
package com.jieli.aimate.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jieli.component.Logcat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * May be null; broadcasts are then logged and dropped.
     */
    private OnAlarmEventChange onAlarmEventChange;

    public AlarmBroadcastReceiver(OnAlarmEventChange onAlarmEventChange) {
        this.onAlarmEventChange = onAlarmEventChange;
    }

    public void register(Context context) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jieli.aimate.alarm_handler");
        mFilter.addAction("ai_speech_cmd_alarm_task_notify");
        context.registerReceiver(this, mFilter);
    }

    public void unregister(Context context) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jieli.aimate.alarm_handler");
        mFilter.addAction("ai_speech_cmd_alarm_task_notify");
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       Logcat.i("AlarmBroadcastReceiver","------------------------------alarm receiver---------------------");
        if (context == null || intent == null) return;
        Bundle alarmData = intent.getBundleExtra("alarm_data");

        // Intents without an "alarm_data" bundle are ignored; the text passed on is null when the
        // bundle lacks that key.
        if (onAlarmEventChange != null && alarmData != null) {
            onAlarmEventChange.onAlarmChange(alarmData.getString("alarm_event_text"), alarmData);
        }
    }

    public interface OnAlarmEventChange {
        /**
         * value is the bundle's event text, and bundle is the whole alarm data it came from.
         */
        void onAlarmChange(String value, Bundle bundle);
    }
}
