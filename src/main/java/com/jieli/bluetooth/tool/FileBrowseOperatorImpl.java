/*
 * Wires FileBrowseManager's path requests to JL_BluetoothManager. The boolean result only tells
 * whether a device was connected when the command was queued. The outcome comes later through the
 * command callback, and only failures are passed back.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;

/**
 * Sends the file browser's requests as PATH_DATA commands; a refused or lost request ends the
 * read as failed.
 */
public class FileBrowseOperatorImpl implements FileBrowseOperator {
    private static final String TAG = "FileBrowseOperatorImpl";

    @Override
    public boolean sendPathData(PathData pathData) {
        JL_BluetoothManager manager = JL_BluetoothManager.getInstance(CommonUtil.getMainContext());
        // With no connected device nothing is sent and no failure callback fires; false is the
        // only signal.
        if (manager.getConnectedDevice() == null) return false;
        manager.sendCommandAsync(CommandBuilder.buildSendPathDataCmd(pathData), 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                // A non-zero status is the failure reason; a status of 0 needs no action here.
                if (cmd.getStatus() != 0) {
                    FileBrowseManager.getInstance().onFileReadFailed(cmd.getStatus());
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.w(TAG, "-sendPathData- " + error);
                // The error's sub code is passed as the reason through the same int parameter as
                // reply statuses.
                FileBrowseManager.getInstance().onFileReadFailed(error.getSubCode());
            }
        });
        return true;
    }
}
