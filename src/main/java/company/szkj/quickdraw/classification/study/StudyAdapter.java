/*
 * Binds StudyInfo rows to list item views: each item shows its text, source and image, and opens
 * its web page when tapped.
 */
package company.szkj.quickdraw.classification.study;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.utils.ScreenUtils;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.PageJumpUtils;
import company.szkj.quickdraw.draw.high.AdapterBase;

public class StudyAdapter extends AdapterBase<StudyInfo> {
    public Activity mActivity;

    public StudyAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when the list offers none to recycle; the holder stored as the
        // tag saves repeating findViewById on reused views.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.layout_study_new_item, parent, false);
            holder = new ViewHolder();

            holder.fangImage = convertView.findViewById(R.id.fangImage);

            holder.fangContent = convertView.findViewById(R.id.fangContent);

            holder.fangSource = convertView.findViewById(R.id.fangSource);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudyInfo entity = getItem(position);

        holder.fangContent.setText(entity.content);

        holder.fangSource.setText(entity.source);

        // The image spans the full screen width at half that height; for example, 1080 px wide
        // gives 540 px high.
        int imageWidth = ScreenUtils.getScreenWidth(mContext);
        int imageHeight = imageWidth / 2;
        holder.fangImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        Glide.with(mContext).load(entity.imageUrl).into(holder.fangImage);
        // The listener is set on every bind, because a recycled view would otherwise still open
        // the page of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PageJumpUtils(mContext).jumpToH5Web(entity.H5Url, entity.content);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView fangImage;

        private TextView fangContent;

        private TextView fangSource;
    }
}
