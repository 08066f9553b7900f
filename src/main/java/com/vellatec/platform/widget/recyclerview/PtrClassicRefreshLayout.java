/*
 * Sets up the pull-to-refresh frame with the library's classic header, which serves both as the
 * header view and as a UI handler that receives pull progress.
 */
package com.vellatec.platform.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新容器：ultra-ptr 的 PtrFrameLayout 加经典下拉头
 */
public class PtrClassicRefreshLayout extends PtrFrameLayout {

    public PtrClassicRefreshLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
        // Resistance 1.7 makes the header move less than the finger. Releasing past 1.2 times the
        // header height triggers a refresh.
        setResistance(1.7f);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(600);
        setKeepHeaderWhenRefresh(true);
        // False means a refresh starts on release, not as soon as the threshold is passed.
        setPullToRefresh(false);
        // 横向滑动（如内部的 ViewPager）时不触发下拉
        disableWhenHorizontalMove(true);
    }
}
