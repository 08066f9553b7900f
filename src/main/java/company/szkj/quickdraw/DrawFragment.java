/*
 * Shows a two-column staggered grid of shared drawings, loaded from a BmobQuery backend six at a
 * time. Pull-down reloads from the first row and pull-up appends the next page. Both gestures go
 * through getList, where mIsSkip and mSkip decide between replacing and appending. Pull-up only
 * proceeds for a logged-in VIP user. An EventBus subscription copies praise counts from posted
 * draw events onto matching items already in the list.
 */
package company.szkj.quickdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.base.EventMessageInfo;
import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.entity.DrawInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DrawFragment extends BaseFragment implements PtrAdRecyclerView.OnRefreshListener {
    /**
     * When true, getList skips mSkip rows and appends the page; when false it loads the first page
     * and replaces the adapter contents.
     */
    private boolean mIsSkip = false;
    /**
     * Offset of the next page, reset after each non-empty page to the adapter's item count, e.g. 6
     * after the first page and 12 after the second.
     */
    private int mSkip = 0;
    /**
     * Query filter: 0 or 1 matches isExcellent exactly, while any value above 1 requires both
     * isExcellent and specialType to be 1.
     */
    private int isExcellent = 0;
    /**
     * Rows per request; a page shorter than this is taken as the last one.
     */
    private int pageSize = 6;

    public void setExcellent(int isExcellent) {
        this.isExcellent = isExcellent;
    }

    /**
     * The flag is stored on the field through setExcellent; the arguments Bundle is left empty.
     */
    public static DrawFragment newInstance(int isExcellent) {
        Bundle args = new Bundle();
        DrawFragment fragment = new DrawFragment();
        fragment.setExcellent(isExcellent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_look_recyclerview_layout;
    }

    public PtrAdRecyclerView mPtrRecyclerView;
    private DrawAdapter mAdapter;

    @Override
    public void initContentView(View v) {
        mPtrRecyclerView = v.findViewById(R.id.ptrRecyclerView);
        // Two columns laid out vertically, so cards of different heights pack into staggered
        // columns.
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mAdapter = new DrawAdapter(mActivity);
        // BOTH turns on pull-down and pull-up, which arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        mAdapter.setMode(PtrAdRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
        enableImageLoaderLimit(mActivity, mPtrRecyclerView);

        initLoadingView(v);
        // The loading view shown here is swapped for the list by showContent in the query
        // callback, whether the query succeeds or fails.
        showLoading(mPtrRecyclerView);
        // Registration happens before the first load so events arriving while it runs are not
        // missed; onDestroy undoes it.
        EventBus.getDefault().register(this);
        getList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only EVENT_TYPE_DRAW events carrying a makeId. The first list item whose objectId
     * equals makeId takes its praise from the event's DrawInfo, and the loop stops there. An event
     * object that is not a DrawInfo leaves the item unchanged.
     */
    @Subscribe
    public void onEvent(EventMessageInfo messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if (messageEvent.type == EventMessageInfo.EVENT_TYPE_DRAW) {
            for (int i = 0; i < mAdapter.getList().size(); i++) {
                DrawInfo drawInfo = (DrawInfo) mAdapter.getList().get(i);
                if (drawInfo == null) {
                    continue;
                }
                if (messageEvent.makeId != null && messageEvent.makeId.equals(drawInfo.getObjectId())) {
                    //更新视图的数据
                    if (messageEvent.object != null && (messageEvent.object instanceof DrawInfo)) {
                        drawInfo.praise = ((DrawInfo) messageEvent.object).praise;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Builds isShow = 1 AND the excellence filter AND (classificationType missing OR
     * classificationType = 0), newest createdAt first, at most pageSize rows.
     */
    private void getList() {
        BmobQuery bmobQuery = new BmobQuery<DrawInfo>();

        bmobQuery.addWhereEqualTo("isShow", 1);
        // Example: newInstance(2) needs isExcellent = 1 and specialType = 1; newInstance(0) only
        // needs isExcellent = 0.
        if (isExcellent > 1) {
            bmobQuery.addWhereEqualTo("isExcellent", 1);
            bmobQuery.addWhereEqualTo("specialType", 1);
        } else {
            bmobQuery.addWhereEqualTo("isExcellent", isExcellent);
        }

        BmobQuery bmobQuery2 = new BmobQuery<DrawInfo>();
        // Rows that never received a classificationType are treated like type 0, hence the OR of
        // the two subqueries.
        bmobQuery2.addWhereDoesNotExists("classificationType");
        BmobQuery bmobQuery2_0 = new BmobQuery<DrawInfo>();
        bmobQuery2_0.addWhereEqualTo("classificationType", 0);

        List<BmobQuery<DrawInfo>> or = new ArrayList<>();
        or.add(bmobQuery2);
        or.add(bmobQuery2_0);

        BmobQuery or_query = new BmobQuery<DrawInfo>().or(or);


        List<BmobQuery<DrawInfo>> and = new ArrayList<>();
        and.add(bmobQuery);
        and.add(or_query);

        BmobQuery<DrawInfo> query = new BmobQuery<DrawInfo>();
        query.and(and);

        query.setLimit(pageSize);
        query.order("-createdAt");
        // The offset is applied only for pull-up, so pull-down always starts at row 0.
        if (mIsSkip) {
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<DrawInfo>() {
            // Runs for success and failure alike; the refresh indicator is stopped first in both
            // cases.
            @Override
            public void done(List<DrawInfo> list, BmobException e) {
                mPtrRecyclerView.comPleteRefresh();
                showContent(mPtrRecyclerView);
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + list.size() + "条数据。");
                    if (list != null && list.size() > 0) {
                        // Only a first-page load clears the old items; an empty first page reaches
                        // the else branch and leaves the current items on screen.
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }
                        // Example: 4 rows against a pageSize of 6 ends paging. Exactly 6 rows
                        // keeps it on, so the next call may come back empty and then turn it off
                        // below.
                        if (list.size() < pageSize) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }
                        mAdapter.appendList(list);
                        // The next offset equals the total number of items now held, so a later
                        // pull-up continues after the last loaded row.
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                        // Ads are refreshed only when the list was rebuilt from the first page.
                        if (!mIsSkip) {
                            mAdapter.refreshAd();
                        }
                    } else {
                        mAdapter.setHasMore(false);
                    }
                } else {
                    mAdapter.setHasMore(false);
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        // Returns to first-page mode so the next result replaces the list.
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        // Without a login, paging stops: the spinner ends, the load-more footer is turned off and
        // the login prompt opens.
        if (ApplicationLL.instance.getLoginUser() == null) {
            mPtrRecyclerView.comPleteRefresh();
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            userSystemUtils.needLogin(mActivity);
            return;
        }
        // A logged-in non-VIP user gets a toast and is sent to PayToVipActivity; only VIP users
        // reach the paged query.
        if(!userSystemUtils.checkIsVip()){
            mPtrRecyclerView.comPleteRefresh();
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            AlertUtil.showLong(mActivity, resources.getString(R.string.vip_open_top0));
            Intent intent = new Intent(mActivity, PayToVipActivity.class);
            mActivity.startActivity(intent);
            return;
        }else {
            mIsSkip = true;
            getList();
        }
    }
}
