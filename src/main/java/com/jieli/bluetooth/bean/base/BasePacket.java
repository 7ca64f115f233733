/*
 * Carries one link frame as plain fields: frame type, response flag, opcode, sequence number,
 * status, sub opcode and raw parameter bytes. It does no parsing or checking of its own, so each
 * field holds exactly what the caller set.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * One frame of the data link, see ParseHelper for the layout.
 */
public class BasePacket {
    private int type;
    private int hasResponse;
    private int opCode;
    private int opCodeSn;
    private int status;
    private int xmOpCode;
    /**
     * The setter stores the caller's array reference, so later writes to that array show up in
     * this packet.
     */
    private byte[] paramData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public void setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }

    @Override
    public String toString() {
        // The parameter is logged as hex over its full length, and "null" is printed when none is
        // set, so a bare frame can still be logged.
        return "BasePacket{type=" + type + ", hasResponse=" + hasResponse + ", opCode=" + opCode
                + ", sn=" + opCodeSn + ", status=" + status + ", xmOpCode=" + xmOpCode + ", param="
                + (paramData == null ? "null" : CHexConver.byte2HexStr(paramData, paramData.length)) + "}";
    }
}
