/*
 * An ImageButton that turns a press into either a short click or a press-and-hold voice recording.
 * ACTION_DOWN posts a long-click message delayed by 500 ms. If the finger is still down when it
 * fires, the handler notifies the listener and starts recording through AudioManager, unless
 * recording is turned off. On release, the hold time decides the outcome: a short press cancels
 * the pending message and posts a click. A long press stops recording and reports either the
 * output file path or a too-short error. recordState is shared by the handler and the touch code
 * so that a recording is neither started twice nor stopped twice.
 */
package com.jieli.aimate.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.jieli.component.audio.AudioManager;

import java.util.Calendar;

/**
 * 录音的ImageButton
 */
public class RecordImageButton extends ImageButton {
    private static final int RECORD_STATE_OFF = 0;
    private static final int RECORD_STATE_ON = 1;
    private static final int MSG_LONG_CLICK = 1234;
    private static final int MSG_SHORT_CLICK = 2333;
    /**
     * Compared with the hold time minus PRESS_INTERVAL, so it counts from when recording began,
     * not from touch down.
     */
    private static final int MIN_RECORD_TIME = 1000;
    private static final int PRESS_INTERVAL = 500;

    private int recordState;
    private float downY;

    private boolean isCanceled = false;
    private boolean isNotNeedRecord = false;

    private RecordButtonListener recordButtonListener;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP to measure how long the button was held.
     */
    private long firstDownTime; //第一次按下的时间

    //录音.
    private AudioManager mAudioManager;

    public interface RecordButtonListener {
        void onLongClick();

        void onLongClickFinish();

        void onClick();

        void onRecordStart();

        void onRecordEnd(String recFilePath);

        void onRecordError(int errorCode, String message);
    }



    /**
     * 处理长按和短按消息
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is tied to the looper of the thread that built the view, so these
            // messages run on the same thread as the touch events.
            if (msg != null) {
                switch (msg.what) {
                    case MSG_LONG_CLICK:
                        if (recordButtonListener != null) {
                            recordButtonListener.onLongClick();
                        }
                        // Checking the state as well as the flag keeps a second long-click message
                        // from starting a second recording.
                        if (!isNotNeedRecord && recordState == RECORD_STATE_OFF) {
                            recordState = RECORD_STATE_ON;
                            //开始录音
                            if (mAudioManager != null) {
                                int result = mAudioManager.startRecordAndFile();
                                // Only SUCCESS counts. Any other result is reported with its
                                // message, recording is marked off again, and onRecordStart is
                                // not called.
                                if(result != AudioManager.SUCCESS) {
                                    recordState = RECORD_STATE_OFF;
                                    if(recordButtonListener != null) {
                                        recordButtonListener.onRecordError(result, AudioManager.getErrorMessage(result));
                                    }
                                    return false;
                                }
                                if(recordButtonListener != null) {
                                    recordButtonListener.onRecordStart();
                                }
                            }
                        }
                        break;
                    case MSG_SHORT_CLICK:
                        if (recordButtonListener != null) {
                            recordButtonListener.onClick();
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });


    public RecordImageButton(Context context) {
        super(context);
        init();
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAudioManager = AudioManager.getInstance();
    }

    public void setRecordButtonListener(RecordButtonListener recordButtonListener) {
        this.recordButtonListener = recordButtonListener;
    }

    public void setNotNeedRecord(boolean notNeedRecord) {
        isNotNeedRecord = notNeedRecord;
    }

    public boolean isNotNeedRecord() {
        return isNotNeedRecord;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While recording, further down events are consumed without posting a new
                    // timer.
                    if (recordState == RECORD_STATE_ON) {
                        return true;
                    }
                    downY = event.getY();
                    if (mHandler != null) {
                        // The press time is recorded here so that ACTION_UP can classify the press
                        // against PRESS_INTERVAL.
                        firstDownTime = Calendar.getInstance().getTimeInMillis();
                        //手指放下0.5秒后启动录音
                        mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, PRESS_INTERVAL);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long now = Calendar.getInstance().getTimeInMillis();
                    long time = now - firstDownTime;
                    // A 300 ms hold is a short click. At 1200 ms, 1200 - 500 = 700 is under 1000,
                    // so the error path runs. At 2000 ms, 1500 passes and onRecordEnd receives the
                    // file path.
                    if (time > PRESS_INTERVAL) {
                        //长按结束
                        if (mHandler != null) {
                            // Clears every pending message on this handler, not only the
                            // long-click one.
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        if (recordButtonListener != null) {
                            recordButtonListener.onLongClickFinish();
                        }
                        if (!isNotNeedRecord && recordState == RECORD_STATE_ON) {
                            // Recording is stopped before either outcome is reported, so a
                            // too-short recording is still ended.
                            stopRecording();
                            if(time - PRESS_INTERVAL < MIN_RECORD_TIME) {
                                if (recordButtonListener != null) {
                                    recordButtonListener.onRecordError(4124, "\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed");
                                }
                                return true;
                            }
                            if(recordButtonListener != null && mAudioManager != null) {
                                recordButtonListener.onRecordEnd(mAudioManager.getOutFilePath());
                            }
                        }
                    } else {
                        //短按
                        if (mHandler != null) {
                            // The long-click message is removed first so a quick tap never starts
                            // recording; the click then runs through the handler after this event
                            // returns.
                            mHandler.removeMessages(MSG_LONG_CLICK);
                            mHandler.sendEmptyMessage(MSG_SHORT_CLICK);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The parent took the gesture: no long press may start, and a recording
                    // already on is stopped.
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_LONG_CLICK);
                    }
                    stopRecording();
                    break;
                default:
                    break;
            }
        }
        // Returns true for every event so the rest of the gesture keeps arriving; super is never
        // called, so ImageButton's own touch handling does not run.
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // The early return turns repeat calls, such as from ACTION_CANCEL after a stop, into
        // no-ops.
        if (recordState == RECORD_STATE_OFF) return;
        recordState = RECORD_STATE_OFF;
        //停止录音
        if (mAudioManager != null) {
            mAudioManager.stopRecordAndFile();
        }
    }
}
