/*
 * Controls the phone's own player obtained from JL_MediaPlayerServiceManager, while volume still
 * goes through BluetoothClient or the system stream. Every playback call fetches the player
 * through getPlayer, which registers mediaPlayerCallback on each new player instance. Calls before
 * the player exists are dropped. Player events and Bluetooth volume events are forwarded to one
 * PlayControlCallback, and a main-looper Handler reports position each second between onStart and
 * onPause. release must be called to unregister both listeners.
 */
package com.jieli.aimate.playcontroller;

import android.os.Handler;
import android.os.Looper;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;

/**
 * 手机播放器(模式0)的播放控制。播放器在服务绑定后才有, 之前的操作不做任何事。
 */
class LocalPlayControlImpl implements PlayControl {
    private static final int PROGRESS_INTERVAL = 1000;
    private PlayControlCallback mPlayControlCallback;
    /**
     * The player that currently carries mediaPlayerCallback, compared by identity so a replaced
     * player gets registered again.
     */
    private JL_MediaPlayer mRegisteredPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps rescheduling even while the player is null, so progress starts appearing once the
     * service binds, without another onStart.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            JL_MediaPlayer player = getPlayer();
            if (player != null && mPlayControlCallback != null) {
                mPlayControlCallback.onTimeChange(player.getCurrentPosition(), player.getDuration());
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            if (mPlayControlCallback != null) mPlayControlCallback.onPlayStateChange(true);
        }

        @Override
        public void onMusicPause() {
            if (mPlayControlCallback != null) mPlayControlCallback.onPlayStateChange(false);
        }

        @Override
        public void onMusicChanged(Music music) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onTitleChange(music.getTitle());
                mPlayControlCallback.onArtistChange(music.getArtist());
            }
        }

        @Override
        public void onMusicPlayMode(JL_PlayMode playMode) {
            if (mPlayControlCallback != null) mPlayControlCallback.onPlayModeChange(playMode);
        }

        @Override
        public void onError(int code, String msg) {
            if (mPlayControlCallback != null) mPlayControlCallback.onFailed(msg);
        }
    };

    /**
     * Only volume comes from Bluetooth here; all other state comes from the player callback.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onVolumeChange(VolumeInfo volumeInfo) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(volumeInfo.getVolume(), volumeInfo.getMax());
            }
        }
    };

    LocalPlayControlImpl() {
        BluetoothClient.getInstance().registerEventListener(callback);
        // Registers the player callback now if the service is already bound; otherwise the first
        // later getPlayer call does it.
        getPlayer();
    }

    /**
     * 取得播放器, 第一次取得时注册播放器回调
     */
    private JL_MediaPlayer getPlayer() {
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        // Registering only on a new instance keeps the callback from being added twice to the same
        // player, which would double every event.
        if (player != null && player != mRegisteredPlayer) {
            player.registerMusicPlayerCallback(mediaPlayerCallback);
            mRegisteredPlayer = player;
        }
        return player;
    }

    @Override
    public void playNext() {
        if (getPlayer() != null) getPlayer().playNext();
    }

    @Override
    public void playOrPause() {
        if (getPlayer() != null) getPlayer().playOrPause();
    }

    @Override
    public void playPre() {
        if (getPlayer() != null) getPlayer().playPrev();
    }

    @Override
    public void play() {
        if (getPlayer() != null) getPlayer().play();
    }

    @Override
    public void pause() {
        if (getPlayer() != null) getPlayer().pause();
    }

    @Override
    public void setVolume(int volume) {
        // Volume is sent to the connected device even in this mode; stepVolume and notifyVolume
        // fall back to the phone's stream.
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
        PlayControlImpl.stepVolume(1);
    }

    @Override
    public void volumeDownByHand() {
        PlayControlImpl.stepVolume(-1);
    }

    @Override
    public void setPlaymode(JL_PlayMode playmode) {
        if (getPlayer() != null) getPlayer().setPlayMode(playmode);
    }

    @Override
    public void setNextPlaymode() {
        if (getPlayer() != null) getPlayer().setNextPlayMode();
    }

    /**
     * @param progress 播放位置(ms)
     */
    @Override
    public void seekTo(int progress) {
        // Passes the position straight to the player without checking it against the duration.
        if (getPlayer() != null) getPlayer().setCurrentPosition(progress);
    }

    @Override
    public boolean isPlay() {
        // Reports false before the player exists.
        return getPlayer() != null && getPlayer().isPlaying();
    }

    @Override
    public void onStart() {
        // Removing first keeps repeated onStart calls from running two polling loops.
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

    @Override
    public void refresh() {
        JL_MediaPlayer player = getPlayer();
        // Without a player or a callback there is nothing to report, so no event is sent.
        if (player == null || mPlayControlCallback == null) return;
        mPlayControlCallback.onDownloadStateChange(false);
        mPlayControlCallback.onTitleChange(player.getCurrentMusicName());
        mPlayControlCallback.onArtistChange(player.getCurrentMusicArtist());
        mPlayControlCallback.onPlayModeChange(player.getCurrentPlayMode());
        mPlayControlCallback.onTimeChange(player.getCurrentPosition(), player.getDuration());
        PlayControlImpl.notifyVolume(mPlayControlCallback);
        mPlayControlCallback.onCoverChange(null);
        mPlayControlCallback.onPlayStateChange(player.isPlaying());
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(progressTask);
        BluetoothClient.getInstance().unregisterEventListener(callback);
        // Only the last registered player is unregistered; an earlier player replaced by the
        // service keeps its registration.
        if (mRegisteredPlayer != null) {
            mRegisteredPlayer.unregisterMusicPlayerCallback(mediaPlayerCallback);
        }
    }
}
