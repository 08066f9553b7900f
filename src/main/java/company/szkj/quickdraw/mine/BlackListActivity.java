/*
 * Screen that lists banned users from the Bmob backend in a pull-to-refresh list, 20 per page,
 * most recently updated first. Pulling down clears mIsSkip and reloads the first page. Pulling up
 * sets it and continues from mSkip, which each non-empty page sets to the adapter's item count.
 * Each response closes the loading dialog and ends the refresh animation; the info button only
 * shows an explanatory alert.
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

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.usersystem.LoginUser;

import java.util.List;

public class BlackListActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener {
    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView mPtrRecyclerView = null;
    private BlackListAdapter mAdapter = null;
    private static final int PAGE_SIZE = 20;
    /**
     * False means the next result replaces the list from offset 0; true means it is appended after
     * mSkip rows.
     */
    private boolean mIsSkip = false;
    /**
     * Offset for the next page, e.g. 40 after two full pages of 20.
     */
    private int mSkip = 0;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_pay_top_list_view);

        initView();
    }

    private void initView() {
        initHeaderView();

        enableBack();

        setTitle(resources.getString(R.string.black_list));
        setRightTitle(resources.getString(R.string.black_list_info));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtil.showDialogAlert(mActivity, getString(R.string.black_list_info_tip));
            }
        });

        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BlackListAdapter(mActivity);
        // BOTH enables both pull-down refresh and pull-up loading.
        mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);

        mIsSkip = false;

        // The loading dialog opened here is closed in the query callback, whatever the outcome.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(R.string.loading_));

        updateMineData();
    }

    public void updateMineData() {

        BmobQuery<LoginUser> query = new BmobQuery<>();
        query.setLimit(PAGE_SIZE);//需要获取的的行数
        query.order("-updatedAt");// 排序
        query.addWhereEqualTo("isForbid", true);//只查询被封禁的用户
        // The skip is applied only for load-more, so a first-page query always starts at the top.
        if (mIsSkip) {
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> list, BmobException e) {

                LProgressLoadingDialog.closeDialog();

                if (e == null) {
                    if (list != null && list.size() > 0) {

                        LogUtil.e("qx_hh", "刷新数据成功!");

                        // The list is cleared only once the query answers, so a failed refresh keeps
                        // the old rows on screen.
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }

                        // A short page is treated as the last one, while exactly 20 rows assumes
                        // more exist; so with 40 banned users a third request returns empty before
                        // the has-more flag is cleared.
                        if (list.size() < PAGE_SIZE) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }

                        mAdapter.appendList(list);

                        // Taken from the adapter rather than summed from page sizes, so the offset
                        // always matches the rows shown.
                        mSkip = mAdapter.getListCount();

                        mAdapter.notifyDataSetChanged();

                    } else {
                        // An empty first-page result clears the list, while an empty load-more
                        // keeps the rows already shown.
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }
                        mAdapter.setHasMore(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On error the current rows stay and only the has-more flag is cleared.
                    AlertUtil.showShort(mActivity, "服务器拥挤," + "获取数据较慢稍后再试...");

                    mAdapter.setHasMore(false);
                    mAdapter.notifyDataSetChanged();
                }

                // Runs on every path, so the pull indicator never stays spinning.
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
        mIsSkip = true;
        updateMineData();
    }
}
