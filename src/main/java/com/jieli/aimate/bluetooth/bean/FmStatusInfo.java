/*
 * Immutable FM status that CallbackManager builds from a payload of at least five bytes: a play
 * flag, the channel byte, a frequency made from two bytes divided by 10, and the band byte.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * FM状态(FM属性0): 播放状态、频道序号、频率(MHz)和波段(0: 87.5-108, 1: 76-108)
 */
public class FmStatusInfo {
    private final boolean play;
    private final byte channel;
    private final float freq;
    private final int mode;

    public FmStatusInfo(boolean play, byte channel, float freq, int mode) {
        this.play = play;
        this.channel = channel;
        this.freq = freq;
        this.mode = mode;
    }

    public boolean isPlay() {
        return play;
    }

    public byte getChannel() {
        return channel;
    }

    public float getFreq() {
        return freq;
    }

    public int getMode() {
        return mode;
    }
}
