/*
 * Holds the fields of a private-data reply as plain values: two address strings, a protocol MTU, a
 * status and a power mode. Nothing is parsed here. The addresses stay null and the numbers stay 0
 * until their setters run, so a reader cannot tell an unset value from a reported 0.
 */
package com.jieli.bluetooth.bean.response;

public class DevicePrivateDataResponse extends CustomCommonResponse {
    private String breAddr;
    private String bleAddr;
    private int protocolMtu;
    private int breStatus;
    private int powerMode;

    public String getBreAddr() {
        return breAddr;
    }

    public void setBreAddr(String breAddr) {
        this.breAddr = breAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public void setProtocolMtu(int protocolMtu) {
        this.protocolMtu = protocolMtu;
    }

    public int getBreStatus() {
        return breStatus;
    }

    public void setBreStatus(int breStatus) {
        this.breStatus = breStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }
}
