/*
 * Connects a speech front end to a remote question-answering service and reports results to
 * registered listeners. The factory's recognizer and synthesizer report through the two callback
 * fields; recognized text goes first to the local navigation check and then, unless the factory
 * handles it, to requestNlp, whose reply becomes a DomainResult passed to the factory's handler
 * and then to dispatchSpeechAiResult. The fields call, timeout and timeoutTask are shared state:
 * startAsr arms the timer, and every result, error or cancel path disarms it. The constructor
 * binds a push manager, which setDeviceIdAndUserId replaces and release frees.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jieli.ai.deepbrain.internal.CallBacker;
import com.jieli.ai.deepbrain.internal.HttpNetworkModule;
import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.internal.json.meta.request.NlpData;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestHead;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestLocation;
import com.jieli.ai.deepbrain.internal.json.meta.request.ServiceRequest;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.ServiceResponse;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.ai.deepbrain.mpush.jieli.MPushManager;
import com.jieli.ai.deepbrain.mpush.jieli.MPushReceiver;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jlAI.util.JL_AiHandlerManager;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import okhttp3.Call;

public class SpeechAiManager implements ISpeechAiFunc, ParamConfigAction, IEnableConfigFunc {
    private String tag = getClass().getSimpleName();
    private HttpNetworkModule networkModule;
    private String deviceId;
    private String userId;
    private String sn;
    private Gson gson;
    /**
     * Fans every status, result and error out to the listeners added through
     * registerSpeechAiListener.
     */
    private CallBacker callBacker = new CallBacker();
    private Config config;
    private SpeechAiFactory mSpeechAiFactory;
    private boolean naviEnable;
    /**
     * Start of the current round, reset by startAsr; the recognition and nlp log lines report
     * elapsed milliseconds against it.
     */
    private long beginTime = new Date().getTime();
    private MPushManager mMPushManager;
    /**
     * Receives recognizer events from the factory's AsrAction, which the constructor attaches
     * before init, and turns them into status changes and results on callBacker.
     */
    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onEndOfAsr() {
            Log.e(tag, "----------------------onEndOfAsr--------------");
            callBacker.changeAsrStatus(IStatus.STATUS_RECORD_END);
        }

        @Override
        public void onBeginOfAsr() {
            // A begin event raises two statuses in a fixed order, record start then speech start,
            // so listeners see both.
            Log.e(tag, "----------------------onBeginOfAsr--------------");
            callBacker.changeAsrStatus(IStatus.STATUS_RECORD_START);
            callBacker.changeAsrStatus(IStatus.STATUS_SPEECH_START);
        }

        @Override
        public void onStopOfAsr() {
            //语音停止
            Log.e(tag, "----------------------onStopOfAsr--------------");
            callBacker.changeAsrStatus(IStatus.STATUS_RECORD_END);
        }

        @Override
        public void onCancelOfAsr() {
            //语音取消
        }


        @Override
        public void onError(int code, String msg) {
            Log.e("sen", "asr error -->code=" + code + "\tmsg=" + msg);
            // A recognizer error ends the round, so the timer is disarmed first so that it cannot
            // also report a timeout error.
            stopTimeOutTask();
            AISpeechError error = new AISpeechError(-1, code, msg);
            callBacker.onAsrFinishError(error);
            callBacker.changeAsrStatus(IStatus.STATUS_ASR_ERROR);
        }

        @Override
        public void onResult(final AsrResult rec) {
            //语音识别结果
            callBacker.onAsrResult(rec);
        }

        // The text result is both the raw and the parsed value of the NluResult passed to
        // handlerNluResult.
        @Override
        public void onResult(final String asr) {
            //语音识别结果
            Log.e(tag, "----------------------asr result-------------- take time=" + (new Date().getTime() - beginTime));
            NluResult<String> result = new NluResult<String>();
            result.setOriginalJson(asr);
            result.setParseResult(asr);
            callBacker.changeAsrStatus(IStatus.STATUS_RECOGNIZED);
            callBacker.onAsrResult(asr);
            callBacker.handlerNluResult(result);
            // The local navigation check runs only when the factory does not handle results itself
            // and navigation is on. A match is answered at once with instruction code 80, skipping
            // the network, and its message names the target only when op is 1.
            if (!mSpeechAiFactory.isHandlerNluResult() && isNaviEnable()) {
                NavigationBean navigation = CommonUtil.judgeNavigation(asr);
                if (navigation != null) {
                    SpeechAiResult speechAiResult = new SpeechAiResult();
                    speechAiResult.setType(5);
                    speechAiResult.setResult(1);
                    Instruction instruction = new Instruction();
                    instruction.setCode(80);
                    speechAiResult.setInstruction(instruction);
                    speechAiResult.setObject(navigation);
                    if (navigation.getOp() == 1) {
                        speechAiResult.setMessage("好的！导航到" + navigation.getTargetLocation());
                    } else {
                        speechAiResult.setMessage("好的！");
                    }
                    dispatchSpeechAiResult(speechAiResult);
                    return;
                }
            }
            // The factory check is repeated inside the posted task, so the request is made on the
            // main handler only if the factory still does not handle results when the task runs.
            JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!mSpeechAiFactory.isHandlerNluResult()) {
                        requestNlp(asr);
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(int volume, byte[] originData) {
            //音量变化
            callBacker.onAsrVolume(volume, volume);
        }
    };
    /**
     * Receives synthesizer events from the factory's TtsAction. Pause and resume are ignored, and
     * both playback and synthesis errors are reported through onSpeechError.
     */
    private TtsCallback mTtsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String id) {
            callBacker.onSpeechStatus(IStatus.STATUS_SPEECH_BEGIN, id);
        }

        @Override
        public void onSpeakPaused(String id) {
            //语音合成暂停时调用
        }

        @Override
        public void onSpeakResumed(String id) {
            //语音合成恢复时调用
        }

        @Override
        public void onSpeakProgress(String id, int progress) {
            //语音合成播放进度
            callBacker.onSpeechProgress(id, progress);
        }

        @Override
        public void onSpeakCompleted(String id) {
            //语音合成播放结束
            Debug.i(tag, "-------------------onSpeakCompleted---------------");
            callBacker.onSpeechStatus(IStatus.STATUS_SPEECH_END, id);
        }

        @Override
        public void onSpeakError(String id, int code, String errorMessage) {
            //语音合成播放错误
            AISpeechError error = new AISpeechError(-1, code, errorMessage);
            callBacker.onSpeechError(id, error);
        }

        @Override
        public void onSynthesizeCompleted(String id, String outFilePath) {
            //语音合成完成
            Debug.i(tag, "-------------------onSynthesizeCompleted---------------");
            callBacker.onSynthesizeStatus(IStatus.STATUS_SYNTHESIZE_FINISH, id);
        }

        @Override
        public void onSynthesizeError(String id, int code, String errorMessage) {
            //语音合成错误
            AISpeechError error = new AISpeechError(-1, code, errorMessage);
            callBacker.onSpeechError(id, error);
        }


    };

    /**
     * Static, so one name is shared by every instance; it appears in the reply used when the
     * service returns no command.
     */
    private static String robotName = "";

    // 设置机器人名称
    public static void setRobotName(String name) {
        robotName = name;
    }

    // 获取机器人名称，默认为“我”
    public static String getRobotName() {
        // An empty or null name falls back to "我".
        return TextUtils.isEmpty(robotName) ? "我" : robotName;
    }

    public SpeechAiManager(Context context, String deviceId, String userId) {
        this(context, deviceId, userId, new SpeechAiFactory(context));
    }

    /**
     * Order matters here: the callbacks are attached before init, so init-time events have a
     * receiver, and the default DeepbrainConfig is set before any request reads location or ext
     * params.
     */
    public SpeechAiManager(Context context, String deviceId, String userId, SpeechAiFactory factory) {
        CommonUtil.setMainContext(context);
        Log.e(tag, "----------------------robotid---------------YOUR_ROBOT_ID");
        gson = new Gson();
        networkModule = new HttpNetworkModule();
        mSpeechAiFactory = factory;
        mSpeechAiFactory.getAsrAction().setAsrCallback(mAsrCallback);
        mSpeechAiFactory.getTtsAction().setTtsCallback(mTtsCallback);
        mSpeechAiFactory.getAsrAction().init();
        mSpeechAiFactory.getTtsAction().init();
        setParams(DeepbrainConfig.cretaConfig());
        setDeviceIdAndUserId(deviceId, userId);
    }

    /**
     * 设置设备id和用户id
     * <p>主要用于MPush绑定设备</p>
     *
     * @param deviceId -设备id
     * @param userId   -用户id
     */
    @Deprecated
    public void setDeviceIdAndUserId(String deviceId, String userId) {
        // sn always equals deviceId. The old push manager is released before a new one is bound,
        // so only one binding stays live per instance.
        this.deviceId = deviceId;
        this.userId = userId;
        this.sn = deviceId;
        if (mMPushManager != null) {
            mMPushManager.release();
        }
        mMPushManager = new MPushManager(userId, deviceId, sn);
        mMPushManager.bindDevice();
    }

    public void registerMPushCallback(MPushCallback callback) {
        MPushReceiver.registerMPushCallback(callback);
    }

    public void unregisterMPushCallback(MPushCallback callback) {
        MPushReceiver.unregisterMPushCallback(callback);
    }

    /**
     * 获取技能的集合网页
     *
     * @return 技能集合网页url
     */
    public String getSkillHomePage() {
        // userId and sn are concatenated as they are, so a null value appears as the text "null"
        // in the address.
        String url = "http://www.deepbrain.ai/skillstore/index.html?" +
                "appId=YOUR_APP_ID" +
                "&robotId=YOUR_ROBOT_ID" +
                "&userId=" + userId +
                "&sn=" + sn;
        return url;
    }


    /**
     * 获取资源列表页面
     * @return 列表页面url
     */
    public String getResHomePage(){
        String url = "http://www.deepbrain.ai/skillstore/playList.html?" +
                "appId=YOUR_APP_ID" +
                "&robotId=YOUR_ROBOT_ID" +
                "&userId=" + userId +
                "&sn=" + sn;
        return url;
    }


    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return callBacker.registerSpeechAiListener(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return callBacker.unregisterSpeechAiListener(listener);
    }


    @Override
    public void startWakeup() {

    }

    @Override
    public void startAsr(String tip) {
        // Resets the round start and arms the timeout before recognition begins, so the timer
        // covers recognition and the nlp request that follows it.
        beginTime = new Date().getTime();
        Log.e(tag, "----------------------begin asr---------------");
        startTimeOutTask();
        mSpeechAiFactory.getAsrAction().startAsr(tip);
    }

    @Override
    public void writeData(byte[] data) {
        mSpeechAiFactory.getAsrAction().writeAudioData(data);
    }

    @Override
    public void cancelAsr() {
        // Also cancels any pending nlp call, whatever the timeout. That call's failure callback
        // then sees a cancelled call and reports nothing.
        mSpeechAiFactory.getAsrAction().cancelAsr();
        Log.e(tag, "---------------------cancelAsr---------------");
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        stopTimeOutTask();
    }

    @Override
    public void stopAsr() {
        stopTimeOutTask();
        mSpeechAiFactory.getAsrAction().stopAsr();
    }


    @Override
    public void speak(String text, String id) {
        mSpeechAiFactory.getTtsAction().speak(text, id);
    }

    @Override
    public void synthesize(String text, String id) {
        // Reads the output path from the "synthesize_save_path" config entry; setParams must
        // supply it as a String.
        mSpeechAiFactory.getTtsAction().synthesize(text, id, (String) config.getParam("synthesize_save_path"));
    }

    @Override
    public void pauseTts() {
        mSpeechAiFactory.getTtsAction().pauseTts();
    }

    @Override
    public void stopTts() {
        mSpeechAiFactory.getTtsAction().stopTts();
    }

    @Override
    public void resumeTts() {
        mSpeechAiFactory.getTtsAction().resumeTts();
    }

    @Override
    public void stopWakeup() {

    }

    @Override
    public void release() {
        // Disarms the timer first so no timeout fires during teardown. Clearing MPushReceiver
        // callbacks is static, so it also drops callbacks that other instances registered.
        stopTimeOutTask();
        if (mSpeechAiFactory.getTtsAction() != null) {
            mSpeechAiFactory.getTtsAction().release();
        }
        if (mSpeechAiFactory.getAsrAction() != null) {
            mSpeechAiFactory.getAsrAction().release();
        }
        MPushReceiver.cleanMPushCallback();
        if (mMPushManager != null) {
            mMPushManager.release();
        }
    }

    /**
     * Holds only the latest nlp call, so a second request replaces the handle the cancel paths act
     * on.
     */
    private Call call;

    public void requestNlp(String text) {
        Log.e(tag, "----------------------begin nlp---------------");
        // Marks the start of a request for the network smoothness check; dispatchSpeechAiResult
        // marks its end.
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        final long beging = new Date().getTime();
        ServiceRequest serviceRequest = new ServiceRequest();
        warpHeader(serviceRequest);
        addNlpData(serviceRequest, text);
        addLocationInfo(serviceRequest);
        serviceRequest.setSimpleView(true);
        addExtParams(serviceRequest);
        Gson logGson = new Gson();
        logGson.toJson(serviceRequest);
        Debug.i(tag, logGson.toJson(serviceRequest));
        // Failures are dispatched only if the stored call exists and was not cancelled, so a
        // cancel or timeout produces no second error result.
        call = networkModule.postWithHook(
                "http://api.deepbrain.ai:8383/deep-brain-api/ask",
                serviceRequest, new HttpNetworkModule.Callback() {
                    @Override
                    public void onFailure(int code, String err) {
                        if (call != null && !call.isCanceled()) {
                            stopTimeOutTask();
                            dispatchSpeechAiResult(failResult(code, err));
                        }
                    }

                    @Override
                    public void onResponse(final String serviceResponse) {
                        stopTimeOutTask();
                        Debug.i(tag, serviceResponse);
                        Debug.i(tag, "nlp take time=" + (new Date().getTime() - beging) + "\t" + "asr+nlp take time=" + (new Date().getTime() - beginTime));
                        NluResult<ServiceResponse> nluResult = new NluResult<ServiceResponse>();
                        nluResult.setOriginalJson(serviceResponse);
                        ServiceResponse response = null;
                        try {
                            response = gson.fromJson(serviceResponse, ServiceResponse.class);
                        } catch (JsonSyntaxException e) {
                            Debug.e(tag, "nlp response is not json: " + e);
                        }
                        // A body that is not JSON, or one without a head, gives a null status and
                        // is treated as an error.
                        String statusCode = (response == null || response.getResponseHead() == null) ? null : response.getResponseHead().getStatusCode();
                        if (!"ok".equalsIgnoreCase(statusCode)) {
                            AISpeechError error;
                            // A "NO_PRIVILEGE" status maps to code 2336 and any other non-ok
                            // status to 60982, each with the text from CodeUtil.translateCode,
                            // sent through onAsrFinishError.
                            if ("NO_PRIVILEGE".equalsIgnoreCase(statusCode)) {
                                error = new AISpeechError(-1, 2336, CodeUtil.translateCode(2336));
                            } else {
                                error = new AISpeechError(-1, 60982, CodeUtil.translateCode(60982));
                            }
                            callBacker.onAsrFinishError(error);
                        } else {
                            nluResult.setParseResult(response);
                            callBacker.handlerNluResult(nluResult);
                            // Returns null, and has already dispatched a failure result, when the
                            // reply has no command data; then the factory handler is skipped.
                            DomainResult domainResult = convertNluResult(nluResult);
                            if (domainResult != null) {
                                mSpeechAiFactory.onHandler(domainResult,new INluHandler.HandlerResultListener() {
                                    @Override
                                    public void onResult(SpeechAiResult speechAiResult) {
                                        dispatchSpeechAiResult(speechAiResult);
                                    }
                                });
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds the same request as requestNlp: account and token head, input text, location, simple
     * view, and ext params.
     */
    private ServiceRequest warpParam(String text) {
        ServiceRequest serviceRequest = new ServiceRequest();
        warpHeader(serviceRequest);
        addNlpData(serviceRequest, text);
        addLocationInfo(serviceRequest);
        serviceRequest.setSimpleView(true);
        addExtParams(serviceRequest);
        return serviceRequest;
    }

    public interface PullUpSkillCallback {
        void onSuccess(SpeechAiResult result);

        void onFailed(AISpeechError error);
    }

    /**
     * Sends text with an optional set of function codes; null codes leave them unset. The call is
     * not stored in call, so cancelAsr and the timeout don't stop it, and results go to the given
     * callback instead of the listeners.
     */
    public void pullUpSkill(Set<String> codes, String text, final PullUpSkillCallback callback) {
        Debug.i(tag, "----------------------begin pullUpSkill---------------");
        NetWorkSmoothCheckUtil.getInstance().startRequest();
        ServiceRequest serviceRequest = warpParam(text);
        if (codes != null) {
            serviceRequest.setFunctionCodes(codes);
        }
        networkModule.post("http://api.deepbrain.ai:8383/deep-brain-api/ask", serviceRequest,
                new HttpNetworkModule.Callback() {
                    @Override
                    public void onFailure(int code, String err) {
                        AISpeechError error = new AISpeechError();
                        error.setErrorCode(code);
                        error.setDescMessage(err);
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onResponse(String serviceResponse) {
                        Debug.i(tag, serviceResponse);
                        ServiceResponse response = gson.fromJson(serviceResponse, ServiceResponse.class);
                        CommandData commandData = response.getCommandData();
                        // A non-ok status or missing command data is sent back through this
                        // callback's own onFailure with code -1.
                        if (!"ok".equalsIgnoreCase(response.getResponseHead().getStatusCode()) || commandData == null) {
                            onFailure(-1, "参数返回错误");
                        } else {
                            DomainResult result = new DomainResult();
                            result.setDomain(commandData.getFunctionCode());
                            result.setIntent(commandData.getCommandCode());
                            result.setScore(1D);
                            result.setObject(commandData);
                            mSpeechAiFactory.onHandler(result, new INluHandler.HandlerResultListener() {
                                @Override
                                public void onResult(SpeechAiResult speechAiResult) {
                                    if (callback != null) {
                                        callback.onSuccess(speechAiResult);
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * With a config, the city is its "location" entry, which may be null; only a null config uses
     * the fixed default city.
     */
    private void addLocationInfo(ServiceRequest serviceRequest) {
        RequestLocation location = new RequestLocation();
        if (config != null) {
            String locationStr = (String) config.getParam("location");
            location.setCityName(locationStr);
        } else {
            location.setCityName("珠海");
        }
        serviceRequest.setLocation(location);
    }

    private void addAccountInfo(RequestHead requestHead) {
        ApiAccount apiAccount = new ApiAccount();
        apiAccount.setAppId("YOUR_APP_ID");
        apiAccount.setRobotId("YOUR_ROBOT_ID");
        // An empty or null deviceId or userId is sent as "DEMOAI".
        apiAccount.setDeviceId(TextUtils.isEmpty(deviceId) ? "DEMOAI" : deviceId);
        apiAccount.setUserId(TextUtils.isEmpty(userId) ? "DEMOAI" : userId);
        requestHead.setApiAccount(apiAccount);
    }

    private void addNlpData(ServiceRequest serviceRequest, String data) {
        NlpData nlpData = new NlpData();
        nlpData.setInputText(data);
        serviceRequest.setNlpData(nlpData);
    }

    /**
     * Each request gets a fresh 32-character nonce and creation time, and the digest is computed
     * over both plus the robot id.
     */
    private void addSecurityToken(RequestHead requestHead) {
        SecurityToken securityToken = new SecurityToken();
        securityToken.setNonce(SecretUtil.generateNonceStr(32));
        securityToken.setCreatedTime(SecretUtil.getCreatedTime());
        securityToken.setPrivateKey(SecretUtil.doPasswordDigest(securityToken.getNonce(), securityToken.getCreatedTime(), "YOUR_ROBOT_ID"));
        requestHead.setAccessToken(securityToken);
    }

    private void warpHeader(ServiceRequest serviceRequest) {
        RequestHead requestHead = new RequestHead();
        addAccountInfo(requestHead);
        addSecurityToken(requestHead);

        serviceRequest.setRequestHead(requestHead);
    }

    private void addExtParams(ServiceRequest serviceRequest) {
        // The cast requires setParams to have received a DeepbrainConfig; any other Config type
        // throws here on every request.
        DeepbrainConfig config = (DeepbrainConfig) this.config;
        if (config != null) {
            if (config.getExtParams() != null) {
                serviceRequest.setExtParams(config.getExtParams());
            }
        }
    }

    /**
     * Function code becomes domain and command code becomes intent, with a fixed score of 1.0 and
     * the command data attached for the handler.
     */
    private DomainResult convertNluResult(NluResult<ServiceResponse> nluResult) {
        ServiceResponse response = nluResult.getParseResult();
        CommandData commandData = response.getCommandData();
        if (commandData == null) {
            Debug.e(tag, "commandData is null");
            dispatchSpeechAiResult(failResult(-1, getRobotName() + "不理解你的话"));
            return null;
        }
        DomainResult domainResult = new DomainResult();
        domainResult.setDomain(commandData.getFunctionCode());
        domainResult.setIntent(commandData.getCommandCode());
        domainResult.setScore(1.0D);
        domainResult.setObject(commandData);
        Debug.i(tag, commandData.getFunctionCode() + " --> " + commandData.getCommandCode());
        if (commandData.getLinkResources() != null) {
            Debug.i(tag, Arrays.deepToString(commandData.getLinkResources().toArray()));
        }
        return domainResult;
    }

    /**
     * Every result dispatch ends the current request for the smoothness check. If the network is
     * judged not smooth, the result is replaced by one carrying instruction 88 and a message to
     * switch networks.
     */
    private void dispatchSpeechAiResult(SpeechAiResult result) {
        stopTimeOutTask();
        NetWorkSmoothCheckUtil.getInstance().endRequest();
        if (NetWorkSmoothCheckUtil.getInstance().isNotSmooth()) {
            result = new SpeechAiResult();
            result.setInstruction(new Instruction(88));
            result.setMessage("网络连接不顺畅，切换网络获取更佳体验！");
            result.setType(5);
            result.setResult(1);
        }
        callBacker.onSpeechAiResult(result);
    }

    /**
     * Builds a failure result: result 0, the given code and message, type 5. It also disarms the
     * timer so that building it ends the round.
     */
    private SpeechAiResult failResult(int code, String error) {
        stopTimeOutTask();
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(0);
        speechAiResult.setCode(code);
        speechAiResult.setMessage(error);
        speechAiResult.setType(5);
        return speechAiResult;
    }

    @Override
    public void setParams(Config info) {
        this.config = info;
    }

    @Override
    public Config getParams() {
        return this.config;
    }

    @Override
    public boolean isNaviEnable() {
        return naviEnable;
    }

    @Override
    public void setNaviEnable(boolean naviEnable) {
        this.naviEnable = naviEnable;
    }

    public SpeechAiFactory getSpeechAiFactory() {
        return mSpeechAiFactory;
    }

    /**
     * Zero or negative disables the timer, because every timer method checks timeout >= 1.
     */
    private int timeout = 0;

    /**
     * 设置语音识别超时
     *
     * @param millisecond 超时时长
     */
    public void setTimeout(int millisecond) {
        this.timeout = millisecond;
    }

    /**
     * Removing before posting keeps at most one pending task. With timeout 5000, a second startAsr
     * after 3000 ms fires the task 5000 ms after that second call.
     */
    private void startTimeOutTask() {
        if (timeout >= 1) {
            JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(timeoutTask);
            JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * When the timer is enabled, disarming also cancels the pending nlp call. So reaching this
     * from the onResponse path cancels a call that has already answered.
     */
    private void stopTimeOutTask() {
        if (timeout >= 1) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(timeoutTask);
        }
    }

    /**
     * Runs cancelAsr, which stops recognition and the call and disarms the timer, then reports
     * error 65535. If setTimeout(0) is called after the task was posted, the task still runs but
     * reports nothing.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelAsr();
            stopTimeOutTask();
            if (timeout >= 1) {
                AISpeechError aiSpeechError = new AISpeechError(-1, 65535, "语音识别超时");
                callBacker.onAsrFinishError(aiSpeechError);
            }
        }
    };

}
