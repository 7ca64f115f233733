/*
 * Callbacks through which the AI engine reports to the app. They cover recognition status codes
 * and results, either as raw text or as AsrResult; semantic and final AI results; and wake-up
 * success, error, stop and audio. They also carry recognition volume and audio, and playback and
 * synthesis status, progress and errors.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * AI引擎回调。识别状态：1 开始录音，3 开始说话，6 识别结束，10 录音结束，13 识别错误；
 * 播报状态：8233 开始播放，8234 播放结束；合成状态：8001 合成完成。msgId为speak时传入的id
 */
public interface SpeechAiListener {
    void changeAsrStatus(int status);

    void onAsrFinishError(AISpeechError error);

    void onAsrResult(String result);

    void onAsrResult(AsrResult result);

    void onSpeechAiResult(SpeechAiResult result);

    void onSpeechStatus(int event, String msgId);

    void onSpeechError(String id, AISpeechError error);

    void onSynthesizeStatus(int status, String id);

    void onSynthesizeProgress(String id, byte[] synthesizeAudio, int progress);

    void onSpeechProgress(String id, int progress);

    void handlerNluResult(NluResult result);

    void onWakeUpSuccess(String resultInfo);

    void onAsrVolume(int volume, int type);

    void onAsrAudio(byte[] audio, int offset, int length);

    void onWakeUpError(AISpeechError error);

    void onWakeUpStop();

    void onWakeUpAudio(byte[] audio, int offset, int length);
}
