/*
 * Command without a parameter, whose typed reply slot stays null until setResponse fills it.
 */
package com.jieli.bluetooth.bean.base;

public class CommandWithResponse<R extends CommonResponse> extends CommandBase {
    private R response;

    public CommandWithResponse(int opCode, String name) {
        super(opCode, name);
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
