/*
 * Drives the phone side of a link to a device that offers both a BLE data channel and a classic
 * SPP channel, together with its A2DP/HFP audio profiles. connectBtDevice chooses BLE or SPP by
 * device type and arms a 60 s timeout. The superclass link callbacks then run a challenge-response
 * handshake built from native random and encrypted bytes, followed for BLE by an MTU change. A
 * target-info command follows, and its reply decides whether to switch transport, connect the
 * classic profiles or report the link as connected. Every status report goes through
 * notifyConnectionStatus, which also cancels the pending auth, MTU and timeout tasks that are
 * posted on the shared main-thread handler.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.RemoveHistoryDeviceTask;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.DisconnectClassicBluetoothCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.NotifyClassicBluetoothWakeUpCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.command.NotifyPhoneVirtualAddrCmd;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.parameter.NotifyPhoneVirtualAddrParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.tool.DataHandler;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReConnectManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.tool.SpeexHandler;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙操作实现
 *
 * @ClassName: BluetoothOperationImpl
 */
public class BluetoothOperationImpl extends BluetoothBleConnect {
    /**
     * Cap on retries of a BLE notification enable that came back disabled. onBleNotificationStatus
     * tests mBleNotificationCount++ < RETRY_TIMES, so counts 0 to 4 pass, giving five retries. At
     * count 5 the check fails, the counter is reset and the link is dropped.
     */
    private final static int RETRY_TIMES = 5;
    /**
     * Delay in ms before the first auth attempt, and before notifyDeviceCommunicationWay moves a
     * BLE link over to SPP.
     */
    private static final long DEFAULT_DELAY_TIME = 500L;
    /**
     * Gap between auth resends, 10000 / 5 = 2000 ms. The first send is at 500 ms and resends
     * follow at 2500 and 4500 ms. The fourth run, at 6500 ms, exceeds the three-send limit and
     * fails the device if no reply has stopped the task.
     */
    private static final long DELAY_AUTH_WAITING_TIME = 10000L / 5;
    /**
     * 5000 ms. Used both as the wait before a delayed classic-connect failure fires and as the
     * timeout for an MTU change that gets no data-block callback.
     */
    private static final long DELAY_WAITING_TIME = 5000L;
    //SDK管理
    private IBluetoothManager mIBluetoothManager;
    //设备地址管理
    private DeviceAddrManager mDeviceAddrManager;
    //重连管理
    private DeviceReConnectManager mDeviceReConnectManager;
    //设备状态管理
    private DeviceStatusManager mDeviceStatusManager;
    //等待断开的系统已连接经典蓝牙设备
    private List<BluetoothDevice> mSystemDeviceList = new ArrayList<>();
    /**
     * mNeedConnectEdr is the classic device to connect once every other system-connected classic
     * device has been dropped. mDisconnectEdr is the device being dropped right now. A2DP/HFP
     * status 0 for that device moves the drop chain on to its next step.
     */
    private BluetoothDevice mNeedConnectEdr, mDisconnectEdr;
    //未上报的设备
    private BluetoothDevice mNoCallbackDevice;
    //标识是否在请求uuid
    private BluetoothDevice mNeedConnectEdrDevice;
    /**
     * Set together with mNeedConnectEdrDevice when pairing or an SDP UUID fetch has been started.
     * onDeviceUuidsDiscovery acts only when this flag is set and the discovered device matches,
     * and both are cleared before it acts.
     */
    private boolean isRequestUuid;
    //已连接的设备
    private volatile BluetoothDevice mConnectedDevice;
    //需要处理认证的设备
    private AuthBtDeviceTask mAuthBtDeviceTask, mSppAuthBtDeviceTask;
    /**
     * Attempt counter shared by the BLE and SPP auth tasks. Each AuthBtDeviceTask constructor and
     * each start method resets it to 0.
     */
    private int mAuthCount;
    /**
     * Expected reply to the current challenge, computed natively from randomData. The data
     * handlers compare incoming packets to it. It is not cleared when a task stops, so the last
     * computed value stays in place until startCertifying builds a new challenge.
     */
    private byte[] authData;
    /**
     * Current challenge bytes. startCertifying creates them lazily and reuses them for every
     * resend. Stopping or failing an auth task sets them to null, so the next handshake gets a
     * fresh challenge.
     */
    private byte[] randomData;
    //切换连接时被断开的上一个设备
    private BluetoothDevice mLastBtDevice;
    //修改ble设备的MTU值
    private ChangeMtuRunnable mChangeMtuRunnable;
    /**
     * isChangeMtu is true while an MTU request is waiting for its data-block callback. isMtuNotify
     * records that such a callback has already arrived. Both are reset on any BLE status other
     * than 3.
     */
    private boolean isChangeMtu = false;
    /**
     * Set by onBleDataBlockChanged. When it is already true as ChangeMtuRunnable starts, no new
     * MTU request is made and the connect flow goes straight on.
     */
    private boolean isMtuNotify = false;
    //连接超时任务
    private ConnectTimeoutTask mConnectTimeoutTask;
    //删除历史任务
    private RemoveHistoryDeviceTask mRemoveHistoryDeviceTask;
    //取消配对蓝牙设备
    private BluetoothDevice mUnPairBleDevice;
    private BluetoothDevice mUnPairEdrDevice;
    /**
     * Count of notification-enable retries for the current BLE link. It is zeroed when the first
     * enable is posted after service discovery.
     */
    private int mBleNotificationCount;
    //延迟回调连接失败
    private CallbackClassicBluetoothFailed mCallbackClassicBluetoothFailed;
    /**
     * Forwards speech-codec output to the voice-data callback, but only while a device is
     * connected. onAsrStart passes the file path as bytes, onStream passes raw frames, and ASR
     * errors go through this class's onError.
     */
    private SpeexHandler.OnSpeexHandlerListener mOnSpeexHandlerListener = new SpeexHandler.OnSpeexHandlerListener() {

        @Override
        public void onSpeexState(int state) {
        }

        @Override
        public void onAsrStart(String speexPath) {
            // The path string's bytes stand in for voice data here. An empty or null path is
            // dropped.
            if (mConnectedDevice != null && !TextUtils.isEmpty(speexPath)) {
                JL_Log.w(TAG, "-onAsrStart- path : " + speexPath);
                onDeviceVoiceData(mConnectedDevice, speexPath.getBytes());
            }
        }

        @Override
        public void onStream(byte[] data) {
            JL_Log.d(TAG, "-mOnSpeexHandlerListener- onStream : " + (data == null ? 0 : data.length));
            if (mConnectedDevice != null) {
                onDeviceVoiceData(mConnectedDevice, data);
            }
        }

        @Override
        public void onAsrError(BaseError error) {
            // Routed through onError, so an ASR error with subcode 4102 or 12291 would also be
            // matched against pending history-removal and unpair tasks.
            onError(error);
        }
    };

    /**
     * The native library is loaded and nativeInit called before any other setup, because the auth
     * handshake depends on the native challenge and encryption methods. The voice listener is
     * registered on the VoiceManager singleton. The address, reconnect and status managers are
     * shared singletons, and the reconnect manager is given this instance.
     */
    public BluetoothOperationImpl(@NonNull Context context, @NonNull IBluetoothManager iBluetoothManager) {
        super(context);
        mIBluetoothManager = CommonUtil.checkNotNull(iBluetoothManager);
        loadLibrariesOnce(null);
        nativeInit();
        VoiceManager.getInstance().setOnSpeexHandlerListener(mOnSpeexHandlerListener);
        mDeviceAddrManager = DeviceAddrManager.getInstance();
        mDeviceReConnectManager = DeviceReConnectManager.getInstance(this);
        mDeviceStatusManager = DeviceStatusManager.getInstance();
    }

    /**
     * Stops any scan, then removes every pending callback and message on the shared main handler.
     * A null token in removeCallbacksAndMessages clears all of them, including ones posted by
     * other code on the same handler.
     */
    @Override
    protected void finalize() throws Throwable {
        if (isScanning()) {
            stopBLEScan();
            stopDeviceScan();
        }
        CommonUtil.getMainHandler().removeCallbacksAndMessages(null);
        super.finalize();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    /**
     * 快速连接
     */
    @Override
    public boolean fastConnect() {
        boolean result = true;
        if (mConnectedDevice != null) {
            DeviceStatus deviceStatus = mDeviceStatusManager.getDeviceStatus(mConnectedDevice);
            JL_Log.i(TAG, "---fastConnect--- ConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                    + " , deviceStatus : " + deviceStatus);
            if (!mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice) &&
                    !mDeviceStatusManager.isEnterLowPowerMode(mConnectedDevice)) {
                BluetoothDevice mBreDevice = getCacheEdrDevice(mConnectedDevice);
                // mBreDevice may be null here. It is passed on as is, and startConnectEdrDevice
                // then skips rebuilding its drop list.
                if (mBreDevice != null && isConnectedByProfile(mBreDevice) == 2) {
                    notifyConnectionStatus(mConnectedDevice, 4);
                } else {
                    JL_Log.i(TAG, "---fastConnect--- startConnectByBreProfiles : " + BluetoothUtil.printBtDeviceInfo(mBreDevice));
                    startConnectByBreProfiles(mBreDevice);
                }
            }
        } else {
            String cacheDeviceAddr = mDeviceAddrManager.getCacheBleDeviceAddr();
            JL_Log.i(TAG, "---fastConnect--- cacheDeviceAddr : " + cacheDeviceAddr);
            if (!TextUtils.isEmpty(cacheDeviceAddr)) {
                mDeviceReConnectManager.fastConnectTask();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 检查系统已连接的设备，加入重连任务
     */
    @Override
    public void checkBleIsConnected() {
        JL_Log.i(TAG, "-checkBleIsConnected--");
        if (mConnectedDevice == null) {
            List<BluetoothDevice> systemConnectedDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
            JL_Log.i(TAG, "-checkBleIsConnected-- systemConnectedDeviceList size : " + (systemConnectedDeviceList == null ? 0 : systemConnectedDeviceList.size()));
            if (systemConnectedDeviceList != null && systemConnectedDeviceList.size() > 0) {
                List<BluetoothDevice> noHistoryList = new ArrayList<>();
                List<BluetoothDevice> haveHistoryList = new ArrayList<>();

                for (BluetoothDevice device : systemConnectedDeviceList) {
                    if (device != null) {

                        BluetoothDevice historyDevice = BluetoothUtil.findDeviceFromHistoryList(device);
                        JL_Log.i(TAG, "==checkBleIsConnected== historyDevice : " + (historyDevice == null ? "null" : historyDevice.getName()));
                        if (BluetoothUtil.isBleDevice(device)) {
                            if (historyDevice != null) {
                                haveHistoryList.add(device);
                            } else {
                                noHistoryList.add(device);
                            }
                        } else {
                            if (historyDevice != null) {
                                String mCacheBleAddr = mDeviceAddrManager.getDeviceAddr(historyDevice.getAddress());
                                // The mapped address may be missing. The resulting device is
                                // checked for null and for BLE type before it is queued.
                                BluetoothDevice mBleDevice = getRemoteDevice(mCacheBleAddr);
                                JL_Log.i(TAG, "==checkBleIsConnected== cache BleDevice : "
                                        + BluetoothUtil.printBtDeviceInfo(mBleDevice) + " ,isUseBle : " + isUseBle());
                                if (mBleDevice != null && BluetoothUtil.isBleDevice(mBleDevice) && isUseBle()) {
                                    haveHistoryList.add(mBleDevice);
                                }
                            }
                        }
                    }
                }
                if (haveHistoryList.size() > 0) {
                    for (BluetoothDevice device : haveHistoryList) {
                        mDeviceReConnectManager.addBoundDeviceTask(device);
                    }
                }
                if (noHistoryList.size() > 0) {
                    for (BluetoothDevice device : noHistoryList) {
                        mDeviceReConnectManager.addBoundDeviceTask(device);
                    }
                }
                // Starts the bonded-device reconnect over the tasks just queued.
                mDeviceReConnectManager.tryToStartBleBondDeviceRecConnect(false);
            }
        }
    }

    /**
     * 检查手机与设备的连接状态
     */
    @Override
    public void synchronizationBtDeviceStatus() {
        JL_Log.i(TAG, "-synchronizationBtDeviceStatus--");
        if (mConnectedDevice != null) {
            DeviceStatus deviceStatus = mDeviceStatusManager.getDeviceStatus(mConnectedDevice);
            JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- mConnectedDevice :" + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                    + " ,deviceStatus : " + deviceStatus);
            if (!mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice)
                    && !mDeviceStatusManager.isEnterLowPowerMode(mConnectedDevice)) {
                BluetoothDevice mEdrDevice = getCacheEdrDevice(mConnectedDevice);
                int connectEdrRet = isConnectedByProfile(mEdrDevice);
                JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- mEdrDevice : " + mEdrDevice
                        + ", isConnectedByProfile : " + connectEdrRet);
                if (mEdrDevice != null && !BluetoothUtil.isBleDevice(mEdrDevice)
                        && connectEdrRet == 0) {
                    JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- startConnectByBreProfiles ");
                    startConnectByBreProfiles(mEdrDevice);
                }
            }
        } else {
            boolean isConnecting = isConnecting();
            JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- isConnecting : " + isConnecting);
            if (!isConnecting) {
                checkBleIsConnected();
                JL_Log.i(TAG, "-synchronizationBtDeviceStatus-- isNeedReconnect : " + mDeviceReConnectManager.isNeedReconnect());
                if (!mDeviceReConnectManager.isNeedReconnect()) {
                    fastConnect();
                }
            }
        }
    }

    /**
     * 删除历史设备
     */
    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice historyBtDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        if (historyBtDevice != null) {
            List<HistoryBluetoothDevice> mHistoryDeviceList = mDeviceAddrManager.getCacheBleDeviceList();
            int index = mDeviceAddrManager.isContains(mHistoryDeviceList, historyBtDevice.getAddress());
            if (index >= 0) {
                String historyDeviceAddr = historyBtDevice.getAddress();
                String mappedDeviceAddr = mDeviceAddrManager.getDeviceAddr(historyDeviceAddr);
                if (!TextUtils.isEmpty(historyDeviceAddr) && !TextUtils.isEmpty(mappedDeviceAddr)) {
                    BluetoothDevice historyDevice = getRemoteDevice(historyDeviceAddr);
                    BluetoothDevice mappedDevice = getRemoteDevice(mappedDeviceAddr);
                    if (BluetoothUtil.deviceEquals(historyDevice, mConnectedDevice) ||
                            BluetoothUtil.deviceEquals(mappedDevice, mConnectedDevice)) {
                        disconnectBluetoothDevice(mConnectedDevice);
                    }
                    mRemoveHistoryDeviceTask = new RemoveHistoryDeviceTask(historyBtDevice,
                            historyDevice,
                            mappedDevice,
                            callback);
                    JL_Log.i(TAG, "-removeHistoryDevice- mRemoveHistoryDeviceTask : " + mRemoveHistoryDeviceTask.toString());
                    checkRemoveHistoryDeviceTask();
                    return;
                }
            }
        }
        // Clears the task so that later bond-none or error events do not match a removal that
        // never started.
        mRemoveHistoryDeviceTask = null;
        if (callback != null) {
            callback.onError(new BaseError(1, 4113, "removeHistoryDevice failed."));
        }
    }

    /**
     * 连接设备
     */
    @Override
    public void connectBtDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-connectBtDevice-- device : " + BluetoothUtil.printBtDeviceInfo(device));
        if (device == null) {
            JL_Log.w(TAG, "-connectBtDevice- device is null");
            return;
        }
        if (!isBluetoothEnabled()) {
            JL_Log.w(TAG, "-connectBtDevice- isBluetoothEnabled : false.");
            notifyConnectionStatus(device, 1);
            return;
        }
        if (isScanning()) {
            stopBLEScan();
            stopDeviceScan();
        }

        // A repeat request for the device already connecting re-reports status 3 and restarts the
        // 60 s timeout instead of opening a second link.
        if (BluetoothUtil.deviceEquals(getConnectingDevice(), device)) {
            JL_Log.w(TAG, "-connectBtDevice- Connecting");
            notifyConnectionStatus(device, 3);
            startConnectTimeoutTask(device);
            return;
        }

        synchronized (this) {
            if (mConnectedDevice != null) {
                // Same device already connected: status 4 is replayed through the BLE or SPP
                // handler, and its classic profiles are connected if the phone reports them at
                // state 0.
                if (BluetoothUtil.deviceEquals(mConnectedDevice, device)) {
                    JL_Log.w(TAG, "-connectBtDevice- device is connected.");
                    if (BluetoothUtil.isBleDevice(mConnectingDevice)) {
                        onBleConnection(device, 4);
                    } else {
                        onSppStatus(device, 4);
                    }
                    DeviceStatus deviceStatus = mDeviceStatusManager.getDeviceStatus(mConnectedDevice);
                    JL_Log.i(TAG, "-connectBtDevice-- mConnectedDevice :" + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                            + " ,deviceStatus : " + deviceStatus);
                    if (!mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice)
                            && !mDeviceStatusManager.isEnterLowPowerMode(mConnectedDevice)) {
                        BluetoothDevice mEdrDevice = getCacheEdrDevice(mConnectedDevice);
                        int connectEdrRet = isConnectedByProfile(mEdrDevice);
                        JL_Log.i(TAG, "-connectBtDevice-- mEdrDevice : " + mEdrDevice
                                + ", isConnectedByProfile : " + connectEdrRet);
                        if (mEdrDevice != null && !BluetoothUtil.isBleDevice(mEdrDevice)
                                && connectEdrRet == 0) {
                            JL_Log.i(TAG, "-connectBtDevice-- startConnectByBreProfiles ");
                            startConnectByBreProfiles(mEdrDevice);
                        }
                    }
                } else {
                    // The old device is remembered in mLastBtDevice so that onSppStatus and
                    // onBleConnection swallow its coming disconnect status instead of reporting it
                    // as the new attempt failing.
                    JL_Log.w(TAG, "-connectBtDevice- disconnect current device");
                    mLastBtDevice = mConnectedDevice;
                    disconnectBluetoothDevice(mLastBtDevice);
                    setConnectedDevice(null);
                }
            }
            // The connecting device is set before status 3 is reported. A status-3 report does not
            // clear connecting state, so the new attempt stays visible to isConnecting.
            setConnectingDevice(device);

            // Any failure after this point reaches onConnectFailed through ConnectTimeoutTask
            // after 60000 ms, unless a non-3 status report cancels the timeout first.
            notifyConnectionStatus(device, 3);
            startConnectTimeoutTask(device);
            // Only DEVICE_TYPE_LE uses BLE. Classic, dual and unknown types go through SPP, and
            // disconnectBtDevice() drops them the same way.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                JL_Log.w(TAG, "-connect- connectBLEDevice");
                connectBLEDevice(device);
            } else {
                JL_Log.w(TAG, "-connect- startConnectByBreProfiles");
                connectSPPDevice(device);
            }
        }
    }

    /**
     * 断开设备
     */
    @Override
    public void disconnectBtDevice(BluetoothDevice device) {
        JL_Log.i(TAG, "-disconnectBtDevice-- device : " + (device == null ? "null" : device.getName()));

        if (device == null) {
            JL_Log.w(TAG, "----disconnectBtDevice--- device not allow null object.....................");
            return;
        }
        synchronized (this) {
            int type = device.getType();
            // As in connectBtDevice(), only DEVICE_TYPE_LE is disconnected as BLE. For any other
            // type, the mapped BLE link is dropped as well if it is connected.
            if (type == BluetoothDevice.DEVICE_TYPE_LE) {
                disconnectBLEDevice(device);
            } else {
                disconnectSPPDevice(device);
                String mappedAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                // getRemoteDevice may yield null when no mapping exists, and that case is checked
                // on the next line.
                BluetoothDevice mappedBleDevice = getRemoteDevice(mappedAddr);
                if (mappedBleDevice != null && isConnectedBLEDevice(mappedBleDevice)) {
                    disconnectBLEDevice(mappedBleDevice);
                }
            }
        }
    }

    /**
     * 读取Uuid
     *
     * @param device
     * @param uuids
     */
    @Override
    protected void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        super.onDeviceUuidsDiscovery(device, uuids);
        JL_Log.i(TAG, "-onDeviceUuidsDiscovery- isRequestUuid : " + isRequestUuid + ", device : [" + (device == null ? "" : device.getName()) + "]");
        if (isRequestUuid && mNeedConnectEdrDevice != null
                && BluetoothUtil.deviceEquals(mNeedConnectEdrDevice, device)) {
            isRequestUuid = false;
            mNeedConnectEdrDevice = null;

            int ret = isConnectedByProfile(device);
            JL_Log.i(TAG, "check device is connected ? result : " + ret);
            switch (ret) {
                case 0:
                    if (!connectByProfiles(device)) {
                        JL_Log.i(TAG, "-onDeviceUuidsDiscovery- connectByProfiles failed");
                        callbackClassicDeviceConnectFailed(device);
                    }
                    break;
                case 2:
                    if (!isUseBle() && mConnectedDevice == null) {
                        JL_Log.i(TAG, "-onDeviceUuidsDiscovery-  connectSPPDevice");
                        connectSPPDevice(device);
                    }
                    break;
                default:
                    JL_Log.i(TAG, "-onDeviceUuidsDiscovery- don't handler.");
                    break;
            }
        }
    }

    /**
     * A2DP状态
     */
    @Override
    protected void onA2dpStatus(BluetoothDevice device, int status) {
        if (getLastDevice() != null && BluetoothUtil.deviceEquals(getLastDevice(), device)) {
            if (status == 0 && isConnectedByHfp(device) != 2) {
                setLastDevice(null);
            }
            JL_Log.i(TAG, "-onA2dpStatus- getLastDevice : " + getLastDevice());
            return;
        }
        super.onA2dpStatus(device, status);
        //取消断连回调
        stopCallbackClassicDeviceConnectFailed(device);
        JL_Log.i(TAG, "==========onA2dpStatus========= device : " + BluetoothUtil.printBtDeviceInfo(device) + " ,status : " + status);
        if (BluetoothUtil.deviceEquals(mDisconnectEdr, device)) {
            if (status == 0) {
                tryToDisconnectEdr();
            }
            JL_Log.i(TAG, "-onA2dpStatus- tryToDisconnectEdr : " + (mDisconnectEdr == null ? "null" : mDisconnectEdr.getName()));
            return;
        }

        // connectByProfiles is called again so the second profile follows once the first reports
        // connected. This holds only for devices checkIsRecordBtDevice accepts.
        if (status == 2 && checkIsRecordBtDevice(device)) {
            connectByProfiles(device);
        }

        notifyDeviceStatus(device, status);
    }

    /**
     * HFP状态
     */
    @Override
    protected void onHfpStatus(BluetoothDevice device, int status) {
        if (getLastDevice() != null && BluetoothUtil.deviceEquals(getLastDevice(), device)) {
            if (status == 0 && isConnectedByA2dp(device) != 2) {
                setLastDevice(null);
            }
            JL_Log.i(TAG, "-onHfpStatus- getLastDevice : " + getLastDevice());
            return;
        }
        super.onHfpStatus(device, status);
        //取消断连回调
        stopCallbackClassicDeviceConnectFailed(device);
        JL_Log.i(TAG, "==========onHfpStatus========= device : " + BluetoothUtil.printBtDeviceInfo(device) + " ,status : " + status);
        if (BluetoothUtil.deviceEquals(mDisconnectEdr, device)) {
            if (status == 0) {
                tryToDisconnectEdr();
            }
            JL_Log.i(TAG, "-onHfpStatus- tryToDisconnectEdr : " + (mDisconnectEdr == null ? "null" : mDisconnectEdr.getName()));
            return;
        }
        if (status == 2 && checkIsRecordBtDevice(device)) {
            connectByProfiles(device);
        }

        notifyDeviceStatus(device, status);
    }

    @Override
    protected void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
        super.onAdapterStatus(bEnabled, bHasBle);
        JL_Log.w(TAG, "---- onAdapterStatus ------- bEnabled : " + bEnabled + " ,bHasBle : " + bHasBle);
        if (!bEnabled) {
            stopReConnectManagerOp();
            if (mConnectedDevice != null) {
                notifyConnectionStatus(mConnectedDevice, 2);
            } else if (getConnectingDevice() != null) {
                notifyConnectionStatus(getConnectingDevice(), 2);
            }
        } else if (isUseBle()) {
            startBLEScan(5000L);
        }
    }

    @Override
    protected void onSppStatus(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.e(TAG, "-onSppStatus- device is null.");
            return;
        }
        JL_Log.i(TAG, "-onSppStatus- status : " + status);
        // For the device left behind by a switch, status 1 or 2 is swallowed once and the marker
        // is cleared. Any other status for it falls through and is handled normally.
        if (mLastBtDevice != null && BluetoothUtil.deviceEquals(device, mLastBtDevice)) {
            JL_Log.w(TAG, "return spp status is last device.");
            if (status == 2 || status == 1) {
                mLastBtDevice = null;
                return;
            }
        }
        super.onSppStatus(device, status);
        if (3 == status) {
            JL_Log.i(TAG, "-onSppStatus- CONNECTION_CONNECTING ");
        } else if (4 == status || 0 == status) {
            stopAuthBtDevice();
            stopReConnectManagerOp();
            if (4 == status) {
                JL_Log.i(TAG, "-onSppStatus- CONNECTION_CONNECTED");
            } else {
                JL_Log.i(TAG, "-startSppAuthBtDevice- 000");
                startSppAuthBtDevice(device);
            }
        } else {
            //断开ble设备
            if (status == 1 || status == 2) {
                if (mDeviceStatusManager.getDeviceStatus(device) == null) {
                    String mBleAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                    BluetoothDevice mBleDevice = getRemoteDevice(mBleAddr);
                    if (mBleDevice != null && isConnectedBLEDevice(mBleDevice)) {
                        JL_Log.i(TAG, "disconnect ble....because spp disconnect...");
                        disconnectBLEDevice(mBleDevice);
                    }
                }
            }
            notifyConnectionStatus(device, status);
        }
    }

    @Override
    protected void onSppDataNotification(BluetoothDevice device, byte[] data) {
        if (device == null) {
            JL_Log.e(TAG, "-onSppDataNotification- callback device is null. not allow....");
            return;
        }
        super.onSppDataNotification(device, data);
        if (data == null) {
            JL_Log.e(TAG, "-onSppDataNotification- data is null. not allow....");
            return;
        }

        if (!BluetoothUtil.deviceEquals(mConnectedDevice, device)) {
            // Any reply stops the resend task. That also nulls randomData, so a later handshake
            // builds a new challenge while authData keeps the last expected reply.
            stopSppAuthBtDevice();
            byte[] authResource = {0x02, 0x70, 0x61, 0x73, 0x73}; //'p','a','s','s'
            boolean ret = false;
            if (authData != null) {
                JL_Log.w(TAG, "-onSppDataNotification- authData : " + CHexConver.byte2HexStr(authData, authData.length)
                        + "\ndata : " + CHexConver.byte2HexStr(data, data.length));
                if (Arrays.equals(authData, data)) {
                    mDeviceStatusManager.updateDeviceIsAuth(device, true);
                    ret = writeDataToSppDevice(device, authResource);
                } else if (mDeviceStatusManager.isAuthBtDevice(device)
                        && data.length == 17 && data[0] == 0) {
                    authResource = getEncryptedAuthData(data);
                    ret = writeDataToSppDevice(device, authResource);
                } else if (mDeviceStatusManager.isAuthBtDevice(device)
                        && Arrays.equals(authResource, data)) {
                    ret = true;
                    JL_Log.w(TAG, "---onSppDataNotification-- >>> auth ok, handlerSppConnected : " + device.getName());
                    handlerSppConnected(device);
                }
            }
            if (!ret) {
                JL_Log.w(TAG, "---onSppDataNotification-- >>> auth failed, device : " + device.getName());
                callbackConnectFailedAndReason(device, new BaseError(5, 20481, "auth device failed."));
            }
        } else {
            /***************************************************************************************
             *  callback data from device..
             ***************************************************************************************/
            JL_Log.e(TAG, "---onSppDataNotification-- >>> recv data : " + CHexConver.byte2HexStr(data, data.length));
            DataInfo info = new DataInfo();
            info.setType(1);
            info.setRecvData(data);
            DataHandler.getInstance(mIBluetoothManager).addRecvData(info);
        }
    }

    @Override
    protected void onBleConnection(BluetoothDevice device, int status) {
        if (device == null) {
            JL_Log.e(TAG, "-onBleConnection- device is null.");
            return;
        }
        if (mLastBtDevice != null && BluetoothUtil.deviceEquals(device, mLastBtDevice)) {
            JL_Log.w(TAG, "return ble status is last device.");
            if (status == 2 || status == 1) {
                mLastBtDevice = null;
                return;
            }
        }
        super.onBleConnection(device, status);

        if (mDeviceReConnectManager != null && mDeviceReConnectManager.checkIsTaskDevice(device)) {
            JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect status : " + status);
            if (status != 0 && status != 4) {
                if (status != 1 && status != 2) {
                    return;
                }
                JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect ret : false.");
                mDeviceReConnectManager.tryToStartBleBondDeviceRecConnect(false);
                if (!BluetoothUtil.deviceEquals(mConnectedDevice, device)) {
                    return;
                }
                JL_Log.w(TAG, "tryToStartBleBondDeviceRecConnect mConnectedDevice is device.....");
            }
        }
        JL_Log.i(TAG, "onBleConnection status : " + status + ", mConnectedDevice : " + mConnectedDevice
                + " , mConnectingDevice : " + mConnectingDevice + " , device : " + device);
        if (getConnectedSPPDevice() != null) {
            BluetoothDevice sppDevice = getConnectedSPPDevice();
            String mappedAddr = mDeviceAddrManager.getDeviceAddr(sppDevice.getAddress());
            JL_Log.i(TAG, "-onBleConnection- mappedAddr : " + mappedAddr + " ,device : " + device.getAddress());
            // The BLE device is the mapped partner of the active SPP link, so SPP carries the
            // data. A non-connecting status only stops BLE auth.
            if (!TextUtils.isEmpty(mappedAddr)
                    && mappedAddr.equals(device.getAddress())) {
                JL_Log.i(TAG, "-onBleConnection- connect spp, skip ble handler");
                if (status != 3) {
                    stopAuthBtDevice();
                }
                return;
            }
        }

        if (status != 3) {
            isChangeMtu = false;
            isMtuNotify = false;
        }
        switch (status) {
            case 0:
                JL_Log.w(TAG, "-onBleConnection- CONNECTION_OK ");
                // Status 0 is where the GATT flow starts. A failed discovery start is reported as
                // connect failure 8193.
                if (!discoverBLEDeviceServices(device)) {
                    JL_Log.i(TAG, "-onBleConnection- -discoverBLEDeviceServices- ret is failed.");
                    callbackConnectFailedAndReason(device, new BaseError(2, 8193, "discoverBLEDeviceServices is failed."));

                }
                break;
            case 1:
            case 2:
                JL_Log.i(TAG, "Priority : " + mBluetoothOption.getPriority()
                        + ", getConnectedSPPDevice : " + getConnectedSPPDevice() + " , getSppConnectingDevice : " + getSppConnectingDevice());
                // Under BLE priority every drop is reported. Under SPP priority a BLE drop is
                // reported only when no SPP link exists or is pending, so the BLE link closing
                // during a move to SPP stays silent.
                if (isUseBle()) {
                    notifyConnectionStatus(device, status);
                } else {
                    if (getConnectedSPPDevice() == null && getSppConnectingDevice() == null) {
                        notifyConnectionStatus(device, status);
                    }
                }
                break;
            case 3:
                notifyConnectionStatus(device, 3);
                break;
            case 4:
                // Status 4 stops reconnect work only if the device has already passed the
                // handshake.
                boolean isAuth = checkDeviceIsCertify(device);
                if (isAuth) {
                    stopReConnectManagerOp();
                }
                JL_Log.i(TAG, "-onBleConnection- CONNECTION_CONNECTED");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services) {
        super.onBleServiceDiscovery(device, status, services);
        stopChangeMtu();
        boolean bServiceFound = false;
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(BluetoothConstant.UUID_SERVICE)) {
                if (service.getCharacteristic(BluetoothConstant.UUID_WRITE) != null
                        && service.getCharacteristic(BluetoothConstant.UUID_NOTIFICATION) != null) {
                    bServiceFound = true;
                }
            }
        }
        JL_Log.i(TAG, " bServiceFoundy---" + bServiceFound);
        if (!bServiceFound) {
            JL_Log.w(TAG, "onBleServiceDiscovery ---- disconnectBLEDevice -----------");
            disconnectBLEDevice(device);
        } else {
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mBleNotificationCount = 0;
                    boolean ret = enableBLEDeviceNotification(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_NOTIFICATION);

                    JL_Log.i(TAG, " enable notify---" + ret);
                    if (!ret) {
                        disconnectBLEDevice(device);
                    }
                }
            });
        }
    }

    @Override
    protected void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        super.onBleDataBlockChanged(device, block, status);
        JL_Log.i(TAG, "-onBleDataBlockChanged- device : " + (device == null ? "null" : device.getName())
                + ", block : " + block + ", status : " + status + " ,isChangeMtu :" + isChangeMtu);
        if (!isMtuNotify) {
            isMtuNotify = true;
        }
        if (isChangeMtu) {
            isChangeMtu = false;
            stopChangeMtu();
            JL_Log.i(TAG, "-onBleDataBlockChanged- handlerBleConnectedEvent");
            handlerBleConnectedEvent(device);
        }
    }

    @Override
    protected void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean bEnabled) {
        super.onBleNotificationStatus(device, serviceUuid, characteristicUuid, bEnabled);
        JL_Log.i(TAG, "-onBleNotificationStatus- serviceUuid :" + serviceUuid + ", characteristicUuid : "
                + characteristicUuid + " ,bEnabled : " + bEnabled);
        if (!bEnabled) {
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mBleNotificationCount++ < RETRY_TIMES) {
                        boolean ret = enableBLEDeviceNotification(device, BluetoothConstant.UUID_SERVICE, characteristicUuid);
                        if (!ret) {
                            JL_Log.e(TAG, "enable ble notification failed.");
                            disconnectBLEDevice(device);
                        }
                    } else {
                        JL_Log.e(TAG, "retry enable ble notification times over.");
                        mBleNotificationCount = 0;
                        disconnectBLEDevice(device);
                    }
                }
            });
            return;
        }
        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUuid)) {
            boolean isWaitingForUpdate = mDeviceReConnectManager.isWaitingForUpdate();
            boolean isCheckIsReConnectDevice = mDeviceReConnectManager.checkIsReconnectDevice(device);
            JL_Log.i(TAG, "---isNeedOTA-- : " + isWaitingForUpdate + " ,isCheckIsReConnectDevice : " + isCheckIsReConnectDevice);
            if (isWaitingForUpdate && isCheckIsReConnectDevice) {
                startAuthBtDevice(device);
            } else {
                if (isWaitingForUpdate) {
                    onError(new BaseError(0, 0xFF, "cancel waiting for update progress."));
                }
                startAuthBtDevice(device);
            }
        }
    }

    @Override
    public void onBleDataNotification(final BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
        // 处理接收的数据
        if (device == null) {
            JL_Log.e(TAG, "-onBleDataNotification- callback device is null. not allow....");
            return;
        }
        super.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);

        if (data == null) {
            JL_Log.e(TAG, "-onBleDataNotification- data is null. not allow....");
            return;
        }
        if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicsUuid)) {
            stopReConnectManagerOp();
            stopAuthBtDevice();

            JL_Log.d(TAG, " UUID_NOTIFICATION :::: recv data : " + CHexConver.byte2HexStr(data, data.length));
            BluetoothDevice mConnectSppDevice = getConnectedSPPDevice();
            boolean isSppConnected = false;
            if (mConnectSppDevice != null && BluetoothUtil.isMatchDevice(mConnectSppDevice, device)) {
                isSppConnected = true;
            }

            if (isSppConnected) {
                JL_Log.w(TAG, "device spp is connected. skip ble data.");
                return;
            }

            BluetoothDevice mConnectingSppDevice = getSppConnectingDevice();
            boolean isSppConnecting = false;
            if (mConnectingSppDevice != null && BluetoothUtil.isMatchDevice(mConnectingSppDevice, device)) {
                isSppConnecting = true;
            }
            if (isSppConnecting) {
                JL_Log.w(TAG, "device spp is connecting. skip ble data.");
                return;
            }
            if (!BluetoothUtil.deviceEquals(mConnectedDevice, device) ) {
                byte[] authResource = {0x02, 0x70, 0x61, 0x73, 0x73}; //'p','a','s','s'
                int ret = 4100;
                if (authData != null) {
                    JL_Log.w(TAG, "authData : " + CHexConver.byte2HexStr(authData, authData.length)
                            + "\ndata : " + CHexConver.byte2HexStr(data, data.length));
                    // The exact expected reply authenticates the device, and the acknowledgement
                    // is written back. writeDataToBLEDevice returns 0 on success, and any other
                    // result fails the connect below.
                    if (Arrays.equals(authData, data)) {
                        mDeviceStatusManager.updateDeviceIsAuth(device, true);
                        JL_Log.w(TAG, "---onBleDataNotification-- >>> 1111 authResource "
                                + CHexConver.byte2HexStr(authResource, authResource.length));
                        ret = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE,
                                BluetoothConstant.UUID_WRITE, authResource);
                    } else if (checkDeviceIsCertify(device) && data.length == 17 && data[0] == 0) {
                        authResource = getEncryptedAuthData(data);
                        JL_Log.w(TAG, "---onBleDataNotification-- >>> 2222 authResource "
                                + CHexConver.byte2HexStr(authResource, authResource.length));
                        ret = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE,
                                BluetoothConstant.UUID_WRITE, authResource);
                    } else if (checkDeviceIsCertify(device) && Arrays.equals(authResource, data)) {
                        ret = 0;
                        JL_Log.w(TAG, "---onBleDataNotification-- >>> auth ok, startChangeMtu ");
                        startChangeMtu(device);
                    }
                }
                if (ret != 0) {
                    JL_Log.w(TAG, "---onBleDataNotification-- >>> auth failed, device : " + device.getName());
                    callbackConnectFailedAndReason(device, new BaseError(5, 20481, "auth device failed."));
                }
            } else {
                /***************************************************************************************
                 *  callback data from device..
                 ***************************************************************************************/
                JL_Log.w(TAG, "-onBleDataNotification- addRecvData data : ");
                DataInfo info = new DataInfo();
                info.setType(1);
                info.setRecvData(data);
                DataHandler.getInstance(mIBluetoothManager).addRecvData(info);
            }
        }
    }

    @Override
    protected void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
        super.onBtDeviceConnectStatus(device, status);
        if (status == 0) {
            if (device != null && BluetoothUtil.isBleDevice(device)) {
                JL_Log.i(TAG, "-onBtDeviceConnectStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                        + " , mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                        + " , isConnecting : " + isConnecting()
                        + " ,Connected Ble Device : " + getConnectedBLEDevice()
                        + " . Connected Spp Device : " + getConnectedSPPDevice());
            }
        }
    }

    @Override
    protected void onBondStatus(BluetoothDevice device, int status) {
        super.onBondStatus(device, status);
        if (status == BluetoothDevice.BOND_NONE) {
            if (device == null) {
                return;
            }
            if (checkUnBondDeviceIsTaskDevice(device)) {
                JL_Log.i(TAG, "-onBondStatus- device [ " + BluetoothUtil.printBtDeviceInfo(device) + " ] is Task Device.");
                return;
            }
            if (getConnectingDevice() != null && BluetoothUtil.isMatchDevice(getConnectingDevice(), device)) {
                JL_Log.i(TAG, "-onBondStatus- connecting failed..... callback onConnectFailed ....");
                callbackConnectFailedAndReason(device, new BaseError(2, 8198, "bound device failed,"));
            }

            BluetoothDevice mMathDevice = BluetoothUtil.findDeviceFromHistoryList(device);
            JL_Log.i(TAG, "-onBondStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + " ,mMathDevice : " + BluetoothUtil.printBtDeviceInfo(mMathDevice)
                    + " ,isUseBle : " + isUseBle());

            if (mMathDevice != null) {
                syncHistoryBtDeviceRecord();
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    if (!isUseBle()) {
                        String mBleAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                        JL_Log.i(TAG, "-onBondStatus- mBleAddr : " + mBleAddr);
                        if (!TextUtils.isEmpty(mBleAddr)) {
                            BluetoothDevice mBleDevice = getRemoteDevice(mBleAddr);
                            if (mBleDevice != null) {
                                if (isConnectedBLEDevice(mBleDevice)) {
                                    JL_Log.i(TAG, "-onBondStatus- disconnectBLEDevice");
                                    disconnectBLEDevice(mBleDevice);
                                }
                            }
                        }
                    }
                } else if (BluetoothUtil.isBleDevice(device) && isUseBle()) {
                    String mEdrAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                    JL_Log.i(TAG, "-onBondStatus- mEdrAddr : " + mEdrAddr);
                    if (!TextUtils.isEmpty(mEdrAddr)) {
                        BluetoothDevice mEdrDevice = getRemoteDevice(mEdrAddr);
                        if (mEdrDevice != null) {
                            if (isConnectedByProfile(mEdrDevice) == 2) {
                                JL_Log.i(TAG, "-onBondStatus- disconnectByProfiles");
                                disconnectByProfiles(mEdrDevice);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onError(BaseError error) {
        super.onError(error);
        if (error != null) {
            int subError = error.getSubCode();
            if (subError == 4102
                    || subError == 12291) {
                String deviceAddr = error.getMessage();
                if (!TextUtils.isEmpty(deviceAddr)) {
                    if (mRemoveHistoryDeviceTask != null) {
                        BluetoothDevice historyDevice = mRemoveHistoryDeviceTask.getHistoryDevice();
                        BluetoothDevice mappedDevice = mRemoveHistoryDeviceTask.getMappedDevice();
                        if ((historyDevice != null && deviceAddr.equals(historyDevice.getAddress()))
                                || (mappedDevice != null && deviceAddr.equals(mappedDevice.getAddress()))) {
                            if (4102 == subError) {
                                HistoryBluetoothDevice mHistoryBluetoothDevice = mRemoveHistoryDeviceTask.getHistoryBluetoothDevice();
                                if (mHistoryBluetoothDevice != null) {
                                    List<HistoryBluetoothDevice> mDeteleList = new ArrayList<>();
                                    mDeteleList.add(mHistoryBluetoothDevice);
                                    removeHistoryRecord(mDeteleList);
                                }
                                JL_Log.i(TAG, "-onError- Un-Pair Bluetooth Device failed. But the record is still deleted.");
                                IActionCallback<HistoryBluetoothDevice> callback = mRemoveHistoryDeviceTask.getCallback();
                                if (callback != null) {
                                    callback.onSuccess(mHistoryBluetoothDevice);
                                }
                                if (BluetoothUtil.deviceEquals(historyDevice, mConnectedDevice) ||
                                        BluetoothUtil.deviceEquals(mappedDevice, mConnectedDevice)) {
                                    disconnectBluetoothDevice(mConnectedDevice);
                                }
                            } else {
                                IActionCallback<HistoryBluetoothDevice> callback = mRemoveHistoryDeviceTask.getCallback();
                                if (callback != null) {
                                    error.setMessage("pairing callback timeout.");
                                    callback.onError(error);
                                }
                            }
                            mRemoveHistoryDeviceTask = null;
                        }
                    }

                    if (mUnPairBleDevice != null) {
                        if (deviceAddr.equals(mUnPairBleDevice.getAddress())) {
                            JL_Log.i(TAG, "-onError- mUnPairBleDevice un-pair failed.");
                            mUnPairBleDevice = null;
                        }
                    }
                    if (mUnPairEdrDevice != null) {
                        if (deviceAddr.equals(mUnPairEdrDevice.getAddress())) {
                            JL_Log.i(TAG, "-onError- mUnPairEdrDevice un-pair failed.");
                            mUnPairEdrDevice = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int startCertifying(BluetoothDevice device) {
        if (randomData == null) {
            randomData = getRandomAuthData();
            authData = getEncryptedAuthData(randomData);
        }
        JL_Log.w(TAG, "-startCertifying- authData : "
                + CHexConver.byte2HexStr(randomData, randomData.length));
        int ret;
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            ret = writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE,
                    BluetoothConstant.UUID_WRITE, randomData);
        } else {
            if (writeDataToSppDevice(device, randomData)) {
                ret = 0;
            } else {
                ret = 12294;
            }
        }
        JL_Log.w(TAG, "-startCertifying- ret : " + ret);
        return ret;
    }

    @Override
    public boolean checkDeviceIsCertify(BluetoothDevice device) {
        return mDeviceStatusManager.isAuthBtDevice(device);
    }

    @Override
    public void startConnectByBreProfiles(BluetoothDevice edrDevice) {
        JL_Log.w(TAG, "-startConnectByBreProfiles- edrDevice : " + (edrDevice == null ? "null" : edrDevice.getName()));
        startConnectEdrDevice(edrDevice);
    }

    @Override
    public void syncHistoryBtDeviceRecord() {
        if (!isBluetoothEnabled()) {
            JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bluetooth close.");
            return;
        }
        List<BluetoothDevice> mBoundList = getPairedDevices();
        List<HistoryBluetoothDevice> mHistoryDeviceList = mDeviceAddrManager.getCacheBleDeviceList();
        JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bound list size : " + (mBoundList == null ? 0 : mBoundList.size())
                + ",history list size : " + (mHistoryDeviceList == null ? 0 : mHistoryDeviceList.size()));
        if (mBoundList != null && mHistoryDeviceList != null) {
            List<HistoryBluetoothDevice> mDeleteList = new ArrayList<>();
            for (HistoryBluetoothDevice historyBluetoothDevice : mHistoryDeviceList) {
                if (historyBluetoothDevice == null) {
                    continue;
                }
                String mCacheAddr = historyBluetoothDevice.getAddress();
                String mMappedAddr = mDeviceAddrManager.getDeviceAddr(mCacheAddr);
                JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- historyBluetoothDevice : " + historyBluetoothDevice
                        + " ,mMappedAddr ： " + mMappedAddr);
                HistoryBluetoothDevice mDeleteDevice = historyBluetoothDevice;
                for (BluetoothDevice bondDevice : mBoundList) {
                    if (bondDevice == null) {
                        continue;
                    }
                    JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- bondDevice : " + bondDevice);
                    String boundAddr = bondDevice.getAddress();

                    if (boundAddr.equals(mCacheAddr)) {
                        mDeleteDevice = null;
                        break;
                    }

                    if (boundAddr.equals(mMappedAddr)) {
                        mDeleteDevice = null;
                        break;
                    }
                }
                if (mDeleteDevice != null) {
                    JL_Log.i(TAG, "-syncHistoryBtDeviceRecord- mDeleteDevice : " + mDeleteDevice);
                    mDeleteList.add(mDeleteDevice);
                }
            }
            removeHistoryRecord(mDeleteList);
        }
    }

    /**
     * 是否正在连接
     */
    @Override
    public boolean isConnecting() {
        return (mConnectingDevice != null || isBleConnecting() || isSppConnecting());
    }

    /**
     * For status 2, a pending UUID request for the device is cleared. If the connected device
     * matches and both A2DP and HFP report 2, status 0 is reported, but only when the connected
     * device's transport matches the priority. checkNeedReConnection then runs. For status 0 with
     * both profiles at 0, onConnectFailed runs if the device was being connected, or is connected
     * and not in low-power or upgrade mode.
     */
    private void notifyDeviceStatus(BluetoothDevice device, int status) {
        JL_Log.i(TAG, "-notifyDeviceStatus- device : " + BluetoothUtil.printBtDeviceInfo(device)
                + "\n, status : " + status
                + ", isConnecting : " + isConnecting()
                + ", mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                + ", mNeedConnectEdrDevice : " + mNeedConnectEdrDevice
                + ", isRequestUuid : " + isRequestUuid
                + "\n, deviceStatus : " + mDeviceStatusManager.getDeviceStatus(mConnectedDevice));

        if (status == 2) {
            if (mNeedConnectEdrDevice != null && BluetoothUtil.deviceEquals(mNeedConnectEdrDevice, device)) {
                isRequestUuid = false;
                mNeedConnectEdrDevice = null;
            }
            //连接完回调onConnection
            if (mConnectedDevice != null &&
                    BluetoothUtil.isMatchDevice(mConnectedDevice, device)) {
                boolean isConnectA2dp = (2 == isConnectedByA2dp(device)),
                        isConnectHfp = (2 == isConnectedByHfp(device));

                JL_Log.i(TAG, "-notifyDeviceStatus- isConnectA2dp : " + isConnectA2dp
                        + " ,isConnectHfp : " + isConnectHfp);
                if (isConnectA2dp && isConnectHfp) {
                    if (isUseBle()) {
                        if (BluetoothUtil.isBleDevice(mConnectedDevice)) {
                            notifyConnectionStatus(mConnectedDevice, 0);
                        }
                    } else {
                        if (!BluetoothUtil.isBleDevice(mConnectedDevice)) {
                            notifyConnectionStatus(mConnectedDevice, 0);
                        }
                    }
                }
            }
            //设备能否重连
            checkNeedReConnection(device, status);
        } else if (status == 0) {
            if (mNeedConnectEdrDevice != null && BluetoothUtil.deviceEquals(mNeedConnectEdrDevice, device)) {
                isRequestUuid = false;
                mNeedConnectEdrDevice = null;
            }
            int deviceA2dpStatus = isConnectedByA2dp(device),
                    deviceHfpStatus = isConnectedByHfp(device);
            JL_Log.i(TAG, "-notifyDeviceStatus- deviceA2dpStatus : " + deviceA2dpStatus + " ,deviceHfpStatus : " + deviceHfpStatus);

            if (deviceA2dpStatus == 0
                    && deviceHfpStatus == 0
                    && ((mConnectedDevice == null && BluetoothUtil.deviceEquals(getConnectingDevice(), device))
                    || (getConnectingDevice() != null && BluetoothUtil.isMatchDevice(getConnectingDevice(), device))
                    || (mConnectedDevice != null && BluetoothUtil.isMatchDevice(mConnectedDevice, device)
                    && !mDeviceStatusManager.isEnterLowPowerMode(mConnectedDevice)
                    && !mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice)))) {
                JL_Log.i(TAG, "-notifyDeviceStatus- onConnectFailed ....");
                onConnectFailed(device);
            }
        }
    }

    //经典蓝牙连接完 检查是否需要切换双蓝或者BLE
    private void checkNeedReConnection(final BluetoothDevice device, int status) {
        // Runs after both profiles are connected. Under BLE priority, when idle or connected over
        // classic to this device, it connects the mapped BLE device. If the mapped address is not
        // BLE, it is cached instead and a fast reconnect is queued. Under SPP priority, when idle
        // or mid-switch from BLE, it opens SPP to this device if one is mapped and not already
        // open.
        if (device == null) {
            JL_Log.e(TAG, "-checkNeedReConnection- device is null.");
            return;
        }
        if (status == 2) {
            boolean isConnectA2dp = (2 == isConnectedByA2dp(device)),
                    isConnectHfp = (2 == isConnectedByHfp(device));

            JL_Log.i(TAG, "-checkNeedReConnection- device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", Priority : " + mBluetoothOption.getPriority()
                    + ", mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice)
                    + ", isConnecting : " + isConnecting() + " ,isConnectA2dp : " + isConnectA2dp
                    + " ,isConnectHfp : " + isConnectHfp);

            if (isConnectA2dp && isConnectHfp) {
                if (isUseBle()) {
                    if ((mConnectedDevice == null && !isConnecting())
                            || (!isConnecting() && mConnectedDevice != null
                            && !BluetoothUtil.isBleDevice(mConnectingDevice)
                            && BluetoothUtil.isMatchDevice(mConnectedDevice, device))) {
                        String mMappedBleAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                        JL_Log.w(TAG, "--checkNeedReConnection-- mMappedBleAddr : " + mMappedBleAddr);
                        if (!TextUtils.isEmpty(mMappedBleAddr)) {
                            BluetoothDevice mBleDevice = getRemoteDevice(mMappedBleAddr);
                            JL_Log.w(TAG, "-checkNeedReConnection- mBleDevice : " + (mBleDevice == null ? "null" : mBleDevice.getName()));
                            if (mBleDevice != null && BluetoothUtil.isBleDevice(mBleDevice)) {
                                JL_Log.w(TAG, "-checkNeedReConnection- check need connectBtDevice ............");
                                // Connected and connecting state is cleared first so that
                                // connectBtDevice neither sees the device as already connected nor
                                // as connecting.
                                if (mConnectedDevice == null || !BluetoothUtil.isBleDevice(mConnectedDevice)) {
                                    if (mConnectedDevice != null) {
                                        setConnectedDevice(null);
                                    }
                                    setConnectingDevice(null);
                                    JL_Log.w(TAG, "-checkNeedReConnection- connectBtDevice ............");
                                    connectBtDevice(mBleDevice);
                                }
                            } else {
                                // A mapped address that does not resolve to a BLE device replaces
                                // the cached address and is handed to the reconnect manager.
                                mDeviceAddrManager.removeCacheBluetoothDeviceAddr();
                                mDeviceAddrManager.saveBleAddress(mMappedBleAddr);
                                mDeviceReConnectManager.fastConnectTask();
                            }
                        }
                    }
                } else {
                    if ((mConnectedDevice == null && !isConnecting())
                            || (isConnecting() && mConnectedDevice != null
                            && BluetoothUtil.isBleDevice(mConnectingDevice)
                            && BluetoothUtil.isMatchDevice(mConnectedDevice, device))) {
                        String mMappedAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                        JL_Log.w(TAG, "---- getConnectedSPPDevice()-----------" + getConnectedSPPDevice() + " ,mMappedAddr : " + mMappedAddr);
                        // SPP is opened only when it is not already on this device, a mapped
                        // address exists and the current link, if any, is BLE.
                        if (!BluetoothUtil.deviceEquals(getConnectedSPPDevice(), device)
                                && !TextUtils.isEmpty(mMappedAddr)
                                && (mConnectedDevice == null || BluetoothUtil.isBleDevice(mConnectedDevice))) {
                            if (mConnectedDevice != null) {
                                setConnectedDevice(null);
                            }
                            JL_Log.w(TAG, "-checkNeedReConnection- connectSPPDevice .......");
                            setConnectingDevice(device);
                            connectSPPDevice(device);
                        }
                    }
                }
            }
        }
    }

    /**
     * The device is marked connected before the target-info command is sent. The reply then
     * decides whether the link is reported, switched to SPP or followed by a classic connect.
     */
    private void handlerBleConnectedEvent(BluetoothDevice device) {
        if (device == null) {
            JL_Log.e(TAG, "-handlerBleConnectedEvent- device is null.");
            return;
        }
        JL_Log.i(TAG, "-handlerBleConnectedEvent- device : " + BluetoothUtil.printBtDeviceInfo(device));

        setConnectedDevice(device);
        getDeviceInfoWithConnection(device);
    }

    /**
     * 发送CMD_TARGET_INFO命令，获取目标信息
     *
     * @param connectedDevice
     */
    private void getDeviceInfoWithConnection(@NonNull final BluetoothDevice connectedDevice) {
        // Asks for target info with a 12 s timeout. A mandatory-upgrade flag of 1 sets the max MTU
        // to 516 and, once, moves BLE priority to 1 while caching the old value. Because that
        // leaves isUseBle false, a BLE device then goes to bleChangeSpp, unless the switch was
        // already made for upgrade. Otherwise OTA flags reset, priority is restored and
        // handlerDeviceTargetInfo runs. Bad replies fail with 12292, send errors with 12290.
        mIBluetoothManager.sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 12000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase cmd) {
                        TargetInfoResponse targetInfo = ((GetTargetInfoCmd) cmd).getResponse();
                        JL_Log.w(TAG, "-getDeviceInfoWithConnection- targetInfo : " + targetInfo);
                        if (cmd.getStatus() == 0 && targetInfo != null) {
                            mDeviceStatusManager.updateDeviceTargetInfo(connectedDevice, targetInfo);
                            boolean isMandatoryUpgrade = targetInfo.getMandatoryUpgradeFlag() == 1;
                            if (isMandatoryUpgrade) {
                                //升级流程
                                JL_Log.w(TAG, "->>>> GetTargetInfoCmd >>>> Priority : " + mBluetoothOption.getPriority());
                                ParseHelper.setMaxCommunicationMtu(516);
                                if (!mDeviceAddrManager.isChangeBleForUpgrade() && isUseBle()) {
                                    mDeviceAddrManager.setCacheBluetoothPriority(mBluetoothOption.getPriority());
                                    mBluetoothOption.setPriority(1);
                                }
                                if (isUseBle() && BluetoothUtil.isBleDevice(connectedDevice)) {
                                    notifyConnectionStatus(connectedDevice, 0);
                                } else if (BluetoothUtil.isBleDevice(connectedDevice)) {
                                    bleChangeSpp(connectedDevice, targetInfo);
                                } else {
                                    notifyConnectionStatus(connectedDevice, 0);
                                }
                            } else {
                                //非升级流程
                                resetOTAFlag();
                                recoveryBluetoothPriority();
                                handlerDeviceTargetInfo(connectedDevice, targetInfo);
                            }
                        } else {
                            JL_Log.w(TAG, "-getDeviceInfoWithConnection- response error  " + targetInfo);
                            callbackConnectFailedAndReason(connectedDevice, new BaseError(3, 12292, "response is error."));
                        }
                    }

                    @Override
                    public void onErrCode(BaseError error) {
                        JL_Log.i(TAG, "-getDeviceInfoWithConnection- =onErrCode= error : " + error);
                        callbackConnectFailedAndReason(connectedDevice, new BaseError(3, 12290, "send cmd failed."));
                    }
                });
    }

    /**
     * 经典蓝牙连接回调
     *
     * @param breDevice
     * @param status
     */
    private void onClassicBluetoothStatusCallBack(BluetoothDevice breDevice, int status) {
        // A null device is only logged. Otherwise a synthetic status is fed to the HFP and A2DP
        // handlers for whichever of those profiles the device offers. A device offering neither
        // fails with 4104, reported against the connecting device, else the connected one, else
        // this device.
        if (breDevice == null) {
            JL_Log.w(TAG, "-onClassicBluetoothStatusCallBack- breDevice is null ....");
        } else {
            JL_Log.i(TAG, "-onClassicBluetoothStatusCallBack- device : " + breDevice.getName() + ", status : " + status);
            if (deviceHasHfp(breDevice)) {
                onHfpStatus(breDevice, status);
            }
            if (deviceHasA2dp(breDevice)) {
                onA2dpStatus(breDevice, status);
            }
            if (!deviceHasA2dp(breDevice) && !deviceHasHfp(breDevice)) {
                //此为经典蓝牙连接失败
                BluetoothDevice mNotifyDevice;
                if (isConnecting()) {
                    mNotifyDevice = getConnectingDevice();
                } else if (mConnectedDevice != null) {
                    mNotifyDevice = mConnectedDevice;
                } else {
                    mNotifyDevice = breDevice;
                }
                callbackConnectFailedAndReason(mNotifyDevice, new BaseError(1, 4104, "Connect edr failed."));
            }
        }
    }

    /**
     * 设置连接密匹钥信息
     */
    public int setDeviceConnectionLinkKey(byte[] key) {
        // Hands the key to the native layer and returns its result unchanged.
        return setLinkKey(key);
    }

    /**
     * 发送命令，通知设备通信方式
     */
    private void notifyDeviceCommunicationWay(final BluetoothDevice device, final String mEdrAddr, final boolean isMandatoryUpdate) {
        // Returns with no callback when the device is null or the classic address is empty. It
        // sends the current priority with a 2 s timeout. Success changes nothing further here
        // under BLE priority. Under SPP priority the outcome depends on the mandatory flag and on
        // whether the link is BLE or classic. A non-zero status fails with 12292 and a send error
        // with 12290.
        if (device == null || TextUtils.isEmpty(mEdrAddr)) return;
        NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(mBluetoothOption.getPriority());
        NotifyCommunicationWayCmd notifyCommunicationWayCmd = new NotifyCommunicationWayCmd(param);
        mIBluetoothManager.sendCommandAsync(notifyCommunicationWayCmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if (cmd.getStatus() == 0) {
                    JL_Log.i(TAG, "-notifyDeviceCommunicationWay- isUseBle : " + isUseBle()
                            + " :>:>:> isMandatoryUpdate : " + isMandatoryUpdate);
                    if (!isUseBle()) {
                        if (isMandatoryUpdate) {
                            // Mandatory update over BLE: after 500 ms the connected device is
                            // cleared, and the reconnect manager targets the classic address in
                            // waiting-for-update mode.
                            if (BluetoothUtil.isBleDevice(device)) {
                                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JL_Log.w(TAG, "-notifyDeviceCommunicationWay- re-connect spp to upgrade.");
                                        setConnectedDevice(null);
                                        mDeviceReConnectManager.setReconnectAddress(mEdrAddr);
                                        mDeviceReConnectManager.setWaitingForUpdate(true);
                                        mDeviceReConnectManager.otaFastConnectTask();
                                    }
                                }, DEFAULT_DELAY_TIME);
                            } else {
                                setConnectedDevice(device);
                                notifyConnectionStatus(device, 0);
                            }
                        } else {
                            // Normal BLE-to-SPP move: after 500 ms, SPP is opened to the classic
                            // address with that device as the connecting one.
                            if (BluetoothUtil.isBleDevice(device)) {
                                CommonUtil.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JL_Log.w(TAG, "-notifyDeviceCommunicationWay- connect spp, reset mConnectedDevice.");
                                        setConnectedDevice(null);
                                        setConnectingDevice(getRemoteDevice(mEdrAddr));
                                        connectSPPDevice(mConnectingDevice);
                                    }
                                }, DEFAULT_DELAY_TIME);
                            } else {
                                //spp
                                onSppStatus(device, 0);
                            }
                        }
                    }
                } else {
                    JL_Log.i(TAG, "-notifyDeviceCommunicationWay- status : " + cmd.getStatus());
                    callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
                callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));

            }
        });
    }

    /**
     * BLE 唤醒经典蓝牙
     */
    private void wakeupClassicBluetooth(final BluetoothDevice device, final TargetInfoResponse response) {
        // Returns silently on null input. It asks the device to wake its classic side with a 2 s
        // timeout. On success under SPP priority it follows with notifyDeviceCommunicationWay
        // using the reported classic address. Failures are reported as 12292 or 12290.
        if (device == null || response == null) return;
        NotifyClassicBluetoothWakeUpCmd notifyClassicBluetoothWakeUpCmd = new NotifyClassicBluetoothWakeUpCmd();
        mIBluetoothManager.sendCommandAsync(notifyClassicBluetoothWakeUpCmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                JL_Log.i(TAG, "-wakeupClassicBluetooth- status : " + cmd.getStatus()
                        + ", isUseBle : " + isUseBle());
                if (cmd.getStatus() == 0) {
                    if (!isUseBle()) {
                        //发送经典蓝牙地址
                        notifyDeviceCommunicationWay(device, response.getEdrAddr(), false);
                    }
                } else {
                    JL_Log.i(TAG, "-wakeupClassicBluetooth- response failed. status : " + cmd.getStatus());
                    callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.w(TAG, "-wakeupClassicBluetooth- onErrCode >>>>> " + error);
                callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));

            }
        });
    }

    /**
     * 断开经典蓝牙设备，并重新尝试连接
     */
    private void disconnectClassicBluetoothDeviceAndReconnect(final BluetoothDevice device) {
        // Asks the device to drop its classic link. On success, after 1000 ms, BLE priority
        // reconnects the cached classic device's profiles, while SPP priority announces the
        // transport. With no cached classic device the address is empty and that call returns
        // without reporting. A refusal fails with 8197.
        JL_Log.i(TAG, "------disconnectClassicBluetoothDeviceAndReconnect------------- " + " : " + BluetoothUtil.printBtDeviceInfo(device));
        DisconnectClassicBluetoothCmd cmd = new DisconnectClassicBluetoothCmd();
        mIBluetoothManager.sendCommandAsync(cmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                JL_Log.i(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- status : " + cmd.getStatus());
                if (cmd.getStatus() == 0) {
                    CommonUtil.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothDevice mEdrDevice = getCacheEdrDevice(device);
                            if (isUseBle()) {
                                JL_Log.i(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- startConnectByBreProfiles");
                                startConnectByBreProfiles(mEdrDevice);
                            } else {
                                JL_Log.w(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- notifyDeviceCommunicationWay...");
                                notifyDeviceCommunicationWay(device, mEdrDevice == null ? "" : mEdrDevice.getAddress(), false);
                            }
                        }
                    }, 1000);
                } else {
                    JL_Log.i(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " + cmd.getStatus());
                    callbackConnectFailedAndReason(device, new BaseError(2, 8197, "classic bluetooth is connected."));
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.w(TAG, "-disconnectClassicBluetoothDeviceAndReconnect- error : " + error);
                callbackConnectFailedAndReason(device, new BaseError(3, 12290, "send cmd failed."));

            }
        });
    }

    /**
     * 通知连接状态
     *
     * @param device
     * @param status
     */
    private void notifyConnectionStatus(BluetoothDevice device, int status) {
        // Every status except 3 clears connecting state, unpair markers, both auth tasks, the MTU
        // task and the timeout. Statuses 0 and 4 save the device address as the cached one.
        // Statuses 1 and 2 release DataHandler, drop status records for the device, the connected
        // device and the mapped device, restore priority and clear the connected device. Listeners
        // then hear of it unless the device is mNoCallbackDevice.
        JL_Log.i(TAG, "-notifyConnectionStatus- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);

        if (status != 3) {
            setConnectingDevice(null);
            mUnPairEdrDevice = null;
            mUnPairBleDevice = null;
            setConnectingBleDevice(null);
            setConnectingSppDevice(null);
            stopAuthBtDevice();
            stopSppAuthBtDevice();
            stopChangeMtu();
            stopConnectTimeoutTask();

            if (status == 0
                    || status == 4) {
                JL_Log.i(TAG, "-notifyConnectionStatus- handler connected event.");
                mDeviceAddrManager.saveBluetoothDeviceAddr(device);
                mDeviceAddrManager.saveCacheBleDeviceAddr(device);
                mNeedConnectEdr = null;
                mDisconnectEdr = null;
            } else if (status == 1
                    || status == 2) {
                JL_Log.w(TAG, "-notifyConnectionStatus- handler disconnect event.");
                DataHandler.getInstance(mIBluetoothManager).release();
                mDeviceStatusManager.removeDeviceStatus(device);
                if (mConnectedDevice != null) {
                    mDeviceStatusManager.removeDeviceStatus(mConnectedDevice);
                }
                String mMappedAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
                if (!TextUtils.isEmpty(mMappedAddr)) {
                    BluetoothDevice mMappedDevice = getRemoteDevice(mMappedAddr);
                    if (mMappedDevice != null) {
                        mDeviceStatusManager.removeDeviceStatus(mMappedDevice);
                    }
                }
                recoveryBluetoothPriority();
                mNeedConnectEdr = null;
                mDisconnectEdr = null;
                setConnectedDevice(null);
            }
        }

        // Statuses for the silenced device never reach listeners. Status 1 or 2 ends the silence
        // and any other status is dropped.
        if (BluetoothUtil.deviceEquals(mNoCallbackDevice, device)) {
            if (status == 1
                    || status == 2) {
                mNoCallbackDevice = null;
            }
        } else {
            onConnection(device, status);
        }
    }

    /**
     * 连接失败
     *
     * @param device
     */
    private void onConnectFailed(BluetoothDevice device) {
        // Status 1 is reported first, which clears connecting and connected state, so the
        // disconnect that follows is not treated as an attempt still in progress.
        JL_Log.i(TAG, "-onConnectFailed- device : " + BluetoothUtil.printBtDeviceInfo(device));

        notifyConnectionStatus(device, 1);
        disconnectBtDevice(device);
    }

    /**
     * ble通信更换spp通信
     *
     * @param response
     */
    private void bleChangeSpp(final BluetoothDevice device, TargetInfoResponse response) {
        // Stores the BLE-to-classic mapping, the low-power flag (current function 22) and the
        // target info. It then announces the transport with the mandatory flag set, which starts
        // the delayed move of the upgrade onto SPP. A null reply fails with 12292.
        if (response != null) {
            String edrAddr = response.getEdrAddr();
            mDeviceAddrManager.putDeviceAddr(device.getAddress(), edrAddr);
            boolean isLowPower = response.getCurFunction() == 22;
            mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(device, isLowPower);
            mDeviceStatusManager.updateDeviceTargetInfo(device, response);
            JL_Log.i(TAG, "-bleChangeSpp- isEnterLowPower : " + isLowPower);
            notifyDeviceCommunicationWay(device, edrAddr, true);
        } else {
            JL_Log.w(TAG, "bleChangeSpp ->>>> spp response error.");
            callbackConnectFailedAndReason(device, new BaseError(3, 12292, "response is error."));
        }
    }

    /**
     * 延迟回调经典蓝牙连接失败
     *
     * @param device
     */
    private void callbackClassicDeviceConnectFailed(BluetoothDevice device) {
        // Only one delayed failure is pending at a time, so arming a new one cancels the previous.
        // After 5000 ms it feeds status 0 to the classic profile handlers unless a profile
        // callback for the same device cancels it first.
        CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
        mCallbackClassicBluetoothFailed = new CallbackClassicBluetoothFailed(device);
        CommonUtil.getMainHandler().postDelayed(mCallbackClassicBluetoothFailed, DELAY_WAITING_TIME);
    }

    /**
     * 停止经典蓝牙连接失败
     *
     * @param device
     */
    private void stopCallbackClassicDeviceConnectFailed(BluetoothDevice device) {
        // Cancels the delayed failure only when it belongs to this device. Callbacks from other
        // devices leave it armed.
        if (mCallbackClassicBluetoothFailed != null &&
                BluetoothUtil.deviceEquals(device, mCallbackClassicBluetoothFailed.mDevice)) {
            CommonUtil.getMainHandler().removeCallbacks(mCallbackClassicBluetoothFailed);
            mCallbackClassicBluetoothFailed = null;
        }
    }

    /**
     * spp连接上
     *
     * @param device
     */
    private void handlerSppConnected(final BluetoothDevice device) {
        // The device becomes connected. If target info was already stored for it, that info is
        // reused: a mandatory upgrade reports status 0 at once, and otherwise the stored info is
        // processed. Without stored info a fresh target-info request is sent.
        if (device == null) {
            JL_Log.e(TAG, "-handlerSppConnected- device is null.");
            return;
        }
        JL_Log.i(TAG, "-handlerSppConnected- device : " + BluetoothUtil.printBtDeviceInfo(device));
        setConnectedDevice(device);
        DeviceStatus deviceStatus = mDeviceStatusManager.getDeviceStatus(device);
        if (deviceStatus != null && deviceStatus.getTargetInfo() != null) {
            if (mDeviceStatusManager.isMandatoryUpgrade(device)) {
                notifyConnectionStatus(device, 0);
            } else {
                final TargetInfoResponse targetInfo = deviceStatus.getTargetInfo();
                JL_Log.i(TAG, "-handlerSppConnected- =handlerDeviceTargetInfo= " + targetInfo);
                handlerDeviceTargetInfo(device, targetInfo);
            }
        } else {
            getDeviceInfoWithConnection(device);
        }
    }

    /**
     * 开始校验设备
     *
     * @param device
     */
    private void startAuthBtDevice(BluetoothDevice device) {
        // The auth flag is reset so that the device must pass the handshake again. The attempt
        // counter is reset, and the first challenge is sent after 500 ms.
        JL_Log.w(TAG, "-startAuthBtDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        mDeviceStatusManager.updateDeviceIsAuth(device, false);
        mAuthCount = 0;
        mAuthBtDeviceTask = new AuthBtDeviceTask(device);
        CommonUtil.getMainHandler().removeCallbacks(mAuthBtDeviceTask);
        CommonUtil.getMainHandler().postDelayed(mAuthBtDeviceTask, DEFAULT_DELAY_TIME);
    }

    /**
     * 停止校验设备
     */
    private void stopAuthBtDevice() {
        // Does nothing unless a BLE task exists. Nulling randomData makes the next handshake use a
        // new challenge.
        if (mAuthBtDeviceTask != null) {
            JL_Log.i(TAG, "-stopAuthBtDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(mAuthBtDeviceTask);
            randomData = null;
            mAuthBtDeviceTask = null;
        }
    }

    /**
     * 开始校验设备
     *
     * @param device
     */
    private void startSppAuthBtDevice(BluetoothDevice device) {
        // SPP twin of startAuthBtDevice. It shares the attempt counter and challenge with the BLE
        // task.
        JL_Log.w(TAG, "-startSppAuthBtDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        mDeviceStatusManager.updateDeviceIsAuth(device, false);
        mAuthCount = 0;
        mSppAuthBtDeviceTask = new AuthBtDeviceTask(device);
        CommonUtil.getMainHandler().removeCallbacks(mSppAuthBtDeviceTask);
        CommonUtil.getMainHandler().postDelayed(mSppAuthBtDeviceTask, DEFAULT_DELAY_TIME);
    }

    /**
     * 停止校验设备
     */
    private void stopSppAuthBtDevice() {
        // SPP twin of stopAuthBtDevice, clearing the shared challenge the same way.
        if (mSppAuthBtDeviceTask != null) {
            JL_Log.i(TAG, "-stopSppAuthBtDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(mSppAuthBtDeviceTask);
            randomData = null;
            mSppAuthBtDeviceTask = null;
        }
    }

    /**
     * 修改连接MTU值
     */
    private void startChangeMtu(BluetoothDevice device) {
        // Stage 0 of ChangeMtuRunnable runs 50 ms later.
        mChangeMtuRunnable = new ChangeMtuRunnable(device);
        CommonUtil.getMainHandler().removeCallbacks(mChangeMtuRunnable);
        CommonUtil.getMainHandler().postDelayed(mChangeMtuRunnable, 50);
    }

    /**
     * 停止修改连接MTU
     */
    private void stopChangeMtu() {
        // Clearing the field keeps a later stage-0 run from rescheduling through a stale
        // reference.
        if (mChangeMtuRunnable != null) {
            CommonUtil.getMainHandler().removeCallbacks(mChangeMtuRunnable);
            mChangeMtuRunnable = null;
        }
    }

    /**
     * 检查连接超时
     *
     * @param device
     */
    private void startConnectTimeoutTask(BluetoothDevice device) {
        // Only one timeout exists at a time. A new one replaces the old and fires onConnectFailed
        // after 60000 ms.
        stopConnectTimeoutTask();
        mConnectTimeoutTask = new ConnectTimeoutTask(device);
        CommonUtil.getMainHandler().postDelayed(mConnectTimeoutTask, 60000L);
    }

    /**
     * 停止检查超时
     */
    private void stopConnectTimeoutTask() {
        if (mConnectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(mConnectTimeoutTask);
            mConnectTimeoutTask = null;
        }
    }

    /**
     * 开启连接Edr设备操作
     *
     * @param device
     */
    private void startConnectEdrDevice(BluetoothDevice device) {
        // Builds the list of other classic devices the system has connected, then starts the drop
        // chain. Example: target C with system-connected classic X, Y and C gives the list [X, Y].
        // X is dropped, its profile status 0 drops Y, and then C is connected. With a null device
        // or list the old list is kept.
        List<BluetoothDevice> connectDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
        mNeedConnectEdr = device;
        if (device != null && connectDeviceList != null) {
            JL_Log.i(TAG, "-startConnectEdrDevice- connectDevice : " + connectDeviceList.size());
            mSystemDeviceList = new ArrayList<>();
            for (BluetoothDevice connectDevice : connectDeviceList) {
                if (connectDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    JL_Log.i(TAG, "-startConnectEdrDevice- connectDevice : " + connectDevice.getName());
                    if (!BluetoothUtil.deviceEquals(device, connectDevice)) {
                        mSystemDeviceList.add(connectDevice);
                    }
                }
            }
        }
        tryToDisconnectEdr();
    }

    /**
     * 断开连接其它经典蓝牙设备
     */
    private void tryToDisconnectEdr() {
        // Takes the next device off the list. When the disconnect call fails, or neither profile
        // is at 2, it moves straight on by recursion. Otherwise it waits for that device's
        // A2DP/HFP status 0 to call back in.
        JL_Log.i(TAG, "-tryToDisconnectEdr- >>>>>");
        mDisconnectEdr = null;
        if (mSystemDeviceList.size() > 0) {
            mDisconnectEdr = mSystemDeviceList.remove(0);
            BluetoothDevice device = mDisconnectEdr;
            if (!disconnectByProfiles(device)) {
                tryToDisconnectEdr();
            } else if (isConnectedByA2dp(device) != 2 && isConnectedByHfp(device) != 2) {
                tryToDisconnectEdr();
            }
        } else if (mNeedConnectEdr != null) {
            // Once no device is left to drop, and none is still being dropped, the pending
            // classic device is connected.
            connectEdrDevice(mNeedConnectEdr);
        }
    }

    /**
     * 连接经典蓝牙设备
     *
     * @param edrDevice
     */
    private void connectEdrDevice(BluetoothDevice edrDevice) {
        // Stops any scan and connects the cached classic device. At profile state 0 an unpaired
        // device is paired and waits for UUIDs, or reports a synthetic failure if pairing cannot
        // start. A paired device with no UUIDs fetches them by SDP. Otherwise profiles are
        // connected, with the delayed failure armed if that call fails. State 2 replays status 2.
        // A missing device raises 8198, and no cached classic device raises 8196.
        if (isScanning()) {
            stopBLEScan();
            stopDeviceScan();
        }
        if (edrDevice != null) {
            BluetoothDevice cacheEdrDevice = getCacheEdrDevice(edrDevice);
            if (cacheEdrDevice != null && !BluetoothUtil.isBleDevice(cacheEdrDevice)) {
                final int ret = isConnectedByProfile(cacheEdrDevice);
                JL_Log.w(TAG, "-connectEdrDevice- isConnectedByProfile ret : " + ret);
                switch (ret) {
                    case 0:
                        boolean isPaired = isPaired(cacheEdrDevice);
                        JL_Log.i(TAG, "-connectEdrDevice- isPaired  : " + isPaired);
                        if (!isPaired) {
                            isRequestUuid = tryToPair(cacheEdrDevice);
                            JL_Log.i(TAG, "-connectEdrDevice- createBound  : " + isRequestUuid);
                            if (!isRequestUuid) {
                                mNeedConnectEdrDevice = null;
                                onClassicBluetoothStatusCallBack(cacheEdrDevice, 0);
                            } else {
                                mNeedConnectEdrDevice = cacheEdrDevice;
                            }
                        } else {
                            ParcelUuid[] mUuids = cacheEdrDevice.getUuids();
                            if (mUuids == null) {
                                JL_Log.i(TAG, "-connectEdrDevice- uuid is null.");
                                isRequestUuid = true;
                                mNeedConnectEdrDevice = cacheEdrDevice;
                                cacheEdrDevice.fetchUuidsWithSdp();
                            } else {
                                isRequestUuid = false;
                                if (!connectByProfiles(cacheEdrDevice)) {
                                    JL_Log.i(TAG, "-connectEdrDevice- connectByProfiles is failed.");
                                    callbackClassicDeviceConnectFailed(cacheEdrDevice);
                                }
                                /***************************************************************************
                                 * 注意:处理异常情况：设备存在，但经典蓝牙UUID为空，无法连接Profile的处理
                                 ****************************************************************************/
                                if (!deviceHasHfp(cacheEdrDevice) && !deviceHasA2dp(cacheEdrDevice)) {
                                    // UUIDs exist but include neither HFP nor A2DP, so a fresh SDP
                                    // fetch is made and onDeviceUuidsDiscovery retries once it
                                    // ends.
                                    isRequestUuid = true;
                                    mNeedConnectEdrDevice = cacheEdrDevice;
                                    cacheEdrDevice.fetchUuidsWithSdp();
                                }
                            }
                        }
                        break;
                    case 2: {
                        onClassicBluetoothStatusCallBack(cacheEdrDevice, 2);
                        break;
                    }
                    default:
                        JL_Log.i(TAG, "-connectEdrDevice- this case not handler.");
                        break;
                }
            } else {
                JL_Log.e(TAG, "-connectEdrDevice- no cache classic bluetooth");
                onError(new BaseError(2, 8196, ErrorCode.code2Msg(2, 8196)));
            }
        } else {
            JL_Log.e(TAG, "-connectEdrDevice- device is null");
            onError(new BaseError(2, 8198, ErrorCode.code2Msg(2, 8198)));
        }
    }

    /**
     * 是否使用BLE通信
     *
     * @return true为BLE  false为Spp
     */
    private boolean isUseBle() {
        // Priority 0 selects BLE, and every other value, including 1 set for upgrades, selects
        // SPP.
        return (mBluetoothOption.getPriority() == 0);
    }

    /**
     * 获取正在连接的设备
     *
     * @return
     */
    private BluetoothDevice getConnectingDevice() {
        // Returns null unless a connection is in progress. The explicit connecting device comes
        // first. If none is set, BLE priority falls back to the BLE layer's connecting device,
        // while SPP priority tries the SPP connecting device and then the connected SPP device.
        BluetoothDevice device = null;
        if (isConnecting()) {
            if (isUseBle()) {
                device = mConnectingDevice;
                if (device == null) {
                    device = getConnectingBleDevice();
                }
            } else {
                device = mConnectingDevice;
                if (device == null) {
                    device = getSppConnectingDevice();
                    if (device == null) {
                        device = getConnectedSPPDevice();
                    }
                }
            }
        }
        JL_Log.i(TAG, "-getConnectingDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
        return device;
    }

    /**
     * 通知连接失败
     *
     * @param device
     * @param error
     */
    private void callbackConnectFailedAndReason(BluetoothDevice device, BaseError error) {
        // The failure is reported and the device disconnected before the error is raised.
        JL_Log.i(TAG, "-callbackConnectFailedAndReason- device ：" + BluetoothUtil.printBtDeviceInfo(device) + " , error : " + error);
        onConnectFailed(device);
        onError(error);
    }

    /**
     * 停止重连管理器的操作
     */
    private void stopReConnectManagerOp() {
        // Stops a running reconnect if one is needed, then calls tryToStartBleBondDeviceRecConnect
        // with true.
        if (mDeviceReConnectManager != null) {
            if (mDeviceReConnectManager.isNeedReconnect()) {
                mDeviceReConnectManager.stopReconnectTask();
            }
            mDeviceReConnectManager.tryToStartBleBondDeviceRecConnect(true);
        }
    }

    /**
     * 通知手机虚拟地址
     */
    private void notifyPhoneVirtualAddr() {
        // Sends the phone's virtual address only when one is stored and non-empty. The reply and
        // any error are only logged.
        byte[] mPhoneVirtualAddr = mDeviceAddrManager.getPhoneVirtualAddress();
        if (mPhoneVirtualAddr != null && mPhoneVirtualAddr.length > 0) {
            NotifyPhoneVirtualAddrCmd notifyPhoneVirtualAddrCmd =
                    new NotifyPhoneVirtualAddrCmd(new NotifyPhoneVirtualAddrParam(mPhoneVirtualAddr));

            mIBluetoothManager.sendCommandAsync(notifyPhoneVirtualAddrCmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase cmd) {
                    JL_Log.w(TAG, "-notifyPhoneVirtualAddr- onCommandResponse : " + cmd);
                }

                @Override
                public void onErrCode(BaseError error) {
                    JL_Log.w(TAG, "-notifyPhoneVirtualAddr- onErrCode : " + error);
                }
            });
        }
    }


    /**
     * 取消配对时触发,判断是否是删除历史任务的设备
     *
     * @param device
     * @return
     */
    private boolean checkUnBondDeviceIsTaskDevice(BluetoothDevice device) {
        // Only devices whose bond state is now none are considered. A match on the removal task
        // advances that task through checkRemoveHistoryDeviceTask. A match on either pending
        // unpair marker clears it. Any match returns true, so onBondStatus skips its own handling.
        boolean ret = false;

        if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
            if (mRemoveHistoryDeviceTask != null) {
                BluetoothDevice historyDevice = mRemoveHistoryDeviceTask.getHistoryDevice();
                if (BluetoothUtil.deviceEquals(device, historyDevice)) {
                    checkRemoveHistoryDeviceTask();
                    ret = true;
                } else {
                    BluetoothDevice mappedDevice = mRemoveHistoryDeviceTask.getMappedDevice();
                    if (BluetoothUtil.deviceEquals(device, mappedDevice)) {
                        checkRemoveHistoryDeviceTask();
                        ret = true;
                    }
                }
            }

            if (BluetoothUtil.deviceEquals(device, mUnPairBleDevice)) {
                JL_Log.i(TAG, "-onBondStatus- mUnPairBleDevice un-pair ok.");
                mUnPairBleDevice = null;
                ret = true;
            }

            if (BluetoothUtil.deviceEquals(device, mUnPairEdrDevice)) {
                JL_Log.i(TAG, "-onBondStatus- mUnPairEdrDevice un-pair ok.");
                mUnPairEdrDevice = null;
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 检查删除历史设备流程
     */
    private void checkRemoveHistoryDeviceTask() {
        // Unpairs the BLE side first, swapping the order when the history device is classic. A
        // paired device is unpaired and the method waits for BOND_NONE to call it again. Once both
        // are unpaired the record is deleted and success reported. Example: BLE A mapped to
        // classic B, both paired: A unpaired, then B, then record deleted. A failed unpair request
        // ends the task with 4113.
        if (mRemoveHistoryDeviceTask != null) {
            HistoryBluetoothDevice historyBluetoothDevice = mRemoveHistoryDeviceTask.getHistoryBluetoothDevice();
            BluetoothDevice historyDevice = mRemoveHistoryDeviceTask.getHistoryDevice();
            BluetoothDevice mappedDevice = mRemoveHistoryDeviceTask.getMappedDevice();
            IActionCallback<HistoryBluetoothDevice> mCallback = mRemoveHistoryDeviceTask.getCallback();
            BluetoothDevice firstUnPairDevice = historyDevice,
                    secondUnPairDevice = mappedDevice;
            if (historyDevice != null && !BluetoothUtil.isBleDevice(historyDevice)) {
                firstUnPairDevice = mappedDevice;
                secondUnPairDevice = historyDevice;
            }

            boolean isPairFirstDevice = isPaired(firstUnPairDevice);
            JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isPairFirstDevice : " + isPairFirstDevice);
            if (!isPairFirstDevice) {
                boolean isPairSecondDevice = isPaired(secondUnPairDevice);
                JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isPairSecondDevice : " + isPairSecondDevice);
                if (!isPairSecondDevice) {
                    List<HistoryBluetoothDevice> mDeleteList = new ArrayList<>();
                    mDeleteList.add(historyBluetoothDevice);
                    removeHistoryRecord(mDeleteList);
                    mRemoveHistoryDeviceTask = null;
                    if (mCallback != null) {
                        mCallback.onSuccess(historyBluetoothDevice);
                    }
                } else {
                    boolean isAddUnPairSecondDevice = tryToUnPair(secondUnPairDevice);
                    JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isAddUnPairSecondDevice : " + isAddUnPairSecondDevice);
                    if (!isAddUnPairSecondDevice) {
                        mRemoveHistoryDeviceTask = null;
                        if (mCallback != null) {
                            mCallback.onError(new BaseError(1, 4113,
                                    "removeHistoryDevice failed."));
                        }
                    }
                }
            } else {
                boolean isAddUnPairFirstDevice = tryToUnPair(firstUnPairDevice);
                JL_Log.i(TAG, "-checkRemoveHistoryDeviceTask- isAddUnPairFirstDevice : " + isAddUnPairFirstDevice);
                if (!isAddUnPairFirstDevice) {
                    mRemoveHistoryDeviceTask = null;
                    if (mCallback != null) {
                        mCallback.onError(new BaseError(1, 4113,
                                "removeHistoryDevice failed."));
                    }
                }
            }
        }
    }

    /**
     * 删除列表记录
     *
     * @param mDeleteList
     */
    private void removeHistoryRecord(List<HistoryBluetoothDevice> mDeleteList) {
        // Removal relies on HistoryBluetoothDevice equality. The result is written back only when
        // something was actually removed, and null or empty lists do nothing.
        List<HistoryBluetoothDevice> mHistoryDeviceList = mDeviceAddrManager.getCacheBleDeviceList();
        if (mHistoryDeviceList != null && mHistoryDeviceList.size() > 0
                && mDeleteList != null && mDeleteList.size() > 0) {
            boolean isDeleteRecord = mHistoryDeviceList.removeAll(mDeleteList);
            JL_Log.i(TAG, "-removeHistoryRecord- isDeleteRecord : " + isDeleteRecord);
            if (isDeleteRecord) {
                mDeviceAddrManager.syncHistoryBluetoothDeviceRecord(mHistoryDeviceList);
            }
        }
    }

    /**
     * app是否进入低功耗
     *
     * @return
     */
    private boolean isAppEnterLowPowerMode() {
        // App-side low-power flag from the options. A null options object counts as false.
        return mBluetoothOption != null && mBluetoothOption.isEnterLowPowerMode();
    }

    /**
     * 处理设备信息
     *
     * @param targetInfo
     */
    private void handlerDeviceTargetInfo(final BluetoothDevice device, final TargetInfoResponse targetInfo) {
        // Low power is true if the device reports current function 22 or the app option is set.
        // For a classic device, a BLE address that differs from the cached mapping unpairs the old
        // BLE device, drops the cached address and silently disconnects. Otherwise the mapping is
        // saved, and if the BLE address changed, the classic device and the replaced BLE device
        // are unpaired. Bit 0x80, the classic link state and low power then decide the next step.
        if (device == null || targetInfo == null) return;
        JL_Log.i(TAG, "-handlerDeviceTargetInfo- targetInfo : " + targetInfo);
        String edrAddr = targetInfo.getEdrAddr();
        boolean isEnterLowPowerMode = ((targetInfo.getCurFunction() == 22) | isAppEnterLowPowerMode());
        mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(device, isEnterLowPowerMode);
        String mBleAddr, mCacheBleAddr = "";
        if (!BluetoothUtil.isBleDevice(device)) {
            mBleAddr = targetInfo.getBleAddr();
            mCacheBleAddr = mDeviceAddrManager.getDeviceAddr(device.getAddress());
        } else {
            mBleAddr = device.getAddress();
        }

        // mCacheBleAddr stays empty for BLE devices, so only classic devices reach this branch.
        if (!TextUtils.isEmpty(mCacheBleAddr) && !TextUtils.isEmpty(mBleAddr) && !mBleAddr.equals(mCacheBleAddr)) {
            //地址有变化，取消配对旧设备并断开
            BluetoothDevice mReplaceDevice = getRemoteDevice(mCacheBleAddr);
            if (mReplaceDevice != null && isPaired(mReplaceDevice)) {
                if (tryToUnPair(mReplaceDevice)) {
                    mUnPairBleDevice = mReplaceDevice;
                }
            }
            String mDeviceReCacheAddr = mDeviceAddrManager.getCacheBleDeviceAddr();
            if (mCacheBleAddr.equals(mDeviceReCacheAddr)) {
                mDeviceAddrManager.removeCacheBluetoothDeviceAddr();
            } else {
                mDeviceAddrManager.removeDeviceAddr(edrAddr);
            }
            JL_Log.i(TAG, "-handlerDeviceTargetInfo- disconnectSPPDevice.");
            // The disconnect that follows is kept from listeners through mNoCallbackDevice.
            mNoCallbackDevice = device;
            disconnectBtDevice(device);
            return;
        }
        BluetoothDevice mEdrDevice = getRemoteDevice(edrAddr);
        DeviceAddrManager.SaveAddrResult ret = mDeviceAddrManager.putDeviceAddr(mBleAddr, edrAddr);
        if (ret != null && ret.getResult() == DeviceAddrManager.SaveAddrResult.RESULT_OP_CHANGE_BLE) {
            JL_Log.i(TAG, "-handlerDeviceTargetInfo- because device ble addr is changed, so unPair device...");
            if (mEdrDevice != null && isPaired(mEdrDevice)) {
                if (tryToUnPair(mEdrDevice)) {
                    mUnPairEdrDevice = mEdrDevice;
                }
            }

            String replaceBleAddr = ret.getReplaceBleAddr();
            if (!TextUtils.isEmpty(replaceBleAddr)) {
                BluetoothDevice mReplaceDevice = getRemoteDevice(replaceBleAddr);
                if (mReplaceDevice != null && isPaired(mReplaceDevice)) {
                    if (tryToUnPair(mReplaceDevice)) {
                        mUnPairBleDevice = mReplaceDevice;
                    }
                }
            }
        }

        // Bit 0x80 of the classic profile mask moves BLE priority to SPP, caching the old value.
        // Example: 0x83 & 0x80 = 0x80 > 0 makes it SPP, while 0x03 gives 0 and leaves priority
        // unchanged.
        boolean isSpp = (targetInfo.getEdrProfile() & 0x80) > 0;
        if (isSpp && isUseBle()) {
            mDeviceAddrManager.setCacheBluetoothPriority(mBluetoothOption.getPriority());
            mBluetoothOption.setPriority(1);
        }

        // Classic link up on the device side. For a BLE device the phone's profile state decides:
        // 0 makes the device drop and reconnect its classic side, 2 announces the transport, and
        // any other state reports failure. A classic device under SPP priority reports connected,
        // connects profiles or fails, depending on low power and profile state.
        if (targetInfo.getEdrStatus() == 1) {
            //经典蓝牙已连接
            if (BluetoothUtil.isBleDevice(device)) {
                int result = isConnectedByProfile(mEdrDevice);
                JL_Log.i(TAG, "-handlerDeviceTargetInfo- =isConnectedByProfile=  result : " + result
                        + "\n device : " + BluetoothUtil.printBtDeviceInfo(device));
                switch (result) {
                    case 0:
                        JL_Log.i(TAG, "-handlerDeviceTargetInfo- disconnectClassicBluetoothDeviceAndReconnect.");
                        // Under BLE priority the classic address is announced before the device is
                        // asked to drop its classic link.
                        if (isUseBle()) {
                            //发送经典蓝牙地址
                            notifyDeviceCommunicationWay(device, edrAddr, false);
                        }
                        disconnectClassicBluetoothDeviceAndReconnect(device);
                        break;
                    case 2:
                        //发送地址
                        notifyDeviceCommunicationWay(device, edrAddr, false);
                        // Status 0 is reported here only when BLE is the chosen transport. Under
                        // SPP priority the announcement moves the link over to SPP instead.
                        if (isUseBle() && BluetoothUtil.isBleDevice(device)) {
                            notifyConnectionStatus(device, 0);
                        }
                        break;
                    default:
                        notifyConnectionStatus(device, 1);
                        JL_Log.i(TAG, "-handlerDeviceTargetInfo- this case don't handler.");
                        break;
                }
            } else {
                if (!isUseBle()) {
                    if (isEnterLowPowerMode) {
                        notifyConnectionStatus(device, 0);
                    } else {
                        int result = isConnectedByProfile(device);
                        JL_Log.i(TAG, "-handlerDeviceTargetInfo- connect classic device ret : " + result);
                        switch (result) {
                            case 0:
                                startConnectByBreProfiles(device);
                                break;
                            case 2:
                                notifyConnectionStatus(device, 0);
                                break;
                            default:
                                JL_Log.i(TAG, "-checkNeedConnectClassicBluetooth- this case don't handler.");
                                notifyConnectionStatus(device, 1);
                                break;
                        }
                    }
                }
            }
        } else {
            //经典蓝牙未连接
            if (isEnterLowPowerMode) {
                //设备处于低功耗，BLE设备需要唤醒经典蓝牙
                if (isUseBle() && BluetoothUtil.isBleDevice(device)) {
                    notifyConnectionStatus(device, 0);
                } else {
                    if (BluetoothUtil.isBleDevice(device)) {
                        wakeupClassicBluetooth(device, targetInfo);
                    } else {
                        notifyConnectionStatus(device, 0);
                    }
                }
            } else {
                if (BluetoothUtil.isBleDevice(device)) {
                    //发送经典蓝牙地址
                    notifyDeviceCommunicationWay(device, edrAddr, false);
                    if (isUseBle()) {
                        if (mEdrDevice != null) {
                            startConnectByBreProfiles(mEdrDevice);
                        } else {
                            callbackConnectFailedAndReason(device, new BaseError(4104, "br/edr device is null."));
                        }
                    }
                } else {
                    startConnectByBreProfiles(device);
                }
            }
        }
    }

    /**
     * 是否是记录表，可重连设备
     *
     * @param device
     * @return true表示是记录表设备
     */
    private boolean checkIsRecordBtDevice(BluetoothDevice device) {
        // Accepts a device that is being connected, that matches the connected device outside
        // low-power and upgrade modes, or that appears in the history list. A null device is
        // rejected.
        return (device != null && (
                (mConnectedDevice == null && BluetoothUtil.deviceEquals(getConnectingDevice(), device))
                        || (getConnectingDevice() != null && BluetoothUtil.isMatchDevice(getConnectingDevice(), device))
                        || (mConnectedDevice != null && BluetoothUtil.isMatchDevice(mConnectedDevice, device)
                        && !mDeviceStatusManager.isEnterLowPowerMode(mConnectedDevice)
                        && !mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice))
                        || (BluetoothUtil.findDeviceFromHistoryList(device) != null)));
    }

    /**
     * 断开设备及其经典蓝牙Profile
     *
     * @param mDisconnectDevice
     */
    private void disconnectBluetoothDevice(BluetoothDevice mDisconnectDevice) {
        // Closes the data link and then the classic profiles of the same device. Null is ignored.
        if (mDisconnectDevice != null) {
            disconnectBtDevice(mDisconnectDevice);
            disconnectByProfiles(mDisconnectDevice);
        }
    }

    /**
     * 重置升级标志位
     */
    private void resetOTAFlag() {
        // Clears both update flags so the reconnect manager no longer expects an upgrade.
        if (mDeviceReConnectManager.isWaitingForUpdate()) {
            mDeviceReConnectManager.setWaitingForUpdate(false);
        }
        if (mDeviceReConnectManager.isEnterUpdateMode()) {
            mDeviceReConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * 恢复优先级
     */
    private void recoveryBluetoothPriority() {
        // A cached priority of -1 means nothing to restore. Otherwise it is restored and cleared
        // only when no update is in progress or awaited. Example: BLE priority 0 switched to 1
        // with cache 0 returns to 0 at the next disconnect or normal target-info reply, and the
        // cache becomes -1.
        JL_Log.e(TAG, "-recoveryBluetoothPriority-"
                + " CacheBluetoothPriority : " + mDeviceAddrManager.getCacheBluetoothPriority()
                + ", isEnterUpdateMode : " + mDeviceReConnectManager.isEnterUpdateMode()
                + ",isWaitingForUpdate : " + mDeviceReConnectManager.isWaitingForUpdate());
        if (mDeviceAddrManager.getCacheBluetoothPriority() != -1
                && !mDeviceReConnectManager.isEnterUpdateMode()
                && !mDeviceReConnectManager.isWaitingForUpdate()) {
            mBluetoothOption.setPriority(mDeviceAddrManager.getCacheBluetoothPriority());
            mDeviceAddrManager.setCacheBluetoothPriority(-1);
        }
    }

    private void setConnectedDevice(BluetoothDevice device) {
        // The field is volatile, so reads from callbacks on other threads see the latest connected
        // device.
        mConnectedDevice = device;
    }

    private void setConnectingDevice(BluetoothDevice device) {
        // mConnectingDevice is what isConnecting and getConnectingDevice consult first.
        mConnectingDevice = device;
    }

    /**
     * AuthBtDeviceTask提供校验设备服务
     *
     * @ClassName: BluetoothOperationImpl
     */
    private class AuthBtDeviceTask implements Runnable {
        /**
         * Device challenged by this task. Each run increments the shared counter and sends the
         * challenge up to three times. After a successful send it reposts whichever of the two
         * task fields is still set for 2000 ms later. A failed send or a fourth run fails the
         * device.
         */
        private BluetoothDevice mDevice;

        private AuthBtDeviceTask(BluetoothDevice device) {
            mDevice = device;
            mAuthCount = 0;
        }

        @Override
        public void run() {
            if (mDevice != null) {
                mAuthCount++;
                if (mAuthCount <= 3) {
                    int ret = startCertifying(mDevice);
                    if (ret != 0) {
                        JL_Log.i(TAG, "-AuthBtDeviceTask- send data failed......");
                        onAuthDeviceFailed();
                    } else {
                        // Reposting goes through the fields, not this object, so a task already
                        // stopped by a reply or a status change is not rescheduled.
                        if (mAuthBtDeviceTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(mAuthBtDeviceTask);
                            CommonUtil.getMainHandler().postDelayed(mAuthBtDeviceTask, DELAY_AUTH_WAITING_TIME);
                        }
                        if (mSppAuthBtDeviceTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(mSppAuthBtDeviceTask);
                            CommonUtil.getMainHandler().postDelayed(mSppAuthBtDeviceTask, DELAY_AUTH_WAITING_TIME);
                        }
                    }
                } else {
                    JL_Log.i(TAG, "-AuthBtDeviceTask- mAuthCount over limit......");
                    onAuthDeviceFailed();
                }
            }
        }

        /**
         * Cancels both auth tasks and the challenge before reporting failure 20481, so no resend
         * can follow the failure report.
         */
        private void onAuthDeviceFailed() {
            mAuthCount = 0;
            randomData = null;
            if (mAuthBtDeviceTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(mAuthBtDeviceTask);
                mAuthBtDeviceTask = null;
            }
            if (mSppAuthBtDeviceTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(mSppAuthBtDeviceTask);
                mSppAuthBtDeviceTask = null;
            }
            JL_Log.i(TAG, "-AuthBtDeviceTask- auth device failed.");

            callbackConnectFailedAndReason(mDevice, new BaseError(5, 20481, "auth device failed."));
        }
    }

    /**
     * [BLE]修改连接的MTU最大值
     *
     * @ClassName: BluetoothOperationImpl
     */
    private class ChangeMtuRunnable implements Runnable {
        /**
         * Device whose MTU is being raised.
         */
        private BluetoothDevice mDevice;
        /**
         * 0 on the first run. It becomes 1 only after a request succeeds, so the next run can only
         * be the 5000 ms timeout.
         */
        private int mStage;

        private ChangeMtuRunnable(BluetoothDevice device) {
            mDevice = device;
            mStage = 0;
        }

        /**
         * In stage 0 an MTU above 20 is requested when no request is pending and no size callback
         * has arrived. Without a successful request, or when a callback has already arrived, the
         * connected event proceeds at once. Stage 1 means no callback came in 5 s, so the block
         * size falls back to 20 and the flow goes on. Example: an MTU option of 20 skips the
         * request entirely.
         */
        @Override
        public void run() {
            if (mDevice != null) {
                JL_Log.i(TAG, "-onBleConnection- mStage : " + mStage + " ,isChangeMtu : " + isChangeMtu
                        + " , isMtuNotify : " + isMtuNotify);
                if (mStage == 0) {
                    if (!isMtuNotify && !isChangeMtu
                            && mBluetoothOption != null && mBluetoothOption.getMtu() > 20) {
                        int mtuRet = setBleDataBlockSize(mDevice, mBluetoothOption.getMtu());
                        isChangeMtu = (mtuRet == 0);
                        if (isChangeMtu) {
                            mStage = 1;
                            CommonUtil.getMainHandler().removeCallbacks(mChangeMtuRunnable);
                            CommonUtil.getMainHandler().postDelayed(mChangeMtuRunnable, DELAY_WAITING_TIME);
                        }
                    }
                    JL_Log.i(TAG, "-ChangeMtuRunnable- isChangeMtu : " + isChangeMtu);
                    if (!isChangeMtu || isMtuNotify) {
                        if (isMtuNotify) {
                            isMtuNotify = false;
                        }
                        handlerBleConnectedEvent(mDevice);
                    }
                } else {
                    JL_Log.i(TAG, "-ChangeMtuRunnable- time out.");
                    isChangeMtu = false;
                    // Write block size inherited from the superclass, set to the minimum of 20
                    // after the timeout.
                    WRITE_DATA_BLOCK_SIZE = 20;
                    handlerBleConnectedEvent(mDevice);
                }
            }
        }
    }

    /**
     * 连接超时任务
     *
     * @ClassName: BluetoothOperationImpl
     */
    private class ConnectTimeoutTask implements Runnable {
        /**
         * Device whose connect attempt is being timed.
         */
        private BluetoothDevice mDevice;

        private ConnectTimeoutTask(BluetoothDevice device) {
            mDevice = device;
        }

        /**
         * After 60000 ms without a status report other than 3, the attempt is failed through
         * onConnectFailed, which reports status 1 and disconnects.
         */
        @Override
        public void run() {
            if (mDevice != null) {
                JL_Log.i(TAG, "-ConnectTaskTimeout- connect timeout, mDevice : " + mDevice.getName());
                onConnectFailed(mDevice);
            }
        }
    }

    /**
     * 延迟回调经典蓝牙连接失败
     *
     * @ClassName: BluetoothOperationImpl
     */
    private class CallbackClassicBluetoothFailed implements Runnable {
        /**
         * Device whose classic connect is awaited.
         */
        private BluetoothDevice mDevice;

        private CallbackClassicBluetoothFailed(BluetoothDevice device) {
            mDevice = device;
        }

        /**
         * Feeds status 0 to the classic profile handlers, or reports 4104 when the device has
         * neither profile. Clearing the field lets the next delayed failure be armed.
         */
        @Override
        public void run() {
            if (mDevice != null) {
                onClassicBluetoothStatusCallBack(mDevice, 0);
            }
            mCallbackClassicBluetoothFailed = null;
        }
    }

    //------------------------------------------------------------------------------------------//
    //------------------------------------native 加载区域---------------------------------------//
    //------------------------------------------------------------------------------------------//
    private native boolean nativeInit();

    /**
     * Native source of the challenge bytes sent by startCertifying.
     */
    private native byte[] getRandomAuthData();

    /**
     * Native transform used both to compute the expected reply to our challenge and to answer the
     * device's 17-byte challenge.
     */
    private native byte[] getEncryptedAuthData(byte[] randomData);

    /**
     * Native call behind setDeviceConnectionLinkKey. Its int result is passed back as is.
     */
    private native int setLinkKey(byte[] key);
    //------------------------------------------------------------------------------------------//
    //------------------------------------native 加载区域----------------------------------------//
    //------------------------------------------------------------------------------------------//
}
