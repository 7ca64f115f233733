/*
 * Events a recognition engine reports: begin, end, stop and cancel of a session; errors with code
 * and message; results; and volume.
 */
package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.bean.AsrResult;

/**
 * 语音识别回调
 */
public interface AsrCallback {
    void onBeginOfAsr();

    void onEndOfAsr();

    void onStopOfAsr();

    void onCancelOfAsr();

    void onError(int code, String msg);

    void onResult(AsrResult result);

    void onResult(String result);

    void onVolumeChanged(int volume, byte[] originData);
}
