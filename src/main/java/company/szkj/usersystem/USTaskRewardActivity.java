/*
 * Runs the daily-task reward screen. It reads four task-done flags from spUtils, shows the
 * logged-in user's coins and VIP state, and unlocks two treasure boxes as more tasks are finished.
 * refreshTaskMineInfo rebuilds all of this from ApplicationLL's login user and the stored flags,
 * and it is called again after each reward or exchange callback. The rating task uses a timer:
 * pingJia opens the rating flow, the handler counts seconds while the user is away, and onResume
 * pays the reward once enough time has passed. The onClick method sends each task button to its
 * sign-in, mini-program, rating, publish or VIP-exchange action.
 */
package company.szkj.usersystem;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.callback.OnLoadDataListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vellatec.platform.common.OnSuccessListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppInstallationUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.NameData;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.growthsystem.LuckDrawActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;

public class USTaskRewardActivity extends ABaseActivity {


    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_grow_task_reward_home);
        initHeaderView();
        enableBack();
        setTitle("打卡签到");
        // Clearing the flag means onResume only considers the rating reward after the timer has
        // set the flag again.
        isStartPinJia = false;

        //创建Tencent实例
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The tip shows only while online drawing is switched on in SystemConst.
        llDrawPassTip.setVisibility(SystemConst.isOpenOnlineDraw?View.VISIBLE:View.GONE);
    }

    //打卡签到
    @ViewInject(R.id.tvTaskSign)
    public TextView tvTaskSign;
    //打开小程序
    @ViewInject(R.id.tvTaskShare)
    public TextView tvTaskShare;
    //好评鼓励
    @ViewInject(R.id.tvTaskComment)
    public TextView tvTaskComment;
    //发布作品
    @ViewInject(R.id.tvTaskPublish)
    public TextView tvTaskPublish;
    //领取宝箱->第1个
    @ViewInject(R.id.ivTaskFirstBox)
    public ImageView ivTaskFirstBox;
    //领取宝箱->第2个
    @ViewInject(R.id.ivTaskSecondBox)
    public ImageView ivTaskSecondBox;
    //完成任务进度
    @ViewInject(R.id.pbTaskComplete)
    public ProgressBar pbTaskComplete;
    //用户金币数量显示
    @ViewInject(R.id.tvTaskMineGold)
    public TextView tvTaskMineGold;
    //用户头像显示
    @ViewInject(R.id.ivMineHead)
    public ImageView ivMineHead;
    //用户名称显示
    @ViewInject(R.id.tvMineName)
    public TextView tvMineName;
    //用户Vip图标显示
    @ViewInject(R.id.ivMineVip)
    public ImageView ivMineVip;
    //用户Vip名称显示
    @ViewInject(R.id.tvVipName)
    public TextView tvVipName;

    /**
     * These flags copy the stored preferences and are reassigned on every refresh, so setting them
     * directly persists nothing.
     */
    public boolean taskSign;//任务:打卡签到
    public boolean taskShare;//任务:打开小程序
    public boolean taskComment;//任务:好评鼓励
    public boolean taskPublish;

    public Tencent mTencent;

    /**
     * Counts one-second ticks since startPingJia; onResume needs at least 5 ticks before it pays
     * the rating reward.
     */
    private int spentTime = 0;

    @ViewInject(R.id.llDrawPassTip)
    public View llDrawPassTip;
    /**
     * Every timer tick uses this message code, so stopPingJia can remove exactly the pending
     * ticks.
     */
    private final int LOOPER_COMMENT = 0x65;
    /**
     * The handler sets this from its second tick on, and onResume clears it after checking the
     * reward; while it is false, coming back to the screen pays nothing.
     */
    public boolean isStartPinJia;

    private void startPingJia() {
        // The count is reset before the first tick so that each new rating attempt starts from
        // zero.
        spentTime = 0;
        mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
    }

    private void stopPingJia() {
        mRemainSecondsHandler.removeMessages(LOOPER_COMMENT);
    }

    public void pingJia() {
        // The timer starts only on success; on failure nothing is scheduled, so no reward can
        // follow.
        AppInstallationUtil.pingjiaMyApp(mActivity, new OnSuccessListener() {
            @Override
            public void success(String msg) {
                startPingJia();
            }

            @Override
            public void failed(String error) {
            }
        });
    }

    private final long DEFAULT_TIME = 1000;
    @Override
    protected void onResume() {
        super.onResume();
        // Stopping first freezes spentTime at the moment the user returns. Example: back after
        // about 6 s gives ticks at 1 to 6 s, spentTime 6 and the flag set, so 10 coins are paid;
        // back after 3 s gives spentTime 3 and nothing is paid.
        stopPingJia();
        if (isStartPinJia) {
            isStartPinJia = false;
            // The stored value is read again so that a reward already recorded is not paid a
            // second time.
            taskComment = spUtils.getBoolean("task_comment", false);
            if (spentTime >= 5 && !taskComment && !taskComment) {
                spUtils.putBoolean("task_comment", true);
                int score = 10;
                userSystemUtils.updateUserScore(true, score);
                refreshTaskMineInfo();
                AlertUtil.showLong(mActivity, "恭喜你获得奖励:" + score + "金币!");
            }
        }

        // This runs on every resume, so progress made in other screens, such as sign-in or
        // publishing, shows on return.
        refreshTaskMineInfo();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed so the handler stops rescheduling itself once the activity is
        // gone.
        stopPingJia();
        super.onDestroy();
    }

    //刷新用户信息
    private void refreshTaskMineInfo() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            tvTaskMineGold.setText(loginUser.integral + "");

            if (loginUser.isVip) {
                tvVipName.setText("尊贵的Vip用户");
                ivMineVip.setImageResource(R.drawable.icon_vip);
            } else {
                tvVipName.setText("普通用户");
                ivMineVip.setImageResource(R.drawable.icon_vip_no);
            }

            // 50 dp is converted to pixels to size the circular head image.
            int headSize = SizeUtils.dp2px(mActivity, 50.0F);
            if (!TextUtils.isEmpty(loginUser.headImageUrl)) {
                GlideUtils.LoadCircleImage(
                        mActivity, loginUser.headImageUrl, ivMineHead, headSize);
            } else {
                GlideUtils.LoadCircleImage(
                        mActivity, R.drawable.default_head_img, ivMineHead, headSize);
            }

            // With an empty nickname, the text already in the view stays as it is.
            if (!TextUtils.isEmpty(loginUser.nickName)) {
                tvMineName.setText(loginUser.nickName + "");
            }
        }

        // size counts completed tasks from 0 to 4, which matches the progress bar maximum set
        // below.
        int size = 0;
        taskSign = spUtils.getBoolean(UserSystemUtils.TASK_TAG_SIGN, false);
        taskShare = spUtils.getBoolean(UserSystemUtils.TASK_TAG_SHARE, false);
        taskComment = spUtils.getBoolean("task_comment", false);
        taskPublish = spUtils.getBoolean(UserSystemUtils.TASK_TAG_PUBLISH, false);
        tvTaskSign.setText(taskSign ? "已签到" : "去签到");
        tvTaskShare.setText(taskShare ? "已打开" : "去打开");
        tvTaskComment.setText(taskComment ? "已好评" : "去好评");
        tvTaskPublish.setText(taskPublish ? "已发布" : "去发布");

        //设置完成任务的按钮状态
        tvTaskSign.setEnabled(!taskSign);
        tvTaskShare.setEnabled(!taskShare);
        tvTaskComment.setEnabled(!taskComment);
        tvTaskPublish.setEnabled(!taskPublish);
        if (taskSign) size = size + 1;
        if (taskShare) size = size + 1;
        if (taskComment) size = size + 1;
        if (taskPublish) size = size + 1;
        pbTaskComplete.setMax(4);
        pbTaskComplete.setProgress(size);
        // Three finished tasks unlock the first box; us_task_box1 means not yet opened and
        // us_task_box2 means opened.
        if (size >= 3) {
            final boolean taskBoxFirst = spUtils.getBoolean("task_tag_box_first", false);
            ivTaskFirstBox.setImageResource(!taskBoxFirst ?
                    R.drawable.us_task_box1 : R.drawable.us_task_box2);
            ivTaskFirstBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored flag is checked at click time instead of the captured
                    // taskBoxFirst, because the listener stays attached after later refreshes.
                    if (spUtils.getBoolean("task_tag_box_first", false)) {
                        AlertUtil.showDialogAlert(mActivity, "亲，你已经打开过宝箱了哦!");
                    } else {
                        // The flag is written before the coin request, so a second tap while the
                        // request is running gets the already-opened message.
                        spUtils.putBoolean("task_tag_box_first", true);
                        float score = 15.0F;
                        userSystemUtils.updateUserIntegral(score, new OnLoadDataListener() {
                            @Override
                            public void loadSuccess() {
                                refreshTaskMineInfo();
                                AlertUtil.showDialogAlert(mActivity, "打开成功,恭喜你获得奖励:15金币!");
                            }
                        });
                    }
                }
            });
        } else {
            ivTaskFirstBox.setImageResource(R.drawable.us_task_box0);
        }

        // The second box unlocks only when all four tasks are done.
        if (size >= 4) {
            final boolean taskBoxSecond = spUtils.getBoolean("task_tag_box_second", false);
            ivTaskSecondBox.setImageResource(!taskBoxSecond ?
                    R.drawable.us_task_box1 : R.drawable.us_task_box2);
            ivTaskSecondBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (spUtils.getBoolean("task_tag_box_second", false)) {
                        AlertUtil.showDialogAlert(mActivity, "亲，你已经打开过宝箱了哦!");
                    } else {
                        spUtils.putBoolean("task_tag_box_second", true);
                        //幸运当头
                        int rNumber = NameData.getInstance().getRandomNumber(10);
                        // A returned number that is a multiple of 7 doubles the reward. Example: 7
                        // gives 32 coins and 3 gives 16.
                        if (rNumber % 7 == 0) {
                            //开启双倍奖励
                            float score = 32.0F;
                            userSystemUtils.updateUserIntegral(score, new OnLoadDataListener() {
                                @Override
                                public void loadSuccess() {
                                    refreshTaskMineInfo();
                                    AlertUtil.showDialogAlert(mActivity, "打开成功,恭喜你鸿运当头获得双倍奖励奖励:32金币!");
                                }
                            });
                        } else {
                            float score = 16.0F;
                            userSystemUtils.updateUserIntegral(score, new OnLoadDataListener() {
                                @Override
                                public void loadSuccess() {
                                    refreshTaskMineInfo();
                                    AlertUtil.showDialogAlert(mActivity, "打开成功,恭喜你获得奖励:16金币!");
                                }
                            });
                        }
                    }
                }
            });
        } else {
            ivTaskSecondBox.setImageResource(R.drawable.us_task_box0);
        }
    }

    /**
     * One method handles every task button that the OnClick annotation binds.
     */
    @OnClick({R.id.tvTaskSign, R.id.tvTaskShare, R.id.tvTaskComment, R.id.tvTaskPublish, R.id.tvTaskExchangeVip})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTaskExchangeVip:
                if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                    break;
                }
                if (!ApplicationLL.instance.getLoginUser().isVip) {
                    // A non-VIP user needs at least 1000 coins; for example, 999.5 shows the
                    // failure tip and returns without exchanging.
                    if (ApplicationLL.instance.getLoginUser().integral < 1000.0F) {
                        AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_failed_tip));
                        return;
                    }

                    userSystemUtils.toBeVipExchange(new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            refreshTaskMineInfo();
                            // The login user is read again after the exchange; if it is still not
                            // VIP and ads are on, an ad is shown instead of the success tip.
                            if (SystemConst.adIsOpen) {
                                if (!ApplicationLL.instance.getLoginUser().isVip) {
                                    commonBusiness.showTxAd();
                                } else {
                                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_success_tip));
                                }
                            } else {
                                AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_success_tip));
                            }
                        }
                    });
                } else {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_has_one_tip));
                }
                break;
            case R.id.tvTaskSign:
                // Signing in happens in LuckDrawActivity, and its stored flag appears here through
                // the refresh in onResume.
                goActivity(LuckDrawActivity.class);
                break;
            case R.id.tvTaskShare:
                if (!taskShare) {
                    IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID";
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    // The coin request follows sendReq without using its result, and the done flag
                    // is stored only in the success callback.
                    api.sendReq(req);
                    float score = 5.0F;
                    userSystemUtils.updateUserIntegral(score, new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            spUtils.putBoolean(UserSystemUtils.TASK_TAG_SHARE, true);
                            refreshTaskMineInfo();
                            AlertUtil.showLong(mActivity, "打开成功,恭喜你获得奖励:5金币!");
                        }
                    });
                } else {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.me_sign_tip_use));
                }
                break;
            case R.id.tvTaskComment:
                // The reward is not paid here; it comes from the timer together with the check in
                // onResume.
                pingJia();
                break;
            case R.id.tvTaskPublish:
                // The draft screen opens only after both the login check and the storage check
                // pass.
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            goActivity(MyDraftActivity.class);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the QQ SDK, and the listener ignores every outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {

            @Override
            public void onWarning(int code) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //好评计时:离开应用超过1秒后返回即视为已去评价
    private Handler mRemainSecondsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The first tick, at 1 s, only moves spentTime from 0 to 1; from the second tick on,
            // the user counts as having left to rate.
            if (spentTime > 0){
                isStartPinJia = true;
            }
            spentTime++;
            // The tick reschedules itself every second until stopPingJia removes it; the handler
            // uses the looper of the thread that built the activity.
            mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
        }
    };
}
