package com.jieli.bluetooth.interfaces.bluetooth;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * The reply of a sent command (on the main thread), or why none came.
 */
public interface CommandCallback {

    void onCommandResponse(CommandBase cmd);

    void onErrCode(BaseError error);
}
