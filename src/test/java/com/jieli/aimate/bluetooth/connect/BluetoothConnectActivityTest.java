/*
 * Checks how the connect flow reacts to variants of the simulated speaker. A normal connection
 * reaches the home with three tabs, shares the speaker's device and license through
 * BluetoothClient and installs the expected speech handler. A speaker that pushes its state before
 * its info still connects and reports its battery. Disconnecting from the drawer leaves a single
 * home page, and a speaker demanding an upgrade opens AboutActivity instead of the home.
 * Speaker.Options carry each variation into AppStart.bringUp, and every test assigns speaker for
 * the teardown to stop.
 */
package com.jieli.aimate.bluetooth.connect;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;

import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BluetoothConnectActivityTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void speakerFoundAndConnectedOpensTheHomeWithItsConnectedTabs() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        AppStart.layout(home);
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        // A connected speaker gives the pager three pages, and the home starts on index 2, the
        // last of them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Both values are compared with what the simulated speaker itself reports, so a mismatch
        // means the app read the device wrongly.
        assertEquals(speaker.getBleDevice(), BluetoothClient.getInstance().getConnectedDevice());
        assertEquals(speaker.options.license, BluetoothClient.getInstance().getDeviceInfo().getLicense());
        assertTrue(AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler);
    }

    @Test
    public void speakerThatPushesItsStateBeforeItsInfoConnects() {
        Speaker.Options options = new Speaker.Options();
        // The speaker sends its state before the device info; the battery check shows the state
        // still ends up in the device info.
        options.pushesBeforeInfo = true;
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), options);
        AppStart.launchToHome();
        assertEquals(speaker.getBleDevice(), BluetoothClient.getInstance().getConnectedDevice());
        assertEquals(speaker.battery, BluetoothClient.getInstance().getDeviceInfo().getBattery());
    }

    @Test
    public void tappingTheConnectedSpeakerDisconnectsAndTheHomeKeepsSkillsAlone() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.connect_device, 0);
        // The drawer item opens the connect screen, and the first listed device is tapped to
        // disconnect the speaker.
        AppStart.firstListedDevice(AppStart.follow(home)).performClick();

        // Disconnection is asynchronous; the test waits up to 10 seconds for no device to be
        // connected.
        assertTrue(Speaker.await(() -> BluetoothClient.getInstance().getConnectedDevice() == null, 10000));
        AppStart.layout(home);
        // Without a device the pager drops to one page, while the skills text 天气 stays visible.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.main_viewpager)).getAdapter().getCount());
        assertTrue(AppStart.visibleTexts(home.getWindow().getDecorView()).contains("天气"));
    }

    @Test
    public void speakerThatMustUpgradeOpensAboutInsteadOfTheHome() {
        Speaker.Options options = new Speaker.Options();
        // The value 1 must reach AboutActivity as KEY_UPDATE_STATUS; the default of 0 makes a
        // missing extra fail the check.
        options.mandatoryUpgrade = 1;
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), options);
        Activity connect = AppStart.openConnectScreen();
        AppStart.tapFirstDevice(connect);

        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(AboutActivity.KEY_UPDATE_STATUS, 0));
        // Only one activity is started, so no home follows the About screen, and no speech handler
        // is set.
        assertNull(shadowOf(connect).getNextStartedActivity());
        assertNull(AiManager.getInstance().getSpeechAiHandler());
    }
}
