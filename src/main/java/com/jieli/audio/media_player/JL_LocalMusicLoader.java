/*
 * Reads the phone's music from the external audio media store and caches the result until clean
 * clears it. The constructor registers a content observer. Any change under that store then clears
 * the cache, rereads it and hands the new list to each registered MusicObserver on the main
 * thread. loadAll and clean are synchronized, so a reread and a clear cannot interleave on the
 * cache. release unregisters the observer and drops the listeners.
 */
package com.jieli.audio.media_player;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jieli.audio.base.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取手机上的歌曲; 媒体库变化时重新读取并通知观察者
 */
public class JL_LocalMusicLoader {
    private static final String TAG = JL_LocalMusicLoader.class.getSimpleName();
    private final ContentResolver mContentResolver;
    private final List<MusicObserver> mObservers = new ArrayList<>();
    private List<Music> mCache;

    /**
     * The Handler on the main looper makes onChange, and so the observer callbacks, run on the
     * main thread.
     */
    private final ContentObserver mMediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            clean();
            List<Music> musics = loadAll();
            // Iterates a copy, so an observer may register or unregister inside its callback
            // without a ConcurrentModificationException.
            for (MusicObserver observer : new ArrayList<>(mObservers)) {
                observer.onChange(musics);
            }
        }
    };

    public JL_LocalMusicLoader(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
        // true also reports changes to URIs below the audio collection, such as single songs.
        mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
    }

    public void registerMusicObserver(MusicObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterMusicObserver(MusicObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * @return 手机上的歌曲(读过一次后用缓存, clean后重读); 媒体库不可用时为空列表
     */
    public synchronized List<Music> loadAll() {
        if (mCache != null) {
            // Returns a copy, so callers can change their list without touching the cache.
            return new ArrayList<>(mCache);
        }
        List<Music> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"}, MediaStore.Audio.Media.TITLE);
        } catch (Exception e) {
            Logcat.e(TAG, "query media store : " + e.getMessage());
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    music.setId(cursor.getLong(0));
                    music.setTitle(cursor.getString(1));
                    music.setArtist(cursor.getString(2));
                    music.setUrl(cursor.getString(3));
                    music.setDuration(cursor.getInt(4));
                    // Marks every media store song as a phone file, which is code 0 in Music's
                    // local field.
                    music.setLocal(0);
                    list.add(music);
                }
            } finally {
                cursor.close();
            }
        }
        // An empty result is cached too, so the store is not queried again until clean runs.
        mCache = list;
        return new ArrayList<>(list);
    }

    public synchronized void clean() {
        mCache = null;
    }

    public void release() {
        mContentResolver.unregisterContentObserver(mMediaObserver);
        mObservers.clear();
        clean();
    }
}
