/*
 * Wraps a DrawView and routes toolbar taps to it: resetLast or resetAll, color or size choice, a
 * white brush, saving to the gallery, and leaving. A flag given at creation hides the save and
 * exit controls and is passed on to the color dialog. Saving goes through a storage check, an
 * empty check, a JPEG write to the cache, a gallery copy and a success dialog, each step starting
 * only once the one before succeeds. onDestroy makes the view exit and drops it.
 */
package company.szkj.quickdraw.draw.normal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.framework.callback.OnLoadDataListener;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.common.GlideUtils;
import company.szkj.quickdraw.common.OnSingleFileListener;
import company.szkj.quickdraw.dialog.SureColorDialog;
import company.szkj.quickdraw.dialog.SurePaintSizeDialog;
import company.szkj.quickdraw.draw.DrawView;

public class FragmentDrawTools extends BaseFragment {

    @ViewInject(R.id.drawView)
    private DrawView mDrawView;

    @ViewInject(R.id.btn_back)
    private TextView btn_back;


    @ViewInject(R.id.btn_save)
    private TextView btn_save;

    @ViewInject(R.id.btn_clear)
    private TextView btn_clear;


    @ViewInject(R.id.main_layout)
    private LinearLayout main_layout;

    @ViewInject(R.id.llBack)
    private LinearLayout llBack;

    @ViewInject(R.id.myCustomSeekBar)
    private SeekBar myCustomSeekBar;

    @ViewInject(R.id.tvEraser)
    private TextView tvEraser;

    /**
     * When true, the save button and exit row are hidden and the color dialog gets false as its
     * last argument. The flag lives only in this field, not in the arguments Bundle, so an
     * instance the system re-creates from its arguments starts with false.
     */
    private boolean isNotAgree = false;
    /**
     * Starting value for the size dialog: 16 until the user picks a size, and not sent to the draw
     * view before then.
     */
    private int paintSize = 16;

    public void setNotAgree(boolean notAgree) {
        isNotAgree = notAgree;
    }

    public static FragmentDrawTools newInstance(boolean notAgree) {
        Bundle bundle = new Bundle();
        FragmentDrawTools fragmentDrawTools = new FragmentDrawTools();
        fragmentDrawTools.setNotAgree(notAgree);
        fragmentDrawTools.setArguments(bundle);
        return fragmentDrawTools;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_home_view;
    }

    @Override
    public void initContentView(View parentView) {
        // Visibility comes from the flag that newInstance stored before the view was built.
        if (!isNotAgree) {
            btn_save.setVisibility(View.VISIBLE);
            llBack.setVisibility(View.VISIBLE);
        } else {
            btn_save.setVisibility(View.GONE);
            llBack.setVisibility(View.GONE);
        }
    }

    // 指定控件添加监听
    @OnClick({R.id.btn_back, R.id.btn_save, R.id.btn_clear, R.id.tvPaintSize, R.id.tvSelectColor, R.id.llBack, R.id.tvEraser})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (mDrawView != null) {
                    mDrawView.resetLast();
                }
                break;

            case R.id.btn_save://保存按钮
                // saveDrawToLocal runs only from the storage check's loadSuccess callback.
                userSystemUtils.checkStorage(mActivity, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        saveDrawToLocal();
                    }
                });

                break;

            case R.id.llBack:
                mActivity.finish();
                break;

            case R.id.btn_clear://清空画布
                // The dialog closes on either button; only okView clears the drawing through
                // resetAll.
                LDialog.openMessageDialog(resources.getString(R.string.clear_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LDialog.closeLDialog();
                        if (v.getId() == R.id.okView) {
                            if (mDrawView != null) {
                                mDrawView.resetAll();
                            }
                        }
                    }
                }, mActivity);
                break;
            case R.id.tvSelectColor://选择颜色
            {
                SureColorDialog sureColorDialog = new SureColorDialog();
                // Color strings from the dialog go straight to the view. The image option lets the
                // user pick a file, decodes it with BitmapReadUtils and sets it as the dialog's
                // palette drawable.
                sureColorDialog.setOnSelectedColor(new SureColorDialog.OnSelectedColor() {
                    @Override
                    public void setColor(String color) {
                        mDrawView.setCurrentColor(color);
                    }

                    @Override
                    public void setSelectColorImage() {
                        pageJumpUtils.selectedImageNew(mActivity, new OnSingleFileListener() {
                            @Override
                            public void OnSelectedFile(String path) {
                                // 调色版
                                Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
                                sureColorDialog.setPaletteDrawable(new BitmapDrawable(resources, bitmap));
                            }
                        });
                    }
                });
                sureColorDialog.showDialog(mActivity, resources.getString(R.string.select_color_tip), !isNotAgree);
            }
            break;
            case R.id.tvPaintSize://选择画笔的大小/橡皮擦的大小
            {
                SurePaintSizeDialog surePaintSizeDialog = new SurePaintSizeDialog();
                surePaintSizeDialog.setOnSelectedPaintSize(new SurePaintSizeDialog.OnSelectedPaintSize() {
                    @Override
                    public void setSize(int size) {
                        // The size is kept here before it reaches the view, so the next size
                        // dialog opens at the last chosen value.
                        FragmentDrawTools.this.paintSize = size;
                        mDrawView.setPaintSize(paintSize);
                    }
                });
                surePaintSizeDialog.showDialog(mActivity, resources.getString(R.string.paint_size_tip), paintSize);
            }
            break;

            case R.id.tvEraser://橡皮擦
                // There is no separate eraser mode here: this only sets the current color to
                // white.
                mDrawView.setCurrentColor("#FFFFFF");
                break;
        }
    }

    private void saveDrawToLocal() {
        // An empty canvas shows the save_is_empty alert instead of writing a file.
        if (!mDrawView.isEmptyDraw()) {//画布是否为空
            //保存图片
            try {
                // The bitmap is written as a JPEG into the cache folder under a name from
                // userSystemUtils, and that file path is then given to GlideUtils for the gallery
                // copy.
                Bitmap saveImage = mDrawView.saveImage();
                String cachePath = BitmapReadUtils.getBitmapReadUtilsCachePath();
                String mCurrentCacheName = userSystemUtils.getCurrentUserFileNameNowUseDrawJpg();
                String filePath = BitmapReadUtils.saveJPGBitmap(saveImage, cachePath, mCurrentCacheName);

                GlideUtils.saveVideoToPhonePhotos(mActivity, filePath, new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        LogUtil.d("qx_hh", filePath + "");

                        // The success dialog appears only from the gallery callback. Pressing OK
                        // calls showTxAd unless checkIsVip returns true.
                        LDialog.openSureMessageDialog(resources.getString(R.string.save_success), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LDialog.closeLDialog();
                                if (v.getId() == R.id.okView) {
                                    if (!userSystemUtils.checkIsVip()) {
                                        commonBusiness.showTxAd();
                                    }
                                }
                            }
                        }, mActivity);

                    }
                });


            } catch (Exception e) {
                // Any exception from the capture, the file write or the gallery call ends in the
                // failure alert instead of a crash.
                e.printStackTrace();
                AlertUtil.showDialogAlert(mActivity, "保存失败！");
            }
        } else {
            AlertUtil.showDialogAlert(mActivity, getString(R.string.save_is_empty));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // exitDraw is called while the reference is still held. After this the field is null,
        // which the back and clear handlers check for.
        if (mDrawView != null) {
            mDrawView.exitDraw();
        }
        mDrawView = null;
        System.gc();
    }
}
