/*
 * Listener with empty default methods, so a subscriber overrides only the events it needs.
 * PlayControlImpl keeps a fan-out instance that forwards each event to all registered listeners.
 */
package com.jieli.aimate.playcontroller;

import android.graphics.Bitmap;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 播放状态回调, 按需重写
 */
public class PlayControlCallback {

    public void onTitleChange(String title) {
    }

    public void onArtistChange(String artist) {
    }

    public void onPlayStateChange(boolean isPlay) {
    }

    public void onPlayModeChange(JL_PlayMode mode) {
    }

    /**
     * @param cur 当前时间(ms)
     * @param max 总时间(ms)
     */
    public void onTimeChange(int cur, int max) {
    }

    /**
     * cur and max are in the units of whichever volume is reported, device volume when connected
     * or the phone's music stream otherwise.
     */
    public void onValumeChange(int cur, int max) {
    }

    public void onCoverChange(Bitmap bitmap) {
    }

    /**
     * Every refresh shown sends false here.
     */
    public void onDownloadStateChange(boolean isDownloading) {
    }

    public void onFailed(String msg) {
    }

    /**
     * @param mode 0 手机播放器, 1 设备音乐, 3 AUX
     */
    public void onModeChange(int mode) {
    }
}
