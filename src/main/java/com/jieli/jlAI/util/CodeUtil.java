/*
 * Maps known numeric error codes to Chinese user messages. Any other code falls to the default
 * text with the number added, e.g. 5 gives 未知错误，错误码：5.
 */
package com.jieli.jlAI.util;

/**
 * 错误码说明
 */
public class CodeUtil {
    public static String translateCode(int code) {
        switch (code) {
            case 1007:
                return "没有识别到有效的语音";
            case 2336:
                return "没有访问权限，请检查设备授权";
            case 60960:
                return "日程保存失败";
            case 60961:
                return "没有查询到日程";
            case 60962:
                return "没有可以删除的日程";
            case 60982:
                return "语义解析失败";
            default:
                return "未知错误，错误码：" + code;
        }
    }
}
