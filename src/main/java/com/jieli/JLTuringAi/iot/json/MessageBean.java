package com.jieli.JLTuringAi.iot.json;

/**
 * MQTT推送的音频消息：mediaId 资源id，arg 标题，url 地址，operate 1 播放 0 暂停
 */
public class MessageBean {
    private int mediaId;
    private String arg;
    private String url;
    private int operate;
}
