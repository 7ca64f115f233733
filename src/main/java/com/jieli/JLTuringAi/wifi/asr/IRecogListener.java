/*
 * Receives the start of a speech chat, its result text, or an error code and message.
 */
package com.jieli.JLTuringAi.wifi.asr;

/**
 * 图灵语音对话(speech/chat)回调
 */
public interface IRecogListener {
    void onAsrOnlineNluBegin();

    void onAsrOnlineNluResult(String result);

    void onAsrError(int code, String msg);
}
