/*
 * Checks the home screen's RightMenuView. Its visible column follows the speaker's mode, and each
 * button sends the expected function and command pair as the first two payload bytes of an
 * opcode-14 command. The progress strip tracks the speaker's music time. Partway through, the
 * panel is removed from its parent and added back, and the later mode changes check that it still
 * reacts to the speaker.
 */
package com.jieli.btmate.ui;

import android.view.View;
import android.view.ViewGroup;

import com.jieli.aimate.R;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.btmate.BtMateMainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RightMenuViewTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void eachModesColumnSendsItsControlsAndTheStripShowsProgress() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), BtMateMainActivityTest.plainSpeaker());
        BtMateMainActivity home = BtMateMainActivityTest.openHome();
        RightMenuView menu = home.findViewById(R.id.right_menu_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_right_menu_music).getVisibility());

        // music: prev, play/pause, next go to the speaker's music function (1)
        tap(menu, R.id.ibtn_right_menu_music_last);
        assertFunction(1, 1);
        tap(menu, R.id.ibtn_right_menu_music_center);
        assertFunction(1, 3);
        tap(menu, R.id.ibtn_right_menu_music_next);
        assertFunction(1, 2);
        // With musicTime at 45000, the strip's private percent field, read by reflection, must
        // reach exactly 0.25.
        speaker.musicTime = 45000;
        BgRightMenu strip = menu.findViewById(R.id.bg_right_menu);
        assertTrue(Speaker.await(() -> (float) ReflectionHelpers.getField(strip, "percent") == 0.25f, 5000));

        // the panel is taken off the window and put back: it still follows the speaker
        ViewGroup parent = (ViewGroup) menu.getParent();
        parent.removeView(menu);
        parent.addView(menu);
        // line-in: the outer buttons step the volume
        speaker.changeMode(3);
        assertTrue(Speaker.await(() -> menu.findViewById(R.id.ll_right_menu_linein).getVisibility() == View.VISIBLE, 5000));
        // In line-in mode the outer button changes the volume instead of sending a function
        // command, and the speaker must end at 22.
        tap(menu, R.id.ibtn_right_menu_linein_last);
        assertTrue(Speaker.await(() -> speaker.volume == 22, 5000));
        tap(menu, R.id.ibtn_right_menu_linein_center);
        assertFunction(3, 1);

        // FM: the channel buttons and play/pause go to the FM function (4)
        speaker.changeMode(4);
        assertTrue(Speaker.await(() -> menu.findViewById(R.id.ll_right_menu_fm).getVisibility() == View.VISIBLE, 5000));
        tap(menu, R.id.ibtn_right_menu_fm_next);
        assertFunction(4, 5);
        tap(menu, R.id.ibtn_right_menu_fm_center);
        assertFunction(4, 1);
    }

    private static void tap(View menu, int id) {
        menu.findViewById(id).performClick();
        AppStart.idle();
    }

    private void assertFunction(int function, int cmd) {
        assertTrue(Speaker.await(() -> speaker.lastCommand(14) != null
                && Arrays.equals(new byte[]{(byte) function, (byte) cmd}, Arrays.copyOf(speaker.lastCommand(14).payload, 2)), 5000));
    }
}
