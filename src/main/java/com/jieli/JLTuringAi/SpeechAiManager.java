/*
 * Runs the Turing voice flow. The recognizer's callbacks post status and text to listeners, and
 * each final text is sent to the semantic API. The parsed result is routed through SpeechAiFactory
 * to a skill handler, whose result reaches listeners as onSpeechAiResult, while TTS callbacks are
 * only relayed. Every listener call is posted to the main handler. A sequence counter shared by
 * cancelAsr, release and in-flight requests drops skill results that arrive after a cancel, and
 * the constructor wires callbacks, initializes both actions and connects the push manager.
 */
package com.jieli.JLTuringAi;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.JLTuringAi.api.ApiCode;
import com.jieli.JLTuringAi.api.ApiManager;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.JLTuringAi.iot.PushManager;
import com.jieli.JLTuringAi.utils.Apputil;
import com.jieli.JLTuringAi.utils.NluUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 图灵AI引擎：识别结果交给图灵语义(ApiManager)，按技能处理后回调结果，TTS用图灵TTS，
 * 资源推送用PushManager(MQTT)。回调都在主线程。
 */
public class SpeechAiManager implements ISpeechAiFunc {
    private String tag = getClass().getSimpleName();
    /**
     * Static, so one name is shared by every instance in the process; getRobotName falls back to
     * its default when this is null or empty.
     */
    private static String robotName = "";
    /**
     * Copy-on-write lets the main-thread loop in notifyListeners iterate while other threads
     * register or unregister, without a ConcurrentModificationException; each loop sees a
     * snapshot.
     */
    private final List<SpeechAiListener> mListeners = new CopyOnWriteArrayList<>();
    private SpeechAiFactory mSpeechAiFactory;
    private PushManager mPushManager;
    private boolean isInit;
    /**
     * 每次取消识别加一，取消前发出的语义请求的结果不再回调
     */
    private volatile int nlpSeq;

    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onBeginOfAsr() {
            // Each notifyListeners call posts its own Runnable to the same main handler, so
            // listeners see RECORD_START before SPEECH_START.
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_RECORD_START));
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_SPEECH_START));
        }

        @Override
        public void onEndOfAsr() {
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_RECORD_END));
        }

        @Override
        public void onStopOfAsr() {
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_RECORD_END));
        }

        @Override
        public void onCancelOfAsr() {
        }

        @Override
        public void onError(int code, String msg) {
            Debug.e(tag, "asr error -->code=" + code + "\tmsg=" + msg);
            AISpeechError error = new AISpeechError(-1, code, msg);
            // The error is delivered before the ASR_ERROR status because the two posts run in call
            // order.
            notifyListeners(l -> l.onAsrFinishError(error));
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_ASR_ERROR));
        }

        @Override
        public void onResult(AsrResult result) {
            notifyListeners(l -> l.onAsrResult(result));
        }

        @Override
        public void onResult(String asr) {
            // The final text is wrapped as an NluResult whose raw and parsed forms are the same
            // string, so listeners get it before any semantic answer exists.
            NluResult<String> result = new NluResult<>();
            result.setOriginalJson(asr);
            result.setParseResult(asr);
            notifyListeners(l -> l.changeAsrStatus(IStatus.STATUS_RECOGNIZED));
            notifyListeners(l -> l.onAsrResult(asr));
            notifyListeners(l -> l.handlerNluResult(result));
            // Runs after the three posts are queued; the answer comes back through an OkHttp
            // Callback and is posted through notifyListeners again.
            requestNlp(asr);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] originData) {
            notifyListeners(l -> l.onAsrVolume(volume, volume));
        }
    };

    private TtsCallback mTtsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String id) {
            notifyListeners(l -> l.onSpeechStatus(IStatus.STATUS_SPEECH_BEGIN, id));
        }

        @Override
        public void onSpeakPaused(String id) {
        }

        @Override
        public void onSpeakResumed(String id) {
        }

        @Override
        public void onSpeakProgress(String id, int progress) {
            notifyListeners(l -> l.onSpeechProgress(id, progress));
        }

        @Override
        public void onSpeakCompleted(String id) {
            notifyListeners(l -> l.onSpeechStatus(IStatus.STATUS_SPEECH_END, id));
        }

        @Override
        public void onSpeakError(String id, int code, String errorMessage) {
            AISpeechError error = new AISpeechError(-1, code, errorMessage);
            notifyListeners(l -> l.onSpeechError(id, error));
        }

        @Override
        public void onSynthesizeCompleted(String id, String outFilePath) {
            notifyListeners(l -> l.onSynthesizeStatus(IStatus.STATUS_SYNTHESIZE_FINISH, id));
        }

        @Override
        public void onSynthesizeError(String id, int code, String errorMessage) {
            AISpeechError error = new AISpeechError(-1, code, errorMessage);
            notifyListeners(l -> l.onSpeechError(id, error));
        }
    };

    public SpeechAiManager(Context context, String license) {
        // The default wiring uses the Baidu recognizer and builds the factory from the same
        // license.
        this(context, new SpeechAiFactory(context, new BaiduAsrActionImpl(), license), license);
    }

    /**
     * @param license 设备授权码，作为图灵的用户标识(uid)和推送的设备id；为空时用本机标识
     */
    public SpeechAiManager(Context context, SpeechAiFactory factory, String license) {
        CommonUtil.setMainContext(context);
        // The user id chosen here serves both the semantic requests and the push connection, so
        // both use the same identity.
        String uid = TextUtils.isEmpty(license) ? Apputil.getUid(context) : license;
        // 尽早获取userId，语义请求要用到
        ApiManager.getInstance().setUid(uid);
        mSpeechAiFactory = factory;
        // Callbacks are attached before init, so any event raised during initialization is routed
        // to this manager.
        mSpeechAiFactory.getAsrAction().setAsrCallback(mAsrCallback);
        mSpeechAiFactory.getTtsAction().setTtsCallback(mTtsCallback);
        mSpeechAiFactory.getAsrAction().init();
        mSpeechAiFactory.getTtsAction().init();
        mPushManager = new PushManager(uid);
        mPushManager.connect();
        // Set last, so isInit reads true only after both actions are initialized and the push
        // connection has been started.
        isInit = true;
    }

    // 设置机器人名称
    public static void setRobotName(String name) {
        robotName = name;
    }

    // 获取机器人名称，默认为“我”
    public static String getRobotName() {
        return TextUtils.isEmpty(robotName) ? "我" : robotName;
    }

    public boolean isInit() {
        return isInit;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    /**
     * @return 图灵资源推送页面
     */
    public String getResHomePageUrl() {
        return mPushManager.getHomePage();
    }

    public void registerMQTTCallbcak(MQTTCallbcak callbcak) {
        mPushManager.registerMQTTCallbcak(callbcak);
    }

    public void unregisterMQTTCallbcak(MQTTCallbcak callbcak) {
        mPushManager.unregisterMQTTCallbcak(callbcak);
    }

    private void requestNlp(final String text) {
        // The counter is captured when the request starts; each callback compares it with the
        // current value to tell whether a cancel or release happened in the meantime.
        final int seq = nlpSeq;
        ApiManager.getInstance().startReconizer(text, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(tag, "nlp failed: " + e.getMessage());
                if (seq == nlpSeq) {
                    // Network failures, unreadable bodies and invalid results all end here and
                    // become a single recognition error with code 60982 and its CodeUtil text,
                    // unless the request was cancelled.
                    AISpeechError error = new AISpeechError(-1, 60982, CodeUtil.translateCode(60982));
                    notifyListeners(l -> l.onAsrFinishError(error));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read once; if reading fails, the same failure path runs instead
                    // of parsing partial text.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                NluResult nluResult = NluUtil.parseApiNluResult(body, text);
                ApiResult apiResult = (ApiResult) nluResult.getParseResult();
                // A null parse or code 0 counts as no usable answer; the HTTP status goes into the
                // exception message, which onFailure only logs.
                if (apiResult == null || apiResult.getCode() == 0) {
                    onFailure(call, new IOException("语义结果无效，HTTP " + response.code()));
                    return;
                }
                notifyListeners(l -> l.handlerNluResult(nluResult));
                ApiCode code = ApiCode.getSdkCode(apiResult.getCode());
                DomainResult domainResult = new DomainResult();
                // Known codes use the ApiCode constant name as the domain; an unknown code such as
                // 123456 becomes the text "123456", and the app key goes into intent.
                domainResult.setDomain(code == null ? String.valueOf(apiResult.getCode()) : code.name());
                domainResult.setIntent(apiResult.getAppKey());
                domainResult.setScore(1D);
                domainResult.setObject(apiResult);
                // The handler reports through this listener; the result is dropped if nlpSeq has
                // moved since the request began.
                mSpeechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                    @Override
                    public void onResult(SpeechAiResult result) {
                        if (seq == nlpSeq) {
                            notifyListeners(l -> l.onSpeechAiResult(result));
                        }
                    }
                });
            }
        });
    }

    private interface ListenerCall {
        void call(SpeechAiListener listener);
    }

    /**
     * Each call queues one Runnable, and the listener list is read when it runs rather than when
     * it is posted, so a listener added in between still receives it.
     */
    private void notifyListeners(final ListenerCall call) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (SpeechAiListener listener : mListeners) {
                    call.call(listener);
                }
            }
        });
    }

    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        // Short-circuits: null or an already registered listener returns false and leaves the list
        // unchanged.
        return listener != null && !mListeners.contains(listener) && mListeners.add(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return mListeners.remove(listener);
    }

    @Override
    public void startWakeup() {
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void startAsr(String tag) {
        mSpeechAiFactory.getAsrAction().startAsr(tag);
    }

    @Override
    public void stopAsr() {
        mSpeechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void writeData(byte[] data) {
        mSpeechAiFactory.getAsrAction().writeAudioData(data);
    }

    @Override
    public void cancelAsr() {
        // Incremented before cancelling, so the skill result of any semantic answer still in
        // flight is ignored when it returns.
        nlpSeq++;
        mSpeechAiFactory.getAsrAction().cancelAsr();
    }

    @Override
    public void synthesize(String text, String id) {
        mSpeechAiFactory.getTtsAction().synthesize(text, id, null);
    }

    @Override
    public void speak(String text, String id) {
        mSpeechAiFactory.getTtsAction().speak(text, id);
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
    public void release() {
        isInit = false;
        // Bumped so answers to requests sent before release are not delivered; TTS is released
        // before ASR, then the push connection is closed.
        nlpSeq++;
        mSpeechAiFactory.getTtsAction().release();
        mSpeechAiFactory.getAsrAction().release();
        mPushManager.disconnected();
    }
}
