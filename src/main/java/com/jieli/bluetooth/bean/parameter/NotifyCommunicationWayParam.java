/*
 * Writes the chosen data link as a single byte.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * The data link the phone uses: 0 BLE, 1 SPP.
 */
public class NotifyCommunicationWayParam extends BaseParameter {
    private final int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    @Override
    public byte[] getParamData() {
        // Only the low eight bits of way are sent, so 1 gives [0x01] and 257 also gives [0x01].
        return new byte[]{(byte) way};
    }
}
