/*
 * One method per raw MediaPlayer event: prepared, completion, seek complete, and error with its
 * what and extra codes.
 */
package com.jieli.audio.media_player;

import android.media.MediaPlayer;

/**
 * 播放器原始事件
 */
public interface IMediaPlayerCallback {
    void onPrepared(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, int what, int extra);
}
