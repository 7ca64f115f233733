/*
 * Private-command parameter for user data: the operation is fixed to
 * PrivateCommand.OP_CUSTOM_DATA, and a private code and a byte array are kept alongside it.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.constant.PrivateCommand;

public class CustomDataParam extends CustomCommonParam {
    private final int privateCode;
    private final byte[] data;

    public CustomDataParam(int privateCode, byte[] data) {
        super(PrivateCommand.OP_CUSTOM_DATA);
        this.privateCode = privateCode;
        // Null data is replaced by an empty array, so getData never returns null.
        this.data = data == null ? new byte[0] : data;
    }

    public int getPrivateCode() {
        return privateCode;
    }

    public byte[] getData() {
        return data;
    }
}
