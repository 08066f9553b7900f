/*
 * Reads the screen width in pixels from the context's current display metrics.
 */
package com.vellatec.platform.utils;

import android.content.Context;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
