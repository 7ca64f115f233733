/*
 * Sits between the Bluetooth SDK and the app. When constructed it registers itself as the SDK's
 * listener, keeps a synchronized list of app callbacks, and re-sends every SDK event to them on
 * the main thread through dispatch. For each UpdateSysInfoCmd, handlerAttrChange walks the
 * attributes and routes each one by function code to a decoder that turns raw bytes into info
 * objects. Each decoder checks payload length before indexing. A decoded alarm list is stored on
 * BluetoothClient's device info before listeners hear about it.
 */
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.aimate.alarm.AlarmBean;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.bluetooth.bean.BatteryInfo;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.EqInfo;
import com.jieli.aimate.bluetooth.bean.FileFormatInfo;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 接收SDK的事件, 在主线程转发给注册的回调; 把设备属性(GetSysInfo的回复和设备推送的UpdateSysInfo, 命令9)
 * 按CommandBuilder中的属性格式解析成应用事件。
 */
class CallbackManager implements IBluetoothEventListener {
    private String tag = "CallbackManager";
    /**
     * Every access locks on the list itself; dispatch copies it under that lock and iterates over
     * the copy.
     */
    private final List<BluetoothEventCallbackImpl> mCallbacks = new ArrayList<>();
    /**
     * Bound to the main looper, so every posted event runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One delivery applied to each callback in turn; the lambdas capture data that is already
     * decoded, so every callback receives the same objects.
     */
    private interface Event {
        void post(BluetoothEventCallbackImpl callback);
    }

    CallbackManager() {
        // Because the listener is registered here, events can arrive before any callback is
        // registered; those are dispatched to an empty list and delivered to no one.
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).addEventListener(this);
    }

    void registerEventListener(BluetoothEventCallbackImpl callback) {
        synchronized (mCallbacks) {
            // Null and duplicate callbacks are ignored, so a callback registered twice is still
            // notified only once per event.
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    void unregisterEventListener(BluetoothEventCallbackImpl callback) {
        synchronized (mCallbacks) {
            // Removing a callback that isn't registered, or null, changes nothing.
            mCallbacks.remove(callback);
        }
    }

    /**
     * 在主线程逐个通知; 先复制列表, 回调中注册或注销不影响本次分发
     */
    private void dispatch(final Event event) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<BluetoothEventCallbackImpl> callbacks;
                synchronized (mCallbacks) {
                    // The snapshot is taken when the runnable runs, not when it is posted, so a
                    // callback registered in between still receives the event.
                    callbacks = new ArrayList<>(mCallbacks);
                }
                for (BluetoothEventCallbackImpl callback : callbacks) {
                    event.post(callback);
                }
            }
        };
        // On the main thread the event is delivered at once, inside the caller; from other threads
        // it is queued behind earlier posts, so events keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    void handelVolumeChange(final VolumeInfo volumeInfo) {
        dispatch(c -> c.onVolumeChange(volumeInfo));
    }

    /**
     * @param function 0xFF 公共, 1 音乐, 2 RTC, 3 AUX, 4 FM
     */
    void handlerAttrChange(byte function, List<AttrBean> attrBeans) {
        // A null list is ignored, and an empty list dispatches nothing.
        if (attrBeans == null) return;
        for (AttrBean attrBean : attrBeans) {
            // A null payload becomes an empty array, so the decoders only need length checks.
            final byte[] data = attrBean.getAttrData() == null ? new byte[0] : attrBean.getAttrData();
            // The type is read as unsigned (0..255) before it is matched against the attribute
            // constants.
            int type = attrBean.getType() & 0xff;
            // The function code is shared by the whole list, so every attribute in one call goes
            // to the same decoder.
            switch (function) {
                case CommandBuilder.FUNCTION_PUBLIC:
                    handlerPublicAttr(type, data);
                    break;
                case CommandBuilder.FUNCTION_MUSIC:
                    handlerMusicAttr(type, data);
                    break;
                case CommandBuilder.FUNCTION_RTC:
                    handlerRtcAttr(type, data);
                    break;
                case CommandBuilder.FUNCTION_AUX:
                    // Only the first byte is read, and any non-zero value counts as playing.
                    if (type == CommandBuilder.ATTR_AUX_STATUS && data.length > 0) {
                        dispatch(c -> c.onAuxStatusChange(data[0] != 0));
                    }
                    break;
                case CommandBuilder.FUNCTION_FM:
                    handlerFmAttr(type, data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handlerPublicAttr(int type, final byte[] data) {
        // Every public attribute handled below reads data[0], so an empty payload is dropped
        // before the switch.
        if (data.length == 0) return;
        switch (type) {
            case CommandBuilder.ATTR_PUBLIC_BATTERY:
                dispatch(c -> c.onBatteryChange(new BatteryInfo(data[0] & 0xff)));
                break;
            case CommandBuilder.ATTR_PUBLIC_VOLUME:
                DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
                // For example, payload [8, 16] gives volume 8 of 16, while payload [8] alone takes
                // the max from the stored device info, or 0 if none is set.
                int max = data.length > 1 ? data[1] & 0xff : (deviceInfo == null ? 0 : deviceInfo.getMaxVolume());
                handelVolumeChange(new VolumeInfo(max, data[0] & 0xff));
                break;
            case CommandBuilder.ATTR_PUBLIC_EQ:
                // The first byte is the mode and the rest are gains: an 11-byte payload gives 10
                // values, and a 1-byte payload gives an empty array.
                final EqInfo eqInfo = new EqInfo(data[0], Arrays.copyOfRange(data, 1, data.length));
                dispatch(c -> c.onEqChange(eqInfo));
                break;
            case CommandBuilder.ATTR_PUBLIC_FILE_FORMAT:
                // The whole payload is decoded as ASCII text with no trimming.
                final FileFormatInfo formatInfo = new FileFormatInfo(new String(data, Charset.forName("US-ASCII")));
                dispatch(c -> c.onFileFormatChange(formatInfo));
                break;
            case CommandBuilder.ATTR_PUBLIC_FUNCTION:
                dispatch(c -> c.onDeviceFunChange(data[0]));
                break;
            default:
                // 存储设备(2)由SDK交给文件浏览
                break;
        }
    }

    private void handlerMusicAttr(int type, final byte[] data) {
        switch (type) {
            case CommandBuilder.ATTR_MUSIC_STATUS:
                // The layout is a play flag, a device byte, then two 4-byte integers for current
                // and total time; payloads shorter than ten bytes are ignored.
                if (data.length < 10) return;
                final MusicStatusInfo statusInfo = new MusicStatusInfo(data[0] != 0, data[1], CHexConver.bytesToInt(Arrays.copyOfRange(data, 2, 6)), CHexConver.bytesToInt(Arrays.copyOfRange(data, 6, 10)));
                dispatch(c -> c.onMusicStatusChange(statusInfo));
                break;
            case CommandBuilder.ATTR_MUSIC_NAME:
                if (data.length < 4) return;
                // The name is the UTF-8 text from byte 4 onward, so a payload of exactly 4 bytes
                // gives an empty name; the cluster is converted from the payload by CHexConver.
                final MusicNameInfo nameInfo = new MusicNameInfo(CHexConver.bytesToInt(data), new String(data, 4, data.length - 4, Charset.forName("UTF-8")));
                dispatch(c -> c.onMusicNameChange(nameInfo));
                break;
            case CommandBuilder.ATTR_MUSIC_PLAY_MODE:
                if (data.length < 1) return;
                // An unknown mode byte maps to JL_PlayMode.NONE instead of failing.
                final JL_PlayMode playMode = toPlayMode(data[0]);
                dispatch(c -> c.onMusicPlayModeChange(playMode));
                break;
            default:
                break;
        }
    }

    private void handlerRtcAttr(int type, byte[] data) {
        switch (type) {
            case CommandBuilder.ATTR_RTC_ALARM:
                // No length check is needed here, because parseAlarms stops at the first
                // incomplete record; an empty payload gives an empty list.
                final AlarmListInfo alarmListInfo = new AlarmListInfo(parseAlarms(data));
                // The list is stored on the device info before dispatch, so listeners can read it
                // back from BluetoothClient.
                if (BluetoothClient.getInstance().getDeviceInfo() != null) {
                    BluetoothClient.getInstance().getDeviceInfo().setAlarmListInfo(alarmListInfo);
                }
                dispatch(c -> c.onAlarmListChange(alarmListInfo));
                break;
            case CommandBuilder.ATTR_RTC_ALARM_RING:
                // Ringing alarms use the same record layout but are not stored on the device info.
                final AlarmListInfo ringInfo = new AlarmListInfo(parseAlarms(data));
                dispatch(c -> c.onAlarmNotify(ringInfo));
                break;
            case CommandBuilder.ATTR_RTC_ALARM_STOP:
                dispatch(c -> c.onAlarmStop());
                break;
            default:
                break;
        }
    }

    private void handlerFmAttr(int type, byte[] data) {
        switch (type) {
            case CommandBuilder.ATTR_FM_STATUS:
                if (data.length < 5) return;
                // Bytes 2 and 3 give the frequency in tenths of a MHz; for example, a combined
                // value of 1017 becomes 101.7.
                final FmStatusInfo fmStatusInfo = new FmStatusInfo(data[0] != 0, data[1], CHexConver.bytesToInt(data[2], data[3]) / 10f, data[4]);
                dispatch(c -> c.onFmStatusChange(fmStatusInfo));
                break;
            case CommandBuilder.ATTR_FM_CHANNELS:
                final List<Channel> channels = new ArrayList<>();
                // Each channel takes three bytes: an index, then two frequency bytes. For example,
                // 7 bytes give two channels and the last byte is ignored.
                for (int i = 0; i + 3 <= data.length; i += 3) {
                    channels.add(new Channel(data[i], CHexConver.bytesToInt(data[i + 1], data[i + 2]) / 10f));
                }
                dispatch(c -> c.onFmChannelsChange(channels));
                break;
            default:
                break;
        }
    }

    /**
     * 记录: [index][hour][min][repeatMode][open][nameLen][name GBK], 逐条相连
     */
    private List<AlarmBean> parseAlarms(byte[] data) {
        List<AlarmBean> list = new ArrayList<>();
        int pos = 0;
        while (pos + 6 <= data.length) {
            // Read as unsigned, so a name can be up to 255 bytes long.
            int nameLen = data[pos + 5] & 0xff;
            // A name longer than the bytes that remain ends parsing; the alarms already read are
            // kept and the truncated record is dropped.
            if (pos + 6 + nameLen > data.length) break;
            AlarmBean alarmBean = new AlarmBean();
            alarmBean.setIndex(data[pos]);
            alarmBean.setHour(data[pos + 1]);
            alarmBean.setMin(data[pos + 2]);
            alarmBean.setRepeatMode(data[pos + 3]);
            alarmBean.setOpen(data[pos + 4] != 0);
            alarmBean.setName(new String(data, pos + 6, nameLen, Charset.forName("GBK")));
            list.add(alarmBean);
            // For example, two records with names of 4 and 0 bytes take 10 + 6 = 16 bytes, and pos
            // moves 0, 10, 16.
            pos += 6 + nameLen;
        }
        return list;
    }

    /**
     * 设备的播放模式: 1 全部循环, 2 单曲循环, 3 文件夹循环, 4 随机
     */
    private JL_PlayMode toPlayMode(byte mode) {
        switch (mode) {
            case 1:
                return JL_PlayMode.ALL_LOOP;
            case 2:
                return JL_PlayMode.ONE_LOOP;
            case 3:
                return JL_PlayMode.FOLDER_LOOP;
            case 4:
                return JL_PlayMode.ALL_RANDOM;
            default:
                return JL_PlayMode.NONE;
        }
    }

    /*-------------------------------------SDK事件---------------------------------------*/

    @Override
    public void onAdapterStatus(final boolean bEnabled, final boolean bHasBle) {
        // SDK events from here on are forwarded unchanged to every registered callback on the main
        // thread.
        dispatch(c -> c.onAdapterStatus(bEnabled, bHasBle));
    }

    @Override
    public void onDiscoveryStatus(final boolean bBle, final boolean bStart) {
        dispatch(c -> c.onDiscoveryStatus(bBle, bStart));
    }

    @Override
    public void onDiscovery(final BluetoothDevice device) {
        dispatch(c -> c.onDiscovery(device));
    }

    @Override
    public void onBondStatus(final BluetoothDevice device, final int status) {
        dispatch(c -> c.onBondStatus(device, status));
    }

    @Override
    public void onA2dpStatus(final BluetoothDevice device, final int status) {
        dispatch(c -> c.onA2dpStatus(device, status));
    }

    @Override
    public void onHfpStatus(final BluetoothDevice device, final int status) {
        dispatch(c -> c.onHfpStatus(device, status));
    }

    /**
     * 连接成功时先用设备信息设置BluetoothClient, 再通知; 需要强制升级的设备先通知onMandatoryUpgrade
     */
    @Override
    public void onConnection(final BluetoothDevice device, final int status) {
        Logcat.i(tag, "onConnection : " + status);
        // Only a successful connection (status 0) refreshes the client's device info and checks
        // for a forced upgrade; other statuses are just forwarded.
        if (status == 0) {
            TargetInfoResponse targetInfo = DeviceStatusManager.getInstance().getDeviceInfo(device);
            // If the SDK has no info for this device, the client keeps whatever info it held
            // before.
            if (targetInfo != null) {
                BluetoothClient.getInstance().setDeviceInfo(targetInfo);
            }
            if (DeviceStatusManager.getInstance().isMandatoryUpgrade(device)) {
                dispatch(c -> c.onMandatoryUpgrade());
            }
        }
        dispatch(c -> c.onConnection(device, status));
    }

    @Override
    public void onSppStatus(final BluetoothDevice device, final int status) {
        dispatch(c -> c.onSppStatus(device, status));
    }

    @Override
    public void onDeviceCommand(final BluetoothDevice device, final CommandBase cmd) {
        // The raw command goes out first, and any attribute events decoded from it are dispatched
        // afterwards, so listeners see them in that order.
        dispatch(c -> c.onDeviceCommand(device, cmd));
        // Only UpdateSysInfoCmd is decoded; every other command reaches listeners only in raw
        // form.
        if (cmd instanceof UpdateSysInfoCmd) {
            UpdateSysInfoCmd updateSysInfoCmd = (UpdateSysInfoCmd) cmd;
            handlerAttrChange(updateSysInfoCmd.getParam().getFunction(), updateSysInfoCmd.getParam().getAttrBeanList());
        }
    }

    @Override
    public void onDeviceData(final BluetoothDevice device, final byte[] data) {
        dispatch(c -> c.onDeviceData(device, data));
    }

    @Override
    public void onDeviceVoiceData(final BluetoothDevice device, final byte[] data) {
        dispatch(c -> c.onDeviceVoiceData(device, data));
    }

    @Override
    public void onDeviceVadEnd(final BluetoothDevice device) {
        dispatch(c -> c.onDeviceVadEnd(device));
    }

    @Override
    public void onError(final BaseError error) {
        dispatch(c -> c.onError(error));
    }
}
