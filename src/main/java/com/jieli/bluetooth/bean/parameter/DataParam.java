package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * Payload of a data packet (opcode 1): the sub opcode and the data.
 */
public class DataParam extends BaseParameter {
    private final int xmOpCode;
    private final byte[] data;

    public DataParam(int xmOpCode, byte[] data) {
        this.xmOpCode = xmOpCode;
        this.data = data == null ? new byte[0] : data;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    @Override
    public byte[] getParamData() {
        return data;
    }
}
