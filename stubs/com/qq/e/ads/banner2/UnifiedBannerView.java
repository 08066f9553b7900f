// Stands in for com.qq.e.ads.banner2.UnifiedBannerView (GDT ads SDK, not served): a blank banner
// view, no network; a load is received and exposed at once.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.listeners.NegativeFeedbackListener;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * 设置轮播间隔（秒），空白广告没有新内容可轮播
     */
    public void setRefresh(int refreshSeconds) {
    }

    /**
     * Ignored, so no negative-feedback callback ever arrives, unlike the SDK.
     */
    public void setNegativeFeedbackListener(NegativeFeedbackListener negativeFeedbackListener) {
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                // Every load succeeds; onNoAD and click events never fire here.
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (loaded) {
            loaded = false;
            listener.onADClosed();
        }
    }
}
