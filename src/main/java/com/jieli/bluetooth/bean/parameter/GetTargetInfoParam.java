package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * Bit n of the mask asks for target info attribute n; -1 asks for all.
 */
public class GetTargetInfoParam extends BaseParameter {
    private final int mask;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.intToBigBytes(mask);
    }
}
