/*
 * Binds drawing records into cards for a two-column grid, on top of BaseHasAdAdapter, whose
 * data-holder hooks it implements. For each DrawInfo it sizes the image from the screen width,
 * loads it through GlideUtils, shows the description and wires a tap that opens DrawDetailActivity
 * with that record. A badge colored from GrowthData marks the drawing's level, based on its
 * isExcellent and specialType values.
 */
package company.szkj.quickdraw.classification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.BadgeDrawable;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseHasAdAdapter;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;

public class ClassficationDrawAdapter extends BaseHasAdAdapter {
    /**
     * Supplies the badge colors by index 0 to 4.
     */
    public GrowthData growthData;

    public ClassficationDrawAdapter(Activity context) {
        super(context);
        growthData = new GrowthData(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.item_draw, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left untouched by this method.
        if (holder instanceof ViewHolder) {
            DrawInfo bean = (DrawInfo) getItem(position);
            ViewHolder vh = (ViewHolder) holder;
            //做出等比例处理
            int width = (ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 20)) / 2;
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, (int) ((float) width / IMAGE_RATIO));
            int padding = SizeUtils.dp2px(mContext, 6);
            vh.ivImage.setPadding(padding, padding, padding, padding);
            vh.ivImage.setLayoutParams(rp);
            GlideUtils.LoadImage(mContext, GlideUtils.getImageSuffixNormal(bean.imageUrl), vh.ivImage);
            String descript = mContext.getString(R.string.descript);
            // The fallback text is written back into the record, so it also reaches the detail
            // screen through the click listener.
            if (TextUtils.isEmpty(bean.descript)) {
                bean.descript = descript;
            }
            vh.tvDescript.setText(bean.descript);
            // A new listener on each bind holds the current record, so a recycled view opens the
            // item it now shows.
            vh.ivImage.setOnClickListener(new DetailListener(bean));
            // Color index 0 is the default. isExcellent 0 with specialType 0 gives index 1, and
            // with specialType 1 gives index 2 and "较好". isExcellent 1 with specialType 0 gives
            // index 3, and with specialType 1 gives index 4 and "精品".
            int bgColor = growthData.getColorI(0);
            String txt = "";
            if (bean.isExcellent == 0) {
                if (bean.specialType == 0) {
                    bgColor = growthData.getColorI(1);
                } else if (bean.specialType == 1) {
                    bgColor = growthData.getColorI(2);
                    txt = "较好";
                }
            } else if (bean.isExcellent == 1) {
                if (bean.specialType == 0) {
                    bgColor = growthData.getColorI(3);
                } else if (bean.specialType == 1) {
                    bgColor = growthData.getColorI(4);
                    txt = "精品";
                }
            }
            // The badge is shown only when a text was chosen, which means specialType is 1 and
            // isExcellent is 0 or 1.
            if (!TextUtils.isEmpty(txt)) {
                vh.ivImageLevel.setVisibility(View.VISIBLE);
                BadgeDrawable drawable = new BadgeDrawable.Builder()
                        .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                        .badgeColor(bgColor)
                        .text1(txt)
                        .build();
                vh.ivImageLevel.setBackgroundDrawable(drawable);
            } else {
                vh.ivImageLevel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens DrawDetailActivity with the record bound when the listener was made, passed as the
     * "draw_info" extra.
     */
    class DetailListener implements View.OnClickListener {
        DrawInfo bean;

        public DetailListener(DrawInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, DrawDetailActivity.class);
            intent.putExtra("draw_info", bean);
            mContext.startActivity(intent);
        }
    }

    /**
     * Looks up the views of the item_draw layout once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivImageLevel;
        private TextView tvDescript;
        private TextView item_ll_admini_pass;
        private TextView item_ll_admini_pass_good;
        private TextView item_ll_admini_delete;
        private LinearLayout lLDrawBg;

        public ViewHolder(View itemView) {
            super(itemView);
            lLDrawBg = itemView.findViewById(R.id.lLDrawBg);
            ivImage = itemView.findViewById(R.id.item_iv_image);
            ivImageLevel = itemView.findViewById(R.id.ivImageLevel);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
            item_ll_admini_pass = itemView.findViewById(R.id.item_ll_admini_pass);
            item_ll_admini_pass_good = itemView.findViewById(R.id.item_ll_admini_pass_good);
            item_ll_admini_delete = itemView.findViewById(R.id.item_ll_admini_delete);
        }
    }
}
