/*
 * Contract for a recognition engine. Call init and set a callback, start a session, feed device
 * audio through writeAudioData, then stop, cancel or release.
 */
package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音识别接口
 */
public interface AsrAction extends ParamConfigAction {
    void init();

    void startAsr(String vadSwitch);

    void stopAsr();

    void cancelAsr();

    void release();

    void setAsrCallback(AsrCallback callback);

    void writeAudioData(byte[] buffer);
}
