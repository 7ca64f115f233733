/*
 * Holds what was read from a speaker's BLE advertisement: a flag string, a paired flag number and
 * a phone virtual address. The setter stores the array reference as given.
 */
package com.jieli.bluetooth.bean;

/**
 * The speaker's message in its BLE advertisement.
 */
public class BleScanMessage {
    private String flagContent;
    private int pairedFlag;
    private byte[] phoneVirtualAddress;

    public String getFlagContent() {
        return flagContent;
    }

    public void setFlagContent(String flagContent) {
        this.flagContent = flagContent;
    }

    public int getPairedFlag() {
        return pairedFlag;
    }

    public void setPairedFlag(int pairedFlag) {
        this.pairedFlag = pairedFlag;
    }

    public byte[] getPhoneVirtualAddress() {
        return phoneVirtualAddress;
    }

    public void setPhoneVirtualAddress(byte[] phoneVirtualAddress) {
        this.phoneVirtualAddress = phoneVirtualAddress;
    }
}
