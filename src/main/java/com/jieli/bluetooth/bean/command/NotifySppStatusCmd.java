/*
 * Private command whose only payload is the operation byte PrivateCommand.OP_SPP_STATUS, set by
 * the constructor, so it takes no caller input.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.constant.PrivateCommand;

public class NotifySppStatusCmd extends CustomCmdBase<CustomCommonParam> {

    public NotifySppStatusCmd() {
        super("NotifySppStatusCmd", new CustomCommonParam(PrivateCommand.OP_SPP_STATUS));
    }
}
