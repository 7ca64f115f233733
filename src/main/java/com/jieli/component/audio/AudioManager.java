/*
 * Records microphone audio as raw 16 kHz mono 16-bit PCM into record/record.pcm under external
 * storage, overwriting that file each time. startRecordAndFile checks state and storage, opens and
 * starts an AudioRecord, then hands it to a background thread that copies buffers to the file
 * while the volatile isRecording flag stays true. stopRecordAndFile only clears the flag; the
 * writer thread sees it on its next turn, then stops and releases the recorder. Results are
 * integer codes that getErrorMessage turns into user-facing text.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.jieli.component.Logcat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音到文件: 16kHz, 单声道, 16位PCM
 */
public class AudioManager {
    private static final String TAG = AudioManager.class.getSimpleName();
    /**
     * Codes returned by startRecordAndFile; any code without its own case, E_UNKOWN included, maps
     * to the permission message in getErrorMessage.
     */
    public static final int SUCCESS = 1;
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;
    private static final int SAMPLE_RATE = 16000;
    private static AudioManager instance;
    /**
     * Volatile because callers and the writer thread both write it and the writer's loop reads it.
     */
    private volatile boolean isRecording;
    private String outFilePath;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "录音成功";
            case E_NOSDCARD:
                return "没有SD卡，无法存储录音数据";
            case E_STATE_RECODING:
                return "正在录音中，请先停止录音";
            default:
                return "无法录音，请检查录音权限";
        }
    }

    public synchronized int startRecordAndFile() {
        if (isRecording) {
            return E_STATE_RECODING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return E_NOSDCARD;
        }
        // A failed query returns a negative error value, which Math.max below replaces with the
        // 2048-byte floor; otherwise the larger of the two is used.
        int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufSize, 2048));
            // The constructor can leave the object uninitialized instead of throwing, so that case
            // is released here and reported as E_UNKOWN.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return E_UNKOWN;
            }
            record.startRecording();
        } catch (Exception e) {
            Logcat.e(TAG, "startRecording : " + e.getMessage());
            return E_UNKOWN;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "record");
        dir.mkdirs();
        outFilePath = new File(dir, "record.pcm").getAbsolutePath();
        // Set only after the recorder has started, so a failed start leaves the flag false and a
        // later call can try again.
        isRecording = true;
        // Copied into a final local so the thread writes to this session's path even if
        // outFilePath is reassigned later.
        final String path = outFilePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeToFile(record, path);
            }
        }, "AudioRecord").start();
        return SUCCESS;
    }

    public void stopRecordAndFile() {
        isRecording = false;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    private void writeToFile(AudioRecord record, String path) {
        // 2048 bytes is 1024 16-bit samples, which is 64 ms of audio at 16000 samples per second.
        byte[] buf = new byte[2048];
        try (FileOutputStream out = new FileOutputStream(path)) {
            while (isRecording) {
                int len = record.read(buf, 0, buf.length);
                // read returns zero or a negative error code when no data was read; only positive
                // counts are written.
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            Logcat.e(TAG, "write record file : " + e.getMessage());
        } finally {
            isRecording = false;
            record.stop();
            record.release();
        }
    }
}
