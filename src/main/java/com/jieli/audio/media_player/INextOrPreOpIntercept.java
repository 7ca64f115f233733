package com.jieli.audio.media_player;

/**
 * 拦截上一首/下一首操作
 */
public interface INextOrPreOpIntercept {
    /**
     * @return true 已拦截, 播放器不再切歌
     */
    boolean onNextPlay(JL_PlayMode playMode);

    boolean onPreviousPlay(JL_PlayMode playMode);
}
