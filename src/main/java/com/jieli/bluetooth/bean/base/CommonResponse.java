/*
 * Base of the reply types: keeps the payload bytes, null until setRawData is called.
 */
package com.jieli.bluetooth.bean.base;

/**
 * A reply payload as received.
 */
public class CommonResponse {
    private byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
