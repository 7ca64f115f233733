/*
 * Asks for target info under Command.CMD_GET_TARGET_INFO with a GetTargetInfoParam bit mask. The
 * reply slot is typed TargetInfoResponse, whose fields follow the attribute numbers that the mask
 * bits select.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.Command;

public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, TargetInfoResponse> {

    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(Command.CMD_GET_TARGET_INFO, "GetTargetInfoCmd", param);
    }
}
