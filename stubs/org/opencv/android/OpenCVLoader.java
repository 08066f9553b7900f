// Stands in for org.opencv.android.OpenCVLoader (OpenCV Android SDK), which is Android-only:
// loads the Linux natives carried by the desktop org.openpnp:opencv jar instead.
package org.opencv.android;

import android.util.Log;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    private static final String TAG = "OpenCV/StaticHelper";

    private static boolean initialized = false;

    /**
     * 加载OpenCV本地库，成功返回true
     */
    public static synchronized boolean initDebug() {
        if (initialized) {
            return true;
        }
        try {
            OpenCV.loadLocally();
            initialized = true;
        } catch (Throwable e) {
            Log.e(TAG, "OpenCV error: Cannot load native library", e);
        }
        return initialized;
    }
}
