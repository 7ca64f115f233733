/*
 * Holds three speech settings as bytes and writes them out in a fixed order.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * [type][freq][way]: type 1 = speex, freq in kHz, way 1 = the phone ends the speech.
 */
public class StartSpeechParam extends BaseParameter {
    private byte type;
    private byte freq;
    private byte way;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getFreq() {
        return freq;
    }

    public void setFreq(byte freq) {
        this.freq = freq;
    }

    public byte getWay() {
        return way;
    }

    public void setWay(byte way) {
        this.way = way;
    }

    @Override
    public byte[] getParamData() {
        // Type, freq, way is the wire order: type 1, freq 16, way 1 gives [0x01, 0x10, 0x01]. A
        // setter that was never called leaves its byte as 0.
        return new byte[]{type, freq, way};
    }
}
