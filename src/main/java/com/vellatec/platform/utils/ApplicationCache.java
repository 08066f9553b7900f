/*
 * Builds and creates two nested storage folders and holds a process-wide Context. External storage
 * is used when SDCardUtils reports it enabled, and the data directory otherwise. initCache stores
 * the context and then creates the base folder and its image subfolder. Each path getter also
 * creates its own folder when called on its own. It also wraps video thumbnail extraction.
 */
package com.vellatec.platform.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ApplicationCache {

    /**
     * 缓存文件夹
     */
    public static final String CACHE_NAME="ASiZhou";
    public static final String CACHE_IMAGE_NAME = "QuickDraw";
    /**
     * Set only by initCache, so getContext returns null until that has run.
     */
    public static Context context;

    public static void initCache(Context context){
        ApplicationCache.context=context;
        getAppCachePath();
        getImageCachePath();
    }

    public static Context getContext() {
        return context;
    }

    public static String getImageCachePath(){
        String imagePath="";
        // The root is chosen again on every call, so the returned path follows any change in what
        // SDCardUtils reports.
        if(SDCardUtils.isSDCardEnable()){
            imagePath=Environment.getExternalStorageDirectory()+"/"+CACHE_NAME+"/"+CACHE_IMAGE_NAME;
        }else{
            imagePath=Environment.getDataDirectory().getPath()+"/"+CACHE_NAME+"/"+CACHE_IMAGE_NAME;
        }
        File f=new File(imagePath);
        if(!f.exists()){
            // mkdirs also creates missing parents, so this works even if getAppCachePath never
            // ran. A failed mkdirs is not reported and the path is still returned.
            f.mkdirs();
        }
        f.mkdirs();
        return imagePath;
    }

    public static String getAppCachePath(){
        String appPath="";
        if(SDCardUtils.isSDCardEnable()){
            appPath=Environment.getExternalStorageDirectory()+"/"+CACHE_NAME;
        }else{
            appPath=Environment.getDataDirectory().getPath()+"/"+CACHE_NAME;
        }
        File f=new File(appPath);
        if(!f.exists()){
            f.mkdirs();
        }
        f.mkdirs();
        return appPath;
    }

    /**
     * 获取视频的Thumbnail
     * @param filePath
     * @return
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        // The result is null when no frame can be extracted.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

}
