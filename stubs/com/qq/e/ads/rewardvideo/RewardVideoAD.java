// Stands in for com.qq.e.ads.rewardvideo.RewardVideoAD (GDT ads SDK, not served): no network, a blank
// reward video that loads, and when shown reports its reward, completes and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.listeners.NegativeFeedbackListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    // 0 = 视频激励广告
    private static final int REWARD_TYPE_VIDEO = 0;

    private final RewardVideoADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraInfo = new HashMap<>();
    private boolean loaded = false;
    private boolean shown = false;

    /**
     * The stub ignores context, posId and volumeOn and never requests an ad, whereas the real SDK
     * loads the ad for the given placement id.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener negativeFeedbackListener) {
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                shown = false;
                extraInfo.put("request_id", UUID.randomUUID().toString());
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public int getRewardAdType() {
        return REWARD_TYPE_VIDEO;
    }

    /**
     * 没有竞价信息
     */
    public String getECPMLevel() {
        return null;
    }

    public int getECPM() {
        return -1;
    }

    /**
     * 空白视频，时长为0毫秒
     */
    public int getVideoDuration() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    /**
     * 已加载且尚未展示过的广告有效
     */
    public boolean isValid() {
        return loaded && !shown;
    }

    public void showAD() {
        shown = true;
        // No video is played here: the stub fires show, expose, reward, completion and close one
        // after another in a single posted task.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", UUID.randomUUID().toString());
                listener.onReward(reward);
                listener.onVideoComplete();
                listener.onADClose();
            }
        });
    }
}
