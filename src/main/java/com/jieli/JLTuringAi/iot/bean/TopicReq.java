/*
 * Request body pairing an API key with a device id, both fixed at construction and without
 * getters.
 */
package com.jieli.JLTuringAi.iot.bean;

/**
 * 获取MQTT主题的请求
 */
public class TopicReq {
    private String apiKey;
    private String deviceId;

    public TopicReq(String apiKey, String deviceId) {
        this.apiKey = apiKey;
        this.deviceId = deviceId;
    }
}
