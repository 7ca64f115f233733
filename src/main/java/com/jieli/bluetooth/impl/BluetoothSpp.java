/*
 * Keeps one classic Bluetooth SPP (RFCOMM) link on top of the profile base class. connectSPPDevice
 * stops scanning, drops any other connected device and pairs first if needed; onBondStatus resumes
 * after bonding. ConnectionThread opens the socket with BluetoothConstant.UUID_SPP and publishes
 * its streams, after which ReceiveDataThread forwards incoming bytes through
 * onSppDataNotification. The socket, the streams, mConnectingSppDevice and mConnectedDevice are
 * shared by these threads and by the synchronized connect, disconnect and write methods. Every
 * status passes through notifySppState, which also clears the connecting and connected fields, and
 * which diverts the statuses of mLastDevice to disconnectByProfiles instead of onSppStatus.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class BluetoothSpp extends BluetoothBreProfiles {
    private ConnectionThread mConnectionThread;
    private ReceiveDataThread mReceiveDataThread;
    /**
     * Device that was displaced by a connect to another device; notifySppState withholds its
     * statuses from onSppStatus.
     */
    private BluetoothDevice mLastDevice;
    private BluetoothDevice mConnectedDevice; //已经连接JL spp的设备
    private BluetoothDevice mConnectingSppDevice;   //正在连接的spp设备
    /**
     * Set by ConnectionThread after connect() returns and nulled by disconnectSPPDevice;
     * ReceiveDataThread stops looping once the input stream field is null.
     */
    private BluetoothSocket bluetoothSocket;
    private InputStream bluetoothInputStream;
    private OutputStream bluetoothOutputStream;
    /**
     * True only while a bond started by connectSPPDevice is pending; onBondStatus ignores bond
     * changes while it is false.
     */
    private boolean isNeedConnectSpp;   //spp标识，配对后需要连接spp
    private BluetoothSerialReceiver mBluetoothSerialReceiver;

    public BluetoothSpp(Context context) {
        super(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
        super.onAdapterStatus(bEnabled, bHasBle);
        // With the adapter off, both device fields are forgotten without a status callback, so a
        // later connect is not short-circuited as already connected or connecting.
        if (!bEnabled) {
            mConnectingSppDevice = mConnectedDevice = null;
        }
    }

    public BluetoothDevice getLastDevice() {
        return mLastDevice;
    }

    public void setLastDevice(BluetoothDevice lastDevice) {
        this.mLastDevice = lastDevice;
    }

    /**
     * 是否需要连接spp
     * @return true:需要连接  false:不需要
     */
    protected boolean isNeedConnectSpp() {
        return isNeedConnectSpp;
    }

    /**
     * 是否正在连接spp
     * @return true:连接中 false:未连接
     */
    public boolean isSppConnecting() {
        JL_Log.i(TAG, "-isSppConnecting- mConnectingSppDevice : " + mConnectingSppDevice);
        // Non-null from the start of pairing or connecting until notifySppState reports a status
        // other than 3 or disconnectSPPDevice clears it.
        return mConnectingSppDevice != null;
    }

    /**
     * 获取正在连接的spp设备对象
     * @return 设备对象
     */
    public BluetoothDevice getSppConnectingDevice() {
        return mConnectingSppDevice;
    }

    /**
     * 设置正在连接的spp设备对象
     * @param connectingSppDevice 设备对象
     */
    public void setConnectingSppDevice(BluetoothDevice connectingSppDevice) {
        // A non-null value makes connectSPPDevice treat that device as already connecting and
        // return with status 3.
        this.mConnectingSppDevice = connectingSppDevice;
    }

    /**
     * 连接JL蓝牙spp，首先根据设备对象从cache过滤设备有效性和从绑定list查看是否已经绑定；如果没有绑定会调起绑定，绑定后再连接
     * @param device 设备对象
     */
    @Override
    public synchronized void connectSPPDevice(BluetoothDevice device) {
        if (isDeviceScanning()) {  // 如果正在搜索设备，停止搜索
            stopDeviceScan();
        }

        // Asking again for the connected device only reports status 4; any other connected device
        // is first stored in mLastDevice, so the status 2 that disconnectSPPDevice emits for it
        // goes to disconnectByProfiles. Example: B connected, connect(A) sets mLastDevice to B,
        // closes B's socket, then continues with A.
        if (mConnectedDevice != null) {
            if (BluetoothUtil.deviceEquals(mConnectedDevice, device)) {
                JL_Log.i(TAG, "-connectSPPDevice- connecting, mConnectedDevice : " + mConnectedDevice.getName());
                notifySppState(device, 4);
                return;
            }
            mLastDevice = mConnectedDevice;
            disconnectSPPDevice(mConnectedDevice);
        } else if (BluetoothUtil.deviceEquals(mLastDevice, device)) {
            // The replaced device is connected again, so its statuses reach onSppStatus again.
            mLastDevice = null;
        }

        // A repeated request for the device already being connected reports 3 and starts no second
        // attempt.
        if (BluetoothUtil.deviceEquals(mConnectingSppDevice, device)) {
            JL_Log.i(TAG, "-connectSPPDevice- CONNECTION_CONNECTING ");
            notifySppState(device, 3);
            return;
        }

        // The device is resolved from the EDR cache; a null or BLE result ends the request with
        // status 1, possibly for a null device.
        BluetoothDevice mBluetoothDevice = getCacheEdrDevice(device);
        JL_Log.i(TAG, "-connectSPPDevice- device : " + (mBluetoothDevice == null ? "null" : mBluetoothDevice.getName()));
        if (mBluetoothDevice != null && !BluetoothUtil.isBleDevice(mBluetoothDevice)) {
            boolean isPaired = isPaired(mBluetoothDevice);
            JL_Log.i(TAG, "-connectSPPDevice- isPaired : " + isPaired);
            if (!isPaired) {
                // tryToPair's result becomes the pending flag: on true the device is marked
                // connecting and onBondStatus carries on once bonding completes, on false the
                // request fails with status 1.
                isNeedConnectSpp = tryToPair(mBluetoothDevice);
                JL_Log.i(TAG, "-connect spp- pair ret : " + isNeedConnectSpp);
                if (!isNeedConnectSpp) {
                    notifySppState(mBluetoothDevice, 1);
                } else {
                    mConnectingSppDevice = mBluetoothDevice;
                }
            } else {
                startConnectSpp(mBluetoothDevice);
            }
        } else {
            JL_Log.w(TAG, "-connectSPPDevice- ret : false....... ");
            notifySppState(mBluetoothDevice, 1);
        }
    }

    /**
     * 开始连接spp
     * @param device 设备对象
     */
    private void startConnectSpp(BluetoothDevice device) {
        JL_Log.i(TAG, "-startConnectSpp- device : " + (device == null ? "null" : device.getName()) + ", mConnectionThread : "+mConnectionThread);
        if (device != null) {
            // A new thread starts only when none exists or the existing one is not inside its
            // connect attempt. mConnectingSppDevice is set before start() so isSppConnecting
            // reports true at once.
            if (mConnectionThread == null || !mConnectionThread.isSppConnecting) {
                mConnectingSppDevice = device;
                mConnectionThread = new ConnectionThread(device);
                mConnectionThread.start();    //开始连接设备
            }
        }
    }

    /**
     * 获取已连接spp的设备对象
     * @return 设备对象
     */
    protected BluetoothDevice getConnectedSPPDevice() {
        // Non-null only between a successful connect (status 0) and the teardown that follows.
        return mConnectedDevice;
    }

    /**
     * 断开spp连接，关闭socket和数据流，如果当前设备已经连接则回调spp断开
     * @param device 待断开的设备对象
     * @return true:操作成功 false:操作失败
     */
    @Override
    public synchronized boolean disconnectSPPDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-disconnectSPPDevice- device : " + (device == null ? "null" : device.getName()));
        boolean ret = false;
        // Acts only for null, meaning whatever link is open, or for the device holding the link;
        // for any other device nothing changes and false is returned.
        if (device == null || BluetoothUtil.deviceEquals(device, mConnectedDevice)) {

            if (isDeviceScanning()) {// 如果正在搜索设备，停止搜索
                stopDeviceScan();
            }

            // Clearing the flag stops a pending bond from later starting a connect through
            // onBondStatus.
            if (isNeedConnectSpp) {
                isNeedConnectSpp = false;
            }

            // Closing the socket makes a read blocked in ReceiveDataThread throw, which ends that
            // thread.
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bluetoothSocket = null;
            }
            if (bluetoothInputStream != null) {
                try {
                    bluetoothInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bluetoothInputStream = null;
            }
            if (bluetoothOutputStream != null) {
                try {
                    bluetoothOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bluetoothOutputStream = null;
            }

            if (mConnectingSppDevice != null) {
                mConnectingSppDevice = null;
            }

            // Status 2 is sent before the field is cleared so the callback still names the device.
            if (mConnectedDevice != null) {
                notifySppState(mConnectedDevice, 2);
                mConnectedDevice = null;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * spp发送数据，匹配当前的连接设备和输出流，不匹配则发送失败
     * @param device 待发送数据的设备对象
     * @param data 待发送的数据
     * @return true:操作成功 false :操作失败
     */
    @Override
    public synchronized boolean writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        // Returns false for null data, for a device other than the connected one, or when no
        // stream is open; a failing write is logged and also returns false. Being synchronized, a
        // write cannot run while disconnectSPPDevice closes the streams.
        boolean ret = false;
        if (data == null)
            JL_Log.w(TAG, "-writeDataToSppDevice- data is null.");
        else if (!BluetoothUtil.deviceEquals(device, mConnectedDevice))
            JL_Log.w(TAG, "-writeDataToSppDevice- device not equals.");
        else if (bluetoothOutputStream == null)
            JL_Log.w(TAG, "-writeDataToSppDevice- bluetoothOutputStream is null.");
        else {
            try {
                bluetoothOutputStream.write(data);
                ret = true;
            } catch (Exception e) {
                JL_Log.w(TAG, "-writeDataToSppDevice- have an exception : " + e.toString());
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 注册广播监听ACTION_ACL_CONNECTED和ACTION_ACL_DISCONNECTED
     */
    private void registerReceiver() {
        if (mBluetoothSerialReceiver == null) {
            mBluetoothSerialReceiver = new BluetoothSerialReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            CommonUtil.getMainContext().registerReceiver(mBluetoothSerialReceiver, intentFilter);
        }
    }

    /**
     * 注销广播
     */
    private void unregisterReceiver() {
        if (mBluetoothSerialReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(mBluetoothSerialReceiver);
            mBluetoothSerialReceiver = null;
        }
    }

    /**
     * 开启spp数据接收线程
     */
    private void startReceiveDataThread() {
        if (mReceiveDataThread == null) {
            mReceiveDataThread = new ReceiveDataThread();
            mReceiveDataThread.start();
        }
    }

    /**
     * 绑定状态改变，判断标识isNeedConnectSpp（区分配对或配对拒绝）
     * @param device 设备对象
     * @param bondStatus 绑定状态
     */
    @Override
    protected void onBondStatus(BluetoothDevice device, int bondStatus) {
        super.onBondStatus(device, bondStatus);
        JL_Log.w(TAG, "spp -onBondStatus- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + bondStatus + ",isNeedConnectSpp : "+isNeedConnectSpp+", mConnectingSppDevice : "+BluetoothUtil.printBtDeviceInfo(mConnectingSppDevice));
        // Only acts for a classic device whose pairing was started by connectSPPDevice and which
        // is still the connecting device; intermediate states such as bonding are ignored.
        if (device != null && !BluetoothUtil.isBleDevice(device) && isNeedConnectSpp && BluetoothUtil.deviceEquals(mConnectingSppDevice, device)) {
            // Bonded: the flag is cleared first so a repeated bonded event cannot start the
            // connect twice.
            if (bondStatus == BluetoothDevice.BOND_BONDED) {
                 isNeedConnectSpp = false;
                 startConnectSpp(device);
            } else {
                // Bond removed or refused: the BLE device mapped to this address through
                // DeviceAddrManager is disconnected and the SPP request ends with status 1.
                if (bondStatus == BluetoothDevice.BOND_NONE) {  // 配对标识置false并断开映射地址对应的BLE设备
                    isNeedConnectSpp = false;
                    String mMappedAddr = DeviceAddrManager.getInstance().getDeviceAddr(device.getAddress());
                    disconnectBLEDevice(getRemoteDevice(mMappedAddr));
                    notifySppState(device, 1);
                }
            }
        }
    }

    /**
     * 通知spp状态，判断回调的设备对象是否是上一次连接过的设备对象mLastDevice
     * @param device 设备对象
     * @param status spp状态
     */
    private void notifySppState(BluetoothDevice device, int status) {
        // For mLastDevice no callback is made; only status 1 or 2 triggers disconnectByProfiles on
        // it, and the connecting and connected fields are left as they are.
        if (mLastDevice != null && BluetoothUtil.deviceEquals(device, mLastDevice)) {
            JL_Log.i(TAG, "-notifySppState- mLastDevice ： " + mLastDevice.getName());
            if (status == 1 || status == 2){
                    disconnectByProfiles(mLastDevice);
            }

        } else {
            JL_Log.i(TAG, "-notifySppState- status ： " + status);
            onSppStatus(device, status);
            // Any status other than 3 ends the connecting phase; 1 and 2 also drop the connected
            // device, while 0 keeps the one ConnectionThread just set.
            if (status != 3) {
                mConnectingSppDevice = null;
                if (status == 2 || status == 1){
                    mConnectedDevice = null;
                }
            }
        }
    }

    /**
     * Spp 连接线程，获取bluetoothSocket连接，并回调出去
     */
    private class ConnectionThread extends Thread {
        private BluetoothDevice mDevice; //正在连接的设备
        /**
         * True only within the try of run; startConnectSpp reads it to avoid starting a second
         * attempt.
         */
        private boolean isSppConnecting; //正在连接的标识

        private ConnectionThread(BluetoothDevice device) {
            super("ConnectionThread");
            mDevice = device;
        }

        @Override
        public synchronized void run() {
            JL_Log.i(TAG, "spp connect start. mDevice : " + BluetoothUtil.printBtDeviceInfo(mDevice));
            if (mDevice != null) {
                // Starts as the failure status, so any exception before the final assignment is
                // reported as 1.
                int result = 1;
                try {
                    isSppConnecting = true;
                    mConnectingSppDevice = mDevice;
                    // Status 3 goes out before the blocking connect(), which returns only when the
                    // link is up or throws.
                    notifySppState(mDevice, 3); //spp 正在连接回调
                    bluetoothSocket = mDevice.createRfcommSocketToServiceRecord(BluetoothConstant.UUID_SPP); //创建socket连接
                    bluetoothSocket.connect();  //连接
                    bluetoothInputStream = bluetoothSocket.getInputStream();    //获取输入流
                    bluetoothOutputStream = bluetoothSocket.getOutputStream();  //获取输出流
                    result = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    JL_Log.e(TAG, "spp connect occurred exception : " + e.getMessage());
                } finally {
                    // Runs on success and failure alike, so a later startConnectSpp can always
                    // create a new thread.
                    isSppConnecting = false;
                    mConnectionThread = null;
                }

                if (result != 0) { //连接失败断开
                    JL_Log.e(TAG, "spp connect failed.");
                    // The socket and any streams from the failed attempt are closed before status
                    // 1 is reported for the device.
                    disconnectSPPDevice(null);
                    notifySppState(mDevice, result);
                    return;
                }
                JL_Log.i(TAG, "spp connect ok.");
                // Set before status 0 so notifySppState keeps it and writes to this device are
                // accepted from then on.
                mConnectedDevice = mDevice;
                notifySppState(mDevice, 0);   //spp 连接成功回调
                startReceiveDataThread();
            }
            JL_Log.i(TAG, "ConnectionThread exit");
        }

    }

    /**
     * spp 数据接收线程
     */
    private class ReceiveDataThread extends Thread {
        /**
         * Captures the stream that existed when the thread was built; after the loop it tells
         * whether the link this thread served is still the current one.
         */
        private final InputStream mInputStream = bluetoothInputStream;

        public ReceiveDataThread() {
            super("ReceiveDataThread");
        }

        @Override
        public void run() {
            JL_Log.i(TAG, "ReceiveDataThread start.");

            // Each read fills the 4096-byte buffer and only the bytes read are copied out; for
            // example a read of 20 bytes is delivered as a new 20-byte array.
            byte[] bData = new byte[4096];
            int iByteReads;
            do {
                try {
                    iByteReads = bluetoothInputStream.read(bData);
                    // A read of zero or fewer bytes sleeps 30 ms before trying again instead of
                    // spinning.
                    if (iByteReads <= 0) {
                        Thread.sleep(30); //减少陷入死循环的概率
                    } else {
                        byte[] data = new byte[iByteReads];
                        System.arraycopy(bData, 0, data, 0, iByteReads);
                        // The data is tagged with whatever device is connected at the moment of
                        // the read.
                        onSppDataNotification(mConnectedDevice, data);
                    }
                } catch (Exception e) {
                    // Any exception, including the one a closed socket causes, ends the loop.
                    JL_Log.e(TAG, "-ReceiveDataThread- have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }
            } while (bluetoothInputStream != null);

            // A read error tears down the whole SPP link, unless that link was already closed and
            // a newer connect has its own socket. Clearing the field afterwards lets
            // startReceiveDataThread create a new thread on the next connect.
            if (mInputStream == bluetoothInputStream) {
                disconnectSPPDevice(null);
            }
            mReceiveDataThread = null;
            JL_Log.i(TAG, "ReceiveDataThread exit");
        }

    }

    /**
     * 实时通过广播监听ACTION_ACL_CONNECTED和ACTION_ACL_DISCONNECTED
     */
    private class BluetoothSerialReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!TextUtils.isEmpty(action) && device != null) {
                    switch (action) {
                        case BluetoothDevice.ACTION_ACL_CONNECTED:
                            JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_CONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));
                            break;
                        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            JL_Log.i(TAG, "BluetoothSerialReceiver: ACTION_ACL_DISCONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(device));

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
