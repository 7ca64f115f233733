/*
 * Fills the speech record store with 18 old rows, opens the speech page and checks that its log
 * shows the newest 15 and pages the older ones in as the user scrolls up. A spoken request must
 * then add a request row, a reply row and a track-list row, and tapping a listed track plays it on
 * the phone player. After a disconnect, reflection checks that the player's callback list keeps
 * nothing declared inside DefaultSpeechRecordAdapter. The position and log helpers read the
 * adapter's data rather than the views, so rows count even when they are off screen.
 */
package com.jieli.aimate.speech;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.Voice;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.adapter.DefaultSpeechRecordAdapter;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import host.AppStart;
import host.speaker.Speaker;

import static com.jieli.aimate.ai.Voice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SpeechFragmentTest {
    /**
     * Assigned by the test through bringUp and stopped after it.
     */
    private Speaker speaker;

    @After
    public void tearDown() throws Exception {
        // A system property outlives the test, so it is cleared here before the activities and the
        // speaker are torn down.
        System.clearProperty(Voice.PHRASE);
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void exchangeIsShownOlderRowsPageInAndAListRowPlaysItsTrack() throws Exception {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // Records 旧记录1 to 旧记录18, with the loop index as the last argument, are added before home
        // opens.
        for (int i = 1; i <= 18; i++) {
            RecordUtil.getInstance().addRecord(1, "小灵", "旧记录" + i, i);
        }
        MainActivity home = Voice.home();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        AppStart.layout(home);
        // The first page starts at 旧记录4 and holds 15 rows, which are the newest 15 of the 18: 旧记录4
        // to 旧记录18.
        assertEquals("旧记录4", log(home).getItem(0).getText());
        assertEquals(15, log(home).getData().size());
        // the user scrolls up to the top until the oldest one is in
        until(() -> {
            ((RecyclerView) home.findViewById(R.id.speech_default_record)).scrollToPosition(0);
            AppStart.layout(home);
            return position(home, "旧记录1") >= 0;
        });
        // All 18 records then sit in order, each found i − 1 rows after 旧记录1.
        for (int i = 1; i <= 18; i++) {
            assertEquals("旧记录" + i, log(home).getItem(position(home, "旧记录1") + i - 1).getText());
        }

        Voice.say(speaker, "播放周杰伦的歌");
        // Waits until the last row is of type 2, the row that carries the track list.
        until(() -> log(home).getItem(log(home).getData().size() - 1).getType() == 2);
        List<SpeechRecord> rows = log(home).getData();
        // The request is third from the end and the reply second, ahead of the track-list row.
        assertEquals("播放周杰伦的歌", rows.get(rows.size() - 3).getText());
        assertTrue(rows.get(rows.size() - 2).getText().startsWith("好的，为你播放周杰伦的"));
        RecyclerView list = home.findViewById(R.id.speech_default_record);
        // The list is scrolled to the last row so its view holder exists before it is looked up.
        list.scrollToPosition(rows.size() - 1);
        AppStart.layout(home);
        View row = list.findViewHolderForAdapterPosition(rows.size() - 1).itemView;
        row.findViewById(R.id.btn_expan_track).performClick();
        LinearLayout tracks = row.findViewById(R.id.rc_msg_track_info);
        assertEquals(View.VISIBLE, tracks.getVisibility());
        // The second track's label is "2. " followed by the title of the track that the tap
        // starts.
        TextView second = (TextView) tracks.getChildAt(1);
        second.performClick();
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        until(player::isPlaying);
        assertEquals(second.getText().toString(), "2. " + player.getCurrentPlayMusic().getTitle());

        // the speaker disconnects and the home drops the log: the player keeps no listener of its list
        BluetoothClient.getInstance().disconnectDevice();
        until(() -> ((ViewPager) home.findViewById(R.id.main_viewpager)).getAdapter().getCount() == 1);
        // musicPlayerCallbackList is private, so it is read by reflection; a callback declared
        // inside DefaultSpeechRecordAdapter would still refer to the dropped log.
        Field callbacks = JL_MediaPlayer.class.getDeclaredField("musicPlayerCallbackList");
        callbacks.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(player)) {
            assertNotEquals(DefaultSpeechRecordAdapter.class, callback.getClass().getEnclosingClass());
        }
    }

    /**
     * Returns the index of the first row whose text matches exactly, or -1 when none does.
     */
    private static int position(MainActivity home, String text) {
        List<SpeechRecord> rows = log(home).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (text.equals(rows.get(i).getText())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cast assumes the list's adapter is a DefaultSpeechRecordAdapter.
     */
    private static DefaultSpeechRecordAdapter log(MainActivity home) {
        return (DefaultSpeechRecordAdapter) ((RecyclerView) home.findViewById(R.id.speech_default_record)).getAdapter();
    }
}
