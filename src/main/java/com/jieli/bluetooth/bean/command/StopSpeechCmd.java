/*
 * Ends or cancels speech under Command.CMD_STOP_SPEECH. StopSpeechParam sends its single reason
 * byte, where 0 means the speech ended.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.constant.Command;

public class StopSpeechCmd extends CommandWithParam<StopSpeechParam> {

    public StopSpeechCmd(StopSpeechParam param) {
        super(Command.CMD_STOP_SPEECH, "StopSpeechCmd", param);
    }
}
