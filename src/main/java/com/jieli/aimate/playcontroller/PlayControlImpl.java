/*
 * Keeps one process-wide PlayControl and replaces it as the device changes function. The
 * replacement is driven by Bluetooth connection and function-change events. Each public control
 * call is forwarded to the current source. Every source reports to the single mControlCallback,
 * which copies the listener list and forwards each event to all registered listeners. stepVolume
 * and notifyVolume are shared helpers that the sources call for volume.
 */
package com.jieli.aimate.playcontroller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.DeviceInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制入口: 按模式把操作交给当前音源(0 手机播放器, 1 设备音乐, 3 AUX), 回调分发给所有注册的监听。
 * 模式跟随设备功能(0 蓝牙, 1 音乐, 3 Line In), 断开时回到手机播放器。
 */
public class PlayControlImpl {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static PlayControlImpl mInstance;
    private String tag = getClass().getSimpleName();
    /**
     * Starts at 0, which createPlayControl maps to the phone player.
     */
    private byte mode = 0;
    private PlayControl mPlayControl;
    /**
     * Guarded by its own monitor; events are always delivered from a copy.
     */
    private final List<PlayControlCallback> mCallbacks = new ArrayList<>();

    private PlayControlCallback mControlCallback = new PlayControlCallback() {
        @Override
        public void onTitleChange(String title) {
            // Iterating a copy lets a listener unregister itself during a callback without a
            // ConcurrentModificationException.
            for (PlayControlCallback callback : getCallbacks()) callback.onTitleChange(title);
        }

        @Override
        public void onArtistChange(String artist) {
            for (PlayControlCallback callback : getCallbacks()) callback.onArtistChange(artist);
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            for (PlayControlCallback callback : getCallbacks()) callback.onPlayStateChange(isPlay);
        }

        @Override
        public void onPlayModeChange(JL_PlayMode mode) {
            for (PlayControlCallback callback : getCallbacks()) callback.onPlayModeChange(mode);
        }

        @Override
        public void onTimeChange(int cur, int max) {
            for (PlayControlCallback callback : getCallbacks()) callback.onTimeChange(cur, max);
        }

        @Override
        public void onValumeChange(int cur, int max) {
            for (PlayControlCallback callback : getCallbacks()) callback.onValumeChange(cur, max);
        }

        @Override
        public void onCoverChange(Bitmap bitmap) {
            for (PlayControlCallback callback : getCallbacks()) callback.onCoverChange(bitmap);
        }

        @Override
        public void onDownloadStateChange(boolean isDownloading) {
            for (PlayControlCallback callback : getCallbacks()) callback.onDownloadStateChange(isDownloading);
        }

        @Override
        public void onFailed(String msg) {
            for (PlayControlCallback callback : getCallbacks()) callback.onFailed(msg);
        }

        @Override
        public void onModeChange(int mode) {
            for (PlayControlCallback callback : getCallbacks()) callback.onModeChange(mode);
        }
    };

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Only status 2 resets the source, to the FUNCTION_BT mode, which uses the phone
            // player; other status values change nothing.
            if (status == 2) {
                updateMode(CommandBuilder.FUNCTION_BT);
            }
        }

        @Override
        public void onDeviceFunChange(byte fun) {
            // Other function values leave the current source untouched.
            if (fun == CommandBuilder.FUNCTION_BT || fun == CommandBuilder.FUNCTION_MUSIC || fun == CommandBuilder.FUNCTION_AUX) {
                updateMode(fun);
            }
        }
    };

    private PlayControlImpl() {
        mPlayControl = createPlayControl(mode);
        mPlayControl.setPlayControlCallback(mControlCallback);
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
    }

    public static PlayControlImpl getInstance() {
        if (mInstance == null) {
            synchronized (PlayControlImpl.class) {
                if (mInstance == null) {
                    mInstance = new PlayControlImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Any value other than FUNCTION_MUSIC or FUNCTION_AUX, including FUNCTION_BT, gives the phone
     * player.
     */
    private PlayControl createPlayControl(byte mode) {
        switch (mode) {
            case CommandBuilder.FUNCTION_MUSIC:
                return new DevicePlayControlImpl();
            case CommandBuilder.FUNCTION_AUX:
                return new AuxPlayControlImpl();
            default:
                return new LocalPlayControlImpl();
        }
    }

    private List<PlayControlCallback> getCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    public byte getMode() {
        return mode;
    }

    /**
     * 切换音源; 模式不变时不做任何事
     */
    public void updateMode(byte mode) {
        // Equal modes return early, so repeated events do not release and rebuild the same source.
        if (mode == this.mode) return;
        Logcat.i(tag, "updateMode : " + this.mode + " -> " + mode);
        // The old source is released first so it stops polling and stops forwarding events. The
        // new source does not poll progress until onStart is called again.
        mPlayControl.release();
        this.mode = mode;
        mPlayControl = createPlayControl(mode);
        mPlayControl.setPlayControlCallback(mControlCallback);
        // Listeners are told after the swap, so a listener that calls refresh here gets the new
        // source's state.
        mControlCallback.onModeChange(mode);
    }

    public void registerPlayControlListener(PlayControlCallback callback) {
        synchronized (mCallbacks) {
            // Null and duplicate listeners are ignored, so a listener registered twice receives
            // each event once.
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unregisterPlayControlListener(PlayControlCallback callback) {
        synchronized (mCallbacks) {
            // Removing one that is not registered has no effect.
            mCallbacks.remove(callback);
        }
    }

    /**
     * 把回调分发给所有注册的监听
     */
    public PlayControlCallback getControlCallback() {
        return mControlCallback;
    }

    public boolean isPlay() {
        return mPlayControl.isPlay();
    }

    public void play() {
        mPlayControl.play();
    }

    public void pause() {
        mPlayControl.pause();
    }

    public void playOrPause() {
        mPlayControl.playOrPause();
    }

    public void playNext() {
        mPlayControl.playNext();
    }

    public void playPre() {
        mPlayControl.playPre();
    }

    public void setVolume(int volume) {
        mPlayControl.setVolume(volume);
    }

    public void volumeUp() {
        mPlayControl.volumeUp();
    }

    public void volumeDown() {
        mPlayControl.volumeDown();
    }

    public void volumeUpByHand() {
        mPlayControl.volumeUpByHand();
    }

    public void volumeDownByHand() {
        mPlayControl.volumeDownByHand();
    }

    public void setNextPlaymode() {
        mPlayControl.setNextPlaymode();
    }

    public void seekTo(int progress) {
        mPlayControl.seekTo(progress);
    }

    public void onStart() {
        mPlayControl.onStart();
    }

    public void onPause() {
        mPlayControl.onPause();
    }

    public void refresh() {
        mPlayControl.refresh();
    }

    /**
     * 音量加减step: 连接时调设备音量(0..最大值), 否则调手机媒体音量
     */
    static void stepVolume(int step) {
        if (BluetoothClient.getInstance().isConnected()) {
            DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
            // Clamped to 0 and the device maximum; for example a maximum of 16, volume 16 and step
            // 1 stay at 16, and volume 0 with step -1 stays at 0.
            int volume = Math.max(0, Math.min(deviceInfo.getMaxVolume(), deviceInfo.getVolume() + step));
            BluetoothClient.getInstance().adjustVolme(volume);
        } else {
            AudioManager audioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Only the sign of step matters here; any positive value raises the stream one system
            // step, and 0 or less lowers it.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, step > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 当前音量和最大值: 连接时为设备音量, 否则为手机媒体音量
     */
    static void notifyVolume(PlayControlCallback callback) {
        // Reads the volume cached in DeviceInfo rather than querying the device.
        if (BluetoothClient.getInstance().isConnected()) {
            DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
            callback.onValumeChange(deviceInfo.getVolume(), deviceInfo.getMaxVolume());
        } else {
            AudioManager audioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
            callback.onValumeChange(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
