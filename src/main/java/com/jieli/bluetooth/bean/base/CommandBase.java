package com.jieli.bluetooth.bean.base;

/**
 * A command of the data link. Type 1 is a command (sent by either side), type 0 a command that
 * carries the other side's reply. Status is the reply status (0 ok, 1 private data, 2 unknown
 * command, 3 busy).
 */
public class CommandBase {
    private final int id;
    private final String name;
    private int type = 1;
    private int status;
    private int opCodeSn = -1;

    public CommandBase(int opCode, String name) {
        this.id = opCode;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name='" + name + "', type=" + type
                + ", status=" + status + ", sn=" + opCodeSn + "}";
    }
}
