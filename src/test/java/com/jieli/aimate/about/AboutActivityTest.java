/*
 * Drives the About screen against a simulated speaker and a local OTA server that holds firmware
 * 1.0.4. The screen must show the app version and firmware 1.0.3. Tapping the firmware row must
 * send the whole image and leave the speaker at 1.0.4. Leaving the screen mid-update must cancel
 * the update, and losing the speaker mid-update must open the connect screen. Each test goes
 * through openAbout, which sets the speaker field. The teardown finishes the activities, stops the
 * speaker and clears the server so no firmware carries over.
 */
package com.jieli.aimate.about;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;
import com.jieli.jl_http.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;

import host.AppStart;
import host.OtaServer;
import host.speaker.Speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutActivityTest {
    /**
     * Filled with 12000 random bytes from a fixed seed and compared byte for byte with what the
     * speaker received.
     */
    private final byte[] firmware = new byte[12000];
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
        OtaServer.clear();
    }

    /** The home, the speaker connected and the OTA server holding a newer firmware; About opened from the drawer. */
    private ActivityController<AboutActivity> openAbout() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // Seed 7 gives the same image on every run, so a failing transfer can be replayed exactly.
        new Random(7).nextBytes(firmware);
        // Stored under the speaker's name and the firmware platform constant as 1.0.4, newer than
        // the 1.0.3 the screen shows, so an update is on offer.
        OtaServer.putFirmware(speaker.options.name, Constant.PLATFORM_FIRMWARE, "1.0.4", firmware);
        MainActivity home = AppStart.launchToHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        // The drawer only starts the intent; the test launches it and lays it out so the list rows
        // exist as children for tap to search.
        ActivityController<AboutActivity> about = AppStart.launch(shadowOf(home).getNextStartedActivity());
        AppStart.layout(about.get());
        return about;
    }

    /**
     * Clicks every laid-out row of the function list whose visible texts include row; a row not
     * yet laid out is not a child and is skipped.
     */
    private static void tap(AboutActivity about, String row) {
        RecyclerView list = about.findViewById(R.id.about_function_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.visibleTexts(list.getChildAt(i)).contains(row)) list.getChildAt(i).performClick();
        }
    }

    private static List<String> dialogTexts() {
        // Reads the latest dialog shown, so the progress or result text is found only while no
        // other dialog has been shown after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return AppStart.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void aboutShowsTheVersionsAndTheUpdateRunsToTheSpeaker() throws Exception {
        AboutActivity about = openAbout().get();
        List<String> texts = AppStart.visibleTexts(about.getWindow().getDecorView());
        String appVersion = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts.toString(), texts.contains("固件版本：1.0.3"));
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.app_version_name, appVersion)));

        tap(about, "固件升级");
        // The bytes and the version are checked only after command 231 reached the speaker,
        // waiting up to 10 s.
        assertTrue(Speaker.await(() -> speaker.lastCommand(231) != null, 10000));
        assertArrayEquals(firmware, speaker.update.toByteArray());
        assertEquals("1.0.4", speaker.options.versionName);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("升级成功"));
    }

    @Test
    public void leavingAboutCancelsTheUpdateOnTheSpeaker() {
        ActivityController<AboutActivity> about = openAbout();
        tap(about.get(), "固件升级");
        assertTrue(Speaker.await(() -> dialogTexts().toString().contains("升级进度："), 10000));
        // Progress is on screen while the speaker holds fewer bytes than the image, so the cancel
        // below hits a running transfer.
        assertTrue(dialogTexts().toString(), speaker.update.size() < firmware.length);

        // Pause, stop and destroy walk the lifecycle as leaving the screen would.
        about.pause().stop().destroy();
        // Command 229 arriving and the speaker no longer updating show the cancel reached it.
        assertTrue(Speaker.await(() -> speaker.lastCommand(229) != null && !speaker.updating, 5000));
        // The command count before and after another layout must match: nothing more is sent to
        // the speaker once the screen is gone.
        int blocks = speaker.commands.size();
        AppStart.layout(about.get());
        assertEquals(blocks, speaker.commands.size());
        assertEquals("1.0.3", speaker.options.versionName);
        assertEquals("用户取消升级", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakerLostMidUpdateOpensTheConnectScreen() {
        AboutActivity about = openAbout().get();
        tap(about, "固件升级");
        assertTrue(Speaker.await(() -> speaker.update.size() > 0, 10000));
        // Stopping the speaker after the first bytes arrive cuts the link in the middle of the
        // transfer.
        speaker.stop();

        assertTrue(Speaker.await(about::isFinishing, 10000));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(BluetoothConnectActivity.class.getName(), next.getComponent().getClassName());
        // The image must not have completed: either the speaker stopped updating or it holds fewer
        // bytes than the firmware.
        assertFalse(speaker.updating && speaker.update.size() == firmware.length);
    }
}
