/*
 * Delivers each received message payload as a string.
 */
package com.jieli.JLTuringAi.iot.interfaces;

/**
 * MQTT消息接收
 */
public interface MQTTReceiverListener {
    void onReceive(String data);
}
