/*
 * Reads this app's version name and opens the system share chooser for a single file. The two
 * sharing methods each build a Uri for the file in their own way and pass it to share. share sends
 * an ACTION_SEND intent that grants read permission to the receiver.
 */
package com.vellatec.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用信息与系统分享
 */
public class AppUtils {

    /**
     * 本应用的包信息，取不到时返回 null
     */
    public static AppInfo getAppInfo(Context context) {
        try {
            // Flags 0 requests only the basic package info, which includes versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用系统分享发送文件（file:// 地址，适用于 Android 9 及以下）
     */
    public static void shareBySystem(Activity activity, String filePath, String mimeType) {
        // 允许 file:// 地址传给其它应用
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The empty VM policy set just above applies to the whole process and stays in place
        // afterwards, turning off every VM check, not only the one for exposing file URIs.
        share(activity, Uri.fromFile(new File(filePath)), mimeType);
    }

    /**
     * 用系统分享发送文件；Android 7.0 起通过 FileProvider（authority: 包名 + ".fileprovider"，与广告 SDK 共用）给出 content:// 地址
     */
    public static void shareBySystemHasGDT(Activity activity, String filePath, String mimeType) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for that provider.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        share(activity, uri, mimeType);
    }

    private static void share(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The intent is wrapped in a chooser, so the user picks a target every time even if a
        // default app is set.
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Value holder returned by getAppInfo; versionName may be null if the manifest defines none.
     */
    public static class AppInfo {
        private final String versionName;

        public AppInfo(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
