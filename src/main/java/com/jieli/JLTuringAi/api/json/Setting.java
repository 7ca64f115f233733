package com.jieli.JLTuringAi.api.json;

/**
 * 系统设置(900110)的参数，应用不读取其中的字段
 */
public class Setting {
}
