package com.jieli.jlspeex.utils;

/**
 * Speex stream of the speaker: wideband, 16 kHz mono 16-bit PCM, 320 samples a frame; on the
 * link each encoded frame is sent as [len][frame bytes].
 */
public interface Constants {
    int SAMPLE_RATE = 16000;
    int FRAME_SAMPLES = 320;
}
