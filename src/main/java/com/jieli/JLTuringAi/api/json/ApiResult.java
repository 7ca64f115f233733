/*
 * Carries one parsed semantic answer. SpeechAiManager treats a null result or code 0 as no answer.
 * SpeechAiFactory picks a skill handler from the code, and falls back to a default one when domain
 * is null for skills other than music and story.
 */
package com.jieli.JLTuringAi.api.json;

import com.jieli.JLTuringAi.api.ApiCode;

/**
 * 图灵语义(turingosapi)的解析结果：asr为用户说的话，code为技能代码，domain为技能参数
 */
public class ApiResult {
    private String asr;
    private int code;
    private String appKey;
    private int operateState;
    private String tts;
    private int emotion;
    private String exception;
    /**
     * Declared as Object, so readers must cast it to the shape their skill expects.
     */
    private Object domain;

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOperateState() {
        return operateState;
    }

    public void setOperateState(int operateState) {
        this.operateState = operateState;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public Object getDomain() {
        return domain;
    }

    public void setDomain(Object domain) {
        this.domain = domain;
    }

    /**
     * 普通聊天：代码100000或应用os.sys.chat
     */
    public boolean isChat() {
        // True when either test holds; for example, an unknown code whose app key is os.sys.chat
        // still counts as chat.
        return ApiCode.CHAT.is(code) || "os.sys.chat".equals(appKey);
    }
}
