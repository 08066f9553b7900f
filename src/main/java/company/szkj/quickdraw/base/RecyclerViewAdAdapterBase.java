/*
 * Base adapter that lays out positions in a fixed order: mHeaderCount headers, then the content
 * list, then mFooterCount footers, then a load-more row when the mode is PULL_FROM_END or BOTH.
 * Subclasses create and bind every view type except that load-more row, which the base inflates
 * itself and fills from mHasMore. For grid and staggered layouts, every non-content position spans
 * the full width. The list starts lazily as an empty ArrayList, and the mode must be set before
 * the RecyclerView asks for the item count.
 */
package company.szkj.quickdraw.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import company.szkj.quickdraw.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; header, content and footer codes all go to the
     * subclass's onCreateContentViewHolder.
     */
    protected static final int ITEM_TYPE_HEADER = 0;
    protected static final int ITEM_TYPE_CONTENT = 1;
    protected static final int ITEM_TYPE_FOOTER = 2;
    protected static final int ITEM_TYPE_LOAD_MORE = 3;

    protected Context mContext;
    /**
     * May stay null until a list is set or a mutator creates one; getListCount treats null as zero
     * items.
     */
    protected List<Object> mList;
    protected LayoutInflater mLayoutInflater;
    protected Resources resources;
    protected DisplayMetrics displayMetrics;

    protected int mHeaderCount;
    protected int mFooterCount;
    /**
     * Read by the pull-to-refresh view to decide whether to ask for more, and by onBindViewHolder
     * to pick the load-more row's text.
     */
    protected boolean mHasMore;


    public RecyclerViewAdAdapterBase(Context context) {
        mContext = context;
        initViewUtils();
    }

    /**
     * The given list is held by reference, so later changes made by the caller show up in the
     * adapter.
     */
    public RecyclerViewAdAdapterBase(Context context, List<Object> list) {
        mContext = context;
        mList = list;
        initViewUtils();
    }

    private void initViewUtils() {
        mLayoutInflater = LayoutInflater.from(mContext);
        resources = mContext.getResources();
        displayMetrics = resources.getDisplayMetrics();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Creates and keeps an empty list on first access, so callers can add to the result directly.
     */
    public List<Object> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    /**
     * Accepts null; the count then drops to zero until a list is created again.
     */
    public void setList(List<Object> list) {
        this.mList = list;
    }

    public void appendList(List list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(list);
    }

    public void append(Object object) {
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

    public int getFooterCount() {
        return mFooterCount;
    }

    public void setFooterCount(int footerCount) {
        mFooterCount = footerCount;
    }

    /**
     * Must be set to a non-null mode before getItemCount runs, because switching on a null enum
     * throws NullPointerException.
     */
    public void setMode(PtrAdRecyclerView.Mode mMode) {
        this.mMode = mMode;
    }

    public PtrAdRecyclerView.Mode getMode() {
        return mMode;
    }

    private PtrAdRecyclerView.Mode mMode;

    @Override
    public int getItemViewType(int position) {
        // Example with 1 header, 3 items and 1 footer: position 0 is a header, 1 to 3 are content,
        // 4 is a footer, and 5 or higher is load-more.
        if (position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (position >= mHeaderCount && position < mHeaderCount + getListCount()) {
            return ITEM_TYPE_CONTENT;
        } else if (position >= mHeaderCount + getListCount() && position < mHeaderCount + getListCount() + mFooterCount) {
            return ITEM_TYPE_FOOTER;
        } else {
            return ITEM_TYPE_LOAD_MORE;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the load-more row in PULL_FROM_END or BOTH mode; for 1 header, 3
        // items, 1 footer and BOTH, the total is 3+1+1+1 = 6.
        int itemCount = getListCount();
        switch (mMode) {
            case PULL_FROM_END:
            case BOTH:
                itemCount += 1;
                break;
            default:
                break;
        }
        return itemCount + mFooterCount + mHeaderCount;
    }

    /**
     * Indexes mList directly without subtracting mHeaderCount, so callers must pass a list index,
     * not an adapter position.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    public int getListCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams manager = (StaggeredGridLayoutManager.LayoutParams) params;

            int holderPosition = holder.getLayoutPosition();
            // Everything before the first content item, or after the last one, spans all columns;
            // with 1 header and 3 items that is position 0 and positions 4 and up.
            if (holderPosition < mHeaderCount || (holderPosition > mHeaderCount + getListCount() - 1)) {
                //头部或底部
                manager.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // The lookup is installed only if a GridLayoutManager is already set when the adapter
            // attaches, so set the layout manager before the adapter.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < mHeaderCount) {
                        //头部占用整个宽度
                        return gridManager.getSpanCount();
                    } else if (position > mHeaderCount + getListCount() - 1) {
                        //底部占用整个宽度
                        return gridManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_LOAD_MORE:
                // Only the load-more row is built here; header and footer types go to the subclass
                // along with content.
                viewHolder = new LoadMoreViewHolder(getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, parent, false));
                break;
            default:
                viewHolder = onCreateContentViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // The text is chosen at bind time, so after setHasMore the row keeps its old text
            // until it is bound again.
            if (mHasMore) {
                loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreViewHolder.messageTextView.setText("正在加载...");
            } else {
                loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                loadMoreViewHolder.messageTextView.setText("已经全部加载完毕");
            }
        } else {
            onBindContentViewHolder(holder, position);
        }
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    /**
     * Also receives header and footer view types, not only ITEM_TYPE_CONTENT.
     */
    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * The position passed in is the adapter position, header rows included.
     */
    public abstract void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);


    /**
     * Holds the message text and spinner of the load-more footer layout, looked up once when the
     * holder is created.
     */
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView messageTextView;
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            messageTextView = itemView.findViewById(R.id.footer_to_refresh_tv_msg);
            progressBar = itemView.findViewById(R.id.footer_to_refresh_pb_loading);
        }
    }
}
