/*
 * Two static string helpers: one strips every Unicode punctuation, symbol and whitespace
 * character, and the other tests for a non-empty string of ASCII letters and digits.
 */
package com.jieli.component.utils;

public class StringUtil {

    /**
     * 去掉所有标点、符号和空白, null返回空字符串
     */
    public static String removeAllMark(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[\\p{P}\\p{S}\\s]", "");
    }

    /**
     * 是否只由字母和数字组成(非空)
     */
    public static boolean isAllLetterAndNum(String str) {
        return str != null && str.matches("[a-zA-Z0-9]+");
    }
}
