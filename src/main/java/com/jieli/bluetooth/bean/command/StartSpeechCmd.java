/*
 * Starts speech under Command.CMD_START_SPEECH with a StartSpeechParam, which is sent as the three
 * bytes [type][freq][way]. No reply slot is typed.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.constant.Command;

public class StartSpeechCmd extends CommandWithParam<StartSpeechParam> {

    public StartSpeechCmd(StartSpeechParam param) {
        super(Command.CMD_START_SPEECH, "StartSpeechCmd", param);
    }
}
