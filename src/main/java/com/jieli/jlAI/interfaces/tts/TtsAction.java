/*
 * Contract for a speech engine. speak plays text, synthesize writes it to a file path, and pause,
 * resume, stop and release control playback.
 */
package com.jieli.jlAI.interfaces.tts;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音合成接口，id为播报流水号，回调时原样带回
 */
public interface TtsAction extends ParamConfigAction {
    void init();

    void speak(String text, String id);

    void synthesize(String text, String id, String path);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void release();

    void setTtsCallback(TtsCallback callback);
}
