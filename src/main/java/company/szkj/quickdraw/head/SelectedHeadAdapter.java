/*
 * Binds each HeadImageInfo into a square grid cell a third of the screen wide, loaded as a
 * circular image through GlideUtils. Server avatars are loaded from a URL derived from their file
 * URL, and the entry without a file shows the bundled default image. A cell turns blue when it
 * matches the logged-in user's headImageUrl, or when it is the default entry and that URL is
 * empty. Taps are forwarded to the hosting SelectedHeadActivity.
 */
package company.szkj.quickdraw.head;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.usersystem.LoginUser;

public class SelectedHeadAdapter extends RecyclerViewAdapterBase<HeadImageInfo> {

    public CommonBusiness commonBusiness;

    public SelectedHeadAdapter(Activity context) {
        super(context);
        commonBusiness = new CommonBusiness(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_selected_head_item, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final HeadImageInfo item = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            // May be null, and each selection check below guards against that.
            LoginUser loginUserBean = ApplicationLL.instance.getLoginUser();

            // Example: a 1080 px screen at density 3 gives margins of 51 px, so itemWidth is (1080
            // - 51) / 3 = 343 px, used for both width and height.
            int width = ScreenUtils.getScreenWidth(mContext);
            int margins = SizeUtils.dp2px(mContext, 17);
            int itemWidth = (width - margins) / 3;

            //限制每个item的宽高一样
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                    itemWidth);
            // New params replace the layout's own values, so every image is exactly itemWidth
            // square.
            viewHolder.ivImage.setLayoutParams(layoutParams);

            final String url;
            if (item.imageFile != null) {
                url = item.imageFile.getFileUrl();
                // Only the image load uses the derived URL. The selection check below compares the
                // raw file URL.
                String imageSuffixMiddle = GlideUtils.getImageSuffixMiddle(url);
                //加载圆形图片
                GlideUtils.LoadCircleImage(mContext, imageSuffixMiddle,
                        viewHolder.ivImage, itemWidth);

                //选中状态的处理
                if (loginUserBean != null && loginUserBean.headImageUrl != null &&
                        loginUserBean.headImageUrl.equals(url)) {
                    viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.material_bule));
                } else {
                    //选中状态的处理
                    viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white_f5));
                }

            } else {
                //加载圆形图片
                GlideUtils.LoadCircleImage(mContext, R.drawable.default_head_img,
                        viewHolder.ivImage, itemWidth);

                //选中状态的处理
                if (loginUserBean != null && TextUtils.isEmpty(loginUserBean.headImageUrl)) {
                    viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.material_bule));
                } else {
                    //选中状态的处理
                    viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white_f5));
                }
            }

            if (!TextUtils.isEmpty(item.name)) {
                viewHolder.tvDescript.setVisibility(View.VISIBLE);
                viewHolder.tvDescript.setText(item.name);
            } else {
                // INVISIBLE keeps the text row's space so cells line up.
                viewHolder.tvDescript.setVisibility(View.INVISIBLE);
            }

            if (item.isVip) {
                // The badge only marks the entry. The VIP check runs in the activity on tap.
                viewHolder.ivVip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivVip.setVisibility(View.INVISIBLE);
            }

            // A new listener on each bind captures the item now at this position.
            viewHolder.ivImage.setOnClickListener(new DetailListener(item));

        }
    }

    /**
     * mContext is cast to SelectedHeadActivity, so the adapter must be built with that activity.
     */
    class DetailListener implements View.OnClickListener {
        HeadImageInfo bean;

        public DetailListener(HeadImageInfo imgBean) {
            bean = imgBean;
        }

        @Override
        public void onClick(View v) {
            ((SelectedHeadActivity) mContext).updateUserHead(bean);
        }
    }

    /**
     * Looks up the item views once per holder, for reuse on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item_iv_layout;
        private ImageView ivImage, ivVip;
        private TextView tvDescript;

        public ViewHolder(View itemView) {
            super(itemView);

            item_iv_layout = itemView.findViewById(R.id.item_iv_layout);
            ivImage = itemView.findViewById(R.id.item_iv_image);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
            ivVip = itemView.findViewById(R.id.flag_vip);

        }
    }

}
