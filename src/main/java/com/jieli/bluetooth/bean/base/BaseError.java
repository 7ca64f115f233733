/*
 * Holds one SDK error as a group code, a sub code, an optional opcode and a message. The
 * two-argument constructor takes the group from the sub code's upper bits.
 */
package com.jieli.bluetooth.bean.base;

/**
 * An error of the SDK: code (group) and sub code, see ErrorCode.
 */
public class BaseError {
    private int code;
    private int subCode;
    /**
     * Stays -1 until setOpCode is called, so -1 means no opcode was attached.
     */
    private int opCode = -1;
    private String message;

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public BaseError(int subCode, String message) {
        // The group is the sub code shifted right by 12 bits: subCode 0x3001 gives code 3. A
        // negative sub code keeps its sign through the arithmetic shift.
        this(subCode >> 12, subCode, message);
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", subCode=" + subCode + ", opCode=" + opCode + ", message='" + message + "'}";
    }
}
