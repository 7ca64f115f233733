/*
 * Private command taking a CustomDataParam, whose constructor always sets the operation to
 * PrivateCommand.OP_CUSTOM_DATA.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.parameter.CustomDataParam;

public class CustomDataCmd extends CustomCmdBase<CustomDataParam> {

    public CustomDataCmd(CustomDataParam param) {
        super("CustomDataCmd", param);
    }
}
