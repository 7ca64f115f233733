package com.jieli.JLTuringAi.wifi.json;

/**
 * 主动交互(29998)的内容，应用不读取其中的字段
 */
public class InteractivityFunc {
}
