/*
 * Checks storage permission at run time and either runs the caller's next step through
 * OnLoadDataListener or asks the user for the permission. A lazily created singleton from Ins()
 * handles the calls. The class holds no other state, so the listener is not kept while the
 * permission dialog is open.
 */
package com.framework.check;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;

/**
 * 运行时权限检查
 */
public class ICheckPermission {
    /**
     * Request code passed to requestPermissions; the host activity's onRequestPermissionsResult
     * receives it when the user answers.
     */
    public static final int REQUEST_CODE_STORAGE = 0x101;

    private static ICheckPermission instance;

    public static synchronized ICheckPermission Ins() {
        if (instance == null) {
            instance = new ICheckPermission();
        }
        return instance;
    }

    /**
     * 存储权限：已授予（或 Android 10 起分区存储无需申请）时直接回调 loadSuccess，
     * 否则提示用途 reason 并向用户申请权限。
     */
    public void checkStorage(Activity activity, String reason, OnLoadDataListener onLoadDataListener) {
        // From Android 10 (Q) on, no check happens and the listener runs at once. Below that, only
        // WRITE_EXTERNAL_STORAGE is tested, although both read and write are requested further
        // down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (onLoadDataListener != null) {
                onLoadDataListener.loadSuccess();
            }
            return;
        }
        AlertUtil.showLong(activity, "需要存储权限" + reason);
        // The listener is not called after this request, so a caller that must continue once
        // permission is granted has to call checkStorage again from its permission result.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    private boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
