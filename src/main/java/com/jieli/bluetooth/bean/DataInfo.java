/*
 * Mutable work item for the data handler. It holds either an outgoing packet with its timeout and
 * result callback, or raw received bytes.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;

/**
 * A unit of work for DataHandler: type 0 sends a packet, type 1 carries received bytes.
 */
public class DataInfo {
    private int type;
    /**
     * Filled for received-data items.
     */
    private byte[] recvData;
    /**
     * Used for send items, together with timeoutMs and callback.
     */
    private BasePacket basePacket;
    private int timeoutMs;
    private CommandCallback callback;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public void setRecvData(byte[] recvData) {
        this.recvData = recvData;
    }

    public BasePacket getBasePacket() {
        return basePacket;
    }

    public void setBasePacket(BasePacket basePacket) {
        this.basePacket = basePacket;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }
}
