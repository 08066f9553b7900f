/*
 * Base activity that gives each subclass shared helpers once initApplicationData runs, and drives
 * an optional header bar whose views are found by id. The helpers are common business, page jumps,
 * growth data, preferences under the name kh_draw and user-system utilities. Header setters check
 * each view for null, so a layout without a given header view ignores the call. Static helpers
 * free the bitmap behind an ImageView by going from view to drawable to bitmap, stopping at the
 * first null.
 */
package company.szkj.quickdraw.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatec.platform.common.BaseInjectActivity;
import com.vellatec.platform.utils.SPUtils;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.common.CommonBusiness;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.PageJumpUtils;
import company.szkj.quickdraw.growthsystem.GrowthData;
import company.szkj.usersystem.UserSystemUtils;

public abstract class ABaseActivity extends BaseInjectActivity implements IConstant {
    public CommonBusiness commonBusiness;                 //公共业务
    public PageJumpUtils pageJumpUtils;                   //页面跳转工具
    public GrowthData growthData;
    //Header视图
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected LinearLayout ll_head_layout;

    public SPUtils spUtils;
    public UserSystemUtils userSystemUtils;

    /**
     * Every helper is built around this activity, so the fields stay null until this runs.
     */
    @Override
    public void initApplicationData() {
        commonBusiness = new CommonBusiness(this);
        pageJumpUtils = new PageJumpUtils(this);
        growthData = new GrowthData(this);
        spUtils = new SPUtils(this, "kh_draw");
        userSystemUtils = new UserSystemUtils();
    }

    /**
     * Must run after the content view is set, because findViewById searches the current layout;
     * ids absent from the layout leave null fields that the setters skip.
     */
    public void initHeaderView() {
        ll_head_layout = findViewById(R.id.ll_head_layout);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        tvTitle = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
    }

    public void enableBack() {
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the whole activity, so the header back arrow never steps back within
                    // the page.
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
        }
    }

    /**
     * The argument goes straight to setBackgroundColor, so it is applied as a color value.
     */
    public void setTitleBg(int resId) {
        if (ll_head_layout != null) {
            ll_head_layout.setBackgroundColor(resId);
        }
    }

    /**
     * 回收ImageView内存
     */
    protected static void recycleImageViewBitMap(ImageView iv) {
        if (iv != null) {
            // The cast assumes the drawable is a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            recycleBitmapDrawable(bd);
        }
    }

    /**
     * 回收BitmapDrawable内存
     */
    protected static void recycleBitmapDrawable(BitmapDrawable bd) {
        if (bd != null) {
            Bitmap bitmap = bd.getBitmap();
            recycleBitmap(bitmap);
        }
    }

    /**
     * 回收Bitmap内存
     */
    protected static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check keeps a second call on the same bitmap from recycling it twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
