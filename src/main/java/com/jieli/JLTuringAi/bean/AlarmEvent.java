/*
 * Alarm entry that can be passed between components as a Parcel; setters return the object so
 * values can be chained, for example new AlarmEvent().setId(3).setDate(t).setEvent(text).
 */
package com.jieli.JLTuringAi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟日程：id为数据库行号，date为提醒时间(毫秒)，event为提醒内容
 */
public class AlarmEvent implements Parcelable {
    private int id;
    private long date;
    private String event;

    public AlarmEvent() {
    }

    /**
     * Reads int, long, then string, the exact order writeToParcel writes them; changing one side
     * without the other shifts every later field.
     */
    protected AlarmEvent(Parcel in) {
        id = in.readInt();
        date = in.readLong();
        event = in.readString();
    }

    /**
     * Required by Parcelable: the platform uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<AlarmEvent> CREATOR = new Creator<AlarmEvent>() {
        @Override
        public AlarmEvent createFromParcel(Parcel in) {
            return new AlarmEvent(in);
        }

        @Override
        public AlarmEvent[] newArray(int size) {
            return new AlarmEvent[size];
        }
    };

    public int getId() {
        return id;
    }

    public AlarmEvent setId(int id) {
        this.id = id;
        return this;
    }

    public long getDate() {
        return date;
    }

    public AlarmEvent setDate(long date) {
        this.date = date;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public AlarmEvent setEvent(String event) {
        this.event = event;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(date);
        dest.writeString(event);
    }
}
