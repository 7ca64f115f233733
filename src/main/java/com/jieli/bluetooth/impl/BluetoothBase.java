/*
 * Base for Bluetooth operation classes: it holds the default adapter, listens for adapter on/off
 * broadcasts and keeps a set of IBluetoothCallback listeners. Subclasses report events through the
 * protected on* methods. Each of those posts a Runnable to the main handler that copies the
 * listener set and calls the matching callback method, so listeners always run on that handler's
 * thread. The constructor stores the context before registering the receiver, finalize unregisters
 * it, and the static loadLibrariesOnce loads the native library at most once per process.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.JieLiLibLoader;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public abstract class BluetoothBase implements IBluetoothOperation {
    /**
     * Uses the runtime class, so a subclass logs under its own simple name rather than this base
     * class's.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Shared by all instances. It is written only inside the class lock in loadLibrariesOnce, and
     * volatile makes the write visible to other threads.
     */
    private volatile static boolean mIsLibLoaded = false;
    /**
     * Used when loadLibrariesOnce gets a null loader. System.loadLibrary maps the bare name to the
     * platform file, e.g. libjl_bluetooth.so on Android.
     */
    public final static JieLiLibLoader sLocalLibLoader = new JieLiLibLoader() {
        public void loadLibrary(String lib) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(lib);
        }
    };

    /**
     * Created lazily by the first successful registerBluetoothCallback. Null means no listener was
     * ever added, and every dispatcher checks for that before iterating.
     */
    private HashSet<IBluetoothCallback> mBluetoothCallbackSet;
    /**
     * Non-null exactly while the receiver is registered. registerReceiver and unregisterReceiver
     * use this to avoid a double register or a double unregister.
     */
    private BluetoothAdapterReceiver mBluetoothAdapterReceiver;

    /**
     * May be null on hardware without Bluetooth. isBluetoothEnabled and getRemoteDevice retry
     * getDefaultAdapter when it is null.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Taken from BluetoothUtil.hasBle at construction and refreshed in enableBluetooth. It is
     * passed as the second argument of every onAdapterStatus call, including those from the
     * broadcast receiver.
     */
    private boolean mHasBle = false;
    protected BluetoothOption mBluetoothOption;

    public BluetoothDevice mConnectingDevice;

    /**
     * The order matters: registerReceiver registers against CommonUtil.getMainContext(), so the
     * context must be stored first.
     */
    public BluetoothBase(@NonNull Context context) {
        super();
        CommonUtil.setMainContext(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHasBle = BluetoothUtil.hasBle();
        registerReceiver();
    }

    /**
     * Locking on the class object serializes concurrent callers. The flag is set only after
     * loadLibrary returns, so if it throws UnsatisfiedLinkError or SecurityException the flag
     * stays false and a later call tries again.
     */
    public static void loadLibrariesOnce(JieLiLibLoader libLoader){
        synchronized (BluetoothBase.class){
            if( !mIsLibLoaded ){
                if( libLoader == null )
                    libLoader = sLocalLibLoader;
                libLoader.loadLibrary("jl_bluetooth");
                mIsLibLoaded = true;
            }
        }
    }

    /**
     * Garbage collection triggers the only unregisterReceiver call in this class.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver();
        super.finalize();
    }

    /**
     * Repeat calls do nothing while a receiver exists. Only ACTION_STATE_CHANGED is subscribed, so
     * this receiver sees no other broadcasts.
     */
    private void registerReceiver() {
        if (mBluetoothAdapterReceiver == null) {
            mBluetoothAdapterReceiver = new BluetoothAdapterReceiver();
            IntentFilter btAdapterFilter = new IntentFilter();
            btAdapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            CommonUtil.getMainContext().registerReceiver(mBluetoothAdapterReceiver, btAdapterFilter);
        }
    }

    /**
     * Clearing the field after unregistering makes a second call a no-op. Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterReceiver() {
        if (mBluetoothAdapterReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(mBluetoothAdapterReceiver);
            mBluetoothAdapterReceiver = null;
        }
    }

    /**
     * Returns false when there is no main context, no adapter (even after retrying
     * getDefaultAdapter), or the adapter is off.
     */
    @Override
    public boolean isBluetoothEnabled() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return CommonUtil.getMainContext() != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * The return value only means an adapter exists, not that Bluetooth is on. With no adapter it
     * reports (false, hasBle) and returns false. If the adapter is already on, it reports true at
     * once. If enable() accepts the request, it reports nothing here, and the receiver reports
     * true once STATE_ON arrives. If enable() refuses, it reports false. All three adapter cases
     * return true.
     */
    @Override
    public boolean enableBluetooth() {
        boolean ret = false;
        if (null == mBluetoothAdapter) {
            JL_Log.i(TAG, "-enableBluetooth- mBluetoothAdapter is null.");
            onAdapterStatus(false, mHasBle);
        } else {
            // Refreshed here so later callbacks, including those from the receiver, carry the
            // current BLE support flag.
            mHasBle = BluetoothUtil.hasBle();
            if (mBluetoothAdapter.isEnabled()) {
                onAdapterStatus(true, mHasBle);
            } else {
                // enable() is asynchronous; true only means the request was started.
                if (!mBluetoothAdapter.enable()) {
                    onAdapterStatus(false, mHasBle);
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The || short-circuits. An adapter that is already off skips disable() but still reports
     * false and returns true. An accepted disable() reports false immediately, and the receiver
     * reports false again when STATE_OFF arrives. A null adapter or a refused disable() returns
     * false with no callback.
     */
    @Override
    public boolean disableBluetooth() {
        boolean ret = false;
        if (null != mBluetoothAdapter && (!mBluetoothAdapter.isEnabled() || mBluetoothAdapter.disable())) {
            onAdapterStatus(false, mHasBle);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean registerBluetoothCallback(IBluetoothCallback bluetoothCallback) {
        boolean ret = false;
        if (null != bluetoothCallback) {
            if (null == mBluetoothCallbackSet) {
                mBluetoothCallbackSet = new HashSet<>();
            }
            ret = mBluetoothCallbackSet.add(bluetoothCallback);
        }
        return ret;
    }

    @Override
    public boolean unregisterBluetoothCallback(IBluetoothCallback bluetoothCallback) {
        boolean ret = false;
        if (null != bluetoothCallback && null != mBluetoothCallbackSet) {
            ret = mBluetoothCallbackSet.remove(bluetoothCallback);
        }
        return ret;
    }

    @Override
    public void setBluetoothOption(BluetoothOption bluetoothOption) {
        mBluetoothOption = bluetoothOption;
    }

    @Override
    public BluetoothOption getBluetoothOption() {
        return mBluetoothOption;
    }

    /**
     * Template for every dispatcher below. Arguments are final so the Runnable can capture them.
     * The call returns at once, and the listeners run later on the main handler's thread whatever
     * thread reported the event.
     */
    protected void onAdapterStatus(final boolean bEnabled, final boolean bHasBle) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    // Iterating a copy lets a listener register or unregister from inside its
                    // callback without a ConcurrentModificationException on the live set. A
                    // listener added during dispatch is not called for this event.
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onAdapterStatus(bEnabled, bHasBle);
                    }
                }
            }
        });
    }

    /**
     * Same posting pattern as onAdapterStatus. It forwards each found device to every listener.
     */
    protected void onDiscovery(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDiscovery(device);
                    }
                }
            }
        });
    }

    /**
     * bBle and bStart are passed through unchanged.
     */
    protected void onDiscoveryStatus(final boolean bBle, final boolean bStart) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDiscoveryStatus(bBle, bStart);
                    }
                }
            }
        });
    }

    /**
     * status is passed through as given, without being checked or mapped here.
     */
    protected void onBondStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBondStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; the int status reaches listeners exactly as the subclass supplied it.
     */
    protected void onA2dpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onA2dpStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * Same pattern, used for the hands-free profile state.
     */
    protected void onHfpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onHfpStatus(device, status);
                    }
                }
            }
        });

    }

    /**
     * Same pattern; device may be whatever the subclass passes, including null, since nothing is
     * checked here.
     */
    protected void onConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onConnection(device, status);
                    }
                }
            }
        });
    }

    /**
     * Same pattern, for SPP channel state.
     */
    protected void onSppStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onSppStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * cmd is handed to every listener as the same object, so a listener that changes it affects
     * the listeners called after it.
     */
    protected void onDeviceCommand(final BluetoothDevice device, final CommandBase cmd) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDeviceCommand(device, cmd);
                    }
                }
            }
        });
    }

    /**
     * The byte array is not copied. Since delivery is posted, changes the caller makes to it after
     * this call returns can be seen by the listeners.
     */
    protected void onDeviceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    /**
     * As with onDeviceData, the array reference is shared with every listener and with the caller.
     */
    protected void onDeviceVoiceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; one BaseError instance goes to every listener.
     */
    protected void onError(final BaseError error) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * The uuids array is passed by reference, the same as the data arrays.
     */
    protected void onDeviceUuidsDiscovery(final BluetoothDevice device, final ParcelUuid[] uuids) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onDeviceUuidsDiscovery(device, uuids);
                    }
                }
            }
        });
    }

    /**
     * Same pattern as onDeviceData, for data arriving over SPP.
     */
    protected void onSppDataNotification(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onSppDataNotification(device, data);
                    }
                }
            }
        });
    }

    /**
     * Same pattern, for the BLE link state.
     */
    protected void onBleConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleConnection(device, status);
                    }
                }
            }
        });
    }

    /**
     * The services list is shared by reference with every listener.
     */
    protected void onBleServiceDiscovery(final BluetoothDevice device, final int status, final List<BluetoothGattService> services) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleServiceDiscovery(device, status, services);
                    }
                }
            }
        });
    }

    /**
     * Public, unlike the other dispatchers, so code outside this class hierarchy can inject BLE
     * notification data. Delivery still goes through the main handler.
     */
    public void onBleDataNotification(final BluetoothDevice device, final UUID serviceUuid,
                                      final UUID characteristicsUuid, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; data and status describe a completed characteristic write.
     */
    protected void onBleWriteStatus(final BluetoothDevice device, final UUID serviceUuid,
                                    final UUID characteristicsUuid, final byte[] data, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleWriteStatus(device, serviceUuid, characteristicsUuid, data, status);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; bEnabled tells listeners whether notification was turned on or off for that
     * characteristic.
     */
    protected void onBleNotificationStatus(final BluetoothDevice device, final UUID serviceUuid,
                                           final UUID characteristicUuid, final boolean bEnabled) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleNotificationStatus(device, serviceUuid, characteristicUuid, bEnabled);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; block and status are forwarded untouched.
     */
    protected void onBleDataBlockChanged(final BluetoothDevice device, final int block, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBleDataBlockChanged(device, block, status);
                    }
                }
            }
        });
    }

    /**
     * Same pattern, and the last dispatcher.
     */
    protected void onBtDeviceConnectStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mBluetoothCallbackSet) {
                    HashSet<IBluetoothCallback> setClone = new HashSet<>(mBluetoothCallbackSet);
                    for (IBluetoothCallback callback : setClone) {
                        callback.onBtDeviceConnectStatus(device, status);
                    }
                }
            }
        });
    }

    @Override
    public BluetoothDevice getRemoteDevice(String btAddress) {
        BluetoothDevice device = null;
        if (!TextUtils.isEmpty(btAddress)) {
            if (null == mBluetoothAdapter) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (null == mBluetoothAdapter) {
                JL_Log.w(TAG, "-mBluetoothAdapter- null ---- ");
            } else {
                try {
                    device = mBluetoothAdapter.getRemoteDevice(btAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    JL_Log.e(TAG, "getRemoteDevice Exception " + e.getMessage());
                }
            }
        }
        return device;
    }

    @Override
    public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        BluetoothDevice ret = device;
        if (null == device) return null;
        // For a BLE device, look up the cached classic (EDR) address
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            // DeviceAddrManager is keyed by the BLE address and returns the paired classic
            // address, or an empty or null string when there is none.
            String breAddr = DeviceAddrManager.getInstance().getDeviceAddr(device.getAddress());
            JL_Log.w(TAG, "getCacheEdrDevice >>> bre Addr :" + breAddr);
            if (!TextUtils.isEmpty(breAddr)) {
                BluetoothDevice temp = getRemoteDevice(breAddr);
                // A null here means B was malformed or no adapter exists, so the original device
                // is kept as a fallback.
                if (temp != null) {
                    ret = temp;
                }
            }
        }
        return ret;
    }

    /**
     * Inner class, so its callbacks use this instance's adapter and BLE flag.
     */
    private class BluetoothAdapterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards keep a broadcast with no intent or no action from reaching the switch, which
            // would throw on a null string.
            if (null == intent) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (mBluetoothAdapter != null) {
                        // The state is read from the adapter at receive time instead of the
                        // intent's extras. Only STATE_OFF and STATE_ON produce callbacks; the
                        // turning-on and turning-off states are logged and dropped.
                        final int state = mBluetoothAdapter.getState();
                        JL_Log.i(TAG, "recv action : ACTION_STATE_CHANGED, state : " + state);
                        if (BluetoothAdapter.STATE_OFF == state) {
                            onAdapterStatus(false, mHasBle);
                        } else if (BluetoothAdapter.STATE_ON == state) {
                            onAdapterStatus(true, mHasBle);
                        }
                    }
                    break;
            }
        }
    }
}
