/*
 * Drives the app under Robolectric against a simulated speaker to check that an alarm rung by the
 * speaker pauses the phone's own music player and shows a dialog under the tag alarm_tag. It then
 * checks that tapping the dialog's right button resumes playback and removes the dialog.
 * minuteOfSound gives the player a one-minute track, so the song is still playing when the alarm
 * arrives. The test assigns speaker itself, and stopSpeaker finishes all activities before
 * stopping it.
 */
package com.jieli.aimate.alarm;

import android.support.v4.app.DialogFragment;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import host.AppStart;
import host.MediaPlayers;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AlarmRingingTest {
    /**
     * Assigned by the test method and stopped after each test by stopSpeaker.
     */
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    /** A WAV header that says one minute of 16 kHz mono 16-bit sound. */
    private static File minuteOfSound() throws Exception {
        // Only the 44-byte header is written, with no samples after it: 32000 at offset 28 is
        // 16000 samples × 2 bytes × 1 channel per second, and 32000 × 60 = 1,920,000 at offset 40
        // declares one minute of data.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0, 0x46464952).putInt(28, 32000).putInt(36, 0x61746164).putInt(40, 32000 * 60);
        File file = File.createTempFile("song", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
        }
        return file;
    }

    @Test
    public void speakerAlarmPausesThePhoneMusicAndStopResumesIt() throws Exception {
        MediaPlayers.install();
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        speaker.curFunction = 0;
        MainActivity home = AppStart.launchToHome();
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        Music song = new Music();
        song.setTitle("歌");
        song.setUrl(minuteOfSound().getPath());
        player.setData(Collections.singletonList(song));
        player.play(0);
        // The player must already be playing when the alarm rings, otherwise the pause check below
        // would pass without the alarm doing anything.
        assertTrue(Speaker.await(player::isPlaying, 5000));

        speaker.ringAlarm();
        // The dialog is added asynchronously, so the test polls up to 5 seconds for the tag before
        // reading the fragment.
        assertTrue(Speaker.await(() -> home.getSupportFragmentManager().findFragmentByTag("alarm_tag") != null, 5000));
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("alarm_tag");
        assertFalse(player.isPlaying());
        // The dialog shows a title, a message that ends in a newline and the stop button, in that
        // order.
        assertEquals("[闹钟响铃中, 起床\n, 停止闹钟]", AppStart.visibleTexts(dialog.getView()).toString());

        dialog.getView().findViewById(R.id.jl_dialog_right).performClick();
        // The poll needs both conditions at once: playback has resumed and the dialog is no longer
        // added.
        assertTrue(Speaker.await(() -> player.isPlaying() && !dialog.isAdded(), 5000));
    }
}
