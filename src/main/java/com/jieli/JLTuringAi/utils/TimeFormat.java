/*
 * Converts date strings to milliseconds and back, and formats a count of seconds as a clock
 * string; each call creates its own SimpleDateFormat because that class is not thread-safe.
 */
package com.jieli.JLTuringAi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式工具
 */
public class TimeFormat {
    /**
     * 语义结果中日期与时间拼接后的格式，如"2019-05-01 07:30:00"
     */
    public static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return 毫秒时间，格式不符时返回0
     */
    public static long getDateMillTime(String date, String pattern) {
        try {
            // A null date or pattern also ends in the catch; parse reads from the start of the
            // text and may ignore trailing characters.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatYMDHMS(long time) {
        return new SimpleDateFormat(yyyyMMddHHmmss, Locale.CHINA).format(new Date(time));
    }

    /**
     * @param seconds 秒数
     * @return 时:分:秒，如 3725 -> "01:02:05"
     */
    public static String getHHMMSSFormatValue(int seconds) {
        // Hours do not wrap at 24: 90000 seconds gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
