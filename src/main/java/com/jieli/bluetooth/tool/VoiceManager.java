/*
 * Turns device speech commands into SpeexHandler calls through a lazily created singleton. A
 * single InputWay decides the route: funCode 0 records packets to a file for later decoding, and
 * funCode 1, set in the constructor, feeds them to the live stream decoder. parseVoiceCmd marks
 * voice input on start, and stop, cancel and incoming Speex data then act only while the input way
 * is 1.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.InputWay;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.interfaces.speex.VoiceInteractionCallback;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

public class VoiceManager implements VoiceInteractionCallback {
    private String TAG = "VoiceManager";
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private volatile static VoiceManager instance = null;

    private InputWay mInputWay = new InputWay();
    private SpeexHandler mSpeexHandler;

    private VoiceManager() {
        mInputWay.setFunCode(1);
        mSpeexHandler = new SpeexHandler(CommonUtil.getMainContext());
    }

    /**
     * 获取VoiceManager单例
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public InputWay getInputWay() {
        return mInputWay;
    }

    public void setOnSpeexHandlerListener(SpeexHandler.OnSpeexHandlerListener onSpeexHandlerListener) {
        // A null listener is ignored, so the current listener cannot be cleared through this
        // method.
        if (onSpeexHandlerListener != null) {
            mSpeexHandler.setOnSpeexHandlerListener(onSpeexHandlerListener);
        }
    }

    public void parseVoiceCmd(BasePacket packet) {
        if (packet == null) return;
        // Only packets whose type is not 1 and whose status is 0 are handled; unknown op codes
        // fall through silently.
        if (packet.getType() != 1 && packet.getStatus() == 0) {
            switch (packet.getOpCode()) {
                case Command.CMD_START_SPEECH:
                    JL_Log.e(TAG, "start speech.");
                    // Setting the input way to 1 here is what lets the start, stop, cancel and
                    // data handlers act, because each of them checks for 1.
                    mInputWay.setInputWay(1);
                    onStartInput(mInputWay);
                    break;
                case Command.CMD_STOP_SPEECH:
                    JL_Log.e(TAG, "end speech.");
                    onEndInput(mInputWay);
                    break;
                case Command.CMD_CANCEL_SPEECH:
                    JL_Log.e(TAG, "cancel speech");
                    onCancelInput(mInputWay);
                    break;
            }
        }
    }

    @Override
    public void onStartInput(InputWay input_way) {
        //状态改变
        if (input_way.getInputWay() == 1) {//语音
            if (input_way.getFunCode() == 0) {
                // Cancelling first sets mSaveFile to null, so startFileThread always creates a new
                // thread instead of reusing one that is still saving.
                mSpeexHandler.cancelSaveFile();
                mSpeexHandler.startFileThread();
            } else if (input_way.getFunCode() == 1) {
                // Both requests are queued on the Handler in order, so the stream ends up started
                // even if one was already running.
                mSpeexHandler.stopDecodeStream();
                mSpeexHandler.startDecodeStream();
            }
        }
    }

    @Override
    public void onEndInput(InputWay input_way) {
        if (input_way.getInputWay() == 1) {//语音
            if (input_way.getFunCode() == 0) {
                // Ending the save triggers writing the file and then decoding it.
                mSpeexHandler.stopSaveFile();
            } else if (input_way.getFunCode() == 1) {
                mSpeexHandler.stopDecodeStream();
            }
        }
    }

    @Override
    public void onCancelInput(InputWay input_way) {
        if (input_way.getInputWay() == 1) {//语音
            if (input_way.getFunCode() == 0) {
                // Queued packets are discarded and no file is written or decoded.
                mSpeexHandler.cancelSaveFile();
            } else if (input_way.getFunCode() == 1) {
                mSpeexHandler.stopDecodeStream();
            }
        }
    }

    @Override
    public void onExitChatMode() {

    }

    @Override
    public void onSpeexDataReceive(byte[] data) {
        JL_Log.d(TAG, "-onSpeexDataReceive- input way : " + mInputWay.getInputWay());
        if (mInputWay.getInputWay() == 1) {
            if (mInputWay.getFunCode() == 0) {//保存speex数据到文件
                // Packets arriving before a save has started, or after it ended, are dropped.
                if (mSpeexHandler.isSaveFile()) {
                    mSpeexHandler.saveFile(data);
                }
            } else if (mInputWay.getFunCode() == 1) {//将speex解码为pcm
                mSpeexHandler.addDecodeStreamData(data);
            }
        }
    }
}
