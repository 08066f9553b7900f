/*
 * Lists the logged-in user's drafts from the local draft database in a two-column staggered grid.
 * getList reads the local rows; only when there are none does syncOldDraft pull the user's drafts
 * from Bmob, store them locally, show them and delete the cloud copies through DeleteTData.
 * Creating a draft checks hasDraftNumber against the user's limit, inserts a row and opens
 * DrawHighActivity. Deleting clears the draft's preference entry, cached image and row. The list
 * reloads after either action, on pull-down, and on an EventBus refresh event; the registration
 * made in initContentView is undone in onDestroyView.
 */
package company.szkj.quickdraw.mine.draft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.FileUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;
import com.vellatec.platform.widget.recyclerview.SpacesItemDecoration;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.base.EventMessageInfo;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.database.DraftDataBase;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.entity.DraftInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*我的画板fragment*/
public class MyDraftFragment extends BaseFragment
        implements PtrRecyclerView.OnRefreshListener {
    @ViewInject(R.id.tvCreateDraftTip)
    public TextView tvCreateDraftTip;

    private PtrRecyclerView mPtrRecyclerView;
    private MyDraftAdapter mAdapter;

    //分页处理
    private boolean mIsSkip = false;
    /**
     * Set to the adapter's item count after each load, and sent as the cloud query's skip only
     * while mIsSkip is true.
     */
    private int mSkip = 0;
    private int pageSize = 500;
    /**
     * Number of local drafts from the last load, checked against the create limit. It keeps its
     * start value of 1 until a load runs, for example when no user is logged in.
     */
    private int hasDraftNumber = 1;


    public static MyDraftFragment newInstance() {
        Bundle args = new Bundle();
        MyDraftFragment fragment = new MyDraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_draft;
    }

    @Override
    public void initContentView(View view) {

        // Must stay paired with the unregister in onDestroyView; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        mPtrRecyclerView = view.findViewById(R.id.ptrRecyclerView);
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mAdapter = new MyDraftAdapter(getContext(), this);
        mAdapter.setMode(PtrRecyclerView.Mode.PULL_FROM_START);
        mPtrRecyclerView.getRefreshableView().addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(mActivity, 5)));//设置分割线
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
        enableImageLoaderLimit(mActivity, mPtrRecyclerView);
        // These limits are only filled into the tip text; the real limit comes from
        // getCreateDraftNumber.
        tvCreateDraftTip.setText(resources.getString(R.string.mine_draft_tip, LOCAL_DRAFT_LIMIT_NO_VIP, LOCAL_DRAFT_LIMIT_MONTH_VIP, LOCAL_DRAFT_LIMIT_YEAR_VIP));
        initLoadingView(view);
        // Without a login nothing is loaded and the list stays empty.
        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            getList();
        }

    }

    /**
     * Reads the local rows synchronously and needs a logged-in user, since getLoginUser() is
     * dereferenced directly. With rows it replaces the adapter's contents and ends the refresh;
     * with none it falls back to the cloud sync.
     */
    public void getList() {
        String curUserID = ApplicationLL.instance.getLoginUser().getObjectId();
        List<DraftLocalInfo> userDraftList = DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().queryDraftByUserID(curUserID);
        hasDraftNumber = userDraftList.size();
        if (hasDraftNumber > 0) {
            showContent(mPtrRecyclerView);
            mAdapter.setHasMore(false);
            mAdapter.clear();
            mAdapter.appendList(userDraftList);
            mSkip = mAdapter.getListCount();
            mAdapter.notifyDataSetChanged();
            mPtrRecyclerView.comPleteRefresh();
        } else {
            syncOldDraft();
        }
    }


    /*同步旧备份绘画本*/
    public void syncOldDraft() {
        BmobQuery<DraftInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("userID", ApplicationLL.instance.getLoginUser().getObjectId());
        // Newest first, at most pageSize (500, Bmob's most) per request, so the one sync takes
        // them all.
        query.order("-createdAt");
        query.setLimit(pageSize);
        // Skip applies only after a pull-up has set mIsSkip; otherwise the query starts from the
        // newest record.
        if (mIsSkip) {
            query.setSkip(mSkip);
        }

        query.findObjects(new FindListener<DraftInfo>() {
            @Override
            public void done(List<DraftInfo> object, BmobException e) {
                // Ends the refresh and shows content before the error check, so both success and
                // failure stop the spinner.
                mPtrRecyclerView.comPleteRefresh();
                showContent(mPtrRecyclerView);
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    if (!mIsSkip) {
                        mAdapter.clear();
                    }

                    if (object != null && object.size() > 0) {
                        String curUserID = ApplicationLL.instance.getLoginUser().getObjectId();
                        List<DraftLocalInfo> userDraftList = new ArrayList<>();
                        int len = object.size();
                        for (int i = 0; i < len; i++) {
                            DraftInfo draftInfo = object.get(i);
                            // Each cloud record becomes a local row for the current user with the
                            // same image path, preference key and publishNum.
                            userDraftList.add(new DraftLocalInfo(curUserID, draftInfo.drawSavePath, draftInfo.drawJsonSpName, draftInfo.publishNum, 0, 0));
                        }

                        // Local rows are written before any cloud delete starts, so the drafts
                        // exist locally before their cloud copies go.
                        DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().addDraftList(userDraftList);
                        // 列表显示已存入的行（带 Room 生成的 id），删除才能找到对应行
                        userDraftList = DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().queryDraftByUserID(curUserID);
                        //删除
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity,"正在同步数据...");
                        // Raw type, fed the fetched DraftInfo list. Deletions run one at a time,
                        // and the sync dialog closes when DeleteTData reaches the end, which it
                        // does even if some deletes fail.
                        DeleteTData deleteTData = new DeleteTData();
                        deleteTData.addWaitDeleteList(object);
                        deleteTData.deleteOneByOne(0, new OnLoadDataListener() {
                            @Override
                            public void loadSuccess() {
                                LProgressLoadingDialog.closeDialog();
                            }
                        });


                        // Counts the drafts just copied, which are now all the local ones.
                        hasDraftNumber = object.size();
                        mAdapter.setHasMore(false);
                        // On a first-page load the adapter ends up holding just these re-read
                        // local rows.
                        mAdapter.appendList(userDraftList);
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // No cloud drafts: hasDraftNumber stays at the 0 set by getList, so
                        // creating is allowed while the limit is above 0.
                        mAdapter.setHasMore(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On error the adapter keeps its items and the error is only logged.
                    mAdapter.setHasMore(false);
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });

    }

    @Override
    public void onPullDownToRefresh() {
        // Also called after a delete, so the list and hasDraftNumber reflect the removal.
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        // getList still reads the whole local table; mIsSkip only changes the cloud query.
        mIsSkip = true;
        getList();
    }

    /**
     * Asks for confirmation, then on OK blanks the draft's preference entry, deletes its cached
     * image file and its database row, and reloads. Every step runs synchronously inside the
     * click, so the progress dialog opens and closes within the same call.
     */
    public void deleteMineDraw(final DraftLocalInfo draftInfo) {
        if (draftInfo == null) {
            return;
        }
        LDialog.openMessageDialog("确定删除", "取消", "温馨提示", resources.getString(R.string.delete_this_draft_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        break;
                    case R.id.okView:
                        LDialog.closeLDialog();
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在删除请稍等...");
                        spUtils.putString(draftInfo.getDrawJsonSpName(), "");
                        FileUtils.deleteFile(BitmapReadUtils.getImageCachePathAll(draftInfo.getDrawSavePath()));
                        LogUtil.i("qx_hh", "文件删除成功");
                        DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().deleteDraft(draftInfo);
                        onPullDownToRefresh();
                        LProgressLoadingDialog.closeDialog();
                        break;
                }
            }
        }, mActivity);

    }

    @OnClick(R.id.tvCreateDraft)
    private void onClick(View v) {
        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            loginAfterDo(v);
        }
    }

    /*登录后才执行的内容*/
    private void loginAfterDo(View v) {
        switch (v.getId()) {
            case R.id.tvCreateDraft:
                if (SystemConst.isForbid) {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                int hasNumberLimit = ApplicationLL.instance.getCreateDraftNumber();
                // For example, a limit of 3 with 3 drafts blocks creation, while 2 drafts let it
                // proceed. hasDraftNumber reflects the last load, not a fresh count.
                if (hasDraftNumber >= hasNumberLimit) {

                    String msg = mActivity.getResources().getString(R.string.mine_draft_limit_no_vip_tip);

                    // VIP users see the limit alert; other users get showFreeDialog with the
                    // no-VIP text.
                    if (ApplicationLL.instance.getLoginUser().isVip()) {
                        msg = mActivity.getResources().getString(R.string.mine_draft_limit_tip);
                        AlertUtil.showDialogAlert(mActivity, msg);
                    } else {
                        ApplicationLL.getUserSystemUtils().showFreeDialog(mActivity, msg);
                    }
                    return;
                }
                // The image file name and the preference key both derive from the current time: a
                // value T gives T.png and T_sp.
                DraftLocalInfo userDraftInfo = new DraftLocalInfo(ApplicationLL.instance.getLoginUser().getObjectId(), TimeUtils.getCurTimeAllInt() + ".png", TimeUtils.getCurTimeAllInt() + "_sp", 0, 0, 0);
                String nowTime = TimeUtils.getCurTimeString();
                userDraftInfo.setCreateTime(nowTime);
                DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().addDraft(userDraftInfo);
                // Reloading here raises hasDraftNumber before the editor opens, so returning to
                // this screen sees the new count.
                getList();//刷新一下
                Intent intent = new Intent(mActivity, DrawHighActivity.class);
                // Uses the same extra key the adapter uses to open an existing draft.
                intent.putExtra("draft_info", userDraftInfo);
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessageInfo eventMessageInfo) {
        if (eventMessageInfo == null) {
            return;
        }
        if (eventMessageInfo.type == EventMessageInfo.EVENT_TYPE_REFRESH_DRAFT_LIST) {
            getList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
