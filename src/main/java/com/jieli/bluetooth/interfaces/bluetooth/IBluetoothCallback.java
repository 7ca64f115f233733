/*
 * Declares the full event set of the Bluetooth layer: adapter and discovery state, bonding, link
 * state per profile (BLE, SPP, A2DP, HFP), GATT service discovery, notification and write results,
 * and device commands, data and voice. Compared with IBluetoothEventListener it adds the BLE-link,
 * UUID, GATT and raw SPP byte events. Implementations are attached and detached through
 * IBluetoothOperation.registerBluetoothCallback and unregisterBluetoothCallback.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.List;
import java.util.UUID;

/**
 * Events of the bluetooth layer (BluetoothBase and its subclasses), on the main thread.
 */
public interface IBluetoothCallback {

    void onAdapterStatus(boolean bEnabled, boolean bHasBle);

    void onDiscoveryStatus(boolean bBle, boolean bStart);

    void onDiscovery(BluetoothDevice device);

    void onBondStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onBleConnection(BluetoothDevice device, int status);

    void onBtDeviceConnectStatus(BluetoothDevice device, int status);

    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services);

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean bEnabled);

    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data);

    /**
     * Carries the same service, characteristic and data values that
     * IBluetoothOperation.writeDataToBLEDevice takes, plus a status, so a result can be paired
     * with its write.
     */
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onSppStatus(BluetoothDevice device, int status);

    void onSppDataNotification(BluetoothDevice device, byte[] data);

    /**
     * Takes a parsed CommandBase, the type ParseHelper.cover2Command builds from received frames.
     */
    void onDeviceCommand(BluetoothDevice device, CommandBase cmd);

    void onDeviceData(BluetoothDevice device, byte[] data);

    void onDeviceVoiceData(BluetoothDevice device, byte[] data);

    void onDeviceVadEnd(BluetoothDevice device);

    void onError(BaseError error);
}
