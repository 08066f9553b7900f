/*
 * Pages the excellent, shown drawings of one category, newest first and six per page, into a
 * two-column staggered grid. The category comes through newInstance and setType, and is saved and
 * restored with the instance state because the arguments bundle is left empty. The first page
 * loads as the view is built, behind a loading view. Pull-down reloads the first page. Pull-up
 * loads the next page only for a logged-in VIP user; other users have paging stopped and are sent
 * to login or to PayToVipActivity.
 */
package company.szkj.quickdraw.classification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.entity.DrawInfo;

import java.util.List;

public class ClassficationFragment extends BaseFragment implements PtrAdRecyclerView.OnRefreshListener {
    /**
     * Bundle key under which the category survives recreation.
     */
    private static final String CLASSFICATION_TYPE = "CLASSFICATION_TYPE";
    private ClassficationDrawAdapter mAdapter;

    public PtrAdRecyclerView mPtrRecyclerView;
    private boolean mIsSkip = false;
    private int mSkip = 0;
    /**
     * Stays 0, and the query filters on 0, unless setType or a saved state sets it.
     */
    private int classficationType = 0;
    private int pageSize = 6;

    public void setType(int type) {
        this.classficationType = type;
    }

    /**
     * The type is held in a field and not in the bundle, so after the framework recreates the
     * fragment only the saved-state restore below brings it back.
     */
    public static ClassficationFragment newInstance(int type) {
        Bundle args = new Bundle();
        ClassficationFragment fragment = new ClassficationFragment();
        fragment.setType(type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initSavedInstanceStateData(Bundle savedInstanceState) {
        super.initSavedInstanceStateData(savedInstanceState);
        LogUtil.e("ClassficationFragment", "ClassficationFragment initSavedInstanceStateData");
        // Without a saved bundle the value from setType is kept.
        if (savedInstanceState != null) {
            classficationType = savedInstanceState.getInt(CLASSFICATION_TYPE, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.e("ClassficationFragment", "ClassficationFragment onSaveInstanceState");
        outState.putInt(CLASSFICATION_TYPE, classficationType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initContentView(View view) {
        mPtrRecyclerView = view.findViewById(R.id.ptrClassficationRecyclerView);
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new ClassficationDrawAdapter(mActivity);
        // Both pull directions are handled by this fragment through onPullDownToRefresh and
        // onPullUpToRefresh.
        mAdapter.setMode(PtrAdRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
        enableImageLoaderLimit(mActivity, mPtrRecyclerView);
        initLoadingView(view);
        // The loading view stays until the first query callback calls showContent.
        showLoading(mPtrRecyclerView);
        getList();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_classfication_recyclerview_layout;
    }

    private void getList() {
        BmobQuery<DrawInfo> query = new BmobQuery<DrawInfo>();
        query.addWhereEqualTo("isShow", 1);
        query.addWhereEqualTo("classificationType", classficationType);
        query.addWhereEqualTo("isExcellent", 1);
        // Newest first, filtered to the category and to drawings marked both shown and excellent.
        query.order("-createdAt");
        query.setLimit(pageSize);
        if (mIsSkip) {
            // The offset applies only to pull-up loads.
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<DrawInfo>() {
            @Override
            public void done(List<DrawInfo> object, BmobException e) {
                // Both run on every outcome, so neither the indicator nor the loading view stays
                // up after a failure.
                mPtrRecyclerView.comPleteRefresh();
                showContent(mPtrRecyclerView);
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // An empty first page empties the list.
                    if (object != null && object.size() > 0) {
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }
                        // Fewer than 6 rows ends paging; exactly 6 keeps it open until a later
                        // page comes back empty.
                        if (object.size() < pageSize) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }
                        mAdapter.appendList(object);
                        // E.g. after two full pages the adapter holds 12, so the next pull-up
                        // skips 12.
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                        if (!mIsSkip) {
                            mAdapter.refreshAd();
                        }
                    } else {
                        if (!mIsSkip) {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        mAdapter.setHasMore(false);
                    }
                } else {
                    // A failed query stops further paging but keeps the items already shown.
                    mAdapter.setHasMore(false);
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        // Resets the offset flag so the first page replaces the list, and mSkip is then recomputed
        // from the new count.
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        // Without a login, paging stops and a login prompt opens.
        if (ApplicationLL.instance.getLoginUser() == null) {
            mPtrRecyclerView.comPleteRefresh();
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            userSystemUtils.needLogin(mActivity);
        } else if (userSystemUtils.checkIsVip()) {
            mIsSkip = true;
            getList();
        } else {
            // A logged-in non-VIP user has paging stopped, sees the VIP toast and is taken to
            // PayToVipActivity.
            mPtrRecyclerView.comPleteRefresh();
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            AlertUtil.showLong(mActivity, resources.getString(R.string.vip_open_top0));
            mActivity.startActivity(new Intent(mActivity, PayToVipActivity.class));
        }
    }
}
