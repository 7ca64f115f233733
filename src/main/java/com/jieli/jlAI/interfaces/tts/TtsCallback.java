/*
 * Events a speech engine reports for speak and synthesize: begin, pause, resume, progress,
 * completion and errors, plus the written file path when synthesis completes.
 */
package com.jieli.jlAI.interfaces.tts;

/**
 * 语音合成回调，第一个参数是speak/synthesize时传入的id
 */
public interface TtsCallback {
    void onSpeakBegin(String id);

    void onSpeakPaused(String id);

    void onSpeakResumed(String id);

    void onSpeakProgress(String id, int progress);

    void onSpeakCompleted(String id);

    void onSpeakError(String id, int code, String errorMessage);

    void onSynthesizeCompleted(String id, String outFilePath);

    void onSynthesizeError(String id, int code, String errorMessage);
}
