package com.jieli.JLTuringAi.wifi.json;

/**
 * 打电话(20013)的内容，应用不读取其中的字段
 */
public class PhoneFunc {
}
