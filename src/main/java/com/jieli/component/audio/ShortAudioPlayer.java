/*
 * Plays one short sound at a time from a path or URI with MediaPlayer, preparing asynchronously
 * and starting once prepared. Each play first releases the current player, so a new sound cuts off
 * the previous one. The mediaPlayer field holds the newest player until that player is released;
 * release clears the field only when given that same player, so a late callback from an older
 * player cannot drop the newer one.
 */
package com.jieli.component.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jieli.component.Logcat;

/**
 * 播放短音频(提示音、音效), 新的播放会停止上一个
 */
public class ShortAudioPlayer {
    private static final String TAG = ShortAudioPlayer.class.getSimpleName();
    private static ShortAudioPlayer instance;
    private MediaPlayer mediaPlayer;

    private ShortAudioPlayer() {
    }

    public static synchronized ShortAudioPlayer getInstance() {
        if (instance == null) {
            instance = new ShortAudioPlayer();
        }
        return instance;
    }

    public synchronized void play(String uri) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        // Stored before setup, so stop() can release this player while it is still preparing.
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(uri);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logcat.e(TAG, "play error : " + what + ", " + extra);
                    release(mp);
                    // Returning true marks the error as handled, so MediaPlayer does not also
                    // invoke the completion listener.
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Logcat.e(TAG, "play failed : " + e.getMessage());
            release(player);
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            release(mediaPlayer);
        }
    }

    private synchronized void release(MediaPlayer mp) {
        mp.release();
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
    }
}
