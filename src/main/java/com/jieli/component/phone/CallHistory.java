/*
 * Plain holder for one call-log entry whose fields are set one by one and read back only through
 * toString, which prints every field for logging. A fresh instance has zero numbers and null
 * strings until the setters run.
 */
package com.jieli.component.phone;

/**
 * 通话记录
 */
public class CallHistory {
    private int type;
    private String name;
    private long date;
    private int duration;
    private String number;
    private int news;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNews(int news) {
        this.news = news;
    }

    @Override
    public String toString() {
        return "CallHistory{type=" + type + ", name='" + name + "', date=" + date + ", duration=" + duration
                + ", number='" + number + "', news=" + news + '}';
    }
}
