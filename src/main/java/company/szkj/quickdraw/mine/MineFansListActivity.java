/*
 * Shows either the current user's fans or the users they follow, chosen by the static isFans flag,
 * which is read when the screen is built and again on every query. initView sets the titles and
 * the help dialog, attaches the adapter and starts the first load. After that, pull gestures call
 * back into updateMineData through the refresh listener. Paging state lives in mIsSkip and mSkip:
 * a pull-down reloads from the top and clears the list on success, while a pull-up skips past the
 * rows already shown until the adapter holds FANS_LIST_MAX_COUNT rows.
 */
package company.szkj.quickdraw.mine;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.entity.FansFollowInfo;

import java.util.List;

/**
 * 我的粉丝列表,我的关注列表
 */
public class MineFansListActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener {
    private MineFansListAdapter mAdapter = null;
    /**
     * Cap on rows loaded through pull-up; with PAGE_SIZE 50 the second full page brings the count
     * to 100, and any further pull-up only shows the limit tip.
     */
    public static final int FANS_LIST_MAX_COUNT = 100;
    private static final int PAGE_SIZE = 50;

    /**
     * Static, so it is shared by every instance and must be set before the screen is created; the
     * adapter keeps its own copy, taken at construction.
     */
    public static boolean isFans = true; //是否是粉丝

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_pay_top_list_view);
        initView();
    }

    private void initView() {
        initHeaderView();
        enableBack();
        setTitle(resources.getString(isFans ? R.string.mine_fans_list : R.string.mine_follow_list));
        setRightTitle(resources.getString(isFans ? R.string.mine_fans_list_say : R.string.mine_follow_list_say));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtil.showDialogAlert(mActivity, getString(isFans ? R.string.mine_fans_list_say_introduce : R.string.mine_follow_list_say_introduce));
            }
        });

        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new MineFansListAdapter(mActivity, isFans);
        mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);

        mPtrRecyclerView.setOnRefreshListener(this);

        // The first load is a fresh load, so a successful result replaces whatever the adapter
        // holds.
        mIsSkip = false;
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(R.string.loading_));
        updateMineData();
    }

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView mPtrRecyclerView;

    /**
     * True while loading the next page and false for a full reload; it decides both whether a skip
     * is applied and whether the list is cleared.
     */
    private boolean mIsSkip = false;
    /**
     * Offset for the next page, set to the adapter's row count after each successful non-empty
     * load.
     */
    private int mSkip = 0;

    public void updateMineData() {
        BmobQuery<FansFollowInfo> query = new BmobQuery<FansFollowInfo>();
        query.setLimit(PAGE_SIZE);
        if (isFans) {
            // Fans list: records whose userID is one of the current user's ids, highest
            // fUserIntegral first, with the fUserBean pointer filled in so the adapter can show
            // that user.
            query.addWhereContainedIn("userID", ApplicationLL.instance.getCompatibleUserIds());  //设置userID在数组中的查询条件
            query.order("-fUserIntegral");
            query.include("fUserBean");
        } else {
            // Follow list: the reverse match on fUserID, sorted by userIntegral and including
            // userBean.
            query.addWhereContainedIn("fUserID", ApplicationLL.instance.getCompatibleUserIds());
            query.order("-userIntegral");
            query.include("userBean");
        }

        if (mIsSkip) {
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<FansFollowInfo>() {
            @Override
            public void done(final List<FansFollowInfo> list, BmobException e) {
                LProgressLoadingDialog.closeDialog();
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        LogUtil.e("qx_hh", "刷新数据成功!");
                        // Clearing happens only here, after a successful non-empty reply, so a
                        // failed or empty reload keeps the old rows.
                        if (!mIsSkip) {
                            mAdapter.clear();   //刷新重刷
                        }
                        // A short page marks the end: 30 rows turns paging off, while exactly 50
                        // keeps it on, and an empty next page then turns it off in the branch
                        // below.
                        if (list.size() < PAGE_SIZE) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }
                        mAdapter.appendList(list);  //追加数据
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setHasMore(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlertUtil.showShort(mActivity, "服务器拥挤,获取数据较慢稍后再试...");
                    mAdapter.setHasMore(false);
                    mAdapter.notifyDataSetChanged();
                }
                // Ends the pull animation on every path: success, empty result or error.
                mPtrRecyclerView.comPleteRefresh();
            }
        });
    }


    @Override
    public void onPullDownToRefresh() {
        mIsSkip = false;
        updateMineData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Stops paging once 100 rows are held, without running a query, and still completes the
        // refresh so the spinner does not stay up.
        if(mAdapter != null && mAdapter.getListCount() >= FANS_LIST_MAX_COUNT) {
            AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.list_max_tip, FANS_LIST_MAX_COUNT + ""));
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            mPtrRecyclerView.comPleteRefresh();
            return;
        }
        mIsSkip = true;
        updateMineData();
    }

}
