/*
 * Gson model of one message received over IoT MQTT: a numeric type, the sending user and a nested
 * message body.
 */
package com.jieli.JLTuringAi.iot.json;

import com.google.gson.annotations.SerializedName;

public class IotMqttResult {
    /**
     * Possible values of type; TYPE_MY_MESSAGE is negative, so it stays apart from the codes 0 to
     * 3.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_CONTROL = 2;
    public static final int TYPE_NOTIFY = 3;
    public static final int TYPE_MY_MESSAGE = -1;

    private int type;
    private String fromUser;

    /**
     * Maps the JSON key message onto this field, so the Java name differs from the wire name;
     * getMessage and setMessage expose it.
     */
    @SerializedName("message")
    private MessageBean messageBean;

    /**
     * No-argument constructor used by Gson's reflective deserialisation.
     */
    public IotMqttResult() {
    }

    public IotMqttResult(int type, String fromUser, MessageBean messageBean) {
        this.type = type;
        this.fromUser = fromUser;
        this.messageBean = messageBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public MessageBean getMessage() {
        return messageBean;
    }

    public void setMessage(MessageBean message) {
        this.messageBean = message;
    }
}
