/*
 * Builds a 3x3 grid of face-down cards and lets the user flip one to collect an integral reward
 * fixed when the screen is built. A random level from GrowthData sets both the reward and the back
 * colour; the flip's start paints the back, and its end calls updateUserIntegral, whose success
 * stores the sign flag, sets isSign and refreshes the header. mIsShowBack and isSign are shared by
 * all nine cards, so at most one flip runs per screen instance. A separate button calls
 * toBeVipExchange for a logged-in non-VIP user holding at least 1000 integral.
 */
package company.szkj.quickdraw.growthsystem;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.util.ArrayList;

/**
 * Description : 抽卡片
 */

public class LuckDrawActivity extends ABaseActivity {

    @ViewInject(R.id.lLCardLayout)
    public LinearLayout lLCardLayout;

    @ViewInject(R.id.tvSureExchange)
    public TextView tvSureExchange;

    @ViewInject(R.id.tvMineInteger)
    public TextView tvMineInteger;

    @ViewInject(R.id.tvTodaySign)
    public TextView tvTodaySign;

    @ViewInject(R.id.mine_user_vip)
    private ImageView mine_user_vip;
    /**
     * Shared by every card and never reset: once any card flips, flipCard ignores all later taps
     * on any card.
     */
    private boolean mIsShowBack = false;

    /**
     * Range 0-5 from getRandomLevel; indexes GrowthData's colour and name arrays.
     */
    private int luckDrawLevel = 0;
    /**
     * Set to (level + 1) * 2, so 2 to 12; e.g. level 3 gives 8.
     */
    private int rewardIntegral = 0;
    /**
     * Loaded from preferences on build and set true after a reward is credited; while true, taps
     * show the already-signed tip instead of flipping.
     */
    private boolean isSign = false;

    private ArrayList<View> viewCache = new ArrayList<>();

    @Override
    public void addViewIntoContent() {
        addView(R.layout.growth_system_today_sign);
        initHeaderView();
        enableBack();

        // Read before refreshSignStatus below so the header text reflects the stored flag.
        isSign = spUtils.getBoolean(UserSystemUtils.TASK_TAG_SIGN,false);

        tvTitle.setText(resources.getString(R.string.luck_draw_card_title));
        setRightTitle(resources.getString(R.string.get_score_type));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtil.showDialogAlert(mActivity, getString(SystemConst.GOLD_TIP));
            }
        });

        refreshSignStatus();

        // Drawn before the card loop because initView writes rewardIntegral into each back label
        // and the flip listeners read luckDrawLevel.
        luckDrawLevel = growthData.getRandomLevel();
        rewardIntegral = (luckDrawLevel + 1) * 2;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 20 dp (7*2 + 3*2) converted to pixels.
        int allPadding = SizeUtils.dp2px(mActivity,7 * 2 + 3 * 2);
        // Width takes three paddings off the screen and divides by four; e.g. 1080 px wide with 60
        // px padding gives (1080 - 180) / 4 = 225 px.
        int w = (metrics.widthPixels  - allPadding * 3) / 4;

        for (int i = 0; i < 3; i++) {
            LinearLayout lLHorizontal = new LinearLayout(mActivity);
            lLHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            lLHorizontal.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int j = 0; j < 3; j++) {
                // Inflated without a parent, so the layout params passed to addView below set the
                // card size, not the XML root's.
                View view = getLayoutInflater().inflate(R.layout.growth_system_luck_draw_card, null);
                // Height is w*4/3 with integer division; w = 225 gives 300 px.
                lLHorizontal.addView(view,j,new LinearLayout.LayoutParams(w,w*4/3));
                viewCache.add(view);
            }
            lLCardLayout.addView(lLHorizontal);
        }

        for (int i = 0; i < viewCache.size(); i++) {
            initView(viewCache.get(i));
        }
    }
    /**
     * Logged-out users are sent to login; a non-VIP under 1000 integral gets the failure tip; a
     * VIP gets the already-have tip; otherwise the exchange runs and success re-reads the header
     * from the login user.
     */
    @OnClick({R.id.tvSureExchange})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tvSureExchange:
                LoginUser user = ApplicationLL.instance.getLoginUser();
                if (user == null) {
                    userSystemUtils.needLogin(mActivity);
                } else {
                    if (!user.isVip) {
                        // Strict comparison: exactly 1000 proceeds to the exchange, 999 shows the
                        // failure tip.
                        if(user.integral  < 1000){
                            AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_failed_tip));
                        }else{

                            userSystemUtils.toBeVipExchange(new OnLoadDataListener() {
                                @Override
                                public void loadSuccess() {
                                    refreshSignStatus();
                                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_success_tip));
                                }
                            });
                        }
                    } else {
                        AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_exchange_has_one_tip));
                    }
                }
                break;
        }
    }

    private void initView(View rootView) {
        final FrameLayout mCardMainContainer = rootView.findViewById(R.id.card_main_container);
        final LinearLayout mCardFontContainer = rootView.findViewById(R.id.card_font_container);//正面
        final LinearLayout mCardBackContainer = rootView.findViewById(R.id.card_back_container);//背面

        TextView tvLuckDrawFront = rootView.findViewById(R.id.tvLuckDrawFront);
        final TextView tvLuckDrawBack = rootView.findViewById(R.id.tvLuckDrawBack);

        // Each card loads its own pair of AnimatorSets because flipCard retargets them and the
        // listeners capture this card's views.
        final AnimatorSet mRightOutAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_right_out);
        final AnimatorSet mLeftInAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_left_in);
        // Every back face shows the same points because rewardIntegral is fixed before the cards are
        // built.
        tvLuckDrawBack.setText(rewardIntegral + resources.getString(R.string.pay_goods_name));
        setAnimators(mCardMainContainer, mCardBackContainer, tvLuckDrawBack, mRightOutAnimatorSet, mLeftInAnimatorSet);
        setCameraDistance(mCardFontContainer, mCardBackContainer);

        mCardMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so once a reward succeeds every card shows the
                // already-signed tip.
                if (isSign) {
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.luck_draw_card_sign_title));
                } else {
                    flipCard(mCardFontContainer, mCardBackContainer, mRightOutAnimatorSet, mLeftInAnimatorSet);
                }
            }
        });

    }

    /**
     * With no login user the integral text and VIP icon keep their previous content; only the sign
     * line is updated.
     */
    private void refreshSignStatus() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if(loginUser != null){
            tvMineInteger.setText(resources.getString(R.string.mine_title) + resources.getString(R.string.mine_integral)
                    + ":" + loginUser.integral);
            if (loginUser.isVip) {
                mine_user_vip.setImageResource(R.drawable.icon_vip);
            } else {
                mine_user_vip.setImageResource(R.drawable.icon_vip_no);
            }
        }
        if(isSign){
            tvTodaySign.setText(resources.getString(R.string.luck_draw_card_sign_title));
        }else{
            tvTodaySign.setText(resources.getString(R.string.luck_draw_card_luck_title));
        }
    }

    /**
     * 设置动画
     *
     * @param mCardMainContainer    卡片mCard  吧android:focusable="true"去掉 不然他是抢焦点
     * @param mCardBackContainer    #00ffffff; 透明
     * @param tvLuckDrawBack
     * @param mRightOutAnimatorSet
     * @param mLeftInAnimatorSet
     */
    private void setAnimators(final FrameLayout mCardMainContainer, final LinearLayout mCardBackContainer,
                              final TextView tvLuckDrawBack, final AnimatorSet mRightOutAnimatorSet, final AnimatorSet mLeftInAnimatorSet) {
        mRightOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Blocks taps on this card during the flip; the in-animation's end listener
                // re-enables them.
                mCardMainContainer.setClickable(false);
                int strokeWidth = SizeUtils.dp2px(mActivity,0);
                int roundRadius = SizeUtils.dp2px(mActivity,10); // dp,弧度
                // Applied when the flip starts, so the back shows the level colour only as it
                // turns; stroke width is 0 dp, leaving a solid rounded fill.
                int strokeColor = growthData.getColorI(luckDrawLevel);
                int fillColor = growthData.getColorI(luckDrawLevel);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(fillColor);
                gradientDrawable.setCornerRadius(roundRadius);
                gradientDrawable.setStroke(strokeWidth, strokeColor);
                mCardBackContainer.setBackgroundDrawable(gradientDrawable);
            }
        });

        mLeftInAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCardMainContainer.setClickable(true);

                // Credit starts only after the back is fully shown, and the sign flag is stored
                // only inside loadSuccess, so if the update does not succeed the stored flag stays
                // false.
                userSystemUtils.updateUserIntegral(rewardIntegral, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        // Persisted so the next build of this screen reads isSign as true and
                        // shows the signed tip on taps.
                        spUtils.putBoolean(UserSystemUtils.TASK_TAG_SIGN,true);
                        isSign = true;
                        refreshSignStatus();
                        // The tip is formatted with the level's colour name and the reward as
                        // text; e.g. level 3 passes getColorName(3) and "8".
                        AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.luck_draw_card_get_tip,
                                growthData.getColorName(luckDrawLevel),rewardIntegral+""));
                    }
                });
            }
        });
    }

    /**
     * 镜头距离  Camera距离图像的距离，如果图像效果位移了，可以适当调整这个距离,防止翻转出现中间画面巨大变形
     *
     * @param mCardFontContainer 翻转View
     * @param mCardBackContainer 翻转View
     */
    private void setCameraDistance(final LinearLayout mCardFontContainer, final LinearLayout mCardBackContainer) {
        // Scaled by screen density; e.g. density 3.0 gives 48000.
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mCardFontContainer.setCameraDistance(scale);
        mCardBackContainer.setCameraDistance(scale);
    }

    /**
     * @param mCardFontContainer 翻转View
     * @param mCardBackContainer 翻转View
     * @param mRightOutSet
     * @param mLeftInSet
     */
    private void flipCard(final LinearLayout mCardFontContainer, final LinearLayout mCardBackContainer, AnimatorSet mRightOutSet, AnimatorSet mLeftInSet) {
        // Only the first call acts: the out set turns the front away while the in set brings the
        // back in, both starting together, then the shared flag blocks every later call from any
        // card.
        if (!mIsShowBack) {
            mRightOutSet.setTarget(mCardFontContainer);
            mLeftInSet.setTarget(mCardBackContainer);
            mRightOutSet.start();
            mLeftInSet.start();
            mIsShowBack = true;
        }
    }
}
