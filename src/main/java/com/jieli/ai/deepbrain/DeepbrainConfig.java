/*
 * Config subclass with a factory that presets the location parameter and a reader for the
 * extension parameters.
 */
package com.jieli.ai.deepbrain;

import com.jieli.jlAI.interfaces.Config;

/**
 * Deepbrain参数：location 所在城市，ext_params 随请求提交的扩展参数
 */
public class DeepbrainConfig extends Config {

    public static DeepbrainConfig cretaConfig() {
        DeepbrainConfig config = new DeepbrainConfig();
        config.setParam("location", "珠海");
        return config;
    }

    public Object getExtParams() {
        // Returns whatever was stored under ext_params, untyped.
        return getParam("ext_params");
    }
}
