/*
 * Hosts LineinFragment in the BT-speaker home after the speaker switches to mode 3. It checks that
 * the fragment's play/pause icon toggles the speaker's line-in playback, and that the icon's
 * selected state follows that playback on and off.
 */
package com.jieli.btmate;

import android.view.View;

import com.jieli.aimate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LineinFragmentTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void hostedLineInIconPlaysAndPausesTheSpeakersLineIn() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), BtMateMainActivityTest.plainSpeaker());
        BtMateMainActivity host = BtMateMainActivityTest.openHome();
        speaker.changeMode(3);
        // commitNow attaches the fragment immediately, so its icon can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LineinFragment.newInstance()).commitNow();
        View icon = host.findViewById(R.id.iv_music_play_Pause);

        icon.performClick();
        assertTrue(Speaker.await(() -> speaker.auxPlaying && icon.isSelected(), 5000));
        // Pending work from the first toggle is run before the second click, so the second click
        // starts from the state the first one settled in.
        AppStart.idle();
        icon.performClick();
        assertTrue(Speaker.await(() -> !speaker.auxPlaying && !icon.isSelected(), 5000));
    }
}
