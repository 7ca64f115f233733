/*
 * Passes the caller's bytes through as a command parameter, unchanged.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * A parameter given as its bytes.
 */
public class CommonParam extends BaseParameter {
    private final byte[] data;

    public CommonParam(byte[] data) {
        // A null array becomes empty, so getParamData never returns null. A non-null array is kept
        // as given, not copied.
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public byte[] getParamData() {
        return data;
    }
}
