/*
 * Decodes image files into Bitmaps, optionally down-sampled, and writes Bitmaps out as JPEG or PNG
 * files. The two cache savers name files with a millisecond timestamp and go through saveQuietly,
 * which turns any failure into an empty path. saveJPGBitmap instead lets IOException reach the
 * caller. All writes go through writeBitmap at quality 100.
 */
package com.vellatec.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读写：缓存目录为 ApplicationCache.getImageCachePath()
 */
public class BitmapReadUtils {
    /**
     * decode2KBitmapFromFile 的最长边上限
     */
    private static final int MAX_SIDE_2K = 2048;

    public static String getBitmapReadUtilsCachePath() {
        return ApplicationCache.getImageCachePath();
    }

    /**
     * 缓存目录下的文件完整路径
     */
    public static String getImageCachePathAll(String fileName) {
        return getBitmapReadUtilsCachePath() + "/" + fileName;
    }

    /**
     * 按 2 的幂缩小读取，最长边不超过 2048
     */
    public static Bitmap decode2KBitmapFromFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // The sample size doubles until the long side fits: for 5000x3000 the long side goes 5000,
        // then 2500, then 1250 at size 4, so the image decodes at about 1250x750. For an
        // unreadable file the sizes are -1, the loop never runs, and the second decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE_2K) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 读取图片文件，不存在时返回 null
     */
    public static Bitmap readFileToBitmap(String filePath) {
        // A null, empty or absent path returns null. An existing file that is not an image still
        // yields null from decodeFile.
        if (!FileUtils.isFileExists(filePath)) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * 保存为 JPG（质量 100），返回文件路径
     */
    public static String saveJPGBitmap(Bitmap bitmap, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if it fails, opening the file below throws
            // IOException.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
        return file.getPath();
    }

    /**
     * 保存为 PNG 到缓存目录，文件名为 name_时间.png；失败返回 ""
     */
    public static String savePNGToSD(Bitmap bitmap, String name) {
        // For name "logo" the file is logo_<millis>.png, so repeated saves do not overwrite each
        // other unless they happen in the same millisecond.
        File file = new File(getBitmapReadUtilsCachePath(), name + "_" + System.currentTimeMillis() + ".png");
        return saveQuietly(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    /**
     * 保存控件截图（如带水印/二维码的图）为 PNG 到缓存目录；失败返回 ""
     */
    public static String saveTwoCodeToSD(Bitmap bitmap) {
        File file = new File(getBitmapReadUtilsCachePath(), "share_" + System.currentTimeMillis() + ".png");
        return saveQuietly(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    private static String saveQuietly(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // A null bitmap gives "" without touching the file system.
        if (bitmap == null) {
            return "";
        }
        try {
            writeBitmap(bitmap, file, format);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value matters only for JPEG.
            bitmap.compress(format, 100, fos);
            fos.flush();
        } finally {
            // The stream is closed in finally, so the file handle is released even if compress or
            // flush throws.
            fos.close();
        }
    }
}
