package com.jieli.component.audio;

/**
 * Playback events from PlayAudio, delivered on the main thread.
 */
public interface PlayAudioListener {
    void playAudioStart();

    void playAudioComplete();

    void playAudioError(int code, String msg);
}
