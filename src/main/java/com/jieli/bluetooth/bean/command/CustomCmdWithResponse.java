/*
 * Private command whose parameter is just the custom operation byte, with an untyped
 * CommonResponse slot. It keeps its own response field because CustomCmdBase has none, and that
 * field is null until set.
 */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;

public class CustomCmdWithResponse extends CustomCmdBase<CustomCommonParam> {
    private CommonResponse response;

    public CustomCmdWithResponse(String name, CustomCommonParam param) {
        super(name, param);
    }

    public CommonResponse getResponse() {
        return response;
    }

    public void setResponse(CommonResponse response) {
        this.response = response;
    }
}
