/*
 * Passes the address bytes through as the parameter.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class NotifyPhoneVirtualAddrParam extends BaseParameter {
    private final byte[] address;

    public NotifyPhoneVirtualAddrParam(byte[] address) {
        // Null becomes an empty array, so getParamData never returns null. Other arrays are sent
        // as given, with no length check.
        this.address = address == null ? new byte[0] : address;
    }

    @Override
    public byte[] getParamData() {
        return address;
    }
}
