/*
 * Launches RootActivity by Intent after bringing the speaker up and checks that its media, remote
 * and bluetooth buttons each start the matching activity. buttons and screens are parallel arrays
 * in which index i pairs a button with the class its click must start. Each getNextStartedActivity
 * call takes the next started intent, so clicks and checks must stay in the same order.
 */
package com.jieli.aimate.launcher;

import android.content.Intent;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RootActivityTest {

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
    }

    @Test
    public void rootMenuOpensTheAiHomeTheRemoteAndTheConnectScreen() {
        AppStart.bringUp(RuntimeEnvironment.getApplication());
        RootActivity root = AppStart.<RootActivity>launch(new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)).get();
        // The media button must be visible for the app's AI home to be reachable from the root
        // menu.
        assertEquals(View.VISIBLE, root.findViewById(R.id.mediaBtn).getVisibility());
        int[] buttons = {R.id.mediaBtn, R.id.remoteBtn, R.id.bluetooth};
        Class<?>[] screens = {MainActivity.class, RemoteActivity.class, BluetoothConnectActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            // Each click is checked right away, so the intent read belongs to that button and not
            // to a later one.
            assertEquals(screens[i].getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
