/*
 * Holds one battery reading, which CallbackManager fills from a single byte read as unsigned.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备电量(公共属性0), 0..100
 */
public class BatteryInfo {
    private final int battery;

    public BatteryInfo(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }
}
