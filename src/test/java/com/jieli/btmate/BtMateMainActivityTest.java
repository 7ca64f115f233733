/*
 * Tests the BT-speaker home screen reached through the connect screen, and provides helpers that
 * other test classes reuse. plainSpeaker builds the speaker options, and openHome taps through the
 * connect screen to the home activity. Each test brings up a Speaker with AppStart.bringUp before
 * calling openHome, and stopSpeaker finishes all activities and stops the speaker afterward. The
 * tests check that the bottom tabs match the speaker's functions, that tabs and the speaker's mode
 * move the pager together, and that the settings rows start the expected screens.
 */
package com.jieli.btmate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.roughike.bottombar.BottomBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BtMateMainActivityTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    /** A plain speaker with FM, AUX, music and clock connected from the connect screen: the BT-speaker home it opens. */
    public static BtMateMainActivity openHome() {
        // Callers bring up the speaker first. The first listed device is tapped, and the activity
        // it opens is followed and laid out before being returned.
        Activity connect = AppStart.openConnectScreen();
        AppStart.tapFirstDevice(connect);
        BtMateMainActivity home = AppStart.follow(connect);
        AppStart.layout(home);
        return home;
    }

    public static Speaker.Options plainSpeaker() {
        Speaker.Options options = new Speaker.Options();
        options.stSdk = true;
        // 0x1E is binary 11110, with bits 1 through 4 set, giving the four functions named in the
        // Javadoc above.
        options.functionMask = 0x1E;
        return options;
    }

    @Test
    public void tabsFollowTheFunctionsAndTheFmTabSwitchesTheSpeakersMode() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), plainSpeaker());
        BtMateMainActivity home = openHome();
        BottomBar bar = home.findViewById(R.id.bar_btmate_main);
        ViewPager pager = home.findViewById(R.id.viewpage_btmate_main);
        List<String> titles = new ArrayList<>();
        // Titles are read by child index, so the bar's child count is taken as the tab count.
        for (int i = 0; i < bar.getChildCount(); i++) titles.add(bar.getTabAtPosition(i).getTitle());
        assertEquals(Arrays.asList("音乐", "收音机", "音效", "设置"), titles);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("音乐", ((TextView) home.findViewById(R.id.tv_btmate_common_title)).getText().toString());

        // On the settings tab the play icon is still visible and opens the music detail screen.
        bar.getTabWithId(R.id.bar_setting).performClick();
        View playIcon = home.findViewById(R.id.iv_btmate_common_rigth);
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        playIcon.performClick();
        assertEquals(MusicDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Selecting the FM tab must switch the speaker to function 4, move the pager to page 1 and
        // hide the play icon. The speaker changing to mode 1 must then bring the pager back to
        // page 0.
        bar.getTabWithId(R.id.bar_fm).performClick();
        assertTrue(Speaker.await(() -> speaker.curFunction == 4 && pager.getCurrentItem() == 1, 5000));
        assertEquals(View.GONE, playIcon.getVisibility());
        speaker.changeMode(1);
        assertTrue(Speaker.await(() -> pager.getCurrentItem() == 0, 5000));
    }

    @Test
    public void settingsTabOpensConnectAboutAlarmsAndProduct() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), plainSpeaker());
        BtMateMainActivity home = openHome();
        ((BottomBar) home.findViewById(R.id.bar_btmate_main)).getTabWithId(R.id.bar_setting).performClick();
        int[] rows = {R.id.tv_btmate_connect, R.id.tv_btmate_about, R.id.tv_btmate_alarm, R.id.tv_btmate_product_chose};
        Class<?>[] screens = {BluetoothConnectActivity.class, AboutActivity.class, AlarmListActivity.class, ProductSelectActivity.class};
        // idle() runs between each click and its check, and the next started intent is taken in
        // turn, so row i must start screen i.
        for (int i = 0; i < rows.length; i++) {
            View row = home.findViewById(rows[i]);
            assertTrue(row.isShown());
            row.performClick();
            AppStart.idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
