/*
 * Declares the application-level subset of IBluetoothCallback, with the same signatures for
 * adapter, discovery, bond, A2DP, HFP, SPP and connection state, device commands, data, voice and
 * errors. It lacks the BLE-link, device-connect, UUID, GATT and raw SPP byte events.
 * Implementations are added and removed through IBluetoothManager.addEventListener and
 * removeEventListener.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * Events JL_BluetoothManager gives its listeners, on the main thread.
 */
public interface IBluetoothEventListener {

    void onAdapterStatus(boolean bEnabled, boolean bHasBle);

    void onDiscoveryStatus(boolean bBle, boolean bStart);

    void onDiscovery(BluetoothDevice device);

    void onBondStatus(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onSppStatus(BluetoothDevice device, int status);

    void onDeviceCommand(BluetoothDevice device, CommandBase cmd);

    void onDeviceData(BluetoothDevice device, byte[] data);

    void onDeviceVoiceData(BluetoothDevice device, byte[] data);

    void onDeviceVadEnd(BluetoothDevice device);

    void onError(BaseError error);
}
