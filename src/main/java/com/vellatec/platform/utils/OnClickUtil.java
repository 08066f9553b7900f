/*
 * Throttles clicks with one timestamp shared by every caller in the process.
 */
package com.vellatec.platform.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class OnClickUtil {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上一次点击不到 1 秒时返回 true
     */
    public static boolean isTooFast() {
        long time = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime: clicks at 5000, 5600 and 6100 ms pass,
        // fail and pass.
        if (lastClickTime != 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
