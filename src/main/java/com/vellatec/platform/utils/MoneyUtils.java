/*
 * Gives the current day as a yyyyMMdd string.
 */
package com.vellatec.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日次数等按天计数用的日期
 */
public class MoneyUtils {

    /**
     * 当天日期 yyyyMMdd，如 20240315
     */
    public static String getCurTimeInt() {
        // Uses the default time zone; strings in this form sort in date order.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
