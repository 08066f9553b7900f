/*
 * Reports whether external storage is mounted read-write; a read-only mount returns false.
 */
package com.vellatec.platform.utils;

import android.os.Environment;

/**
 * SD卡相关工具
 */
public class SDCardUtils {

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
