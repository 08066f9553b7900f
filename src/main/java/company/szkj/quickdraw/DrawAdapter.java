/*
 * Two-column card list of drawings, built on an adapter base that also handles ad rows. For each
 * data row it sizes the image from the screen width, loads the image, fills in the description and
 * opens the detail screen on tap. It also draws a level badge based on the drawing's special type
 * and excellence flag. GrowthData is created once per adapter and supplies the badge colours.
 */
package company.szkj.quickdraw;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.BadgeDrawable;

import company.szkj.quickdraw.base.BaseHasAdAdapter;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;

/**
 * 作品列表（最新、精品、搜索结果）的两列卡片，点击进入作品详情。
 */
public class DrawAdapter extends BaseHasAdAdapter {
    /**
     * Built from the activity in the constructor and used here only to look up badge colours by
     * index.
     */
    public GrowthData growthData;

    public DrawAdapter(Activity context) {
        super(context);
        growthData = new GrowthData(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.item_draw, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that are not this adapter's ViewHolder, such as ad rows, are left to the base class
        // and skipped here.
        if (holder instanceof ViewHolder) {
            final DrawInfo bean = (DrawInfo) getItem(position);
            ViewHolder vh = (ViewHolder) holder;
            //做出等比例处理
            int width = (ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 20)) / 2;
            // The height follows from the width through IMAGE_RATIO, so every card keeps the same
            // aspect ratio on any screen.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, (int) ((float) width / IMAGE_RATIO));
            int padding = SizeUtils.dp2px(mContext, 6);
            vh.ivImage.setPadding(padding, padding, padding, padding);
            vh.ivImage.setLayoutParams(rp);
            GlideUtils.LoadImage(mContext, GlideUtils.getImageSuffixNormal(bean.imageUrl), vh.ivImage);
            if (TextUtils.isEmpty(bean.descript)) {
                // The fallback text is written back into the bean, so the detail screen gets the
                // same text through the intent extra.
                bean.descript = mContext.getString(R.string.descript);
            }
            vh.tvDescript.setText(bean.descript);
            vh.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DrawDetailActivity.class);
                    // The whole bean is passed as an extra, so DrawInfo must be storable in an
                    // Intent.
                    intent.putExtra(DRAW_INFO, bean);
                    mContext.startActivity(intent);
                }
            });
            // 精品、较好的作品显示角标
            String txt = "";
            int bgColor = growthData.getColorI(0);
            // Only special type 1 gets a badge: excellent 1 shows 精品 and excellent 0 shows 较好,
            // while any other value leaves the text empty.
            if (bean.specialType == 1) {
                if (bean.isExcellent == 1) {
                    bgColor = growthData.getColorI(4);
                    txt = "精品";
                } else if (bean.isExcellent == 0) {
                    bgColor = growthData.getColorI(2);
                    txt = "较好";
                }
            }
            if (!TextUtils.isEmpty(txt)) {
                vh.ivImageLevel.setVisibility(View.VISIBLE);
                vh.ivImageLevel.setBackgroundDrawable(new BadgeDrawable.Builder()
                        .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                        .badgeColor(bgColor)
                        .text1(txt)
                        .build());
            } else {
                // Rows are recycled, so hiding the badge here stops an earlier row's badge from
                // showing on a plain card.
                vh.ivImageLevel.setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivImageLevel;
        private TextView tvDescript;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.item_iv_image);
            ivImageLevel = itemView.findViewById(R.id.ivImageLevel);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
        }
    }
}
