/*
 * Common control surface for one audio source, so that PlayControlImpl can forward every user
 * action without knowing which source is active. State flows back through the PlayControlCallback
 * set on the instance, and release ends its use.
 */
package com.jieli.aimate.playcontroller;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 一种音源的播放控制: 手机播放器(模式0)、设备音乐(模式1)或AUX(模式3)
 */
interface PlayControl {

    void playNext();

    void playOrPause();

    void playPre();

    void play();

    void pause();

    void setVolume(int volume);

    void volumeUp();

    void volumeDown();

    void volumeUpByHand();

    void volumeDownByHand();

    void setPlaymode(JL_PlayMode playmode);

    void setNextPlaymode();

    /**
     * Target position in milliseconds.
     */
    void seekTo(int progress);

    boolean isPlay();

    /**
     * 开始刷新播放进度
     */
    void onStart();

    /**
     * 停止刷新播放进度
     */
    void onPause();

    void setPlayControlCallback(PlayControlCallback callback);

    /**
     * 把当前状态全部回调一次
     */
    void refresh();

    /**
     * Must stop polling and remove every listener the instance registered; PlayControlImpl calls
     * it before replacing the source.
     */
    void release();
}
