/*
 * RecyclerView adapter base that mixes native express ad views into the data list mList and routes
 * binding by item type. refreshAd requests AD_COUNT ads with this adapter as listener, and
 * onADLoaded inserts each returned view at FIRST_AD_POSITION + ITEMS_PER_AD * i, then refreshes
 * the whole list. getItemViewType tells ads from data by whether the element is a
 * NativeExpressADView. onBindContentViewHolder moves an ad view into a recycled container, while
 * subclasses create and bind data rows through the two abstract methods. mAdViewPositionMap
 * records the last position at which each ad was inserted or bound, and the remaining listener
 * callbacks only log.
 */
package company.szkj.quickdraw.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.SystemConst;

import java.util.HashMap;
import java.util.List;

public abstract class BaseHasAdAdapter extends RecyclerViewAdAdapterBase implements IConstant, NativeExpressAD.NativeExpressADListener {
    protected static final int TYPE_DATA = 0;   // 数据类型
    protected static final int TYPE_AD = 1;     // 广告类型

    //加载出广告位置的集合
    public HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();

    //第一个广告条出现的位置，以0为基位
    public static int FIRST_AD_POSITION = 5;
    //之后的广告出现的间隔条数
    public static int ITEMS_PER_AD = 10;
    //广告个数
    public static final int AD_COUNT = 5;

    /**
     * Built in the constructor around the activity passed in.
     */
    protected CommonBusiness commonBusiness;

    protected Activity mActivity;
    protected NativeExpressAD mADManager;
    public List<NativeExpressADView> mAdViewList;

    public BaseHasAdAdapter(Activity context) {
        super(context);
        mActivity = context;
        commonBusiness = new CommonBusiness(mActivity);
    }

    /**
     * 广告添加到指定位置
     */
    public void addADViewToPosition(int position, NativeExpressADView adView) {
        // Inserts only before an existing element: a position equal to mList.size() is refused, so
        // an ad can never be appended after the last data item.
        if (position >= 0 && position < mList.size() && adView != null) {
            mList.add(position, adView);
        }
    }

    /**
     * 广告移除指定位置
     */
    public void removeADView(int position, NativeExpressADView adView) {
        // position must be a valid index into mList, since the list's own bounds check is the only
        // one; the notifications follow the removal so the RecyclerView sees the new size.
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, mList.size() - 1);
    }

    /**
     * Positions outside the list return TYPE_AD + 2, that is 3, which is neither constant;
     * onCreateContentViewHolder hands any non-TYPE_AD value to onCreateDataViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getList().size()) {
            return TYPE_AD + 2;
        }
        return (getList().get(position) instanceof NativeExpressADView) ? TYPE_AD : TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Ad rows get a plain container layout; the ad view itself is attached later, at bind
        // time.
        if (viewType == TYPE_AD) {
            return new CustomAdViewHolder(getLayoutInflater().inflate(R.layout.gdt_item_express_ad, parent, false));
        } else {
            return onCreateDataViewHolder(parent, viewType);
        }
    }

    /**
     * The type is worked out again from the element, and the cast below relies on
     * onCreateContentViewHolder having built a CustomAdViewHolder for every TYPE_AD row.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (TYPE_AD == getItemViewType(position)) {
            CustomAdViewHolder viewHolder = (CustomAdViewHolder) holder;

            // 1、广告数据对象
            NativeExpressADView adView = (NativeExpressADView) mList.get(position);

            // 2、广告位置
            mAdViewPositionMap.put(adView, position); // 把每个广告在列表中位置记录下来

            // 3、重绘View判断
            if (viewHolder.container.getChildCount() > 0
                    && viewHolder.container.getChildAt(0) == adView) {
                // The container already shows this exact ad, so detaching and rendering it again
                // on every rebind is skipped.
                return;
            }

            // 4、设置View
            if (viewHolder.container.getChildCount() > 0) {
                // Clears whatever ad the recycled holder showed before, so one container never
                // holds two ads.
                viewHolder.container.removeAllViews();
            }
            // A view can have only one parent, and addView throws IllegalStateException for a view
            // still attached elsewhere, such as an ad moved from another holder, so it is detached
            // first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            viewHolder.container.addView(adView);
            // Rendering follows attachment, so each ad renders again whenever it lands in a new
            // container.
            adView.render(); // 渲染广告
        } else {
            onBindDataViewHolder(holder, position);
        }
    }

    // for ad view
    protected class CustomAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the express_ad_container found in the inflated ad layout; the ad view is swapped
         * into it during binding.
         */
        public ViewGroup container;

        public CustomAdViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Called for every view type other than TYPE_AD, including the 3 returned for out-of-range
     * positions.
     */
    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 设置图片的高度
     */
    public void setImageViewLayoutParams(ImageView iv_pic) {
        // Full display width less 10 dp of margin on each side; for example, at 1080 px wide and
        // density 3 this is 1080 - 30 * 2 = 1020 px.
        int screenWidth = displayMetrics.widthPixels - SizeUtils.dp2px(mActivity, 10) * 2;
        //根据手机的分辨率和广告图片的宽高比例定义图片的高度
        double imgHeight = screenWidth / IMAGE_RATIO;
        // Writes the height straight into the existing layout params, so iv_pic must already have
        // params from inflation; the size applies on the next layout pass.
        iv_pic.getLayoutParams().height = (int) imgHeight;
        iv_pic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        LogUtil.e("qx_hh", imgHeight + "");
    }

    /**
     * 刷新广告
     */
    public void refreshAd() {
        // With SystemConst.adIsOpen false nothing is requested, so no ads are ever inserted into
        // the list.
        if (SystemConst.adIsOpen) {
            ADSize adSize = new ADSize(200, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
            // Each call builds a new manager with this adapter as the listener, so results arrive
            // at onADLoaded or onNoAD.
            mADManager = new NativeExpressAD(mActivity, adSize, "YOUR_AD_POS_ID", this);

            // Video ads autoplay only on Wi-Fi and start muted.
            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI下自动播放视频广告
                    .setAutoPlayMuted(true) // 静音播放
                    .build();
            mADManager.setVideoOption(videoOption);

            // 拉取广告
            mADManager.loadAD(AD_COUNT);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        // A failed request only logs its code and message; the list is left as it was.
        LogUtil.i("AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogUtil.i("qx_hh", "onADLoaded: " + adList.size());
        // Replaces any earlier list of ad views with the latest batch.
        mAdViewList = adList;

        for (int i = 0; i < mAdViewList.size(); i++) {
            // Indices count in the list as it grows: with 30 data items, the first ad goes in at
            // 5, then size 31 lets the second go in at 15, leaving 9 data rows between ads. Both
            // spacing fields are static and not final, so a change to them affects every adapter.
            int curIndex = FIRST_AD_POSITION + ITEMS_PER_AD * i;
            // Ads whose target index lies beyond the current list are dropped from this batch
            // rather than queued.
            if (curIndex < getList().size()) {
                NativeExpressADView nativeExpressADView = mAdViewList.get(i);
                GDTLogger.i("ad load[" + i + "]: " + getAdInfo(nativeExpressADView));
                // Pattern type 2 is the type the code marks as video, and only those ads get the
                // video lifecycle listener.
                if (nativeExpressADView.getBoundData().getAdPatternType() == 2) { // 视频广告
                    nativeExpressADView.setMediaListener(mediaListener);
                }
                // Records the intended index before insertion; onBindContentViewHolder later
                // overwrites it with the position actually bound.
                mAdViewPositionMap.put(mAdViewList.get(i), curIndex); // 把每个广告在列表中位置记录下来
                addADViewToPosition(curIndex, mAdViewList.get(i));
            }
        }
        // A full refresh is used because each insertion shifts every later position.
        notifyDataSetChanged();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        LogUtil.i("qx_hh", "onADLeftApplication");
    }

    /**
     * Builds a one-line description of the ad's bound data for the load log, adding video details
     * for pattern type 2; it returns null when no data is bound.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",");
            infoBuilder.append("desc:").append(adData.getDesc()).append(",");
            infoBuilder.append("patternType:").append(adData.getAdPatternType());
            if (adData.getAdPatternType() == 2) { // 视频广告
                infoBuilder.append(", video info: ").append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            return infoBuilder.toString();
        }
        return null;
    }

    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        // Reports state, duration and playback position, or null when the ad has no video player.
        if (videoPlayer != null) {
            return "state:" + videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration()
                    + ",position:" + videoPlayer.getCurrentPosition();
        }
        return null;
    }

    /**
     * Logs each stage of a video ad's playback; it is attached only to video ads in onADLoaded and
     * does not alter the list.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoCached");
        }

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoInit: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
            LogUtil.i("qx_hh", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoStart: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoPause: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoComplete: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            LogUtil.i("qx_hh", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            LogUtil.i("qx_hh", "onVideoPageClose");
        }
    };
}
