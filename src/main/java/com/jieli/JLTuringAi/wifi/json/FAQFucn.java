package com.jieli.JLTuringAi.wifi.json;

/**
 * 知识库(20027)的内容，应用不读取其中的字段
 */
public class FAQFucn {
}
