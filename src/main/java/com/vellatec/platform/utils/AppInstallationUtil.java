package com.vellatec.platform.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.vellatec.platform.common.OnSuccessListener;

/**
 * 打开应用市场给本应用评价
 */
public class AppInstallationUtil {

    public static void pingjiaMyApp(Activity activity) {
        pingjiaMyApp(activity, null);
    }

    /**
     * 打开成功回调 success，没有应用市场时回调 failed（无回调时给出提示）
     */
    public static void pingjiaMyApp(Activity activity, OnSuccessListener onSuccessListener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK lets the store open in its own task instead of stacking on this app's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            if (onSuccessListener != null) {
                onSuccessListener.success("open market");
            }
        } catch (ActivityNotFoundException e) {
            if (onSuccessListener != null) {
                onSuccessListener.failed("未找到应用市场");
            } else {
                AlertUtil.showShort(activity, "未找到应用市场");
            }
        }
    }
}
