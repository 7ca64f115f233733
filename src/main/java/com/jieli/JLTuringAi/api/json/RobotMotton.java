package com.jieli.JLTuringAi.api.json;

/**
 * 运动控制(300101)的参数，应用不读取其中的字段
 */
public class RobotMotton {
}
