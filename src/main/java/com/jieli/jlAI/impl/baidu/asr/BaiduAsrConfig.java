/*
 * Builds the default recognition parameter set. Each call returns a new BaiduAsrConfig, so a
 * caller can change its copy without affecting others.
 */
package com.jieli.jlAI.impl.baidu.asr;

import com.jieli.jlAI.interfaces.Config;

/**
 * 百度识别参数。默认值即设备录音方式1（由App判断说话结束）的设置：vad=dnn，尾部静音600ms结束
 */
public class BaiduAsrConfig extends Config {

    public static Config createDefaultConfig() {
        Config config = new BaiduAsrConfig();
        config.setParam("vad", "dnn");
        config.setParam("vad.endpoint-timeout", 600);
        return config;
    }
}
