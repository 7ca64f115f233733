/*
 * GATT client for one speaker at a time, with mBluetoothGatt as the single current link.
 * connectBLEDevice opens it, and the callback marks it connected. Service discovery, notification
 * enabling and MTU requests are only started here, and their results come back through the
 * abstract onBle... hooks. writeDataToBLEDevice blocks its caller: it writes one block, then waits
 * on a semaphore that onCharacteristicWrite or a disconnect releases. onBleConnection gets 3 when
 * a connect starts, 0 when connected, 4 when the device is already connected, 1 when a link that
 * never connected ends, and 2 when a connected link is dropped.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * GATT client of the speaker's data link: connect, discover, enable notifications, MTU, and
 * writes cut into blocks of WRITE_DATA_BLOCK_SIZE, one block in flight at a time.
 */
public abstract class BluetoothBleConnect extends BluetoothSpp {
    /**
     * Wait per block, not per message: a block with no write callback within 3 s fails the whole
     * write with 4100.
     */
    private static final long WRITE_TIMEOUT_MS = 3000L;

    /**
     * 20 matches the default ATT MTU of 23 minus the 3-byte header. After an MTU of 247, a
     * 500-byte write goes out as blocks of 244, 244 and 12.
     */
    protected int WRITE_DATA_BLOCK_SIZE = 20;

    /**
     * Identity of the current link. Every callback compares its gatt with this field and ignores
     * events from a closed or replaced link.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    private volatile BluetoothDevice mConnectedBleDevice;
    private volatile BluetoothDevice mConnectingBleDevice;
    /**
     * Held for a whole message, so the blocks of two concurrent writes never interleave.
     */
    private final Object mWriteLock = new Object();
    /**
     * Starts with no permits. onCharacteristicWrite releases one per block, and
     * disconnectBLEDevice releases one so a blocked writer wakes up.
     */
    private final Semaphore mWriteDone = new Semaphore(0);

    public BluetoothBleConnect(Context context) {
        super(context);
    }

    public synchronized void connectBLEDevice(BluetoothDevice device) {
        if (device == null) return;
        // Asking again for the connected device opens no second GATT; it only reports 4.
        if (BluetoothUtil.deviceEquals(mConnectedBleDevice, device)) {
            onBleConnection(device, 4);
            return;
        }
        // Only one GATT exists at a time. The previous link, connected or still connecting, is
        // closed first and reported as 2 or 1.
        if (mBluetoothGatt != null) {
            disconnectBLEDevice(null);
        }
        mConnectingBleDevice = device;
        onBleConnection(device, 3);
        // The outcome arrives in onConnectionStateChange; here only the connecting state is
        // recorded.
        BluetoothGatt gatt = device.connectGatt(CommonUtil.getMainContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        // A null GATT means the connect never started, so the connecting state is cleared and 1 is
        // reported at once.
        if (gatt == null) {
            mConnectingBleDevice = null;
            onBleConnection(device, 1);
        } else {
            mBluetoothGatt = gatt;
        }
    }

    /**
     * @param device the device to drop, or null for whichever BLE link there is
     */
    @Override
    public synchronized void disconnectBLEDevice(BluetoothDevice device) {
        BluetoothGatt gatt = mBluetoothGatt;
        // A non-null device that is not the one on the current link leaves everything untouched.
        if (gatt == null || (device != null && !BluetoothUtil.deviceEquals(gatt.getDevice(), device))) return;
        BluetoothDevice target = gatt.getDevice();
        boolean wasConnected = BluetoothUtil.deviceEquals(mConnectedBleDevice, target);
        // The fields are cleared before disconnect and close, so callbacks that still arrive for
        // this gatt fail the identity check and are dropped.
        mBluetoothGatt = null;
        mConnectedBleDevice = null;
        mConnectingBleDevice = null;
        gatt.disconnect();
        gatt.close();
        // Wakes a writer blocked in tryAcquire; it then sees mBluetoothGatt changed and returns
        // 4100.
        mWriteDone.release();
        onBleConnection(target, wasConnected ? 2 : 1);
    }

    public boolean isConnectedBLEDevice(BluetoothDevice device) {
        return BluetoothUtil.deviceEquals(mConnectedBleDevice, device);
    }

    public boolean discoverBLEDeviceServices(BluetoothDevice device) {
        BluetoothGatt gatt = getGatt(device);
        // True only means the request was queued; the services arrive in onServicesDiscovered.
        return gatt != null && gatt.discoverServices();
    }

    public boolean enableBLEDeviceNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(device, serviceUuid, characteristicUuid);
        BluetoothGatt gatt = getGatt(device);
        if (characteristic == null || gatt == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        // Without the client configuration descriptor, success is reported at once. Otherwise the
        // result comes from onDescriptorWrite after the descriptor write.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothConstant.UUID_CLIENT_CONFIG);
        if (descriptor == null) {
            onBleNotificationStatus(device, serviceUuid, characteristicUuid, true);
            return true;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * @return 0 when all blocks were written, else an error code
     */
    public int writeDataToBLEDevice(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // 4097 is the parameter error and 4100 the send failure listed in ErrorCode.
        if (data == null || data.length == 0) return 4097;
        BluetoothGattCharacteristic characteristic = getCharacteristic(device, serviceUuid, characteristicUuid);
        BluetoothGatt gatt = getGatt(device);
        if (characteristic == null || gatt == null) return 4100;
        synchronized (mWriteLock) {
            // Guards against a block size of 0 or less, for example from an MTU of 3, which would
            // leave offset unchanged and loop forever.
            int blockSize = Math.max(WRITE_DATA_BLOCK_SIZE, 1);
            for (int offset = 0; offset < data.length; offset += blockSize) {
                byte[] block = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + blockSize));
                // Drops permits left by earlier callbacks, such as a late write callback for a
                // block that timed out, so the wait below counts only this block.
                mWriteDone.drainPermits();
                characteristic.setValue(block);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (!gatt.writeCharacteristic(characteristic)) return 4100;
                try {
                    if (!mWriteDone.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return 4100;
                } catch (InterruptedException e) {
                    return 4100;
                }
                // The permit may have come from disconnectBLEDevice rather than a real write
                // callback, so a replaced or dropped link fails the write.
                if (mBluetoothGatt != gatt) return 4100;
            }
        }
        return 0;
    }

    /**
     * @return 0 when the MTU request went out; the result comes as onBleDataBlockChanged
     */
    public int setBleDataBlockSize(BluetoothDevice device, int mtu) {
        BluetoothGatt gatt = getGatt(device);
        // The granted MTU comes in onMtuChanged, which also resizes the write blocks.
        return gatt != null && gatt.requestMtu(mtu) ? 0 : 4100;
    }

    public boolean isBleConnecting() {
        return mConnectingBleDevice != null;
    }

    public BluetoothDevice getConnectingBleDevice() {
        return mConnectingBleDevice;
    }

    public void setConnectingBleDevice(BluetoothDevice device) {
        // Lets other code set or clear the connecting state that isBleConnecting reports.
        mConnectingBleDevice = device;
    }

    public BluetoothDevice getConnectedBLEDevice() {
        return mConnectedBleDevice;
    }

    private BluetoothGatt getGatt(BluetoothDevice device) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Every method taking a device fails when that device is not the one on the current link.
        return gatt != null && BluetoothUtil.deviceEquals(gatt.getDevice(), device) ? gatt : null;
    }

    private BluetoothGattCharacteristic getCharacteristic(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = getGatt(device);
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private UUID serviceOf(BluetoothGattCharacteristic characteristic) {
        // A characteristic without a service reports a null service UUID to the hooks.
        return characteristic.getService() == null ? null : characteristic.getService().getUuid();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) return;
            BluetoothDevice device = gatt.getDevice();
            JL_Log.i(TAG, "-onConnectionStateChange- " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status + ", state : " + newState);
            // Only a success status together with STATE_CONNECTED marks the link connected. A
            // non-success status with STATE_CONNECTED matches neither branch.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectedBleDevice = device;
                mConnectingBleDevice = null;
                onBleConnection(device, 0);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, whatever its status, goes through disconnectBLEDevice, which
                // closes the GATT and reports 2 or 1.
                disconnectBLEDevice(device);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) return;
            List<BluetoothGattService> services = gatt.getServices();
            // Listeners get an empty list instead of null.
            onBleServiceDiscovery(gatt.getDevice(), status, services == null ? new ArrayList<BluetoothGattService>() : services);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != mBluetoothGatt) return;
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            onBleNotificationStatus(gatt.getDevice(), serviceOf(characteristic), characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Released before the identity check, so a writer still waiting on a replaced gatt
            // wakes up and fails that check itself.
            mWriteDone.release();
            if (gatt != mBluetoothGatt) return;
            onBleWriteStatus(gatt.getDevice(), serviceOf(characteristic), characteristic.getUuid(), characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (gatt != mBluetoothGatt || value == null) return;
            // The clone gives the listener its own array, so later changes to the characteristic's
            // value do not reach it.
            onBleDataNotification(gatt.getDevice(), serviceOf(characteristic), characteristic.getUuid(), value.clone());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (gatt != mBluetoothGatt) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Three bytes of each packet are the ATT header. A granted MTU of 185 gives blocks
                // of 182 bytes, and a failed request keeps the old size.
                WRITE_DATA_BLOCK_SIZE = mtu - 3;
            }
            onBleDataBlockChanged(gatt.getDevice(), mtu, status);
        }
    };
}
