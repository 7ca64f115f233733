package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * [reason]: 0 a page was sent, 1 the folder has no more entries, 2 the file plays, above 2 error.
 */
public class StopFileBrowseParam extends BaseParameter {
    private final int reason;

    public StopFileBrowseParam(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) reason};
    }
}
