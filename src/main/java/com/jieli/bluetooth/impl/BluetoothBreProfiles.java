/*
 * Handles the classic side of the speaker: a broadcast receiver registered in the constructor
 * feeds bond, UUID, discovery and A2DP/HFP state changes into the abstract on... hooks. The A2DP
 * and headset proxies arrive asynchronously through mServiceListener. Each profile query
 * re-requests any missing proxy and reads as disconnected until it arrives. Bond removal pairs a
 * reflective removeBond call with a 5 s timeout entry per device, and whichever of the bond
 * broadcast or the timeout takes the entry first reports the outcome. The BLE scan and classic
 * discovery share one deduplicated result list, cleared on each start, and each scan has a delayed
 * stop task on the main handler.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Classic side of the speaker: pairing, the A2DP and HFP profiles, classic discovery, and the
 * BLE scan for speakers whose advertisement carries the option's filter data.
 */
public abstract class BluetoothBreProfiles extends BluetoothBase {
    /**
     * How long tryToUnPair waits for a bond broadcast before the timeout decides the result.
     */
    private static final long UNPAIR_TIMEOUT = 5000L;

    /**
     * Both proxies stay null until onServiceConnected delivers them and become null again on
     * onServiceDisconnected.
     */
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Shared by both scan kinds and guarded by synchronizing on the list itself. Devices are
     * deduplicated with deviceEquals.
     */
    private final ArrayList<BluetoothDevice> mDiscoveredDevices = new ArrayList<>();
    /**
     * The two flags are read from broadcast, scan and handler threads, so they are volatile.
     */
    private volatile boolean isBleScanning;
    private volatile boolean isDeviceScanning;
    /**
     * Pending unpair timeouts, guarded by synchronizing on the list. A second unpair of the same
     * device adds a second entry.
     */
    private final List<UnPairTimeout> mUnPairTimeouts = new ArrayList<>();

    /**
     * Removed whenever a scan stops or restarts, so an old delayed stop cannot cut a new scan
     * short.
     */
    private final Runnable mStopBleScanTask = new Runnable() {
        @Override
        public void run() {
            stopBLEScan();
        }
    };

    private final Runnable mStopDeviceScanTask = new Runnable() {
        @Override
        public void run() {
            stopDeviceScan();
        }
    };

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is reported as stopped. The posted stop task then finds the flag false
            // and does nothing more.
            JL_Log.w(TAG, "-onScanFailed- " + errorCode);
            isBleScanning = false;
            onDiscoveryStatus(true, false);
        }
    };

    public BluetoothBreProfiles(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        CommonUtil.getMainContext().registerReceiver(new BreReceiver(), filter);
        // Proxies arrive later in mServiceListener, so profile calls made straight after
        // construction can still see them as null.
        requestProfileProxies();
    }

    private void requestProfileProxies() {
        // Only missing proxies are requested, and without an adapter none are.
        if (mBluetoothAdapter == null) return;
        if (mBluetoothA2dp == null) {
            mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), mServiceListener, BluetoothProfile.A2DP);
        }
        if (mBluetoothHeadset == null) {
            mBluetoothAdapter.getProfileProxy(CommonUtil.getMainContext(), mServiceListener, BluetoothProfile.HEADSET);
        }
    }

    /* pairing */

    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * @return true when bonding started; the result comes as onBondStatus
     */
    public boolean tryToPair(BluetoothDevice device) {
        // True only means bonding started; the bond states come through the receiver as
        // onBondStatus.
        return device != null && device.createBond();
    }

    /**
     * @return true when removing the bond started; BOND_NONE comes as onBondStatus, a failure as
     * onError 4102 and no answer in 5 s as onError 12291 (both with the address as message)
     */
    public boolean tryToUnPair(BluetoothDevice device) {
        // The timeout entry is added only after removeBond has returned true, so a failed start
        // reports nothing.
        if (device == null || !removeBond(device)) return false;
        UnPairTimeout timeout = new UnPairTimeout(device);
        synchronized (mUnPairTimeouts) {
            mUnPairTimeouts.add(timeout);
        }
        CommonUtil.getMainHandler().postDelayed(timeout, UNPAIR_TIMEOUT);
        return true;
    }

    public int unPair(BluetoothDevice device) {
        // Synchronous variant without timeout or callbacks: 0 when removal started, else 4102.
        return device != null && removeBond(device) ? 0 : 4102;
    }

    private boolean removeBond(BluetoothDevice device) {
        try {
            // removeBond is not public API, so it is called by reflection. Any exception,
            // including a missing method, counts as failure.
            Method method = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            JL_Log.w(TAG, "-removeBond- " + e);
            return false;
        }
    }

    public List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        // Returns an empty list while the adapter is off or absent.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            list.addAll(mBluetoothAdapter.getBondedDevices());
        }
        return list;
    }

    /**
     * Removes the list entry and its pending post together, so only one of the bond broadcast and
     * the timeout acts on an unpair. The early return after remove keeps the loop from continuing
     * over the changed list.
     */
    private UnPairTimeout takeUnPairTimeout(BluetoothDevice device) {
        synchronized (mUnPairTimeouts) {
            for (UnPairTimeout timeout : mUnPairTimeouts) {
                if (BluetoothUtil.deviceEquals(timeout.mDevice, device)) {
                    mUnPairTimeouts.remove(timeout);
                    CommonUtil.getMainHandler().removeCallbacks(timeout);
                    return timeout;
                }
            }
        }
        return null;
    }

    private class UnPairTimeout implements Runnable {
        private final BluetoothDevice mDevice;

        private UnPairTimeout(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // Nothing to do when the bond broadcast already took this entry.
            if (takeUnPairTimeout(mDevice) == null) return;
            // When no broadcast came but the bond is gone, the removal is reported as success;
            // otherwise error 12291 in group 3 is raised with the address.
            if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                onBondStatus(mDevice, BluetoothDevice.BOND_NONE);
            } else {
                onError(new BaseError(3, 12291, mDevice.getAddress()));
            }
        }
    }

    /* profiles */

    /**
     * @return STATE_CONNECTED when A2DP or HFP is connected, else the highest other state
     */
    public int isConnectedByProfile(BluetoothDevice device) {
        // Connected on either profile wins. Otherwise the larger state value is returned: A2DP
        // CONNECTING (1) with HFP DISCONNECTED (0) gives 1.
        int a2dp = isConnectedByA2dp(device);
        int hfp = isConnectedByHfp(device);
        if (a2dp == BluetoothProfile.STATE_CONNECTED || hfp == BluetoothProfile.STATE_CONNECTED) {
            return BluetoothProfile.STATE_CONNECTED;
        }
        return Math.max(a2dp, hfp);
    }

    public int isConnectedByA2dp(BluetoothDevice device) {
        requestProfileProxies();
        // A missing proxy reads as disconnected, including just after it was requested here.
        return device == null || mBluetoothA2dp == null ? BluetoothProfile.STATE_DISCONNECTED : mBluetoothA2dp.getConnectionState(device);
    }

    public int isConnectedByHfp(BluetoothDevice device) {
        requestProfileProxies();
        return device == null || mBluetoothHeadset == null ? BluetoothProfile.STATE_DISCONNECTED : mBluetoothHeadset.getConnectionState(device);
    }

    /**
     * @return true when A2DP or HFP started connecting; the states come as onA2dpStatus/onHfpStatus
     */
    public boolean connectByProfiles(BluetoothDevice device) {
        requestProfileProxies();
        boolean ret = false;
        // A profile is tried only if the device's cached UUIDs list it, so a device with no cached
        // UUIDs returns false. The |= makes one started profile enough for true.
        if (device != null && deviceHasA2dp(device)) ret = invokeProfile(mBluetoothA2dp, "connect", device);
        if (device != null && deviceHasHfp(device)) ret |= invokeProfile(mBluetoothHeadset, "connect", device);
        return ret;
    }

    public boolean disconnectByProfiles(BluetoothDevice device) {
        if (device == null) return false;
        boolean ret = false;
        // Each profile is disconnected only when its state is anything but DISCONNECTED.
        if (isConnectedByA2dp(device) != BluetoothProfile.STATE_DISCONNECTED) ret = invokeProfile(mBluetoothA2dp, "disconnect", device);
        if (isConnectedByHfp(device) != BluetoothProfile.STATE_DISCONNECTED) ret |= invokeProfile(mBluetoothHeadset, "disconnect", device);
        return ret;
    }

    /**
     * connect and disconnect on the proxies are also reached by reflection; a null proxy or any
     * exception returns false.
     */
    private boolean invokeProfile(BluetoothProfile proxy, String name, BluetoothDevice device) {
        if (proxy == null) return false;
        try {
            Method method = proxy.getClass().getMethod(name, BluetoothDevice.class);
            return (Boolean) method.invoke(proxy, device);
        } catch (Exception e) {
            JL_Log.w(TAG, "-invokeProfile- " + name + " : " + e);
            return false;
        }
    }

    public boolean deviceHasA2dp(BluetoothDevice device) {
        return hasUuid(device, BluetoothConstant.UUID_A2DP_SINK.toString());
    }

    public boolean deviceHasHfp(BluetoothDevice device) {
        return hasUuid(device, BluetoothConstant.UUID_HFP.toString());
    }

    private boolean hasUuid(BluetoothDevice device, String uuid) {
        // Uses the device's cached UUID list and compares string forms ignoring case; a device
        // with no list has no profile.
        ParcelUuid[] uuids = device == null ? null : device.getUuids();
        if (uuids == null) return false;
        for (ParcelUuid parcelUuid : uuids) {
            if (parcelUuid != null && uuid.equalsIgnoreCase(parcelUuid.toString())) return true;
        }
        return false;
    }

    /* scan */

    public boolean isScanning() {
        return isBleScanning || isDeviceScanning;
    }

    public boolean isDeviceScanning() {
        return isDeviceScanning;
    }

    /**
     * @return 0 when the BLE scan runs for timeout ms, else an error code
     */
    public int startBLEScan(long timeout) {
        // 4097 when Bluetooth is off, 8194 when no LE scanner is available.
        if (!isBluetoothEnabled()) return 4097;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) return 8194;
        // A restart first reports the old scan as stopped, then the new one as started.
        if (isBleScanning) stopBLEScan();
        synchronized (mDiscoveredDevices) {
            mDiscoveredDevices.clear();
        }
        // The scan runs unfiltered; handleScanResult keeps only records that match the option's
        // filter data.
        scanner.startScan(mScanCallback);
        isBleScanning = true;
        onDiscoveryStatus(true, true);
        CommonUtil.getMainHandler().removeCallbacks(mStopBleScanTask);
        CommonUtil.getMainHandler().postDelayed(mStopBleScanTask, timeout);
        return 0;
    }

    public int stopBLEScan() {
        CommonUtil.getMainHandler().removeCallbacks(mStopBleScanTask);
        // Safe to call repeatedly: once stopped, it only clears the pending task and returns 0.
        if (!isBleScanning) return 0;
        isBleScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(mScanCallback);
        onDiscoveryStatus(true, false);
        return 0;
    }

    /**
     * @return 0 when the classic discovery runs for timeout ms, else an error code
     */
    public int startDeviceScan(int timeout) {
        if (!isBluetoothEnabled()) return 4097;
        synchronized (mDiscoveredDevices) {
            mDiscoveredDevices.clear();
        }
        // A discovery already running is cancelled first, so this call starts a fresh one with a
        // full timeout.
        if (mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
        if (!mBluetoothAdapter.startDiscovery()) return 8194;
        isDeviceScanning = true;
        onDiscoveryStatus(false, true);
        CommonUtil.getMainHandler().removeCallbacks(mStopDeviceScanTask);
        CommonUtil.getMainHandler().postDelayed(mStopDeviceScanTask, timeout);
        return 0;
    }

    public int stopDeviceScan() {
        CommonUtil.getMainHandler().removeCallbacks(mStopDeviceScanTask);
        if (!isDeviceScanning) return 0;
        isDeviceScanning = false;
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        onDiscoveryStatus(false, false);
        return 0;
    }

    public ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() {
        synchronized (mDiscoveredDevices) {
            // Returns a copy, so callers never iterate the shared list while scans add to it.
            return new ArrayList<>(mDiscoveredDevices);
        }
    }

    private void handleScanResult(ScanResult result) {
        // Drops results that arrive after the scan was stopped.
        if (!isBleScanning || result == null || result.getScanRecord() == null) return;
        if (ParseDataUtil.isFilterBleDevice(mBluetoothOption, result.getScanRecord().getBytes())) {
            addDiscoveredDevice(result.getDevice());
        }
    }

    /**
     * onDiscovery fires only for a device not yet listed, and it is called outside the lock.
     */
    private void addDiscoveredDevice(BluetoothDevice device) {
        synchronized (mDiscoveredDevices) {
            for (BluetoothDevice found : mDiscoveredDevices) {
                if (BluetoothUtil.deviceEquals(found, device)) return;
            }
            mDiscoveredDevices.add(device);
        }
        onDiscovery(device);
    }

    private class BreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            // Null for adapter-level actions such as discovery finished, so each case checks it
            // where needed.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    // A bond broadcast takes any pending unpair entry. BONDED at that point means
                    // the removal failed and raises 4102 in group 1, and every state is still
                    // forwarded as onBondStatus.
                    if (takeUnPairTimeout(device) != null && state == BluetoothDevice.BOND_BONDED) {
                        onError(new BaseError(1, 4102, device.getAddress()));
                    }
                    if (device != null) onBondStatus(device, state);
                    break;
                }
                case BluetoothDevice.ACTION_UUID: {
                    Parcelable[] extra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    ParcelUuid[] uuids = null;
                    if (extra != null) {
                        uuids = new ParcelUuid[extra.length];
                        // The extras are cast one by one because the array comes back as
                        // Parcelable[], not ParcelUuid[].
                        for (int i = 0; i < extra.length; i++) uuids[i] = (ParcelUuid) extra[i];
                    }
                    if (device != null) onDeviceUuidsDiscovery(device, uuids);
                    break;
                }
                case BluetoothDevice.ACTION_FOUND:
                    // Devices found by a discovery this class did not start, or after its stop,
                    // are ignored.
                    if (isDeviceScanning && device != null) addDiscoveredDevice(device);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // When the system ends discovery before the timeout, this reports the stop and
                    // removes the pending task.
                    if (isDeviceScanning) stopDeviceScan();
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing EXTRA_STATE reads as 0, which is STATE_DISCONNECTED.
                    if (device != null) onA2dpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0));
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    if (device != null) onHfpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0));
                    break;
                default:
                    break;
            }
        }
    }
}
