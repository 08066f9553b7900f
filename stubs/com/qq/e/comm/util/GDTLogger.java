// Stands in for com.qq.e.comm.util.GDTLogger (GDT ads SDK, not served): the SDK's log helper.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    private static final String TAG = "gdt_ad_mob";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
