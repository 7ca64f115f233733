package com.jieli.JLTuringAi.api.json;

/**
 * 日期时间查询(200702)的参数，应用不读取其中的字段
 */
public class Time {
}
