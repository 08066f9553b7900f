/*
 * Base adapter for list and grid views that owns one item list. appendList adds items and clear
 * empties the list, and each then calls notifyDataSetChanged so the view refreshes. Subclasses
 * supply getView and read items through getItem or getList.
 */
package company.szkj.quickdraw.draw.high;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView 适配器基类，持有数据列表
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    protected Context mContext;
    private final List<T> mList = new ArrayList<>();

    public AdapterBase(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    /**
     * Returns the live list itself, so changing it directly needs a notifyDataSetChanged call
     * afterwards.
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * A null list adds nothing but still notifies.
     */
    public void appendList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }
}
