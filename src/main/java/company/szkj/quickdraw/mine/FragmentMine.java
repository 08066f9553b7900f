/*
 * Builds the "mine" screen for the logged-in user, showing avatar, nickname, level, use count,
 * integral, VIP state, VIP expiry and follower count, and routes taps to other screens.
 * refreshSign is the central reload, run on lazy load and on pull-to-refresh. It reads the current
 * user from ApplicationLL, fills the views at once, then starts Bmob queries for orders and
 * follower rows, whose callbacks update views later. A nickname change flows from the input dialog
 * through checkUserName's duplicate query and mainHandler to a server update. The VIP path sums
 * order days, computes an end date, warns or logs expiry through createVipDueLog, and can clear
 * the user's VIP flag.
 */
package company.szkj.quickdraw.mine;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.utils.StringOperationUtil;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.CommentDialog;
import company.szkj.quickdraw.entity.FansFollowInfo;
import company.szkj.quickdraw.entity.OrderInfo;
import company.szkj.quickdraw.entity.VipDueInfo;
import company.szkj.quickdraw.head.SelectedCenterBgActivity;
import company.szkj.quickdraw.head.SelectedHeadActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USSettingActivity;
import company.szkj.usersystem.USTaskRewardActivity;
import company.szkj.usersystem.UserSystemUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentMine extends BaseFragment {

    @ViewInject(R.id.me_ptr_layout)
    private PtrClassicFrameLayout ptrLayout;

    @ViewInject(R.id.me_scroll_view)
    private ScrollView mScrollView;

    @ViewInject(R.id.llUSLoginArea)
    private LinearLayout llUSLoginArea;
    @ViewInject(R.id.mine_click_to_edit_imageview)
    private ImageView mine_click_to_edit_imageview;
    @ViewInject(R.id.mine_user_level)
    private TextView mine_user_level;

    @ViewInject(R.id.tv_mine_nickname)
    private TextView tv_mine_nickname;
    @ViewInject(R.id.mine_fans_count)
    private TextView mine_fans_count;
    @ViewInject(R.id.mine_fans_count_layout)
    private LinearLayout mine_fans_count_layout;
    @ViewInject(R.id.mine_user_name)
    private TextView mine_user_name;
    @ViewInject(R.id.mine_user_vip)
    private ImageView mine_user_vip;
    @ViewInject(R.id.mine_integral_layout)
    private LinearLayout mine_integral_layout;
    @ViewInject(R.id.mine_integral)
    private TextView mine_integral;
    @ViewInject(R.id.mine_login_count)
    private TextView mine_login_count;
    @ViewInject(R.id.tvVipDue)
    private TextView tvVipDue;
    @ViewInject(R.id.tv_earn_score)
    private TextView tv_earn_score;
    @ViewInject(R.id.llFreeEarnVip)
    private LinearLayout llFreeEarnVip;
    @ViewInject(R.id.llSetCenterBg)
    private LinearLayout llSetCenterBg;
    @ViewInject(R.id.llSetCenterBgLine)
    private View llSetCenterBgLine;
    @ViewInject(R.id.llMineOnlineMenu)
    private LinearLayout llMineOnlineMenu;
    @ViewInject(R.id.llBlackList)
    private LinearLayout llBlackList;

    /**
     * Snapshot of the logged-in user, re-read on each refreshSign; null when nobody is logged in,
     * in which case the profile views are left unfilled.
     */
    private LoginUser loginUser;
    /**
     * Becomes true only when the user taps OK on the expired-VIP dialog, after which
     * showThisTimeVip stops reopening that dialog for this fragment instance.
     */
    private boolean isShowTip = false;
    /**
     * Set in the save callback whether or not the save failed; once set, createVipDueLog returns
     * at once, so later refreshes do not write more expiry records.
     */
    private boolean isCreateVipDue = false;

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_view;
    }

    @Override
    public void initContentView(View mainView) {
        initWidget(mainView);
    }

    @Override
    public void lazyLoadData() {
        // refreshSign is the only loading step here, and pull-to-refresh reuses it.
        super.lazyLoadData();
        //在这里实现Fragment数据的缓加载
        refreshSign();
    }

    @ViewInject(R.id.tvPayTopList)
    private TextView tvPayTopList;

    /**
     * Carries checkUserName's result to handleMessage: what 0 means the nickname is taken, and
     * what 1 means it is free, with obj holding the new name.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.what == 0) {
                AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.mine_nickname_has));
            } else if (msg.what == 1) {
                if (loginUser != null) {
                    // The local user gets the new name before the server update. On success the
                    // UPDATE_NICK_NAME_CHANCE flag is stored as true, which loginAfterDo reads to
                    // refuse any further nickname edits.
                    loginUser.setNickName(msg.obj.toString());
                    loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                spUtils.putBoolean(UserSystemUtils.UPDATE_NICK_NAME_CHANCE, true);
                                mine_user_name.setText(loginUser.nickName + "");
                                AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.update_success));
                            } else {
                                AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.update_failed));
                            }
                        }
                    });
                }
            }
        }
    };

    private void initWidget(View mainView) {
        initHeaderView(mainView);
        setTitle(mActivity.getResources().getString(R.string.mine_title));
        setRightTitle("设置");
        setTitleBg(resources.getColor(R.color.cool_black));
        // Five rows depend on isOpenOnlineDraw. The separator line uses the same condition written
        // inverted, so it follows the background row.
        mine_fans_count_layout.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE : View.GONE);
        llMineOnlineMenu.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE : View.GONE);
        llBlackList.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE : View.GONE);
        llSetCenterBg.setVisibility(SystemConst.isOpenOnlineDraw ? View.VISIBLE : View.GONE);
        llSetCenterBgLine.setVisibility(!SystemConst.isOpenOnlineDraw ? View.GONE : View.VISIBLE);
        // Pull-to-refresh simply reruns refreshSign. A pull is allowed only when mScrollView, not
        // the passed content view, can be pulled down, that is, when it is scrolled to its top.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshSign();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }
        });

    }

    /**
     * With no logged-in user, only the login area is shown and the old view texts stay as they
     * were. The pull indicator is completed in both branches.
     */
    public void refreshSign() {
        if (SystemConst.adIsOpen) {
            llFreeEarnVip.setVisibility(View.VISIBLE);
        } else {
            llFreeEarnVip.setVisibility(View.GONE);
        }
        // Re-read on every refresh, so a login or logout done on another screen shows up here.
        loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            llUSLoginArea.setVisibility(View.GONE);
            ApplicationLL.getUserSystemUtils().fillUserLevel(mine_user_level, loginUser);
            if (!TextUtils.isEmpty(loginUser.headImageUrl)) {
                String headUri = loginUser.headImageUrl;
                // Avatar size is 90dp converted to pixels for the circular Glide load; an empty
                // head URL falls back to the bundled default image.
                int dp90 = SizeUtils.dp2px(mActivity, 90.0F);
                GlideUtils.LoadCircleImage(mActivity, GlideUtils.getImageSuffixSmall(headUri),
                        mine_click_to_edit_imageview, dp90);
            } else {
                GlideUtils.LoadCircleImage(mActivity, R.drawable.default_head_img, mine_click_to_edit_imageview,
                        SizeUtils.dp2px(mActivity, 90.0F));
            }
            if (!TextUtils.isEmpty(loginUser.nickName)) {
                if (null != mine_user_name) {
                    mine_user_name.setText(loginUser.nickName + "");
                }
            }
            if (null != mine_login_count) {
                mine_login_count.setText(loginUser.useCounts + "");
            }
            // The cast drops the fraction, so an integral of 12.9 shows as "12".
            mine_integral.setText((int) loginUser.integral + "");
            if (loginUser.isVip) {
                mine_user_vip.setImageResource(R.drawable.icon_vip);
            } else {
                mine_user_vip.setImageResource(R.drawable.icon_vip_no);
            }

            // Hidden first, so a stale expiry text does not linger. queryVipStatus shows it again
            // only when its query returns a result.
            tvVipDue.setVisibility(View.GONE);
            queryVipStatus();
            queryFollowCount();
        } else {
            llUSLoginArea.setVisibility(View.VISIBLE);
        }
        // Called synchronously, so the indicator closes before the VIP and follower queries have
        // answered.
        ptrLayout.refreshComplete();
    }

    /**
     * Runs only for a VIP user who is not forbidden. It fetches orders whose imei is one of the
     * user's compatible ids, sorted by creation time so that the last element is the newest. A
     * query error leaves the expiry label hidden.
     */
    private void queryVipStatus() {
        if (!SystemConst.isForbid && loginUser.isVip) {
            BmobQuery<OrderInfo> query = new BmobQuery<>();
            query.addWhereContainedIn("imei", ApplicationLL.instance.getCompatibleUserIds());
            query.order("createdAt");
            query.findObjects(new FindListener<OrderInfo>() {
                @Override
                public void done(List<OrderInfo> list, BmobException e) {
                    if (e == null) {
                        // A VIP user with no orders at all gets the manual-adjustment label
                        // instead of a date.
                        if (list != null && list.size() > 0) {
                            int size = list.size();
                            if (size == 1) {
                                OrderInfo orderInfo = list.get(0);
                                String time = orderInfo.getCreatedAt();
                                showThisTimeVip(time, orderInfo.buyVipDay);
                            } else {
                                long thisTimeBuyDay = 0;
                                // each order's effective days are capped by the gap to the next order
                                for (int i = 0; i < size; ) {
                                    OrderInfo this_info = list.get(i);
                                    i = i + 1;
                                    if (i < size) {
                                        OrderInfo next_info = list.get(i);
                                        long this_info_milliseconds = TimeUtils.string2Milliseconds(this_info.getCreatedAt());
                                        long next_info_milliseconds = TimeUtils.string2Milliseconds(next_info.getCreatedAt());
                                        // Integer division drops partial days; orders 36 hours
                                        // apart give diffDay 1.
                                        long diffDay = (next_info_milliseconds - this_info_milliseconds) / (1000 * 60 * 60 * 24);
                                        // Worked example: orders at day 0 (30 days), day 10 (30
                                        // days) and day 50 (30 days). The first adds 30-10=20, the
                                        // second 30-40 clamped to 0, and the last adds its full
                                        // 30, giving 50 days counted from day 50.
                                        long realDay = this_info.buyVipDay - diffDay;
                                        if (realDay < 0) {
                                            realDay = 0;
                                        }
                                        thisTimeBuyDay = thisTimeBuyDay + realDay;
                                    }
                                }
                                // The newest order has no successor, so its days are never
                                // reduced, and its creation time becomes the start date for the
                                // whole total.
                                OrderInfo orderInfo = list.get(list.size() - 1);
                                thisTimeBuyDay = thisTimeBuyDay + orderInfo.buyVipDay;
                                showThisTimeVip(orderInfo.getCreatedAt(), (int) thisTimeBuyDay);
                            }
                        } else {
                            tvVipDue.setText("客服手动调整用户");
                            tvVipDue.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes a start time string and a day count; a count of zero or less shows the
     * manual-adjustment label and nothing else.
     */
    private void showThisTimeVip(String time, int vipDue) {
        LogUtil.e("time", "" + time);
        Date date = TimeUtils.string2Date(time);
        if (vipDue > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The end date is start day plus vipDue plus 1. A lenient Calendar rolls an
            // overflowing day-of-month forward: January 20 with 50 days gives day 71, which
            // becomes March 12 in a non-leap year.
            calendar.set(Calendar.DAY_OF_MONTH, day + vipDue + 1);
            long endTimeMilliseconds = calendar.getTimeInMillis();
            String endTime = TimeUtils.milliseconds2StringOnlyDay(endTimeMilliseconds);
            // An empty formatted date stops here, so the label stays hidden and no warning or log
            // is made.
            if (TextUtils.isEmpty(endTime)) {
                return;
            }
            tvVipDue.setText(endTime + "到期");
            tvVipDue.setVisibility(View.VISIBLE);
            long currentTime = Long.parseLong(MoneyUtils.getCurTimeInt());
            // diffDay is the plain numeric difference between endTime with its dashes removed and
            // the value from MoneyUtils.getCurTimeInt(). Long.parseLong throws if either string
            // still holds non-digit characters.
            long diffDay = Long.parseLong(endTime.replace("-", "")) - currentTime;
            // A value from 2 to 4 gives a renewal toast and a non-closing log, below 1 counts as
            // expired, and exactly 1 or 5 and above does nothing.
            if (diffDay > 1 && diffDay < 5) {
                AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                createVipDueLog("会员还有" + diffDay + "天到期", false);
            } else if (diffDay < 1) {
                createVipDueLog("会员已到期", true);
                tvVipDue.setText("已于" + endTime + "到期，尽快续费");
                tvVipDue.setVisibility(View.VISIBLE);
                // The dialog acts only on the OK view, which marks the tip as shown, closes the
                // dialog and opens the payment screen.
                if (!isShowTip) {
                    LDialog.openSureMessageDialog("会员已到期，为了不影响您的使用请尽快续费!", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.okView) {
                                isShowTip = true;
                                LDialog.closeLDialog();
                                goActivity(PayToVipActivity.class);
                            }
                        }

                    }, mActivity);
                }
            }
        } else {
            tvVipDue.setText("客服手动调整用户");
            tvVipDue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 记录会员到期信息，已到期时取消vip
     */
    public void createVipDueLog(String des, boolean isCloseVIP) {
        if (isCreateVipDue) return;
        if (loginUser.spentMoney < 0) {
            return;
        }
        VipDueInfo vipDueInfo = new VipDueInfo();
        vipDueInfo.imei = loginUser.getObjectId();
        vipDueInfo.descript = des;
        vipDueInfo.nickName = null != loginUser ? loginUser.nickName : "";
        vipDueInfo.buyVipDay = null != loginUser ? loginUser.remainUseDay : 0;
        vipDueInfo.money = null != loginUser ? loginUser.spentMoney : 0.0;
        vipDueInfo.isCloseVip = isCloseVIP;
        vipDueInfo.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                isCreateVipDue = true;
            }
        });
        if (isCloseVIP && loginUser != null) {
            loginUser.isVip = false;
            loginUser.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {

                }
            });
        }
    }

    /**
     * Empty input just redisplays the current nickname. Names over 30 characters or containing a
     * sensitive word are rejected with a toast, and only the remaining names go on to the
     * duplicate check.
     */
    private void updateName() {
        LDialog.openInPutMessageDialog(resources.getString(R.string.mine_nickname_tip),
                new LDialog.OnInputListener() {
                    @Override
                    public void setDialogContent(String content) {
                        if (StringOperationUtil.IsNotEmpty(content)) {
                            if (content.length() <= 30) {
                                boolean isContains = CommentDialog.isHasSensitiveWord(content);
                                if (isContains) {
                                    AlertUtil.showLong(mActivity, "请不要输入敏感词汇!");
                                } else {
                                    checkUserName(content);
                                }
                            } else {
                                AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.mine_nickname_max_tip));
                            }
                        } else {
                            if (loginUser != null) {
                                mine_user_name.setText(loginUser.nickName + "");
                            }
                        }
                    }

                    @Override
                    public void setDissmiss() {
                    }
                }, mActivity);
    }

    /**
     * Exact-match query on nickName: any hit means taken (what 0), no hit means free (what 1). On
     * a query error it shows a failure toast and sends no message, so no update happens.
     */
    private void checkUserName(final String content) {
        BmobQuery<LoginUser> query = new BmobQuery<LoginUser>();
        query.addWhereEqualTo("nickName", content);
        query.findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> object, BmobException e) {
                Message message = new Message();
                message.obj = content;
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    if (object != null && object.size() > 0) {
                        //昵称重复
                        message.what = 0;

                    } else {
                        message.what = 1;
                    }
                } else {
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                    AlertUtil.showLong(mActivity, mActivity.getResources().getString(R.string.update_failed));
                    return;
                }
                mainHandler.sendMessage(message);
            }
        });
    }

    /**
     * The two settings entries open without a login check; every other bound view first needs
     * checkUserLoginStatus to return true.
     */
    @OnClick({R.id.mine_click_to_edit_imageview, R.id.tv_mine_nickname, R.id.mine_user_vip, R.id.tv_earn_score,
            R.id.mine_login_count_layout, R.id.mine_fans_count_layout, R.id.mine_integral_layout, R.id.tvPayTopList,
            R.id.tvBlackList, R.id.tvRight, R.id.tvSetCenterBg, R.id.tvSetting, R.id.llUSLoginArea, R.id.tvMineFans,
            R.id.tvMineFollow, R.id.tvMineDraft, R.id.tvMineUpload})
    private void onClick(View v) {
        if (v.getId() == R.id.tvRight || v.getId() == R.id.tvSetting) {
            goActivity(USSettingActivity.class);
            return;
        }
        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            loginAfterDo(v);
        }
    }

    /**
     * Runs only after the login check passes in onClick; ids without a case do nothing.
     */
    private void loginAfterDo(View v) {
        switch (v.getId()) {
            case R.id.mine_click_to_edit_imageview:
                // Forbidden users are refused the avatar, background and nickname edits, each with
                // the same alert.
                if (SystemConst.isForbid) {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                goActivity(SelectedHeadActivity.class);
                break;
            case R.id.mine_fans_count_layout:
                AlertUtil.showDialogAlert(mActivity, getString(R.string.login_fans_tip));
                break;
            case R.id.mine_integral_layout:
                AlertUtil.showDialogAlert(mActivity, getString(SystemConst.GOLD_TIP));
                break;
            case R.id.mine_login_count_layout:
                AlertUtil.showDialogAlert(mActivity, getString(R.string.login_count_tip));
                break;
            case R.id.tvBlackList:
                goActivity(BlackListActivity.class);
                break;
            case R.id.tvSetCenterBg:
                if (SystemConst.isForbid) {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                goActivity(SelectedCenterBgActivity.class);
                break;
            case R.id.tv_earn_score:
                // With ads off, the earn-score tap does nothing.
                if (SystemConst.adIsOpen) {
                    goActivity(USTaskRewardActivity.class);
                }
                break;
            case R.id.tv_mine_nickname:
                if (SystemConst.isForbid) {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                // The nickname can be changed only while the stored flag is false; mainHandler
                // sets it after the first successful update.
                if (!spUtils.getBoolean(UserSystemUtils.UPDATE_NICK_NAME_CHANCE, false)) {
                    updateName();
                } else {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.update_nickname_limit_tip));
                }
                break;
            case R.id.tvMineFans:
                // isFans is a static flag read by the list screen, so it must be set before
                // goActivity to choose fans or follows.
                MineFansListActivity.isFans = true;
                goActivity(MineFansListActivity.class);
                break;
            case R.id.tvMineFollow:
                MineFansListActivity.isFans = false;
                goActivity(MineFansListActivity.class);
                break;
            case R.id.mine_user_vip:
                goActivity(PayToVipActivity.class);
                break;
            case R.id.tvPayTopList:
                goActivity(PayTopListActivity.class);
                break;
            case R.id.tvMineDraft:
                //redirect to draft
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        goActivity(MyDraftActivity.class);
                    }
                });
                break;
            case R.id.tvMineUpload:
                goActivity(MyDrawActivity.class);
                break;
        }
    }

    /**
     * Counts FansFollowInfo rows whose userID is any of the user's compatible ids and shows that
     * number as the fans count. On an error the previous text is kept.
     */
    private void queryFollowCount() {
        BmobQuery<FansFollowInfo> query = new BmobQuery<>();
        query.addWhereContainedIn("userID", ApplicationLL.instance.getCompatibleUserIds());
        query.count(FansFollowInfo.class, new CountListener() {
            @Override
            public void done(Integer count, BmobException e) {
                if (e == null) {
                    mine_fans_count.setText(count + "");
                }
            }
        });
    }

}
