/*
 * Plays one in-memory buffer of 16 kHz mono 16-bit PCM on its own thread through a streaming
 * AudioTrack. run writes the data in chunks of up to 4096 bytes until the buffer is used up or the
 * thread is interrupted, and releases the track on every exit path. Start, completion and error
 * events are posted to the main looper, so the listener runs on the UI thread and may be null.
 * Call start(), not run(), or playback blocks the caller.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放一段PCM数据(16kHz, 单声道, 16位), 回调在主线程
 */
public class PlayAudio extends Thread {
    private static final int SAMPLE_RATE = 16000;
    private final byte[] data;
    private final PlayAudioListener listener;
    /**
     * Bound to the main looper, so runnables posted from the playback thread execute on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PlayAudio(byte[] data, PlayAudioListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                // Error codes: 1 when the track fails to initialize, 2 for a negative write
                // result, 3 for any thrown exception together with its message.
                notifyError(1, "AudioTrack初始化失败");
                return;
            }
            track.play();
            notifyState(true);
            int offset = 0;
            // interrupt() stops the loop before the next chunk; the track is then stopped and
            // completion is still reported.
            while (offset < data.length && !isInterrupted()) {
                // For a 10000-byte buffer the chunks are 4096, 4096 and 1808 bytes.
                int written = track.write(data, offset, Math.min(4096, data.length - offset));
                if (written < 0) {
                    notifyError(2, "写入音频数据失败:" + written);
                    return;
                }
                // Advances by the count actually written, so a short write resumes from where it
                // stopped.
                offset += written;
            }
            track.stop();
            notifyState(false);
        } catch (Exception e) {
            notifyError(3, e.getMessage());
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private void notifyState(final boolean start) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (start) {
                    listener.playAudioStart();
                } else {
                    listener.playAudioComplete();
                }
            }
        });
    }

    private void notifyError(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.playAudioError(code, msg);
                }
            }
        });
    }
}
