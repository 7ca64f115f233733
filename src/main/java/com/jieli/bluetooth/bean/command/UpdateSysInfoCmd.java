/*
 * Carries attributes under Command.CMD_UPDATE_SYS_INFO as an UpdateSysInfoParam. That parameter is
 * built from a function byte and an attribute list, so it serializes as TLVs unless the list is
 * null.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.constant.Command;

public class UpdateSysInfoCmd extends CommandWithParam<UpdateSysInfoParam> {

    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(Command.CMD_UPDATE_SYS_INFO, "UpdateSysInfoCmd", param);
    }
}
