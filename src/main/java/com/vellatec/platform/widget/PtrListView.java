/*
 * Wraps a ListView in the pull-down container and adds a pull-up trigger. The PtrHandler forwards
 * a pull-down to the listener. In BOTH mode only, the scroll listener fires onPullUpToRefresh once
 * the list comes to rest unable to scroll further down. mIsRefreshMore blocks repeat triggers
 * until comPleteRefresh clears it, so the caller must call comPleteRefresh after each load.
 * setMode adds or removes the footer, and setHasMore updates its spinner and text.
 */
package com.vellatec.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellatec.platform.R;
import com.vellatec.platform.widget.recyclerview.PtrClassicRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新 + 上拉加载的 ListView：上拉模式下滑到底部停下时回调 onPullUpToRefresh，
 * setHasMore 只决定底部显示"正在加载..."或"已经全部加载完毕"。
 */
public class PtrListView extends PtrClassicRefreshLayout {

    public enum Mode {
        PULL_FROM_START, BOTH;

        /**
         * Only BOTH gets the footer and the pull-up trigger.
         */
        boolean showFooterLoadingLayout() {
            return this == BOTH;
        }
    }

    /**
     * The default mode has no footer, so setMode(BOTH) is needed before pull-up loading works.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private ListView mListView;
    private View mFooterView;
    private TextView mFooterMessage;
    private ProgressBar mFooterProgress;
    private boolean mHasMore;
    /**
     * Set when a pull-up load starts and cleared only in comPleteRefresh.
     */
    private boolean mIsRefreshMore;
    private OnRefreshListener onRefreshListener;

    public PtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mListView = new ListView(getContext());
        addView(mListView);
        // Inflated against the list to get layout params but not attached; setMode decides whether
        // it is added.
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.platform_pull_to_refresh_footer, mListView, false);
        mFooterMessage = mFooterView.findViewById(R.id.platform_footer_tv_msg);
        mFooterProgress = mFooterView.findViewById(R.id.platform_footer_pb_loading);
        // Applies the initial false mHasMore, so the footer starts with the spinner hidden and the
        // all-loaded text.
        refreshFooter();

        setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onRefreshListener != null) onRefreshListener.onPullDownToRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // canScrollVertically(1) is false once the list cannot move down any further,
                // including when the content is shorter than the view.
                if (scrollState == SCROLL_STATE_IDLE && mMode.showFooterLoadingLayout() && !mIsRefreshMore
                        && !view.canScrollVertically(1)) {
                    //已滑到底部，触发上拉加载
                    if (onRefreshListener != null) {
                        // The flag is set only when a listener exists, so a listener added later
                        // can still trigger on the next idle at the bottom.
                        mIsRefreshMore = true;
                        onRefreshListener.onPullUpToRefresh();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setMode(Mode mode) {
        mMode = mode;
        // Removing first keeps repeated calls from adding the footer twice. The false argument
        // makes the footer non-selectable.
        mListView.removeFooterView(mFooterView);
        if (mode.showFooterLoadingLayout()) {
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        refreshFooter();
    }

    private void refreshFooter() {
        if (mHasMore) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterMessage.setText("正在加载...");
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterMessage.setText("已经全部加载完毕");
        }
    }

    /**
     * 下拉或上拉加载结束后调用：收起下拉头并允许再次上拉加载
     */
    public void comPleteRefresh() {
        refreshComplete();
        mIsRefreshMore = false;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }
}
