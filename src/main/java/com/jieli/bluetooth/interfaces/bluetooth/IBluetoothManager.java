/*
 * Declares the manager-level API: listener registration, adapter control, scanning, profile and
 * data-link connections, the history device list and the command path. DataHandler relies on it
 * only for getConnectedDevice, sendDataToDevice and receiveDataFromDevice.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.IActionCallback;

import java.util.ArrayList;
import java.util.List;

public interface IBluetoothManager {

    boolean addEventListener(IBluetoothEventListener listener);

    boolean removeEventListener(IBluetoothEventListener listener);

    void configure(BluetoothOption option);

    boolean isBluetoothEnabled();

    boolean openOrCloseBluetooth(boolean isEnable);

    int scan(int timeout);

    int scan(int type, int timeout);

    int stopScan();

    boolean isConnectedByProfile(BluetoothDevice device);

    void startConnectByBreProfiles(BluetoothDevice breDevice);

    boolean disconnectByProfiles(BluetoothDevice device);

    boolean fastConnect();

    void disconnect();

    void disconnect(BluetoothDevice device);

    void connect(BluetoothDevice device);

    ArrayList<BluetoothDevice> getFoundedBluetoothDevices();

    List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList();

    void clearHistoryDeviceRecord();

    void removeHistoryDevice(HistoryBluetoothDevice btDevice, IActionCallback<HistoryBluetoothDevice> callback);

    String getMappedDeviceAddress(String deviceAddress);

    void synchronizationBtDeviceStatus();

    int unPair(BluetoothDevice device);

    /**
     * DataHandler reads this once per send and once per received chunk, and passes the result
     * unchanged to sendDataToDevice and receiveDataFromDevice.
     */
    BluetoothDevice getConnectedDevice();

    /**
     * DataHandler treats false as a failed write: a command still waiting for its reply is
     * dropped, and its callback gets a BaseError with sub code 12290.
     */
    boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    /**
     * DataHandler calls this once for each complete frame, after any reply in it has been matched;
     * frames that fail the checksum are passed on too.
     */
    void receiveDataFromDevice(BluetoothDevice device, byte[] data);

    void errorEventCallback(BaseError error);

    void sendCommandAsync(CommandBase cmd, int timeoutMs, CommandCallback callback);

    void sendData(CommandBase cmd, byte[] data);

    void sendCommandResponse(CommandBase cmd);
}
