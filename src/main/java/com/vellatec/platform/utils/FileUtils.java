/*
 * Helpers for checking, naming and deleting files by path string; a null or empty path never
 * throws.
 */
package com.vellatec.platform.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isFileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * 路径中的文件名（含扩展名）
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        int index = filePath.lastIndexOf(File.separator);
        // Example: "/a/b/c.png" gives "c.png"; a path without a separator is returned unchanged.
        return index == -1 ? filePath : filePath.substring(index + 1);
    }

    /**
     * 删除文件，文件不存在也视为成功
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // An existing directory is not deleted, and the method returns false for it.
        return !file.exists() || (file.isFile() && file.delete());
    }
}
