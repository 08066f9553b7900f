/*
 * Shows a finished drawing passed in through the intent extra "upload_draw_entity" and lets the
 * user save it to the photo album or share it. addViewIntoContent reads the entity, loads its
 * image file into the preview and draws the stroke count as a badge, and onClick then routes three
 * buttons after one shared forbid check. The no-water save and the share need a logged-in VIP and
 * use the entity's own file. The water save needs only a login and first renders
 * rlSaveLocalWaterImage to a new file through getViewDrawBitmapFile. Either save, on success,
 * opens a confirmation dialog whose OK button shows an ad to users who are not VIP.
 */
package company.szkj.quickdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.draw.UploadDrawEntity;

import java.io.File;

/**
 * 界面功能描述：保存本地作品到相册
 */
public class SaveLocalDrawActivity extends ABaseActivity {

    @ViewInject(R.id.ivDrawImage)
    public ImageView ivDrawImage;
    @ViewInject(R.id.ivImagePaintNumber)
    public ImageView ivImagePaintNumber;
    @ViewInject(R.id.rlSaveLocalWaterImage)
    public View rlSaveLocalWaterImage;


    private final int MAX_NUMBER = 1;
    private int uploadDrawOnceNumber = 0;// 单幅作品已上传的数量
    private UploadDrawEntity uploadDrawEntity;

    @Override
    public void addViewIntoContent() {
        // If the extra is missing the cast yields null and the whole preview block below is
        // skipped, leaving the image and badge empty.
        uploadDrawEntity = (UploadDrawEntity) getIntent().getSerializableExtra("upload_draw_entity");

        addView(R.layout.activity_save_local_draw);
        initHeaderView();
        enableBack();// 是否显示返回键
        setTitle("保存画画作品");// 设置头部标题

        uploadDrawOnceNumber = 0;
        if(uploadDrawEntity != null){
            // An empty path only skips the image load; the badge is still built from the stroke
            // count.
            if(!TextUtils.isEmpty(uploadDrawEntity.filePath)){
                File file = new File(uploadDrawEntity.filePath);
                Glide.with(this).load(file).into(ivDrawImage);
            }

            // For example, a drawPaintNumber of 12 gives the badge text "画画笔数:12".
            String digital = "画画笔数:" + uploadDrawEntity.drawPaintNumber;
            int colorText = resources.getColor(R.color.cool_black);

            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                    .badgeColor(colorText)
                    .text1(digital)
                    .build();
            // The badge is set as the view's background, not its image source.
            ivImagePaintNumber.setBackgroundDrawable(drawable);
        }
    } // end method

    /**
     * 点击事件处理.
     *
     * @param view 被点击的控件
     */
    @OnClick(value = {R.id.tvSaveToPhotosNoWater, R.id.tvSaveToPhotosWater, R.id.tvSaveToPhotosShare})
    private void onClick(View view) {
        // The forbid check runs before the switch, so a blocked user reaches none of the three
        // actions.
        if (SystemConst.isForbid) {
            AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
            return;
        }
        switch (view.getId()) {
            case R.id.tvSaveToPhotosNoWater:
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if (userSystemUtils.checkIsVip()) {
                        // Saves the entity's original file unchanged; only a successful save is
                        // handled here.
                        GlideUtils.saveVideoToPhonePhotos(mActivity, uploadDrawEntity.filePath, new OnLoadDataListener() {
                            @Override
                            public void loadSuccess() {
                                LogUtil.d("qx_hh", "" + uploadDrawEntity.filePath);
                                LDialog.openSureMessageDialog(resources.getString(R.string.save_success), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is closed first for any clicked view, and
                                        // only okView leads to further work.
                                        LDialog.closeLDialog();
                                        switch (v.getId()) {
                                            case R.id.okView:
                                                // VIP status is read again at click time, so the ad
                                                // shows only if the user is no longer VIP by then.
                                                if (!userSystemUtils.checkIsVip()) {
                                                    commonBusiness.showTxAd();
                                                }
                                                break;
                                        }
                                    }
                                }, mActivity);
                            }
                        });
                    } else {
                        userSystemUtils.showFreeDialog(mActivity, "开通会员可以保存高清无水印的画画作品到相册！");
                    }
                }
                break;
            case R.id.tvSaveToPhotosShare:
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if (userSystemUtils.checkIsVip()) {
                        try{
                            // Any exception from sharing is caught and only printed, so a failed
                            // share leaves the screen as it was.
                            AppUtils.shareBySystemHasGDT(mActivity, uploadDrawEntity.filePath, "image/*");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        userSystemUtils.showFreeDialog(mActivity, "开通会员可以直接分享给你的小伙伴哦！");
                    }
                }
                break;
            case R.id.tvSaveToPhotosWater:
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    // The file is rendered on each tap, from whatever rlSaveLocalWaterImage shows
                    // at that moment.
                    String filePath = getViewDrawBitmapFile();
                    GlideUtils.saveVideoToPhonePhotos(mActivity,filePath, new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            LogUtil.d("qx_hh", "" + uploadDrawEntity.filePath);
                            LDialog.openSureMessageDialog(resources.getString(R.string.save_success), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LDialog.closeLDialog();
                                    switch (v.getId()) {
                                        case R.id.okView:
                                            // Users who are not VIP can reach this branch, so here
                                            // OK normally triggers the ad.
                                            if (!userSystemUtils.checkIsVip()) {
                                                commonBusiness.showTxAd();
                                            }
                                            break;
                                    }
                                }
                            }, mActivity);
                            // Called after the dialog is opened, so it applies to the dialog just
                            // shown.
                            LDialog.setLDialogCancel(false);//设置点其他区域弹窗不消失
                        }
                    });
                }
                break;
        } // end switch
    } // end method

    private String getViewDrawBitmapFile(){
        // Turning the cache on and then destroying it drops any stale cache, so getDrawingCache
        // rebuilds it from the current content.
        rlSaveLocalWaterImage.setDrawingCacheEnabled(true);
        rlSaveLocalWaterImage.destroyDrawingCache();
        // 启用DrawingCache并创建位图
        Bitmap bitmap = rlSaveLocalWaterImage.getDrawingCache();
        String filePath = BitmapReadUtils.saveTwoCodeToSD(bitmap);
        // An empty path is taken as a failed save of the cached bitmap and triggers the fallback.
        if(TextUtils.isEmpty(filePath)){
            // 缓存保存失败时，直接把控件绘制到新位图上
            bitmap = Bitmap.createBitmap(rlSaveLocalWaterImage.getWidth(), rlSaveLocalWaterImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            rlSaveLocalWaterImage.draw(c);
            filePath = BitmapReadUtils.saveTwoCodeToSD(bitmap);
        }
        // The path can still be empty if the second save also fails, and it is returned as is.
        return filePath;
    }
} // end class
