package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.constant.Command;

/**
 * The speaker ends a lyric read; the reason (0 ok, else error) is in the status.
 */
public class StopLrcGetCmd extends CommandBase {

    public StopLrcGetCmd() {
        super(Command.CMD_STOP_LRC_GET, "StopLrcGetCmd");
    }
}
