/*
 * Command with opcode Command.CMD_DISCONNECT_CLASSIC_BLUETOOTH that has no parameter and no reply
 * slot, only its opcode and name.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.constant.Command;

public class DisconnectClassicBluetoothCmd extends CommandBase {

    public DisconnectClassicBluetoothCmd() {
        super(Command.CMD_DISCONNECT_CLASSIC_BLUETOOTH, "DisconnectClassicBluetoothCmd");
    }
}
