/*
 * Holds the request parameters for the speech chat call, with fixed defaults; only the token can
 * be changed, and every other value is read through its getter.
 */
package com.jieli.JLTuringAi;

/**
 * 图灵语音对话(speech/chat)的请求参数，取值同TuringTtsConfig
 */
public class Parameters {
    private String token = "";
    private int asr = 0; //识别语言：0 中文
    private int tts = 1; //返回语音
    private int encode = 0; //音频编码：0 pcm
    private int type = 0;
    private int speed = 5;
    private int tone = 0;
    /**
     * Speed and pitch default to 5, and tone and type to 0; with no setters these stay the same
     * for every instance.
     */
    private int pitch = 5;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAsr() {
        return asr;
    }

    public int getTts() {
        return tts;
    }

    public int getEncode() {
        return encode;
    }

    public int getType() {
        return type;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTone() {
        return tone;
    }

    public int getPitch() {
        return pitch;
    }
}
