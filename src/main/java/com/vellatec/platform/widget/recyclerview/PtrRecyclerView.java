/*
 * Wraps a RecyclerView in the pull-down container and adds pull-up loading driven by the adapter.
 * setAdapter reads the adapter's mode: DISABLED turns pull-down off through setEnabled, and only
 * BOTH allows pull-up. When scrolling stops, the list cannot move down and the adapter reports
 * more data, onPullUpToRefresh fires once. mIsRefreshMore then blocks repeats until
 * comPleteRefresh.
 */
package com.vellatec.platform.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新 + 上拉加载的列表：内部持有一个 RecyclerView，下拉由容器处理，
 * 滑到底部停下且适配器 isHasMore 时回调 onPullUpToRefresh。
 */
public class PtrRecyclerView extends PtrClassicRefreshLayout {

    /**
     * Starts at BOTH, so for an adapter in BOTH mode setMode returns early and the container keeps
     * its enabled state.
     */
    private Mode mMode = Mode.BOTH;

    public enum Mode {

        DISABLED, PULL_FROM_START, BOTH;

        /**
         * 是否显示下拉头
         */
        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    private RecyclerViewAdapterBase<?> mAdapter;

    private RecyclerView mRecyclerView;

    private RecyclerView.OnScrollListener onScrollListener;

    private OnRefreshListener onRefreshListener;

    /**
     * Set when a pull-up load starts; only comPleteRefresh clears it.
     */
    private boolean mIsRefreshMore;

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRecyclerView = new RecyclerView(getContext());
        addView(mRecyclerView);
        setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onRefreshListener != null) onRefreshListener.onPullDownToRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Added directly and never removed, so it keeps working when setOnScrollListener swaps the
        // caller's listener.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false at the bottom, including when the content is
                    // shorter than the view.
                    if (mMode == Mode.BOTH && !mIsRefreshMore && !recyclerView.canScrollVertically(1)) {
                        //已滑到底部，adapter 还有更多数据时触发上拉加载
                        if (mAdapter != null && mAdapter.isHasMore() && onRefreshListener != null) {
                            mIsRefreshMore = true;
                            onRefreshListener.onPullUpToRefresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * DISABLED 关闭下拉，其余打开
     */
    private void setMode(Mode mode) {
        // Skips setEnabled when the mode is unchanged. E.g. going from BOTH to PULL_FROM_START
        // keeps the header enabled and only changes the stored mode, which turns pull-up off.
        if (mMode == mode) {
            return;
        }
        setEnabled(mode.showHeaderLoadingLayout());
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 给内部列表设置滚动监听（替换上一次设置的）
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        if (this.onScrollListener != null) {
            mRecyclerView.removeOnScrollListener(this.onScrollListener);
        }
        this.onScrollListener = onScrollListener;
        if (onScrollListener != null) {
            mRecyclerView.addOnScrollListener(onScrollListener);
        }
    }

    /**
     * 模式取自 adapter（需先 setMode）
     */
    public void setAdapter(RecyclerViewAdapterBase<?> adapter) {
        this.mAdapter = adapter;
        setMode(adapter.getMode());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 下拉或上拉加载结束后调用：收起下拉头并允许再次上拉加载
     */
    public void comPleteRefresh() {
        refreshComplete();
        mIsRefreshMore = false;
    }

    public RecyclerView getRefreshableView() {
        return mRecyclerView;
    }

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }
}
