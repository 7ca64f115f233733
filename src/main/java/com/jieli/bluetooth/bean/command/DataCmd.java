/*
 * Wraps a DataParam under opcode Command.CMD_DATA. The sub opcode travels inside the parameter,
 * not in the command itself.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.constant.Command;

public class DataCmd extends CommandWithParam<DataParam> {

    public DataCmd(DataParam param) {
        super(Command.CMD_DATA, "DataCmd", param);
    }
}
