/*
 * Stacks every adapter item in a vertical column, with no view recycling and no scrolling of its
 * own.
 */
package com.vellatec.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把适配器的每一项依次加进这个纵向 LinearLayout，可放在 ScrollView 里
 */
public class NoScrollListView extends LinearLayout {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 清空后按适配器重新添加全部项
     */
    public void setAdapter(NoScrollListAdapter adapter) {
        // Old views are removed first, so a second call rebuilds the list rather than appending to
        // it. A null adapter just clears it.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }
}
