/*
 * Stores alarm events in the SQLite table tab_alarm, with id, date and event columns, through one
 * shared manager. getInstance creates the manager lazily, and its constructor opens a writable
 * database at once. Insert, update and delete by id are synchronized on the manager, while the two
 * queries are not. queryAlarmList builds AlarmEvent objects from queryAlarmTab's cursor and closes
 * it, and closeDB releases the database and helper and clears the shared instance.
 */
package com.jieli.JLTuringAi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jieli.JLTuringAi.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟数据管理
 */
public class AlarmDBManager {
    private static AlarmDBManager instance;
    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDBHelper;

    public AlarmDBManager(@NonNull Context context) {
        this.mDBHelper = new DataBaseHelper(context);
        this.mDataBase = this.mDBHelper.getWritableDatabase();
    }

    public static AlarmDBManager getInstance(Context context) {
        // Only the context passed on the first call is used; later calls ignore their argument.
        if (instance == null) {
            synchronized (AlarmDBManager.class) {
                if (instance == null) {
                    instance = new AlarmDBManager(context);
                }
            }
        }
        return instance;
    }


    //插入闹钟
    public synchronized void insertAlarm(AlarmEvent alarmEvent) throws SQLException {
        // A null event is silently ignored; only date and event are written, never the id.
        if (alarmEvent != null) {
            ContentValues cv = new ContentValues();
            cv.put("date", alarmEvent.getDate());
            cv.put("event", alarmEvent.getEvent());
            if (this.mDataBase != null) {
                this.mDataBase.insert("tab_alarm", null, cv);
            }
        }
    }
    //删除闹钟
    public synchronized void deleteAlarm(int id) throws SQLException {
        if (this.mDataBase != null) {
            // Deletes rows whose id matches; an unknown id removes nothing.
            this.mDataBase.delete("tab_alarm", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    //更新闹钟
    public synchronized void updateAlarm(AlarmEvent alarmEvent) throws SQLException {
        if (alarmEvent != null) {
            // The row is matched by the event's id, and only its date and event are overwritten.
            int id = alarmEvent.getId();
            ContentValues cv = new ContentValues();
            cv.put("date", alarmEvent.getDate());
            cv.put("event", alarmEvent.getEvent());
            if (this.mDataBase != null) {
                this.mDataBase.update("tab_alarm", cv, "id = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    //查询闹钟数据表
    public Cursor queryAlarmTab(long begin_date, long end_date) throws SQLException {
        Cursor cursor = null;
        // Falls back to a readable database when no database is held.
        if (this.mDataBase == null) {
            this.mDataBase = this.mDBHelper.getReadableDatabase();
        }
        if (this.mDataBase != null) {
            // An end of 0, or one equal to begin, means no upper bound: begin 100 with end 0
            // returns every row with date >= 100.
            if (end_date == 0 || end_date == begin_date) {
                cursor = this.mDataBase.query(
                        "tab_alarm",
                        null,
                        "date >= ?",
                        new String[]{
                                String.valueOf(begin_date)},
                        null,
                        null,
                        "date asc");
            } else if (end_date > begin_date) {
                // Here the range is half-open, so begin 100 with end 200 matches 100 <= date <
                // 200.
                cursor = this.mDataBase.query("tab_alarm",
                        null,
                        "date >= ? and date < ?",
                        new String[]{
                                String.valueOf(begin_date),
                                String.valueOf(end_date)
                        },
                        null,
                        null,
                        "date asc");
            }
        }
        // Null when no database is held or when a nonzero end lies below begin (e.g. begin 200,
        // end 100); otherwise rows come sorted by date ascending and the caller must close the
        // cursor.
        return cursor;
    }

    //查询List<AlarmEvent>
    public List<AlarmEvent> queryAlarmList(long begin_date, long end_date) throws SQLException {
        Cursor cursor = queryAlarmTab(begin_date, end_date);
        List<AlarmEvent> alarmEvents = null;
        if (cursor != null) {
            alarmEvents = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlarmEvent mAlarmEvent = new AlarmEvent();
                // Columns are looked up by name, and getColumnIndexOrThrow throws if any of them
                // is missing.
                mAlarmEvent.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id"))).setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date"))).setEvent(cursor.getString(cursor.getColumnIndexOrThrow("event")));
                alarmEvents.add(mAlarmEvent);
            }
            cursor.moveToFirst();
            cursor.close();
            // An empty result is reported as null, the same as a missing cursor, so callers must
            // null-check rather than test for an empty list.
            if (alarmEvents.size() <= 0) {
                return null;
            }
        }
        return alarmEvents;
    }

    public void closeDB() {
        if (this.mDataBase != null) {
            this.mDataBase.close();
            this.mDataBase = null;
        }
        if (this.mDBHelper != null) {
            this.mDBHelper.close();
            this.mDBHelper = null;
        }
        // Clearing the shared instance makes the next getInstance build a fresh manager instead of
        // returning this closed one.
        instance = null;
    }
}
