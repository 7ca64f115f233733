/*
 * Holds one speech chat reply; T is the skill-specific content type chosen by whoever parses the
 * JSON.
 */
package com.jieli.JLTuringAi.wifi.json;

import com.google.gson.annotations.SerializedName;

/**
 * 图灵语音对话(speech/chat)的回复：code为技能代码(AIWifiCode)，func为技能内容
 */
public class AIWifiResult<T> {
    private int code;
    private String asr;
    private String tts;
    private int emotion;
    private int action;
    /**
     * Gson fills domain from the JSON key "func"; the field's own name is not matched.
     */
    @SerializedName("func")
    private T domain;

    public int getCode() {
        return code;
    }

    public String getAsr() {
        return asr;
    }

    public String getTts() {
        return tts;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getAction() {
        return action;
    }

    public T getDomain() {
        return domain;
    }
}
