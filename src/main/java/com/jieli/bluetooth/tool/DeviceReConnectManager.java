package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reconnects: to the last speaker (fast connect), to the speaker being updated (OTA), and one by
 * one to bonded speakers the system is linked to.
 */
public class DeviceReConnectManager {
    private static final String TAG = "DeviceReConnectManager";
    private static volatile DeviceReConnectManager instance;

    private final IBluetoothOperation mBluetoothOperation;
    private final List<BluetoothDevice> mBoundDevices = new ArrayList<>();
    private BluetoothDevice mTaskDevice;
    private volatile boolean isNeedReconnect;
    private volatile boolean isWaitingForUpdate;
    private volatile boolean isEnterUpdateMode;
    private volatile boolean isFirstReConnect = true;
    private String mReconnectAddress;

    private DeviceReConnectManager(IBluetoothOperation operation) {
        mBluetoothOperation = operation;
    }

    public static DeviceReConnectManager getInstance(IBluetoothOperation operation) {
        if (instance == null) {
            synchronized (DeviceReConnectManager.class) {
                if (instance == null) {
                    instance = new DeviceReConnectManager(operation);
                }
            }
        }
        return instance;
    }

    /**
     * Connects to the last connected speaker, by BLE or by its classic side as the option says.
     */
    public void fastConnectTask() {
        String bleAddr = DeviceAddrManager.getInstance().getCacheBleDeviceAddr();
        connectTo(isUseBle() ? bleAddr : DeviceAddrManager.getInstance().getDeviceAddr(bleAddr));
    }

    /**
     * Connects to the speaker that restarts for its update.
     */
    public void otaFastConnectTask() {
        // the link being replaced may still count as connecting: no isConnecting check here
        BluetoothDevice device = mBluetoothOperation.getRemoteDevice(mReconnectAddress);
        if (device == null) return;
        isNeedReconnect = true;
        mBluetoothOperation.connectBtDevice(device);
    }

    private void connectTo(String address) {
        BluetoothDevice device = mBluetoothOperation.getRemoteDevice(address);
        JL_Log.i(TAG, "-connectTo- " + BluetoothUtil.printBtDeviceInfo(device));
        if (device == null || mBluetoothOperation.isConnecting()) return;
        isNeedReconnect = true;
        mBluetoothOperation.connectBtDevice(device);
    }

    public synchronized void addBoundDeviceTask(BluetoothDevice device) {
        if (device == null) return;
        for (BluetoothDevice bound : mBoundDevices) {
            if (BluetoothUtil.deviceEquals(bound, device)) return;
        }
        mBoundDevices.add(device);
    }

    /**
     * @param stop true drops the queue; false connects to the next bonded speaker in it
     */
    public synchronized void tryToStartBleBondDeviceRecConnect(boolean stop) {
        if (stop) {
            mBoundDevices.clear();
            mTaskDevice = null;
            return;
        }
        mTaskDevice = mBoundDevices.isEmpty() ? null : mBoundDevices.remove(0);
        if (mTaskDevice != null) {
            mBluetoothOperation.connectBtDevice(mTaskDevice);
        }
    }

    public synchronized boolean checkIsTaskDevice(BluetoothDevice device) {
        return BluetoothUtil.deviceEquals(mTaskDevice, device);
    }

    public boolean isNeedReconnect() {
        return isNeedReconnect;
    }

    public void stopReconnectTask() {
        isNeedReconnect = false;
    }

    public boolean isWaitingForUpdate() {
        return isWaitingForUpdate;
    }

    public void setWaitingForUpdate(boolean waitingForUpdate) {
        isWaitingForUpdate = waitingForUpdate;
    }

    public boolean isEnterUpdateMode() {
        return isEnterUpdateMode;
    }

    public void setEnterUpdateMode(boolean enterUpdateMode) {
        isEnterUpdateMode = enterUpdateMode;
    }

    public void setReconnectAddress(String address) {
        mReconnectAddress = address;
    }

    public boolean checkIsReconnectDevice(BluetoothDevice device) {
        return device != null && !TextUtils.isEmpty(mReconnectAddress)
                && BluetoothUtil.isMatchDevice(mReconnectAddress, device.getAddress());
    }

    public boolean isFirstReConnect() {
        return isFirstReConnect;
    }

    public void setFirstReConnect(boolean firstReConnect) {
        isFirstReConnect = firstReConnect;
    }

    /**
     * Removes the bond of the speaker being updated, so that it can pair again after its restart.
     */
    public void tryToUnPairReconnectDevice() {
        BluetoothDevice device = mBluetoothOperation.getRemoteDevice(mReconnectAddress);
        if (device != null) {
            mBluetoothOperation.unPair(device);
        }
    }

    private boolean isUseBle() {
        BluetoothOption option = mBluetoothOperation.getBluetoothOption();
        return option == null || option.getPriority() == 0;
    }
}
