/*
 * Mutable settings read by the Bluetooth SDK, with setters that only store their value. Defaults
 * are priority 1 and false flags. The remaining numbers start at 0 and the scan filter at null.
 * Both the file-browse receiver and the lyric receiver start as the FileBrowseManager singleton.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.interfaces.filebrowse.OnFileBrowseCallback;
import com.jieli.bluetooth.interfaces.filebrowse.OnLrcCallback;
import com.jieli.filebrowse.FileBrowseManager;

/**
 * Settings of the SDK. Priority 0 uses BLE for the data link, anything else SPP. File list and
 * lyric data go to the FileBrowseManager unless other receivers are set.
 */
public class BluetoothOption {
    /**
     * Starts at 1, so a new option object uses SPP unless it is set to 0.
     */
    private int priority = 1;
    private boolean reconnect;
    private int bleIntervalMs;
    private int timeoutMs;
    private int mtu;
    private String scanFilterData;
    private boolean enterLowPowerMode;
    /**
     * Both receivers start as the same FileBrowseManager instance, and replacing one leaves the
     * other in place.
     */
    private OnFileBrowseCallback fileBrowse = FileBrowseManager.getInstance();
    private OnLrcCallback onLrcCallback = FileBrowseManager.getInstance();

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public int getBleIntervalMs() {
        return bleIntervalMs;
    }

    public void setBleIntervalMs(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public String getScanFilterData() {
        return scanFilterData;
    }

    public void setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
    }

    public boolean isEnterLowPowerMode() {
        return enterLowPowerMode;
    }

    public void setEnterLowPowerMode(boolean enterLowPowerMode) {
        this.enterLowPowerMode = enterLowPowerMode;
    }

    public OnFileBrowseCallback getFileBrowse() {
        return fileBrowse;
    }

    public void setFileBrowse(OnFileBrowseCallback fileBrowse) {
        // Takes any value, null included.
        this.fileBrowse = fileBrowse;
    }

    public OnLrcCallback getOnLrcCallback() {
        return onLrcCallback;
    }

    public void setOnLrcCallback(OnLrcCallback onLrcCallback) {
        this.onLrcCallback = onLrcCallback;
    }

    /**
     * Leaves out the two receivers and the low-power flag.
     */
    @Override
    public String toString() {
        return "BluetoothOption{priority=" + priority + ", reconnect=" + reconnect + ", bleIntervalMs=" + bleIntervalMs
                + ", timeoutMs=" + timeoutMs + ", mtu=" + mtu + ", scanFilterData='" + scanFilterData + "'}";
    }
}
