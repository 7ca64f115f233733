package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * Parameter of a private (240) command: the custom operation, see PrivateCommand.
 */
public class CustomCommonParam extends BaseParameter {
    private final int customOp;

    public CustomCommonParam(int customOp) {
        this.customOp = customOp;
    }

    public int getCustomOp() {
        return customOp;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) customOp};
    }
}
