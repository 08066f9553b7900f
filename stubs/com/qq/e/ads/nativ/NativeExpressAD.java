// Stands in for com.qq.e.ads.nativ.NativeExpressAD (GDT ads SDK, not served): no network, every load
// brings the asked number of blank express ad views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adList);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);
    }

    private final Context context;
    private final NativeExpressADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    /**
     * 拉取count条广告，结果在主线程回调onADLoaded
     */
    public void loadAD(final int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> adList = new ArrayList<>();
                // No count is refused: zero gives an empty list to onADLoaded, and onNoAD is never
                // called, unlike the SDK when no ad is filled.
                for (int i = 0; i < count; i++) {
                    adList.add(new NativeExpressADView(context, listener));
                }
                listener.onADLoaded(adList);
            }
        });
    }
}
