/*
 * Private-command parameter that fixes the operation to PrivateCommand.OP_PRIVATE_DATA and keeps
 * an int mask chosen by the caller, read back through getMask.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.constant.PrivateCommand;

public class DevicePrivateDataParam extends CustomCommonParam {
    private final int mask;

    public DevicePrivateDataParam(int mask) {
        super(PrivateCommand.OP_PRIVATE_DATA);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }
}
