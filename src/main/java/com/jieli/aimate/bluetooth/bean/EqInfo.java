/*
 * Holds an EQ mode and its gain array; the array is stored by reference, so later changes to it
 * show through.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备EQ(公共属性3): 模式和10段增益
 */
public class EqInfo {
    private final int mode;
    private final byte[] value;

    public EqInfo(int mode, byte[] value) {
        this.mode = mode;
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getValue() {
        return value;
    }
}
