/*
 * Read-only holder for the alarm skill's start date, time, duration text and end date, all kept as
 * unparsed strings.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 闹钟(20025)的内容
 */
public class AlarmFunc {
    private String startDate;
    private String time;
    private String timeLen;
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getTime() {
        return time;
    }

    public String getTimeLen() {
        return timeLen;
    }

    public String getEndDate() {
        return endDate;
    }
}
