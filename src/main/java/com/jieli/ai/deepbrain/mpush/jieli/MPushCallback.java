package com.jieli.ai.deepbrain.mpush.jieli;

import com.jieli.jlAI.bean.JL_Music;

import java.util.List;

/**
 * 推送回调
 */
public abstract class MPushCallback {
    /**
     * 收到推送的歌曲列表
     */
    public void onMusicPush(List<JL_Music> musicList) {
    }
}
