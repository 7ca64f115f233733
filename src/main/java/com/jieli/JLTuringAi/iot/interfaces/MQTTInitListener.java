/*
 * Reports the fetched topic, or a failure code and description.
 */
package com.jieli.JLTuringAi.iot.interfaces;

import com.jieli.JLTuringAi.iot.bean.Topic;

/**
 * 获取MQTT主题结果
 */
public interface MQTTInitListener {
    void onSccess(Topic topic);

    void onFailed(int code, String desc);
}
