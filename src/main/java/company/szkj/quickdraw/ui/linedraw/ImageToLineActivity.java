/*
 * Lets the user pick an image, turns it into a line drawing on a background thread, then shows,
 * shares or saves the result. Picking a file calls imageToLine, whose task decodes, extracts
 * contours and writes a PNG, storing its path in toLinePath; onResult then passes that path to
 * initWidget for display. toLinePath is the shared state. It starts from the "image_path" extra,
 * and the save button, the share button and the ad-task callback all read it. Saving requires
 * login, and non-VIP users are offered payment or a task ad instead.
 */
package company.szkj.quickdraw.ui.linedraw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.ImageConvertUtils;
import company.szkj.quickdraw.common.OnLoadTaskAdDataListener;
import company.szkj.quickdraw.common.OnSingleFileListener;
import company.szkj.quickdraw.dialog.SelectedGetChanceDialog;

import java.io.File;

import org.opencv.android.OpenCVLoader;

public class ImageToLineActivity extends ABaseActivity {
    static {
        OpenCVLoader.initDebug();
    }

    @ViewInject(R.id.ivImage)
    private ImageView ivImage;
    @ViewInject(R.id.tvImagePathOpen)
    private TextView tvImagePathOpen;
    private String toLinePath;
    /**
     * Passed to the get-chance dialog. It starts at 1, and the ad callbacks set it to 1 when an ad
     * loads and to 0 when loading fails.
     */
    private int type = 1;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_to_line);
        Intent intent = getIntent();
        if (intent != null) {
            toLinePath = intent.getStringExtra("image_path");
        }
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.image_to_line));
        // For non-VIP users the window gets FLAG_SECURE, which blocks screenshots and shows the
        // window blank in the recent-apps list.
        if (!userSystemUtils.checkIsVip()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        commonBusiness.loadAd(new OnLoadTaskAdDataListener() {
            @Override
            public void loadSuccess() {
                type = 1;
            }

            @Override
            public void loadFailed() {
                type = 0;
            }

            // Saves whatever toLinePath holds when the ad task finishes, so the reward applies to
            // the image current at that moment.
            @Override
            public void completedTask() {
                GlideUtils.saveVideoToPhonePhotos(mActivity, toLinePath, null);
            }
        });
    }

    public void setRightCanShare() {
        // The share action is added only on Android 9 (API 28) and below; on newer versions the
        // header gets no share button.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setRightTitle(resources.getString(R.string.share));
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.shareBySystem(mActivity, toLinePath, "image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void initWidget(String path) {
        // A null or empty path returns early, leaving the image and header unchanged.
        if (TextUtils.isEmpty(path)) return;
        setRightCanShare();
        try {
            // Asks the media scanner to index the new file so it appears in the gallery.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path))));
            File file = new File(path);
            Glide.with(mActivity).load(file).into(ivImage);
            // Math.random()*100 truncates to 0..99, and 34 of those values are multiples of 3 (0,
            // 3, ..., 99), so the ad shows about 34% of the time.
            if ((int) (Math.random() * 100) % 3 == 0) {
                commonBusiness.showTxAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tvImagePathOpen, R.id.tvToolsSave})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvImagePathOpen: {
                pageJumpUtils.selectedImageNew(mActivity, new OnSingleFileListener() {
                    @Override
                    public void OnSelectedFile(String filePath) {
                        imageToLine(filePath);
                    }
                });
                break;
            }
            case R.id.tvToolsSave: {
                // toLinePath is non-empty either from the launching extra or after an extraction,
                // so saving is refused only when neither has happened.
                if (TextUtils.isEmpty(toLinePath)) {
                    AlertUtil.showDialogAlert(mActivity, "请先选择提取线稿的图片!");
                    return;
                }
                if (userSystemUtils.checkUserLoginStatus(mActivity)) {
                    if (!userSystemUtils.checkIsVip()) {
                        // Uses the "open again" wording when checkIsOpenVipOld is true, otherwise
                        // the first-time wording.
                        String text = resources.getString(userSystemUtils.checkIsOpenVipOld() ?
                                R.string.vip_service_open_again_tip : R.string.vip_service_open_tip);
                        SelectedGetChanceDialog dialog = new SelectedGetChanceDialog();
                        dialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
                            @Override
                            public void setMode(int mode) {
                                // Mode 0 opens the VIP payment screen. Mode 1 starts the task ad,
                                // whose completedTask callback from loadAd then saves the image.
                                // Any other mode does nothing.
                                switch (mode) {
                                    case 0: {
                                        goActivity(PayToVipActivity.class);
                                        break;
                                    }
                                    case 1: {
                                        commonBusiness.showTaskAd();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        dialog.showDialog(mActivity, text, type);
                        dialog.setCancelable(true);
                    } else {
                        GlideUtils.saveVideoToPhonePhotos(mActivity, toLinePath, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts the conversion asynchronously and returns at once; the result reaches the screen only
     * through onResult.
     */
    public void imageToLine(final String filePath) {
        class DoTask extends ThreadTask<Boolean> {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity,
                        "正在进行线稿提取,请稍等...");
            }

            @Override
            public Boolean onDoInBackground() {
                Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(filePath);
                bitmap = ImageConvertUtils.extractContours(bitmap);
                toLinePath = BitmapReadUtils.savePNGToSD(bitmap, "toLine");
                return true;
            }

            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                initWidget(toLinePath);
            }
        }
        new DoTask().execute();
    }

}
