/*
 * Holds the brightness request's operate value as a plain int.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 屏幕亮度(20021)的内容：operate 1 调亮
 */
public class ScreenFunc {
    private int operate;

    public int getOperate() {
        return operate;
    }
}
