/*
 * Holds one FM channel; CallbackManager builds it from three payload bytes and divides the raw
 * frequency by 10.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * FM频道(FM属性1): 序号和频率(MHz)
 */
public class Channel {
    private final byte index;
    private final float freq;

    public Channel(byte index, float freq) {
        this.index = index;
        this.freq = freq;
    }

    public byte getIndex() {
        return index;
    }

    public float getFreq() {
        return freq;
    }
}
