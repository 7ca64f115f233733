/*
 * Receives MQTT connection results, raw messages and music changes; each method is a no-op, so
 * subclasses override only what they need.
 */
package com.jieli.JLTuringAi.iot;

import com.jieli.jlAI.bean.JL_Music;

public abstract class MQTTCallbcak {
    public void onMQTTConnectSuccessed(String homePage) {
    }

    public void onMQTTConnectFailed(int code, String desc) {
    }

    public void onMQTTReceive(String data) {
    }

    public void onMusicInfoChange(JL_Music music, boolean isPlay) {
    }
}
