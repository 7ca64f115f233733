package com.jieli.JLTuringAi.wifi.json;

/**
 * 运动控制(20023)的内容，应用不读取其中的字段
 */
public class MotionFunc {
}
