/*
 * Records and decodes Speex voice data, either by buffering packets on a background SaveFile
 * thread and decoding the finished file, or by feeding packets straight into a live stream
 * decoder. Requests to SpeexManager go through one Handler, so decode starts and stream start or
 * stop run in the order they were posted on that Handler's thread. SpeexManager callbacks update
 * isDecoding and post results or errors back through the same Handler to the
 * OnSpeexHandlerListener. The expected order is startFileThread, then saveFile per packet, then
 * stopSaveFile (or cancelSaveFile), after which the saved file is decoded and onAsrStart receives
 * the path that decoding reports.
 */
package com.jieli.bluetooth.tool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.utils.FileUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexHandler {
    private String TAG = "SpeexHandler";

    private static final int MSG_DECODE_FILE = 0x1A08;
    private static final int MSG_START_ASR = 0x1A09;
    private static final int MSG_HANDLER_ERROR = 0x1A0A;
    private static final int MSG_DECODE_STREAM = 0x1A0B;

    private static final String DIR_AUDIO = "audio";
    private static final String SPEEX_DATA = "jl_speex.spx";
    private static final String PCM_DATA = "jl_ai_data.pcm";
    private static final String KEY_IN_FILE = "in_file";
    private static final String KEY_OUT_FILE = "out_file";

    private String outSpeexPath;
    private String outFilePath;
    /**
     * Set once a file decode is started and cleared only when a file-decode callback reports state
     * 2, so at most one file decode runs at a time.
     */
    private volatile boolean isDecoding;

    private SpeexManager mSpeexManager;
    private SaveFile mSaveFile;
    private OnSpeexHandlerListener mOnSpeexHandlerListener;
    /**
     * Built with no explicit Looper, so the Handler uses the Looper of the thread that constructs
     * SpeexHandler, and every message below runs there. Returning false also lets Handler's own
     * handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                String path;
                switch (msg.what) {
                    case MSG_DECODE_FILE:
                        Bundle data = msg.getData();
                        if (data != null) {
                            String outPath = data.getString(KEY_OUT_FILE);
                            String inPath = data.getString(KEY_IN_FILE);
                            // A decode request that arrives while another is running is dropped,
                            // not queued, so its saved file is never decoded.
                            if ((mSpeexManager != null) && (!isDecoding) && (!TextUtils.isEmpty(inPath)) && (!TextUtils.isEmpty(outPath))) {
                                JL_Log.i(TAG, " decodeFile start --> ");
                                mSpeexManager.decodeFile(inPath, outPath);
                                isDecoding = true;
                            }
                        }
                        break;
                    case MSG_START_ASR:
                        path = (String) msg.obj;
                        if (FileUtil.checkFileExist(path)) {
                            if (mOnSpeexHandlerListener != null) {
                                mOnSpeexHandlerListener.onAsrStart(path);
                            }
                        }
                        break;
                    case MSG_HANDLER_ERROR:
                        if (mOnSpeexHandlerListener != null) {
                            mOnSpeexHandlerListener.onAsrError(new BaseError(5, msg.arg1, (String) msg.obj));
                        }
                        break;
                    case MSG_DECODE_STREAM:
                        if (mSpeexManager != null) {
                            // For a start request on a stream that is already running, the stream
                            // is stopped, the Handler thread sleeps 100 ms, and a new stream
                            // starts only if the state has reached STOP. If it has not, the start
                            // is skipped.
                            if (msg.arg1 == 1) {//start
                                if (mSpeexManager.getStreamState() == SpeexManager.STATE_DECODE_STREAM_START) {
                                    mSpeexManager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_STOP);
                                    SystemClock.sleep(100);
                                }
                                if (mSpeexManager.getStreamState() == SpeexManager.STATE_DECODE_STREAM_STOP) {
                                    mSpeexManager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_START);
                                }
                            } else {//stop
                                if (mSpeexManager.getStreamState() == SpeexManager.STATE_DECODE_STREAM_START) {
                                    mSpeexManager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_STOP);
                                }
                            }
                        }
                        break;
                }
            }
            return false;
        }
    });
    private OnSpeexListener onSpeexListener = new OnSpeexListener() {
        @Override
        public void onEncodeFileStateChange(SpeexState speexState) {

        }

        @Override
        public void onDecodeFileStateChange(SpeexState speexState) {
            if (speexState != null) {
                int state = speexState.getState();
                if (mOnSpeexHandlerListener != null) {
                    mOnSpeexHandlerListener.onSpeexState(state);
                }
                // Only state 2 ends a file decode. Result 1 posts the path from getContent as the
                // file to recognise; any other result posts its error code and content as an ASR
                // error.
                if (2 == state) {
                    isDecoding = false;
                    if (speexState.getResult() == 1) {
                        String path = speexState.getContent();
                        JL_Log.e(TAG, "path : " + path);
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_START_ASR, path));
                        }
                    } else {
                        JL_Log.e(TAG, "onDecodeFileStateChange : 解码失败.");
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, speexState.getErrCode(), 0, speexState.getContent()));
                        }
                    }
                }
            }
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState speexState) {
            if (speexState != null) {
                int state = speexState.getState();
                if (mOnSpeexHandlerListener != null) {
                    mOnSpeexHandlerListener.onSpeexState(state);
                }
                // Stream callbacks report an error for any state other than 1 when the result is
                // 0.
                if ((state != 1) && (speexState.getResult() == 0)) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, speexState.getErrCode(), 0, speexState.getContent()));
                    }
                }
            }
        }

        @Override
        public void onStream(int len, byte[] pcm) {
            // Decoded PCM is forwarded only when len is positive.
            if (len > 0) {
                if (mOnSpeexHandlerListener != null) {
                    mOnSpeexHandlerListener.onStream(pcm);
                }
            }
        }
    };

    /**
     * Both files sit in the same per-package audio directory; for example, the PCM file is outdir
     * + "/jl_ai_data.pcm".
     */
    public SpeexHandler(Context context) {
        String outdir = FileUtil.splicingFilePath(context.getApplicationContext().getPackageName(), DIR_AUDIO, null, null);
        outSpeexPath = outdir + "/" + SPEEX_DATA;
        outFilePath = outdir + "/" + PCM_DATA;
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(onSpeexListener);
    }

    /**
     * When the object is garbage collected, any save is ended, a stream stop is requested, the
     * decoder is released and pending Handler messages are dropped.
     */
    @Override
    protected void finalize() throws Throwable {
        stopSaveFile();
        stopDecodeStream();
        if (mSpeexManager != null) {
            mSpeexManager.release();
            mSpeexManager = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finalize();
    }

    public String getOutSpeexPath() {
        return outSpeexPath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    /**
     * An empty path, or the current path, changes nothing. Otherwise the running save is ended, so
     * its queued data is written and decoded, and a fresh thread starts that writes to the new
     * output path.
     */
    public void setOutFilePath(String child) {
        if (!TextUtils.isEmpty(child) && !child.equals(outFilePath)) {
            outFilePath = child;
            stopSaveFile();
            startFileThread(outSpeexPath, outFilePath);
        }
    }

    public void startFileThread() {
        startFileThread(outSpeexPath, outFilePath);
    }

    public boolean isSaveFile() {
        return mSaveFile != null && mSaveFile.isSaving;
    }

    public void startFileThread(String inPath, String outPath) {
        // A new thread is made only if there is none, it is not saving anymore, or it was
        // cancelled. isSaving is set at start(), so a thread not yet running counts as saving.
        if (mSaveFile == null || !mSaveFile.isSaving || mSaveFile.isCancel) {
            mSaveFile = new SaveFile(inPath, outPath);
            mSaveFile.start();
        }
    }

    /**
     * A cancelled thread clears its queue and exits without writing, decoding or reporting an
     * error. Dropping the reference lets the next startFileThread create a new thread.
     */
    public void cancelSaveFile() {
        if (mSaveFile != null && mSaveFile.isSaving) {
            mSaveFile.cancelSaveFile();
            mSaveFile = null;
        }
    }

    /**
     * Packets that arrive while no save is active are discarded.
     */
    public void saveFile(byte[] data) {
        if (mSaveFile != null && mSaveFile.isSaving) {
            mSaveFile.saveFile(data);
        }
    }

    /**
     * Clearing isSaving makes the thread leave its wait loop, write the queued data to the Speex
     * file and request its decode.
     */
    public void stopSaveFile() {
        Log.w(TAG, "-stopSaveFile-");
        if (mSaveFile != null) {
            mSaveFile.stopSave();
            mSaveFile = null;
        }
    }

    /**
     * Called from the SaveFile thread; posting the request moves the actual decode onto the
     * Handler thread, where the isDecoding check is made.
     */
    private void decodeFile(String inPath, String outPath) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = MSG_DECODE_FILE;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_IN_FILE, inPath);
            bundle.putString(KEY_OUT_FILE, outPath);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    public void startDecodeStream() {
        if (handler != null) {
            // arg1 set to 1 selects the start branch of the stream case; stopDecodeStream sends 0.
            handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 1, 0));
        }
    }

    public void addDecodeStreamData(byte[] data) {
        // Data is passed to the decoder only while the stream state is started; otherwise it is
        // dropped.
        if (mSpeexManager.getStreamState() == SpeexManager.STATE_DECODE_STREAM_START) {
            mSpeexManager.addVoiceStream(data);
        }
    }

    public void stopDecodeStream() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 0, 0));
        }
    }

    /**
     * Pending decode or stream messages are removed. Messages handled later find mSpeexManager
     * null and do nothing in the decode and stream cases.
     */
    public void release() {
        if (mSpeexManager != null) {
            mSpeexManager.release();
            mSpeexManager = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnSpeexHandlerListener(OnSpeexHandlerListener listener) {
        this.mOnSpeexHandlerListener = listener;
    }

    public interface OnSpeexHandlerListener {
        void onAsrStart(String pcmFile);

        void onAsrError(BaseError error);

        void onSpeexState(int state);

        void onStream(byte[] data);
    }

    private class SaveFile extends Thread {
        private String inPath;
        private String outPath;
        /**
         * Running total of bytes queued, used after the save ends to decide whether anything is
         * written.
         */
        private long fileSize;
        private LinkedBlockingQueue<byte[]> mQueue;
        private volatile boolean isSaving;
        private volatile boolean isCancel;

        SaveFile(String in, String out) {
            super("SaveFile");
            this.inPath = in;
            this.outPath = out;
        }

        @Override
        public synchronized void start() {
            // The queue is created and isSaving set before the thread starts, so saveFile can reach
            // put at once, and a stop or cancel that comes before run() is not undone there.
            mQueue = new LinkedBlockingQueue<>();
            isSaving = true;
            isCancel = false;
            fileSize = 0;
            super.start();
        }

        private synchronized void cancelSaveFile() {
            isCancel = true;
        }

        private synchronized void stopSave() {
            isSaving = false;
        }

        /**
         * Null packets are skipped. fileSize grows only when put succeeds, so an interrupted put
         * is not counted.
         */
        private void saveFile(byte[] data) {
            if (data == null) return;
            boolean res = false;
            try {
                mQueue.put(data);
                res = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (res) {
                fileSize += data.length;
            }
        }

        public void run() {
            super.run();
            JL_Log.w(TAG, "saveFile Thread start");
            FileOutputStream outputStream = null;
            // The loop keeps polling the flags with no sleep while isSaving is true. Cancel is
            // checked first, so a cancel wins even while saving is still set.
            while (true) {
                if (isCancel) {//取消保存的情况
                    clearQueue();
                    break;
				} else {
                    if (isSaving) {//保存中，等待结束
                        continue;
					} else {//保存结束，退出循环后将队列数据写入文件
                        // An earlier Speex file is removed only now, once this save has ended, so
                        // an earlier save still writing or decoding it keeps it meanwhile.
                        if (FileUtil.checkFileExist(inPath)) {
                            FileUtil.deleteFile(new File(inPath));
                        }
                        if (FileUtil.checkFileExist(outPath)) {
                            FileUtil.deleteFile(new File(outPath));
                        }
						break;
					}
				}
			}
            JL_Log.i(TAG, "save file end, file size = " + fileSize);
            // Example: three 40-byte packets give fileSize 120, so the queue is drained into the
            // Speex file in arrival order and, once the stream closes, the decode to outPath is
            // posted.
            if (fileSize > 0) {
                try {
                    outputStream = new FileOutputStream(inPath);
                    while (!mQueue.isEmpty()) {
                        byte[] data = mQueue.poll();
                        if (data != null)
                            outputStream.write(data);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                            decodeFile(inPath, outPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (handler != null)
                                handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, e.hashCode(), 0, e.getMessage()));
                        }
                    } else {
                        // Reached when opening the Speex file failed, so no decode is attempted.
                        if (handler != null)
                            handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, 0xEE01, 0, "outputStream is null."));
                    }
                }
            } else {
                // An empty save ended by stop is reported as error 0xEEEF. After a cancel,
                // clearQueue has already zeroed fileSize, but isCancel suppresses the report.
                if (!isCancel && !isSaving) {
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(MSG_HANDLER_ERROR, 0xEEEF, 0, "save file is null."));
                }
            }
            // The queue has normally been drained already; this also resets fileSize to 0.
            clearQueue();
            JL_Log.w(TAG, "saveFile Thread exit");
        }

        private void clearQueue() {
            if (mQueue != null)
                mQueue.clear();
            fileSize = 0;
        }
    }
}
