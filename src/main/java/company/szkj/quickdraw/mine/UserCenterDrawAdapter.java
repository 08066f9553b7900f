/*
 * Binds DrawInfo items into a no-scroll list: getView inflates a fresh item layout for a position,
 * wraps it in a ViewHolder and fills it through the bind method. Each cell sizes its image from
 * the screen width and loads it with Glide. It shows the description or a default, and sets a
 * level badge whose colour and text come from the item's review fields. Tapping the image opens
 * DrawDetailActivity with that item.
 */
package company.szkj.quickdraw.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.NoScrollListAdapter;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;

import java.util.List;

public class UserCenterDrawAdapter extends NoScrollListAdapter {
    /**
     * Gives the badge colours by index 0 to 4 and is built once per adapter from the context.
     */
    public GrowthData growthData;
    public UserCenterDrawAdapter( Context mContext, List<DrawInfo> mDataSet) {
        super(mContext, mDataSet);
        this.growthData = new GrowthData(mContext);
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call with no reuse; with a null parent the XML root's
        // layout params are not applied.
        View view = getLayoutInflater().inflate(R.layout.layout_user_center_item, null, false);
        // The ViewHolder only gathers the child views, so the RecyclerView-style bind method can
        // be shared with this list.
        onBindContentViewHolder(new ViewHolder(view), position);
        return view;
    }

    public void onBindContentViewHolder( RecyclerView.ViewHolder holder, final int position) {
        // Always true on the getView path, which passes this class's own ViewHolder.
        if (holder instanceof ViewHolder) {
            DrawInfo bean = (DrawInfo) getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // two items per row
            int itemWidth = (ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 20)) / 2;

            // The cast needs the image's parent to be a RelativeLayout. For example, on a
            // 1080px-wide screen where 20dp is 60px, itemWidth is (1080 - 60) / 2 = 510px, and the
            // height is 510 divided by IMAGE_RATIO, truncated to an int.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivImage.getLayoutParams();
            params.width = itemWidth;
            params.height = (int) (itemWidth / IConstant.IMAGE_RATIO);
            int padding = SizeUtils.dp2px(mContext, 6);
            viewHolder.ivImage.setPadding(padding, padding, padding, padding);
            viewHolder.ivImage.setLayoutParams(params);
            GlideUtils.LoadImage(mContext, GlideUtils.getImageSuffixNormal(bean.imageUrl), viewHolder.ivImage);

            String defaultDescript = mContext.getString(R.string.descript);
            // Writing the default back into bean changes the shared list item, so later binds and
            // the detail screen get the default text instead of an empty one.
            if (TextUtils.isEmpty(bean.descript)){
                bean.descript = defaultDescript;
            }
            viewHolder.tvDescript.setText(bean.descript);

            BadgeDrawable badgeDrawable = getBadgeDrawable(bean);
            viewHolder.ivImageLevel.setBackgroundDrawable(badgeDrawable);

            viewHolder.ivImage.setOnClickListener(new DetailListener(bean));
        }
    }
    /**
     * 获取不同等级绘画的Badge背景
     *
     * @param bean 绘画bean
     * @return drawable
     */
    private BadgeDrawable getBadgeDrawable(DrawInfo bean) {
        // Starts from colour 0 and "优秀"; these stay when isShow is 1 but isExcellent or
        // specialType holds a value other than 0 or 1.
        int badgeColor = growthData.getColorI(0);
        String levelText = "优秀";
        // Traced cases: isExcellent 0 with specialType 0 gives colour 1 and "普通", and with
        // specialType 1 gives colour 2 and "较好"; isExcellent 1 with specialType 0 gives colour 3
        // and keeps "优秀", and with specialType 1 gives colour 4 and "精品".
        if (bean.isShow==1) { // passed review
             if(bean.isExcellent==0) {
               if(bean.specialType ==0) {
                   badgeColor = growthData.getColorI(1);
                   levelText = "普通";
              }else if (bean.specialType ==1){
                   badgeColor = growthData.getColorI(2);
                   levelText = "较好";
              }
          }else if(bean.isExcellent ==1){
              if(bean.specialType ==0) {
                  badgeColor = growthData.getColorI(3);
             }else if (bean.specialType ==1){
                   badgeColor = growthData.getColorI(4);
                  levelText = "精品";
             }
          }
        } else {
           // Any isShow other than 1 gets colour 0 and "未通过", whatever the other fields hold.
           badgeColor = growthData.getColorI(0);
            levelText = "未通过";
        }
        // 构建bg
         BadgeDrawable badgeDrawable = new BadgeDrawable.Builder()
                .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                .badgeColor(badgeColor)
                .text1(levelText)
                .build();

        return badgeDrawable;
    }



    /**
     * Looks up the item's child views once, so binding can set them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout lLDrawBg;
        private ImageView ivImage;
        private ImageView ivImageLevel;
        private TextView tvDescript;
        private TextView item_ll_admini_pass;
        private TextView item_ll_admini_pass_good;
        private TextView item_ll_admini_delete;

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


    /**
     * Keeps the item it was created with, so each image's click opens the detail screen for its
     * own DrawInfo.
     */
    class DetailListener implements View.OnClickListener {
        DrawInfo bean;

        public DetailListener(DrawInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, DrawDetailActivity.class);
            // This putExtra overload needs DrawInfo to be Serializable or Parcelable; the item
            // travels under the key "draw_info".
            intent.putExtra("draw_info", bean);
            mContext.startActivity(intent);
        }
    }
}
