/*
 * Searches users and drawings by one typed text. A tap on the search button stores the text in the
 * shared field search and checks the global forbid flag and the login state. It then runs a Bmob
 * query for up to ten users whose nickName contains the text, shown in a horizontal strip. Only
 * after that query completes, whether it succeeded or not, does getList query shown drawings whose
 * descript contains the text, six per page, into a two-column grid. Pull-up appends further pages,
 * using mSkip as the offset. Each search also uses up a counter stored in preferences, and the
 * search stops with a VIP prompt once that counter reaches zero.
 */
package company.szkj.quickdraw.circle.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.DrawAdapter;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.circle.CircleUserItemAdapter;
import company.szkj.quickdraw.common.DevicesUtil;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.usersystem.LoginUser;

import java.util.List;

public class SearchFragment extends BaseFragment {
    @ViewInject(R.id.tvSearch)
    TextView tvSearch;
    @ViewInject(R.id.etSearchContent)
    EditText etSearchContent;
    @ViewInject(R.id.ivBack)
    ImageView ivBack;
    @ViewInject(R.id.ivClear)
    ImageView ivClear;
    @ViewInject(R.id.llEmptyTip)
    View llEmptyTip;
    @ViewInject(R.id.rvUserList)
    RecyclerView rvUserList;

    /**
     * Holds the drawing results; the strip of matching users is rvUserList above.
     */
    @ViewInject(R.id.rvSearchList)
    PtrAdRecyclerView mPtrRecyclerView;
    private DrawAdapter mAdapter;
    /**
     * When false, getList asks for the first page and replaces the shown drawings; when true, it
     * skips mSkip rows and appends.
     */
    private boolean mIsSkip = false;
    /**
     * Number of drawings the adapter held after the last non-empty page, used as the query offset;
     * e.g. after a first page of 6 it is 6, after the next full page 12.
     */
    private int mSkip = 0;

    private CircleUserItemAdapter userItemAdapter;

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initUserListView();
        initDrawListView();
        // The tip shows before any search has run; getList updates it after each drawing query.
        llEmptyTip.setVisibility(View.VISIBLE);
    }


    private void initDrawListView() {
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new DrawAdapter(mActivity);
        mAdapter.setMode(PtrAdRecyclerView.Mode.DISABLED);
        mPtrRecyclerView.setAdapter(mAdapter);
        // Pull-down does nothing here, so a new result set comes only from the search button;
        // pull-up loads the next page for the last submitted text.
        mPtrRecyclerView.setOnRefreshListener(new PtrAdRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {

            }

            @Override
            public void onPullUpToRefresh() {
                // Must be set before getList so the query applies the mSkip offset and appends
                // instead of replacing.
                mIsSkip = true;
                getList();
            }
        });
        enableImageLoaderLimit(mActivity, mPtrRecyclerView);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_search;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.tvSearch, R.id.ivClear, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.ivClear:
                etSearchContent.setText("");
                break;
            case R.id.tvSearch:
                // Kept in a field because both queries read it later, and a pull-up keeps using
                // this text even if the box is edited afterwards.
                search = etSearchContent.getText().toString();
                // Empty text only shows a toast and runs no query.
                if (TextUtils.isEmpty(search)) {
                    AlertUtil.showShort(mActivity, "请输入您要搜索内容!");
                } else {
                    if (SystemConst.isForbid) {
                        AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                        return;
                    }
                    // Searches only for a logged-in user; resetting mIsSkip makes the drawing
                    // query after the user query start again from the first page.
                    if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                        mIsSkip = false;
                        getTopUserList();
                    }
                }
                // Runs after the empty-text and login branches, but not after the forbidden case,
                // which returns early.
                DevicesUtil.closeSoftKeyBoard(mActivity);
                break;
        }
    }

    private void initUserListView() {
        rvUserList.setNestedScrollingEnabled(false);
        rvUserList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        userItemAdapter = new CircleUserItemAdapter(mActivity);
        userItemAdapter.setMode(PtrRecyclerView.Mode.DISABLED);
        rvUserList.setAdapter(userItemAdapter);
    }

    private String search;

    private void getTopUserList() {
        // Read with a default of 3, so a key with no stored value allows three searches; each
        // finished user query stores the read value minus one, e.g. 3, 2, 1, then 0 opens the
        // dialog below.
        final String key = TimeUtils.getCurTimeHourInt() + "_search";
        final int time = spUtils.getInt(key, 3);
        if (time > 0) {
            BmobQuery<LoginUser> query = new BmobQuery<LoginUser>();
            query.addWhereContains("nickName", search);
            // At most ten users, highest experience first.
            query.setLimit(10);
// 使用倒序排序
            query.order("-experience");//根据经验值倒叙排列
            query.findObjects(new FindListener<LoginUser>() {
                @Override
                public void done(List<LoginUser> object, BmobException e) {
                    // The count goes down on both success and failure, since it is written before
                    // the result is checked.
                    spUtils.putInt(key, time - 1);
                    if (e == null) {
                        LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                        // With no matching users the old user list is emptied.
                        if (object != null && object.size() > 0) {
                            userItemAdapter.clear();
                            userItemAdapter.appendList(object);
                            userItemAdapter.notifyDataSetChanged();
                        } else {
                            userItemAdapter.clear();
                            userItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                    }
                    // Drawings load only after the user query finishes, on either outcome, so one
                    // tap runs both queries in sequence.
                    getList();
                }
            });
        } else {
            // Only a tap on the dialog's okView closes it and opens PayToVipActivity.
            LDialog.openMessageDialog(true, "开通Vip", "温馨提示", "每日普通用户3次搜索次数已使用完，请稍后再试！或者请开通Vip会员解除限制!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.okView) {
                        LDialog.closeLDialog();
                        goActivity(PayToVipActivity.class);
                    }
                }
            }, mActivity);
        }
    }

    /**
     * Used both as the query limit and as the test for whether a page was the last one.
     */
    private int pageSize = 6;

    private void getList() {
        BmobQuery<DrawInfo> query = new BmobQuery<DrawInfo>();
        // Only drawings with isShow equal to 1 are matched, ordered by paintCounts descending.
        query.addWhereEqualTo("isShow", 1);
        query.addWhereContains("descript", search);
        query.setLimit(pageSize);
        query.order("-paintCounts");
        // The offset applies only to pull-up loads; a new search always starts at row 0.
        if (mIsSkip) {
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<DrawInfo>() {
            @Override
            public void done(List<DrawInfo> object, BmobException e) {
                // Ends the refresh indicator first, on every outcome.
                mPtrRecyclerView.comPleteRefresh();
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    if (object != null && object.size() > 0) {
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }
                        // A short page ends paging; a full page of 6 keeps it open, and if the
                        // next page is empty the else branch turns it off.
                        if (object.size() < pageSize) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }
                        mAdapter.appendList(object);
                        // Taken from the adapter's count after appending, so the next offset
                        // equals what is now shown.
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                        if (!mIsSkip) {
                            // The ad refresh runs only for a first page, not for appended pages.
                            mAdapter.refreshAd();
                        }
                    } else {
                        // A new search with no drawings empties the list; an empty further page
                        // keeps it.
                        if (!mIsSkip) {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        mAdapter.setHasMore(false);
                    }
                } else {
                    mAdapter.setHasMore(false);
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
                // The empty tip tracks what the adapter holds, so it stays hidden while earlier
                // results remain after a failed query.
                llEmptyTip.setVisibility(mAdapter.getListCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

}
