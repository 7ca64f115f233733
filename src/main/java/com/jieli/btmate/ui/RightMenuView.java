/*
 * Hosts a media-control panel whose visible button row follows the connected device's current
 * function, with a BgRightMenu progress fill behind it. The layout is inflated and bound in the
 * constructor. Attaching to a window registers a PlayControlCallback and a Bluetooth event
 * callback, and if a device is already connected it syncs the rows and play icons at once.
 * Detaching unregisters both callbacks. The two callbacks and the click handler all update the
 * same bound views. Clicks go either through PlayControlImpl or straight to the device as FM
 * commands.
 */
package com.jieli.btmate.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.bluetooth.utils.CommandBuilder;

public class RightMenuView extends RelativeLayout {
    Unbinder unbinder;
    @BindView(R.id.ibtn_right_menu_bt_last)
    ImageButton ibtnRightMenuBtLast;
    @BindView(R.id.ibtn_right_menu_bt_center)
    ImageButton ibtnRightMenuBtCenter;
    @BindView(R.id.ibtn_right_menu_bt_next)
    ImageButton ibtnRightMenuBtNext;
    @BindView(R.id.ibtn_right_menu_bt_more)
    ImageButton ibtnRightMenuBtMore;
    @BindView(R.id.ibtn_right_menu_fm_last)
    ImageButton ibtnRightMenuFmLast;
    @BindView(R.id.ibtn_right_menu_fm_center)
    ImageButton ibtnRightMenuFmCenter;
    @BindView(R.id.ibtn_right_menu_fm_next)
    ImageButton ibtnRightMenuFmNext;
    @BindView(R.id.ibtn_right_menu_fm_more)
    ImageButton ibtnRightMenuFmMore;
    @BindView(R.id.ibtn_right_menu_linein_center)
    ImageButton ibtnRightMenuLineinCenter;
    @BindView(R.id.ibtn_right_menu_linein_next)
    ImageButton ibtnRightMenuLineinNext;
    @BindView(R.id.ibtn_right_menu_linein_last)
    ImageButton ibtnRightMenuLineinLast;
    @BindView(R.id.ibtn_right_menu_linein_more)
    ImageButton ibtnRightMenuLineinMore;
    @BindView(R.id.ibtn_right_menu_music_last)
    ImageButton ibtnRightMenuMusicLast;
    @BindView(R.id.ibtn_right_menu_music_center)
    ImageButton ibtnRightMenuMusicCenter;
    @BindView(R.id.ibtn_right_menu_music_next)
    ImageButton ibtnRightMenuMusicNext;
    @BindView(R.id.ibtn_right_menu_music_more)
    ImageButton ibtnRightMenuMusicMore;

    public RightMenuView(Context context) {
        this(context, null);
    }

    public RightMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches item_right_menu as this view's child. Binding
        // the returned view resolves every @BindView field, including those declared further down
        // the class.
        View view = inflate(context, R.layout.item_right_menu, this);
        unbinder = ButterKnife.bind(view);
    }

    @Override
    protected void onAttachedToWindow() {
        // This registration is paired with the unregistration in onDetachedFromWindow, so these
        // callbacks stop reaching this view once it leaves the window.
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        PlayControlImpl.getInstance().onStart();
        BluetoothClient.getInstance().registerEventListener(callback);
        // Device info is read only while connected. Otherwise the rows keep their inflated
        // visibility until onDeviceFunChange calls updataFun.
        if (BluetoothClient.getInstance().isConnected()) {
            updataFun(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun());
            updatePlayStatus();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDetachedFromWindow();
    }

    /**
     * Sets the shared play/pause icon on the Bluetooth, line-in and music center buttons from
     * PlayControlImpl's state. The FM center icon is left alone here, because it changes only in
     * onFmStatusChange. In FM mode this method instead asks the device for FM info, passing no
     * callback.
     */
    private void updatePlayStatus() {
        boolean isPlay = PlayControlImpl.getInstance().isPlay();
        ibtnRightMenuBtCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        ibtnRightMenuLineinCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        ibtnRightMenuMusicCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        if (BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == CommandBuilder.FUNCTION_FM) {
            BluetoothClient.getInstance().getFmInfo(null);
        }
    }

    // 0:蓝牙 1:音乐 3:Line In 4:FM
    private void updataFun(byte fun) {
        // Each row is visible only when the code equals its own function constant; a code matching
        // none of them hides all four rows.
        llRightMenuBt.setVisibility(fun == CommandBuilder.FUNCTION_BT ? VISIBLE : GONE);
        llRightMenuFm.setVisibility(fun == CommandBuilder.FUNCTION_FM ? VISIBLE : GONE);
        llRightMenuLinein.setVisibility(fun == CommandBuilder.FUNCTION_AUX ? VISIBLE : GONE);
        llRightMenuMusic.setVisibility(fun == CommandBuilder.FUNCTION_MUSIC ? VISIBLE : GONE);
        // Using the mapping above, this keeps the progress fill for Bluetooth (0) and music (1)
        // and hides it for line-in (3) and FM (4).
        bgRightMenu.setVisibility(fun >= 2 ? GONE : VISIBLE);
    }

    private PlayControlCallback playControlCallback = new PlayControlCallback() {

        @Override
        public void onModeChange(int currentMode) {
            super.onModeChange(currentMode);
            // This rule hides the fill only for line-in, unlike updataFun. For FM, the fill's
            // visibility therefore depends on which of the two ran last.
            if (currentMode == CommandBuilder.FUNCTION_AUX) {
                bgRightMenu.setVisibility(GONE);
            } else {
                bgRightMenu.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            ibtnRightMenuBtCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
            ibtnRightMenuLineinCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
            ibtnRightMenuMusicCenter.setImageResource(isPlay ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        }

        @Override
        public void onTimeChange(int currentTime, int totalTime) {
            super.onTimeChange(currentTime, totalTime);
            // Times are passed straight through. BgRightMenu divides current by total and treats a
            // non-positive total as an empty bar.
            bgRightMenu.updateProgress(currentTime, totalTime);
        }
    };

    /**
     * Handles events pushed by the device. A function switch re-runs updataFun, and music and FM
     * status update the Bluetooth and FM center icons respectively.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {

        @Override
        public void onDeviceFunChange(byte funCode) {
            super.onDeviceFunChange(funCode);
            updataFun(funCode);
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
            super.onMusicStatusChange(musicStatusInfo);
            // Only the Bluetooth row's icon follows this event. The line-in and music icons change
            // through PlayControlCallback or updatePlayStatus.
            ibtnRightMenuBtCenter.setImageResource(musicStatusInfo.isPlay() ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        }

        @Override
        public void onFmStatusChange(FmStatusInfo fmStatusInfo) {
            super.onFmStatusChange(fmStatusInfo);
            ibtnRightMenuFmCenter.setImageResource(fmStatusInfo.isPlay() ? R.mipmap.ic_right_menu_play : R.mipmap.ic_right_menu_pause);
        }
    };

    @BindView(R.id.rl_right_parent)
    RelativeLayout rlRightParent;
    @BindView(R.id.bg_right_menu)
    BgRightMenu bgRightMenu;
    @BindView(R.id.ll_right_menu_bt)
    LinearLayout llRightMenuBt;
    @BindView(R.id.ll_right_menu_music)
    LinearLayout llRightMenuMusic;
    @BindView(R.id.ll_right_menu_fm)
    LinearLayout llRightMenuFm;
    @BindView(R.id.ll_right_menu_linein)
    LinearLayout llRightMenuLinein;

    /**
     * One handler serves every bound control. Bluetooth and music share the previous, next and
     * more actions, and together with line-in they share play/pause through PlayControlImpl. FM
     * buttons send device commands directly with no result callback. Line-in's previous and next
     * buttons raise and lower the volume. The panels, the parent, the background and the FM and
     * line-in more buttons fall to the default branch and do nothing.
     */
    @OnClick({R.id.bg_right_menu, R.id.ibtn_right_menu_bt_last, R.id.ibtn_right_menu_bt_center, R.id.ibtn_right_menu_bt_next, R.id.ibtn_right_menu_bt_more,
            R.id.ll_right_menu_bt, R.id.ibtn_right_menu_music_last, R.id.ibtn_right_menu_music_center, R.id.ibtn_right_menu_music_next, R.id.ibtn_right_menu_music_more,
            R.id.ll_right_menu_music, R.id.ibtn_right_menu_fm_last, R.id.ibtn_right_menu_fm_center, R.id.ibtn_right_menu_fm_next, R.id.ibtn_right_menu_fm_more,
            R.id.ll_right_menu_fm, R.id.ibtn_right_menu_linein_last, R.id.ibtn_right_menu_linein_center, R.id.ibtn_right_menu_linein_next, R.id.ibtn_right_menu_linein_more,
            R.id.ll_right_menu_linein, R.id.rl_right_parent})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ibtn_right_menu_bt_last:
            case R.id.ibtn_right_menu_music_last:
                PlayControlImpl.getInstance().playPre();
                break;
            case R.id.ibtn_right_menu_bt_center:
            case R.id.ibtn_right_menu_linein_center:
            case R.id.ibtn_right_menu_music_center:
                PlayControlImpl.getInstance().playOrPause();
                break;
            case R.id.ibtn_right_menu_bt_next:
            case R.id.ibtn_right_menu_music_next:
                PlayControlImpl.getInstance().playNext();
                break;
            case R.id.ibtn_right_menu_fm_last:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmPrevChannelCmd(), null);
                break;
            case R.id.ibtn_right_menu_fm_center:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmPlayOrPauseCmd(), null);
                break;
            case R.id.ibtn_right_menu_fm_next:
                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFmNextChannelCmd(), null);
                break;
            case R.id.ibtn_right_menu_linein_last:
                PlayControlImpl.getInstance().volumeUp();
                break;
            case R.id.ibtn_right_menu_linein_next:
                PlayControlImpl.getInstance().volumeDown();
                break;
            case R.id.ibtn_right_menu_bt_more:
            case R.id.ibtn_right_menu_music_more:
                // The Bluetooth and music rows both open the same detail screen, started from this
                // view's context.
                getContext().startActivity(new Intent(getContext(), MusicDetailActivity.class));
                break;
            default:
                break;
        }
    }
}
