/*
 * Fans each speech event out to every registered SpeechAiListener on the main thread. Each public
 * event method wraps its listener call in an Event lambda and hands it to dispatch. Dispatch runs
 * the loop at once when the caller is already on the main looper, and otherwise posts it to the
 * shared main Handler. Because the list is copy-on-write, registering or unregistering from any
 * thread, even inside a callback, leaves a loop in progress undisturbed.
 */
package com.jieli.ai.deepbrain.internal;

import android.os.Looper;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 回调分发：在主线程通知所有SpeechAiListener
 */
public class CallBacker {
    /**
     * Iteration walks a snapshot, so a listener added during a dispatch is called from the next
     * event on.
     */
    private final List<SpeechAiListener> listeners = new CopyOnWriteArrayList<>();

    private interface Event {
        void on(SpeechAiListener listener);
    }

    /**
     * Returns false for null or an already registered listener, so each listener is called once
     * per event.
     */
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return listeners.remove(listener);
    }

    private void dispatch(final Event event) {
        Runnable task = () -> {
            for (SpeechAiListener listener : listeners) {
                event.on(listener);
            }
        };
        // When the loop is posted, it reads the list at run time rather than when the event fired,
        // so a listener removed in between is skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            JL_AiHandlerManager.getInstance().getMainHandler().post(task);
        }
    }

    public void changeAsrStatus(int status) {
        dispatch(listener -> listener.changeAsrStatus(status));
    }

    public void onAsrFinishError(AISpeechError error) {
        dispatch(listener -> listener.onAsrFinishError(error));
    }

    public void onAsrResult(String result) {
        dispatch(listener -> listener.onAsrResult(result));
    }

    public void onAsrResult(AsrResult result) {
        dispatch(listener -> listener.onAsrResult(result));
    }

    public void handlerNluResult(NluResult result) {
        dispatch(listener -> listener.handlerNluResult(result));
    }

    public void onAsrVolume(int volume, int type) {
        dispatch(listener -> listener.onAsrVolume(volume, type));
    }

    public void onSpeechStatus(int event, String msgId) {
        dispatch(listener -> listener.onSpeechStatus(event, msgId));
    }

    public void onSpeechProgress(String id, int progress) {
        dispatch(listener -> listener.onSpeechProgress(id, progress));
    }

    public void onSpeechError(String id, AISpeechError error) {
        dispatch(listener -> listener.onSpeechError(id, error));
    }

    public void onSynthesizeStatus(int status, String id) {
        dispatch(listener -> listener.onSynthesizeStatus(status, id));
    }

    public void onSpeechAiResult(SpeechAiResult result) {
        dispatch(listener -> listener.onSpeechAiResult(result));
    }
}
