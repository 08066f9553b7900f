/*
 * Base for ListView adapters that keeps a data list plus resources, an inflater and a
 * CommonBusiness taken from the activity, and hands row building to the subclass's two-argument
 * getView. getItemViewType reports the empty type only for position 0 when the list is empty,
 * otherwise the normal type. getView intercepts the insert-data type while ads are on and returns
 * one cached white layout for it. notifyDataSetChanged also forwards to an optional
 * OnDataSetChanged listener.
 */
package company.szkj.quickdraw.mine;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.SystemConst;

import java.util.ArrayList;

public abstract class ABaseAdapter<T> extends BaseAdapter implements IConstant {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    protected ArrayList<T> dataList;
    protected ABaseActivity mActivity;
    protected Resources resources;
    protected DisplayMetrics displayMetrics;
    protected LayoutInflater inflater;
    public CommonBusiness commonBusiness;

    public ABaseAdapter(ABaseActivity activity, ArrayList<T> mDataList) {
        dataList = mDataList;
        this.mActivity = activity;
        resources = activity.getResources();
        displayMetrics = resources.getDisplayMetrics();
        inflater = LayoutInflater.from(activity);
        commonBusiness = new CommonBusiness(activity);
    }

    /**
     * 空数据视图的items类型
     */
    public static final int VIEW_TYPE_EMPTY = 1;

    /**
     * 普通视图的items类型
     */
    public static final int VIEW_TYPE_NORMAL = 0;

    /**
     * 头部和底部向中间插入数据
     */
    public static final int VIEW_TYPE_INSERT_DATA = 2;


    /**
     * One layout shared by every insert-data position; it is created lazily on first use and then
     * reused.
     */
    private LinearLayout mEmptyLayout;

    @Override
    public final int getViewTypeCount() {
        // The count has to cover every type value 0 to 2, because ListView requires
        // getItemViewType to return values below getViewTypeCount.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0 && dataList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }

        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (dataList != null && dataList.size() > position) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);


        if (viewType == VIEW_TYPE_INSERT_DATA) {//插入底部数据

            if (SystemConst.adIsOpen) {

                if (mEmptyLayout == null) {
                    mEmptyLayout = new LinearLayout(mActivity);
                    mEmptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                    mEmptyLayout.setOrientation(LinearLayout.VERTICAL);
                    mEmptyLayout.setBackgroundColor(resources.getColor(R.color.white));
                }

                return mEmptyLayout;
            }
        }

        // Every other case goes to the subclass, including insert-data positions while ads are
        // off.
        return getView(position, convertView);
    }

    public abstract View getView(int position, View convertView);

    protected OnDataSetChanged mOnDataSetChanged;

    public interface OnDataSetChanged {
        void notifyDataSetChanged();
    }

    public void setOnDataSetChanged(OnDataSetChanged mOnDataSetChanged) {
        this.mOnDataSetChanged = mOnDataSetChanged;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The listener runs after the adapter's registered observers have been notified.
        if (mOnDataSetChanged != null) {
            mOnDataSetChanged.notifyDataSetChanged();
        }
    }
}
