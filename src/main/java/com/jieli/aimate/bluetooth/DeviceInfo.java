/*
 * Holds the state reported by a connected device, such as volume, battery, firmware and protocol
 * version strings, alarm list and feature flags, as plain fields with getters and setters. Only
 * getProtocolVersionCode derives a value: it turns the protocol version string into an integer so
 * versions can be compared as numbers. toString dumps every field for logging.
 */
package com.jieli.aimate.bluetooth;

import android.text.TextUtils;

import com.jieli.aimate.bluetooth.bean.AlarmListInfo;

public class DeviceInfo {


    /**
     * 最大音量
     */
    private int maxVolume;
    /**
     * 当前音量
     */
    private int volume;
    private int battery;
    private String version;
    /**
     * Stays -1 until setType is called.
     */
    private int type = -1;
    private String license;
    private int cluster;
    private byte currentDevIndex;
    private String protocolVersion;
    private byte deviceFun;
    /**
     * Defaults to true until setStSdk says otherwise; BluetoothConnectActivity reads it to choose
     * which main screen to open after a connection.
     */
    private boolean stSdk = true;
    private int fuctionMask;
    private AlarmListInfo alarmListInfo;
    private String format;
    public void setAlarmListInfo(AlarmListInfo alarmListInfo) {
        this.alarmListInfo = alarmListInfo;
    }
    public AlarmListInfo getAlarmListInfo(){
        return alarmListInfo;
    }


    public void setFuctionMask(int fuctionMask) {
        this.fuctionMask = fuctionMask;
    }

    public int getFuctionMask() {
        return fuctionMask;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCurrentDevIndex(byte currentDevIndex) {
        this.currentDevIndex = currentDevIndex;
    }

    public byte getCurrentDevIndex() {
        return currentDevIndex;
    }
    public void setType(int type) {
        this.type = type;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getType() {
        return type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }


    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setDeviceFun(byte deviceFun) {
        this.deviceFun = deviceFun;
    }

    public byte getDeviceFun() {
        return deviceFun;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setStSdk(boolean stSdk) {
        this.stSdk = stSdk;
    }

    public boolean isStSdk() {
        return stSdk;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /**
     * 获取协议版本号
     * @return VersionCode ，0 为未获取
     */
    public int getProtocolVersionCode() {
        // A null or empty version returns 0, the documented "not yet obtained" value, so callers
        // can test for 0 instead of catching an exception.
        if (TextUtils.isEmpty(protocolVersion)) return 0;
        // Strips the prefix and every dot so the digits join into one number, e.g. "V_1.0.2"
        // becomes "102" and then 102; any other non-digit character left behind makes
        // Integer.valueOf throw NumberFormatException.
        String string = protocolVersion.replace("V_","");
        string = string.replace(".","");
        return Integer.valueOf(string);
    }
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "maxVolume=" + maxVolume +
                ", volume=" + volume +
                ", battery=" + battery +
                ", version='" + version + '\'' +
                ", type=" + type +
                ", license='" + license + '\'' +
                ", cluster=" + cluster +
                ", currentDevIndex=" + currentDevIndex +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", deviceFun=" + deviceFun +
                ", stSdk=" + stSdk +
                ", fuctionMask=" + fuctionMask +
                ", alarmListInfo=" + alarmListInfo +
                ", format='" + format + '\'' +
                '}';
    }
}
