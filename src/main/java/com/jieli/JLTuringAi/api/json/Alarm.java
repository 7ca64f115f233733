/*
 * Plain holder for the alarm skill's start date, end date and time of day, kept as unparsed
 * strings.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 闹钟(200710)的参数：日期yyyy-MM-dd，时间HH:mm:ss
 */
public class Alarm {
    private String startDate;
    private String endDate;
    private String time;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTime() {
        return time;
    }
}
