/*
 * Drives the music detail screen under Robolectric against a host Speaker whose fields the tests
 * preset and then read back. Each test brings the speaker up, launches the home screen and opens
 * the detail screen from its top-right view, then taps controls and waits for the speaker and the
 * screen to agree. The helpers tap, shows, playModeIcon and lyrics all act on the detail field, so
 * open must run before any of them. The lyrics are checked by drawing the lyrics view into a
 * canvas and reading the texts drawn, and the seek bar by dispatching a raw touch down and up.
 */
package com.jieli.aimate.music.detail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppStart;
import host.MediaPlayers;
import host.speaker.Speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MusicDetailActivityTest {
    /**
     * Assigned by each test through AppStart.bringUp and stopped in finishAll after every test.
     */
    private Speaker speaker;
    /**
     * Set only by open and read by every helper except touch, so it stays null until a test has
     * opened the screen.
     */
    private MusicDetailActivity detail;

    /**
     * Activities are finished before the speaker is stopped, and this runs after each test whether
     * it passed or failed.
     */
    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    /**
     * The click starts the detail activity from home, and AppStart.follow hands back the activity
     * that the click started.
     */
    private void open(MainActivity home) {
        home.findViewById(R.id.top_right_view).performClick();
        detail = AppStart.follow(home);
    }

    /**
     * Idling after the click lets work posted by the click handler run before the test asserts on
     * the result.
     */
    private void tap(int id) {
        detail.findViewById(id).performClick();
        AppStart.idle();
    }

    /**
     * An exact match on the whole text, so a title with extra characters does not count as shown.
     */
    private boolean shows(int id, String text) {
        return text.equals(((TextView) detail.findViewById(id)).getText().toString());
    }

    @Test
    public void speakerMusicPlayedPausedSkippedModedSeekedAndItsLyricsShown() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // The first folder under the second card; the assertions below show entry 0 as "歌曲01.mp3"
        // and entry 1 as "歌曲02.mp3".
        List<Speaker.Node> songs = speaker.cards[1].children.get(0).children;
        // The speaker is set as already playing its first song, so the screen should open showing
        // that song with play selected.
        speaker.currentFile = songs.get(0);
        speaker.playing = true;
        open(AppStart.launchToHome());
        // Lays the screen out so the lyrics view has a real size when lyrics() draws it.
        AppStart.layout(detail);
        // Polls for up to 5 s until both the title and the drawn lyrics have arrived from the
        // speaker.
        assertTrue(Speaker.await(() -> shows(R.id.tv_music_title, "歌曲01.mp3") && lyrics().contains("歌曲1"), 5000));
        // On this button, selected means playing.
        assertTrue(detail.findViewById(R.id.iv_music_play_Pause).isSelected());

        // One tap pauses, and the speaker's playing flag must follow the button.
        tap(R.id.iv_music_play_Pause);
        assertTrue(Speaker.await(() -> !detail.findViewById(R.id.iv_music_play_Pause).isSelected(), 3000));
        assertFalse(speaker.playing);

        // Next moves the speaker to the second song, and the title and lyrics follow.
        tap(R.id.iv_music_play_next);
        assertTrue(Speaker.await(() -> shows(R.id.tv_music_title, "歌曲02.mp3") && lyrics().contains("歌曲2"), 5000));
        assertEquals(songs.get(1), speaker.currentFile);

        // A single tap sets the speaker's play mode to 2 and shows the icon whose resource name
        // starts with ic_default_play_mode_single.
        tap(R.id.iv_play_mode);
        assertTrue(Speaker.await(() -> playModeIcon().startsWith("ic_default_play_mode_single"), 3000));
        assertEquals(2, speaker.playMode);

        // At half the bar the position reads 01:30 and the speaker's time is 90000 ms, which
        // implies a 180 s song: 0.5 × 180 s = 90 s.
        touch(detail.findViewById(R.id.music_seek_bar), 0.5f);
        assertTrue(Speaker.await(() -> shows(R.id.tv_music_start_position, "01:30"), 3000));
        assertEquals(90000, speaker.musicTime);
        // At fraction 1.2 the x lies beyond the bar's width, and the SeekBar clamps it to its
        // maximum, so the position reads 03:00.
        touch(detail.findViewById(R.id.music_seek_bar), 1.2f); // lifted past the bar's end
        assertTrue(Speaker.await(() -> shows(R.id.tv_music_start_position, "03:00"), 3000));
        assertArrayEquals(new byte[]{1, 5, 0, 90}, speaker.lastCommand(14).payload); // 90 s on, to the end

        // Volume up must reach the speaker as 17 and also move the on-screen volume bar to 17.
        tap(R.id.voice_inc);
        assertTrue(Speaker.await(() -> speaker.volume == 17, 3000));
        assertEquals(17, ((SeekBar) detail.findViewById(R.id.voice_seek_bar)).getProgress());
    }

    @Test
    public void phonePlayerControlledInItsMode() {
        // The host media players are installed before the speaker and home come up, so the phone
        // player plays under Robolectric.
        MediaPlayers.install();
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // Function 0 puts PlayControlImpl in mode 0 (asserted below), and in that mode the screen
        // controls the phone player.
        speaker.curFunction = 0;
        MainActivity home = AppStart.launchToHome();
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        // Two tracks with ids 1 and 2, built and started before the screen opens, so the screen
        // opens showing "晴天".
        List<Music> list = new ArrayList<>();
        for (String title : Arrays.asList("晴天", "稻香")) {
            Music music = new Music();
            music.setId(list.size() + 1);
            music.setTitle(title);
            music.setUrl("/sdcard/Music/" + title + ".mp3");
            list.add(music);
        }
        player.setData(list);
        player.play(0);
        open(home);
        assertEquals(0, PlayControlImpl.getInstance().getMode());
        assertTrue(shows(R.id.tv_music_title, "晴天"));

        // Next acts on the phone player, and the title follows the player's new track.
        tap(R.id.iv_music_play_next);
        assertEquals("稻香", player.getCurrentMusicName());
        assertTrue(shows(R.id.tv_music_title, "稻香"));
        tap(R.id.iv_music_play_Pause);
        assertFalse(player.isPlaying());
        assertFalse(detail.findViewById(R.id.iv_music_play_Pause).isSelected());
        // One tap moves the phone player to ALL_RANDOM, and the icon follows.
        tap(R.id.iv_play_mode);
        assertEquals(JL_PlayMode.ALL_RANDOM, player.getCurrentPlayMode());
        assertTrue(playModeIcon().startsWith("ic_default_play_mode_random"));
        // Collecting stores the current track ("稻香") in the player's collection and swaps in the
        // ic_collected drawable.
        tap(R.id.iv_music_collect);
        assertEquals("稻香", player.findCollectedMusic(10).get(0).getTitle());
        assertEquals(R.mipmap.ic_collected, shadowOf(((ImageView) detail.findViewById(R.id.iv_music_collect)).getDrawable()).getCreatedFromResId());
        // Even in phone mode the volume bar mirrors the speaker's volume, and volume down is sent
        // to the speaker.
        assertEquals(speaker.volume, ((SeekBar) detail.findViewById(R.id.voice_seek_bar)).getProgress());
        tap(R.id.voice_dec);
        assertTrue(Speaker.await(() -> speaker.volume == 15, 3000));
    }

    /**
     * Maps the drawable back to the resource it was created from, so a test can match the icon by
     * its resource-name prefix.
     */
    private String playModeIcon() {
        int id = shadowOf(((ImageView) detail.findViewById(R.id.iv_play_mode)).getDrawable()).getCreatedFromResId();
        return detail.getResources().getResourceEntryName(id);
    }

    /** The texts the lyrics view draws. */
    private String lyrics() {
        View view = detail.findViewById(R.id.lrc_view);
        // Math.max keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height, which is what a view has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        // ShadowCanvas records every drawText call, and these are joined one per line in the order
        // they were drawn.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.append(shadow.getDrawnTextEvent(i).text).append('\n');
        return texts.toString();
    }

    /** A finger put down on the bar at this fraction of its width and lifted. */
    private static void touch(View bar, float fraction) {
        // The down and the up share one down time, with the up 50 ms later at the same x; no move
        // events are sent between them.
        long now = SystemClock.uptimeMillis();
        // For example, a bar 400 px wide at fraction 0.5 gives x = 200; y is fixed at 1 px, inside
        // the bar's top edge.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        AppStart.idle();
    }
}
