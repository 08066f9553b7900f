/*
 * Activity-bound helper that uploads a drawing to Bmob and shows ads through the ad SDK.
 * uploadFile uploads the file, then saves a DrawInfo record holding the returned URL; once that
 * save succeeds, it notifies the caller and adds 1 to the user's experience through
 * updateUserScore. For non-VIP users it also starts an interstitial via showTxAd. The interstitial
 * is rebuilt on every showTxAd call and shows itself from onADReceive. The reward video must be
 * loaded with loadAd before showTaskAd can show it, and showBanner builds one banner view on first
 * use and reloads it on later calls. Every ad is created against the Activity given to the
 * constructor.
 */
package company.szkj.quickdraw.common;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.framework.callback.OnLoadDataListener;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.FileUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class CommonBusiness implements IConstant {

    /**
     * The interstitial currently in use. getIAD destroys and replaces it on each showTxAd call,
     * and the shared listener below reads this field, so its callbacks act on the newest instance.
     */
    private UnifiedInterstitialAD iad;
    private RewardVideoAD mRewardVideoAD;
    private boolean isClickTxAd = false;


    /**
     * Shared by every interstitial getIAD creates. Because onADReceive calls showAD directly, a
     * successful load is shown at once, and callers of showTxAd never call show themselves.
     */
    final UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADReceive() {
            LogUtil.e("qx_hh", "广告加载成功 ！ ");
            // 2 = 视频类型的插屏广告
            if (iad.getAdPatternType() == 2) {
                // Every video callback here is empty, so playback events for a video interstitial
                // produce no action.
                iad.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                    }

                    @Override
                    public void onVideoLoading() {
                    }

                    @Override
                    public void onVideoReady(long durationMillis) {
                    }

                    @Override
                    public void onVideoStart() {
                    }

                    @Override
                    public void onVideoPause() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError(AdError error) {
                    }

                    @Override
                    public void onVideoPageOpen() {
                    }

                    @Override
                    public void onVideoPageClose() {
                    }
                });
            }
            // showAD still refuses when the Activity is finishing, so an ad that arrives after the
            // screen closes is only logged.
            showAD();
        }

        @Override
        public void onNoAD(AdError error) {
            // Only logged: no dialog appears and nothing upstream is told that the load failed.
            LogUtil.e("qx_hh", String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                    error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onADOpened() {
            LogUtil.e("qx_hh", "onADOpened");
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADExposure() {
            LogUtil.e("qx_hh", "onADExposure");
        }

        @Override
        public void onADClicked() {
            LogUtil.e("qx_hh", "onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            LogUtil.e("qx_hh", "onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            LogUtil.e("qx_hh", "onADClosed");
            // The dialog after closing appears only when checkUserLoginStatus returns true for the
            // bound Activity; otherwise closing the ad does nothing more.
            if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) {
                return;
            }
            ApplicationLL.getUserSystemUtils().showFreeDialog(mActivity, "尊敬的用户");
        }

        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onRenderFail() {
        }
    };


    public Resources mResources;
    public Activity mActivity;


    /**
     * Resources are read once here, so the Activity must be non-null; both fields are reused by
     * the methods below.
     */
    public CommonBusiness(Activity activity) {
        this.mActivity = activity;
        this.mResources = activity.getResources();
    }


    /**
     * 上传文件
     */
    public void uploadFile(final String path, final int paintCounts, final String descript, final OnLoadDataListener onLoadDataListener) {
        // On an empty path or a missing file the method stops after the toast, and
        // onLoadDataListener receives no callback.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            AlertUtil.showLong(mActivity, "上传文件不存在!");
            return;
        }

        final String fileName = FileUtils.getFileName(path);
        // The dialog opened here is closed first thing in done, for success and failure alike, and
        // onProgress rewrites its text in the meantime.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, mResources.getString(R.string.uploading_draw_tip));

        final BmobFile bmobFile = new BmobFile(new File(path));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                LProgressLoadingDialog.closeDialog();
                if (e == null) {
                    LogUtil.i("qx_hh", "上传文件成功:" + bmobFile.getFileUrl());
                    // bmobFile.getFileUrl()--返回的上传文件的完整地址

                    LoginUser loginUser = ApplicationLL.instance.getLoginUser();
                    // A new record starts with isShow and isExcellent at 0. A null login user,
                    // read just above, leaves userID null, and updateUserScore then does nothing.
                    final DrawInfo drawInfo = new DrawInfo();
                    drawInfo.name = fileName;
                    drawInfo.isShow = 0;
                    drawInfo.isExcellent = 0;
                    drawInfo.paintCounts = paintCounts;
                    // A null or empty description falls back to the string resource.
                    drawInfo.descript = TextUtils.isEmpty(descript) ? mActivity.getString(R.string.descript) : descript;
                    drawInfo.imageUrl = bmobFile.getFileUrl();
                    drawInfo.userID = loginUser != null ? loginUser.getObjectId() : null;
                    // Only a stored record reports success to the listener and adds 1 to the
                    // user's experience.
                    drawInfo.save(new SaveListener<String>() {
                        @Override
                        public void done(String objectId, BmobException e) {
                            // A failed save only shows a toast and logs: the listener is not
                            // called and no experience is added, although the file is already
                            // uploaded.
                            if (e != null) {
                                AlertUtil.showLong(mActivity, "上传文件失败!");
                                LogUtil.i("qx_hh", "上传文件失败:" + e.getMessage());
                                return;
                            }
                            if (onLoadDataListener != null) {
                                onLoadDataListener.loadSuccess();
                            }
                            updateUserScore(loginUser, true);
                        }
                    });

                    // 投稿--判断是否是VIP会员
                    if (SystemConst.adIsOpen && (loginUser == null || !loginUser.isVip)) {
                        // This request starts right after save is called, without waiting for its
                        // result, so a non-VIP user gets the interstitial even if the record is
                        // not stored. A null login user counts as non-VIP here, and showTxAd
                        // applies its own VIP check again.
                        showTxAd();
                    }
                } else {
                    // Upload failure gives only a toast and a log line; onLoadDataListener is not
                    // called.
                    AlertUtil.showLong(mActivity, "上传文件失败!");
                    LogUtil.i("qx_hh", "上传文件失败:" + e.getMessage());
                }

            }

            @Override
            public void onProgress(Integer value) {
                // value is a percentage, so 45 shows as 已上传45%.
                LProgressLoadingDialog.setText("已上传" + value + "%");
            }
        });
    }


    /**
     * Does nothing when loginUser is null. The score is applied locally before the remote update,
     * and taken back if the update fails. For example, experience 10 with isAdd false and score 3
     * becomes 7.
     */
    public void updateUserScore(LoginUser loginUser, boolean isAdd, int score) {
        if (loginUser != null) {
            if (isAdd) {
                loginUser.experience += (float) score;
            } else {
                loginUser.experience -= (float) score;
            }
            // The remote update runs asynchronously; until done fires, anything reading experience
            // already sees the changed value.
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        LogUtil.e("qx_hh", "更新成功:");
                    } else {
                        // Undoes the local change by applying the opposite sign. For example,
                        // experience 10 with isAdd true and score 1 becomes 11, and a failed
                        // update brings it back to 10.
                        loginUser.experience += isAdd ? -score : score;
                        LogUtil.e("qx_hh", "更新失败:" + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Applies a score of 1; uploadFile uses this after a record is stored.
     */
    public void updateUserScore(LoginUser loginUser, boolean isAdd) {
        updateUserScore(loginUser, isAdd, 1);
    }


    /**
     * Any previous interstitial is closed and destroyed first, so after that block iad is null and
     * a new ad bound to the given Activity is built on every call.
     */
    private UnifiedInterstitialAD getIAD(Activity activity) {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(activity, "YOUR_INTERSTITIAL_POS_ID", unifiedInterstitialADListener);
        }
        return iad;
    }

    private boolean mCurrentVolumeOn = true;

    /**
     * 展示广告
     */
    private void showAD() {
        // Shows only while an ad exists and the Activity is still open; otherwise it just logs.
        if (iad != null && mActivity != null && !mActivity.isFinishing()) {
            iad.show();
        } else {
            LogUtil.e("qx_hh", "请加载广告后再进行展示 ！ ");
        }
    }

    /**
     * 关闭广告
     */
    private void close() {
        // Closes the current interstitial without destroying it; getIAD does the destroying when
        // it builds a new one.
        if (iad != null) {
            iad.close();
        } else {
            LogUtil.e("qx_hh", "广告尚未加载 ！ ");
        }
    }

    /**
     * 设置播放策略
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        // Autoplay with sound and policy 1. The following calls dereference iad, so this method
        // must run after getIAD has assigned it, as showTxAd does.
        VideoOption option = builder
                .setAutoPlayMuted(false)
                // 自动播放策略
                .setAutoPlayPolicy(1)
                .build();
        iad.setVideoOption(option);

        /*
          设置视频最大时长
         */
        iad.setMaxVideoDuration(50);
    }


    public void showTxAd() {
        UserSystemUtils userSystemUtils = new UserSystemUtils();
        // 判断是否是vip
        if (userSystemUtils.checkIsUseTooMuch() && !userSystemUtils.checkIsVip()) {
            // Loads only when checkIsUseTooMuch is true and the user is not VIP, using a fresh
            // UserSystemUtils rather than the one ApplicationLL holds. The order matters: getIAD
            // builds the ad, setVideoOption configures it, and loadAD starts a load whose success
            // shows it through onADReceive.
            iad = getIAD(mActivity);
            setVideoOption();
            iad.loadAD();
        }
    }

    /**
     * 获取激励视频
     */
    protected RewardVideoAD getRewardVideoAD(final OnLoadTaskAdDataListener onLoadDataListener) {
        // Once mRewardVideoAD is set, this returns it unchanged, so the onLoadDataListener from
        // the first loadAd call keeps getting every later callback. The callbacks read
        // mRewardVideoAD rather than the local variable, so they rely on loadAd having stored the
        // returned ad before any callback fires.
        RewardVideoAD rewardVideoAD = mRewardVideoAD;
        if (rewardVideoAD == null) {
            // The last constructor argument is mCurrentVolumeOn, which is true and is not changed
            // anywhere in this class.
            rewardVideoAD = new RewardVideoAD(mActivity, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    LogUtil.i("qx_hh", "广告加载成功 ");
                    // 0 = 视频激励广告, 1 = 图片激励广告
                    if (mRewardVideoAD.getRewardAdType() == 0) {
                        // Types 0 and 1 differ here only in whether the video duration is logged;
                        // any other type logs nothing before the listener is told.
                        LogUtil.d("qx_hh", "eCPMLevel = " + mRewardVideoAD.getECPMLevel() + ", ECPM: "
                                + mRewardVideoAD.getECPM() + " ,video duration = "
                                + mRewardVideoAD.getVideoDuration() + ", testExtraInfo:" + mRewardVideoAD
                                .getExtraInfo().get("mp") + ", request_id:" + mRewardVideoAD.getExtraInfo()
                                .get("request_id"));
                    } else if (mRewardVideoAD.getRewardAdType() == 1) {
                        LogUtil.d("qx_hh", "eCPMLevel = " + mRewardVideoAD.getECPMLevel() + ", ECPM: "
                                + mRewardVideoAD.getECPM() + ", testExtraInfo:"
                                + mRewardVideoAD.getExtraInfo().get("mp") + ", request_id:"
                                + mRewardVideoAD.getExtraInfo().get("request_id"));
                    }
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }

                @Override
                public void onVideoCached() {
                    LogUtil.i("qx_hh", "onVideoCached");
                }

                @Override
                public void onADShow() {
                    LogUtil.i("qx_hh", "onADShow");
                }

                @Override
                public void onADExpose() {
                    LogUtil.i("qx_hh", "onADExpose");
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    LogUtil.i("qx_hh", "onReward " + map.get("transId"));
                    // Reward is reported separately from closing: completedTask fires here, while
                    // onADClose notifies no one.
                    if (onLoadDataListener != null) {
                        onLoadDataListener.completedTask();
                    }
                }

                @Override
                public void onADClick() {
                    LogUtil.i("qx_hh", "onADClick");
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.i("qx_hh", "onVideoComplete");
                }

                @Override
                public void onADClose() {
                    LogUtil.i("qx_hh", "onADClose");

                }

                @Override
                public void onError(AdError adError) {
                    // The error is logged and then reported through loadFailed.
                    LogUtil.i("qx_hh", "onError, adError=" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                            adError.getErrorCode(),
                            adError.getErrorMsg()));
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadFailed();
                    }
                }
            }, mCurrentVolumeOn);
            // 设置负反馈监听器
            rewardVideoAD.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    LogUtil.i("qx_hh", "onComplainSuccess");
                }
            });
        }
        // A newly built ad is returned without being stored; only loadAd saves it to
        // mRewardVideoAD.
        return rewardVideoAD;
    }

    public void loadAd(final OnLoadTaskAdDataListener onLoadDataListener) {
        // Storing the ad before loadAD lets its callbacks find it through mRewardVideoAD.
        // showTaskAd needs this call to have run first, or it shows nothing.
        mRewardVideoAD = getRewardVideoAD(onLoadDataListener);
        mRewardVideoAD.loadAD();
    }

    /**
     * 判断广告是否有效
     *
     * @param loadSuccess 是否成功加载广告
     * @param isValid     广告是否有效
     * @param showAd      是否展示广告
     * @return 广告是否有效
     */
    protected boolean isAdValid(boolean loadSuccess, boolean isValid, boolean showAd) {
        // The result is always isValid; the other two flags only pick which line, if any, is
        // logged. For example, (true, false, true) logs 广告无效 and returns false, while (true, true,
        // true) logs nothing and returns true.
        if (!loadSuccess) {
            LogUtil.i("qx_hh", "请加载广告成功后再进行校验 ！ ");
        } else if (!showAd || !isValid) {
            LogUtil.i("qx_hh", "广告" + (isValid ? "有效" : "无效"));
        }

        return isValid;
    }


    public void showTaskAd() {
        // With both flags passed as true, validity alone decides; a null ad, or one whose isValid
        // returns false, is not shown.
        if (isAdValid(true, mRewardVideoAD != null && mRewardVideoAD.isValid(), true)) {
            mRewardVideoAD.showAD();
        }
    }

    /**
     * Built once by showBanner and reused by every later call for the life of this object.
     */
    protected UnifiedBannerView mBannerView;


    /**
     * 显示广告条
     */
    public void showBanner(ViewGroup mBannerContainer, final OnLoadBannerDataListener onLoadDataListener) {
        // A null container logs and returns without calling the listener.
        if (mBannerContainer == null) {
            LogUtil.e("qx_hh", "getBanner: mBannerContainer = null ");
            return;
        }

        // Only the first call builds the view and adds it to the given container. Later calls,
        // even with another container, reload the existing view where it already sits, and its
        // events still go to the first call's listener.
        if (mBannerView == null) {
            if (mBannerView != null) {
                mBannerView.destroy();
            }
            LogUtil.i("qx_hh", "getBanner: start ");
            this.mBannerView = new UnifiedBannerView(mActivity, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadFailed();
                    }
                }

                @Override
                public void onADReceive() {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }

                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClosed() {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.onClosed();
                    }
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADLeftApplication() {
                }
            });
            // Clearing the container first leaves the banner as its only child.
            mBannerContainer.removeAllViews();
            mBannerContainer.addView(this.mBannerView);
        }

        // 设置广告轮播时间
        mBannerView.setRefresh(30);

        // 设置负反馈监听器
        this.mBannerView.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
                LogUtil.i("qx_hh", "onComplainSuccess");
            }
        });

        // Each call starts a new load after the refresh interval and feedback listener are set
        // again. Success, failure and closing are reported to the listener captured when the view
        // was built.
        this.mBannerView.loadAD();

    }

}
