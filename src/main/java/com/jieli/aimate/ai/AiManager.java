/*
 * Connects a Bluetooth device's speech commands and voice stream to a speech recognition engine,
 * and sends speech and playback commands to the device. init registers a Bluetooth listener and
 * posts initTask after 100 ms; initTask builds a handler with Baidu ASR for platform type 0 or 1,
 * and a connect with status 0 rebuilds it. A device start command pauses playback, acknowledges
 * the command, adjusts VAD for the recording way, starts streaming ASR and opens a PCM capture
 * file. Voice packets are appended to that file and passed to the handler until a stop (reason 0)
 * or a cancel (any other reason). The handler, asrAction, lastWay and the capture stream are
 * shared by these paths, and release undoes init.
 */
package com.jieli.aimate.ai;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.DeviceInfo;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.tipdialog.RadioAnimView;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.utils.FileUtil;
import com.jieli.component.utils.HandlerManager;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrConfig;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.impl.ifly.IFlyConfig;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 获取AI的管理类
 */
public class AiManager {
    /**
     * Double-checked singleton: volatile makes the instance assigned inside the lock visible,
     * fully built, to threads that read it outside the lock. release sets it back to null, so the
     * next getInstance builds a new manager, and init must be called on that manager again.
     */
    private volatile static AiManager mInstance;
    private String tag = "AiRcspManager";
    /**
     * Message code that initTask posts to the main handler after either init branch has run.
     */
    public final static int AI_SDK_INIT_FINISH = 16;
    /**
     * Active engine wrapper. It is null before the first init, after a disconnect (status 2),
     * after release, and when the platform type is neither 0 nor 1. Command handling and voice
     * forwarding branch on it.
     */
    private BaseSpeechAiHandler mBaseSpeechAiHandler;
    /**
     * Set through setSpeakByPhone, then read and cleared by getPlayStatusTask, so each set allows
     * at most one delayed status query.
     */
    private boolean isSpeakByPhone = false;
    /**
     * ASR engine created with the current handler; setAsrParam reads and rewrites its config, and
     * a null value makes setAsrParam do nothing.
     */
    private AsrAction asrAction;

    public void setSpeakByPhone(boolean speakByPhone) {
        isSpeakByPhone = speakByPhone;
    }

    public boolean isSpeakByPhone() {
        return isSpeakByPhone;
    }

    /**
     * Runs on the main handler. The device branch passes the device's type and license; the app
     * branch passes an empty save key.
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // Builds the engine from the type and license the device reports, or from the app's
            // parameters when they are enabled, then posts AI_SDK_INIT_FINISH (16) to the main handler.
            if (ParamSettings.getInstance().isEnableAppParam()) {
                initSpeechAiManager(ParamSettings.getInstance().getNlpPlatform(), "");
            } else {
                initSpeechAiManager(BluetoothClient.getInstance().getDeviceInfo().getType(), BluetoothClient.getInstance().getDeviceInfo().getLicense());
            }
            HandlerManager.getInstance().getMainHandler().sendMessage(HandlerManager.getInstance().getMainHandler().obtainMessage(AI_SDK_INIT_FINISH));
        }
    };


    private AiManager() {
        Debug.e(tag, "-----------------init AiManager-----------");

    }

    /**
     * 初始化接口
     */
    public void init() {
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
        // Removing a pending initTask before posting it again means that several init calls within
        // 100 ms still build the engine only once.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(initTask);
        HandlerManager.getInstance().getMainHandler().postDelayed(initTask, 100);
        lastWay = 1;
    }


    /**
     * 初始化语音识别管理类
     */
    public void initSpeechAiManager(int speechAiType, String saveKey) {
        // Releasing first keeps at most one handler alive, and the old handler is released before
        // the new one registers its listener.
        releaseSpeechAiManager();
        // The new ASR starts with the way-1 settings, so the device's next way is applied afresh.
        lastWay = 1;
        // A type that matches neither case leaves mBaseSpeechAiHandler null after the release
        // above, so later device speech commands are refused with status 1.
        switch (speechAiType) {
            case 0:
                initTuringSpeechAiManager(saveKey);//初始化图灵的SDK
                break;
            case 1:
                initDeepbrainSpeechAiManager(saveKey);//初始化深度智能的SDK
                break;
        }
    }


    /**
     * Uses Baidu ASR with its default config and a Baidu TTS action. saveKey is passed as both the
     * second and third argument of the manager.
     */
    private void initDeepbrainSpeechAiManager(String saveKey) {
        asrAction = new BaiduAsrActionImpl();
        asrAction.setParams(BaiduAsrConfig.createDefaultConfig());
        com.jieli.ai.deepbrain.SpeechAiFactory speechAiFactory = new com.jieli.ai.deepbrain.SpeechAiFactory(ContextUtil.getContext(), asrAction, new BaiduTtsActionImpl());
        com.jieli.ai.deepbrain.SpeechAiManager speechAiManager = new com.jieli.ai.deepbrain.SpeechAiManager(ContextUtil.getContext(), saveKey, saveKey, speechAiFactory);
        mBaseSpeechAiHandler = new DeepbrainSpeechAiHandler(speechAiManager, "义语");
        // The handler registers itself as the listener for its own manager's events.
        mBaseSpeechAiHandler.registerSpeechAiListener(mBaseSpeechAiHandler);

    }

    /**
     * Uses the same ASR setup as the other builder, but here no TTS action is passed to the
     * factory, and saveKey is passed to both the factory and the manager.
     */
    private void initTuringSpeechAiManager(String saveKey) {
        asrAction = new BaiduAsrActionImpl();
        asrAction.setParams(BaiduAsrConfig.createDefaultConfig());

        com.jieli.JLTuringAi.SpeechAiFactory speechAiFactory = new com.jieli.JLTuringAi.SpeechAiFactory(ContextUtil.getContext(), asrAction, saveKey);
        com.jieli.JLTuringAi.SpeechAiManager speechAiManager = new com.jieli.JLTuringAi.SpeechAiManager(ContextUtil.getContext(), speechAiFactory, saveKey);
        mBaseSpeechAiHandler = new TuringSpeechAiHandler(speechAiManager, "小灵");
        mBaseSpeechAiHandler.registerSpeechAiListener(mBaseSpeechAiHandler);
    }


    /**
     * 是否保存音频流文件
     */
    private boolean saveOut = true;

    /**
     * Called before each new engine is built, and on disconnect with status 2. asrAction and
     * lastWay are left as they are.
     */
    private void releaseSpeechAiManager() {
        if (mBaseSpeechAiHandler != null) {
            mBaseSpeechAiHandler.release();
            mBaseSpeechAiHandler = null;
        }
    }


    public BaseSpeechAiHandler getSpeechAiHandler() {
        return mBaseSpeechAiHandler;
    }

    /**
     * 单例模式
     */
    public static AiManager getInstance() {
        if (mInstance == null) {
            synchronized (AiManager.class) {
                if (mInstance == null) {
                    mInstance = new AiManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registered by init and unregistered by release; it drives the session from device events.
     */
    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
            super.onDeviceCommand(device, cmd);
            Debug.e(tag, cmd.getName());
            // Without an engine (a platform other than 0 or 1) the device's speech is refused
            // with status 1, so the device still gets its response.
            if (cmd != null && mBaseSpeechAiHandler == null && (cmd.getId() == Command.CMD_START_SPEECH || cmd.getId() == Command.CMD_STOP_SPEECH)) {
                cmd.setStatus(1);
                BluetoothClient.getInstance().tryToResponse(cmd);
            } else if (cmd != null && mBaseSpeechAiHandler != null) {
                switch (cmd.getId()) {
                    case Command.CMD_START_SPEECH://开始语音识别
                        handlerDeviceStartAsr(cmd);
                        break;
                    case Command.CMD_STOP_SPEECH://停止语音识别
                        StopSpeechCmd stopSpeechCmd = (StopSpeechCmd) cmd;
                        // Reason 0 takes the stop path. Every other reason value takes the cancel
                        // path.
                        if (stopSpeechCmd.getParam().getReason() == 0) {//0x00：正常结束一问一答
                            handlerDeviceStopAsr(cmd);
                        } else {
                            handlerDeviceCancelAsr(cmd);
                        }
                        break;
                }
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
            // Status 0 rebuilds the engine on each connect, but only if device info is available.
            // Status 2 releases it. Other statuses change nothing here.
            if (status == 0) {
                Log.e(tag, "---------onConnection -------------status=" + status + "\tname=" + device.getName());
                if (deviceInfo != null) {
                    if (ParamSettings.getInstance().isEnableAppParam()) {
                        int type = ParamSettings.getInstance().getNlpPlatform();
                        AiManager.getInstance().initSpeechAiManager(type, "");
                    } else {
                        AiManager.getInstance().initSpeechAiManager(BluetoothClient.getInstance().getDeviceInfo().getType(), BluetoothClient.getInstance().getDeviceInfo().getLicense());
                    }
                }
            } else if (2 == status) {
                releaseSpeechAiManager();
            }
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            super.onDeviceVoiceData(device, data);
            // Data is written to the capture file before it reaches the handler. savePcm does
            // nothing until startSaveOut has opened a stream.
            savePcm(data, data.length);
            if (mBaseSpeechAiHandler != null) mBaseSpeechAiHandler.writeData(data);
        }
    };

    /**
     * 处理设备请求开始语音识别
     */
    private void handlerDeviceStartAsr(CommandBase command) {
        Logcat.e(tag, "------------handlerDeviceStartAsr---------" + command.toString());
        // Any leftover recognition is cancelled and audio paused before the device is
        // acknowledged. The VAD config is set before startAsr, so the new session uses it.
        mBaseSpeechAiHandler.cancelAsr();
        mBaseSpeechAiHandler.pauseAudioPlay();
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pauseAllMusicPlayer();
        RadioAnimView.getInstance().showView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        StartSpeechCmd startSpeechCmd = (StartSpeechCmd) command;
        setAsrParam(startSpeechCmd.getParam());
        mBaseSpeechAiHandler.startAsr("stream");
        startSaveOut();
    }

    /**
     * Last recording way applied to the ASR config. It starts at 1, matching the default config,
     * and init and initSpeechAiManager reset it to 1. Example: a start with way 0 sets lastWay to
     * 0, and a following tryToStopSpeech then returns at once.
     */
    private byte lastWay = 1;

    /**
     * 按设备的录音方式切换VAD参数
     */
    private void setAsrParam(StartSpeechParam startSpeechParam) {
        // Returns early when the device's recording way matches the last one applied, or when no
        // ASR engine exists yet. Because lastWay starts at 1, a first start with way 1 leaves the
        // config untouched, and only a change of way rewrites it.
        if (lastWay == startSpeechParam.getWay() || null == asrAction) {
            return;
        }
        lastWay = startSpeechParam.getWay();
        // Example for Baidu: way 1 gives an endpoint timeout of 600 and vad "dnn". Any other way,
        // such as 0, gives 0 and "touch". For iFly, way 1 enables VAD and any other way disables
        // it.
        boolean isStopByApp = startSpeechParam.getWay() == 1;
        int noTimeout = 0;
        Config config = asrAction.getParams();
        if (config instanceof BaiduAsrConfig) {
            config.setParam("vad.endpoint-timeout", isStopByApp ? 600 : noTimeout);
            config.setParam("vad", isStopByApp ? "dnn" : "touch");
        } else if (config instanceof IFlyConfig) {
            config.setParam("vad_enable", isStopByApp ? "true" : "false");
        }
        // The config is written back to the ASR, because it was only changed in place and
        // setParams is what applies it.
        asrAction.setParams(config);
    }

    /**
     * 处理设备通知语音识别结束
     */
    private void handlerDeviceStopAsr(CommandBase command) {
        // Dismisses the animation, acknowledges the device with status 0, ends recognition
        // normally, then closes the capture file.
        Debug.i(tag, "------------handlerDeviceStopAsr---------");
        RadioAnimView.getInstance().dismissView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        mBaseSpeechAiHandler.stopAsr();
        stopSaveOut();
    }

    /**
     * 处理设备通知取消语音识别
     */
    private void handlerDeviceCancelAsr(CommandBase command) {
        // Same steps as the stop handler, except that cancelAsr replaces stopAsr.
        Debug.i(tag, "------------handlerDeviceCancelAsr---------");
        RadioAnimView.getInstance().dismissView();
        command.setStatus(0);
        BluetoothClient.getInstance().tryToResponse(command);
        mBaseSpeechAiHandler.cancelAsr();
        stopSaveOut();
    }

    /**
     * 发送还原Rcsp的命令
     */
    public void restore() {
        // Sent without a callback, so the result is not observed here.
        BluetoothClient.getInstance().restore(null);
    }

    /**
     * 发送还原模式的命令
     */
    public void restorMode() {
        // Both callbacks are empty, so neither the response nor an error is acted on.
        BluetoothClient.getInstance().restorMode(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
            }

            @Override
            public void onErrCode(BaseError error) {
            }
        });
    }

    /**
     * 发送上一首命令
     */
    public void restorePlayPrev() {
        BluetoothClient.getInstance().restorePlayPrev(null);
    }

    /**
     * 发送下一首命令
     */
    public void restorePlayNext() {
        BluetoothClient.getInstance().restorePlayNext(null);
    }

    /**
     * 发送播放命令
     */
    public void restorePlay() {
        BluetoothClient.getInstance().restorePlay(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                // Only a status of 0 schedules getPlayStatusTask, 1000 ms later. That task does
                // something only if isSpeakByPhone was set.
                if (commandBase.getStatus() == 0)
                    HandlerManager.getInstance().getMainHandler().postDelayed(getPlayStatusTask, 1000);
            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    /**
     * 发送暂停命令
     */
    public void restorPause() {
        BluetoothClient.getInstance().restorPause(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 0)
                    HandlerManager.getInstance().getMainHandler().postDelayed(getPlayStatusTask, 1000);
            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    /**
     * Clears the flag before querying. Music mode asks for music status and AUX mode for AUX
     * status. In any other mode the flag is still cleared but no query is sent.
     */
    private Runnable getPlayStatusTask = new Runnable() {
        @Override
        public void run() {
            if (isSpeakByPhone) {
                isSpeakByPhone = false;
                if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_MUSIC) {
                    BluetoothClient.getInstance().getDeviceMucicStatusInfo(null);
                } else if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_AUX) {
                    BluetoothClient.getInstance().getAuxStatusInfo(null);
                }
            }
        }
    };

    /**
     * 释放资源
     */
    public void release() {
        // Both pending tasks are removed first, so neither can run against a manager that has been
        // released.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(initTask);
        HandlerManager.getInstance().getMainHandler().removeCallbacks(getPlayStatusTask);
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
        if (mBaseSpeechAiHandler != null) {
            mBaseSpeechAiHandler.release();
            mBaseSpeechAiHandler = null;
        }
        stopSaveOut();
        mInstance = null;
    }

    private OutputStream os;

    /**
     * Closes the stream but keeps the reference. An IOException from close is only printed.
     */
    private void stopSaveOut() {
        if (saveOut && os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startSaveOut() {
        // A capture file still open from an earlier session is closed first.
        stopSaveOut();
        if (saveOut) {
            // The file sits in the app's audio folder and is deleted and created again, so each
            // session starts with an empty file. If creation fails, the exception is printed and
            // no new stream is opened.
            String outSpeexPath = FileUtil.splicingFilePath(CommonUtil.getContext().getPackageName(), "audio", null, null) + "/stream_data.pcm";
            File file = new File(outSpeexPath);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes len bytes from the start of data; the caller passes data.length, so the whole packet
     * is written. An IOException is printed and swallowed, so forwarding to the handler still
     * happens.
     */
    private void savePcm(byte[] data, int len) {
        try {
            if (saveOut && os != null) {
                os.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 尝试向设备开始AI语音识别
     */
    public void tryToStartSpeech() {
        // Nothing is sent when no device is connected. The response status and any error are only
        // logged.
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StartSpeechParam param = new StartSpeechParam();
            param.setFreq((byte) 15);
            param.setType((byte) 1);
            StartSpeechCmd command = new StartSpeechCmd(param);
            BluetoothClient.getInstance().sendCommandAsync(command, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase cmd) {
                    StartSpeechCmd command = (StartSpeechCmd) cmd;
                    if (command != null) {
                        Debug.e(tag, "-tryToStartSpeech- response >>> status : " + command.getStatus());
                        if (command.getStatus() == 0) {

                        }
                    }
                }

                @Override
                public void onErrCode(BaseError error) {
                    Debug.e(tag, "-tryToStartSpeech- error : " + error.toString());
                }
            });
        }
    }

    /**
     * 尝试向设备结束AI语音识别
     */
    public void tryToStopSpeech() {
        // Same as the overload, but with no callback, so the outcome is only logged.
        tryToStopSpeech(null);
    }

    /**
     * 尝试向设备结束AI语音识别
     */
    public void tryToStopSpeech(CommandCallback commandCallback) {
        // Returns before any other step when the last applied way is below 1, for example 0.
        // Neither the local ASR nor the device is then stopped.
        if (lastWay < 1) return;

        Debug.e(tag, "---------tryToStopSpeech--------- ");
        RadioAnimView.getInstance().dismissView();
        // The local ASR stops even when no device is connected. Only the device command depends on
        // the connection.
        if (mBaseSpeechAiHandler != null) {
            mBaseSpeechAiHandler.stopAsr();
        }
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StopSpeechParam param = new StopSpeechParam();
            param.setReason((byte) 0);
            StopSpeechCmd command = new StopSpeechCmd(param);
            BluetoothClient.getInstance().sendCommandAsync(command, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase cmd) {
                    StopSpeechCmd command = (StopSpeechCmd) cmd;
                    if (command != null) {
                        Debug.e(tag, "---------tryToStopSpeech----- status : " + cmd.getStatus());
                    }
                    // The caller's callback gets both the response and any error. It is not called
                    // at all when no device is connected.
                    if (commandCallback != null)
                        commandCallback.onCommandResponse(cmd);
                }

                @Override
                public void onErrCode(BaseError error) {
                    Debug.e(tag, "-tryToStopSpeech- error : " + error.toString());
                    if (commandCallback != null)
                        commandCallback.onErrCode(error);
                }
            });
        } else {
            Debug.e(tag, "-tryToStopSpeech- please connect device.");
        }
    }

    /**
     * 尝试向设备取消AI语音识别
     */
    public void tryToCancelSpeech() {
        RadioAnimView.getInstance().dismissView();
        // Cancels local recognition before telling the device.
        mBaseSpeechAiHandler.cancelAsr();
        if (BluetoothClient.getInstance().getConnectedDevice() != null) {
            StopSpeechParam param = new StopSpeechParam();
            // Reason 1 is a nonzero reason, which is what onDeviceCommand sends down the cancel
            // path for incoming stop commands.
            param.setReason((byte) 1);
            StopSpeechCmd command = new StopSpeechCmd(param);
            BluetoothClient.getInstance().sendCommandAsync(command, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase cmd) {
                    StopSpeechCmd command = (StopSpeechCmd) cmd;
                    if (command != null) {
                        if (command.getStatus() == 0) {
                            Debug.e(tag, "---------tryToCancelSpeech- success : ");
                        } else {
                            Debug.e(tag, "---------tryToCancelSpeech- failed : " + command.getStatus());
                        }
                    }
                }

                @Override
                public void onErrCode(BaseError error) {
                    Debug.e(tag, "-tryToCancelSpeech- error : " + error.toString());
                }
            });
        } else {
            Debug.e(tag, "-tryToCancelSpeech- please connect device.");
        }
    }

    /**
     * 尝试向设备请求语音合成
     */
    public void tryToPushStartTtsPlay() {
        // Passes the request straight to BluetoothClient. This class sends no command of its own
        // for it.
        BluetoothClient.getInstance().startTtsPlay();
    }

}
