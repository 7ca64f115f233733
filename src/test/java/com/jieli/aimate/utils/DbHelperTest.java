/*
 * Stores a type-2 speech record with one track through RecordUtil and reads it back, checking that
 * its track list survives the round trip.
 */
package com.jieli.aimate.utils;

import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.audio.media_player.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import host.AppStart;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
    }

    @Test
    public void musicListRecordComesBackWithItsTracks() {
        Music music = new Music();
        music.setTitle("小星星");
        music.setUrl("http://api.turingos.cn/turingos/media/1.wav");
        SpeechRecord record = new SpeechRecord();
        record.setType(2);
        record.setMusicList(Arrays.asList(music));
        RecordUtil.getInstance().addRecord(record);

        // The record just added is read as the last entry of the returned list, and its first
        // track must still be "小星星".
        List<SpeechRecord> records = RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 15);
        assertEquals("小星星", records.get(records.size() - 1).getMusicList().get(0).getTitle());
    }
}
