/*
 * Mutable per-device state: the target info response, whether authentication passed, low-power
 * mode, a connection status number and an EDR address for reconnecting. The class changes none of
 * these on its own; they are written only through the setters.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.response.TargetInfoResponse;

/**
 * What the SDK knows of one connected speaker.
 */
public class DeviceStatus {
    private TargetInfoResponse targetInfo;
    private boolean isAuth;
    private boolean enterLowPowerMode;
    /**
     * Starts at 0, and isAuth at false, until set.
     */
    private int connectStatus;
    private String reConnectEdrAddr;

    public TargetInfoResponse getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(TargetInfoResponse targetInfo) {
        this.targetInfo = targetInfo;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean auth) {
        isAuth = auth;
    }

    public boolean isEnterLowPowerMode() {
        return enterLowPowerMode;
    }

    public void setEnterLowPowerMode(boolean enterLowPowerMode) {
        this.enterLowPowerMode = enterLowPowerMode;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getReConnectEdrAddr() {
        return reConnectEdrAddr;
    }

    public void setReConnectEdrAddr(String reConnectEdrAddr) {
        this.reConnectEdrAddr = reConnectEdrAddr;
    }

    /**
     * Prints targetInfo through its own toString, so that part of the output depends on
     * TargetInfoResponse.
     */
    @Override
    public String toString() {
        return "DeviceStatus{isAuth=" + isAuth + ", lowPower=" + enterLowPowerMode + ", connectStatus="
                + connectStatus + ", reConnectEdrAddr='" + reConnectEdrAddr + "', targetInfo=" + targetInfo + "}";
    }
}
