/*
 * Holds a list of parsed alarms, used by CallbackManager both for the full list and for the
 * ringing alarms; the list reference is kept exactly as given.
 */
package com.jieli.aimate.bluetooth.bean;

import com.jieli.aimate.alarm.AlarmBean;

import java.util.List;

/**
 * 设备闹钟列表(RTC属性0), 或正在响的闹钟(RTC属性2)
 */
public class AlarmListInfo {
    private final List<AlarmBean> alarmBeans;

    public AlarmListInfo(List<AlarmBean> alarmBeans) {
        this.alarmBeans = alarmBeans;
    }

    public List<AlarmBean> getAlarmBeans() {
        return alarmBeans;
    }

    @Override
    public String toString() {
        return "AlarmListInfo{alarmBeans=" + alarmBeans + "}";
    }
}
