/*
 * Main screen that shows a bottom tab bar over a view pager, and builds both from the feature
 * flags that BluetoothClient reports for the connected device. The device's current function
 * (music, BT, FM or AUX) is kept in curFun and, through updateViewByFun, chooses the selected tab
 * and page, the title, the right-hand menu and the play icon. The user's tab choices go through
 * onTabSelected. Picking FM while the device is in another function only sends a switch-mode
 * command and leaves the page alone; the page then follows only if a change arrives through
 * onDeviceFunChange. onCreate registers the play-control and Bluetooth listeners, and onDestroy
 * removes them.
 */
package com.jieli.btmate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.eq.EqFragment;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.music.device.FileBrowseFragment;
import com.jieli.aimate.music.local.LocalMusicFragment;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.btmate.radio.RadioFragment;
import com.jieli.btmate.ui.RightMenuView;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.utils.ToastUtil;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;
import com.roughike.bottombar.TabFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class BtMateMainActivity extends BaseActivity implements
        OnTabSelectListener, TabFilter {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; a second press
     * within space milliseconds of it closes the app.
     */
    private long firstClick;

    /**
     * Width of the double-back-to-exit window in milliseconds.
     */
    private long space = 2000;

    @BindView(R.id.bar_btmate_main)
    BottomBar barBtmateMain;

    @BindView(R.id.viewpage_btmate_main)
    ViewPager viewpageBtmateMain;

    @BindView(R.id.tv_btmate_common_title)
    TextView tvBtmateCommonTitle;

    /**
     * Right-hand title bar icon whose drawable updateMusicIcPlayStatus casts to AnimationDrawable
     * to show whether playback is running.
     */
    @BindView(R.id.iv_btmate_common_rigth)
    ImageView ivBtmateCommonRigth;

    @BindView(R.id.right_menu_view)
    RightMenuView rightMenuView;

    private CommonFragmentViewPageAdapter mCommonFragmentViewPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_mate_main);
        ButterKnife.bind(this);
        // With no device info, curFun becomes 255; cast to a byte that matches no case in
        // updateViewByFun, so tabId stays -1 and no tab is chosen at start.
        if (BluetoothClient.getInstance().getDeviceInfo() != null) {
            curFun = BluetoothClient.getInstance().getDeviceInfo().getDeviceFun();
        } else {
            curFun = 255;
        }
        // Must run after curFun is set, because initView ends by passing curFun to
        // updateViewByFun.
        initView();
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
        //ViewPager 滑动监听，FM 页面时隐藏顶部栏
        viewpageBtmateMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the top bar while the page at the scroll position belongs to the tab
                // titled with the FM string (case-insensitive). This only works if pager page i
                // and bar tab i are the same feature.
                findViewById(R.id.btmate_main_top).setVisibility(barBtmateMain.getTabAtPosition(position).getTitle().equalsIgnoreCase(getString(R.string.btmate_bar_fm)) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps the title icon animation in step with playback, and starts or pauses PlayControlImpl
     * according to the new mode.
     */
    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            updateMusicIcPlayStatus(isPlay);
        }

        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
            // AUX pauses play control and every other mode starts it; updateViewByFun applies the
            // same split to AUX and to music or BT.
            if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_AUX) {
                PlayControlImpl.getInstance().onPause();
            } else {
                PlayControlImpl.getInstance().onStart();
            }
        }
    };

    /**
     * Moves the UI to the device's new function, and rebuilds the tabs and pages on each
     * connection change.
     */
    private BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceFunChange(byte fun) {
            super.onDeviceFunChange(fun);
            updateViewByFun(fun);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Pages and tabs are rebuilt before any tab is chosen, because the enable flags can
            // differ from one device to another.
            refreshView();
            // For status 0, the device's stored info, if there is any, selects the tab. Any other
            // status hides the right-hand icon and menu.
            if (status == 0) {
                TargetInfoResponse response = DeviceStatusManager.getInstance().getDeviceInfo(device);
                if (response != null) {
                    updateViewByFun(response.getCurFunction());
                }
            } else {
                ivBtmateCommonRigth.setVisibility(View.INVISIBLE);
                rightMenuView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initView() {
        barBtmateMain.setTabFilter(this);
        barBtmateMain.setActiveTabColor(SkinCompatResources.getColor(this, R.color.main_color));
        mCommonFragmentViewPageAdapter = new CommonFragmentViewPageAdapter(getSupportFragmentManager());
        viewpageBtmateMain.setAdapter(mCommonFragmentViewPageAdapter);
        // A limit of 5 keeps every page alive, since refreshView adds at most five fragments, so
        // switching tabs does not recreate them.
        viewpageBtmateMain.setOffscreenPageLimit(5);
        refreshView();
        barBtmateMain.setOnTabSelectListener(this);
        updateViewByFun((byte) curFun);
    }

    /**
     * Clears the adapter and adds the fragments in a fixed order (local music, file browse, radio,
     * EQ, settings), each under its flag, with settings always last. For example, with only the BT
     * and EQ flags on there are three pages: local music, EQ and settings. The title then shows
     * the first tab.
     */
    private void refreshView() {
        mCommonFragmentViewPageAdapter.clean();
        if (BluetoothClient.getInstance().isBtEnable()) {
            mCommonFragmentViewPageAdapter.add(LocalMusicFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isMusicEnable()) {
            mCommonFragmentViewPageAdapter.add(FileBrowseFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isFmEnable()) {
            mCommonFragmentViewPageAdapter.add(RadioFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isEqEnable()) {
            mCommonFragmentViewPageAdapter.add(EqFragment.newInstance(false));
        }
        mCommonFragmentViewPageAdapter.add(BTMateSettingFragment.newInstance());
        // Reloads the tabs from XML; filter() below drops the tabs whose feature is off, using the
        // same flags as the pages above.
        barBtmateMain.setItems(R.xml.bottom_bar);
        BottomBarTab tab = barBtmateMain.getTabAtPosition(0);
        tvBtmateCommonTitle.setText(tab.getTitle());
    }

    /**
     * Last device function applied by updateViewByFun; updateRightMenu reads it to decide whether
     * the title icon shows.
     */
    private int curFun;

    @Override
    public void onBackPressed() {
        // A registered custom back handler gets the first chance. Only when it is absent or
        // returns false does the double-press exit logic run.
        if (mCustomBackPress == null || !mCustomBackPress.onBack()) {
            // Example: a press at time t shows the toast, a press at t+1500 exits, and a press at
            // t+2500 shows the toast again and restarts the window.
            if ((new Date()).getTime() - firstClick > space) {
                firstClick = (new Date()).getTime();
                Log.e(TAG, "onBackPressed:[====================] ");
                ToastUtil.showToastShort(R.string.double_tap_to_exit);
            } else {
                setResult(RESULT_OK);
                finish();
                // After finish(), the whole process is ended too, not just this activity.
                System.exit(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        super.onDestroy();
    }


    /**
     * Jumps straight to the page with no smooth scroll, and sets the title to the given tab title.
     */
    private void updateViewPage(int pos, String title) {
        viewpageBtmateMain.setCurrentItem(pos, false);
        tvBtmateCommonTitle.setText(title);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Only the music, BT and FM tabs map to a function; for the rest fun stays 255, which is
        // used here only for logging.
        int fun = 255;
        switch (tabId) {
            case R.id.bar_musiu:
                fun = CommandBuilder.FUNCTION_MUSIC;
                break;
            case R.id.bar_bt:
                fun = CommandBuilder.FUNCTION_BT;
                break;
            case R.id.bar_fm:
                fun = CommandBuilder.FUNCTION_FM;
                break;
            default:
                break;
        }
        BottomBarTab tab = barBtmateMain.findViewById(tabId);
        int pos = barBtmateMain.findPositionForTabWithId(tabId);
        Logcat.e("sen", "----pos-----" + pos + "\tfun=" + fun);
        // Choosing FM while the device is in another function sends a switch-mode command and
        // keeps the current page. Every other choice moves the page now and updates the right-hand
        // menu with the current curFun.
        if (tabId == R.id.bar_fm && BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() != CommandBuilder.FUNCTION_FM) {
            switchMode((byte) fun);
        } else {
            updateViewPage(pos, tab.getTitle());
            updateRightMenu(curFun, tabId);
        }
    }


    /**
     * Does nothing when the icon has no drawable; otherwise it starts or stops the frame animation
     * to match isPlay.
     */
    private void updateMusicIcPlayStatus(boolean isPlay) {
        if (ivBtmateCommonRigth.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivBtmateCommonRigth.getDrawable();
            if (isPlay) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }

    @OnClick(R.id.iv_btmate_common_rigth)
    public void onViewClicked() {
        // BT, music and AUX all open the music detail screen; in any other mode the click does
        // nothing.
        switch (PlayControlImpl.getInstance().getMode()) {
            case CommandBuilder.FUNCTION_BT:
            case CommandBuilder.FUNCTION_MUSIC:
                startActivity(new Intent(BtMateMainActivity.this, MusicDetailActivity.class));
                break;
            case CommandBuilder.FUNCTION_AUX:
                startActivity(new Intent(BtMateMainActivity.this, MusicDetailActivity.class));
                break;
        }
    }

    private void switchMode(byte fun) {
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchModeCmd(fun), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                // On failure the bar goes back to the tab of the page still shown.
                if (cmd.getStatus() != 0) {
                    // Reselects the bar tab at the pager's current index, which again assumes tab
                    // and page indexes line up.
                    barBtmateMain.setDefaultTabPosition(viewpageBtmateMain.getCurrentItem());
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                barBtmateMain.setDefaultTabPosition(viewpageBtmateMain.getCurrentItem());
            }
        });
    }

    /**
     * AUX shares the music tab but pauses play control, while FM pauses it on the FM tab. curFun
     * is updated even when the tab is missing from the bar, and in that case the page, menu and
     * tab stay as they are.
     */
    private void updateViewByFun(byte fun) {
        curFun = fun;
        int tabId = -1;
        switch (fun) {
            case CommandBuilder.FUNCTION_MUSIC:
                tabId = R.id.bar_musiu;
                PlayControlImpl.getInstance().onStart();
                break;
            case CommandBuilder.FUNCTION_BT:
                tabId = R.id.bar_bt;
                PlayControlImpl.getInstance().onStart();
                break;
            case CommandBuilder.FUNCTION_FM:
                tabId = R.id.bar_fm;
                PlayControlImpl.getInstance().onPause();
                break;
            case CommandBuilder.FUNCTION_AUX:
                tabId = R.id.bar_musiu;
                PlayControlImpl.getInstance().onPause();
                break;
            default:
                break;
        }
        if (barBtmateMain.getTabWithId(tabId) != null) {
            int pos = barBtmateMain.findPositionForTabWithId(tabId);
            updateViewPage(pos, barBtmateMain.getTabAtPosition(pos).getTitle());
            updateRightMenu(curFun, tabId);
            barBtmateMain.setDefaultTabPosition(pos);
        }
    }


    /**
     * Keeps the settings tab always, and keeps each other tab only when its feature flag is on.
     * The flags are the same ones refreshView uses, so the number of tabs always equals the number
     * of pages.
     */
    @Override
    public List<BottomBarTab> filter(List<BottomBarTab> tabs) {
        Logcat.e("sen", "bottom filter");
        List<BottomBarTab> result = new ArrayList<>();
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == R.id.bar_bt && BluetoothClient.getInstance().isBtEnable()) {
                result.add(tab);
            } else if (tab.getId() == R.id.bar_musiu && BluetoothClient.getInstance().isMusicEnable()) {
                result.add(tab);
            } else if (tab.getId() == R.id.bar_setting) {
                result.add(tab);
            } else if (tab.getId() == R.id.bar_eq && BluetoothClient.getInstance().isEqEnable()) {
                result.add(tab);
            } else if (tab.getId() == R.id.bar_fm && BluetoothClient.getInstance().isFmEnable()) {
                result.add(tab);
            }
        }
        return result;
    }


    /**
     * The right-hand menu shows only on the BT and music tabs. The title icon shows only on the
     * settings or EQ tab and only while curFun is below 2; for example, curFun 0 on the EQ tab
     * shows it, and curFun 3 hides it.
     */
    private void updateRightMenu(int curFun, int tabId) {
        if (tabId == R.id.bar_bt || tabId == R.id.bar_musiu) {
            rightMenuView.setVisibility(View.VISIBLE);
        } else {
            rightMenuView.setVisibility(View.GONE);
        }

        if (tabId == R.id.bar_setting || tabId == R.id.bar_eq) {
            ivBtmateCommonRigth.setVisibility(curFun >= 2 ? View.GONE : View.VISIBLE);
        } else {
            ivBtmateCommonRigth.setVisibility(View.GONE);
        }
    }
}
