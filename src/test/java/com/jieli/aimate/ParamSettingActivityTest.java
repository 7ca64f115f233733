/*
 * Checks that switching the engine in ParamSettingActivity is stored and takes effect on the home
 * screen. Starting from home with the Turing handler, the test opens the settings through the
 * navigation drawer, ticks app_enable and the Deepbrain option, and takes the settings screen
 * down. After home gets the request back and lays out again, AiManager must hold the Deepbrain
 * handler and the view pager must have three pages. A fresh settings screen must show both choices
 * still checked.
 */
package com.jieli.aimate;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.DeepbrainSpeechAiHandler;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ParamSettingActivityTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        // Every activity is finished before the speaker that bringUp started is stopped.
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void engineSettingsAreSavedAndTheEngineIsRebuiltWithThem() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        assertTrue(AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.param, 0);
        Intent request = shadowOf(home).getNextStartedActivity();
        ActivityController<ParamSettingActivity> settings = AppStart.launch(request);
        settings.get().findViewById(R.id.app_enable).performClick();
        settings.get().findViewById(R.id.rb_platform_deepbrain).performClick();
        // The settings screen goes through pause, stop and destroy before home receives the
        // result.
        settings.pause().stop().destroy();
        // Home gets the request back as RESULT_CANCELED with no data, and the engine must still be
        // switched.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppStart.layout(home);

        assertTrue(AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.main_viewpager)).getAdapter().getCount());
        ParamSettingActivity again = AppStart.<ParamSettingActivity>launch(new Intent(home, ParamSettingActivity.class)).get();
        assertTrue(((CompoundButton) again.findViewById(R.id.app_enable)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_platform_deepbrain)).isChecked());
    }
}
