/*
 * Operations the app calls on the AI engine. It registers or unregisters a SpeechAiListener with a
 * success flag, starts and stops wake-up, runs recognition fed by writeData, controls synthesis
 * and playback, and releases the engine.
 */
package com.jieli.jlAI.interfaces;

/**
 * AI引擎操作接口
 */
public interface ISpeechAiFunc {
    boolean registerSpeechAiListener(SpeechAiListener listener);

    boolean unregisterSpeechAiListener(SpeechAiListener listener);

    void startWakeup();

    void stopWakeup();

    void startAsr(String tag);

    void stopAsr();

    void writeData(byte[] data);

    void cancelAsr();

    void synthesize(String text, String id);

    void speak(String text, String id);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void release();
}
