/*
 * Holds the volume request's operate value as a plain int.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 音量控制(20002)的内容：operate 1 调大
 */
public class VolumeFunc {
    private int operate;

    public int getOperate() {
        return operate;
    }
}
