/*
 * Controls music playing on the Bluetooth device: every command goes through the BluetoothClient
 * singleton, and state comes back through a registered BluetoothEventCallbackImpl. The device
 * status callback caches isPlay and currentTime, which play, pause and seekTo read. A main-looper
 * Handler polls the device status each second between onStart and onPause. The constructor
 * registers the listener and release must unregister it, and the owner calls release before
 * dropping the instance.
 */
package com.jieli.aimate.playcontroller;

import android.os.Handler;
import android.os.Looper;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * 设备音乐(模式1, 设备上的SD卡/U盘)的播放控制: 操作通过BluetoothClient发给设备, 状态来自设备的音乐属性。
 */
class DevicePlayControlImpl implements PlayControl {
    /**
     * Poll period in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    private PlayControlCallback mPlayControlCallback;
    /**
     * Last play state reported by the device; false until the first status arrives.
     */
    private boolean isPlay;
    /**
     * Last reported position in milliseconds, the base that seekTo measures its jump from.
     */
    private int currentTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Only asks for status; the answer arrives asynchronously in onMusicStatusChange, which
     * updates the cached state and the callback.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            BluetoothClient.getInstance().getDeviceMucicStatusInfo(null);
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
            isPlay = musicStatusInfo.isPlay();
            currentTime = musicStatusInfo.getCurrentTime();
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onPlayStateChange(isPlay);
                mPlayControlCallback.onTimeChange(musicStatusInfo.getCurrentTime(), musicStatusInfo.getTotalTime());
            }
        }

        @Override
        public void onMusicNameChange(MusicNameInfo musicNameInfo) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onTitleChange(musicNameInfo.getName());
                // The device reports only a name, so the artist is cleared to avoid showing the
                // previous source's artist.
                mPlayControlCallback.onArtistChange("");
            }
        }

        @Override
        public void onMusicPlayModeChange(JL_PlayMode playMode) {
            if (mPlayControlCallback != null) mPlayControlCallback.onPlayModeChange(playMode);
        }

        @Override
        public void onVolumeChange(VolumeInfo volumeInfo) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(volumeInfo.getVolume(), volumeInfo.getMax());
            }
        }
    };

    /**
     * Registration happens at construction, so an instance that is never released keeps receiving
     * device events.
     */
    DevicePlayControlImpl() {
        BluetoothClient.getInstance().registerEventListener(callback);
    }

    @Override
    public void playNext() {
        BluetoothClient.getInstance().deviceMusicPlayNext(null);
    }

    @Override
    public void playOrPause() {
        BluetoothClient.getInstance().deviceMusicPlay(null);
    }

    @Override
    public void playPre() {
        BluetoothClient.getInstance().deviceMusicPlayPrev(null);
    }

    /**
     * 设备只有一个播放/暂停切换命令, 状态不同时才发送
     */
    @Override
    public void play() {
        if (!isPlay) BluetoothClient.getInstance().deviceMusicPlay(null);
    }

    @Override
    public void pause() {
        if (isPlay) BluetoothClient.getInstance().deviceMusicPause(null);
    }

    @Override
    public void setVolume(int volume) {
        // The value is sent as given; range clamping happens only in the stepVolume path.
        BluetoothClient.getInstance().adjustVolme(volume);
    }

    @Override
    public void volumeUp() {
        BluetoothClient.getInstance().adjustVolmeUp();
    }

    @Override
    public void volumeDown() {
        BluetoothClient.getInstance().adjustVolmeDown();
    }

    @Override
    public void volumeUpByHand() {
        // Steps from the device's known volume when connected, or the phone's music stream
        // otherwise.
        PlayControlImpl.stepVolume(1);
    }

    @Override
    public void volumeDownByHand() {
        PlayControlImpl.stepVolume(-1);
    }

    @Override
    public void setPlaymode(JL_PlayMode playmode) {
        BluetoothClient.getInstance().deviceMusicSetPlaymode(playmode, null);
    }

    @Override
    public void setNextPlaymode() {
        BluetoothClient.getInstance().deviceMusicNextPlaymode(null);
    }

    /**
     * 设备只能快进快退, 按与当前时间的差(秒)发送
     *
     * @param progress 播放位置(ms)
     */
    @Override
    public void seekTo(int progress) {
        if (!BluetoothClient.getInstance().isConnected()) return;
        // Integer division truncates toward zero, for example progress 95000 and currentTime 60000
        // give 35 seconds forward, 60000 to 20000 gives -40 so 40 seconds back, and a gap under
        // 1000 ms gives 0 and sends nothing.
        int seconds = (progress - currentTime) / 1000;
        if (seconds > 0) {
            BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFastForwardCmd((short) seconds), null);
        } else if (seconds < 0) {
            BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildRetreatQuicklyCmd((short) -seconds), null);
        }
    }

    @Override
    public boolean isPlay() {
        return isPlay;
    }

    @Override
    public void onStart() {
        // Removing first keeps repeated onStart calls from starting a second polling loop.
        mHandler.removeCallbacks(progressTask);
        mHandler.post(progressTask);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(progressTask);
    }

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        mPlayControlCallback = callback;
    }

    /**
     * 向设备读取音乐状态、名称和播放模式, 结果经设备属性回调
     */
    @Override
    public void refresh() {
        // Nothing is reported unless the device is connected and a callback is set. Volume, an
        // empty cover and the cached play state are sent at once, while title, time and mode
        // arrive later through the device callbacks.
        if (BluetoothClient.getInstance().isConnected() && mPlayControlCallback != null) {
            mPlayControlCallback.onDownloadStateChange(false);
            PlayControlImpl.notifyVolume(mPlayControlCallback);
            mPlayControlCallback.onCoverChange(null);
            mPlayControlCallback.onPlayStateChange(isPlay);
            BluetoothClient.getInstance().getDeviceMucicInfo(null);
        }
    }

    @Override
    public void release() {
        // Stops polling and unregisters so the discarded instance no longer forwards device
        // events.
        mHandler.removeCallbacks(progressTask);
        BluetoothClient.getInstance().unregisterEventListener(callback);
    }
}
