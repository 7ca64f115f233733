/*
 * Command carrying both a typed parameter and a typed reply. The reply starts as null and stays
 * null until setResponse stores one.
 */
package com.jieli.bluetooth.bean.base;

public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandWithParam<P> {
    private R response;

    public CommandWithParamAndResponse(int opCode, String name, P param) {
        super(opCode, name, param);
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
