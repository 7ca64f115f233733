/*
 * Wraps JL_BluetoothManager as one shared client: the first getInstance call configures the SDK,
 * turns Bluetooth on, starts a fast reconnect and registers the client's own event callback. Most
 * device operations build a command with CommandBuilder and pass it to sendCommandAsync, which
 * resends after 500 ms while the device answers with status 3, up to three times. Device state
 * lives in deviceInfo, which setDeviceInfo builds from a TargetInfoResponse and the event callback
 * then patches field by field. isConnected needs both a linked device and a non-null deviceInfo,
 * so every guarded command is dropped until setDeviceInfo has run. Read commands go through
 * GetSysCommandCallback, which also hands the returned attributes to callbackManager.
 */
package com.jieli.aimate.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.bean.BatteryInfo;
import com.jieli.aimate.bluetooth.bean.FileFormatInfo;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.tipdialog.RadioAnimView;
import com.jieli.aimate.utils.Constant;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.utils.HandlerManager;
import com.jieli.component.utils.ToastUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.jlAI.util.Debug;

import java.util.List;

public class BluetoothClient {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private volatile static BluetoothClient mInstance;

    /**
     * Scan length in milliseconds, 20 000, passed to scan by startScan.
     */
    private static final int SCAN_TIME = 20 * 1000;
    private String tag = "BluetoothClient";
    /**
     * Null until setDeviceInfo runs; isConnected and the capability checks read it, and several
     * callbacks patch it only when it is present.
     */
    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * A new DeviceInfo replaces the old one on each call, so fields set only by events (cluster,
     * format, current device index) start empty again until the next event.
     */
    public void setDeviceInfo(TargetInfoResponse targetInfoResponse) {
        deviceInfo = new DeviceInfo();
        deviceInfo.setVolume(targetInfoResponse.getVolume());
        deviceInfo.setMaxVolume(targetInfoResponse.getMaxVol());
        deviceInfo.setBattery(targetInfoResponse.getQuantity());
        deviceInfo.setVersion(targetInfoResponse.getVersionName());
        deviceInfo.setProtocolVersion(targetInfoResponse.getProtocolVersion());
        deviceInfo.setType(targetInfoResponse.getPlatform());
        deviceInfo.setLicense(targetInfoResponse.getLicense());
        deviceInfo.setStSdk(targetInfoResponse.isStSdk());
        // This reads the protocol version set a few lines above, so that setter must come first.
        // Below code 21 the mask is ANDed with 0xFFFFB, which clears bit 0x04: a mask of 0x1F
        // becomes 0x1B, so isRtcEnable returns false for such devices.
        if (deviceInfo.getProtocolVersionCode() < 21) {
            deviceInfo.setFuctionMask(targetInfoResponse.getFunctionMask() & 0xFFFFB);
        } else {
            deviceInfo.setFuctionMask(targetInfoResponse.getFunctionMask());
        }
        // getDeviceInfo() returns the object created at the start of this method.
        getDeviceInfo().setDeviceFun(targetInfoResponse.getCurFunction());


        //强制升级的时候不刷新音源UI
        //Forcing the update does not refresh the audio source UI
        if (targetInfoResponse.getMandatoryUpgradeFlag() != 1) {
            // Only the music and AUX functions switch the play controller's mode; any other
            // function keeps the previous mode, but refresh still runs.
            if (targetInfoResponse.getCurFunction() == CommandBuilder.FUNCTION_MUSIC) {
                PlayControlImpl.getInstance().updateMode(CommandBuilder.FUNCTION_MUSIC);
            } else if (targetInfoResponse.getCurFunction() == CommandBuilder.FUNCTION_AUX) {
                PlayControlImpl.getInstance().updateMode(CommandBuilder.FUNCTION_AUX);
            }
            Logcat.e("sen", "current--->" + PlayControlImpl.getInstance().getMode());
            PlayControlImpl.getInstance().refresh();
        }
    }

    /**
     * The first call runs the constructor, which talks to the SDK, so ContextUtil must already
     * hold a context by then.
     */
    public static BluetoothClient getInstance() {
        if (mInstance == null) {
            synchronized (BluetoothClient.class) {
                if (mInstance == null) {
                    mInstance = new BluetoothClient();
                }
            }
        }
        return mInstance;
    }

    //获取当前连接的设备
    //Get the currently connected device
    public BluetoothDevice getConnectedDevice() {
        return JL_BluetoothManager.getInstance(ContextUtil.getContext()).getConnectedDevice();
    }

    /**
     * Field initialisers for callbackManager and mBluetoothEventCallback run before this body in
     * Java, so both are non-null when registerEventListener is called, even though they are
     * declared lower down.
     */
    private BluetoothClient() {
        //初始化蓝牙SDK
        //Initializing the Bluetooth SDK
        configureBluetoothManager();
        //注册事件监听
        //Register the event listener
        registerEventListener(mBluetoothEventCallback);
    }

    /**
     * The SDK options are set before configure, and Bluetooth is turned on and a fast connect
     * started in the same pass. All of this runs before the constructor registers
     * mBluetoothEventCallback.
     */
    private void configureBluetoothManager() {
        BluetoothOption option = new BluetoothOption();
        option.setPriority(0);
        option.setReconnect(true);
        option.setBleIntervalMs(500);
        option.setTimeoutMs(3 * 1000);
        option.setMtu(512);
        String scanfilt = "JLAISDK";
        // The filter string is turned into bytes only to log them as hex; it is then rebuilt into
        // a String for setScanFilterData.
        byte[] scanfiltBytes = scanfilt.getBytes();
        Logcat.e("sen", CHexConver.byte2HexStr(scanfiltBytes, scanfiltBytes.length));
        JL_Log.setLog(true);
        option.setScanFilterData(new String(scanfiltBytes));
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).configure(option);
        // 打开蓝牙
        // Turn on Bluetooth
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).openOrCloseBluetooth(true);
        //尝试直接进行连接
        //Trying to connect bluetooth.
        fastConnect();
    }

    //清除设备连接历史记录
    //Clear device connection history
    public void clearHistoryDeviceRecord() {
        // Clears both the SDK's history list and the cached device address, so fastConnect has no
        // stored target afterwards.
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).clearHistoryDeviceRecord();
        DeviceAddrManager.getInstance().removeCacheBluetoothDeviceAddr();
    }

    //尝试直接进行连接
    //Trying to connect bluetooth.
    public void fastConnect() {
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).fastConnect();
    }

    //开始扫描
    // Bluetooth scan
    public void startScan() {
        // The scan stops on its own after SCAN_TIME milliseconds, or earlier through stopScan.
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).scan(SCAN_TIME);
    }

    //停止扫描
    //Stop scan
    public void stopScan() {
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).stopScan();
    }

    //连接蓝牙
    //Connect bluetooth device
    public void connectToDevice(BluetoothDevice device) {
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).connect(device);
    }

    //断开蓝牙
    //Disconnect bluetooth device
    public void disconnectDevice() {
        // Uses isConnected, so while a device is linked but deviceInfo is still null, nothing is
        // disconnected and no history is cleared.
        if (isConnected()) {
            JL_BluetoothManager.getInstance(ContextUtil.getContext()).disconnect();
            DeviceAddrManager.getInstance().clearHistoryDeviceList();
            DeviceAddrManager.getInstance().removeCacheBluetoothDeviceAddr();
        }
    }

    /**
     * Listeners are kept by callbackManager; the client's own event callback goes through this
     * same path from the constructor.
     */
    public void registerEventListener(BluetoothEventCallbackImpl eventCallback) {
        callbackManager.registerEventListener(eventCallback);
    }

    public void unregisterEventListener(BluetoothEventCallbackImpl eventCallback) {
        callbackManager.unregisterEventListener(eventCallback);
    }

    /**
     * With no connected device the response is silently dropped.
     */
    public void tryToResponse(CommandBase command) {
        if (getConnectedDevice() != null) {
            JL_BluetoothManager.getInstance(ContextUtil.getContext()).sendCommandResponse(command);
        }
    }

    /**
     * Every command goes through the SDK, but the wrapper decides whether to retry. Errors from
     * onErrCode are passed straight to the caller and never retried.
     */
    public void sendCommandAsync(final CommandBase commandBase, final int timeoutMs, final CommandCallback commandCallback) {
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).sendCommandAsync(commandBase, timeoutMs, new CommandCallback() {

             // Counts resends. It lives in this one anonymous callback, which is passed again on
             // each resend, so the count carries across attempts.
             int times;
            @Override
            public void onCommandResponse(CommandBase cmd) {
                // 状态3时延时重发，最多3次
                if (cmd.getStatus() == 3 && times < 3) {
                    final CommandCallback commandCallback1 = this;
                    // The resend is posted to the main thread's handler, so the callback of the
                    // first send returns before the command goes out again.
                    HandlerManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            times++;
                            JL_BluetoothManager.getInstance(ContextUtil.getContext()).sendCommandAsync(commandBase, timeoutMs, commandCallback1);
                        }
                    }, 500);
                } else if (commandCallback != null) {
                    commandCallback.onCommandResponse(cmd);
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                if (commandCallback != null) {
                    commandCallback.onErrCode(error);
                }

            }
        });
    }

    /**
     * Same as the three-argument form with a 2000 ms timeout.
     */
    public void sendCommandAsync(final CommandBase commandBase, final CommandCallback commandCallback) {
        sendCommandAsync(commandBase, 2 * 1000, commandCallback);
    }



    /*****************************************************Alart start***************************************************/
    public void readAlarmList(CommandCallback commandCallback) {
        // Wrapped in GetSysCommandCallback, so the caller gets the raw response and
        // callbackManager also receives the alarm attributes.
        sendCommandAsync(CommandBuilder.buildGetAlarmCmd(), new GetSysCommandCallback(commandCallback));
    }

    public void delAlarm(AttrBean attrBean, CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildDelAlarmCmd(attrBean), commandCallback);
    }


    public void addAndChangeAlarm(AttrBean attrBean, CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildSetAlarmCmd(attrBean), commandCallback);
    }


    public void stopAlarm(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildStopAlarmCmd(), commandCallback);
    }

    /*****************************************************Alart end***************************************************/



    public void adjustVolmeByPer(int per) {

        if (!isConnected()) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int value = (int) (maxVolume * (per / 100f));
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
        } else {
            int value = (int) (deviceInfo.getMaxVolume() * (per / 100f));
            adjustVolme(value);
        }
    }




    /**
     * value is an absolute level. When not connected it sets the phone's music stream and shows
     * the system volume UI. When connected it sends it to the device, and on status 0 it reports a
     * VolumeInfo built from the stored maximum and this value to callbackManager. Errors are
     * ignored.
     */
    public void adjustVolme(final int value) {
        if (!isConnected()) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
        } else {
            sendCommandAsync(CommandBuilder.buildSetVolumeCmd(value), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase cmd) {
                    if (cmd.getStatus() == 0) {
                        callbackManager.handelVolumeChange(new VolumeInfo(getDeviceInfo().getMaxVolume(), value));
                    }
                }

                @Override
                public void onErrCode(BaseError error) {

                }
            });
        }
    }



    /****************************************************** cmd 获取start ***************************************************/

    public void getFmInfo(CommandCallback commandCallback) {
        // Not guarded by isConnected, unlike most getters below; the argument is passed to the
        // builder unchanged.
        sendCommandAsync(CommandBuilder.buildGetFmSysInfoCmd((byte) 3), new GetSysCommandCallback(commandCallback));
    }

    /**
     * Connected: adds the volume step and clamps to the device maximum. With volume 14, maximum 15
     * and a step of 2, the sum 16 becomes 15. Not connected: raises the phone's volume by one
     * system step.
     */
    public void adjustVolmeUp() {
        if (isConnected()) {
            int volume = deviceInfo.getVolume();
            int maxVolume = deviceInfo.getMaxVolume();
            int tempVolume = volume + Constant.DEVICE_VOLUME_STEP;
            if (tempVolume > maxVolume) {
                tempVolume = maxVolume;
            }
            adjustVolme(tempVolume);
        } else {
            AudioManager mAudioManager = (AudioManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }


    }

    /**
     * Connected: subtracts the step and clamps at 0, so a volume of 1 with a step of 2 becomes 0.
     * Not connected: lowers the phone's volume by one system step.
     */
    public void adjustVolmeDown() {
        if (isConnected()) {
            int volume = deviceInfo.getVolume();
            int tempVolume = volume - Constant.DEVICE_VOLUME_STEP;
            if (tempVolume < 0) {
                tempVolume = 0;
            }
            adjustVolme(tempVolume);
        } else {
            AudioManager mAudioManager = (AudioManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 获取全部的更新下来
     * <p>
     * get device public Info
     */
    public void getSysInfoCmd() {
        if (isConnected()) {
            // With a null inner callback the only effect is the attribute dispatch to
            // callbackManager in GetSysCommandCallback.
            getInstance().sendCommandAsync(CommandBuilder.buildGetPublicSysInfoCmd(), new GetSysCommandCallback(null));
        }
    }


    /**
     * 获取文件类型
     * <p>
     * Get file type
     */
    public void getFileFormat(CommandCallback commandCallback) {
        // When not connected no command is sent and the callback is never called, in this and each
        // guarded method below.
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildGetBrowseFileTypeCmd(), new GetSysCommandCallback(commandCallback));
        }
    }


    /**
     * 获取歌曲的信息
     * <p>
     * Get device music info
     */
    public void getDeviceMucicInfo(CommandCallback commandCallback) {
        if (isConnected()) {
            // The builder argument is passed through unchanged; the response attributes also reach
            // callbackManager.
            sendCommandAsync(CommandBuilder.buildGetMusicSysInfoCmd(7), new GetSysCommandCallback(commandCallback));
        }
    }


    /**
     * 获取歌曲状态信息
     * <p>
     * Get device music status Info
     */
    public void getDeviceMucicStatusInfo(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildGetMusicStatusInfoCmd(), new GetSysCommandCallback(commandCallback));
        }
    }


    /**
     * 获取aux播放状态
     * <p>
     * Get Aux play status
     */
    public void getAuxStatusInfo(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildGetAuxPlayStatueCmd(), new GetSysCommandCallback(commandCallback));
        }
    }

    /**
     * EQ均衡器功能相关指令--获取EQ当前的信息
     * <p>
     * Get EQ current info
     */
    public void getEqInfo(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildGetEqValueCmd(), new GetSysCommandCallback(commandCallback));
        }
    }


    /**************************************************** cmd 控制start ******************************************/

    /**
     * 常规音源音乐控制相关指令--播放下一曲
     * <p>
     * play next music
     */
    public void deviceMusicPlayNext(CommandCallback commandCallback) {
        // Control commands pass the caller's callback through directly, so no attributes are
        // dispatched to callbackManager.
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildPlayNextCmd(), commandCallback);
        }
    }


    /**
     * 常规音源音乐控制相关指令--播放上一曲
     * <p>
     * Play prev music
     */
    public void deviceMusicPlayPrev(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildPlayPrevCmd(), commandCallback);
        }
    }


    /**
     * 常规音源音乐控制相关指令--播放或暂停
     * <p>
     * Play or pause music
     */
    public void deviceMusicPlay(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildPlayOrPauseCmd(), commandCallback);
        }
    }



    /**
     * Sends the same toggle command as deviceMusicPlay, so it pauses only when the device is
     * currently playing.
     */
    public void deviceMusicPause(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildPlayOrPauseCmd(), commandCallback);
        }
    }



    /**
     * 切换播放模式（暂不执行任何操作）
     * <p>
     * Set play mode, currently does nothing
     */
    public void deviceMusicSetPlaymode(final JL_PlayMode jl_PlayMode, CommandCallback commandCallback) {
    }

    /**
     * 常规音源音乐控制相关指令--切换下一个播放模式
     * <p>
     * Switch to the next playback mode
     */
    public void deviceMusicNextPlaymode(CommandCallback commandCallback) {
        if (isConnected()) {
            sendCommandAsync(CommandBuilder.buildNextPlaymodeCmd(), commandCallback);
        }
    }


    /**
     * 触发设备拨打电话
     * <p>
     * Request the device to place a call
     */
    public void callPhoneRequest(String number) {
        // Not guarded by isConnected; the result and any error are discarded.
        sendCommandAsync(CommandBuilder.buildPhoneCallCmd(number), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }


    /**
     * 发送恢复命令
     * Send restore command
     */
    public void restore(CommandCallback commandCallback) {
        // This and the restore commands below are not guarded by isConnected, so they are sent
        // even before deviceInfo exists.
        sendCommandAsync(CommandBuilder.buildRestoreCmd(), commandCallback);
    }



    /**
     * 给设备设置模式
     */
    public void restorMode(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildRestoreModeCmd(), commandCallback);
    }

    /**
     * 给设备设置播放上一首
     */
    public void restorePlayPrev(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildRestorePlayPrevCmd(), commandCallback);
    }

    /**
     * 给设备设置播放下一首
     */
    public void restorePlayNext(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildRestorePlayNextCmd(), commandCallback);
    }


    /**
     * 给设备设置播放
     */
    public void restorePlay(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildRestorePlayCmd(), commandCallback);
    }


    /**
     * 给设备设置暂停
     */
    public void restorPause(CommandCallback commandCallback) {
        sendCommandAsync(CommandBuilder.buildRestorePauseCmd(), commandCallback);
    }



    /**
     * AUX音源音乐控制相关指令 --播放/暂停
     * <p>
     * Play or pause aux music
     */
    public void auxPlayOrPause(CommandCallback commandCallback) {
        // Also unguarded; the callback gets the device's reply directly.
        sendCommandAsync(CommandBuilder.buildAuxPlayOrPauseCmd(), commandCallback);
    }





    /***************************************************************文件******************************************************/
    /**
     * 开始文件浏览
     */
    public void startFileBrowse() {
        // Asks for 10 entries starting at index 1 on the first online device. At least one online
        // device must exist, because element 0 is read without a check. The reply is ignored.
        PathData pathData = new PathData();
        pathData.setReadNum((byte) 10);
        pathData.setDevHandler(FileBrowseManager.getInstance().getOnlineDev().get(0).getDevHandler());
        pathData.setStartIndex((short) 1);
        sendCommandAsync(CommandBuilder.buildSendPathDataCmd(pathData), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }




    /**
     * 开始tts播放
     */
    public void startTtsPlay() {
        // A null deviceInfo means no device data yet, so nothing is sent.
        if (deviceInfo == null) {
            return;
        }
        // Only protocol codes above 20 support this push. The null callback is accepted because
        // sendCommandAsync checks for null before forwarding.
        if (deviceInfo.getProtocolVersionCode() > 20) {
            sendCommandAsync(CommandBuilder.buildPushStartTtsCmd(),null);
        }
    }



    /**
     * 请求同步系统时间
     */
    @SuppressLint("WrongConstant")
    public void syncTime() {
        // Any response, whatever its status, triggers readAlarmList with a null callback, so the
        // synced alarms reach callbackManager. Errors are only logged.
        sendCommandAsync(CommandBuilder.buildSyncTimeCmd(), 2 * 1000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                readAlarmList(null);
            }

            @Override
            public void onErrCode(BaseError error) {
                Debug.e(tag, "-getSysInfoCmd- error : " + error.toString());
            }
        });
    }


    /**
     * Both conditions are needed: the SDK may report a device before setDeviceInfo has filled
     * deviceInfo.
     */
    public boolean isConnected() {
        return JL_BluetoothManager.getInstance(ContextUtil.getContext()).getConnectedDevice() != null && deviceInfo != null;
    }

    public boolean isMusicEnable() {

        // isConnected is checked first, so getDeviceInfo is non-null when the mask is read. The
        // methods below test bit 0x02 here, 0x08 for AUX, 0x01 for Bt, 0x04 for RTC and 0x10 for
        // FM.
        return isConnected() && ((getInstance().getDeviceInfo().getFuctionMask() & 0x02) == 0x02);
    }


    public boolean isAuxEnable() {
        return isConnected() && ((getInstance().getDeviceInfo().getFuctionMask() & 0x08) == 0x08);
    }


    public boolean isBtEnable() {
        return isConnected() && ((getInstance().getDeviceInfo().getFuctionMask() & 0x01) == 0x01);
    }


    public boolean isRtcEnable() {
        return isConnected() && ((getInstance().getDeviceInfo().getFuctionMask() & 0x04) == 0x04);
    }

    public boolean isFmEnable() {
        return isConnected() && ((getInstance().getDeviceInfo().getFuctionMask() & 0x10) == 0x10);
    }


    public boolean isEqEnable() {
        // EQ has no mask bit; it only depends on the connection.
        return isConnected();
    }

    /**
     * Created during field initialisation, before the constructor body registers a listener with
     * it.
     */
    private CallbackManager callbackManager = new CallbackManager();

    /**
     * Registered once from the constructor. It keeps deviceInfo in step with device events, and
     * the overrides that call super first keep the base class behaviour.
     */
    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        private String tag = "BluetoothEventCallbackImpl";

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            Debug.e(tag, "-----------onConnection--------  device=" + device.getName() + "\tstatus" + status);
            if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() != null) {
                // Status 2 is handled as a disconnect (see the toast below): the local media
                // player is paused and gives up audio focus, when one exists.
                if (status == 2) {
                    JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
                    JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().abandonAudioFocus();
                }
            }
            if (status == 2) {
                ToastUtil.showToastShort(R.string.bt_connect_disconnected);
                RadioAnimView.getInstance().dismissView();
            } else if (status == 0) {
                ToastUtil.showToastShort(R.string.bt_connect_successed);
                //同步系统时间 Syn time
                if (isRtcEnable()) {
                    syncTime();
                }
                // The reply passes through GetSysCommandCallback with no inner callback, so its
                // attributes go only to callbackManager.
                BluetoothClient.this.sendCommandAsync(CommandBuilder.buildGetPublicSysInfoCmd(64), new BluetoothClient.GetSysCommandCallback(null));
            } else if (status == 1) {
                ToastUtil.showToastShort(R.string.bt_connect_failed);
            }
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
            Debug.e(tag, "-----------CommandBase--------  cmd=" + cmd);
            // Custom commands from the device are answered with status 0 and no parameters. The
            // cast is safe only because the id was checked first.
            if (cmd != null && cmd.getId() == Command.CMD_CUSTOM) {
                cmd.setStatus(0);
                ((CustomCmd) cmd).setParam(null);
                tryToResponse(cmd);
            }
        }

        @Override
        public void onMusicNameChange(MusicNameInfo nameInfo) {
            super.onMusicNameChange(nameInfo);
            JL_Log.i(tag, nameInfo.toString());
            // Events can arrive before setDeviceInfo, so each patch is skipped while deviceInfo is
            // null; the same holds for the handlers below.
            if (getDeviceInfo() != null) {
                getDeviceInfo().setCluster(nameInfo.getCluster());
            }
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo statusInfo) {
            super.onMusicStatusChange(statusInfo);
            JL_Log.i(tag, statusInfo.toString());
            if (getDeviceInfo() != null) {
                getDeviceInfo().setCurrentDevIndex(statusInfo.getCurrentDev());
            }
        }


        @Override
        public void onDeviceFunChange(byte dev) {
            super.onDeviceFunChange(dev);
            if (getDeviceInfo() != null) {
                getDeviceInfo().setDeviceFun(dev);
            }
        }



        @Override
        public void onAuxStatusChange(boolean isPlay) {
            super.onAuxStatusChange(isPlay);
        }

        @Override
        public void onBatteryChange(BatteryInfo batteryInfo) {
            super.onBatteryChange(batteryInfo);
            if (getDeviceInfo() != null) {
                getDeviceInfo().setBattery(batteryInfo.getBattery());
            }
        }

        @Override
        public void onVolumeChange(VolumeInfo volume) {
            super.onVolumeChange(volume);
            if (getDeviceInfo() != null) {
                getDeviceInfo().setVolume(volume.getVolume());
            }
        }

        @Override
        public void onFileFormatChange(FileFormatInfo fileFormatInfo) {
            super.onFileFormatChange(fileFormatInfo);
            if (getDeviceInfo() != null) {
                getDeviceInfo().setFormat(fileFormatInfo.getFormat());
            }
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            Debug.e(tag, "-----------onAdapterStatus--------  bEnabled=" + bEnabled + "\tbHasBle=" + bHasBle);
        }

        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
            Debug.e(tag, "-----------onDiscoveryStatus--------  bBle=" + bBle + "\tbStart=" + bStart);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            Debug.e(tag, "-----------BluetoothDevice--------  device=" + device.getName());
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            Debug.e(tag, "-----------onBondStatus--------  device=" + device.getName() + "\tstatus" + status);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            Debug.e(tag, "-----------onA2dpStatus--------  device=" + device.getName() + "\tstatus" + status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            Debug.e(tag, "-----------onHfpStatus--------  device=" + device.getName() + "\tstatus" + status);
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
            Debug.e(tag, "-----------onSppStatus--------  device=" + device.getName() + "\tstatus" + status);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            Debug.e(tag, "-----------onDeviceData--------  device=" + device.getName() + "\tdata" + CHexConver.byte2HexStr(data, data.length));
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
            Debug.e(tag, "-----------onDeviceVadEnd--------  device=" + device.getName());
        }

        @Override
        public void onError(BaseError error) {
            Debug.e(tag, "-----------onError--------  error=" + error);
        }

    };


    /**
     * Forwards to the caller first, then, for status 0, casts the reply to GetSysInfoCmd and sends
     * its function and attribute list to callbackManager. Every command wrapped in it must
     * therefore be a GetSysInfoCmd. A null inner callback is allowed.
     */
    private class GetSysCommandCallback implements CommandCallback {
        private CommandCallback commandCallback;

        public GetSysCommandCallback(CommandCallback commandCallback) {
            this.commandCallback = commandCallback;
        }

        @Override
        public void onCommandResponse(CommandBase cmd) {
            if (commandCallback != null) {
                commandCallback.onCommandResponse(cmd);
            }
            if (cmd.getStatus() == 0) {
                GetSysInfoCmd command = (GetSysInfoCmd) cmd;
                if (command.getStatus() == 0) {
                    SysInfoResponse sysInfoResponse = command.getResponse();
                    List<AttrBean> list = sysInfoResponse.getAttrs();
                    callbackManager.handlerAttrChange(sysInfoResponse.getFunction(), list);
                } else {
                    Logcat.e("sen", cmd.toString());
                }

            }
        }


        @Override
        public void onErrCode(BaseError error) {
            // Errors are only forwarded; no attributes are dispatched.
            if (commandCallback != null) {
                commandCallback.onErrCode(error);
            }
        }
    }


}
