/*
 * Sends the link choice under Command.CMD_NOTIFY_COMMUNICATION_WAY. NotifyCommunicationWayParam
 * writes it as one byte, 0 for BLE and 1 for SPP, and no reply type is attached.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.constant.Command;

public class NotifyCommunicationWayCmd extends CommandWithParam<NotifyCommunicationWayParam> {

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(Command.CMD_NOTIFY_COMMUNICATION_WAY, "NotifyCommunicationWayCmd", param);
    }
}
