/*
 * Stores developer switches for the speech and playback features in the private SharedPreferences
 * file "param_settings", behind a lazily created singleton. Every getter reads the preference file
 * again instead of caching, so the next read anywhere in the process sees what a setter wrote.
 * Unset keys read as false for the boolean switches and 0 for the platform and voice numbers.
 * Setters use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.jieli.aimate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 开发者参数(保存在SharedPreferences): 是否用应用参数代替设备的, 识别/合成平台(0 百度, 1 讯飞),
 * 语义平台(0, 1 深度智能), 合成音色, 是否播放语音流/语音文件
 */
public class ParamSettings {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed object to
     * other threads.
     */
    private volatile static ParamSettings mInstance;
    private static final String PREFS_NAME = "param_settings";
    private static final String KEY_ENABLE_APP_PARAM = "enable_app_param";
    private static final String KEY_ASR_AND_TTS_PLATFORM = "asr_and_tts_platform";
    private static final String KEY_NLP_PLATFORM = "nlp_platform";
    private static final String KEY_TTS_TYPE = "tts_type";
    private static final String KEY_PLAY_STREAM = "play_stream";
    private static final String KEY_PLAY_FILE = "play_file";

    private ParamSettings() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer one from each creating an instance.
     */
    public static ParamSettings getInstance() {
        if (mInstance == null) {
            synchronized (ParamSettings.class) {
                if (mInstance == null) {
                    mInstance = new ParamSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * Looked up on every call, so ContextUtil.getContext() must return a context before any getter
     * or setter runs.
     */
    private SharedPreferences getPreferences() {
        return ContextUtil.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnableAppParam() {
        return getPreferences().getBoolean(KEY_ENABLE_APP_PARAM, false);
    }

    public void setEnableAppParam(boolean enableAppParam) {
        getPreferences().edit().putBoolean(KEY_ENABLE_APP_PARAM, enableAppParam).apply();
    }

    public int getAsrAnaTtsPlatform() {
        return getPreferences().getInt(KEY_ASR_AND_TTS_PLATFORM, 0);
    }

    public void setAsrAnaTtsPlatform(int platform) {
        getPreferences().edit().putInt(KEY_ASR_AND_TTS_PLATFORM, platform).apply();
    }

    public int getNlpPlatform() {
        return getPreferences().getInt(KEY_NLP_PLATFORM, 0);
    }

    public void setNlpPlatform(int platform) {
        getPreferences().edit().putInt(KEY_NLP_PLATFORM, platform).apply();
    }

    public int getTtsType() {
        return getPreferences().getInt(KEY_TTS_TYPE, 0);
    }

    public void setTtsType(int ttsType) {
        getPreferences().edit().putInt(KEY_TTS_TYPE, ttsType).apply();
    }

    public boolean isPlayStream() {
        return getPreferences().getBoolean(KEY_PLAY_STREAM, false);
    }

    public void setPlayStream(boolean playStream) {
        getPreferences().edit().putBoolean(KEY_PLAY_STREAM, playStream).apply();
    }

    public boolean isPlayFile() {
        return getPreferences().getBoolean(KEY_PLAY_FILE, false);
    }

    public void setPlayFile(boolean playFile) {
        getPreferences().edit().putBoolean(KEY_PLAY_FILE, playFile).apply();
    }
}
