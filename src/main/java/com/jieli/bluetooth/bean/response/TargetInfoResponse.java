/*
 * Holds the decoded target info reply as one field per attribute type, with the two values of
 * attribute 7 split into volume and maxVol. No decoding happens here: each field starts at its
 * Java default (null, 0 or false) and changes only through its setter. An attribute missing from
 * the reply therefore leaves its field at that default. GetTargetInfoParam's mask selects the
 * attributes by bit number.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * Reply to GET_TARGET_INFO (3): TLVs [len][type][data], len = data length + 1:
 * <pre>
 *  0 versionName      UTF-8          7 volume        [volume][maxVol]
 *  1 protocolVersion  UTF-8 "V_2.1"  8 quantity      [battery level]
 *  2 edrAddr          6 bytes        9 platform      [0 Turing, 1 Deepbrain]
 *  3 bleAddr          6 bytes       10 license       UTF-8
 *  4 edrStatus        [1 = up]      11 stSdk         [1 = BT speaker UI]
 *  5 edrProfile       [bit 7 SPP]   12 functionMask  u32: 0x01 BT, 0x02 music, 0x04 RTC, 0x08 AUX, 0x10 FM
 *  6 curFunction      [function]    13 mandatoryUpgradeFlag [1 = forced]   14 doubleBackup [1 = yes]
 * </pre>
 */
public class TargetInfoResponse extends CommonResponse {
    private String versionName;
    private String protocolVersion;
    /**
     * Addresses are kept as strings even though the attribute carries 6 bytes. The text form is
     * whatever the setter's caller produces.
     */
    private String edrAddr;
    private String bleAddr;
    /**
     * An int although the attribute is one byte. Compare it with 1; any other value is kept as
     * given.
     */
    private int edrStatus;
    /**
     * Test bit 7 for SPP with (edrProfile & 0x80) != 0. For example, a profile byte 0x82 has bit 7
     * set.
     */
    private int edrProfile;
    /**
     * A byte, unlike the other numeric fields, so values above 127 read back negative. Mask with
     * 0xFF before comparing.
     */
    private byte curFunction;
    /**
     * Together with maxVol, this comes from the two bytes of attribute 7: [8][16] gives volume 8
     * of maxVol 16, which toString prints as 8/16.
     */
    private int volume;
    private int maxVol;
    private int quantity;
    /**
     * Kept as an int with no range check, so values other than the listed 0 and 1 pass through
     * unchanged.
     */
    private int platform;
    private String license;
    /**
     * A boolean here while the attribute is a byte. Whoever calls the setter decides how that byte
     * maps to true.
     */
    private boolean stSdk;
    /**
     * A bit set of available functions: 0x03 means BT and music, and 0x13 adds FM.
     */
    private int functionMask;
    /**
     * Kept as the received int, unlike doubleBackup, which is a boolean. Compare with 1 for a
     * forced upgrade.
     */
    private int mandatoryUpgradeFlag;
    /**
     * toString does not print this field, and it does not print license either.
     */
    private boolean doubleBackup;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public void setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getEdrProfile() {
        return edrProfile;
    }

    public void setEdrProfile(int edrProfile) {
        this.edrProfile = edrProfile;
    }

    public byte getCurFunction() {
        return curFunction;
    }

    public void setCurFunction(byte curFunction) {
        this.curFunction = curFunction;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public boolean isStSdk() {
        return stSdk;
    }

    public void setStSdk(boolean stSdk) {
        this.stSdk = stSdk;
    }

    public int getFunctionMask() {
        return functionMask;
    }

    public void setFunctionMask(int functionMask) {
        this.functionMask = functionMask;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public boolean isDoubleBackup() {
        return doubleBackup;
    }

    public void setDoubleBackup(boolean doubleBackup) {
        this.doubleBackup = doubleBackup;
    }

    @Override
    public String toString() {
        // Prints volume as volume/maxVol and leaves license and doubleBackup out of the text.
        return "TargetInfoResponse{versionName='" + versionName + "', protocolVersion='" + protocolVersion
                + "', edrAddr='" + edrAddr + "', bleAddr='" + bleAddr + "', edrStatus=" + edrStatus
                + ", edrProfile=" + edrProfile + ", curFunction=" + curFunction + ", volume=" + volume
                + "/" + maxVol + ", quantity=" + quantity + ", platform=" + platform + ", stSdk=" + stSdk
                + ", functionMask=" + functionMask + ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag + "}";
    }
}
