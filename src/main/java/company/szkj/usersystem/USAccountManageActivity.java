/*
 * Shows the signed-in account and walks the user through deleting it in several asynchronous
 * steps. A tap on the deregister button may first warn a paying VIP. getMyList then refuses while
 * any shown work exists; otherwise deleteAccountOut asks for confirmation. Each confirmation
 * either runs checkCommentIs, which loads up to 200 of the user's comments into topComments and
 * deletes them one by one through deleteComment, or, once isDeleteOverComment is true, deletes the
 * user and sends them back to login. Each step starts only from the previous Bmob callback, and no
 * pass starts the next one itself, so the user repeats the tap.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.detailcomment.CommentNewInfo;
import company.szkj.quickdraw.entity.DrawInfo;

import java.util.ArrayList;
import java.util.List;

public class USAccountManageActivity extends ABaseActivity {
    @ViewInject(R.id.tvAccountNumber)
    public TextView tvAccountNumber;

    @ViewInject(R.id.tvAccountTime)
    public TextView tvAccountTime;

    @ViewInject(R.id.tvAccountNickName)
    public TextView tvAccountNickName;

    @ViewInject(R.id.ivAccountVip)
    public ImageView ivAccountVip;

    /**
     * Becomes true only when a comment query returns an empty list, and nothing in this class
     * resets it; until then every confirmation re-runs the comment cleanup instead of deleting the
     * account.
     */
    public boolean isDeleteOverComment = false;
    /**
     * Latest comment query result; it is cleared and refilled on each pass, and deleteComment
     * walks it by index.
     */
    public ArrayList<CommentNewInfo> topComments = new ArrayList<CommentNewInfo>();

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_account_manage);
        initHeaderView();
        enableBack();
        setTitle("账号注销");
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            tvAccountNumber.setText("" + loginUser.getUsername());
            // Usernames longer than the login screen's account length limit are shown as a QQ
            // authorization label rather than the raw name.
            if (loginUser.getUsername().length() > USLoginActivity.ACCOUNT_MAX_LENGTH){
                tvAccountNumber.setText("QQ授权登录");
            }
            tvAccountTime.setText("" + loginUser.getCreatedAt());
            tvAccountNickName.setText("" + loginUser.getNickName());
            if (loginUser.isVip) {
                ivAccountVip.setImageResource(R.drawable.icon_vip);
            } else {
                ivAccountVip.setImageResource(R.drawable.icon_vip_no);
            }
        }
    }

    @OnClick({R.id.tvAccountOut})
    private void onClick(final View v) {
        if (v.getId() == R.id.tvAccountOut) {
            final LoginUser loginUser = ApplicationLL.instance.getLoginUser();
            if (loginUser != null) {
                //如果使用过会员费用，则提示声明
                if (loginUser.isVip && loginUser.spentMoney > 1) {
                    LDialog.openMessageDialog("你是尊贵的VIP用户，您确定要注销账号吗（账号被注销后将无法使用，请考虑清楚确定后再做选择）！", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.cancleView:
                                    LDialog.closeLDialog();
                                    break;
                                case R.id.okView:
                                    LDialog.closeLDialog();
                                    getMyList();
                                    break;
                            }
                        }
                    }, mActivity);
                    return;
                } else {
                    getMyList();
                }
            } else {
                AlertUtil.showDialogAlert(mActivity, "账号登录信息有误，请稍后再试!");
            }
        }
    }

    /**
     * On the first confirmations the comments are cleared, so the user has to confirm again before
     * the account itself is deleted. The success dialog shows only when done() reported no error.
     */
    private void deleteAccountOut() {
        new XPopup.Builder(mActivity)
                .asConfirm("温馨提示", "确定要注销删除这个账号吗（注销后你的账号将不复存在，不能登录使用了哦）？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                final LoginUser loginUser = ApplicationLL.instance.getLoginUser();
                                if (loginUser != null) {
                                    // Trace for a user with 3 comments: the first confirmation
                                    // deletes them, the second finds none and sets the flag, the
                                    // third deletes the account; with no comments only two
                                    // confirmations are needed.
                                    if (!isDeleteOverComment) {
                                        checkCommentIs(loginUser.getObjectId());
                                    } else {
                                        // The account row is deleted by its objectId; on error
                                        // only a short message shows and the flag stays true, so
                                        // the next confirmation retries the deletion directly.
                                        loginUser.delete(loginUser.getObjectId(), new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e != null) {
                                                    AlertUtil.showShort(mActivity, e.getMessage());
                                                    return;
                                                }
                                                LDialog.openMessageDialogNotDismiss("注销成功，你的账号相关数据已清除！", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (v.getId() == R.id.okView) {
                                                            // Clear the login, then finish this screen and the
                                                            // settings screen through the app's activity
                                                            // manager.
                                                            userSystemUtils.needLoginAgain(mActivity);
                                                            LDialog.closeLDialog();
                                                            AppManager.getAppManager().finishActivity(USAccountManageActivity.class);
                                                            AppManager.getAppManager().finishActivity(USSettingActivity.class);
                                                        }
                                                    }
                                                }, mActivity);
                                            }
                                        });
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Deletion is refused while any shown work (isShow == 1) exists under any of the user's
     * compatible ids. A query error stops the deletion.
     */
    private void getMyList() {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在统计线上作品...");
        BmobQuery<DrawInfo> bmobQuery = new BmobQuery<>();
        // Matches works under every id in the app's compatible id list, not just the current
        // objectId.
        bmobQuery.addWhereContainedIn("userID", ApplicationLL.instance.getCompatibleUserIds());
        bmobQuery.addWhereEqualTo("isShow", 1);
        bmobQuery.order("-createdAt");
        bmobQuery.findObjects(new FindListener<DrawInfo>() {
            @Override
            public void done(List<DrawInfo> object, BmobException e) {
                // The progress dialog is closed before branching, so refusal, continuation and
                // error all dismiss it.
                LProgressLoadingDialog.closeDialog();
                if (e == null) {
                    if (object != null && object.size() > 0) {
                        AlertUtil.showDialogAlert(mActivity, "尊敬的用户你在我们平台上还有很多作品正在被其他小伙伴浏览，如果需要注销请先删除作品或者联系客服处理！");
                    } else {
                        deleteAccountOut();
                    }
                } else {
                    AlertUtil.showShort(mActivity, e.getMessage());
                }
            }
        });
    }

    private void checkCommentIs(String userID) {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "开始查询评论数据...");
        BmobQuery<CommentNewInfo> query = new BmobQuery<CommentNewInfo>();
        query.addWhereEqualTo("imei", userID);
        // At most 200 comments per pass; a user with 450 needs three deleting passes and a fourth,
        // empty query before the flag is set.
        query.setLimit(200);
        query.findObjects(new FindListener<CommentNewInfo>() {
            @Override
            public void done(List<CommentNewInfo> object, BmobException e) {
                if (e == null) {
                    if (object != null && object.size() >= 1) {
                        AlertUtil.showShort(mActivity, "正在清除您的评论,请稍后再次点击注销账户...");
                    } else {
                        isDeleteOverComment = true;
                    }
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // An empty list still goes through deleteComment(0), which closes the new
                    // progress dialog at once because index 0 is already past the end.
                    if (object != null) {
                        topComments.clear();
                        topComments.addAll(object);
                        LProgressLoadingDialog.closeDialog();
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "开始删除评论...");
                        deleteComment(0);
                    } else {
                        LProgressLoadingDialog.closeDialog();
                    }
                } else {
                    LProgressLoadingDialog.closeDialog();
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * Deletes topComments in sequence: each next call starts only inside the previous delete's
     * callback, so at most one request is in flight, and the chain stops by closing the progress
     * dialog once index reaches the list size.
     */
    private void deleteComment(final int index) {
        if (index >= topComments.size()) {
            LProgressLoadingDialog.closeDialog();
            return;
        } else {
            LProgressLoadingDialog.setText("第" + index + "个评论被删除！");
            topComments.get(index).delete(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // The error is ignored and the chain moves on; a comment that failed to delete
                    // stays on the server and shows up in the next query, which keeps the flag
                    // false.
                    deleteComment(index + 1);
                }
            });
        }
    }
}
