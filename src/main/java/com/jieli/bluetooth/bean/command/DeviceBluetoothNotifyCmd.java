package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.constant.PrivateCommand;

/**
 * The speaker tells a change of its bluetooth state: 0 enters low power, 1 leaves it.
 */
public class DeviceBluetoothNotifyCmd extends CustomCmdBase<CustomCommonParam> {
    private final int btOp;

    public DeviceBluetoothNotifyCmd(int btOp) {
        super("DeviceBluetoothNotifyCmd", new CustomCommonParam(PrivateCommand.OP_BLUETOOTH_NOTIFY));
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }
}
