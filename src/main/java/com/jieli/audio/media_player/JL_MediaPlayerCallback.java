/*
 * Base class with empty bodies, so a listener overrides only the events it needs. One
 * onMusicCompletion overload also receives the finished Music.
 */
package com.jieli.audio.media_player;

/**
 * 播放器状态回调, 按需重写
 */
public class JL_MediaPlayerCallback {

    public void onMusicPlay() {
    }

    public void onMusicPause() {
    }

    public void onMusicCompletion() {
    }

    public void onMusicCompletion(Music music) {
    }

    public void onMusicChanged(Music music) {
    }

    public void onHistoryChange() {
    }

    public void onError(int code, String msg) {
    }

    public void onMusicPlayMode(JL_PlayMode playMode) {
    }

    public void onCollectedChange() {
    }
}
