/*
 * Base adapter that lays out positions as header rows, then content rows, then one load-more row
 * in BOTH mode only. The position ranges come from mHeaderCount and the list size.
 * getItemViewType, getItemCount, the grid span lookup and the staggered full-span check all use
 * the same boundaries. The base creates and binds the load-more row from mHasMore, and every other
 * type goes to the subclass. The list mutators create the list lazily and do not notify the
 * adapter, so callers call the notify methods themselves.
 */
package com.vellatec.platform.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vellatec.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：依次为头部、内容，模式为 BOTH 时最后多一行"加载更多"。
 * 头部 viewType 为 0，与内容一起交给 onCreateContentViewHolder 创建；加载更多行在这里创建。
 */
public abstract class RecyclerViewAdapterBase<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int ITEM_TYPE_HEADER = 0;
    protected static final int ITEM_TYPE_CONTENT = 1;
    /**
     * onCreateViewHolder intercepts this value, so a subclass view type equal to 3 would get the
     * load-more row.
     */
    protected static final int ITEM_TYPE_LOAD_MORE = 3;

    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mLayoutInflater;

    /**
     * Number of leading header positions; the subclass must bind headers for every position below
     * it.
     */
    protected int mHeaderCount;
    protected boolean mHasMore;

    /**
     * Null until setMode is called; PtrRecyclerView reads it in setAdapter.
     */
    private PtrRecyclerView.Mode mMode;

    public RecyclerViewAdapterBase(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public List<T> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    public void appendList(List<T> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Items go after the existing ones; the adapter is not notified.
        mList.addAll(list);
    }

    public void append(T object) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(object);
    }

    public void clear() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public void setHeaderCount(int headerCount) {
        mHeaderCount = headerCount;
    }

    public int getHeaderCount() {
        return mHeaderCount;
    }

    public void setMode(PtrRecyclerView.Mode mMode) {
        this.mMode = mMode;
    }

    public PtrRecyclerView.Mode getMode() {
        return mMode;
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with 2 headers and 5 items, positions 0-1 are headers, 2-6 are content and 7 is
        // load-more.
        if (position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (position < mHeaderCount + getListCount()) {
            return ITEM_TYPE_CONTENT;
        } else {
            // Every position past the content is load-more. Outside BOTH mode no such position
            // exists, because getItemCount adds no row.
            return ITEM_TYPE_LOAD_MORE;
        }
    }

    /**
     * 需先 setMode
     */
    @Override
    public int getItemCount() {
        int itemCount = getListCount();
        // Only BOTH adds the load-more row; e.g. 2 headers and 5 items give 8 in BOTH and 7
        // otherwise.
        switch (mMode) {
            case BOTH:
                itemCount += 1;
                break;
            default:
                break;
        }
        return itemCount + mHeaderCount;
    }

    /**
     * position 为列表数据下标（不含头部）
     */
    public T getItem(int position) {
        // Callers subtract mHeaderCount from the adapter position first, e.g. adapter position 3
        // with 2 headers is item 1.
        return mList.get(position);
    }

    public int getListCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams) params;
            int holderPosition = holder.getLayoutPosition();
            // Positions past the last content index, mHeaderCount + size - 1, belong to the
            // load-more row; e.g. 2 headers and 5 items make positions 0, 1 and 7 full span.
            if (holderPosition < mHeaderCount || (holderPosition > mHeaderCount + getListCount() - 1)) {
                //头部或底部占满一行
                staggeredParams.setFullSpan(true);
            }
        }
    }

    /**
     * 网格布局时头部、底部占满一行；需在设置 adapter 前设置 LayoutManager
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Headers and the load-more row take all spans and each content item takes one. E.g.
            // with 3 spans, 2 headers and 5 items, positions 0, 1 and 7 get 3.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < mHeaderCount) {
                        return gridManager.getSpanCount();
                    } else if (position > mHeaderCount + getListCount() - 1) {
                        return gridManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            // Uses the same footer layout and view ids as PtrListView.
            return new LoadMoreViewHolder(getLayoutInflater().inflate(R.layout.platform_pull_to_refresh_footer, parent, false));
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // mHasMore is read at bind time, so after setHasMore the row changes only when it is
            // rebound, e.g. after a notify call.
            if (mHasMore) {
                loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreViewHolder.messageTextView.setText("正在加载...");
            } else {
                loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                loadMoreViewHolder.messageTextView.setText("已经全部加载完毕");
            }
        } else {
            // Headers and content are both bound by the subclass with the raw adapter position.
            onBindContentViewHolder(holder, position);
        }
    }

    /**
     * PtrRecyclerView checks this before each pull-up, so false stops further load requests.
     */
    public boolean isHasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * position 为适配器位置（含头部）
     */
    public abstract void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageTextView;
        private final ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            messageTextView = itemView.findViewById(R.id.platform_footer_tv_msg);
            progressBar = itemView.findViewById(R.id.platform_footer_pb_loading);
        }
    }
}
