/*
 * Opens the remote screen from RootActivity with a plain speaker. It checks, row by row, that each
 * touch or click makes the speaker receive the expected 8-byte frame as its first new customData
 * entry. It then checks that leaving the screen with wobble on brings it back in wobble mode with
 * stop disabled. Each row holds a Runnable built by touch or click, the expected command text and
 * an optional third element; frame turns the text into the bytes to compare. The rows run in order
 * and share the screen's state, so the second wobble and stop clicks expect the toggled value 1.
 */
package com.jieli.aimate.launcher;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.btmate.BtMateMainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RemoteActivityTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void eachControlSendsItsAtCommand() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), BtMateMainActivityTest.plainSpeaker());
        BtMateMainActivityTest.openHome();
        RootActivity root = AppStart.<RootActivity>launch(new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)).get();
        root.findViewById(R.id.remoteBtn).performClick();
        RemoteActivity remote = AppStart.follow(root);
        AppStart.layout(remote);
        View wheel = remote.findViewById(R.id.rotateView);
        // Wheel touches at cx ± 70 land left or right of the centre, 10 pixels above it.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;

        // {what the user does, the command the car gets[, how many of its digits go as values]}
        Object[][] table = {
                {touch(wheel, MotionEvent.ACTION_DOWN, cx - 70, cy - 10), "AT#DL0"},
                {touch(wheel, MotionEvent.ACTION_MOVE, cx + 70, cy - 10), "AT#DR0"},
                {touch(wheel, MotionEvent.ACTION_UP, cx + 70, cy - 10), "AT#DN0"},
                {touch(wheel, MotionEvent.ACTION_DOWN, cx - 70, cy - 10), "AT#DL0"},
                {touch(wheel, MotionEvent.ACTION_CANCEL, cx - 70, cy - 10), "AT#DN0"},
                {touch(remote.findViewById(R.id.upBtn), MotionEvent.ACTION_DOWN, 5, 5), "AT#DT0"},
                {touch(remote.findViewById(R.id.upBtn), MotionEvent.ACTION_UP, 5, 5), "AT#DM0"},
                {touch(remote.findViewById(R.id.downBtn), MotionEvent.ACTION_DOWN, 5, 5), "AT#DB0"},
                {touch(remote.findViewById(R.id.downBtn), MotionEvent.ACTION_UP, 5, 5), "AT#DM0"},
                {click(remote, R.id.carBtn), "AT#T10"},
                {click(remote, R.id.musicBtn), "AT#T20"},
                {click(remote, R.id.hornBtn), "AT#T30"},
                {click(remote, R.id.lastBtn), "AT#T40"},
                {click(remote, R.id.suspendBtn), "AT#T50"},
                {click(remote, R.id.nextBtn), "AT#T60"},
                {click(remote, R.id.oneBtn), "AT#M30"},
                {click(remote, R.id.twoBtn), "AT#M40"},
                {click(remote, R.id.threeBtn), "AT#M50"},
                {click(remote, R.id.wobbleBtn), "AT#M10"},
                {click(remote, R.id.wobbleBtn), "AT#M11", 2},
                {click(remote, R.id.stopBtn), "AT#M20"},
                {click(remote, R.id.stopBtn), "AT#M21", 2},
        };
        for (Object[] row : table) {
            // The count taken before each action marks where that action's frame must appear, so a
            // frame from an earlier row can't satisfy the check.
            int before = speaker.customData.size();
            ((Runnable) row[0]).run();
            // The command text doubles as the failure message; the wait ends as soon as any new
            // frame arrives.
            assertTrue((String) row[1], Speaker.await(() -> speaker.customData.size() > before, 5000));
            // A third element means two digits go as raw values, otherwise one: for AT#T10 index 4
            // becomes byte 1 and index 5 stays ASCII '0'. For AT#DL0, index 4 is 'L', so only
            // ASCII bytes are sent.
            assertArrayEquals((String) row[1], frame((String) row[1], row.length > 2 ? 2 : 1), speaker.customData.get(before));
        }

        // wobble left on: the screen opened again starts in it, and leaving it frees stop as well
        click(remote, R.id.wobbleBtn).run();
        // The back button leaves the screen with wobble still on, and the reopened screen must
        // start with stop disabled until wobble is clicked off.
        click(remote, R.id.backButton).run();
        root.findViewById(R.id.remoteBtn).performClick();
        RemoteActivity again = AppStart.follow(root);
        assertFalse(again.findViewById(R.id.stopBtn).isEnabled());
        click(again, R.id.wobbleBtn).run();
        assertTrue(again.findViewById(R.id.stopBtn).isEnabled());
    }

    /** The car's frame: the 6 ASCII characters, a digit from index 4 on (values digits) as its value, then CR LF. */
    private static byte[] frame(String command, int values) {
        // Six command bytes plus CR LF make eight.
        byte[] frame = new byte[8];
        for (int i = 0; i < 6; i++) {
            char c = command.charAt(i);
            // For "AT#M11" with values 2 the frame is 'A', 'T', '#', 'M', 1, 1, 0x0D, 0x0A.
            boolean raw = Character.isDigit(c) && i >= 4 && i < 4 + values;
            frame[i] = (byte) (raw ? c - '0' : c);
        }
        frame[6] = 0x0D;
        frame[7] = 0x0A;
        return frame;
    }

    private static Runnable touch(View view, int action, float x, float y) {
        return () -> {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // The event comes from MotionEvent's shared pool, so it is returned after dispatch.
            event.recycle();
        };
    }

    private static Runnable click(RemoteActivity remote, int id) {
        return () -> {
            remote.findViewById(id).performClick();
            AppStart.idle();
        };
    }
}
