/*
 * Tests whether a string has any character other than leading and trailing whitespace, so "  "
 * counts as empty.
 */
package com.vellatec.platform.utils;

/**
 * 字符串工具
 */
public class StringOperationUtil {

    /**
     * 非 null 且去掉首尾空白后不为空
     */
    public static boolean IsNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }
}
