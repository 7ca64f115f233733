/*
 * Sends a SysInfoParam under Command.CMD_GET_SYS_INFO. Its reply slot is typed SysInfoResponse,
 * which holds a function byte and a list of attributes.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.SysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.constant.Command;

public class GetSysInfoCmd extends CommandWithParamAndResponse<SysInfoParam, SysInfoResponse> {

    public GetSysInfoCmd(SysInfoParam param) {
        super(Command.CMD_GET_SYS_INFO, "GetSysInfoCmd", param);
    }
}
