/*
 * Command under Command.CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKE_UP with no parameter and no reply slot,
 * only its opcode and name.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.constant.Command;

public class NotifyClassicBluetoothWakeUpCmd extends CommandBase {

    public NotifyClassicBluetoothWakeUpCmd() {
        super(Command.CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKE_UP, "NotifyClassicBluetoothWakeUpCmd");
    }
}
