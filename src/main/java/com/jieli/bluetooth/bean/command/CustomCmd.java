/*
 * Binds the user opcode Command.CMD_CUSTOM to a CommonParam of raw bytes and an untyped
 * CommonResponse, so neither direction imposes structure on the data.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.CommonParam;
import com.jieli.bluetooth.constant.Command;

/**
 * User command (opcode 0xFF): free bytes both ways.
 */
public class CustomCmd extends CommandWithParamAndResponse<CommonParam, CommonResponse> {

    public CustomCmd(CommonParam param) {
        super(Command.CMD_CUSTOM, "CustomCmd", param);
    }
}
