/*
 * Turns media-button broadcasts into calls on a MediaSessionCompat.Callback held in a static
 * field. Buttons do nothing until setCallback has been called. Until then, and for any other
 * action, onReceive returns at once. Only key-down events are handled, so one press makes one
 * call, and only play, pause, next and previous map to a callback method.
 */
package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * 媒体按键广播, 按下时转成播放器会话的回调
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance the system creates for a broadcast.
     */
    private static MediaSessionCompat.Callback sCallback;

    public static void setCallback(MediaSessionCompat.Callback callback) {
        sCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sCallback == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                sCallback.onPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                sCallback.onPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                sCallback.onSkipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                sCallback.onSkipToPrevious();
                break;
            default:
                break;
        }
    }
}
