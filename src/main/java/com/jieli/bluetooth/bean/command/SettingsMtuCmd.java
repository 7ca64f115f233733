/*
 * Sends raw bytes under Command.CMD_SETTINGS_MTU and types the reply as SettingsMtuResponse, whose
 * single realMtu field holds an MTU value from the reply.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.parameter.CommonParam;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;
import com.jieli.bluetooth.constant.Command;

public class SettingsMtuCmd extends CommandWithParamAndResponse<CommonParam, SettingsMtuResponse> {

    public SettingsMtuCmd(CommonParam param) {
        super(Command.CMD_SETTINGS_MTU, "SettingsMtuCmd", param);
    }
}
