/*
 * Hosts the home screen: a side drawer, a header and a three-tab bottom bar over a paged container
 * whose pages are rebuilt whenever the Bluetooth link comes up or goes down.
 * HomeBluetoothController reports the link state through onBluetoothConnection and
 * onBluetoothDisconnection, and initViewPage then swaps between one page and three. Bottom-bar
 * clicks and page changes keep the tab selection and the header title in step. The top-right music
 * icon is shown only while connected and animates while PlayControlImpl reports playback. Skin
 * changes and play-state callbacks are registered in onCreate and removed in onDestroy.
 */
package com.jieli.aimate.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.music.MusicFragment;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.speech.SpeechFragment;
import com.jieli.aimate.tipdialog.RadioAnimView;
import com.jieli.aimate.tool.SkillsFragment;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.RecordImageButton;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.ui.widget.NoScrollViewPager;
import com.jieli.component.utils.ToastUtil;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;
import skin.support.observe.SkinObservable;
import skin.support.observe.SkinObserver;

public class MainActivity extends BaseActivity {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.top_center_tv)
    TextView topCenterTv;
    @BindView(R.id.main_viewpager)
    NoScrollViewPager mainPager;
    @BindView(R.id.tab_music)
    TextView tabMusic;
    @BindView(R.id.tab_skill)
    TextView tabSkill;
    @BindView(R.id.bottom_center)
    RecordImageButton tabSpeech;
    @BindView(R.id.top_right_view)
    ImageView topRightView;
    @BindView(R.id.top_center_view)
    LinearLayout topCenterView;

    private CommonFragmentViewPageAdapter mViewPagerAdapter;
    private DrawerLayoutController mDrawerLayoutController;
    private HomeBluetoothController mHomeBluetoothController;
    private boolean speaking;
    private long space = 2000;
    private long firstClick;

    /**
     * On a skin switch, the mic image is reloaded through the skin resources so it picks up the
     * new theme, and the music icon's visibility and animation are applied again.
     */
    private SkinObserver skinObserver = new SkinObserver() {
        @Override
        public void updateSkin(SkinObservable observable, Object o) {
            tabSpeech.setImageDrawable(SkinCompatResources.getDrawable(MainActivity.this, R.drawable.ic_bottom_bar_mic));

            updateMusicIcPlayView(BluetoothClient.getInstance().isConnected());
            updateMusicIcPlayStatus(PlayControlImpl.getInstance().isPlay());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Both controllers must exist before initView, which reads the connection state and
        // installs the drawer controller as the menu listener.
        mHomeBluetoothController = new HomeBluetoothController(this);
        mDrawerLayoutController = new DrawerLayoutController(drawerLayout, this);
        initView();

        mDrawerLayoutController.setNavigationView(navView);
        tabSpeech.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.ic_bottom_bar_mic));
        SkinCompatManager.getInstance().addObserver(skinObserver);
        // Goes through onBottomBarClick, so once the adapter is attached the pager opens on the
        // skills page and the skill tab is selected.
        tabSkill.performClick();
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);

        updateMusicIcPlayView(BluetoothClient.getInstance().isConnected());
    }

    /**
     * Asks the web page's back handler first, then finishes outright, so fragment back stack
     * entries are not popped first.
     */
    @Override
    public void onBackPressed() {
        if (mCustomBackPress != null && mCustomBackPress.onBack()) return;
        finish();
    }

    public void onBluetoothDisconnection() {
        Log.i(tag, "---------onBluetoothDisconnection -------------");
        initViewPage(false);
    }

    public void onBluetoothConnection() {
        Log.i(tag, "---------onBluetoothConnection -------------");
        initViewPage(true);
    }

    /**
     * Clears the adapter and refills it, so page indexes depend on the link: connected gives Music
     * 0, Speech 1, Skills 2; disconnected gives Skills alone at 0. In both cases the header and
     * the bottom bar are reset to the skills state.
     */
    private void initViewPage(boolean isConnect) {
        Log.e(tag, "---------initViewPage -------------" + isConnect);
        mViewPagerAdapter.clean();
        if (isConnect) {
            mViewPagerAdapter.add(MusicFragment.newInstance());
            mViewPagerAdapter.add(SpeechFragment.newInstance());
            mViewPagerAdapter.add(SkillsFragment.newInstance());
            mainPager.setCurrentItem(2);
        } else {
            mViewPagerAdapter.add(SkillsFragment.newInstance());
        }
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterView.setVisibility(View.INVISIBLE);
        topCenterTv.setText(getString(R.string.tab_skill));
        tabMusic.setSelected(false);
        tabSpeech.setSelected(false);
        tabSkill.setSelected(true);

        updateMusicIcPlayView(isConnect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMusicIcPlayStatus(PlayControlImpl.getInstance().isPlay());
    }

    /**
     * Must run after the Bluetooth controller is created, because the first initViewPage call asks
     * it whether a device is connected.
     */
    private void initView() {
        navView.refreshDrawableState();
        navView.setNavigationItemSelectedListener(mDrawerLayoutController);
        refreshNav();
        // The centre button is used only as a click target here; long-press release just closes
        // the radio animation view.
        tabSpeech.setNotNeedRecord(true);
        tabSpeech.setRecordButtonListener(new RecordImageButton.RecordButtonListener() {

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onClick() {
                onBottomBarClick(tabSpeech);
            }

            @Override
            public void onLongClick() {
                Logcat.e("sen ", " long click isPlay=" + "\t isplay=" + PlayControlImpl.getInstance().isPlay());
            }

            @Override
            public void onLongClickFinish() {
                Logcat.e("sen", "onLongClickFinish:" + (AiManager.getInstance().getSpeechAiHandler() != null));
                RadioAnimView.getInstance().dismissView();

            }

            @Override
            public void onRecordEnd(String recordPath) {


            }

            @Override
            public void onRecordError(int code, String msg) {

            }
        });
        mViewPagerAdapter = new CommonFragmentViewPageAdapter(getSupportFragmentManager());
        initViewPage(mHomeBluetoothController.isConnected());
        // With a limit of 3 pages on each side, all three fragments stay alive when the user
        // switches tabs.
        mainPager.setOffscreenPageLimit(3);
        mainPager.setAdapter(mViewPagerAdapter);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Index 0 (music) shows the custom centre view and hides the title; index 1 shows the
            // speech-record title; index 2 shows the skill title.
            @Override
            public void onPageSelected(int position) {
                topCenterTv.setVisibility(position < 1 ? View.INVISIBLE : View.VISIBLE);
                topCenterView.setVisibility(position > 0 ? View.INVISIBLE : View.VISIBLE);
                topCenterTv.setText(getString(position == 2 ? R.string.tab_skill : R.string.speech_record));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Unhooks the listeners from the skin manager and the play-control singleton so they stop
     * calling into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeBluetoothController != null) {
            mHomeBluetoothController.release();
        }
        SkinCompatManager.getInstance().deleteObserver(skinObserver);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    /**
     * Hides menu items at indexes 1 and 3 to 6 by position, so reordering the menu changes which
     * items disappear. The protocol item's title is filled with "BLE" or "SPP" depending on the
     * device address manager's upgrade flag.
     */
    private void refreshNav() {
        if (navView != null) {
            navView.getMenu().getItem(1).setVisible(false);
            navView.getMenu().getItem(3).setVisible(false);
            navView.getMenu().getItem(4).setVisible(false);
            navView.getMenu().getItem(5).setVisible(false);
            navView.getMenu().getItem(6).setVisible(false);

            boolean isChangeBle = DeviceAddrManager.getInstance().isChangeBleForUpgrade();
            String content = String.format(getString(R.string.protocol_settings), (isChangeBle ? "BLE" : "SPP"));
            navView.getMenu().findItem(R.id.change_protocol).setTitle(content);
        }
    }

    /**
     * With no device, the skill tab is the only one marked as selected, whichever tab was tapped.
     */
    @OnClick({R.id.tab_music, R.id.tab_skill, R.id.bottom_center})
    public void onBottomBarClick(View view) {
        tabMusic.setSelected(false);
        tabSkill.setSelected(false);
        tabSpeech.setSelected(false);
        if (mHomeBluetoothController.isConnected()) {
            view.setSelected(true);
        } else {
            tabSkill.setSelected(true);
        }
        // random is always false, so every branch below depends only on the connection state.
        boolean random = false;
        switch (view.getId()) {
            case R.id.tab_music:
                if (mHomeBluetoothController.isConnected() | random) {
                    mainPager.setCurrentItem(0, false);
                } else {
                    ToastUtil.showToastShort("请连接设备！");
                }
                break;
            // Skills is index 2 with three pages but index 0 when the single-page layout is in
            // use.
            case R.id.tab_skill:
                if (mHomeBluetoothController.isConnected() | random) {
                    mainPager.setCurrentItem(2, false);
                } else {
                    mainPager.setCurrentItem(0, false);
                }
                break;
            case R.id.bottom_center:
                if (mHomeBluetoothController.isConnected() | random) {
                    mainPager.setCurrentItem(1, false);
                } else {
                    ToastUtil.showToastShort("请连接设备！");
                }
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.top_left_view, R.id.top_right_view})
    public void onTopItemClick(View view) {
        Log.e(tag, "--------------top tab press-------");
        switch (view.getId()) {
            case R.id.top_left_view:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.top_right_view:
                Intent intent = new Intent(this, MusicDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only while the icon is visible, that is, while connected. The drawable must be an
     * AnimationDrawable or the cast throws.
     */
    private void updateMusicIcPlayStatus(boolean isPlay) {
        if (topRightView.getVisibility() == View.VISIBLE) {
            if (topRightView != null && topRightView.getDrawable() != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) topRightView.getDrawable();
                if (isPlay) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the header layout.
     */
    private void updateMusicIcPlayView(boolean isShow) {
        Log.e(tag, "---------updateMusicIcPlayView -------------" + "isShow=  " + isShow + "\t thread=" + Thread.currentThread().getName());
        if (topRightView != null) {
            topRightView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Forwards play/pause changes from PlayControlImpl to the header icon animation.
     */
    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            updateMusicIcPlayStatus(isPlay);
        }
    };

    /**
     * Handles only results for request code 546. Nothing happens unless device info is present,
     * the device is not an St SDK device and the link is still up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 546 && BluetoothClient.getInstance().getDeviceInfo() != null) {
            if (!BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
                if (BluetoothClient.getInstance().isConnected()) {
                    // When app parameters are enabled, the speech AI starts with the app's NLP
                    // platform and an empty second argument. Otherwise it starts with the device's
                    // own type and license.
                    if (ParamSettings.getInstance().isEnableAppParam()) {
                        int type = ParamSettings.getInstance().getNlpPlatform();
                        AiManager.getInstance().initSpeechAiManager(type, "");
                    } else {
                        AiManager.getInstance().initSpeechAiManager(BluetoothClient.getInstance().getDeviceInfo().getType(),
                                BluetoothClient.getInstance().getDeviceInfo().getLicense());
                    }
                    // Rebuilds the connected pages so the fragments are recreated after the speech
                    // AI has been set up again.
                    initViewPage(true);
                }
            }
        }
    }
}
