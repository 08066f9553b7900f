/*
 * Formats the current time and converts between millisecond values and date strings, all in the
 * default time zone. Each call builds its own SimpleDateFormat through format, so no formatter
 * instance is shared between calls or threads.
 */
package com.vellatec.platform.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具；字符串时间格式为 yyyy-MM-dd HH:mm:ss（与服务器 createdAt 相同）
 */
public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * 当前时间到秒，如 20240315093005
     */
    public static String getCurTimeAllInt() {
        return format("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * 当前时间到小时，如 2024031509
     */
    public static String getCurTimeHourInt() {
        return format("yyyyMMddHH").format(new Date());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurTimeString() {
        return format(DEFAULT_PATTERN).format(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转毫秒，解析失败返回 -1
     */
    public static long string2Milliseconds(String time) {
        Date date = string2Date(time);
        // -1 marks a failed parse, including a null input.
        return date == null ? -1 : date.getTime();
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转 Date，解析失败返回 null
     */
    public static Date string2Date(String time) {
        // Null is rejected up front, so only ParseException needs to be caught below.
        if (time == null) {
            return null;
        }
        try {
            // Parsing is lenient by default and stops after the matched prefix, so any text after
            // the seconds is ignored.
            return format(DEFAULT_PATTERN).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 毫秒转 yyyy-MM-dd
     */
    public static String milliseconds2StringOnlyDay(long milliseconds) {
        // Any time of day maps to its calendar date; negative values give dates before 1970.
        return format("yyyy-MM-dd").format(new Date(milliseconds));
    }
}
