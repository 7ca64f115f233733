package com.jieli.JLTuringAi.wifi.json;

/**
 * 打开应用(20026)的内容，应用不读取其中的字段
 */
public class StartAppFunc {
}
