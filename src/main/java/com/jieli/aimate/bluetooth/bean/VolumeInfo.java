/*
 * Holds a volume level and its ceiling; max can be 0 when neither the payload nor any stored
 * device info supplies one.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备音量(公共属性1): 当前值和最大值
 */
public class VolumeInfo {
    private final int max;
    private final int volume;

    public VolumeInfo(int max, int volume) {
        this.max = max;
        this.volume = volume;
    }

    public int getMax() {
        return max;
    }

    public int getVolume() {
        return volume;
    }
}
