/*
 * Drives the Baidu speech recognizer through its event manager and turns its events into
 * AsrCallback calls. init creates the manager, registers this object as listener and installs the
 * config set earlier, or a default one. startAsr builds the start parameters from that config plus
 * the audio source named by vadSwitch. It then either sends "asr.start" at once or, for "stream",
 * posts a delayed StartAsrTask that sends it and may arm a stop timeout. Streamed audio reaches
 * the engine through the shared voice stream fed by writeAudioData. init must run before start or
 * release, since both use the manager and config it sets up.
 */
package com.jieli.jlAI.impl.baidu.asr;

import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：百度语音识别实现类
 */
public class BaiduAsrActionImpl implements AsrAction, EventListener {

    private String tag;
    /**
     * Pending delayed start for stream input, kept so a newer start or a cancel can remove it from
     * the main handler before it fires.
     */
    private StartAsrTask startAsrTask;
    private EventManager asr;
    private AsrCallback callback;
    /**
     * 临时结果.
     */
    private String tempResult = "";
    private static final String KEY_VOLUME_PERCENT = "volume-percent";
    private static final String KEY_VOLUME = "volume";
    /**
     * Set by stopAsr and cleared by startAsr; read in "asr.ready" so a stop requested before the
     * engine was ready is sent again then instead of reporting a begin.
     */
    private boolean isStop;
    private Config config;

    /**
     * Milliseconds after a streamed start with vad "dnn" before checkTimeOut stops recognition.
     */
    private static final int TIME_OUT = 15000;

    /**
     * Start time in milliseconds, stamped on every AsrResult of one session so partial and final
     * results can be matched.
     */
    private long asrId;

    /**
     * Posted by StartAsrTask and removed on a final result, an error or release, so it only fires
     * when no final text arrived in time.
     */
    private Runnable checkTimeOut = new Runnable() {
        @Override
        public void run() {
            Debug.e(tag, "输入超时，主动停止语音识别");
            stopAsr();
        }
    };

    public BaiduAsrActionImpl() {
        tag = BaiduAsrActionImpl.class.getSimpleName();
    }

    @Override
    public void init() {
        asr = EventManagerFactory.create(CommonUtil.getContext(), "asr");
        if (asr != null) {
            asr.registerListener(this);
        }
        // Keeps a config given through setParams before init instead of overwriting it with the
        // default.
        if (null == config) {
            setParams(BaiduAsrConfig.createDefaultConfig());
        } else {
            setParams(config);
        }
    }


    @Override
    public void startAsr(String vadSwitch) {
        isStop = false;
        Debug.e(tag, "开始识别");
        asrId = new Date().getTime();
        // Clears audio left from an earlier session so the new one reads only fresh data.
        VoiceStreamFactory.getVoiceStream().reset();
        String json = new JSONObject(warpParam(vadSwitch)).toString();
        Debug.i(tag, "start asr:params(反馈请带上此行日志):" + json);
        if (null != asr) {
            JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacksAndMessages(BaiduAsrActionImpl.class.getCanonicalName());
            // stream input starts after a 1s delay
            if (!TextUtils.isEmpty(vadSwitch) && "stream".equals(vadSwitch)) {
                if (null != startAsrTask) {
                    JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(startAsrTask);
                }
                // Replacing the pending task means only the latest start request is sent one
                // second later.
                startAsrTask = new StartAsrTask(json);
                JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(startAsrTask, 1000);
            } else {
                asr.send("asr.start", json, null, 0, 0);
            }
        }
    }

    @Override
    public void cancelAsr() {
        Debug.i(tag, "取消识别");
        // Drops a pending streamed start so it cannot fire after the cancel.
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(startAsrTask);
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    @Override
    public void stopAsr() {
        Debug.e(tag, "停止录音");
        isStop = true;
        if (null != asr) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    @Override
    public void release() {
        // Cancels first so the engine stops before the listener is detached and no further events
        // arrive.
        cancelAsr();
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(checkTimeOut);
        asr.unregisterListener(this);
    }

    @Override
    public void setAsrCallback(AsrCallback mAsrCallback) {
        callback = mAsrCallback;
    }

    @Override
    public void writeAudioData(byte[] buffer) {
        VoiceStreamFactory.getVoiceStream().write(buffer);
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public Config getParams() {
        return this.config;
    }

    /**
     * Edits the map returned by config.getParams(): the old "infile" is removed so a previous
     * source does not carry over; "stream" maps to the voice stream method, any other non-empty
     * value is used as the source as given, and an empty value leaves no "infile".
     */
    private Map<String, Object> warpParam(String vadSwitch) {
        Map<String, Object> params = config.getParams();
        params.remove("infile");
        if (!TextUtils.isEmpty(vadSwitch)) {
            if (vadSwitch.equalsIgnoreCase("stream")) {
                params.put("infile", VoiceStreamFactory.createVoiveStreamMethod());
            } else {
                params.put("infile", vadSwitch);
            }
        }
        Debug.e(tag, "start asr:params(反馈请带上此行日志):" + params.get("infile"));
        return params;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        Debug.i(tag, "onEvent: name=" + name + "\tparams=" + params);

        if (callback != null) {
            switch (name) {
                // A new session starts with no recorded text, which the finish handling relies on.
                case "asr.ready":
                    tempResult = "";
                    if (isStop) {
                        stopAsr();
                        return;
                    }
                    callback.onBeginOfAsr();
                    break;
                case "asr.partial":

                    RecognizeResult recogResult = RecognizeResult.parseJson(params);
                    String[] results = recogResult.getResultsRecognition();
                    // A final result reports the first candidate twice, as plain text and as an
                    // AsrResult marked last, and cancels the timeout.
                    if (recogResult.isFinalResult()) {
                        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(checkTimeOut);
                        callback.onResult(results[0]);
                        AsrResult asrResult = new AsrResult();
                        asrResult.setId(asrId);
                        asrResult.setAsrText(results[0]);
                        asrResult.setLast(true);
                        StringBuilder ret = new StringBuilder();
                        for (String s : results) {
                            ret.append(s);
                            ret.append("\t");
                        }
                        Debug.i(tag, "asr : ret=" + ret.toString());
                        // Records the final text so a finish event without params counts as
                        // success.
                        tempResult = asrResult.getAsrText();
                        callback.onResult(asrResult);

                    } else if (recogResult.isPartialResult()) {
                        AsrResult asrResult = new AsrResult();
                        tempResult = asrResult.getAsrText();
                        asrResult.setId(asrId);
                        asrResult.setAsrText(results[0]);
                        asrResult.setLast(false);
                        callback.onResult(asrResult);
                    } else if (recogResult.isNluResult()) {

                    }
                    Debug.i(tag, "onEvent: name=" + name + "\tparams=" + params);

                    break;
                case "asr.finish":
                case "asr.long-speech.finish":
                    // With no params the outcome rests on tempResult: recorded final text gives
                    // onEndOfAsr, otherwise error 1007 is reported.
                    if (TextUtils.isEmpty(params)) {
                        if (TextUtils.isEmpty(tempResult)) {
                            handlerError(1007, CodeUtil.translateCode(1007));
                        } else {
                            callback.onEndOfAsr();
                        }
                        break;
                    }

                    recogResult = RecognizeResult.parseJson(params);
                    if (null == recogResult) {
                        handlerError(1007, CodeUtil.translateCode(1007));
                    } else if (recogResult.hasError()) {
                        handlerError(recogResult.getError(), recogResult.getDesc());
                    } else {
                        callback.onEndOfAsr();
                    }
                    break;


                case "asr.volume":
                    Debug.i(tag, "-------------CALLBACK_EVENT_ASR_VOLUME----------");
                    // parseJson returns 0 when params are empty or unparsable.
                    callback.onVolumeChanged(parseJson(params), null);
                    break;
                case "asr.begin":
                case "asr.end":
                case "asr.exit":
                    break;

                case "asr.unloaded":
                    break;
                case "asr.loaded":
                    break;
                case "asr.audio":
                    // Raw audio bytes are passed on with a fixed level of 100.
                    callback.onVolumeChanged(100, data);
                    break;
                case "asr.cancel":
                    Debug.e(tag, "-----------------------------CALLBACK_EVENT_ASR_CANCEL---------------");
                    callback.onCancelOfAsr();
                    break;

                default:
                    Debug.i(tag, "default: name=" + name + "\tparams=" + params);
                    // Unlisted events are parsed only to catch an error payload; others are just
                    // logged.
                    recogResult = RecognizeResult.parseJson(params);
                    if ((recogResult != null) && recogResult.hasError()) {
                        Debug.e(tag,"asr error:" + params);
                        handlerError(recogResult.getError(), recogResult.getDesc());
                    }
                    break;
            }
        }

    }

    /**
     * Removes the timeout first so it cannot call stopAsr after the error has been reported.
     */
    private void handlerError(int errorCode, String desc) {
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(checkTimeOut);
        callback.onError(errorCode, desc);
    }

    /**
     * Reads "volume-percent" then "volume" and returns the last value read: with both keys present
     * "volume" wins, with only "volume-percent" present its value is kept, and without
     * "volume-percent" the exception leaves 0.
     */
    public static int parseJson(String jsonStr) {
        int result = 0;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                result = json.getInt(KEY_VOLUME_PERCENT);
                result = json.getInt(KEY_VOLUME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 停止识别超时线程.
     */
    private class VoiceInputTimeCheck implements Runnable {

        @Override
        public void run() {
            stopAsr();
        }
    }

    /**
     * Start asr task
     */
    private class StartAsrTask implements Runnable {

        /**
         * JSON start parameters built by startAsr.
         */
        private String text;

        /**
         * Instantiates a new Start asr task.
         *
         * @param text the text
         */
        public StartAsrTask(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Sends the start, then re-arms the timeout so at most one timeout is pending.
            asr.send("asr.start", this.text, null, 0, 0);
            JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(checkTimeOut);
            // Only the "dnn" vad gets a timeout: with it, recognition stops 15 s after start
            // unless a final result or error arrives first.
            if (config.getParams().get("vad").equals("dnn")) {
                JL_AiHandlerManager.getInstance().getMainHandler().postDelayed(checkTimeOut, TIME_OUT);
            }
        }
    }
}
