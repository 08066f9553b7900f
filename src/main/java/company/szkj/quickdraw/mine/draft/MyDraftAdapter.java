/*
 * Binds the user's locally stored drafts to grid cells, each showing a thumbnail read from the
 * image cache, the creation time and a delete button. Tapping the thumbnail opens DrawHighActivity
 * with the draft under the "draft_info" extra. Tapping delete hands the draft back to the owning
 * MyDraftFragment, which confirms and removes it. Cell size is recomputed on every bind from the
 * screen width.
 */
package company.szkj.quickdraw.mine.draft;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.growthsystem.GrowthData;

public class MyDraftAdapter extends RecyclerViewAdapterBase<DraftLocalInfo>
        implements IConstant {

    public GrowthData growthData;
    public MyDraftFragment fragment;

    public MyDraftAdapter(Context context) {
        super(context);
        growthData = new GrowthData(context);
    }

    /**
     * Only this constructor links the fragment; with the one-argument constructor fragment stays
     * null and delete taps do nothing.
     */
    public MyDraftAdapter(Context context, MyDraftFragment fragment) {
        super(context);
        growthData = new GrowthData(context);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.my_draw_draft_item_draw, parent, false));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final DraftLocalInfo bean = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Subtracts 27dp from the screen width and halves it to fit the fragment's two-column
            // grid. For example, a 1080px screen at density 3 gives (1080 - 81) / 2 = 499px by
            // integer division, and the height is that width divided by IMAGE_RATIO.
            int imageWidth = ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 27);
            imageWidth = imageWidth / 2;
            int imageHeight = (int) (imageWidth / IMAGE_RATIO);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            viewHolder.ivImage.setLayoutParams(lp);
            // The bitmap is read synchronously from the cache path built from the draft's save
            // path, on every bind.
            viewHolder.ivImage.setImageBitmap(BitmapReadUtils.readFileToBitmap(BitmapReadUtils.getImageCachePathAll(bean.getDrawSavePath())));
            viewHolder.tvDescript.setText("创建于:" + bean.getCreateTime());
            // A new listener per bind captures this position's draft, so recycled cells open the
            // right one.
            viewHolder.ivImage.setOnClickListener(new DetailListener(bean));

            viewHolder.tvDeleteMine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        fragment.deleteMineDraw(bean);
                    }
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lLDrawBg;
        private ImageView ivImage;
        private TextView tvDescript;
        private TextView tvDeleteMine;

        public ViewHolder(View itemView) {
            super(itemView);
            lLDrawBg = itemView.findViewById(R.id.lLDrawBg);
            ivImage = itemView.findViewById(R.id.item_iv_image);
            tvDescript = itemView.findViewById(R.id.item_tv_introduction);
            tvDeleteMine = itemView.findViewById(R.id.tvDeleteMine);
        }
    }

    /**
     * Inner rather than static, because it starts the activity through the adapter's mContext.
     */
    class DetailListener implements View.OnClickListener {
        DraftLocalInfo bean;

        public DetailListener(DraftLocalInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, DrawHighActivity.class);
            intent.putExtra("draft_info", bean);
            mContext.startActivity(intent);
        }
    }

}
