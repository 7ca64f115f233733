/*
 * Checks that choosing a product outlasts the chooser, with a simulated speaker brought up under
 * Robolectric and the zh-rCN resources. The home's drawer item opens ProductSelectActivity, where
 * the Bluetooth box option is picked and confirmed. That must finish the chooser and lead to
 * BtMateMainActivity. A later fresh launch of WelcomeActivity must then lead to the same screen.
 * The speaker field is set by the test and stopped by the teardown, after AppStart.finishAll.
 */
package com.jieli.aimate;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.launcher.WelcomeActivity;
import com.jieli.btmate.BtMateMainActivity;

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
public class ProductSelectActivityTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void btSpeakerChosenOpensItsHomeAndTheNextStartKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        speaker = AppStart.bringUp(app);
        MainActivity home = AppStart.<MainActivity>launch(new Intent(app, MainActivity.class)).get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.product_chose, 0);
        // AppStart.follow gives the activity the home started next, here the chooser that the
        // drawer item opened.
        ProductSelectActivity select = AppStart.follow(home);
        select.findViewById(R.id.rbtn_bt_box).performClick();
        select.findViewById(R.id.btn_sure).performClick();
        assertTrue(select.isFinishing());
        assertTrue(AppStart.follow(select) instanceof BtMateMainActivity);

        // The launcher screen is started again after the chooser has finished, so reaching
        // BtMateMainActivity shows that the choice was kept.
        WelcomeActivity welcome = AppStart.<WelcomeActivity>launch(new Intent(app, WelcomeActivity.class)).get();
        assertTrue(AppStart.follow(welcome) instanceof BtMateMainActivity);
    }
}
