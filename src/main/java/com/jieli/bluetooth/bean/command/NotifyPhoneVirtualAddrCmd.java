/*
 * Sends an address under Command.CMD_NOTIFY_PHONE_VIRTUAL_ADDR. The parameter passes the address
 * bytes through unchanged, or sends nothing when given null, and no reply is typed.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.NotifyPhoneVirtualAddrParam;
import com.jieli.bluetooth.constant.Command;

public class NotifyPhoneVirtualAddrCmd extends CommandWithParam<NotifyPhoneVirtualAddrParam> {

    public NotifyPhoneVirtualAddrCmd(NotifyPhoneVirtualAddrParam param) {
        super(Command.CMD_NOTIFY_PHONE_VIRTUAL_ADDR, "NotifyPhoneVirtualAddrCmd", param);
    }
}
