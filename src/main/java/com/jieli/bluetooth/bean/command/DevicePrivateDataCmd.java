/*
 * Private command built on a DevicePrivateDataParam, whose constructor fixes the operation to
 * PrivateCommand.OP_PRIVATE_DATA.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.DevicePrivateDataParam;

public class DevicePrivateDataCmd extends CustomCmdBase<DevicePrivateDataParam> {

    public DevicePrivateDataCmd(DevicePrivateDataParam param) {
        super("DevicePrivateDataCmd", param);
    }
}
