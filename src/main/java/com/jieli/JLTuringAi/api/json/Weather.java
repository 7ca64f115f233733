package com.jieli.JLTuringAi.api.json;

/**
 * 天气查询(201401)的参数，应用不读取其中的字段
 */
public class Weather {
}
