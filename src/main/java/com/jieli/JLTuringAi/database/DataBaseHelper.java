/*
 * Opens the alarm database and creates the tab_alarm table on first open; SQLite assigns id, date
 * holds a millisecond long, and event holds the reminder text.
 */
package com.jieli.JLTuringAi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 闹钟数据库，表tab_alarm(id, date, event)
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "turing_alarm.db";
    private static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tab_alarm(id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, event TEXT)");
    }

    /**
     * Empty, so raising DB_VERSION runs this without changing the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
