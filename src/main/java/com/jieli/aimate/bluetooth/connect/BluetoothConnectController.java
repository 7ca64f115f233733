/*
 * Sits between BluetoothConnectActivity and the shared BluetoothClient: it forwards scan, connect
 * and disconnect requests to the client and turns the client's events into calls on the activity.
 * Connected and connection-event devices go through covertEdrDeviceToBleDevice so the activity
 * sees them by their BLE address. The controller registers its listener and starts scanning when
 * constructed. release stops scanning and unregisters the listener, and after it the activity
 * reference is null.
 */
package com.jieli.aimate.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.utils.BluetoothUtil;

import java.util.ArrayList;

public class BluetoothConnectController {
    protected String tag = getClass().getSimpleName();
    private BluetoothConnectActivity connectActivity;

    public BluetoothConnectController(BluetoothConnectActivity connectActivity) {
        this.connectActivity = connectActivity;
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
        BluetoothClient.getInstance().startScan();
    }

    void startScan() {
        BluetoothClient.getInstance().startScan();
        // A scan start clears the activity's list, so the connected device is put back in.
        if (getConnectedDevice() != null) {
            connectActivity.deviceFound(getConnectedDevice());
        }
    }

    void stopScan() {
        BluetoothClient.getInstance().stopScan();
    }

    void connectToDevice(BluetoothDevice device) {
        connectActivity.showConnectingDialog();
        // Any existing connection is dropped before the new connect request.
        if (getConnectedDevice() != null) {
            Log.e("dev2", getConnectedDevice().toString());
            BluetoothClient.getInstance().disconnectDevice();
        }
        BluetoothClient.getInstance().connectToDevice(device);
    }

    void disconnectToDevice() {
        BluetoothClient.getInstance().disconnectDevice();
    }

    public void release() {
        stopScan();
        connectActivity = null;
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
    }

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {


        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
            super.onDiscoveryStatus(bBle, bStart);
            // Only BLE discovery status drives the progress indicator and clears the list; classic
            // discovery status is not shown there.
            if (bBle) {
                connectActivity.updateScanStatus(bStart, bBle);
            }
            // Runs after updateScanStatus has cleared the list, so the connected device is added
            // back to a fresh scan.
            if (bStart) {
                if (getConnectedDevice() != null)
                    connectActivity.deviceFound(getConnectedDevice());
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
            Log.e("Dev", "onDiscovery" + device.getName());

            connectActivity.deviceFound(device);
        }

        @Override
        public void onMandatoryUpgrade() {
            super.onMandatoryUpgrade();
            connectActivity.hideConnectingDialog();
            // A mandatory upgrade sends the user to AboutActivity with update status 1 and closes
            // the connect screen.
            Intent intent = new Intent(connectActivity, AboutActivity.class);
            intent.putExtra(AboutActivity.KEY_UPDATE_STATUS, 1);
            connectActivity.startActivity(intent);
            connectActivity.finish();
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            // When the adapter is turned off the list is emptied and any connecting dialog is
            // closed.
            if (!bEnabled) {
                connectActivity.hideConnectingDialog();
                connectActivity.mBluetoothDeviceAdapter.setNewData(new ArrayList<>());
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // 3: connecting, 0: connected
            if (status == 3) {
                connectActivity.showConnectingDialog();
            } else {
                connectActivity.hideConnectingDialog();
            }
            connectActivity.onDeviceConnectionStateChange(covertEdrDeviceToBleDevice(device), status == 0);
        }
    };
    public BluetoothDevice getConnectedDevice() {
        Log.e("Dev2", "getConnectedDevice " + BluetoothUtil.printBtDeviceInfo(BluetoothClient.getInstance().getConnectedDevice()));
        return covertEdrDeviceToBleDevice(BluetoothClient.getInstance().getConnectedDevice());
    }

    /**
     * Returns null for null input and leaves non-classic devices unchanged; a classic device is
     * replaced by the remote device at its mapped BLE address, or by null if JL_BluetoothManager
     * has no mapping for it.
     */
    private BluetoothDevice covertEdrDeviceToBleDevice(BluetoothDevice device) {
        BluetoothDevice bleDevice = device;
        if (device != null) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                String edrAddr = device.getAddress();
                String bleAddr = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getMappedDeviceAddress(edrAddr);
                if (!TextUtils.isEmpty(bleAddr)) {
                    bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleAddr);
                } else {
                    bleDevice = null;
                }
            }
        }
        return bleDevice;
    }
}
