/*
 * Lets the user describe a finished drawing and upload it once per screen. addViewIntoContent
 * reads the entity from the intent and shows its image and stroke-count badge. onClick for
 * tvSaveToNet runs its checks in order before commonBusiness.uploadFile: the forbid flag, login, a
 * non-blank description, a present entity, sensitive words and the per-screen upload limit. On
 * success the counter rises and the shared new-drawing flag and the daily publish task are
 * updated. Confirming the dialog then returns RESULT_OK and closes the screen.
 */
package company.szkj.quickdraw;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.BadgeDrawable;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.CommentDialog;
import company.szkj.quickdraw.draw.UploadDrawEntity;

import java.io.File;

/**
 * 上传画画作品，填写作品描述
 */
public class UploadDrawEditActivity extends ABaseActivity {
    @ViewInject(R.id.etDrawContent)
    public EditText etDrawContent;// 输入画画内容
    @ViewInject(R.id.ivDrawImage)
    public ImageView ivDrawImage;// 画画结果
    @ViewInject(R.id.ivImagePaintNumber)
    public ImageView ivImagePaintNumber;// 画画笔数角标

    /**
     * With a limit of 1, a second tap after one successful upload is refused by the check before
     * uploading.
     */
    private final int MAX_NUMBER = 1;// 单幅作品最多上传的数量
    /**
     * Reset only in addViewIntoContent, so the count lasts for this screen instance.
     */
    private int uploadDrawOnceNumber = 0;// 单幅作品已上传的数量
    private UploadDrawEntity uploadDrawEntity;

    @Override
    public void addViewIntoContent() {
        // A missing extra gives null, which skips the preview here and makes the upload branch do
        // nothing.
        uploadDrawEntity = (UploadDrawEntity) getIntent().getSerializableExtra("upload_draw_entity");

        addView(R.layout.activity_upload_draw_edit);
        initHeaderView();
        enableBack();// 是否显示返回键
        setTitle(resources.getString(R.string.upload));// 设置头部标题

        uploadDrawOnceNumber = 0;
        if(uploadDrawEntity != null){
            if(!TextUtils.isEmpty(uploadDrawEntity.filePath)){
                File file = new File(uploadDrawEntity.filePath);
                Glide.with(this).load(file).into(ivDrawImage);
            }

            String digital = "画画笔数:" + uploadDrawEntity.drawPaintNumber;
            int colorText = resources.getColor(R.color.cool_black);

            BadgeDrawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                    .badgeColor(colorText)
                    .text1(digital)
                    .build();
            ivImagePaintNumber.setBackgroundDrawable(drawable);
        }
    } // end method

    /**
     * 点击事件处理.
     *
     * @param view 被点击的控件
     */
    @OnClick(value = {R.id.tvSaveToNet})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSaveToNet:// 保存作品到网络
                if (SystemConst.isForbid) {
                    AlertUtil.showDialogAlert(mActivity, mActivity.getResources().getString(R.string.draw_content_user_forbid_tip));
                    return;
                }
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    String contentThemeText = etDrawContent.getText().toString();
                    // Only plain spaces are removed, so "   " is rejected but text made only of
                    // tabs or newlines passes.
                    if (TextUtils.isEmpty(contentThemeText) || contentThemeText.replace(" ", "").equals("")) {
                        AlertUtil.showDialogAlert(mActivity, "描述一下你的这幅作品（例如：祝福祖国国庆快乐!）");
                        return;
                    }
                    // A null entity falls through with no message shown.
                    if (uploadDrawEntity != null) {
                        if(CommentDialog.isHasSensitiveWord(contentThemeText)) {
                            AlertUtil.showLong(mActivity, "请不要输入敏感词汇,请修改后再次提交!");
                            return;
                        }
                        // After one success the counter is 1, and 1 >= 1 refuses the upload.
                        if(uploadDrawOnceNumber >= MAX_NUMBER){
                            AlertUtil.showDialogAlert(mActivity, "单幅作品上传已经达到上限，请重新再画一幅吧!");
                            return;
                        }
                        commonBusiness.uploadFile(uploadDrawEntity.filePath, uploadDrawEntity.drawPaintNumber, contentThemeText, new OnLoadDataListener() {
                            @Override
                            public void loadSuccess() {
                                // Counted only in the success callback, so a failed upload can be
                                // tried again.
                                uploadDrawOnceNumber++;
                                SystemConst.isDrawNew = false;
                                // 今日任务"发布作品"完成
                                spUtils.putBoolean(company.szkj.usersystem.UserSystemUtils.TASK_TAG_PUBLISH, true);
                                // Clearing the text also means another tap would stop at the
                                // blank-description check.
                                etDrawContent.setText("");
                                LDialog.openSureMessageDialog("上传作品文件成功,我们会尽快审核...", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LDialog.closeLDialog();
                                        switch (v.getId()) {
                                            case R.id.okView:
                                                // Only the OK button returns RESULT_OK and finishes,
                                                // and outside taps cannot dismiss the dialog once
                                                // cancel is turned off below.
                                                setResult(RESULT_OK);
                                                finish();
                                                break;
                                        }
                                    }
                                }, mActivity);
                                LDialog.setLDialogCancel(false);//设置点其他区域弹窗不消失
                            }
                        });
                    }
                }
                break;
        } // end switch
    } // end method
} // end class
