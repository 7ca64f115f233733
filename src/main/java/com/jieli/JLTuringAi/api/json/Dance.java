package com.jieli.JLTuringAi.api.json;

/**
 * 跳舞(200701)的参数，应用不读取其中的字段
 */
public class Dance {
}
