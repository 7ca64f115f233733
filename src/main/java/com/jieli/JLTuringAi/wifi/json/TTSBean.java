/*
 * Parsed TTS reply; url is a list, so one synthesis may return several audio addresses, and id is
 * the only field with a setter.
 */
package com.jieli.JLTuringAi.wifi.json;

import java.util.List;

/**
 * 图灵TTS(speech/v2/tts)的回复：code 200成功，url为合成音频地址，err为错误说明
 */
public class TTSBean {
    private int code;
    private String token;
    private String err;
    private List<String> url;
    private String id;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getErr() {
        return err;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }
}
