/*
 * Opens the home directly by Intent and uses its navigation drawer menu. The theme items must swap
 * the bottom bar's mic drawable, and the protocol item must toggle DeviceAddrManager's upgrade
 * flag and retitle itself. micResource asks the ImageView drawable's Robolectric shadow which
 * resource it was created from. No speaker is kept, so the teardown only finishes activities.
 */
package com.jieli.aimate.home;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ImageView;

import com.jieli.aimate.R;
import com.jieli.bluetooth.tool.DeviceAddrManager;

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
public class DrawerLayoutControllerTest {

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
    }

    @Test
    public void drawerSwitchesTheSkinAndTheUpgradeProtocol() {
        AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.<MainActivity>launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.theme, 0);
        // The plain theme item gives the default mic icon, and the blue item its blue version.
        assertEquals(R.drawable.ic_bottom_bar_mic, micResource(home));
        menu.performIdentifierAction(R.id.theme_blue, 0);
        assertEquals(R.drawable.ic_bottom_bar_mic_blue, micResource(home));

        // The flag is read before the toggle because the expected title depends on it: if it was
        // true the title ends in SPP, otherwise in BLE.
        boolean ble = DeviceAddrManager.getInstance().isChangeBleForUpgrade();
        menu.performIdentifierAction(R.id.change_protocol, 0);
        assertEquals(!ble, DeviceAddrManager.getInstance().isChangeBleForUpgrade());
        assertEquals("升级协议：" + (ble ? "SPP" : "BLE"), menu.findItem(R.id.change_protocol).getTitle().toString());
    }

    private static int micResource(MainActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.bottom_center)).getDrawable()).getCreatedFromResId();
    }
}
