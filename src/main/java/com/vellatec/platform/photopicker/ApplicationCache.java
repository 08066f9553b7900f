/*
 * Copies an image file into the device's shared Pictures collection so gallery apps can see it. On
 * Android 10 and up, saveToPhotoPath uses MediaStore. Otherwise it writes into the public Pictures
 * directory and sends a media-scan broadcast. Both routes stream the bytes through copy, which
 * closes the output it is given. Any IOException ends in false instead of propagating.
 */
package com.vellatec.platform.photopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册保存
 */
public class ApplicationCache {
    /**
     * 相册中的子目录名
     */
    private static final String ALBUM_NAME = "QuickDraw";

    /**
     * 把图片文件复制到系统相册：Android 10 起写入 MediaStore（Pictures/QuickDraw），
     * 之前的版本或 MediaStore 不可用时复制到公共 Pictures/QuickDraw 目录并通知媒体库扫描。
     * 在后台线程调用，成功返回 true。
     */
    public static boolean saveToPhotoPath(Activity activity, String filePath) {
        if (filePath == null) {
            return false;
        }
        File source = new File(filePath);
        if (!source.isFile()) {
            return false;
        }
        // The MIME type comes only from the file extension, ignoring case: "a.PNG" gives
        // image/png, while "a.webp" or "a" gives image/jpeg.
        String mimeType = source.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_NAME);
                // insert creates the entry with the relative path set above and returns its URI. A
                // null result falls through to the file-based route below.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out = resolver.openOutputStream(uri);
                    if (out == null) {
                        // Without a stream, the newly inserted entry would stay empty in the
                        // collection, so it is deleted before returning false.
                        resolver.delete(uri, null, null);
                        return false;
                    }
                    copy(source, out);
                    return true;
                }
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
            // exists is checked first because mkdirs returns false for a directory that already
            // exists.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File target = new File(dir, source.getName());
            // A file of the same name already in the album is overwritten, because
            // FileOutputStream truncates it.
            copy(source, new FileOutputStream(target));
            // 通知媒体库扫描新文件
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(target));
            activity.sendBroadcast(intent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes ownership of out: both streams are closed in finally, whether the copy succeeds or
     * throws.
     */
    private static void copy(File source, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // Copies in 8 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }
}
