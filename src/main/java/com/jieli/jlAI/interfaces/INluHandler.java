/*
 * T is the semantic result type a handler accepts. The converted result arrives through
 * listener.onResult.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * 技能处理接口：把语义结果转换为SpeechAiResult，每次处理回调一次结果
 */
public interface INluHandler<T> {
    void onHandler(T object, HandlerResultListener listener);

    interface HandlerResultListener {
        void onResult(SpeechAiResult result);
    }
}
