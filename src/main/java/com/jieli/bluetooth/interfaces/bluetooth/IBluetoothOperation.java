/*
 * Declares the lower Bluetooth layer: adapter switching, callback registration, BLE and classic
 * scanning, per-profile connection queries, raw BLE and SPP writes, certification, fast connect
 * and history records. DeviceReConnectManager drives reconnection using only getRemoteDevice,
 * isConnecting, connectBtDevice, unPair and getBluetoothOption.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;

import java.util.ArrayList;
import java.util.UUID;

public interface IBluetoothOperation {

    boolean isBluetoothEnabled();

    boolean enableBluetooth();

    boolean disableBluetooth();

    boolean registerBluetoothCallback(IBluetoothCallback bluetoothCallback);

    boolean unregisterBluetoothCallback(IBluetoothCallback bluetoothCallback);

    void setBluetoothOption(BluetoothOption bluetoothOption);

    /**
     * DeviceReConnectManager takes a null option or priority 0 to mean that fast connect uses the
     * BLE address; any other priority makes it look up the classic address.
     */
    BluetoothOption getBluetoothOption();

    /**
     * When this returns null, DeviceReConnectManager abandons the attempt before it sets its
     * reconnect flag.
     */
    BluetoothDevice getRemoteDevice(String btAddress);

    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);

    boolean isScanning();

    int startBLEScan(long timeout);

    int stopBLEScan();

    int startDeviceScan(int timeout);

    int stopDeviceScan();

    ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices();

    int isConnectedByProfile(BluetoothDevice device);

    int isConnectedByA2dp(BluetoothDevice device);

    int isConnectedByHfp(BluetoothDevice device);

    boolean disconnectByProfiles(BluetoothDevice device);

    int unPair(BluetoothDevice device);

    int writeDataToBLEDevice(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    void disconnectBLEDevice(BluetoothDevice device);

    void connectSPPDevice(BluetoothDevice device);

    boolean disconnectSPPDevice(BluetoothDevice device);

    boolean writeDataToSppDevice(BluetoothDevice device, byte[] data);

    BluetoothDevice getConnectedDevice();

    boolean fastConnect();

    void checkBleIsConnected();

    void synchronizationBtDeviceStatus();

    void removeHistoryDevice(HistoryBluetoothDevice historyBtDevice, IActionCallback<HistoryBluetoothDevice> callback);

    void connectBtDevice(BluetoothDevice device);

    void disconnectBtDevice(BluetoothDevice device);

    int startCertifying(BluetoothDevice device);

    boolean checkDeviceIsCertify(BluetoothDevice device);

    void startConnectByBreProfiles(BluetoothDevice edrDevice);

    void syncHistoryBtDeviceRecord();

    /**
     * While this is true, DeviceReConnectManager's fast connect does nothing; its OTA reconnect
     * does not check it.
     */
    boolean isConnecting();
}
