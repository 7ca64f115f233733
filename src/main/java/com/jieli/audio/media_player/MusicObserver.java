/*
 * Listener handed the freshly reread song list after each media store change.
 */
package com.jieli.audio.media_player;

import java.util.List;

/**
 * 手机歌曲列表变化
 */
public interface MusicObserver {
    void onChange(List<Music> musics);
}
