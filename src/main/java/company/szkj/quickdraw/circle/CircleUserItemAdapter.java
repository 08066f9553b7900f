/*
 * Binds each LoginUser to a ranking card. The card shows a background drawable looked up by
 * resource name, a circular 36dp avatar, a VIP badge, the nickname and a level label filled by the
 * user-system utilities. Tapping the card opens that user's center page through the host
 * activity's page-jump helper. Creating and binding holders is driven by the platform adapter
 * base, which calls onCreateContentViewHolder and onBindContentViewHolder.
 */
package company.szkj.quickdraw.circle;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.view.ViewUtils;
import com.vellatec.platform.widget.RoundImageView;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.growthsystem.GrowthData;
import company.szkj.usersystem.LoginUser;

public class CircleUserItemAdapter extends RecyclerViewAdapterBase<LoginUser> {
    public CommonBusiness commonBusiness;
    public GrowthData growthData;


    /**
     * The Activity is also the context the click listener later casts to ABaseActivity.
     */
    public CircleUserItemAdapter(Activity context) {
        super(context);
        commonBusiness = new CommonBusiness(context);
        growthData = new GrowthData(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CircleUserItemAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.layout_circle_rank_user_item, parent, false));
    }

    @Override
    public void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CircleUserItemAdapter.ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            LoginUser loginUser = getItem(position);
            //用户中心顶部
            if (TextUtils.isEmpty(loginUser.centerBgRName)) {
                // No background name means the default top image is used.
                viewHolder.ivCircleRankImage.setImageResource(R.drawable.default_center_top);
            } else {
                //显示中心头部背景
                try {
                    // The drawable is found by its name in this package; any exception from lookup
                    // or loading is only printed, so binding carries on.
                    int rId = mContext.getResources().getIdentifier(loginUser.centerBgRName, "drawable", mContext.getPackageName());
                    Glide.with(mContext).load(rId).into(viewHolder.ivCircleRankImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //头像信息
            int size = SizeUtils.dp2px(mContext, 36);
            String headUrlSmall;
            // The 36dp size is converted to pixels for this screen's density; a missing avatar URL
            // falls back to the bundled default head image.
            if (TextUtils.isEmpty(loginUser.headImageUrl)) {
                GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, viewHolder.ivCircleRankUserHead, size);
            } else {
                headUrlSmall = GlideUtils.getImageSuffixSmall(loginUser.headImageUrl);
                GlideUtils.LoadCircleImageBlack(mContext, headUrlSmall, viewHolder.ivCircleRankUserHead, size);
            }
            //vip
            viewHolder.ivCircleRankUserVip.setVisibility(loginUser.isVip ? View.VISIBLE : View.INVISIBLE);
            //用户名称，标签
            viewHolder.tvCircleRankName.setText(loginUser.nickName + "");
            // The nickname line above turns a null name into the text "null" by string
            // concatenation rather than throwing.
            ApplicationLL.getUserSystemUtils().fillUserLevel(viewHolder.tvCircleRankContent, loginUser);

            // A fresh listener per bind captures this user, so a recycled card opens the user it
            // currently shows.
            viewHolder.llTopOne.setOnClickListener(new DetailListener(loginUser));

        }
    }


    /**
     * Fields are filled by the platform's ViewUtils.inject from their ViewInject ids when the
     * holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ivCircleRankImage)
        public RoundImageView ivCircleRankImage;
        @ViewInject(R.id.tvCircleRankName)
        public TextView tvCircleRankName;
        @ViewInject(R.id.ivCircleRankUserHead)
        public ImageView ivCircleRankUserHead;
        @ViewInject(R.id.ivCircleRankUserVip)
        public ImageView ivCircleRankUserVip;
        @ViewInject(R.id.tvCircleRankContent)
        public TextView tvCircleRankContent;
        @ViewInject(R.id.llTopOne)
        public LinearLayout llTopOne;

        public ViewHolder(View convertView) {
            super(convertView);
            ViewUtils.inject(this, convertView);
        }
    }

    /**
     * mContext must be an ABaseActivity, or the cast in onClick throws ClassCastException.
     */
    class DetailListener implements View.OnClickListener {
        LoginUser bean;

        public DetailListener(LoginUser bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            ((ABaseActivity) mContext).pageJumpUtils.jumpToUserCenter(bean);
        }
    }

}
