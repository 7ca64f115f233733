/*
 * Bind response holding a numeric code and its description; toString prints both for logging.
 */
package com.jieli.JLTuringAi.iot.json;

/**
 * 设备绑定(app-author/bind)结果：code 0 绑定成功，41009 已绑定
 */
public class DeviceBindResult {
    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "DeviceBindResult{code=" + code + ", desc='" + desc + "'}";
    }
}
