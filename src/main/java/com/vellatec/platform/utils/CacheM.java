/*
 * Resolves a flat image folder under external storage or the data directory, creating it on each
 * call, and writes bitmaps into it as JPEG files.
 */
package com.vellatec.platform.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class CacheM {

    private static final String CACHE_NAME = "_DAT";

    public static String getImageCachePath() {
        String imagePath = "";
        if (SDCardUtils.isSDCardEnable()) {
            // With external storage enabled this gives "<external root>/ImageCachePath_DAT".
            imagePath = Environment.getExternalStorageDirectory() + "/" + "ImageCachePath" + CACHE_NAME;
        } else {
            imagePath = Environment.getDataDirectory().getPath() + "/"  + "ImageCachePath" + CACHE_NAME;
        }
        File f = new File(imagePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        f.mkdirs();
        return imagePath;
    }


    public static String getImageCachePathAll(String filename) {
        // Creates the folder as a side effect, but not the named file.
        return getImageCachePath() + "/" + filename;
    }

    public static String SaveBitmap(Bitmap bitmap, String imageCachePath, String filename) throws Exception {
        File imageFile = new File(imageCachePath + "/" + filename);
        // createNewFile does not create parent folders, so imageCachePath must already exist, for
        // example from getImageCachePath. An existing file is overwritten by the stream below.
        if (!imageFile.exists()) {
            imageFile.createNewFile();
        }
        String imageFilePath = imageFile.getPath();
        FileOutputStream fos;
        fos = new FileOutputStream(imageFilePath);
        // Always JPEG at quality 90 on the 0 to 100 scale, whatever extension filename has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
        fos.close();
        return imageFilePath;
    }


}
