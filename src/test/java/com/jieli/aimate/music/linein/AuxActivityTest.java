/*
 * Opens the line-in screen while the speaker is in function 3 and checks that its play/pause
 * button follows the speaker's line-in state, and that its volume bar sends the volume to the
 * speaker. Finally the speaker switches to function 4, and the screen, opened again, shows that
 * nothing is playing.
 */
package com.jieli.aimate.music.linein;

import android.content.Intent;
import android.widget.SeekBar;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AuxActivityTest {
    /**
     * Assigned by the test through bringUp and stopped after it in finishAll.
     */
    private Speaker speaker;

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void lineInPlayedPausedAndItsVolumeSet() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // The function is set before home launches, so PlayControlImpl comes up already in mode 3.
        speaker.curFunction = 3;
        AppStart.launchToHome();
        assertEquals(3, PlayControlImpl.getInstance().getMode());
        AuxActivity aux = AppStart.<AuxActivity>launch(new Intent(RuntimeEnvironment.getApplication(), AuxActivity.class)).get();
        // The button starts unselected, meaning line-in is not playing, until the first tap.
        assertTrue(Speaker.await(() -> !aux.findViewById(R.id.iv_music_play_Pause).isSelected(), 3000));

        aux.findViewById(R.id.iv_music_play_Pause).performClick();
        assertTrue(Speaker.await(() -> aux.findViewById(R.id.iv_music_play_Pause).isSelected(), 3000));
        assertTrue(speaker.auxPlaying);

        SeekBar volume = aux.findViewById(R.id.voice_seek_bar);
        // The bar's maximum is taken from the speaker's maxVolume.
        assertEquals(speaker.maxVolume, volume.getMax());
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself, as a finger lift would, to send the value.
        volume.setProgress(25);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(Speaker.await(() -> speaker.volume == 25, 3000));

        // the speaker goes over to the radio: line-in, opened again, shows it does not play
        speaker.changeMode(4);
        // The test waits until the app's device info reports function 4 before it opens the screen
        // again.
        assertTrue(Speaker.await(() -> BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == 4, 3000));
        AuxActivity again = AppStart.<AuxActivity>launch(new Intent(RuntimeEnvironment.getApplication(), AuxActivity.class)).get();
        assertFalse(again.findViewById(R.id.iv_music_play_Pause).isSelected());
    }
}
