/*
 * Wraps two native Speex libraries to encode and decode audio files and to decode a live stream of
 * Speex frames, reporting progress to one registered OnSpeexListener. File jobs are queued on a
 * single-thread executor, so they run one at a time. Each job reports state 1 on start, then state
 * 2 with the native result, or state -1 with an error code. For stream decoding, AddAudioStream
 * queues incoming frames and feeds each to the native save call, while DecodeStream runs the
 * native stream decode with the start flag. The expected call order is: register a listener,
 * decodeVoiceStream(START), addVoiceStream per frame, decodeVoiceStream(STOP), then release.
 */
package com.jieli.jlspeex;

import android.text.TextUtils;

import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.Constants;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexManager implements Constants {
    public final static int STATE_DECODE_STREAM_STOP = 0;
    public final static int STATE_DECODE_STREAM_START = 1;

    private DecodeStream decodeStream;
    private AddAudioStream addAudioStream;
    private OnSpeexListener onSpeexListener;
    /**
     * Volatile because getStreamState may read it from a thread other than the one calling
     * decodeVoiceStream.
     */
    private volatile int streamState;
    private ExecutorService service;
    private String tag;
    /**
     * False when either library fails to load, when initNativeID returns false, or after release.
     * In that case the public methods report error 60931 with "speex lib init failed." instead of
     * doing work.
     */
    private boolean isInit;


    public SpeexManager() {
        tag = SpeexManager.class.getSimpleName();
        // Catching Throwable also covers UnsatisfiedLinkError from loadLibrary, so construction
        // still succeeds with isInit false. The executor is created only when loading succeeds.
        try {
            System.loadLibrary("jlspeex");
            System.loadLibrary("jnispeex");
            isInit = initNativeID();
            streamState = STATE_DECODE_STREAM_STOP;
            service = Executors.newSingleThreadExecutor();
        }catch (Throwable e){
            e.printStackTrace();
            isInit = false;
        }
    }

    //speex file encode
    public void encodeFile(final String input, final String output) {
        if (isInit) {
            if (service != null && !service.isShutdown()) {
                // EncodeFile extends Thread but is only used as a Runnable here, so its run
                // executes on the executor thread and its start is never called.
                service.submit(new EncodeFile(input, output));
            }
        }else {
            if(onSpeexListener != null){
                SpeexState state = new SpeexState(-1,0,60931,"speex lib init failed.");
                onSpeexListener.onEncodeFileStateChange(state);
            }
        }
    }

    //speex file decode
    public void decodeFile(String input, String output) {
        if (isInit) {
            if (service != null && !service.isShutdown()) {
                service.submit(new DecodeFile(input, output));
            }
        }else {
            if(onSpeexListener != null){
                SpeexState state = new SpeexState(-1,0,60931,"speex lib init failed.");
                onSpeexListener.onDecodeFileStateChange(state);
            }
        }
    }

    /**
     * 获取当前处理流的状态
     * @return 当前状态
     */
    public int getStreamState(){
        return streamState;
    }

    //speex stream decode 开始或者停止数据转换流操作，在开始数据转换前必须调用一次该函数，并传入开启的通知.
    //同理按照流程，需要停掉之前，需要先调用停止数据转换流操作，取消转换处理.
    //状态切换成功才返回true
    public boolean decodeVoiceStream(int state) {
        boolean ret = false;
        if (isInit) {
            // Only an actual change of state does anything. For example, START then START again
            // returns true then false, and the second call starts no threads. handlerStreamState
            // treats any value other than 1 as a stop.
            if (state != streamState) {
                streamState = state;
                handlerStreamState();
                ret = true;
            }
        }else {
            if(onSpeexListener != null){
                SpeexState st = new SpeexState(-1,0,60931,"speex lib init failed.");
                onSpeexListener.onDecodeStreamStateChange(st);
            }
        }
        return ret;
    }

    /**
     * 传入一帧speex语音数据去缓存
     * @param voice Speex数据
     */
    public void addVoiceStream(byte[] voice) {
        if (isInit) {
            // Frames passed before the first START are dropped without any callback, because
            // addAudioStream is still null.
            if (addAudioStream != null) {
                addAudioStream.addData(voice);
            }
        }else {
            if(onSpeexListener != null){
                SpeexState state = new SpeexState(-1,0,60931,"speex lib init failed.");
                onSpeexListener.onDecodeStreamStateChange(state);
            }
        }
    }

    private int encode(String inPath, String outPath) {
        if(!isInit){
            return -1;
        }
        // The native return value is passed unchanged into the state-2 callback built by
        // EncodeFile.
        return encodeAudioFile(inPath, outPath);
    }

    private int decode(String inPath, String outPath) {
        // Only reached from DecodeFile jobs, which decodeFile submits only while isInit is true.
        return decodeAudioFile(inPath, outPath);
    }

    /**
     * @param state
     *      1：数据转换流数据处理
     *      0：停止数据流处理
     */
    private void decodeStream(int state) {
        decodeAudioStream(state);
    }

    private void saveStream(byte[] voice) {
        // Null or empty frames never reach the native save call.
        if (voice != null && voice.length > 0) {
            saveAudioSteam(voice);
        }
    }


    private void handlerStreamState(){
        // The frame consumer is kept across stop/start cycles. It is recreated only if it is
        // absent or its loop has ended.
        if(streamState == STATE_DECODE_STREAM_START){//开启数据转化流
            if(addAudioStream == null || !addAudioStream.isRunning){
                addAudioStream = new AddAudioStream();
                addAudioStream.start();
            }
            //开启数据流处理
            startDecodeThread();
        }else {
            // Stopping leaves AddAudioStream running, so queued frames still go to native code.
            // Only release stops that thread.
            stopDecodeThread();
        }
    }

    private void startDecodeThread(){
        if (decodeStream == null) {
            decodeStream = new DecodeStream();
            decodeStream.start();
        }
    }

    private void stopDecodeThread(){
        if (decodeStream != null) {
            // The native stop call runs on the caller's thread, not the decode thread. The field
            // is cleared at once, so a following START can create a new DecodeStream while the old
            // run is still finishing.
            decodeStream.stopDecode();
            decodeStream = null;
        }
    }

    /**
     * Forwards a decoded chunk's length and bytes to the listener. It does nothing when no
     * listener is registered.
     */
    protected void onDecodeStreamReceive(int dataLen, byte[] voice) {
        if (onSpeexListener != null) {
            onSpeexListener.onStream(dataLen, voice);
        }
    }



    public void registerOnSpeexListener(OnSpeexListener listener){
        this.onSpeexListener = listener;
    }

    public void release(){
        // Cleared first so that any later call on this instance reports the init failure. The
        // executor cannot be restarted, so a released manager is not usable again.
        isInit = false;
        if(service != null){
            // shutdownNow interrupts a running file job and discards queued ones without any
            // callbacks.
            service.shutdownNow();
        }
        if(addAudioStream != null){
            addAudioStream.stopThread();
            addAudioStream = null;
        }
        stopDecodeThread();
        onSpeexListener = null;
    }


    //native function start
    private native boolean initNativeID();
    private native int encodeAudioFile(String inPath, String outPath);
    private native int decodeAudioFile(String inPath, String outPath);
    private native void decodeAudioStream(int streamState);
    private native void saveAudioSteam(byte[] voice);
    //native function end

    //file encode
    private class EncodeFile extends Thread{
        private String inPath;
        private String outPath;

        EncodeFile(String inPath, String outPath){
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            SpeexState state;
            int result = 0;
            // Empty paths report code 60929 and a missing input file reports 60930, both with
            // state -1. Success reports state 2 with the native result and the output path.
            if(TextUtils.isEmpty(inPath) || TextUtils.isEmpty(outPath)){
                if(onSpeexListener != null){
                    state = new SpeexState(-1,0,60929,null);
                    onSpeexListener.onEncodeFileStateChange(state);
                }
            }else {
                //1:开始压缩
                if(onSpeexListener != null){
                    state = new SpeexState(1,0,0,null);
                    onSpeexListener.onEncodeFileStateChange(state);
                }

                //2:压缩中..
                File file = new File(inPath);
                if(file.exists()){
                    result = encode(inPath, outPath);
                    if(onSpeexListener != null){
                        state = new SpeexState(2, result,0,outPath);
                        onSpeexListener.onEncodeFileStateChange(state);
                    }
                }else {
                    if(onSpeexListener != null){
                        state = new SpeexState(-1,0,60930,null);
                        onSpeexListener.onEncodeFileStateChange(state);
                    }
                }
            }
        }
    }

    //decode stream
    private class DecodeStream extends Thread {
        /**
         * Set to START in start before the thread begins, so run always hands the start flag to
         * the native decode.
         */
        private int state;

        /**
         * Shares the thread object's monitor with start, so a stop cannot interleave with setting
         * up the start flag.
         */
        public synchronized void stopDecode(){
            decodeStream(STATE_DECODE_STREAM_STOP);
        }

        @Override
        public synchronized void start() {
            state = STATE_DECODE_STREAM_START;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            SpeexState state;
            if (onSpeexListener != null) {
                state = new SpeexState(1, 0, 0, null);
                onSpeexListener.onDecodeStreamStateChange(state);
            }

            // The state-2 callback below is sent only after this native call returns.
            decodeStream(this.state);

            if (onSpeexListener != null) {
                state = new SpeexState(2, 1, 0, null);
                onSpeexListener.onDecodeStreamStateChange(state);
            }
            // Clearing the outer field lets the next start create a fresh DecodeStream. A newer
            // stream started meanwhile keeps its own.
            if (decodeStream == this) {
                decodeStream = null;
            }
        }
    }

    //file decode
    private class DecodeFile extends Thread{
        private String inPath;
        private String outPath;

        DecodeFile(String inPath, String outPath){
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            SpeexState state;
            int result = 0;
            if(TextUtils.isEmpty(inPath) || TextUtils.isEmpty(outPath)){
                if(onSpeexListener != null){
                    state = new SpeexState(-1,0,60929,null);
                    onSpeexListener.onDecodeFileStateChange(state);
                }
            }else {
                if(onSpeexListener != null){
                    state = new SpeexState(1,0,0,null);
                    onSpeexListener.onDecodeFileStateChange(state);
                }

                File file = new File(inPath);
                if(file.exists()){
                    result = decode(inPath, outPath);
                    if(onSpeexListener != null){
                        state = new SpeexState(2, result,0,outPath);
                        onSpeexListener.onDecodeFileStateChange(state);
                    }
                }else {
                    if(onSpeexListener != null){
                        state = new SpeexState(-1,0,60930,null);
                        onSpeexListener.onDecodeFileStateChange(state);
                    }
                }

            }
        }
    }

    //add audio stream buff
    private class AddAudioStream extends Thread {
        /**
         * Unbounded by default, so put blocks only if Integer.MAX_VALUE entries accumulate.
         */
        private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<byte[]>();

        /**
         * Lets addData skip the monitor and notify while the consumer is busy draining frames.
         */
        private volatile boolean isWaiting;
        private volatile boolean isRunning;

        public void addData(byte[] speex) {
            try {
                mBufList.put(speex);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isWaiting) {
                synchronized (mBufList) {
                    // notify must hold mBufList's monitor. The consumer holds that monitor except
                    // while inside wait, so this block proceeds only once the consumer is waiting.
                    mBufList.notify();
                }
            }
        }

        @Override
        public synchronized void start() {
            isRunning = true;
            super.start();
        }

        public synchronized void stopThread() {
            // Only sets the flag. A consumer parked in wait sees it after the next notify from
            // addData.
            isRunning = false;
        }

        @Override
        public void run() {
            byte[] buf;
            // The monitor is held for the whole loop and is released only inside wait. The queue's
            // own internal locks are separate, so put in addData is not blocked by it.
            synchronized (mBufList){
                while (isRunning) {
                    if (mBufList.isEmpty()) {
                        try {
                            isWaiting = true;
                            mBufList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isWaiting = false;
                        buf = mBufList.poll();
                        // poll can still return null if the queue was emptied between the isEmpty
                        // check and this call, so the loop simply rechecks.
                        if (buf == null) {
                            continue;
                        }
                        try {
                            saveStream(buf);
                        } catch (Exception t) {
                            t.printStackTrace();
                            // A failing native save ends the consumer. A later START then builds a
                            // new one, because isRunning is now false.
                            isRunning = false;
                            break;
                        }
                    }
                }
            }
            // Drops frames left unprocessed and clears the outer reference, so the next START
            // creates a fresh consumer.
            mBufList.clear();
            addAudioStream = null;
        }
    }



}
