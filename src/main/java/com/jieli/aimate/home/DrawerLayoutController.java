/*
 * Handles the navigation drawer's menu. Each item switches the app skin, opens another screen from
 * MainActivity, or flips the Bluetooth protocol flag kept by DeviceAddrManager. Every selection,
 * matched or not, closes the drawer from the start edge and is reported as handled.
 */
package com.jieli.aimate.home;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.jieli.aimate.ParamSettingActivity;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.utils.Constant;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import skin.support.SkinCompatManager;

public class DrawerLayoutController implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private MainActivity mainActivity;

    public DrawerLayoutController(DrawerLayout mDrawerLayout, MainActivity mainActivity) {
        this.mDrawerLayout = mDrawerLayout;
        this.mainActivity = mainActivity;
    }

    /**
     * Only the change_protocol item uses this view, to retitle its own menu entry. Until this is
     * called, that item does nothing, not even toggling the flag.
     */
    public void setNavigationView(NavigationView navigationView){
        mNavigationView = navigationView;
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.theme:
                // The default item restores the built-in theme, while theme_blue loads the skin
                // named blue that is bundled with the app.
                SkinCompatManager.getInstance().restoreDefaultTheme();
                break;
            case R.id.theme_blue:
                SkinCompatManager.getInstance().loadSkin("blue",
                        SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                break;
            case R.id.connect_device:
                mainActivity.startActivity(new Intent(mainActivity, BluetoothConnectActivity.class));
                break;
            case R.id.change_protocol:
                if (null != mNavigationView) {
                    // Flips the stored flag and retitles the item with the new value, shown as BLE
                    // when true and SPP when false.
                    boolean protocol = !DeviceAddrManager.getInstance().isChangeBleForUpgrade();
                    DeviceAddrManager.getInstance().setChangeBleForUpgrade(protocol);
                    String info = String.format(mainActivity.getString(R.string.protocol_settings), protocol ? "BLE" : "SPP");
                    MenuItem menuItem = mNavigationView.getMenu().findItem(R.id.change_protocol);
                    menuItem.setTitle(info);
                }
                break;
            case R.id.param:
                // The result comes back to MainActivity's onActivityResult under request code 546.
                mainActivity.startActivityForResult(new Intent(mainActivity, ParamSettingActivity.class), 546);
                break;
            case R.id.about:
                Intent intent = new Intent(mainActivity, AboutActivity.class);
                mainActivity.startActivity(intent);
                break;

            case R.id.product_chose:
                // This reuses the intent variable declared in the about case, which compiles
                // because the whole switch shares one scope. KEY_PRODUCT_SHOW_BACK is set to true
                // for the product screen.
                intent = new Intent(mainActivity, ProductSelectActivity.class);
                intent.putExtra(Constant.KEY_PRODUCT_SHOW_BACK, true);
                mainActivity.startActivity(intent);
                break;
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
