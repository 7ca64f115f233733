/*
 * Wraps a list of songs. The list is stored and returned as given, and it is null until it is set.
 */
package com.jieli.jlAI.bean;

import java.util.List;

/**
 * 专辑：一组歌曲
 */
public class JL_Album {
    private List<JL_Music> musicList;

    public List<JL_Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<JL_Music> musicList) {
        this.musicList = musicList;
    }
}
