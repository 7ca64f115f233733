/*
 * Adds one typed parameter to a command. setParam can replace it after construction, and nothing
 * checks it for null.
 */
package com.jieli.bluetooth.bean.base;

public class CommandWithParam<P extends BaseParameter> extends CommandBase {
    private P param;

    public CommandWithParam(int opCode, String name, P param) {
        super(opCode, name);
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    public void setParam(P param) {
        this.param = param;
    }
}
