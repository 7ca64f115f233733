/*
 * Checks that the main handler of the HandlerManager singleton passes each message to every added
 * Handler.Callback in the order they were added. A callback returning true does not stop the next
 * one. A removed callback receives nothing further.
 */
package com.jieli.component.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerManagerTest {

    @Test
    public void mainHandlerPassesEachMessageToEveryAddedCallback() {
        final List<String> got = new ArrayList<>();
        Handler.Callback first = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                got.add("first " + msg.what);
                // Returning true still lets the second callback see message 16, as the expected
                // list shows.
                return true;
            }
        };
        Handler.Callback second = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                got.add("second " + msg.what);
                return false;
            }
        };
        HandlerManager manager = HandlerManager.getInstance();
        manager.addMsgCallback(first);
        manager.addMsgCallback(second);
        manager.getMainHandler().sendMessage(manager.getMainHandler().obtainMessage(16));
        // Messages are only delivered when the main looper is idled; without this step the list
        // would stay empty.
        ShadowLooper.idleMainLooper();
        manager.removeMsgCallback(first);
        manager.getMainHandler().sendEmptyMessage(17);
        ShadowLooper.idleMainLooper();
        // Removing both callbacks keeps the shared singleton from calling this test's code in
        // later tests.
        manager.removeMsgCallback(second);

        assertEquals(Arrays.asList("first 16", "second 16", "second 17"), got);
    }
}
