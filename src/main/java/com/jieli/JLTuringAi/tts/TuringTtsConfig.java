/*
 * Supplies the default TTS request settings that TuringTtsActionImpl.init installs.
 */
package com.jieli.JLTuringAi.tts;

import com.jieli.jlAI.interfaces.Config;

public class TuringTtsConfig extends Config {
    public TuringTtsConfig() {
    }

    public static Config createDefaultConfig() {
        Config config = new TuringTtsConfig();
        // Values are stored as strings because warpParams casts each one to String, and every key
        // is sent as a request parameter.
        config.setParam("tts","1");
        config.setParam("pitch","5");
        config.setParam("speed","5");
        config.setParam("volume","5");
        config.setParam("tone","0");
        return config;
    }
}
