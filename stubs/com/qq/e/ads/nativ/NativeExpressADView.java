// Stands in for com.qq.e.ads.nativ.NativeExpressADView (GDT ads SDK, not served): a blank view
// that reports render and exposure to its ad's listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    // 图文广告样式（非视频）
    private static final int PATTERN_TYPE_IMAGE_TEXT = 1;

    private final NativeExpressAD.NativeExpressADListener listener;

    private final AdData boundData = new AdData() {
        @Override
        public String getTitle() {
            // Title and description are empty, not the ad's text as in the SDK.
            return "";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public int getAdPatternType() {
            return PATTERN_TYPE_IMAGE_TEXT;
        }

        @Override
        public <T> T getProperty(Class<T> clazz) {
            // 非视频广告没有播放器等附加属性
            return null;
        }
    };

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public AdData getBoundData() {
        return boundData;
    }

    /**
     * Ignored; no media event is sent.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    /**
     * 渲染广告：空白视图直接渲染成功并曝光
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }
}
