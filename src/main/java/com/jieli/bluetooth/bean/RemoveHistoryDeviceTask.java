/*
 * Holds the inputs of one request to remove a history device: the history record, the Bluetooth
 * device it refers to, a mapped device, and a callback typed to receive the
 * HistoryBluetoothDevice. It has only fields with getters and setters plus toString, so it
 * performs no removal itself. The four-argument constructor fills every field at once, while the
 * empty one leaves every field null until the setters are called.
 */
package com.jieli.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.IActionCallback;

/**
 * 删除历史记录任务
 */
public class RemoveHistoryDeviceTask {
    private HistoryBluetoothDevice mHistoryBluetoothDevice; //需要删除的历史记录
    private BluetoothDevice mHistoryDevice; //需要删除的历史设备
    private BluetoothDevice mMappedDevice; //映射设备
    private IActionCallback<HistoryBluetoothDevice> mCallback; //回调

    public RemoveHistoryDeviceTask() {
    }

    /**
     * Arguments are stored as given, with no null checks.
     */
    public RemoveHistoryDeviceTask(HistoryBluetoothDevice historyBluetoothDevice, BluetoothDevice historyDevice,
                                   BluetoothDevice mappedDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        mHistoryBluetoothDevice = historyBluetoothDevice;
        mHistoryDevice = historyDevice;
        mMappedDevice = mappedDevice;
        mCallback = callback;
    }

    public HistoryBluetoothDevice getHistoryBluetoothDevice() {
        return mHistoryBluetoothDevice;
    }

    public void setHistoryBluetoothDevice(HistoryBluetoothDevice historyBluetoothDevice) {
        mHistoryBluetoothDevice = historyBluetoothDevice;
    }

    public BluetoothDevice getHistoryDevice() {
        return mHistoryDevice;
    }

    public void setHistoryDevice(BluetoothDevice historyDevice) {
        mHistoryDevice = historyDevice;
    }

    public BluetoothDevice getMappedDevice() {
        return mMappedDevice;
    }

    public void setMappedDevice(BluetoothDevice mappedDevice) {
        mMappedDevice = mappedDevice;
    }

    public IActionCallback<HistoryBluetoothDevice> getCallback() {
        return mCallback;
    }

    public void setCallback(IActionCallback<HistoryBluetoothDevice> callback) {
        mCallback = callback;
    }

    @Override
    public String toString() {
        // Each field is printed through its own toString, and null fields print as "null".
        return "RemoveHistoryDeviceTask{" +
                "mHistoryBluetoothDevice=" + mHistoryBluetoothDevice +
                ", mHistoryDevice=" + mHistoryDevice +
                ", mMappedDevice=" + mMappedDevice +
                ", mCallback=" + mCallback +
                '}';
    }

}
