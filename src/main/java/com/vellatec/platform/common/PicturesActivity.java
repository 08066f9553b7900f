/*
 * Full-screen picture browser. It reads a list of image addresses and a start index from the
 * intent, pages through them with a ViewPager, and shows a counter in the form "current/total".
 * Each page is a plain ImageView filled by Glide, and tapping any picture finishes the activity.
 */
package com.vellatec.platform.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.vellatec.platform.R;
import com.vellatec.platform.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：intent 参数 "pictures" 图片地址列表（List&lt;String&gt;），"position" 初始位置；点击图片关闭
 */
public class PicturesActivity extends BaseInjectActivity {

    @ViewInject(R.id.platform_pictures_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.platform_pictures_index)
    private TextView tvIndex;

    private List<String> pictures;

    @SuppressWarnings("unchecked")
    @Override
    public void addViewIntoContent() {
        addView(R.layout.platform_activity_pictures);
        // A missing extra becomes an empty list, which gives the pager zero pages and a hidden
        // counter instead of a null dereference.
        pictures = (List<String>) getIntent().getSerializableExtra("pictures");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        viewPager.setAdapter(new PicturesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The jump uses no smooth scroll. showIndex is then called directly because at position 0
        // the pager does not change page, so onPageSelected would not fire.
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // The position is shown one-based: index 2 of 5 pictures reads 3/5.
        tvIndex.setText((position + 1) + "/" + pictures.size());
        // With zero or one picture the counter is hidden, so the text set above never shows in
        // those cases.
        tvIndex.setVisibility(pictures.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private class PicturesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Comparing by identity works because instantiateItem returns the ImageView itself as
            // the page key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide is bound to the activity, so image loads follow the activity's lifecycle.
            Glide.with(mActivity).load(pictures.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Reverses instantiateItem; the page key is the view itself, so it is removed
            // directly.
            container.removeView((View) object);
        }
    }
}
