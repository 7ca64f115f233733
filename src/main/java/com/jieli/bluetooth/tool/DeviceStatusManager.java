/*
 * Keeps per-device flags and the last target info in one map keyed by device.getAddress(), shared
 * through the singleton. Every public method is synchronized on the instance, so getters called
 * from other methods re-enter the same lock, and obtain's check-then-create is atomic. Setters
 * create an entry on first use; getters never create one and fall back to null, false or 0.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of each speaker by address; updates create the entry, reads of unknown or null
 * devices give defaults.
 */
public class DeviceStatusManager {
    private static volatile DeviceStatusManager instance;
    /**
     * Has one DeviceStatus for each address that has been updated at least once.
     */
    private final Map<String, DeviceStatus> mDeviceStatusMap = new HashMap<>();

    private DeviceStatusManager() {
    }

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) {
                    instance = new DeviceStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored object itself, so later changes show through it; null for a null device
     * or an unknown address.
     */
    public synchronized DeviceStatus getDeviceStatus(BluetoothDevice device) {
        return device == null ? null : mDeviceStatusMap.get(device.getAddress());
    }

    /**
     * Drops all fields of that address at once; the next update starts from a new DeviceStatus.
     */
    public synchronized void removeDeviceStatus(BluetoothDevice device) {
        if (device != null) mDeviceStatusMap.remove(device.getAddress());
    }

    /**
     * Every caller checks device for null first, because this calls device.getAddress() without a
     * check.
     */
    private synchronized DeviceStatus obtain(BluetoothDevice device) {
        DeviceStatus status = mDeviceStatusMap.get(device.getAddress());
        if (status == null) {
            status = new DeviceStatus();
            mDeviceStatusMap.put(device.getAddress(), status);
        }
        return status;
    }

    /**
     * A null targetInfo is stored as well, and it clears the earlier info.
     */
    public synchronized void updateDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse targetInfo) {
        if (device != null) obtain(device).setTargetInfo(targetInfo);
    }

    public synchronized TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? null : status.getTargetInfo();
    }

    public synchronized void updateDeviceIsAuth(BluetoothDevice device, boolean isAuth) {
        if (device != null) obtain(device).setAuth(isAuth);
    }

    public synchronized boolean isAuthBtDevice(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status != null && status.isAuth();
    }

    /**
     * True only when target info exists and its flag equals 1; a flag of 2 gives false.
     */
    public synchronized boolean isMandatoryUpgrade(BluetoothDevice device) {
        TargetInfoResponse targetInfo = getDeviceInfo(device);
        return targetInfo != null && targetInfo.getMandatoryUpgradeFlag() == 1;
    }

    public synchronized boolean isDoubleBackupUpgrade(BluetoothDevice device) {
        TargetInfoResponse targetInfo = getDeviceInfo(device);
        return targetInfo != null && targetInfo.isDoubleBackup();
    }

    public synchronized void updateDeviceIsEnterLowPowerMode(BluetoothDevice device, boolean isLowPower) {
        if (device != null) obtain(device).setEnterLowPowerMode(isLowPower);
    }

    public synchronized boolean isEnterLowPowerMode(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status != null && status.isEnterLowPowerMode();
    }

    /**
     * Gives 0 for a null or unknown device, the same as a stored status of 0.
     */
    public synchronized int getDeviceConnectStatus(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? 0 : status.getConnectStatus();
    }

    public synchronized void updateDeviceConnectStatus(BluetoothDevice device, int connectStatus) {
        if (device != null) obtain(device).setConnectStatus(connectStatus);
    }

    public synchronized void updateDeviceReConnectEdrAddress(BluetoothDevice device, String edrAddr) {
        if (device != null) obtain(device).setReConnectEdrAddr(edrAddr);
    }

    public synchronized String getReconnectEdrAddress(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? null : status.getReConnectEdrAddr();
    }
}
