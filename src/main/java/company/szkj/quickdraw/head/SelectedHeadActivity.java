/*
 * Shows a three-column grid of avatars loaded from Bmob, newest first, in pages of PAGE_SIZE. A
 * local default avatar is placed first on each fresh load. Pull-down reloads from the start.
 * Pull-up appends the next page, starting at mSkip. Tapping a cell makes the adapter call
 * updateUserHead. For a VIP avatar that method needs verificationUser() to pass, otherwise it
 * shows a dialog. It saves the file URL, empty for the default, and closes the screen once the
 * save succeeds. A VIP button opens the payment screen after a login check.
 */
package company.szkj.quickdraw.head;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.usersystem.UserSystemUtils;

import java.util.List;

/**
 * 个人头像选择
 */
public class SelectedHeadActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener {

    private static final int QUEST_SELECT_IMAGE = 2030;
    /**
     * Also the threshold for the more-data flag: a page shorter than this is taken as the last
     * one.
     */
    private static final int PAGE_SIZE = 20;

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView mPtrRecyclerView;

    private SelectedHeadAdapter mAdapter;
    /**
     * Read inside the query callback to decide whether results replace the list or are added to
     * it.
     */
    private boolean mIsSkip = false;
    /**
     * Counts only server rows, never the local default entry.
     */
    private int mSkip = 0;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_selected_head_layout);
        initView();
    }

    private void initView() {
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mine_head_title));
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new SelectedHeadAdapter(mActivity);
        mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);

        // The first load starts from initView, so it runs once when the screen is created, not on
        // every resume.
        onPullDownToRefresh();
    }

    /**
     * Pages of PAGE_SIZE come from Bmob newest first. On pull-up the skip is the number of server
     * rows already loaded.
     */
    private void getList() {
        BmobQuery<HeadImageInfo> query = new BmobQuery<HeadImageInfo>();
        //按时间降序查询
        query.order("-createdAt");
        query.setLimit(PAGE_SIZE);
        // A fresh load sets no skip, so it starts at the newest row.
        if (mIsSkip) {
            query.setSkip(mSkip);
        }

        query.findObjects(new FindListener<HeadImageInfo>() {
            @Override
            public void done(List<HeadImageInfo> object, BmobException e) {
                // Completed before the result is checked, so the indicator stops on failure as
                // well as success.
                mPtrRecyclerView.comPleteRefresh();
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // An empty page changes nothing: the list, the more-data flag and mSkip all
                    // stay as they were.
                    if (object != null && object.size() > 0) {

                        // On a fresh load the default avatar is put first. It is not a server row,
                        // so it is not counted in the next skip.
                        if (!mIsSkip) {
                            mAdapter.clear();
                            HeadImageInfo headImageInfo = new HeadImageInfo();
                            headImageInfo.name = "默认头像";
                            headImageInfo.isVip = false;
                            headImageInfo.imageFile = null;
                            mAdapter.append(headImageInfo);
                        }

                        // Example: 20 rows leaves hasMore true, while 7 rows sets it false.
                        if (object.size() < PAGE_SIZE) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }

                        mAdapter.appendList(object);
                        // The skip counts only the server rows, so after a first page of 20 the
                        // next pull-up starts at row 20.
                        mSkip = mIsSkip ? mSkip + object.size() : object.size();

                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failure is only logged. The list on screen is left unchanged.
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });

    }

    /**
     * Called by the adapter's click listener. The saved value is the file's URL, or an empty
     * string for the default avatar, which has no file.
     */
    public void updateUserHead(final HeadImageInfo bean) {

        final String url;
        if (bean.imageFile != null) {
            url = bean.imageFile.getFileUrl();
        } else  {
            url = "";
        }

        if (bean.isVip) {
            // If the check fails, a dialog is shown and nothing is saved.
            if (userSystemUtils.verificationUser()) {
                changeUserHeadUrl(url);
            } else {
                userSystemUtils.showFreeDialog(mActivity, "尊敬的用户");
            }
        } else {
            changeUserHeadUrl(url);
        }
    }

    /**
     * Only success is handled here: the grid refreshes, then the screen closes.
     */
    private void changeUserHeadUrl(String url) {
        userSystemUtils.updateUserHead(mActivity, url, new UserSystemUtils.OnUpdateHeadListener() {
            @Override
            public void success() {
                mAdapter.notifyDataSetChanged();
                finish();
            }

        });

    }

    @Override
    public void onPullDownToRefresh() {
        // Resets to a fresh load, which replaces the list and re-adds the default entry.
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        // Marks the request as a pull-up, so the callback skips mSkip rows and appends them.
        mIsSkip = true;
        getList();
    }

    // ---------------------------------------------------【非侵入式事件】----------------------------------------------------
    @OnClick(R.id.mine_user_vip)
    private void onClick(View v) {
        // The VIP button works only when the login check passes.
        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            loginAfterDo(v);
        }
    }

    private void loginAfterDo(View v) {
        switch (v.getId()) {
            case R.id.mine_user_vip:
                goActivity(PayToVipActivity.class);
                break;
        }
    }
}
