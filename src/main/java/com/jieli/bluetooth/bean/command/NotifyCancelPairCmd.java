/*
 * Private command whose only payload is its operation byte, PrivateCommand.OP_CANCEL_PAIR. The
 * constructor fixes that byte, so callers pass nothing.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.constant.PrivateCommand;

public class NotifyCancelPairCmd extends CustomCmdBase<CustomCommonParam> {

    public NotifyCancelPairCmd() {
        super("NotifyCancelPairCmd", new CustomCommonParam(PrivateCommand.OP_CANCEL_PAIR));
    }
}
