/*
 * Holds the one JL_MediaPlayer for the process, filled in once bindService's asynchronous
 * instantiation reports back. LocalPlayControlImpl reads it through getJl_mediaPlayer and treats
 * null as not yet available.
 */
package com.jieli.aimate.utils;

import com.jieli.audio.media_player.JL_MediaPlayer;

/**
 * 绑定播放服务(JL_MediaPlayerService)并保存其播放器; 绑定完成前getJl_mediaPlayer为null
 */
public class JL_MediaPlayerServiceManager {
    private volatile static JL_MediaPlayerServiceManager mInstance;
    private JL_MediaPlayer mJl_mediaPlayer;

    private JL_MediaPlayerServiceManager() {
    }

    public static JL_MediaPlayerServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (JL_MediaPlayerServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new JL_MediaPlayerServiceManager();
                }
            }
        }
        return mInstance;
    }

    public void bindService() {
        // The player arrives later through the listener; a second call replaces the stored player
        // with the new instance.
        JL_MediaPlayer.instantiate(ContextUtil.getContext(), new JL_MediaPlayer.OnMusicPlayerInstListener() {
            @Override
            public void onInstantiated(JL_MediaPlayer jlMusicPlayer) {
                mJl_mediaPlayer = jlMusicPlayer;
            }
        });
    }

    public JL_MediaPlayer getJl_mediaPlayer() {
        return mJl_mediaPlayer;
    }
}
