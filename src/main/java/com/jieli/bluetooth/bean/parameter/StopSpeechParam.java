/*
 * Holds the single reason byte for stopping speech.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * [reason]: 0 the speech ended, anything else cancels it.
 */
public class StopSpeechParam extends BaseParameter {
    private byte reason;

    public byte getReason() {
        return reason;
    }

    public void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public byte[] getParamData() {
        // Sent as exactly one byte. If setReason was never called, the default 0 goes out.
        return new byte[]{reason};
    }
}
