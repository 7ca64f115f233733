/*
 * Reports whether connecting and subscribing succeeded, or gives the failure code and description.
 */
package com.jieli.JLTuringAi.iot.interfaces;

/**
 * MQTT连接(连接并订阅主题)结果
 */
public interface MQTTConnectListener {
    void onSuccess();

    void onFailed(int code, String desc);
}
