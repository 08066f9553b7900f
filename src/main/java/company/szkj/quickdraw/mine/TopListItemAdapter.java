/*
 * Binds DrawInfo records into card rows showing the image, a stroke count, a flower count taken
 * from praise, a quality title and the description. Tapping a card opens DrawDetailActivity with
 * that drawing. ViewHolder fields are filled by ViewUtils from their @ViewInject annotations.
 */
package company.szkj.quickdraw.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.view.ViewUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.GrowthData;

public class TopListItemAdapter extends RecyclerViewAdapterBase<DrawInfo> {

    public CommonBusiness commonBusiness;
    public GrowthData growthData;

    public TopListItemAdapter(Activity context) {
        super(context);
        commonBusiness = new CommonBusiness(context);
        growthData = new GrowthData(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_home_top_item_draw, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final DrawInfo bean = getItem(position);
            // Loads the middle-size variant of the image URL rather than the full image.
            String suffixUrl = GlideUtils.getImageSuffixMiddle(bean.imageUrl);
            GlideUtils.LoadImage(mContext, suffixUrl, viewHolder.ivDrawImage);
            // Counts above 5 are shown as a number; a count of 5 or less is replaced by a fixed
            // text.
            if (bean.paintCounts > 5) {
                viewHolder.tvDrawScore.setText(bean.paintCounts + "笔");
            } else {
                viewHolder.tvDrawScore.setText("很多笔");
            }
            viewHolder.tvDrawIntroduce.setText(bean.praise + "朵花");
            // Uses the same isExcellent/specialType pairs as MyDrawFragment's tabs. Any pair
            // outside 0 and 1 keeps this default title.
            String title = "优秀作品";
            if (bean.isExcellent == 0) {
                if (bean.specialType == 0) {
                    title = "普通作品";
                } else if (bean.specialType == 1) {
                    title = "较好作品";
                }
            } else if (bean.isExcellent == 1) {
                if (bean.specialType == 0) {
                    title = "优秀作品";
                } else if (bean.specialType == 1) {
                    title = "精品作品";
                }
            }
            viewHolder.tvDrawTitle.setText(title);
            // Concatenation means a null descript is shown as the text "null" instead of throwing.
            viewHolder.tvDrawContent.setText("" + bean.descript);
            // A new listener is set on every bind, so a recycled row opens the item it currently
            // shows.
            viewHolder.llTopOne.setOnClickListener(new DetailListener(bean));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.llTopOne)
        public LinearLayout llTopOne;
        @ViewInject(R.id.ivDrawImage)
        public ImageView ivDrawImage;
        @ViewInject(R.id.tvDrawTitle)
        public TextView tvDrawTitle;
        @ViewInject(R.id.tvDrawContent)
        public TextView tvDrawContent;
        @ViewInject(R.id.tvDrawScore)
        public TextView tvDrawScore;
        @ViewInject(R.id.tvDrawIntroduce)
        public TextView tvDrawIntroduce;

        public ViewHolder(View convertView) {
            super(convertView);
            // Fills every @ViewInject field from convertView; without this call the fields would
            // stay null.
            ViewUtils.inject(this, convertView);
        }
    }

    class DetailListener implements View.OnClickListener {

        DrawInfo bean;

        public DetailListener(DrawInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, DrawDetailActivity.class);
            // Putting DrawInfo into an Intent extra requires it to be Serializable or Parcelable.
            it.putExtra("draw_info", bean);
            it.putExtra("draw_info_is_load_again", true);
            mContext.startActivity(it);
        }
    }
}
