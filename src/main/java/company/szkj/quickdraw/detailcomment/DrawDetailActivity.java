/*
 * Shows one drawing's detail screen with its comment list and lets a logged-in user post a
 * comment, report the drawing or save its image. On creation it reads the DrawInfo from the intent
 * and looks up its author. Only when that lookup answers does mainHandler build the adapter and
 * start the first load. refreshData pages comments from Bmob by praise count and appends or
 * replaces them depending on mIsSkip. A posted comment is saved, then the drawing's counters are
 * updated, and only then is the list reloaded from the first page.
 */
package company.szkj.quickdraw.detailcomment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.entity.FeedBackInfo;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.OnQueryLoginUserListener;

import java.util.List;

public class DrawDetailActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener{

    /**
     * Used both as the query limit and as the test for more pages: a page shorter than this means
     * nothing follows.
     */
    public final int PAGE_SIZE = 100;

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView mPtrRecyclerView;
    private CommentListAdapter mAdapter;

    /**
     * The drawing being shown; it is never null after addViewIntoContent, because an empty
     * DrawInfo replaces a missing extra.
     */
    public DrawInfo bean;
    @ViewInject(R.id.llToComment)
    public LinearLayout llToComment;
    @ViewInject(R.id.llDrawSave)
    public LinearLayout llDrawSave;

    /**
     * True for a pull-up, which appends the next page, and false for a pull-down, which reloads
     * from the start. It is read again when results arrive, to decide whether to clear the
     * adapter.
     */
    private boolean mIsSkip = false;
    public boolean isLoadAgain = false;
    //举报成功后置为false,避免重复举报
    public boolean isCanReport = true;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_draw_detail);
        initHeaderView();
        enableBack();

        tvTitle.setText(resources.getString(R.string.app_name));

        // Kept unclickable until the first refreshData callback ends, whatever its outcome, so a
        // comment cannot be posted before the list exists.
        llToComment.setClickable(false);
        bean = (DrawInfo) getIntent().getSerializableExtra("draw_info");
        isLoadAgain = getIntent().getBooleanExtra("draw_info_is_load_again",false);
        if(bean == null){
            bean = new DrawInfo();
        }

        if (!userSystemUtils.checkIsVip()) {
            //禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The save button only appears while the ad flag is on; the click handler below checks the
        // same flag again.
        llDrawSave.setVisibility(SystemConst.adIsOpen?View.VISIBLE:View.GONE);

        // The comment list is built once the author lookup ends. Only an author with a non-empty
        // nick name is kept; otherwise the list is built without one.
        userSystemUtils.loadUserInfo(bean.userID, new OnQueryLoginUserListener() {
            @Override
            public void querySuccess(LoginUser loginUser, boolean isOldUser) {
                if(!TextUtils.isEmpty(loginUser.nickName)){
                    drawLoginUser = loginUser;
                }
                mainHandler.sendEmptyMessage(0);
            }
        });

        // The right title becomes the report entry; its click handler is set just below.
        setRightTitle(resources.getString(R.string.report_content));
        llToComment.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE:View.GONE);

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in stops here; the check itself handles any prompt.
                if(!userSystemUtils.checkUserLoginStatus(mActivity)){
                    return;
                }
                if(!isCanReport){
                    AlertUtil.showLong(mActivity,"你已经举报成功,我们会尽快处理!");
                    return;
                }
                LDialog.openMessageDialog("确定", "取消",String.format("确定举报该内容吗？")
                        ,"请确保举报信息真实可靠！如果恶意举报，您也会受到相应处罚。感谢您对平台的认可和支持！"

                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.okView:
                                        LDialog.closeLDialog();
                                        FeedBackInfo feedBackInfo = new FeedBackInfo();

                                        // The reporter's object id goes in imei, or an empty
                                        // string when no user is logged in.
                                        if (ApplicationLL.instance.getLoginUser() != null) {
                                            feedBackInfo.imei = ApplicationLL.instance.getLoginUser().getObjectId();
                                        } else {
                                            feedBackInfo.imei = "";
                                        }

                                        //用这个字段来作为举报的一个标识了
                                        feedBackInfo.contact = "举报";

                                        feedBackInfo.content = bean.name + "";

                                        // The author id comes from the looked-up user when one was
                                        // kept, with fixed text when that user has no object id;
                                        // otherwise the drawing's own userID is used.
                                        if(drawLoginUser != null){
                                            feedBackInfo.feedObjectAuthorID = TextUtils.isEmpty(drawLoginUser.getObjectId()) ?
                                                    "系统发布":drawLoginUser.getObjectId();
                                        }else{
                                            feedBackInfo.feedObjectAuthorID = bean.userID;
                                        }

                                        //举报图片id
                                        feedBackInfo.feedObjectID = bean.getObjectId()+"";
                                        feedBackInfo.save(new SaveListener() {
                                            @Override
                                            public void done(Object o, BmobException e) {

                                                // Only a stored report blocks further reports on
                                                // this screen; a failed save can be sent again.
                                                if (e == null) {
                                                    isCanReport = false;
                                                    AlertUtil.showLong(mActivity,"举报成功,我们会尽快处理!");
                                                } else {
                                                    AlertUtil.showLong(mActivity, resources.getString(R.string.failed_to_submit));
                                                }
                                            }
                                        });
                                        break;
                                    case R.id.cancleView:
                                        LDialog.closeLDialog();
                                        break;
                                }
                            }
                        }
                        , mActivity);
            }
        });
    }

    /**
     * Handles only what == 0, which the author lookup posts once. Building the adapter here,
     * before the first refresh, matters because refreshData's callback uses mAdapter directly.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {

                if (msg.what == 0) {

                    // A one-column vertical staggered grid, so comments show as a plain list.
                    mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

                    //为RecyclerView创建Adapter
                    mAdapter = new CommentListAdapter(mActivity,drawLoginUser);

                    mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
                    // The adapter reserves one header position ahead of the comments.
                    mAdapter.setHeaderCount(1);
                    mPtrRecyclerView.setAdapter(mAdapter);
                    mPtrRecyclerView.setOnRefreshListener(DrawDetailActivity.this);

                    // Runs the first load as a pull-down, so the adapter starts empty and no skip
                    // is applied.
                    onPullDownToRefresh();
                }
            }
        }
    };

    @Override
    public void onPullDownToRefresh() {
        mIsSkip = false;
        refreshData();
    }

    @Override
    public void onPullUpToRefresh() {
        mIsSkip = true;
        refreshData();
    }

    /**
     * After each successful load this is set to the adapter's item count. For example, after a
     * first page of 100, a pull-up skips 100.
     */
    private int mSkip = 0;
    /**
     * Stays null unless the author lookup returned a user with a non-empty nick name; it is passed
     * to the adapter and used in reports.
     */
    private LoginUser drawLoginUser;
    public void refreshData() {
        // With online drawing off, only the refresh indicator is stopped and no query is sent.
        if(!SystemConst.isOpenOnlineDraw){
            //如果没有启动该功能,就不要去刷新该功能了
            mPtrRecyclerView.comPleteRefresh();
            return;
        }
        BmobQuery<CommentNewInfo> bmobQuery = new BmobQuery<>();
        bmobQuery.setLimit(PAGE_SIZE);
        // Matches comments by drawing id and fetches the commentUserBean pointer with each row.
        // The "-" prefix sorts by praiseCount in descending order.
        bmobQuery.addWhereEqualTo("drawId", bean.getObjectId());
        bmobQuery.include("commentUserBean");
        bmobQuery.order("-praiseCount");
        // A pull-down sends no skip, so it always gets the first page.
        if (mIsSkip) {
            bmobQuery.setSkip(mSkip);
        }
        bmobQuery.findObjects(new FindListener<CommentNewInfo>() {
            @Override
            public void done(List<CommentNewInfo> list, BmobException e) {

                if (e == null) {

                    if (list != null) {
                        // Only a pull-down replaces the current comments; a pull-up keeps them and
                        // appends.
                        if (!mIsSkip) {
                            mAdapter.clear();
                        }
                        // For example, 37 results set hasMore to false. Exactly 100 set it to true
                        // even if nothing follows, in which case the next pull-up returns an empty
                        // list and turns it off.
                        if (list.size() < PAGE_SIZE) {
                            mAdapter.setHasMore(false);
                        } else {
                            mAdapter.setHasMore(true);
                        }
                        mAdapter.appendList(list);
                        mSkip = mAdapter.getListCount();
                        mAdapter.notifyDataSetChanged();
                        LogUtil.e("qx_hh", "刷新数据成功!");
                    } else {
                        // A null list is only logged, and the adapter is left unchanged.
                        LogUtil.e("qx_hh", "数据已经加载完毕了!");
                    }
                } else {
                    LogUtil.e("qx_hh", "获取数据失败");
                }
                // The indicator stops and the comment button is enabled on success, on error and
                // on a null list alike.
                mPtrRecyclerView.comPleteRefresh();
                llToComment.setClickable(true);
            }

        });
    }

    @OnClick({R.id.llToComment, R.id.llDrawSave})
    private void onClick(View v) {
        // The user is read once per click and captured by the callbacks below, so they keep using
        // this user even if the login changes later.
        final LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        switch (v.getId()) {
            case R.id.llToComment:
                if(loginUser == null){
                    userSystemUtils.needLogin(mActivity);
                    AlertUtil.showLong(mActivity,"画友想评论需要先登录哦，快去登录吧(选择QQ授权登录只需一键操作很快的哦)！");
                    return;
                }

                // A forbidden user is stopped here before the comment-level check runs.
                if(SystemConst.isForbid){
                    //说明在该禁止期限内,不能评论
                    AlertUtil.showDialogAlert(mActivity,resources.getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                // Stays false when the config is missing, when commentLevel is -1 or when it has
                // any value other than 0 or 1. A value of 0 allows VIP users only, and 1 allows
                // everyone.
                boolean isCanComment = false;
                if(ApplicationLL.instance != null && ApplicationLL.instance.configInfo != null
                        && ApplicationLL.instance.configInfo.commentLevel!=-1){

                    //0为只能vip能操作
                    if(ApplicationLL.instance.configInfo.commentLevel == 0){
                        if(userSystemUtils.checkIsVip()){
                            isCanComment = true;
                        }else{
                            ApplicationLL.getUserSystemUtils().showFreeDialog(mActivity,"您好，当前评论只对Vip会员开放!");
                            return;
                        }
                    }else if(ApplicationLL.instance.configInfo.commentLevel == 1){
                        //1为所有人都能操作
                        isCanComment = true;
                    }
                }

                if(!isCanComment){
                    AlertUtil.showDialogAlert(mActivity,"您好，当前暂时不能评论哦(如有疑问，请在意见反馈里面联系客服)!");
                    return;
                }

                CommentDialog commentDialog = new CommentDialog();
                commentDialog.showDialog(mActivity);
                commentDialog.setOnCommentListener(new CommentDialog.OnCommentListener() {
                    @Override
                    public void setComment(String content) {

                        // The loading dialog stays open until the save fails or the drawing update
                        // answers.
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity,resources.getString(R.string.comment_loading));

                        // Besides the user pointer, the comment stores copies of the user's head
                        // image and nick name, so these come with the row.
                        CommentNewInfo commentNewInfo = new CommentNewInfo();
                        commentNewInfo.drawId = bean.getObjectId();
                        commentNewInfo.content = content;
                        commentNewInfo.imei = loginUser.getObjectId();
                        commentNewInfo.commentUserBean = loginUser;
                        commentNewInfo.praiseCount = 0;
                        commentNewInfo.headImageUrl = loginUser.headImageUrl;
                        commentNewInfo.nickName = loginUser.nickName;

                        commentNewInfo.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                // A failed save leaves the drawing's counters untouched and the
                                // list unreloaded.
                                if (e != null) {
                                    LProgressLoadingDialog.closeDialog();
                                    AlertUtil.showLong(mActivity, resources.getString(R.string.failed_to_submit));
                                    return;
                                }

                                //评论+2点赞
                                bean.commentCount = bean.commentCount + 1;
                                bean.praise = bean.praise + 2;
                                AlertUtil.showLong(mActivity,"评论成功!");

                                // The update's error is ignored: the dialog is closed and the list
                                // reloaded whether or not the counters were stored.
                                bean.update(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        //对于评论来说,是需要刷新数据的,因为排名有前后之分
                                        LProgressLoadingDialog.closeDialog();
                                        onPullDownToRefresh();
                                    }
                                });
                            }
                        });
                    }
                });

                break;
            case R.id.llDrawSave:

                // The branches below run only after the storage check reports success.
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        // No user leads to login. A VIP user with the ad flag on has the image
                        // saved through GlideUtils. Anyone else is offered VIP, and the OK button
                        // opens PayToVipActivity.
                        if(loginUser == null){
                            userSystemUtils.needLogin(mActivity);
                        }else if(SystemConst.adIsOpen && loginUser.isVip){
                            //先存本地图片
                            GlideUtils glideUtils = new GlideUtils();
                            glideUtils.savePicture(mActivity, bean.imageUrl);
                        }else{
                            LDialog.openSureMessageDialog(resources.getString(R.string.save_photo_to_local_tip), new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {

                                    LDialog.closeLDialog();
                                    if (view.getId() == R.id.okView) {
                                        goActivity(PayToVipActivity.class);
                                    }
                                }
                            }, mActivity);
                        }
                    }
                });

                break;
        }
    }

}
