/*
 * Fires stored alarms: a singleton TimerTask loads pending alarms from AlarmDBManager and checks
 * once a second whether any has come due. A due alarm is broadcast with the alarm_handler action,
 * deleted from the database, and the list is reloaded through update, so each tick handles at most
 * one alarm. Code that adds or changes alarms must call update so that the cached list sees the
 * change.
 */
package com.jieli.JLTuringAi.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.jieli.JLTuringAi.bean.AlarmEvent;
import com.jieli.JLTuringAi.database.AlarmDBManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {

    private String tag = getClass().getSimpleName();
    private volatile static MyTimerTask mInstance;
    private Timer mTimer;
    private AlarmDBManager alarmDBManager;
    private List<AlarmEvent> eventList;

    /**
     * Creating the instance also starts a one-second timer with no initial delay, so the first
     * getInstance call is what switches alarm checking on.
     */
    private MyTimerTask() {
        alarmDBManager = AlarmDBManager.getInstance(CommonUtil.getContext());
        eventList = alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
        mTimer = new Timer();
        mTimer.schedule(this, 0, 1000);
    }

    public static MyTimerTask getInstance() {
        if (mInstance == null) {
            synchronized (MyTimerTask.class) {
                if (mInstance == null) {
                    mInstance = new MyTimerTask();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cancels the timer but leaves mInstance set, so a later getInstance returns this same task
     * without restarting the checks.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public synchronized void update() {
        this.eventList = alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
    }

    @Override
    public void run() {
        // Drops the milliseconds so that times compare in whole seconds; for example, 12,345 ms
        // becomes 12,000 ms.
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis() / 1000 * 1000;
        if (eventList == null || eventList.size() <= 0) {
            return;
        }
        AlarmEvent alarmEvent = null;
        int index = 0;
        for (AlarmEvent eventItem : eventList) {
            Debug.i(tag, "eventList  index:" + index++ + "-->" + eventItem.getDate() + "\t current time:" + currentTimeInMillis);
            // Takes the first entry that is already due, in list order; any other due entries wait
            // for the following ticks.
            if (eventItem.getDate() <= currentTimeInMillis) {
                alarmEvent = eventItem;
                break;
            }
        }
        if (alarmEvent != null) {
            Debug.w("zzc", "handler alarm event : " + alarmEvent.getDate() + "\t current time:" + currentTimeInMillis);
            Intent intent = new Intent("com.jieli.aimate.alarm_handler");
            Bundle bundle = new Bundle();
            bundle.putParcelable("alarm_event", alarmEvent);
            bundle.putString("alarm_event_text", alarmEvent.getEvent());
            intent.putExtra("alarm_data", bundle);
            CommonUtil.getContext().sendBroadcast(intent);
            //delete
            alarmDBManager.deleteAlarm(alarmEvent.getId());
            update();
        }
    }
}
