/*
 * Binds each CenterBgImageInfo into a grid cell. It sizes the image to half the screen width at a
 * 1.77 width-to-height ratio and highlights the cell when it matches the logged-in user's stored
 * centerBgRName. It loads the drawable by name through Glide, shows the name and the VIP badge,
 * and forwards taps to the hosting activity. Because the tap listener casts mContext, the adapter
 * must be built with a SelectedCenterBgActivity.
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

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;

/**
 * Items come from SelectedCenterBgActivity.getList through appendList.
 */
public class SelectedCenterBgAdapter extends RecyclerViewAdapterBase<CenterBgImageInfo> {

    public SelectedCenterBgAdapter(Activity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_selected_center_bg_item, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final CenterBgImageInfo item = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Example: a 1080 px screen at density 3 gives margins of 42 px, so itemWidth is (1080
            // - 42) / 2 = 519 px. The height is then 519 / 1.77 ≈ 293 px.
            int width = ScreenUtils.getScreenWidth(mContext);
            int margins = SizeUtils.dp2px(mContext, 14);
            int itemWidth = (width - margins) / 2;


            // The cast requires the image's parent in the item layout to be a RelativeLayout. The
            // existing params are edited in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivItemCenterBg.getLayoutParams();
            params.height = (int) (itemWidth / 1.77f);
            params.width = itemWidth;

            String url = item.imageRName;
            // getLoginUser() must return a user here, because its field is read without a null
            // check. A cell is highlighted when its drawable name equals the stored one.
            if (!TextUtils.isEmpty(ApplicationLL.instance.getLoginUser().centerBgRName) &&
                    ApplicationLL.instance.getLoginUser().centerBgRName.equals(url)) {
                viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.material_deep_orange));
            } else if (TextUtils.isEmpty(ApplicationLL.instance.getLoginUser().centerBgRName) && TextUtils.isEmpty(url)) {
                viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.material_deep_orange));
            } else {
                // Every other cell is reset to the plain color. Without this, a recycled holder
                // could keep an old highlight.
                viewHolder.item_iv_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white_f5));
            }

            // An empty name means the default theme, so the bundled default drawable is shown.
            if (TextUtils.isEmpty(url)) {
                Glide.with(mContext).load(R.drawable.default_center_top).into(viewHolder.ivItemCenterBg);
            } else {
                try {
                    // Looks up the name among this package's drawables at bind time. An unknown
                    // name gives an id of 0.
                    int resId = mContext.getResources().getIdentifier(url, "drawable", mContext.getPackageName());
                    Glide.with(mContext).load(resId).into(viewHolder.ivItemCenterBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(item.name)) {
                viewHolder.tvDescript.setVisibility(View.VISIBLE);
                viewHolder.tvDescript.setText(item.name);
            } else {
                // INVISIBLE rather than GONE keeps the text row's space, so cells stay the same
                // height.
                viewHolder.tvDescript.setVisibility(View.INVISIBLE);
            }

            if (item.isVip) {
                // The badge only marks the entry. The VIP check itself runs in the activity on
                // tap.
                viewHolder.ivVip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivVip.setVisibility(View.INVISIBLE);
            }

            // A fresh listener is set on each bind, so a recycled view always reports its current
            // item.
            viewHolder.ivItemCenterBg.setOnClickListener(new DetailListener(item));

        }
    }

    /**
     * Hands the tapped item to the activity, which decides whether and how to save it.
     */
    class DetailListener implements View.OnClickListener {
        CenterBgImageInfo bean;

        public DetailListener(CenterBgImageInfo imgBean) {
            bean = imgBean;
        }

        @Override
        public void onClick(View v) {
            ((SelectedCenterBgActivity) mContext).updateUserCenterBg(bean);
        }
    }

    /**
     * Caches the item views once per holder, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlItemCenterBg;
        private RelativeLayout item_iv_layout;
        private ImageView ivItemCenterBg, ivVip;
        private TextView tvDescript;

        public ViewHolder(View itemView) {
            super(itemView);

            rlItemCenterBg = itemView.findViewById(R.id.rlItemCenterBg);
            item_iv_layout = itemView.findViewById(R.id.item_iv_layout);
            ivItemCenterBg = itemView.findViewById(R.id.ivItemCenterBg);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
            ivVip = itemView.findViewById(R.id.flag_vip);

        }
    }

}
