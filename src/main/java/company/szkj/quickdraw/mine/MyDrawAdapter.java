/*
 * Binds the user's uploaded DrawInfo items into two-column cards. Each card sizes its image from
 * the screen width, loads the image, shows the description and a review badge, and opens
 * DrawDetailActivity when the image is tapped. Only cards that passed review but are not marked
 * excellent offer a delete action, which is forwarded to the MyDrawFragment given to the
 * two-argument constructor. GrowthData supplies the badge colors by level index.
 */
package company.szkj.quickdraw.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;

public class MyDrawAdapter extends RecyclerViewAdapterBase<DrawInfo> implements IConstant {
    public GrowthData growthData;
    /**
     * Null when the adapter is built with the one-argument constructor; in that case the delete
     * button is still shown but does nothing.
     */
    public MyDrawFragment myDrawFragment;

    public MyDrawAdapter(Context context) {
        super(context);
        growthData = new GrowthData(context);
    }

    public MyDrawAdapter(Context context, MyDrawFragment myDrawFragment) {
        super(context);
        growthData = new GrowthData(context);
        this.myDrawFragment = myDrawFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.my_draw_item_draw, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final DrawInfo bean = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Two columns across the screen, less 27dp of margins: on a 1080px screen at density
            // 3, 27dp is about 81px, giving (1080 - 81) / 2 = 499px of width, and the height is
            // derived from IMAGE_RATIO.
            int imageWidth = (ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 27)) / 2;
            int itemHeight = (int) (imageWidth / IMAGE_RATIO);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, itemHeight);
            viewHolder.ivImage.setLayoutParams(layoutParams);
            GlideUtils.LoadImage(mContext, GlideUtils.getImageSuffixNormal(bean.imageUrl), viewHolder.ivImage);
            String introduceStr = mContext.getString(R.string.descript);
            // Writes the default text into the bean itself, so later binds and the detail screen
            // receive it too.
            if (TextUtils.isEmpty(bean.descript)) {
                bean.descript = introduceStr;
            }
            viewHolder.tvDescript.setText(bean.descript);
            viewHolder.ivImage.setOnClickListener(new DetailListener(bean));
            BadgeDrawable badgeDrawable = getBadgeDrawable(bean);
            viewHolder.ivImageLevel.setBackgroundDrawable(badgeDrawable);

            // Delete is offered only for drawings that passed review (isShow 1) and are not
            // excellent. A listener is set on every bind, so a recycled view always targets its
            // current bean.
            if (bean.isShow == 1 && bean.isExcellent == 0) {
                viewHolder.tvDeleteMine.setVisibility(View.VISIBLE);
                viewHolder.tvDeleteMine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myDrawFragment != null) {
                            myDrawFragment.deleteMineDraw(bean);
                        }
                    }
                });
            } else {
                viewHolder.tvDeleteMine.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Maps review state to a badge color index and label. Not shown gives index 0 with "未通过".
     * Shown and not excellent gives index 1 with "普通" for specialType 0, or index 2 with "较好" for
     * specialType 1. Shown and excellent gives index 3 with the default "优秀" for specialType 0, or
     * index 4 with "精品" for specialType 1. Any other combination keeps the defaults, index 0 and
     * "优秀".
     */
    private BadgeDrawable getBadgeDrawable(DrawInfo bean) {
        int colorI = growthData.getColorI(0);
        String levelStr = "优秀";
        if (bean.isShow == 1) {
            if (bean.isExcellent == 0) {
                if (bean.specialType == 0) {
                    colorI = growthData.getColorI(1);
                    levelStr = "普通";
                } else if (bean.specialType == 1) {
                    colorI = growthData.getColorI(2);
                    levelStr = "较好";
                }
            } else if (bean.isExcellent == 1) {
                if (bean.specialType == 0) {
                    colorI = growthData.getColorI(3);
                } else if (bean.specialType == 1) {
                    colorI = growthData.getColorI(4);
                    levelStr = "精品";
                }
            }
        } else {
            colorI = growthData.getColorI(0);
            levelStr = "未通过";
        }

        BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(colorI)
                .text1(levelStr)
                .build();

        return badgeDrawable;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lLDrawBg;
        private ImageView ivImage, ivImageLevel;
        private TextView tvDescript, tvDeleteMine;


        public ViewHolder(View itemView) {
            super(itemView);
            lLDrawBg = itemView.findViewById(R.id.lLDrawBg);
            ivImage = itemView.findViewById(R.id.item_iv_image);
            ivImageLevel = itemView.findViewById(R.id.ivImageLevel);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
            tvDeleteMine = itemView.findViewById(R.id.tvDeleteMine);
        }
    }

    class DetailListener implements View.OnClickListener {
        DrawInfo bean;

        public DetailListener(DrawInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, DrawDetailActivity.class);
            // The whole bean travels as the "draw_info" extra, which requires DrawInfo to be a
            // Serializable or Parcelable type.
            intent.putExtra("draw_info", bean);
            mContext.startActivity(intent);
        }
    }
}
