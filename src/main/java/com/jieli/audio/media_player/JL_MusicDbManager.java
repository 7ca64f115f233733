/*
 * Keeps two SQLite tables of the same shape, play history and collected songs, in jl_music.db at
 * version 1. Rows are matched by url. History keeps one row per url, and collect skips a url
 * already present. Every write stamps the row with the current time in milliseconds. That time
 * orders find results newest first and is what deleteHistoryMusicByTime compares. find rebuilds
 * Music objects from rows and sets their collect flag from the table they came from.
 */
package com.jieli.audio.media_player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 播放历史和收藏的数据库, 歌曲以url区分
 */
public class JL_MusicDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "jl_music.db";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_COLLECT = "collect";
    /**
     * Shared column list. music_id, duration and local mirror the Music fields, and time holds the
     * insert time in epoch milliseconds.
     */
    private static final String COLUMNS = "(music_id INTEGER, title TEXT, artist TEXT, url TEXT, cover_url TEXT,"
            + " duration INTEGER, local INTEGER, auth TEXT, time INTEGER)";

    public JL_MusicDbManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_COLLECT + COLUMNS);
    }

    /**
     * Empty, so raising the version number leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 记录播放历史, 同一首歌只保留最近一次
     */
    public void insertHistoryMusic(Music music) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first replaces an older entry for the same url, which moves a replayed song to
        // the front of the time-ordered history.
        db.delete(TABLE_HISTORY, "url=?", new String[]{music.getUrl()});
        db.insert(TABLE_HISTORY, null, toValues(music));
    }

    public boolean isCollected(Music music) {
        // A null url counts as not collected, and no query is made.
        return music.getUrl() != null && DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_COLLECT,
                "url=?", new String[]{music.getUrl()}) > 0;
    }

    public void insertCollectMusic(Music music) {
        // Songs without a url are never stored in collect, and a url already present is not added
        // twice.
        if (music.getUrl() != null && !isCollected(music)) {
            getWritableDatabase().insert(TABLE_COLLECT, null, toValues(music));
        }
    }

    public void deleteCollectedMusic(Music music) {
        getWritableDatabase().delete(TABLE_COLLECT, "url=?", new String[]{String.valueOf(music.getUrl())});
    }

    /**
     * 删除在date之前播放的历史记录
     */
    public void deleteHistoryMusicByTime(Date date) {
        // Compares against the stored insert time. For example, a date one week before now removes
        // every row written earlier than that.
        getWritableDatabase().delete(TABLE_HISTORY, "time<?", new String[]{String.valueOf(date.getTime())});
    }

    /**
     * @param count 最多条数, 最近播放的在前
     */
    public List<Music> findHistoryMusic(int count) {
        return find(TABLE_HISTORY, count);
    }

    public List<Music> findCollectedMusic(int count) {
        return find(TABLE_COLLECT, count);
    }

    public int getHistoryCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_HISTORY);
    }

    public int getCollectCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_COLLECT);
    }

    private static ContentValues toValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("music_id", music.getId());
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("url", music.getUrl());
        values.put("cover_url", music.getCoverUrl());
        values.put("duration", music.getDuration());
        values.put("local", music.getLocal());
        values.put("auth", music.getAuth());
        values.put("time", System.currentTimeMillis());
        return values;
    }

    private List<Music> find(String table, int count) {
        List<Music> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null,
                "time DESC", count > 0 ? String.valueOf(count) : null);
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getLong(cursor.getColumnIndexOrThrow("music_id")));
                music.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                music.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                music.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                music.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
                music.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                music.setLocal(cursor.getInt(cursor.getColumnIndexOrThrow("local")));
                music.setAuth(cursor.getString(cursor.getColumnIndexOrThrow("auth")));
                // Collect rows come back with collect true. History rows come back false even if
                // the same song is also collected.
                music.setCollect(TABLE_COLLECT.equals(table));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
