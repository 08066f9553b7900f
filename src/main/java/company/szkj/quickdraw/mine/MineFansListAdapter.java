/*
 * Binds FansFollowInfo records into ranked rows for the fans list or the follow list. The isFans
 * flag passed in by the list screen picks which side of each record to show: fUserBean for fans
 * and userBean for follows, matching the pointer the query includes. Each row shows an avatar,
 * points, nickname, a VIP icon and a rank number, and tapping the avatar opens that user's center.
 */
package company.szkj.quickdraw.mine;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.PageJumpUtils;
import company.szkj.quickdraw.entity.FansFollowInfo;
import company.szkj.usersystem.LoginUser;

public class MineFansListAdapter extends RecyclerViewAdapterBase<FansFollowInfo> {
    /**
     * Copied from the constructor; both binding and the avatar click listener read it to pick the
     * user bean.
     */
    public boolean isFans = true;

    public MineFansListAdapter(Activity context, boolean isFans) {
        super(context);
        commonBusiness = new CommonBusiness(context);
        this.isFans = isFans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_pay_top_list_item_view, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            FansFollowInfo bean = getItem(position);
            LoginUser pBean;
            if (isFans) {
                pBean = bean.fUserBean;
            } else {
                pBean = bean.userBean;
            }

            // Loads the small-size variant of the avatar URL as a 35dp circle, and falls back to
            // the default head image when the URL is empty.
            if (!TextUtils.isEmpty(pBean.headImageUrl)) {
                int imageSize = SizeUtils.dp2px(mContext, 35);
                GlideUtils.LoadCircleImageBlack(mContext, GlideUtils.getImageSuffixSmall(pBean.headImageUrl), viewHolder.ivHead, imageSize);
            } else {
                GlideUtils.LoadCircleImageBlack(mContext, R.drawable.default_head_img, viewHolder.ivHead, SizeUtils.dp2px(mContext, 35));
            }
            viewHolder.ivHead.setOnClickListener(new DetailListener(bean));

            // The user's points go into the field that the shared top-list row layout provides for
            // the amount.
            viewHolder.tvUserPayAmount.setText("" + pBean.integral);
            viewHolder.tvUserName.setText("" + pBean.nickName);
            if (pBean.isVip) {
                viewHolder.ivVipFlag.setImageResource(R.drawable.icon_vip);
            } else {
                viewHolder.ivVipFlag.setImageResource(R.drawable.icon_vip_no);
            }
            // The rank number shrinks by one sp per row and stops at 15: position 0 shows "1" at
            // 32sp, position 10 shows it at 22sp, and position 17 onward uses 15sp.
            int size = (32 - position);
            if (size <= 15) {
                size = 15;
            }
            viewHolder.tvUserTopNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            viewHolder.tvUserTopNumber.setText("" + (position + 1));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHead = null;
        public ImageView ivVipFlag = null;
        public TextView tvUserTopNumber = null;
        public TextView tvUserName = null;
        public TextView tvUserPayAmount = null;

        public ViewHolder(View convertView) {
            super(convertView);
            ivHead = convertView.findViewById(R.id.ivHead);
            ivVipFlag = convertView.findViewById(R.id.ivVipFlag);
            tvUserTopNumber = convertView.findViewById(R.id.tvUserTopNumber);
            tvUserName = convertView.findViewById(R.id.tvUserName);
            tvUserPayAmount = convertView.findViewById(R.id.tvUserPayAmount);
        }

    }


    public CommonBusiness commonBusiness;


    /**
     * Holds the record rather than the user, and decides which bean to open at click time using
     * the adapter's isFans.
     */
    class DetailListener implements View.OnClickListener {
        FansFollowInfo entity;

        public DetailListener(FansFollowInfo entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            LoginUser user;
            if (isFans) {
                user = entity.fUserBean;
            } else {
                user = entity.userBean;
            }
            new PageJumpUtils(mContext).jumpToUserCenter(user);
        }
    }
}
