/*
 * Converts songs returned or pushed by the AI module into the player's Music objects, copying id,
 * title, artist, URL and duration one field at a time and tagging each song with the caller's
 * source code.
 */
package com.jieli.aimate.ai;

import com.jieli.audio.media_player.Music;
import com.jieli.jlAI.bean.JL_Music;

import java.util.ArrayList;
import java.util.List;

public class AIUtil {

    /**
     * AI返回或推送的歌曲转为播放器的歌曲
     *
     * @param local 来源: 1 AI歌单, 2 图灵推送
     */
    public static List<Music> convertJl_musicToMusic(List<JL_Music> jl_musics, int local) {
        List<Music> musicList = new ArrayList<>();
        // A null input gives an empty, modifiable list rather than null, so callers can iterate
        // without checking.
        if (jl_musics == null) return musicList;
        for (JL_Music jl_music : jl_musics) {
            Music music = new Music();
            music.setId(jl_music.getId());
            music.setTitle(jl_music.getTitle());
            music.setArtist(jl_music.getArtist());
            music.setUrl(jl_music.getUrl());
            music.setDuration((int) jl_music.getDuration());
            music.setLocal(local);
            musicList.add(music);
        }
        return musicList;
    }
}
