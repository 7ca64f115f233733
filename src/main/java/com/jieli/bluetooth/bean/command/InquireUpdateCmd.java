/*
 * Command under Command.CMD_INQUIRE_UPDATE whose parameter is raw bytes in a CommonParam. Its
 * reply slot is an InquireUpdateResponse carrying a single can-update flag.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.CommonParam;
import com.jieli.bluetooth.bean.response.InquireUpdateResponse;
import com.jieli.bluetooth.constant.Command;

public class InquireUpdateCmd extends CommandWithParamAndResponse<CommonParam, InquireUpdateResponse> {

    public InquireUpdateCmd(CommonParam param) {
        super(Command.CMD_INQUIRE_UPDATE, "InquireUpdateCmd", param);
    }
}
