/*
 * Starts a lyric read for a file name through JL_BluetoothManager, the same way
 * FileBrowseOperatorImpl starts a path read. True means only that the command was queued. A
 * non-zero reply status or a command error ends the read through
 * FileBrowseManager.onLrcReadFailed.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.interfaces.lrc.LrcReadOperator;

/**
 * Asks the speaker for a lyric (GET_LRC); the text comes as DATA xmOpCode 15 and ends with 16.
 */
public class LrcReadOperatorImpl implements LrcReadOperator {

    @Override
    public boolean startLrcRead(String fileName) {
        JL_BluetoothManager manager = JL_BluetoothManager.getInstance(CommonUtil.getMainContext());
        // Without a connected device nothing is sent and no failure is reported.
        if (manager.getConnectedDevice() == null) return false;
        manager.sendCommandAsync(CommandBuilder.buildGetLrcCmd(fileName), 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if (cmd.getStatus() != 0) {
                    FileBrowseManager.getInstance().onLrcReadFailed(cmd.getStatus());
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                // The error's sub code is passed as the failure reason in place of a status.
                FileBrowseManager.getInstance().onLrcReadFailed(error.getSubCode());
            }
        });
        return true;
    }
}
