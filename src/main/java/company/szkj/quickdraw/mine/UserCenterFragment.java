/*
 * Shows another user's profile page: header details taken from the LoginUser passed in the
 * arguments, that user's visible drawings loaded page by page from Bmob, a fan count, and a
 * follow/unfollow button. initContentView fills the header and wires the pull-to-refresh and
 * scroll handlers. It then starts a chain of calls: queryFollowCount, then queryMeIsFollow, then
 * getList. Because of this chain, the first page of drawings loads only after the follow state is
 * known. Refresh and load-more share mIsSkip, mSkip and mData, while the follow query and the
 * button click share mIsFollowed and fansFollowInfo.
 */
package company.szkj.quickdraw.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.NoScrollListView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.entity.FansFollowInfo;
import company.szkj.usersystem.LoginUser;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseFragment {

    @ViewInject(R.id.ptrLinearLayout)
    private NoScrollListView ptrLinearLayout;
    @ViewInject(R.id.tvUserCenterNickName)
    private TextView tvUserCenterNickName;
    @ViewInject(R.id.tvUserCenterLastLogin)
    private TextView tvUserCenterLastLogin;
    @ViewInject(R.id.ivUserCenterHead)
    private ImageView ivUserCenterHead;
    @ViewInject(R.id.tvUseCount)
    private TextView tvUseCount;
    @ViewInject(R.id.tvIntegral)
    private TextView tvIntegral;
    @ViewInject(R.id.tvLoadMore)
    private TextView tvLoadMore;
    @ViewInject(R.id.pcflLayout)
    private PtrClassicFrameLayout pcflLayout;
    @ViewInject(R.id.pcflLayoutLL)
    private ObservableScrollView pcflLayoutLL;
    @ViewInject(R.id.ivUserCenterImageLevelAdmin)
    private ImageView ivUserCenterImageLevelAdmin;
    @ViewInject(R.id.ivUserCenterLevel)
    private ImageView ivUserCenterLevel;
    @ViewInject(R.id.tvUserCenterLevel)
    private TextView tvUserCenterLevel;
    @ViewInject(R.id.ivUserCenterTop)
    private ImageView ivUserCenterTop;
    @ViewInject(R.id.tvFansNumber)
    private TextView tvFansNumber;
    @ViewInject(R.id.ivFansAddRemove)
    private ImageView ivFansAddRemove;
    @ViewInject(R.id.ivUserCenterTopBg)
    private ImageView ivUserCenterTopBg;

    /**
     * The user whose profile is shown, read from the arguments set by newInstance.
     */
    protected LoginUser centerUserInfo;
    /**
     * Follow record with the current user as follower (fUser fields) and the profile user as
     * followed (user fields). It is set by queryMeIsFollow or created by a follow, and unfollowing
     * deletes it by its object id.
     */
    protected FansFollowInfo fansFollowInfo;
    private UserCenterDrawAdapter mAdapter;
    /**
     * False makes getList replace the list from the first page; true makes it append from offset
     * mSkip.
     */
    private boolean mIsSkip = false;
    private boolean mIsFollowed = false;
    /**
     * Count of drawings already held, used as the skip offset for the next page; after two full
     * pages of 6 it is 12.
     */
    private int mSkip = 0;
    private int pageSize = 6;
    /**
     * Header height in pixels, replaced in initContentView by 200dp converted to pixels. It drives
     * both the pull-down image scale and the title-bar threshold.
     */
    private float top = 200.0f;
    private ArrayList<DrawInfo> mData = new ArrayList<>();

    /**
     * The key "login_user_bean" must match the one initContentView reads back.
     */
    public static UserCenterFragment newInstance(LoginUser user) {
        Bundle args = new Bundle();
        args.putSerializable("login_user_bean", user);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContentView(View contentView) {
        centerUserInfo = (LoginUser) (getArguments().getSerializable("login_user_bean"));
        initHeaderView(contentView);
        enableBack();
        setTitleBg(resources.getColor(R.color.transparent));
        tvTitle.setVisibility(View.INVISIBLE);
        top = SizeUtils.dp2px(mActivity, 200f);
        // With no background name, both header images use the default drawable. Otherwise the name
        // is resolved to a drawable id in this app's package.
        if (TextUtils.isEmpty(centerUserInfo.centerBgRName)) {
            ivUserCenterTopBg.setImageResource(R.drawable.default_center_top);
            ivUserCenterTop.setImageResource(R.drawable.default_center_top);
        } else {
            try {
                int bgResId = getResources().getIdentifier(centerUserInfo.centerBgRName, "drawable", mActivity.getPackageName());
                Glide.with(mActivity).load(bgResId).into(ivUserCenterTopBg);
                Glide.with(mActivity).load(bgResId).into(ivUserCenterTop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ApplicationLL.getUserSystemUtils().fillUserLevel(tvUserCenterLevel, centerUserInfo);
        // The follow button stays unclickable until queryMeIsFollow finishes, so a click cannot
        // act on an unknown follow state or on an unset fansFollowInfo.
        ivFansAddRemove.setClickable(false);
        pcflLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh always starts again from the first page.
                mIsSkip = false;
                getList();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the scroll view pcflLayoutLL can no longer scroll
                // up, not the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pcflLayoutLL, header);
            }
        });
        pcflLayout.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout ptrFrameLayout) {
                // Two copies of the top image are used: the scalable ivUserCenterTopBg appears
                // while pulling, and the static ivUserCenterTop is shown at rest.
                ivUserCenterTopBg.setVisibility(View.INVISIBLE);
                ivUserCenterTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
                ivUserCenterTopBg.setVisibility(View.VISIBLE);
                ivUserCenterTop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Stretch the top background as the content is pulled down
                float scaleX = 1 + pcflLayoutLL.getTop() / top * 1.5f;
                // Scale grows with how far the content has been pulled. With top at 600px and a
                // pull of 100px, the ratio is about 0.167, giving scaleX 1.25 and scaleY 1.3.
                float scaleY = 1 + pcflLayoutLL.getTop() / top * 1.8f;
                LogUtil.e("mScrollView", "------" + pcflLayoutLL.getTop() + "scaleX" + scaleX + "scaleY" + scaleY + "zoom" + (pcflLayoutLL.getTop() / top));
                ivUserCenterTopBg.setScaleX(scaleX);
                ivUserCenterTopBg.setScaleY(scaleY);
            }
        });

        pcflLayoutLL.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int y, int oldl, int oldy) {
                // The title bar turns opaque and shows the title once scrolled to within 20px of
                // the header height; with top at 600 that means y above 580.
                if (y > top - 20) {
                    setTitleBg(resources.getColor(R.color.cool_black));
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    setTitleBg(resources.getColor(R.color.transparent));
                    tvTitle.setVisibility(View.INVISIBLE);
                }
            }
        });

        int w = SizeUtils.dp2px(mActivity, 70f);
        // A placeholder head image is drawn first and is replaced below when a head image URL
        // exists.
        GlideUtils.LoadCircleImage(mActivity, R.drawable.default_head_img, ivUserCenterHead, w);

        if (centerUserInfo != null) {
            setTitle("" + centerUserInfo.nickName);
            // 昵称id
            tvUserCenterNickName.setText("" + centerUserInfo.nickName);
            // 最后更新
            tvUserCenterLastLogin.setText("" + centerUserInfo.getUpdatedAt());

            if (centerUserInfo.isAdmin) {
                BadgeDrawable badgeDrawable = getAdminBadgeDrawable();
                ivUserCenterImageLevelAdmin.setImageDrawable(badgeDrawable);
                ivUserCenterImageLevelAdmin.setVisibility(View.VISIBLE);
            } else {
                ivUserCenterImageLevelAdmin.setVisibility(View.GONE);
            }
            // 头像
            String img = centerUserInfo.headImageUrl;
            if (TextUtils.isEmpty(img)) {
                GlideUtils.LoadCircleImage(mActivity, R.drawable.default_head_img, ivUserCenterHead, w);
            } else {
                // GlideUtils turns the URL into its small-size variant before loading.
                img = GlideUtils.getImageSuffixSmall(img);
                GlideUtils.LoadCircleImage(mActivity, img, ivUserCenterHead, w);
            }
            // 使用次数
            tvUseCount.setText("" + centerUserInfo.useCounts);
            // 积分
            tvIntegral.setText("" + centerUserInfo.integral);
            // The VIP badge is always shown: red when the user is VIP, black otherwise.
            int color = R.color.black_font;
            if (centerUserInfo.isVip) {
                color = R.color.red_font;
            }

            BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                    .badgeColor(mActivity.getResources().getColor(color))
                    .text1("VIP").build();
            ivUserCenterLevel.setBackgroundDrawable(badgeDrawable);
            // mIsFollowed is still false here, so the button first shows the follow state.
            refreshFollowStatus();
        }
        mIsSkip = false;
        // Starts the count, follow-status and list chain. mIsSkip is false so the first getList
        // call at the end of that chain replaces the list.
        queryFollowCount();
    }

    private BadgeDrawable getAdminBadgeDrawable() {
        return new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(mActivity.getResources().getColor(R.color.orange_deep))
                .text1("超级管理员")
                .build();
    }

    /**
     * Draws the follow button as a text badge: red "follow" text when not followed, black
     * "unfollow" text when followed. With 10dp padding, the badge gets 20dp horizontal and 5dp
     * vertical insets.
     */
    private void refreshFollowStatus() {
        int color = R.color.red_font;
        String followTxt = "关注";
        if (!mIsFollowed) {
            color = R.color.red_font;
            followTxt = "关注";
        } else {
            followTxt = "取消关注";
            color = R.color.black_font;
        }
        int padding = SizeUtils.dp2px(mActivity, 10f);
        BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(mActivity.getResources().getColor(color))
                .padding(padding * 2, padding / 2, padding * 2, padding / 2, padding)
                .text1(followTxt)
                .build();
        ivFansAddRemove.setBackgroundDrawable(badgeDrawable);
    }

    /**
     * Fetches one page of the profile user's drawings: any of the user's compatible ids, isShow
     * equal to 1, newest first, at most pageSize. The skip offset is applied only for load-more.
     */
    private void getList() {
        BmobQuery<DrawInfo> query = new BmobQuery<DrawInfo>();
        query.addWhereContainedIn("userID", ApplicationLL.instance.getOtherCompatibleUserIds(centerUserInfo));
        query.addWhereEqualTo("isShow", 1);
        query.order("-createdAt");
        query.setLimit(pageSize);
        if (mIsSkip) {
            query.setSkip(mSkip);
        }
        query.findObjects(new FindListener<DrawInfo>() {
            @Override
            public void done(List<DrawInfo> object, BmobException e) {
                // Ends the pull-to-refresh animation whether the query succeeded or failed.
                pcflLayout.refreshComplete();
                if (e == null) {
                    LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                    // An empty page hides load-more and leaves the current list untouched.
                    if (object == null || object.size() <= 0) {
                        tvLoadMore.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The list is rebuilt with a new adapter over the whole accumulated mData
                    // rather than only the new page.
                    ptrLinearLayout.removeAllViews();
                    if (!mIsSkip) {
                        mData.clear();
                    }
                    // A short page means no more data. For example, a first page of 6 keeps
                    // load-more visible and sets mSkip to 6; a next page of 4 is appended, sets
                    // mSkip to 10 and hides load-more.
                    if (object.size() < pageSize) {
                        tvLoadMore.setVisibility(View.INVISIBLE);
                    } else {
                        tvLoadMore.setVisibility(View.VISIBLE);
                    }
                    mData.addAll(object);
                    mSkip = mData.size();
                    mAdapter = new UserCenterDrawAdapter(mActivity, mData);
                    ptrLinearLayout.setAdapter(mAdapter);
                } else {
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @OnClick({R.id.tvLoadMore, R.id.ivFansAddRemove})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoadMore:// 加载更多
                // Loading more is limited to VIP users; others get a notice and are sent to
                // PayToVipActivity.
                boolean flag = userSystemUtils.checkIsVip();
                if (flag) {
                    mIsSkip = true;
                    getList();
                } else {
                    AlertUtil.showLong(mActivity, resources.getString(R.string.vip_open_top0));
                    Intent intent = new Intent(mActivity, PayToVipActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.ivFansAddRemove:// 关注或取消关注
                followThisUser();
                break;
        }
    }

    /**
     * Toggles following after several checks: the global forbid flag, login status, a profile with
     * an object id, and not following oneself. When not followed, it saves a new FansFollowInfo
     * that copies the followed user's fields into user fields and the follower's into fUser
     * fields. When followed, it deletes the stored record.
     */
    public void followThisUser() {
        if (SystemConst.isForbid) {
            AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
            return;
        }
        boolean isLogin = userSystemUtils.checkUserLoginStatus(mActivity);
        if (isLogin) {
            if (!TextUtils.isEmpty(centerUserInfo.getObjectId())) {
                LoginUser userInfo = LoginUser.getCurrentUser(LoginUser.class);
                if (centerUserInfo.getObjectId().equals(userInfo.getObjectId())) {
                    AlertUtil.showLong(mActivity, "不能关注自己哦！");
                    return;
                }
                if (!mIsFollowed) {
                    fansFollowInfo = new FansFollowInfo();
                    fansFollowInfo.userID = centerUserInfo.getObjectId();
                    fansFollowInfo.userBean = centerUserInfo;
                    fansFollowInfo.userHeadImageUrl = centerUserInfo.headImageUrl;
                    fansFollowInfo.userNickName = centerUserInfo.nickName;
                    fansFollowInfo.userIsVip = centerUserInfo.isVip;
                    fansFollowInfo.userIntegral = centerUserInfo.integral;
                    fansFollowInfo.fUserID = userInfo.getObjectId();
                    fansFollowInfo.fUserBean = userInfo;
                    fansFollowInfo.fUserHeadImageUrl = userInfo.headImageUrl;
                    fansFollowInfo.fUserIsVip = userInfo.isVip;
                    fansFollowInfo.fUserNickName = userInfo.nickName;
                    fansFollowInfo.fUserIntegral = userInfo.integral;
                    fansFollowInfo.save(new SaveListener<String>() {

                        @Override
                        public void done(String objectId, BmobException e) {
                            if (e == null) {
                                // mIsFollowed and the button change only after the server call
                                // succeeds; on failure both stay as they were and the error is
                                // only logged.
                                mIsFollowed = true;
                                AlertUtil.showLong(mActivity, "关注" + centerUserInfo.nickName + "成功！");
                                LogUtil.i("bmob", "多对多关联添加成功");
                                refreshFollowStatus();
                                ivFansAddRemove.setClickable(true);
                            } else {
                                LogUtil.i("bmob", "失败：" + e.getMessage());
                            }
                        }
                    });
                } else {
                    // Deletes the record found by queryMeIsFollow or saved by a follow here, using
                    // its object id.
                    fansFollowInfo.delete(fansFollowInfo.getObjectId(), new UpdateListener() {

                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                mIsFollowed = false;
                                AlertUtil.showLong(mActivity, "取消关注" + centerUserInfo.nickName + "成功！");
                                refreshFollowStatus();
                                ivFansAddRemove.setClickable(true);
                            } else {
                                LogUtil.i("bmob", "失败：" + e.getMessage());
                            }
                        }
                    });
                }
            } else {
                AlertUtil.showLong(mActivity, "该用户长时间未登录,无法关注他，换个人再关注吧！");
            }
        }
    }

    /**
     * Counts follow records whose userID matches any of the profile user's compatible ids.
     * queryMeIsFollow runs even when the count fails, so the chain always continues.
     */
    private void queryFollowCount() {
        BmobQuery<FansFollowInfo> query = new BmobQuery<>();
        query.addWhereContainedIn("userID", ApplicationLL.instance.getOtherCompatibleUserIds(centerUserInfo));
        query.count(FansFollowInfo.class, new CountListener() {
            @Override
            public void done(Integer count, BmobException e) {
                if (e == null) {
                    tvFansNumber.setText("" + count);
                }
                queryMeIsFollow();
            }
        });
    }

    private void queryMeIsFollow() {
        BmobQuery<FansFollowInfo> query = new BmobQuery<FansFollowInfo>();
        query.addWhereContainedIn("userID", ApplicationLL.instance.getOtherCompatibleUserIds(centerUserInfo));
        // The follower must be one of the current user's compatible ids.
        query.addWhereContainedIn("fUserID", ApplicationLL.instance.getCompatibleUserIds());
        query.findObjects(new FindListener<FansFollowInfo>() {
            @Override
            public void done(List<FansFollowInfo> object, BmobException e) {
                // mIsFollowed is reset first so that an error or empty result shows the follow
                // state. When matches exist, the first one is kept as the record an unfollow will
                // delete.
                mIsFollowed = false;
                if (e == null) {
                    if (object != null && object.size() > 0) {
                        LogUtil.i("qx_hh", "查询成功：共" + object.size() + "条数据。");
                        fansFollowInfo = object.get(0);
                        mIsFollowed = true;
                    }
                } else {
                    LogUtil.i("qx_hh", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
                // Enables the follow button and loads the first page of drawings, the last step of
                // the chain.
                ivFansAddRemove.setClickable(true);
                refreshFollowStatus();
                getList();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_user_center;
    }
}
