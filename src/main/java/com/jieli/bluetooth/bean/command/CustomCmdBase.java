package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.constant.Command;

/**
 * A private command (opcode 240); its parameter starts with the custom operation.
 */
public class CustomCmdBase<P extends CustomCommonParam> extends CommandWithParam<P> {

    public CustomCmdBase(String name, P param) {
        super(Command.CMD_PRIVATE, name, param);
    }
}
