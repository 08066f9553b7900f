/*
 * Hosts a RecyclerView inside a classic pull-to-refresh frame and turns two gestures into
 * callbacks on OnRefreshListener. Pulling down from the top calls onPullDownToRefresh. Stopping at
 * the bottom of the list calls onPullUpToRefresh, but only when the mode allows it and the adapter
 * still has more data. The adapter given to setAdapter supplies both the mode and that has-more
 * flag. mIsRefreshMore blocks further load-more calls until comPleteRefresh clears it, so
 * setAdapter must be called before the list can settle at its bottom.
 */
package company.szkj.quickdraw.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.widget.recyclerview.PtrClassicRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PtrAdRecyclerView extends PtrClassicRefreshLayout {

    /**
     * Starts as BOTH, so an adapter that also reports BOTH makes setMode return early and leaves
     * the frame enabled.
     */
    private Mode mMode = Mode.BOTH;

    public enum Mode {

        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

        /**
         * Linear search over the constants; an int that matches none, such as 7, falls back to
         * PULL_FROM_START rather than failing.
         */
        static Mode mapIntToValue(final int modeInt) {
            for (Mode value : Mode.values()) {
                if (modeInt == value.getIntValue()) {
                    return value;
                }
            }

            return getDefault();
        }

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        private int mIntValue;

        Mode(int modeInt) {
            mIntValue = modeInt;
        }

        /**
         * True for every mode except DISABLED.
         */
        boolean permitsPullToRefresh() {
            return !(this == DISABLED);
        }

        /**
         * Returns true if this mode shows the Header Loading Layout.
         *
         * @return true if this mode shows the Header Loading Layout.
         */
        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        /**
         * Returns true if this mode shows the Footer Loading Layout.
         *
         * @return true if this mode shows the Footer Loading Layout.
         */
        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /**
         * The values work as two bits: PULL_FROM_START is 0x1, PULL_FROM_END is 0x2, and BOTH is
         * their OR, 0x3.
         */
        @IntRange(from = 0x0, to = 0x3)
        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Stays null until setAdapter runs; the bottom-of-list check in the scroll listener reads it.
     */
    private RecyclerViewAdAdapterBase mAdapter;

    private RecyclerView mRecyclerView;

    private RecyclerView.OnScrollListener onScrollListener;

    private OnRefreshListener onRefreshListener;

    public PtrAdRecyclerView(Context context) {
        super(context);
        init();
    }

    public PtrAdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors, so the inner RecyclerView is always the frame's content child
     * before any adapter is set.
     */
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
                // Uses the library's default test of whether the content can be pulled down, so a
                // pull-down refresh starts only when that test allows it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only on IDLE means a fling fires at most one load-more, when it comes
                // to rest, instead of on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) being false means nothing is left below, so the list
                    // sits at its bottom.
                    if ((mMode == Mode.BOTH || mMode == Mode.PULL_FROM_END) && !mIsRefreshMore && !recyclerView.canScrollVertically(1)) {
                        //已滑到底部，adapter 还有更多数据时触发上拉加载
                        if (mAdapter.isHasMore() && onRefreshListener != null) {
                            onRefreshListener.onPullUpToRefresh();
                            mIsRefreshMore = true;
                        }
                    }
                }


            }
        });
    }

    /**
     * True from a load-more callback until comPleteRefresh, which keeps repeated idle states at
     * the bottom from asking for the same page twice.
     */
    private boolean mIsRefreshMore;

    /**
     * Maps the mode onto the frame's enabled state: DISABLED and PULL_FROM_END turn pull-down off,
     * and PULL_FROM_START or BOTH turn it back on.
     */
    private void setMode(Mode mode) {
        if (mMode == mode) {
            return;
        }

        if (mode == Mode.DISABLED) {
            setEnabled(false);
        } else if (mode == Mode.PULL_FROM_END) {
            setEnabled(false);
        } else if (mode == Mode.PULL_FROM_START) {
            setEnabled(true);
        } else if (mode == Mode.BOTH) {
            // Going from PULL_FROM_START to BOTH needs no change, because the frame is already
            // enabled.
            if (mMode == Mode.PULL_FROM_END || mMode == Mode.DISABLED) {
                setEnabled(true);
            } else if (mMode == Mode.PULL_FROM_START) {
            }
        }
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    /**
     * Keeps the listener and attaches it to the inner RecyclerView.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Reads the adapter's mode before attaching it, so the frame's enabled state matches the
     * adapter's load-more row; a null adapter throws here.
     */
    public void setAdapter(RecyclerViewAdAdapterBase adapter) {
        this.mAdapter = adapter;
        setMode(adapter.getMode());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Ends the header refresh and re-arms load-more, so call it after a pull-down load or a
     * pull-up load finishes.
     */
    public void comPleteRefresh() {
        refreshComplete();
        mIsRefreshMore = false;
    }

    public RecyclerView getRefreshableView() {
        return mRecyclerView;
    }


    /**
     * onPullDownToRefresh comes from the frame's header gesture; onPullUpToRefresh comes from
     * reaching the bottom.
     */
    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }


}
