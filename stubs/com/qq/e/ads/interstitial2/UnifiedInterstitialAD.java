// Stands in for com.qq.e.ads.interstitial2.UnifiedInterstitialAD (GDT ads SDK, not served): no network,
// a blank interstitial that loads, shows and closes through its listener's callbacks.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD {
    // 图文插屏（非视频）
    private static final int PATTERN_TYPE_IMAGE_TEXT = 1;

    private final UnifiedInterstitialADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showing = false;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
    }

    /**
     * Dropped, so no video playback event is ever sent.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    /**
     * Fixed at the image-text type whatever was loaded; the SDK reports the type of the actual ad.
     */
    public int getAdPatternType() {
        return PATTERN_TYPE_IMAGE_TEXT;
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public void show() {
        showing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
                // 空白插屏展示后即关闭
                close();
            }
        });
    }

    public void close() {
        if (showing) {
            showing = false;
            listener.onADClosed();
        }
    }

    public void destroy() {
        close();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
