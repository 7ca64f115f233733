/*
 * Drives the platform TextToSpeech engine and turns its utterance events into TtsCallback calls
 * that carry the caller's id. init must run first and takes its Context from CommonUtil. speak
 * plays text, synthesize writes audio to a file, and the shared synthesizePaths map tells the
 * progress listener which ids belong to file synthesis. Pause is done by stopping the engine and
 * later speaking the remembered text again, using speakingText, speakingId, pausedText and
 * pausedId.
 */
package com.jieli.jlAI.impl.baidu.tts;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 语音合成实现类：由系统TextToSpeech播报，回调带回speak时传入的id
 */
public class BaiduTtsActionImpl implements TtsAction {
    private String tag = BaiduTtsActionImpl.class.getSimpleName();
    private TextToSpeech tts;
    private TtsCallback callback;
    private Config config;
    /**
     * synthesize的id和文件路径，完成时回调onSynthesizeCompleted，其余的id回调播报
     */
    private final Map<String, String> synthesizePaths = Collections.synchronizedMap(new HashMap<String, String>());
    private String speakingText;
    private String speakingId;
    private String pausedText;
    private String pausedId;

    @Override
    public void init() {
        tts = new TextToSpeech(CommonUtil.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Debug.i(tag, "tts init status=" + status);
                if (status == TextToSpeech.SUCCESS) {
                    // The language is set only when the engine started; otherwise the engine keeps
                    // its default.
                    tts.setLanguage(Locale.CHINA);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Synthesis ids get no begin event; only spoken ids do.
                if (callback != null && !synthesizePaths.containsKey(utteranceId)) {
                    callback.onSpeakBegin(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (callback == null) {
                    return;
                }
                if (synthesizePaths.containsKey(utteranceId)) {
                    // remove both frees the entry and supplies the output path for the callback.
                    callback.onSynthesizeCompleted(utteranceId, synthesizePaths.remove(utteranceId));
                } else {
                    // Playback progress is reported only once, as 100 at completion.
                    callback.onSpeakProgress(utteranceId, 100);
                    callback.onSpeakCompleted(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                // The older one-argument error is passed on with the generic TextToSpeech.ERROR
                // code.
                onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                reportError(utteranceId, errorCode, "语音合成失败");
            }
        });
    }

    @Override
    public void speak(String text, String id) {
        if (tts == null || TextUtils.isEmpty(text)) {
            reportError(id, TextToSpeech.ERROR, "不能播放空内容");
            return;
        }
        // Clearing pausedText makes a new speak cancel any pending resume.
        pausedText = null;
        speakingText = text;
        speakingId = id;
        // QUEUE_FLUSH drops whatever is playing or queued, so only the newest text plays.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) {
            reportError(id, TextToSpeech.ERROR, "语音合成失败");
        }
    }

    @Override
    public void synthesize(String text, String id, String path) {
        // This is reported directly, not through reportError. The id is not yet in the map, so
        // reportError would send it to onSpeakError.
        if (tts == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onSynthesizeError(id, TextToSpeech.ERROR, "合成参数错误");
            }
            return;
        }
        // The path is stored before synthesizeToFile so the listener can find it when events
        // arrive. If the call fails, reportError removes the entry again.
        synthesizePaths.put(id, path);
        if (tts.synthesizeToFile(text, new Bundle(), new File(path), id) != TextToSpeech.SUCCESS) {
            reportError(id, TextToSpeech.ERROR, "语音合成失败");
        }
    }

    /**
     * 系统TTS不能暂停：停止播报，恢复时重新播报这段文字
     */
    @Override
    public void pauseTts() {
        // Only a running utterance that came from speak is paused; otherwise nothing happens.
        if (tts != null && tts.isSpeaking() && speakingText != null) {
            pausedText = speakingText;
            pausedId = speakingId;
            tts.stop();
            if (callback != null) {
                callback.onSpeakPaused(pausedId);
            }
        }
    }

    @Override
    public void stopTts() {
        // Clearing both texts makes a later pauseTts or resumeTts do nothing until the next speak.
        pausedText = null;
        speakingText = null;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void resumeTts() {
        if (tts != null && pausedText != null) {
            // The id is read first, and speak clears pausedText, so a second resume does nothing.
            String id = pausedId;
            speak(pausedText, id);
            if (callback != null) {
                callback.onSpeakResumed(id);
            }
        }
    }

    @Override
    public void release() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // After release tts is null. speak and synthesize then report errors, and pause, stop
            // and resume do nothing until init runs again.
            tts = null;
        }
    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public Config getParams() {
        return config;
    }

    private void reportError(String id, int code, String msg) {
        // The entry is removed even when there is no callback, so failed synthesis ids do not stay
        // in the map. Whether it was present decides between a synthesis error and a speak error.
        boolean synthesize = synthesizePaths.remove(id) != null;
        if (callback == null) {
            return;
        }
        if (synthesize) {
            callback.onSynthesizeError(id, code, msg);
        } else {
            callback.onSpeakError(id, code, msg);
        }
    }
}
