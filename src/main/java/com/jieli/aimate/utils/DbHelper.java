/*
 * Saves and loads SpeechRecord rows through LitePal from a lazily created singleton. A page holds
 * up to limit records with ids below max_id, fetched newest first. Type 2 rows then get their JSON
 * music string parsed by Gson into a Music list, and the page is reversed so callers receive
 * ascending ids. The async variant does the same work in LitePal's findAsync result callback and
 * hands the page to an optional caller callback.
 */
package com.jieli.aimate.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class DbHelper {

    /**
     * The field is volatile so the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private volatile static DbHelper mInstance = null;

    private DbHelper() {

    }

    public static DbHelper getInstance() {
        if (mInstance == null) {
            synchronized (DbHelper.class) {
                if (mInstance == null) {
                    mInstance = new DbHelper();
                }
            }
        }
        return mInstance;
    }


    public void saveSpeechRecord(SpeechRecord speechRecord) {
        speechRecord.save();
    }

    public List<SpeechRecord> getSpeechRecordById(long max_id, int limit) {
        long start_time = new Date().getTime();
        // With the descending order in effect, max_id 100 and limit 3 select ids 99, 98 and 97,
        // and the reverse below returns them as 97, 98, 99.
        List<SpeechRecord> speechRecordList = LitePal.where("id < ?", String.valueOf(max_id)).order("id").limit(limit).order("id desc").find(SpeechRecord.class);
        for (SpeechRecord speechRecord : speechRecordList) {
            // type 2: record carrying a music list
            if (speechRecord.getType() == 2) {
                String musicString = speechRecord.getMusicString();
                // An empty or null music string leaves the record's music list unset rather than
                // failing in Gson.
                if (!TextUtils.isEmpty(musicString)) {
                    List<Music> musicList = new Gson().fromJson(musicString, new TypeToken<List<Music>>() {
                    }.getType());
                    speechRecord.setMusicList(musicList);
                }
            }
        }
        Collections.reverse(speechRecordList);
        // Logs how many milliseconds the query and parsing took.
        Logcat.e("sen", "time:" + (new Date().getTime() - start_time));
        return speechRecordList;
    }


    public void getSpeechRecordByIdAsync(long max_id, int limit, final FindMultiCallback<SpeechRecord> callback) {

        LitePal.where("id < ?", String.valueOf(max_id)).order("id").limit(limit).order("id desc").findAsync(SpeechRecord.class)
                .listen(new FindMultiCallback<SpeechRecord>() {
                    @Override
                    public void onFinish(List<SpeechRecord> speechRecordList) {
                        for (SpeechRecord speechRecord : speechRecordList) {
                            if (speechRecord.getType() == 2) {
                                String musicString = speechRecord.getMusicString();
                                if (!TextUtils.isEmpty(musicString)) {
                                    List<Music> musicList = new Gson().fromJson(musicString, new TypeToken<List<Music>>() {
                                    }.getType());
                                    speechRecord.setMusicList(musicList);
                                }
                            }
                        }
                        Collections.reverse(speechRecordList);
                        // A null callback is allowed; the query still runs but its result is
                        // dropped.
                        if (callback != null) {
                            callback.onFinish(speechRecordList);
                        }
                    }
                });
    }


}
