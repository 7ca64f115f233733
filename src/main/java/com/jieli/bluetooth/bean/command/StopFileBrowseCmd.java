/*
 * Sends a reason under Command.CMD_STOP_FILE_BROWSE through StopFileBrowseParam. The int is cast
 * to a byte, so only its low eight bits travel.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.constant.Command;

public class StopFileBrowseCmd extends CommandWithParam<StopFileBrowseParam> {

    public StopFileBrowseCmd(StopFileBrowseParam param) {
        super(Command.CMD_STOP_FILE_BROWSE, "StopFileBrowseCmd", param);
    }
}
