/*
 * Callbacks for encoding a file, decoding a file and decoding a stream, each reported as a
 * SpeexState. onStream delivers decoded PCM together with its length.
 */
package com.jieli.jlspeex.interfaces;

import com.jieli.jlspeex.utils.SpeexState;

public interface OnSpeexListener {

    void onEncodeFileStateChange(SpeexState state);

    void onDecodeFileStateChange(SpeexState state);

    void onDecodeStreamStateChange(SpeexState state);

    /**
     * Decoded PCM: 16 kHz, mono, 16-bit little-endian.
     */
    void onStream(int len, byte[] pcm);
}
