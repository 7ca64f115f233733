package com.jieli.JLTuringAi.api.json;

/**
 * 中英互译(201711)的参数，应用不读取其中的字段
 */
public class Translation {
}
