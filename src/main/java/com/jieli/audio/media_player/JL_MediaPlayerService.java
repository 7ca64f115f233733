/*
 * Service that creates the player with JL_MediaPlayer.instantiate in onCreate and hands it to
 * bound clients through LocalBinder.
 */
package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 持有播放器单例的服务; 绑定后通过LocalBinder取得播放器
 */
public class JL_MediaPlayerService extends Service {
    private final LocalBinder mBinder = new LocalBinder();
    private JL_MediaPlayer mMediaPlayer;

    public class LocalBinder extends Binder {
        /**
         * Returns the player, not the service. onCreate runs before onBind, so the player is set
         * by the time a client gets this binder.
         */
        public JL_MediaPlayer getService() {
            return mMediaPlayer;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = JL_MediaPlayer.instantiate(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
