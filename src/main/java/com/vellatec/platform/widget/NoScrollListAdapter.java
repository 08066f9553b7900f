/*
 * Supplies item views for NoScrollListView, which asks for one view per position from zero to
 * getCount minus one. A null list counts as empty.
 */
package com.vellatec.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * NoScrollListView 的适配器：每个位置由 getView(position) 生成一个视图
 */
public abstract class NoScrollListAdapter {
    protected Context mContext;
    protected List<?> mList;
    private final LayoutInflater mLayoutInflater;

    public NoScrollListAdapter(Context context, List<?> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public Object getItem(int position) {
        // Indexes the list directly, so a null list or an out-of-range position throws.
        return mList.get(position);
    }

    public abstract View getView(int position);
}
