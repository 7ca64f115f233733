package com.jieli.bluetooth.bean.base;

/**
 * Parameter of a command: its bytes as sent.
 */
public class BaseParameter {

    public byte[] getParamData() {
        return new byte[0];
    }
}
