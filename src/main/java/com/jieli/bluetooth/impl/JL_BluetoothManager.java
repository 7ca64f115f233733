/*
 * Connects an app to a Bluetooth device through one shared manager instance. Scan, connect and
 * profile calls are forwarded to an IBluetoothOperation. Outgoing commands are framed into packets
 * and queued on DataHandler. Incoming bytes are split into packets and routed by opcode to
 * listeners, the voice manager, the file-browse and lyric callbacks, or the upgrade logic. Sending
 * the enter-update command starts an upgrade flow: the command is held while the device is asked
 * for target info, told the communication way and reconnected, then a waiting thread resends it.
 * That flow shares the reconnect manager's flags, a timeout task, a lock and retry counters.
 * configure must run before device data arrives, because most paths read mBluetoothOption without
 * a null check.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.DeviceStatus;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmdBase;
import com.jieli.bluetooth.bean.command.CustomDataCmd;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.command.DeviceBluetoothNotifyCmd;
import com.jieli.bluetooth.bean.command.DevicePrivateDataCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.command.NotifyCancelPairCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.command.NotifySppStatusCmd;
import com.jieli.bluetooth.bean.command.SettingsMtuCmd;
import com.jieli.bluetooth.bean.command.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.StopLrcGetCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.parameter.CustomDataParam;
import com.jieli.bluetooth.bean.parameter.DevicePrivateDataParam;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.InquireUpdateResponse;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.constant.PrivateCommand;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DataHandler;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReConnectManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.FileBrowseOperatorImpl;
import com.jieli.bluetooth.tool.LrcReadOperatorImpl;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙交互管理类
 **/
public class JL_BluetoothManager implements IBluetoothManager {
    private static String TAG = "JL_BluetoothManager";
    /*单例的类实例*/
    private static volatile JL_BluetoothManager instance = null;
    /*升级最大等待设备重连时间*/
    private static final long OTA_CONNECT_TIMEOUT = 30000;

    /**
     * Low-level transport, built once in init with this manager passed in. Every adapter,
     * discovery, connection and profile event comes back through mIBluetoothCallback, which init
     * registers on it.
     */
    private IBluetoothOperation mIBluetoothOperation;
    private DeviceAddrManager mDeviceAddrManager;
    /**
     * Holds the upgrade state that the callback, timeout, wait thread and reconnect task read and
     * change: the enter-update-mode and waiting-for-update flags, the reconnect address and the
     * first-reconnect flag.
     */
    private DeviceReConnectManager mDeviceReConnectManager;
    /**
     * Per-device cache that this class reads and updates: target info, low-power mode, cached
     * connect status and the EDR address being reconnected.
     */
    private DeviceStatusManager mDeviceStatusManager;

    /**
     * Created lazily by the first addEventListener. Each dispatcher copies it on the main thread
     * before iterating, so a listener that adds or removes itself inside a callback does not
     * change the set being walked.
     */
    private HashSet<IBluetoothEventListener> mBluetoothEventListenerSet;  //监听器集合
    /**
     * Non-null only while a timeout is pending. The wait thread resends the held command only if
     * it still finds this non-null. failedToUpdate, releaseWaitingForUpdateLock and the task's own
     * run all null it, and so cancel the resend.
     */
    private OTAReConnectTimeout mOTAReConnectTimeout;  //升级重连超时任务
    /**
     * At most one waiting thread: sendCommandAsync starts a new one only when this is null, and
     * the thread clears it when it finishes.
     */
    private WaitDeviceReConnect mWaitDeviceReConnect;  //等待设备重连任务
    /**
     * Set only by configure. handlerTargetInfoForUpgrade and recoveryBluetoothPriority change its
     * priority during and after an upgrade.
     */
    private BluetoothOption mBluetoothOption; //参数配置
    /**
     * Guards init so the transport and managers are created only once. It is volatile so other
     * threads see the change.
     */
    private volatile boolean isInit = false; //是否初始化
    /**
     * Device that was connected when the communication-way notice was sent. mCommandCallback uses
     * it when that notice succeeds, and startUpgradeReConnect clears it.
     */
    private BluetoothDevice mReConnectDevice;
    /**
     * Counts EDR profile reconnect attempts in checkNeedResponse. Starting from 0, the first and
     * second failures retry, and the third resets it to 0 and drops the recorded EDR address.
     */
    private int retryConnectEdrCount; //重试链接Edr次数
    /**
     * 0 for a BLE scan and 1 for a device scan. stopScan uses it to pick which scan to stop, and
     * onDiscovery uses it to choose which found devices reach the listeners.
     */
    private int mScanType = 0;

    /**
     * 构造方法
     *
     * @param context
     */
    private JL_BluetoothManager(@NonNull Context context) {
        // Installs the browse and lyric operators on the FileBrowseManager singleton before init
        // builds the transport.
        FileBrowseManager.getInstance().setFileBrowseOperator(new FileBrowseOperatorImpl());
        FileBrowseManager.getInstance().setLrcReadOperator(new LrcReadOperatorImpl());
        init(context);
    }

    /**
     * Builds the transport and fetches the manager singletons only while isInit is false. A later
     * call with a different context does nothing until finalize clears the flag.
     */
    public void init(@NonNull Context context) {
        if (!isInit) {
            mIBluetoothOperation = new BluetoothOperationImpl(context, this);
            // Registered straight after construction, so transport events start flowing into this
            // manager before the managers below are fetched.
            mIBluetoothOperation.registerBluetoothCallback(mIBluetoothCallback);
            // The reconnect manager is given the transport so it can run its reconnect tasks with
            // it.
            mDeviceReConnectManager = DeviceReConnectManager.getInstance(mIBluetoothOperation);
            mDeviceAddrManager = DeviceAddrManager.getInstance();
            mDeviceStatusManager = DeviceStatusManager.getInstance();
            isInit = true;
        }
    }

    /**
     * 获取单例对象
     *
     * @param context 上下文参数
     * @return
     */
    public static JL_BluetoothManager getInstance(@NonNull Context context) {
        // Double-checked locking on a volatile field. Only the first caller's context is used;
        // later calls get the existing instance and ignore their argument.
        if (instance == null) {
            synchronized (JL_BluetoothManager.class) {
                if (instance == null) {
                    instance = new JL_BluetoothManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        isInit = false;
        super.finalize();
    }

    /**
     * 获取蓝牙基础操作类
     *
     * @return
     */
    public IBluetoothOperation getBluetoothOperation() {
        return mIBluetoothOperation;
    }

    /**
     * Returns null until configure has been called.
     */
    public BluetoothOption getBluetoothOption() {
        return mBluetoothOption;
    }

    @Override
    public boolean addEventListener(IBluetoothEventListener listener) {
        boolean ret = false;
        if (null != listener) {
            if (mBluetoothEventListenerSet == null) {
                mBluetoothEventListenerSet = new HashSet<>();
            }
            ret = mBluetoothEventListenerSet.add(listener);
        }
        return ret;
    }

    @Override
    public boolean removeEventListener(IBluetoothEventListener listener) {
        boolean ret = false;
        if (null != listener && mBluetoothEventListenerSet != null) {
            ret = mBluetoothEventListenerSet.remove(listener);
        }
        return ret;
    }

    @Override
    public void configure(BluetoothOption option) {
        JL_Log.i(TAG, "---configure--- option : " + option + " ,sdk version : 2.3.0,version code : 9");
        if (option == null) { //不存在
            option = new BluetoothOption();
            option.setPriority(1);
            option.setReconnect(true);
            option.setBleIntervalMs(500);
            option.setTimeoutMs(3000);
            option.setMtu(512);
            option.setScanFilterData("JLAISDK");
            // The error is posted to the main handler, so listeners receive it after configure
            // returns and after the option has been stored.
            onErrorCallback(new BaseError(1,
                    4097,
                    "BluetoothOption is null, set default value."));
        }
        mBluetoothOption = option;
        mIBluetoothOperation.setBluetoothOption(option);
        mIBluetoothOperation.checkBleIsConnected();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mIBluetoothOperation.isBluetoothEnabled();
    }

    @Override
    public boolean openOrCloseBluetooth(boolean isEnable) {
        boolean ret;
        if (isEnable) {
            ret = mIBluetoothOperation.enableBluetooth();
        } else {
            ret = mIBluetoothOperation.disableBluetooth();
        }
        return ret;
    }

    @Override
    public int scan(int timeout) {
        JL_Log.i(TAG, "---scan--- timeout : " + timeout);
        int ret;
        if (mDeviceReConnectManager.isEnterUpdateMode()) {
            JL_Log.i(TAG, "---scan--- enter update mode.");
            ret = 8194;
        } else {
            if (mDeviceReConnectManager.isNeedReconnect()) {
                mDeviceReConnectManager.stopReconnectTask();
            }
            mScanType = 0;
            ret = mIBluetoothOperation.startBLEScan(timeout);
        }
        return ret;
    }

    @Override
    public int scan(int type, int timeout) {
        int ret;
        if (mDeviceReConnectManager.isEnterUpdateMode()) {
            JL_Log.i(TAG, "---scan--- enter update mode.");
            ret = 8194;
        } else {
            mScanType = type;
            JL_Log.i(TAG, "---scan--- type : " + type + ",timeout : " + timeout);
            if (mDeviceReConnectManager.isNeedReconnect()) {
                mDeviceReConnectManager.stopReconnectTask();
            }
            ret = (type == 1) ? mIBluetoothOperation.startDeviceScan(timeout) : mIBluetoothOperation.startBLEScan(timeout);
        }
        return ret;
    }

    @Override
    public int stopScan() {
        JL_Log.i(TAG, "---stopScan--- mScanType : " + mScanType);
        int ret;
        if (mScanType == 0) {
            ret = mIBluetoothOperation.stopBLEScan();
        } else {
            ret = mIBluetoothOperation.stopDeviceScan();
        }
        return ret;
    }

    @Override
    public boolean isConnectedByProfile(BluetoothDevice device) {
        JL_Log.i(TAG, "---isConnectedByProfile--- device : " + (device == null ? "null" : device.getName()));
        return (mIBluetoothOperation.isConnectedByProfile(device) == BluetoothProfile.STATE_CONNECTED);
    }

    @Override
    public void startConnectByBreProfiles(BluetoothDevice breDevice) {
        JL_Log.i(TAG, "---startConnectByBreProfiles--- device : " + (breDevice == null ? "null" : breDevice.getName()));
        mIBluetoothOperation.startConnectByBreProfiles(breDevice);
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        JL_Log.i(TAG, "---disconnectByProfiles--- device : " + (device == null ? "null" : device.getName()));
        return mIBluetoothOperation.disconnectByProfiles(device);
    }

    @Override
    public boolean fastConnect() {
        JL_Log.i(TAG, "---fastConnect--- ");
        return mIBluetoothOperation.fastConnect();
    }

    @Override
    public void disconnect() {
        JL_Log.i(TAG, "---disconnect--- ");
        disconnect(mIBluetoothOperation.getConnectedDevice());
    }

    @Override
    public ArrayList<BluetoothDevice> getFoundedBluetoothDevices() {
        JL_Log.i(TAG, "---getFoundedBluetoothDevices--- ");
        return mIBluetoothOperation.getDiscoveredBluetoothDevices();
    }

    @Override
    public void connect(BluetoothDevice device) {
        JL_Log.i(TAG, "---connect--- device : " + (device == null ? "null" : device.getName()));
        mIBluetoothOperation.connectBtDevice(device);
    }

    @Override
    public void disconnect(BluetoothDevice device) {
        JL_Log.i(TAG, "---disconnect--- device : " + (device == null ? "null" : device.getName()));
        mIBluetoothOperation.disconnectBtDevice(device);
    }

    @Override
    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
        JL_Log.i(TAG, "---getHistoryBleDeviceList--- ");
        return mDeviceAddrManager.getCacheBleDeviceList();
    }

    @Override
    public void clearHistoryDeviceRecord() {
        JL_Log.i(TAG, "---clearHistoryDeviceRecord--- ");
        mDeviceAddrManager.clearHistoryDeviceList();
    }

    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice btDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        JL_Log.i(TAG, "---removeHistoryDevice--- ");
        mIBluetoothOperation.removeHistoryDevice(btDevice, callback);
    }

    @Override
    public String getMappedDeviceAddress(String deviceAddress) {
        JL_Log.i(TAG, "---getMappedDeviceAddress--- deviceAddress : " + deviceAddress);
        return mDeviceAddrManager.getDeviceAddr(deviceAddress);
    }

    @Override
    public void synchronizationBtDeviceStatus() {
        JL_Log.i(TAG, "---synchronizationBtDeviceStatus---");
        mIBluetoothOperation.synchronizationBtDeviceStatus();
    }

    @Override
    public int unPair(BluetoothDevice device) {
        JL_Log.i(TAG, "---unPair--- device ： " + (device == null ? "null" : device.getName()));
        return mIBluetoothOperation.unPair(device);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        BluetoothDevice device = mIBluetoothOperation.getConnectedDevice();
        JL_Log.i(TAG, "---getConnectedDevice--- connect device : " + (device == null ? "null" : device.getName()));
        return device;
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        JL_Log.i(TAG, "--sendDataToDevice-- device : " + (device == null ? "null" : device.getName()) +
                ", send data : " + (data == null ? "null" : CHexConver.byte2HexStr(data, data.length)));
        boolean ret = false;
        if (device == null || data == null) return ret;
        if (BluetoothUtil.isBleDevice(device)) {
            ret = mIBluetoothOperation.writeDataToBLEDevice(device, BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE, data) == 0;
        } else {
            ret = mIBluetoothOperation.writeDataToSppDevice(device, data);
        }
        return ret;
    }

    /**
     * 接收设备端发送的数据
     *
     * @param device 设备
     * @param data   数据
     */
    @Override
    public void receiveDataFromDevice(BluetoothDevice device, byte[] data) {
        // One buffer can hold several packets. Each packet is converted to a command; a failed
        // conversion reports an error with codes 3 and 12293 and skips only that packet, and the
        // remaining packets are still handled.
        ArrayList<BasePacket> receiveData = ParseHelper.findPacketData(data);
        if (receiveData != null && receiveData.size() > 0) {
            for (BasePacket packet : receiveData) {
                CommandBase command = ParseHelper.cover2Command(packet);
                if (command == null) {
                    errorEventCallback(new BaseError(3, 12293, "parse data error"));
                    continue;
                }
                int opCode = packet.getOpCode(); //命令ID
                // Data packets are sorted by their secondary opcode. 4 goes to the voice manager,
                // 12 goes to the file-browse callback and 15 to the lyric callback, but only when
                // that callback is configured. For example, 12 with no file-browse callback falls
                // to the last branch and reaches listeners as plain device data.
                if (opCode == Command.CMD_DATA) {
                    JL_Log.i(TAG, "-receiveDataFromDevice- packet.getXmOpCode() : " + packet.getXmOpCode());
                    if (packet.getXmOpCode() == 4) {
                        JL_Log.i(TAG, "--------handler speex-----data ");
                        VoiceManager.getInstance().onSpeexDataReceive(packet.getParamData());
                    } else if (mBluetoothOption.getFileBrowse() != null && packet.getXmOpCode() == 12) { //特殊数据
                        // The payload is read now and captured for the runnable, because the
                        // callback runs later on the main thread.
                        final byte[] fileData = packet.getParamData();
                        CommonUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mBluetoothOption.getFileBrowse().onFileDataReceive(fileData);
                            }
                        });
                    } else if (mBluetoothOption.getOnLrcCallback() != null && packet.getXmOpCode() == 15) { //特殊数据
                        final byte[] lrcData = packet.getParamData();
                        CommonUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mBluetoothOption.getOnLrcCallback().onLrcDataReceive(lrcData);
                            }
                        });
                    } else {
                        onReceiveDeviceData(device, packet.getParamData());
                    }
                } else if (opCode == Command.CMD_PRIVATE) {   //用户自定义数据
                    // Private-opcode packets, both device commands and responses, are decoded by
                    // handleCustomCmdData.
                    handleCustomCmdData(packet);
                } else {
                    // Type 1 marks a command sent by the device. Type 0 is a reply to one of ours;
                    // handleCustomCmdData uses the same convention.
                    if (packet.getType() == 1) {   //设备命令
                        if (Command.getValidCommandList().contains(opCode)) {
                            // Exit-update clears the upgrade flags here, synchronously, before the
                            // command is dispatched.
                            if (opCode == Command.CMD_EXIT_UPDATE) {
                                resetOTAFlag();
                            }
                            // File-browse, lyric and system-info commands get their side effects
                            // first. Every valid command is then posted to listeners, so those
                            // opcodes reach both paths.
                            handlerFileBrowseCmd(command);
                            onReceiveDeviceCommand(device, command);
                        } else {
                            // An opcode outside the valid list is answered only when the device
                            // asked for a reply. The reply carries status 2 and the device's
                            // sequence number, so it pairs with the request.
                            if (packet.getHasResponse() == 1) {
                                CommandBase unknownCmd = new CommandBase(opCode, "unknownCommand");
                                unknownCmd.setOpCodeSn(packet.getOpCodeSn());
                                unknownCmd.setStatus(2);
                                sendCommandResponse(unknownCmd);
                            }
                        }
                    } else {    //命令回复
                        // Only the listed reply opcodes get extra handling here; any other reply
                        // opcode does nothing in this method.
                        switch (opCode) {
                            case Command.CMD_INQUIRE_UPDATE: { //升级查询
                                InquireUpdateCmd inquireUpdateCmd = (InquireUpdateCmd) command;
                                // A successful inquire-update reply whose can-update flag is 0x00
                                // ends any wait for the device to reconnect.
                                if (inquireUpdateCmd.getStatus() == 0) {
                                    InquireUpdateResponse response = inquireUpdateCmd.getResponse();
                                    if (response != null && response.getCanUpdateFlag() == 0x00) {
                                        JL_Log.i(TAG, "-releaseWaitingForUpdateLock- >>>> ");
                                        releaseWaitingForUpdateLock();
                                    }
                                }
                                break;
                            }
                            case Command.CMD_SETTINGS_MTU: {
                                SettingsMtuCmd settingsMtuCmd = (SettingsMtuCmd) command;
                                if (settingsMtuCmd.getStatus() == 0) {
                                    SettingsMtuResponse response = settingsMtuCmd.getResponse();
                                    if (response != null) {
                                        // The maximum packet size becomes the MTU the device
                                        // reports as real, and only for a successful reply that
                                        // carries a response.
                                        ParseHelper.setMaxCommunicationMtu(response.getRealMtu());
                                    }
                                }
                                break;
                            }
                            case Command.CMD_REBOOT_DEVICE:
                                // After a successful reboot reply, the saved channel priority is
                                // restored before the current device is disconnected.
                                if (packet.getStatus() == 0) {
                                    recoveryBluetoothPriority();
                                    mIBluetoothOperation.disconnectBtDevice(mIBluetoothOperation.getConnectedDevice());
                                }
                                break;
                            case Command.CMD_ENTER_UPDATE:
                                // The enter-update reply sets the maximum MTU to 516 whatever its
                                // status is.
                                ParseHelper.setMaxCommunicationMtu(516);
                                break;
                            case Command.CMD_EXIT_UPDATE:
                                resetOTAFlag();
                                break;
                            case Command.CMD_START_SPEECH:
                            case Command.CMD_STOP_SPEECH:
                            case Command.CMD_CANCEL_SPEECH:
                                // All three speech replies go to the voice manager with the raw
                                // packet.
                                VoiceManager.getInstance().parseVoiceCmd(packet);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void errorEventCallback(BaseError error) {
        JL_Log.w(TAG, "receiveDataFromDevice -errorEventCallback- " + error);
        onErrorCallback(error);
    }

    @Override
    public void sendCommandAsync(CommandBase cmd, int timeoutMs, CommandCallback callback) {
        BluetoothDevice mConnectedDevice = mIBluetoothOperation.getConnectedDevice();
        if (cmd == null || mConnectedDevice == null || !mIBluetoothOperation.checkDeviceIsCertify(mConnectedDevice)) {
            JL_Log.e("BluetoothOperationImpl", "-sendCommandAsync- send command failed, mConnectedDevice : " + mConnectedDevice +
                    ", checkDeviceIsCertify : " + mIBluetoothOperation.checkDeviceIsCertify(mConnectedDevice));
            if (callback != null) {
                BaseError error = new BaseError(3, 12290, "send command failed.");
                if (cmd != null) {
                    error.setOpCode(cmd.getId());
                }
                callback.onErrCode(error);
            }
            return;
        }
        // Enter-update takes the held path only when the device is neither double-backup nor a
        // mandatory upgrade. In that case the two upgrade flags are set, the reconnect retries
        // reset, and a 30 s timeout and a wait thread are started unless a thread already exists.
        // The command is not sent now; the wait thread resends it later.
        if (cmd.getId() == Command.CMD_ENTER_UPDATE) { //升级相关指令，需要先处理重连流程
            boolean isDoubleBackUp = mDeviceStatusManager.isDoubleBackupUpgrade(mConnectedDevice);
            JL_Log.i(TAG, "-sendCommandAsync- isDoubleBackUp : " + isDoubleBackUp);
            if (!isDoubleBackUp) {
                DeviceStatus deviceStatus = mDeviceStatusManager.getDeviceStatus(mConnectedDevice);
                boolean isMandatoryUpgrade = mDeviceStatusManager.isMandatoryUpgrade(mConnectedDevice);
                JL_Log.i(TAG, "-sendCommandAsync- isMandatoryUpgrade : " + isMandatoryUpgrade);
                if (!isMandatoryUpgrade) {
                    mDeviceReConnectManager.setEnterUpdateMode(true);
                    mDeviceReConnectManager.setWaitingForUpdate(true);
                    retryCount = 0;
                    //添加升级超时机制
                    if (mWaitDeviceReConnect == null) {
                        startOTAReConnectTimeout(callback, OTA_CONNECT_TIMEOUT);
                        mWaitDeviceReConnect = new WaitDeviceReConnect(cmd, timeoutMs, callback);
                        mWaitDeviceReConnect.start();
                    }
                    boolean isBlock = true;
                    // Cached target info decides straight away whether to block. Without it,
                    // target info is requested with mCommandCallback, isBlock stays true, and the
                    // decision moves into that callback.
                    if (deviceStatus != null && deviceStatus.getTargetInfo() != null) {
                        TargetInfoResponse response = deviceStatus.getTargetInfo();
                        isBlock = handlerTargetInfoForUpgrade(response);
                    } else {
                        // This nested call is not enter-update, so it takes the normal queue path.
                        sendCommandAsync(new GetTargetInfoCmd(new GetTargetInfoParam(-1)), 2000, mCommandCallback);
                    }
                    if (isBlock) {
                        //is block send command...
                        return;
                    }
                }
            }
        }
        // The sequence number is assigned per send, before the command is stored and framed, so
        // the queued packet and the stored command carry the same number.
        cmd.setOpCodeSn(BluetoothUtil.autoIncSN());
        CommandHelper.getInstance().putCommandBase(cmd);
        BasePacket basePacket = ParseHelper.covert2BasePacket(cmd, 1);
        if (basePacket != null) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(0);
            dataInfo.setBasePacket(basePacket);
            dataInfo.setTimeoutMs(timeoutMs);
            dataInfo.setCallback(callback);
            DataHandler.getInstance(this).addSendData(dataInfo);     //添加到发送队列
        } else {
            JL_Log.e(TAG, "-sendCommandAsync- basePacket is null...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(cmd.getId());
            onErrorCallback(error);
        }
    }

    @Override
    public void sendData(CommandBase cmd, byte[] data) {
        BluetoothDevice mConnectedDevice = mIBluetoothOperation.getConnectedDevice();
        if (cmd == null || mConnectedDevice == null || !mIBluetoothOperation.checkDeviceIsCertify(mConnectedDevice)) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (cmd != null) {
                error.setOpCode(cmd.getId());
            }
            onErrorCallback(error);
            return;
        }
        DataCmd dataCmd = BluetoothUtil.createDataCmd(cmd, data);
        if (dataCmd == null) {
            JL_Log.i(TAG, "dataCmd is null 33333 ...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(cmd.getId());
            onErrorCallback(error);
            return;
        }
        dataCmd.setOpCodeSn(BluetoothUtil.autoIncSN());
        CommandHelper.getInstance().putCommandBase(dataCmd);
        BasePacket basePacket = ParseHelper.covert2BasePacket(dataCmd, 1);
        if (basePacket != null) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(0);
            dataInfo.setBasePacket(basePacket);
            DataHandler.getInstance(this).addSendData(dataInfo);     //添加到发送队列
        } else {
            JL_Log.i(TAG, "basePacket is null 22222 ...");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(cmd.getId());
            onErrorCallback(error);
        }
    }

    @Override
    public void sendCommandResponse(CommandBase cmd) {
        BluetoothDevice mConnectedDevice = mIBluetoothOperation.getConnectedDevice();
        if (cmd == null || mConnectedDevice == null || !mIBluetoothOperation.checkDeviceIsCertify(mConnectedDevice)) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (cmd != null) {
                error.setOpCode(cmd.getId());
            }
            onErrorCallback(error);
            return;
        }
        BasePacket basePacket = ParseHelper.covert2BasePacket(cmd, 0);
        if (basePacket != null) {
            JL_Log.w(TAG, "=====parseVoiceCmd====== 0000 op code : " + cmd.getId());
            VoiceManager.getInstance().parseVoiceCmd(basePacket);
            DataInfo dataInfo = new DataInfo();
            dataInfo.setBasePacket(basePacket);
            DataHandler.getInstance(this).addSendData(dataInfo);     //添加到发送队列
        } else {
            JL_Log.i(TAG, "-sendCommandResponse- basePacket is null");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(cmd.getId());
            onErrorCallback(error);
        }
    }

    /**
     * 处理获取文件浏览相关命令
     *
     * @param command
     */
    private void handlerFileBrowseCmd(final CommandBase command) {
        if (command == null)
            return;

        // Reason 0 or 1 calls onFileReadStop with true only for 1. Reason 2 calls
        // OnFlayCallback(true). Any reason above 2 calls onFileReadFailed with that value, and a
        // negative reason calls nothing.
        if (command.getId() == Command.CMD_STOP_FILE_BROWSE) {
            final StopFileBrowseCmd stopFileBrowseCmd = (StopFileBrowseCmd) command;
            final int reason = stopFileBrowseCmd.getParam().getReason();
            //停止读取命令
            if (reason == 0 || reason == 1) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothOption.getFileBrowse().onFileReadStop(reason == 1);
                    }
                });
            } else if (reason == 2) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothOption.getFileBrowse().OnFlayCallback(true);
                    }
                });

            } else if (stopFileBrowseCmd.getParam().getReason() > 2) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothOption.getFileBrowse().onFileReadFailed(reason);
                    }
                });
            }
            // Posted after the callback runnable. The main handler runs posts in order, so the
            // callback fires before the status-0 reply is queued.
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    stopFileBrowseCmd.setStatus(0);
                    sendCommandResponse(stopFileBrowseCmd);
                }
            });

        } else if (command.getId() == Command.CMD_STOP_LRC_GET) {
            final StopLrcGetCmd stopLrcGetCmd = (StopLrcGetCmd) command;
            // For the lyric stop, the reason is the command's status: 0 means a normal stop and
            // any other value is passed on as the failure reason.
            final int reason = stopLrcGetCmd.getStatus();
            if (reason == 0) {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothOption.getOnLrcCallback().onLrcReadStop();
                        sendCommandResponse(stopLrcGetCmd);
                    }
                });
            } else {
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothOption.getOnLrcCallback().onLrcReadFailed(reason);
                        sendCommandResponse(stopLrcGetCmd);
                    }
                });
            }
        } else if (command.getId() == Command.CMD_UPDATE_SYS_INFO) {
            UpdateSysInfoCmd updateSysInfoCmd = (UpdateSysInfoCmd) command;
            UpdateSysInfoParam param = updateSysInfoCmd.getParam();
            // Masking with 0xff lets a byte-typed 0xFF, held as -1, match 255. Only storage
            // attributes are acted on, each parsed into SD card entries for the file-browse
            // callback when one is configured; other attributes are ignored.
            if ((param.getFunction() & 0xff) == 255) {   //系统信息
                for (AttrBean attrBean : param.getAttrBeanList()) { //属性解析
                    switch (attrBean.getType() & 0xff) {
                        case CommandBuilder.ATTR_PUBLIC_DEV_STORAGE:   //sd卡信息更新
                            List<SDCardBean> sdCardBeans = ParseDataUtil.coverAttrBeanDataToSdCardBean(attrBean.getAttrData());
                            if (mBluetoothOption.getFileBrowse() != null) {
                                mBluetoothOption.getFileBrowse().onSdCardChange(sdCardBeans);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Requests public system info with argument 4 and a 2000 ms timeout. The reply's storage
     * attributes are handled the same way as in an update-system-info command, and errors are only
     * logged. It is called after each connection made outside update mode.
     */
    private void getDevInfo() {
        CommandBase baseCmd = CommandBuilder.buildGetPublicSysInfoCmd(4);
        sendCommandAsync(baseCmd, 2000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                GetSysInfoCmd getSysInfoCmd = (GetSysInfoCmd) cmd;
                if (getSysInfoCmd.getStatus() == 0) {
                    SysInfoResponse sysInfoResponse = getSysInfoCmd.getResponse();
                    if (sysInfoResponse != null) {
                        for (AttrBean attrBean : sysInfoResponse.getAttrs()) { //属性解析
                            switch (attrBean.getType() & 0xff) {
                                case CommandBuilder.ATTR_PUBLIC_DEV_STORAGE:   //sd卡信息更新
                                    List<SDCardBean> sdCardBeans = ParseDataUtil.coverAttrBeanDataToSdCardBean(attrBean.getAttrData());
                                    if (mBluetoothOption.getFileBrowse() != null) {
                                        mBluetoothOption.getFileBrowse().onSdCardChange(sdCardBeans);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.e("sen", "dev info sysInfoResponse:" + error.toString());
            }
        });
    }

    /**
     * Each dispatcher below follows the same pattern: post to the main handler, copy the listener
     * set, then call one listener method on each copy. If no listener was ever added the set is
     * null and nothing is called.
     */
    private void onBluetoothAdapterStatus(final boolean bEnabled, final boolean bHasBle) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onAdapterStatus(bEnabled, bHasBle);
                    }
                }
            }
        });
    }

    /**
     * Devices reach this only after onDiscovery has filtered them by mScanType.
     */
    private void onBluetoothDiscovery(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDiscovery(device);
                    }
                }
            }
        });
    }

    private void onBluetoothDiscoveryStatus(final boolean bBle, final boolean bStart) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                JL_Log.i(TAG, "onDiscoveryStatus: " + bStart);
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDiscoveryStatus(bBle, bStart);
                    }
                }
            }
        });
    }

    private void onBreDeviceBondStatus(final BluetoothDevice device, final int bondStatus) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onBondStatus(device, bondStatus);
                    }
                }
            }
        });
    }

    private void onBreA2dpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onA2dpStatus(device, status);
                    }
                }
            }
        });
    }

    private void onBreHfpStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onHfpStatus(device, status);
                    }
                }
            }
        });
    }

    /**
     * Called only outside update mode and after onConnection's low-power filtering, so listeners
     * never see connection changes that happen during an upgrade.
     */
    private void onDeviceConnection(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onConnection(device, status);
                    }
                }
            }
        });
    }

    private void onBreSppStatus(final BluetoothDevice device, final int status) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onSppStatus(device, status);
                    }
                }
            }
        });
    }

    private void onReceiveDeviceCommand(final BluetoothDevice device, final CommandBase cmd) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDeviceCommand(device, cmd);
                    }
                }
            }
        });
    }

    private void onReceiveDeviceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    private void onReceiveDeviceVoiceData(final BluetoothDevice device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    private void onReceiveDeviceVadEnd(final BluetoothDevice device) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onDeviceVadEnd(device);
                    }
                }
            }
        });
    }

    /**
     * Every error this class reports reaches listeners through this method, always on the main
     * thread.
     */
    private void onErrorCallback(final BaseError error) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothEventListenerSet != null) {
                    final HashSet<IBluetoothEventListener> listeners = new HashSet<>(mBluetoothEventListenerSet);
                    for (IBluetoothEventListener mListener : listeners) {
                        mListener.onError(error);
                    }
                }
            }
        });
    }

    /**
     * Receives every transport event. Adapter, discovery and bond events are passed straight on,
     * while connection and profile events first update the upgrade and low-power state. The
     * BLE-level, UUID and SPP-data events are received and left empty.
     */
    private IBluetoothCallback mIBluetoothCallback = new IBluetoothCallback() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            onBluetoothAdapterStatus(bEnabled, bHasBle);
            JL_Log.i(TAG, ">>>>onAdapterStatus<<< bEnabled : " + bEnabled + " ,bHasBle : " + bHasBle);
            // When the adapter goes off during a scan, stopScan ends it, using mScanType to choose
            // which scan.
            if (!bEnabled && mIBluetoothOperation.isScanning()) {
                stopScan();
            }
        }

        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
            onBluetoothDiscoveryStatus(bBle, bStart);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            // A BLE scan (type 0) forwards only BLE devices and a device scan (type 1) forwards
            // only non-BLE ones. Any other scan type forwards none, and a null device is ignored.
            if (device != null) {
                if (mScanType == 0) {
                    if (BluetoothUtil.isBleDevice(device)) {
                        onBluetoothDiscovery(device);
                    }
                } else if (mScanType == 1) {
                    if (!BluetoothUtil.isBleDevice(device)) {
                        onBluetoothDiscovery(device);
                    }
                }
            }
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int bondStatus) {
            onBreDeviceBondStatus(device, bondStatus);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.w(TAG, "xm_bluetoothManager : onConnection >> " + BluetoothUtil.printBtDeviceInfo(device) + ",status : " + status);
            boolean isWaitingForUpdate;
            boolean isReConnectDevice;
            // Status 0 is the connected case. When an upgrade is waiting and this is the reconnect
            // target, clearing the waiting flag before wakeUp lets the wait thread leave its loop
            // and resend the held command.
            if (status == 0) {
                isWaitingForUpdate = mDeviceReConnectManager.isWaitingForUpdate();
                isReConnectDevice = mDeviceReConnectManager.checkIsReconnectDevice(device);
                JL_Log.w(TAG, "-onConnection- ok , isWaitingForUpdate : " + isWaitingForUpdate + " , isReConnectDevice : " + isReConnectDevice);
                if (isWaitingForUpdate && isReConnectDevice) {
                    retryCount = 0;
                    JL_Log.e(TAG, "-wait for update- continue...");
                    mDeviceReConnectManager.setWaitingForUpdate(false);
                    if (mWaitDeviceReConnect != null) {
                        mWaitDeviceReConnect.wakeUp();
                    }
                }
            } else {
                JL_Log.w(TAG, "isWaitingForUpdate :  " + mDeviceReConnectManager.isWaitingForUpdate());
                // Status 1 or 2 is a disconnect. While waiting, it passes 0, not the status, to
                // checkNeedReConnect, so that method's non-BLE branch can run. When not waiting,
                // it ends update mode and then restores the saved priority, in that order, because
                // recovery is skipped while update mode is set.
                if (status == 1 || status == 2) {
                    if (mDeviceReConnectManager.isWaitingForUpdate()) {
                        checkNeedReConnect(device, 0);
                    } else {
                        if (mDeviceReConnectManager.isEnterUpdateMode()) {   //结束升级模式
                            mDeviceReConnectManager.setEnterUpdateMode(false);
                            recoveryBluetoothPriority();
                        }
                    }
                }
            }
            boolean isEnterLowPowerMode = mDeviceStatusManager.isEnterLowPowerMode(device);
            JL_Log.i(TAG, "-onConnection- isEnterLowPowerMode : " + isEnterLowPowerMode);
            //处于低功耗模式下
            if (isEnterLowPowerMode) {
                int cacheDeviceStatus = mDeviceStatusManager.getDeviceConnectStatus(device);
                JL_Log.i(TAG, "-onConnection- this is low power mode. cacheDeviceStatus : " + cacheDeviceStatus + " , status : " + status);
                switch (status) {
                    case 0:
                    case 4:
                        if (cacheDeviceStatus == 0) {
                            mDeviceStatusManager.updateDeviceConnectStatus(device, 2);
                            JL_Log.i(TAG, "-onConnection- device in low power mode, first callback connected status.");
                        } else if (cacheDeviceStatus == 2) {
                            JL_Log.i(TAG, "-onConnection- device in low power mode, no need repeat callback connected status.");
                            return;
                        }
                        break;
                    case 1:
                    case 2:
                        JL_Log.i(TAG, "-onConnection- device in low power mode, device is disconnected.");
                        break;
                    default:
                        JL_Log.i(TAG, "-onConnection- device in low power mode, no need repeat callback connecting status.");
                        return;
                }
            }
            // During update mode, the file-browse notice, the info request and the listener
            // callback are all skipped.
            if (!mDeviceReConnectManager.isEnterUpdateMode()) { //非升级模式下
                JL_Log.w(TAG, "onDeviceConnection >> status : " + status);
                if (mBluetoothOption.getFileBrowse() != null) {
                    mBluetoothOption.getFileBrowse().onBluetoothConnectionChange(status);
                }
                if (status == 0) { //设备已连接
                    JL_Log.e(TAG, "connection ok ,get DeviceOnllineStatus");
                    // Each new connection outside update mode refreshes the storage information
                    // through getDevInfo.
                    getDevInfo();
                }
                onDeviceConnection(device, status);
            }
        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {

        }

        @Override
        public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {

        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {

        }

        @Override
        public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {

        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID service, UUID characteristic, boolean isEnabled) {

        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID service, UUID characteristic, byte[] value) {

        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID service, UUID characteristic, byte[] value, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int connection) {
            checkNeedResponse(device, connection);
            if (!mDeviceReConnectManager.isEnterUpdateMode()) {
                onBreA2dpStatus(device, connection);
            }
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int connection) {
            checkNeedResponse(device, connection);
            if (!mDeviceReConnectManager.isEnterUpdateMode()) {
                onBreHfpStatus(device, connection);
            }
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int connection) {
            // SPP changes get no reconnect handling and are only passed to listeners outside
            // update mode.
            if (!mDeviceReConnectManager.isEnterUpdateMode()) {
                onBreSppStatus(device, connection);
            }
        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            onReceiveDeviceCommand(device, command);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            onReceiveDeviceData(device, data);
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            onReceiveDeviceVoiceData(device, data);
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
            onReceiveDeviceVadEnd(device);
        }

        @Override
        public void onError(BaseError error) {
            if (error != null && error.getCode() == 0 && error.getSubCode() == 255) {
                JL_Log.i(TAG, "-onError- 释放阻塞。。。。。111");
                releaseWaitingForUpdateLock();
            } else {
                onErrorCallback(error);
            }
        }
    };

    /**
     * 升级流程内部命令的回调
     */
    private CommandCallback mCommandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(CommandBase cmd) {
            switch (cmd.getId()) {
                case Command.CMD_GET_TARGET_INFO: { //获取设备信息
                    GetTargetInfoCmd getTargetInfoCmd = (GetTargetInfoCmd) cmd;
                    JL_Log.w(TAG, "-mCommandCallback- recv ... CMD_GET_TARGET_INFO :: " + getTargetInfoCmd);
                    if (getTargetInfoCmd.getStatus() == 0) {
                        TargetInfoResponse response = getTargetInfoCmd.getResponse();
                        // The target info is cached for the connected device before it is acted
                        // on, so a later enter-update can decide at once. The blocking result is
                        // not needed here, because the original command is already held by the
                        // wait thread.
                        mDeviceStatusManager.updateDeviceTargetInfo(mIBluetoothOperation.getConnectedDevice(), response);
                        handlerTargetInfoForUpgrade(response);
                    } else {
                        JL_Log.i(TAG, "-mCommandCallback- get target info response is error.");
                        failedToUpdate();
                    }
                    break;
                }
                case Command.CMD_NOTIFY_COMMUNICATION_WAY: { //通知通讯方式
                    NotifyCommunicationWayCmd notifyCommunicationWayCmd = (NotifyCommunicationWayCmd) cmd;
                    JL_Log.w(TAG, "-mCommandCallback- recv ... CMD_SWITCH_DEVICE_REQUEST :: " + notifyCommunicationWayCmd);
                    if (notifyCommunicationWayCmd.getStatus() == 0) {
                        // A successful communication-way reply starts the reconnect for the device
                        // that was recorded when the notice was sent.
                        if (mReConnectDevice != null) {
                            startUpgradeReConnect(mReConnectDevice);
                        } else {
                            JL_Log.e(TAG, "-mCommandCallback- response is error. failedToUpdate");
                            failedToUpdate();
                        }
                    } else {
                        JL_Log.i(TAG, "-mCommandCallback- notify communication way response is error.");
                        failedToUpdate();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            JL_Log.w(TAG, "mCommandCallback -onErrCode- " + error);
            failedToUpdate();
        }
    };


    /**
     * 获取用户自定义事件指令数据
     *
     * @param pack
     */
    private void handleCustomCmdData(BasePacket pack) {
        if (pack == null || pack.getOpCode() != Command.CMD_PRIVATE) return;
        int type = pack.getType();
        int haveResponse = pack.getHasResponse(); //是否需要响应
        byte[] paramData = pack.getParamData();
        JL_Log.i(TAG, "-handleCustomCmdData- pack : " + pack.toString());
        if (paramData != null && paramData.length > 0) {
            int effectiveDataLen = paramData.length;
            int customOpCode = CHexConver.byteToInt(paramData[0]);
            if (type == 1) {    //自定义命令
                if (!PrivateCommand.getPrivateCommandList().contains(customOpCode)) {
                    if (haveResponse == 1) {
                        CustomCmdBase unknownCmd = new CustomCmdBase<CustomCommonParam>("unknownCommand", new CustomCommonParam(customOpCode));
                        unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                        unknownCmd.setStatus(2);
                        sendCommandResponse(unknownCmd);
                    }
                    return;
                }
                switch (customOpCode) {
                    case PrivateCommand.OP_CUSTOM_DATA:  //用户自定义数据
                        // Layout is [opcode, private code, data...]. For example, a 5-byte payload
                        // gives the private code from byte 1 and 3 data bytes from bytes 2 to 4. A
                        // 2-byte payload gives empty data. It is answered with status 0 when the
                        // device asks, then handed to the listeners as a device command.
                        if (effectiveDataLen > 1) {
                            int privateCustomCode = CHexConver.byteToInt(paramData[1]);
                            byte[] data = new byte[0];
                            if (effectiveDataLen > 2) {
                                data = new byte[effectiveDataLen - 2];
                                if (paramData.length >= (data.length + 2)) {
                                    System.arraycopy(paramData, 2, data, 0, data.length);
                                }
                            }
                            CustomDataParam customDataParam = new CustomDataParam(privateCustomCode, data);
                            CustomDataCmd customDataCmd = new CustomDataCmd(customDataParam);
                            customDataCmd.setOpCodeSn(pack.getOpCodeSn());
                            if (haveResponse == 1) {
                                customDataCmd.setStatus(0);
                                sendCommandResponse(customDataCmd);
                            }
                            onReceiveDeviceCommand(mIBluetoothOperation.getConnectedDevice(), customDataCmd);
                        }

                        break;
                    case PrivateCommand.OP_PRIVATE_DATA:  //设备私有数据通知
                        // Needs exactly 5 bytes: the opcode plus 4 bytes that
                        // CHexConver.bytesToInt turns into a mask. When a reply is asked for it
                        // carries status 1. The mask is not passed to listeners, and any other
                        // length is ignored with no reply.
                        if (effectiveDataLen == 5) {
                            byte[] data = new byte[4];
                            System.arraycopy(paramData, 1, data, 0, 4);
                            int mask = CHexConver.bytesToInt(data);
                            if (haveResponse == 1) {
                                DevicePrivateDataParam param = new DevicePrivateDataParam(mask);
                                DevicePrivateDataCmd devicePrivateDataCmd = new DevicePrivateDataCmd(param);
                                devicePrivateDataCmd.setOpCodeSn(pack.getOpCodeSn()); //设置OpCodeSn
                                devicePrivateDataCmd.setStatus(1);
                                sendCommandResponse(devicePrivateDataCmd);
                            }
                        }
                        break;
                    case PrivateCommand.OP_COMMUNICATION_WAY:   //通讯方式通知
                        // The way value is read, but the reply carries only the opcode, with
                        // status 0. A payload of just the opcode gets no reply.
                        if (effectiveDataLen > 1) {
                            int way = CHexConver.byteToInt(paramData[1]);
                            if (haveResponse == 1) {
                                NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(way);
                                CustomCmdBase notifyCommunicationWayCmd = new CustomCmdBase<CustomCommonParam>("NotifyCommunicationWay", new CustomCommonParam(PrivateCommand.OP_COMMUNICATION_WAY));
                                notifyCommunicationWayCmd.setOpCodeSn(pack.getOpCodeSn()); //设置OpCodeSn
                                notifyCommunicationWayCmd.setStatus(0);
                                sendCommandResponse(notifyCommunicationWayCmd);
                            }
                        }
                        break;
                    case PrivateCommand.OP_CANCEL_PAIR: //取消配对
                        // Both the cancel-pair and SPP-status notices are only answered with
                        // status 0, and only when the device asks. Nothing is passed to listeners.
                        if (haveResponse == 1) {
                            NotifyCancelPairCmd notifyCancelPairCmd = new NotifyCancelPairCmd();
                            notifyCancelPairCmd.setOpCodeSn(pack.getOpCodeSn()); //设置OpCodeSn
                            notifyCancelPairCmd.setStatus(0);
                            sendCommandResponse(notifyCancelPairCmd);
                        }
                        break;
                    case PrivateCommand.OP_SPP_STATUS: //SPP状态通知，返回响应
                        if (haveResponse == 1) {
                            NotifySppStatusCmd notifySppStatusCmd = new NotifySppStatusCmd();
                            notifySppStatusCmd.setOpCodeSn(pack.getOpCodeSn()); //设置OpCodeSn
                            notifySppStatusCmd.setStatus(0);
                            sendCommandResponse(notifySppStatusCmd);
                        }
                        break;
                    case PrivateCommand.OP_BLUETOOTH_NOTIFY:  //设备侧蓝牙状态变更通知
                        // The reply is queued before the state change. A btOp of 0 marks the
                        // connected device as being in low-power mode; 1 clears that and checks
                        // the EDR profiles. Other values only get the reply, and nothing is passed
                        // to listeners.
                        if (effectiveDataLen > 1) {
                            int btOp = CHexConver.byteToInt(paramData[1]);
                            DeviceBluetoothNotifyCmd deviceBluetoothNotifyCmd = new DeviceBluetoothNotifyCmd(btOp);
                            deviceBluetoothNotifyCmd.setOpCodeSn(pack.getOpCodeSn()); //设置OpCodeSn
                            if (haveResponse == 1) {
                                deviceBluetoothNotifyCmd.setStatus(0);
                                sendCommandResponse(deviceBluetoothNotifyCmd);
                            }
                            switch (btOp) {
                                case 0: //进入低功耗模式
                                    mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(mIBluetoothOperation.getConnectedDevice(), true);
                                    break;
                                case 1: //退出低功耗模式并检查EDR连接
                                    mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(mIBluetoothOperation.getConnectedDevice(), false);
                                    checkBreProfilesStatus(mIBluetoothOperation.getConnectedDevice());
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            } else if (type == 0) {   //自定义命令响应
                // The upgrade-reconnect reply with status 0 starts the reconnect for the current
                // device; any other status ends the upgrade flow.
                int status = pack.getStatus();
                switch (customOpCode) {
                    case PrivateCommand.OP_UPGRADE_RECONNECT: //升级重连请求的响应
                        if (status == 0) {
                            BluetoothDevice mConnectedDevice = mIBluetoothOperation.getConnectedDevice();
                            startUpgradeReConnect(mConnectedDevice);
                        } else {
                            failedToUpdate();
                        }
                        break;
                }
            }
        }
    }

    /**
     * edr连接情况检测
     *
     * @param device
     */
    private void checkBreProfilesStatus(BluetoothDevice device) {
        if (device == null)
            return;
        BluetoothDevice mEdrDevice = mIBluetoothOperation.getCacheEdrDevice(device);
        if (mEdrDevice != null && !BluetoothUtil.isBleDevice(mEdrDevice)) {
            int ret = mIBluetoothOperation.isConnectedByProfile(mEdrDevice);
            switch (ret) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    JL_Log.i(TAG, "-checkBreProfilesStatus- startConnectByBreProfiles.");
                    retryConnectEdrCount = 0;
                    mDeviceStatusManager.updateDeviceReConnectEdrAddress(mIBluetoothOperation.getConnectedDevice(), mEdrDevice.getAddress());
                    mIBluetoothOperation.startConnectByBreProfiles(mEdrDevice);
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    if (mDeviceStatusManager.isEnterLowPowerMode(device)) {
                        JL_Log.i(TAG, "-checkBreProfilesStatus- exist low power mode.");
                        mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(device, false);
                    }
                    break;
                default:
                    JL_Log.i(TAG, "-checkBreProfilesStatus- not work.");
                    break;
            }
        }
    }

    /**
     * Counts reconnectTask runs during the first-reconnect phase. It is reset when an upgrade
     * starts, when the target device reconnects, and on the fourth run.
     */
    private int retryCount; //重试重连次数

    /**
     * Only while waiting does this cancel the timeout, clear the waiting flag, stop reconnecting
     * and wake the thread, in that order. The timeout field is nulled before the thread wakes, so
     * the thread drops the held command instead of resending it. Update mode is then cleared in
     * every case.
     */
    private void failedToUpdate() {
        JL_Log.e(TAG, ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (mDeviceReConnectManager.isWaitingForUpdate()) {
            JL_Log.e(TAG, "-failedToUpdate- >>>>> stop reconnect -----");
            stopOTAReConnectTimeout();
            mDeviceReConnectManager.setWaitingForUpdate(false);
            mDeviceReConnectManager.stopReconnectTask();
            if (mWaitDeviceReConnect != null)
                mWaitDeviceReConnect.wakeUp();
        }
        if (mDeviceReConnectManager.isEnterUpdateMode()) {
            mDeviceReConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * OTA升级重连设备超时任务
     */
    private class OTAReConnectTimeout implements Runnable {
        private CommandCallback mCommandCallback;

        OTAReConnectTimeout(CommandCallback callback) {
            this.mCommandCallback = callback;
        }

        @Override
        public void run() {
            JL_Log.w(TAG, "OTAReConnectTimeout  is start.");
            failedToUpdate();
            CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
            if (mCommandCallback != null) {
                mCommandCallback.onErrCode(new BaseError(4, 16385, "OTA update failed"));
            }
            mOTAReConnectTimeout = null;
        }
    }

    /**
     * Cancels any earlier timeout first, so only one is ever posted.
     */
    private void startOTAReConnectTimeout(CommandCallback callback, long delay) {
        stopOTAReConnectTimeout();
        mOTAReConnectTimeout = new OTAReConnectTimeout(callback);
        CommonUtil.getMainHandler().postDelayed(mOTAReConnectTimeout, delay);
    }

    private void stopOTAReConnectTimeout() {
        if (mOTAReConnectTimeout != null) {
            CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
            mOTAReConnectTimeout = null;
        }
    }

    /**
     * 检查EDR连接状态变化是否需要处理
     *
     * @param device
     * @param status
     */
    private void checkNeedResponse(BluetoothDevice device, int status) {
        if (device == null)
            return;
        String reconnectEdrAddr = mDeviceStatusManager.getReconnectEdrAddress(mIBluetoothOperation.getConnectedDevice());
        JL_Log.i(TAG, "-checkNeedResponse- status : " + status + ", reconnectEdrAddr : " + reconnectEdrAddr + ", retryConnectEdrCount : " + retryConnectEdrCount);
        boolean isReConnectEdr = !TextUtils.isEmpty(reconnectEdrAddr) && (reconnectEdrAddr.equals(device.getAddress()));
        if (mDeviceReConnectManager.checkIsReconnectDevice(device) || isReConnectEdr) {
            if (status == BluetoothProfile.STATE_CONNECTED) {
                retryConnectEdrCount = 0;
                mDeviceStatusManager.updateDeviceReConnectEdrAddress(mIBluetoothOperation.getConnectedDevice(), null);
                if (mDeviceStatusManager.isEnterLowPowerMode(device)) {
                    JL_Log.i(TAG, "-checkNeedResponse- exist low power mode.");
                    mDeviceStatusManager.updateDeviceIsEnterLowPowerMode(device, false);
                }
            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                if (mIBluetoothOperation.isConnectedByHfp(device) == BluetoothProfile.STATE_DISCONNECTED
                        && mIBluetoothOperation.isConnectedByA2dp(device) == BluetoothProfile.STATE_DISCONNECTED
                        && isReConnectEdr && !mDeviceReConnectManager.isWaitingForUpdate()) {
                    retryConnectEdrCount++;
                    if (retryConnectEdrCount >= 3) {
                        retryConnectEdrCount = 0;
                        mDeviceStatusManager.updateDeviceReConnectEdrAddress(mIBluetoothOperation.getConnectedDevice(), null);
                    } else {
                        mIBluetoothOperation.startConnectByBreProfiles(device);
                    }
                }
                checkNeedReConnect(device, status);
            }
        }
    }

    /**
     * 等待设备重连任务
     */
    private class WaitDeviceReConnect extends Thread {

        /**
         * Set under mWaitLock just before waiting; wakeUp notifies only when it is true.
         */
        private boolean isWait;
        /**
         * Command, timeout and callback of the held enter-update call, kept so the same call can
         * be repeated after the wait.
         */
        private CommandBase mCommandBase;
        private int timeoutMs;
        private CommandCallback mCommandCallback;

        private WaitDeviceReConnect(CommandBase cmd, int timeoutMs, CommandCallback callback) {
            super("WaitDeviceReConnect");
            this.mCommandBase = cmd;
            this.timeoutMs = timeoutMs;
            this.mCommandCallback = callback;
        }

        @Override
        public void run() {
            JL_Log.i(TAG, "WaitDeviceReConnect start");
            synchronized (mWaitLock) {
                // The flag is checked before each wait, so a wakeUp that arrives before the thread
                // first waits cannot be lost: the flag is already false. An interrupt ends the
                // wait the same way.
                while (mDeviceReConnectManager.isWaitingForUpdate()) {
                    try {
                        isWait = true;
                        mWaitLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isWait = false;
                        break;
                    }
                }
            }
            JL_Log.i(TAG, "wait over.... mOTAReConnectTimeout : " + mOTAReConnectTimeout);
            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
                sendCommandAsync(mCommandBase, timeoutMs, mCommandCallback);
            }
            mWaitDeviceReConnect = null;
            JL_Log.i(TAG, "WaitDeviceReConnect end");
        }

        /**
         * Callers always clear the waiting flag first, so a notify is needed only once the thread
         * is blocked. A thread not yet waiting sees the cleared flag and never blocks.
         */
        private void wakeUp() {
            synchronized (mWaitLock) {
                if (isWait) {
                    mWaitLock.notify();
                }
            }
        }
    }

    /**
     * Monitor shared by the wait thread and wakeUp. It is set during construction, before any wait
     * thread can exist.
     */
    private Object mWaitLock = new Object();

    /***
     * 释放等待设备重连的锁
     */
    private void releaseWaitingForUpdateLock() {
        JL_Log.i(TAG, "-releaseWaitingForUpdateLock-");
        if (mDeviceReConnectManager.isWaitingForUpdate()) {
            if (mOTAReConnectTimeout != null) {
                CommonUtil.getMainHandler().removeCallbacks(mOTAReConnectTimeout);
                mOTAReConnectTimeout = null;
            }
            mDeviceReConnectManager.stopReconnectTask();
            mDeviceReConnectManager.setWaitingForUpdate(false);
            if (mWaitDeviceReConnect != null) {
                mWaitDeviceReConnect.wakeUp();
            }
        }
        if (mDeviceReConnectManager.isEnterUpdateMode()) {
            mDeviceReConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * 检查是否需要重连设备
     *
     * @param device 连接状态发生变化的设备
     * @param status 连接状态
     */
    private void checkNeedReConnect(BluetoothDevice device, int status) {
        if (mDeviceReConnectManager.isWaitingForUpdate()) {
            BluetoothDevice mConnectedDevice = mIBluetoothOperation.getConnectedDevice();
            JL_Log.i(TAG, "-checkNeedReConnect- priority : " + mBluetoothOption.getPriority() + " , status : " + status + " , mConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice));
            if (isUseBLE()) {
                if (mConnectedDevice == null) {
                    CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
                    CommonUtil.getMainHandler().postDelayed(reconnectTask, 500);
                }
            } else {
                if (status == 0) {
                    int deviceA2dpStatus = mIBluetoothOperation.isConnectedByA2dp(device);
                    int deviceHfpStatus = mIBluetoothOperation.isConnectedByHfp(device);
                    JL_Log.w(TAG, "-checkNeedReConnect- spp priority, deviceA2dpStatus : " + deviceA2dpStatus + ",deviceHfpStatus : " + deviceHfpStatus);
                    if (deviceA2dpStatus == BluetoothProfile.STATE_DISCONNECTED && deviceHfpStatus == BluetoothProfile.STATE_DISCONNECTED) {
                        if (mConnectedDevice == null) {
                            CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
                            CommonUtil.getMainHandler().postDelayed(reconnectTask, 500);
                        } else if (BluetoothUtil.deviceEquals(mConnectedDevice, device)) {
                            mIBluetoothOperation.disconnectSPPDevice(mConnectedDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理设备信息判断升级情形
     *
     * @param response
     * @return 是否阻塞当前命令的发送
     */
    private boolean handlerTargetInfoForUpgrade(TargetInfoResponse response) {
        boolean result = false;
        if (response != null) {
            if (response.getMandatoryUpgradeFlag() == 0) {  //非强制升级
                JL_Log.w(TAG, "-handlerTargetInfoForUpgrade- enter update mode... 0");
                //更改蓝牙通道
                if (!mDeviceAddrManager.isChangeBleForUpgrade() && isUseBLE()) {
                    // Example: priority 0 is stored as the cached value and the option becomes 1,
                    // so the notice carries 1. recoveryBluetoothPriority later puts 0 back.
                    mDeviceAddrManager.setCacheBluetoothPriority(mBluetoothOption.getPriority());
                    mBluetoothOption.setPriority(1);
                }
                mReConnectDevice = mIBluetoothOperation.getConnectedDevice();
                NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(mBluetoothOption.getPriority());
                NotifyCommunicationWayCmd notifyCommunicationWayCmd = new NotifyCommunicationWayCmd(param);
                sendCommandAsync(notifyCommunicationWayCmd, 2000, mCommandCallback);
                result = true;
            } else {    //强制升级
                ParseHelper.setMaxCommunicationMtu(516);
                JL_Log.w(TAG, "-handlerTargetInfoForUpgrade- enter update mode... 1");
                if (mDeviceReConnectManager.isWaitingForUpdate()) {
                    JL_Log.e(TAG, "-handlerTargetInfoForUpgrade- -强制升级- >>>>> stop reconnect -----");
                    mDeviceReConnectManager.setWaitingForUpdate(false);
                    mDeviceReConnectManager.stopReconnectTask();
                    if (mWaitDeviceReConnect != null)
                        mWaitDeviceReConnect.wakeUp();
                }
            }
        }
        return result;
    }

    /**
     * 启动升级重连任务
     *
     * @param mConnectedDevice 连接设备
     */
    private void startUpgradeReConnect(BluetoothDevice mConnectedDevice) {
        if (mConnectedDevice == null)
            return;
        String reConnectAddr = mConnectedDevice.getAddress();
        BluetoothDevice mEdrDevice = mIBluetoothOperation.getCacheEdrDevice(mConnectedDevice);
        if (mEdrDevice != null && !mDeviceAddrManager.isChangeBleForUpgrade()) {
            reConnectAddr = mEdrDevice.getAddress();
        }
        mDeviceReConnectManager.setWaitingForUpdate(true);
        mDeviceReConnectManager.setReconnectAddress(reConnectAddr);

        int srcPriority = mBluetoothOption.getPriority();
        if (mDeviceAddrManager.getCacheBluetoothPriority() != -1) {
            srcPriority = mDeviceAddrManager.getCacheBluetoothPriority();
        }
        JL_Log.w(TAG, "-startUpgradeReConnect- mEdrDevice : " + (mEdrDevice == null ? "null" : mEdrDevice.getName()) +
                ", cacheBleAddr : " + BluetoothUtil.printBtDeviceInfo(mConnectedDevice) +
                ", srcPriority : " + srcPriority +
                ", reConnectAddr : " + reConnectAddr);
        if (!BluetoothUtil.isBleDevice(mConnectedDevice)) {
            if (mEdrDevice != null) {
                boolean isConnectEdr = mIBluetoothOperation.isConnectedByProfile(mEdrDevice) == BluetoothProfile.STATE_CONNECTED;
                JL_Log.i(TAG, "-startUpgradeReConnect- isConnectEdr : " + isConnectEdr);
                if (isConnectEdr) {
                    boolean disconnectEdrRet = mIBluetoothOperation.disconnectByProfiles(mEdrDevice);
                    JL_Log.i(TAG, "-startUpgradeReConnect- disconnectEdrRet : " + disconnectEdrRet);
                    if (!disconnectEdrRet) {
                        JL_Log.i(TAG, "-startUpgradeReConnect- edr is disconnected. disconnectSPPDevice.");
                        mIBluetoothOperation.disconnectSPPDevice(mConnectedDevice);
                    }
                } else { //edr设备没有连接，检查是否需要重连
                    // Reached when the EDR device is not connected. If either profile is
                    // disconnected, checkNeedReConnect(mEdrDevice, 0) decides whether to schedule
                    // the reconnect or drop SPP.
                    if (mIBluetoothOperation.isConnectedByA2dp(mEdrDevice) == BluetoothProfile.STATE_DISCONNECTED
                            || mIBluetoothOperation.isConnectedByHfp(mEdrDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                        checkNeedReConnect(mEdrDevice, 0);
                    }
                }
            } else {
                JL_Log.i(TAG, "-startUpgradeReConnect- edr device is null, disconnectSPPDevice.");
                mIBluetoothOperation.disconnectSPPDevice(mConnectedDevice);
            }
        } else {
            CommonUtil.getMainHandler().removeCallbacks(reconnectTask);
            CommonUtil.getMainHandler().postDelayed(reconnectTask, 5000);
        }
        mReConnectDevice = null;
    }

    /**
     * 重置升级标记
     */
    private void resetOTAFlag() {
        if (mDeviceReConnectManager.isWaitingForUpdate()) {
            mDeviceReConnectManager.setWaitingForUpdate(false);
        }
        if (mDeviceReConnectManager.isEnterUpdateMode()) { //结束升级处理
            mDeviceReConnectManager.setEnterUpdateMode(false);
        }
    }

    /**
     * 恢复项目配置的蓝牙通道
     */
    private void recoveryBluetoothPriority() {
        JL_Log.e(TAG, "-recoveryBluetoothPriority- CacheBluetoothPriority : " + mDeviceAddrManager.getCacheBluetoothPriority() +
                ", isEnterUpdateMode : " + mDeviceReConnectManager.isEnterUpdateMode() +
                ",isWaitingForUpdate : " + mDeviceReConnectManager.isWaitingForUpdate());
        if (mDeviceAddrManager.getCacheBluetoothPriority() != -1
                && !mDeviceReConnectManager.isEnterUpdateMode()
                && !mDeviceReConnectManager.isWaitingForUpdate()) {
            mBluetoothOption.setPriority(mDeviceAddrManager.getCacheBluetoothPriority());
            mDeviceAddrManager.setCacheBluetoothPriority(-1);
        }
    }

    /**
     * 蓝牙通道是否使用BLE
     *
     * @return
     */
    private boolean isUseBLE() {
        // Priority 0 selects the BLE channel. handlerTargetInfoForUpgrade moves it to 1 for the
        // upgrade.
        return mBluetoothOption.getPriority() == 0;
    }

    /**
     * During the first-reconnect phase, each run increments retryCount. Runs 1 to 3 call the OTA
     * fast connect (or the plain one on BLE). On run 4 the phase ends and the count resets; a
     * non-BLE channel then unpairs the device and reschedules in 3000 ms. Later runs call the
     * plain fast connect. Only that unpair path reschedules from here; other runs are posted by
     * checkNeedReConnect and startUpgradeReConnect.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            JL_Log.e(TAG, "start reconnect ..............isFirstReConnect : " + mDeviceReConnectManager.isFirstReConnect() + ", retryCount : " + retryCount);
            if (mDeviceReConnectManager.isFirstReConnect()) {
                retryCount++;
                if (retryCount >= 4) { //重试达到4次
                    mDeviceReConnectManager.setFirstReConnect(false);
                    retryCount = 0;
                    if (!isUseBLE()) {
                        mDeviceReConnectManager.tryToUnPairReconnectDevice();
                        CommonUtil.getMainHandler().postDelayed(reconnectTask, 3000);
                        return;
                    }
                }
                if (isUseBLE()) {
                    mDeviceReConnectManager.fastConnectTask();
                } else {
                    mDeviceReConnectManager.otaFastConnectTask();
                }
            } else {
                mDeviceReConnectManager.fastConnectTask();
            }
        }
    };
}
