/*
 * Runs the advanced doodle screen: it sizes the drawing board from the screen width, restores any
 * draft strokes, and lets the user pick pen colour, width, alpha, stroke shape, eraser, board
 * colour and rotation, then upload, save locally or keep the work as a draft. On creation,
 * initView reads the draft from the intent and preferences into mDrawInfo and hands it to the
 * HighTuyaView. loadSavePathsToView then rebuilds the saved strokes on a worker thread after the
 * first layout pass. The end-of-work flows (showDrawDraftDialog, then next, then savePhoto) and
 * the reload all report back through mHandler. mHandler closes the shared loading dialog and
 * starts the next screen, or finishes. mDrawInfo, mTuyaView and mFile are the state shared along
 * these paths.
 */
package company.szkj.quickdraw.draw.high;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.framework.callback.OnLoadDataListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.vellatec.platform.common.ViewPagerAdapter;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.MoneyUtils;
import com.vellatec.platform.utils.ScreenUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.SaveLocalDrawActivity;
import company.szkj.quickdraw.UploadDrawEditActivity;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.base.EventMessageInfo;
import company.szkj.quickdraw.common.OnLoadBannerDataListener;
import company.szkj.quickdraw.common.PageJumpUtils;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.dialog.DraftCloseDialog;
import company.szkj.quickdraw.dialog.SureColorDialog;
import company.szkj.quickdraw.draw.UploadDrawEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 涂鸦主界面
 */
public class DrawHighActivity extends ABaseActivity implements HighDrawData, OnClickListener, OnSeekBarChangeListener, OnTouchListener {

    @ViewInject(R.id.tvDrawClose)
    public TextView tvDrawClose;

    @ViewInject(R.id.tvDrawSubmit)
    public TextView tvDrawSubmit;

    @ViewInject(R.id.drawParentBanner)
    public FrameLayout drawParentBanner;

    @ViewInject(R.id.drawParentRootLayout)
    public View drawParentRootLayout;

    @ViewInject(R.id.tvDrawCanvasBgColor)
    public TextView tvDrawCanvasBgColor;

    @ViewInject(R.id.tvDrawEraser)
    public TextView tvDrawEraser;

    @ViewInject(R.id.tvDrawCanvasRotation)
    public TextView tvDrawCanvasRotation;

    /**
     * Hex colour string of the board background; initView sets it to the draft's colour or
     * "#ffffff", and the background dialog replaces it.
     */
    private String canvasBgColor;

    /**
     * Board rotation in degrees; the rotate button steps it through 0, 90, 180 and 270 and then
     * wraps back to 0.
     */
    private float canvasRotation;

    /**
     * Image file written by the most recent next() call; the upload and local-save handler
     * branches read its path.
     */
    private File mFile;

    private ImageView ivTuyaDraft;
    private HighTuyaView mTuyaView;
    private View viewDraw, viewColor, viewSeekbar, viewMaskAlpha, viewPaintWidth, viewPaintAlpha, viewRegulator, viewTuya, viewBottom;
    private ViewPager pagerColor;
    private LinearLayout llPoint, llHistoryColor, llMorePickerColor;

    private TextView tvMaskAlpha, tvPaintWidth, tvPaintAlpha;
    private SeekBar seekBarMaskAlpha, seekBarPaintWidth, seekBarPaintAlpha;

    private TextView imgBtnGoBack, imgBtnRestore, imgBtnPaintColor, imgBtnMask, imgBtnPaintWidth, imgBtnPaintAlpha;
    private ImageView ivDrawBaseBg;

    /**
     * Upper bound on how many older colours selectColor keeps behind the newly chosen one, so the
     * stored history holds at most 16 entries.
     */
    private final int HISTORY_COLOR_SIZE = 15;
    /**
     * colorOnePageCount is how many swatches each colour page holds; colorPage is the page count,
     * computed in initView as a rounded-up division.
     */
    private int colorOnePageCount = 24, colorPage = 0;
    private String[] mColors; // 全部色盘
    private DraftLocalInfo draftInfo;
    private DrawHighInfo mDrawInfo;
    private SureColorDialog sureColorDialog;
    /**
     * Read only by getDrawBitmap; while it is true the tuya layer is not hidden again after a
     * capture.
     */
    private boolean mIsBg = true;
    /**
     * Current eraser mode sent to the view; the eraser button toggles it between
     * PAINT_STYLE_ERASER_NULL and PAINT_STYLE_ERASER_TYPE_NORMAL.
     */
    private int mEraserType = HighTuyaView.PAINT_STYLE_ERASER_NULL;

    /**
     * Message codes for mHandler: restore finished, open the upload screen, open the local-save
     * screen, and the draft was saved so the screen can exit.
     */
    private final int HANDLER_SAVE_DRAFT = 0, HANDLER_UPLOAD_DRAW = 1, HANDLER_SAVE_DRAW_LOCAL = 2, HANDLER_SAVE_EXIT = 3;

    /**
     * Runs on the thread that creates the activity. Background work and dialog callbacks post here
     * so that UI and navigation happen in one place.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends a step that opened LProgressLoadingDialog (reload, upload or
            // local save), so the dialog is closed before the code branches.
            LProgressLoadingDialog.closeDialog();
            switch (msg.what) {
                case HANDLER_SAVE_DRAFT:
                    // Sent once the saved strokes are loaded. For a fresh draft, the restored
                    // strokes become the view's baseline paths. For a re-edit, loadSavePathsToView
                    // has already set them.
                    if (!mTuyaView.getPaths().isEmpty()) {
                        if (!mDrawInfo.isDrawAgain) { // 非二次编辑
                            mTuyaView.setDrawPaths(mTuyaView.getPaths());
                        }
                        // The screenshot of the restored strokes is shown in the draft image view;
                        // this happens only when there is at least one stroke.
                        ivTuyaDraft.setImageBitmap(mTuyaView.screenshot());
                    }
                    mTuyaView.undo(false);
                    mTuyaView.restore(false);
                    return;
                case HANDLER_UPLOAD_DRAW:
                    // 上传画作
                    Intent upIntent = new Intent(mActivity, UploadDrawEditActivity.class);
                    UploadDrawEntity upDrawEntity = new UploadDrawEntity();
                    upDrawEntity.filePath = mFile.getPath();
                    // The stroke count is read before mDrawInfo's path JSON is cleared; the view's
                    // own path list is not touched by the two setters that follow.
                    upDrawEntity.drawPaintNumber = mTuyaView.getPaths().size();
                    mDrawInfo.setPaths(null);
                    mDrawInfo.setUndoPaths(null);
                    upIntent.putExtra("upload_draw_entity", upDrawEntity);
                    // The result comes back through onActivityResult; any RESULT_OK other than the
                    // image-picker code is passed on with setResult, and this screen finishes.
                    startActivityForResult(upIntent, DRAW_CODE);
                    return;
                case HANDLER_SAVE_DRAW_LOCAL:
                    // 保存到本地
                    Intent upLocalIntent = new Intent(mActivity, SaveLocalDrawActivity.class);
                    UploadDrawEntity upLocalDrawEntity = new UploadDrawEntity();
                    upLocalDrawEntity.filePath = mFile.getPath();
                    upLocalDrawEntity.drawPaintNumber = mTuyaView.getPaths().size();
                    mDrawInfo.setPaths(null);
                    mDrawInfo.setUndoPaths(null);
                    upLocalIntent.putExtra("upload_draw_entity", upLocalDrawEntity);
                    startActivityForResult(upLocalIntent, DRAW_CODE);
                    break;
                case HANDLER_SAVE_EXIT:
                    final EventMessageInfo messageInfo = new EventMessageInfo();
                    messageInfo.type = EventMessageInfo.EVENT_TYPE_REFRESH_DRAFT_LIST;
                    // Posts a refresh event for the draft list, then closes the screen. It is
                    // reached only after automaticallySaveOne reports success.
                    EventBus.getDefault().post(messageInfo);
                    finish();
                    break;
            }

        }
    };

    @Override
    public void addViewIntoContent() {
        addView(R.layout.high_activity_draw);
        tvDrawClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinishTips();
            }
        });
        tvDrawSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrawDraftDialog();
            }
        });
        initView();


        if (!userSystemUtils.checkIsVip() && userSystemUtils.checkIsUseTooMuch()) {
            drawParentBanner.setVisibility(View.VISIBLE);
            // 加载banner
            commonBusiness.showBanner(drawParentBanner, new OnLoadBannerDataListener() {
                @Override
                public void loadSuccess() {

                }

                @Override
                public void loadFailed() {
                    // If the banner fails to load, its container is collapsed so no blank space is
                    // left.
                    drawParentBanner.setVisibility(View.GONE);
                }

                @Override
                public void onClosed() {
                    // When the user closes the banner, a dialog offers VIP membership. Both
                    // choices hide the banner, and OK also opens PayToVipActivity.
                    LDialog.openMessageDialog(mActivity.getResources().getString(R.string.vip_ok), mActivity.getResources().getString(R.string.cancel), "开通会员可以免除应用内广告打扰哦！", mActivity.getResources().getString(R.string.vip_spent_tip), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cancleView:
                                    LDialog.closeLDialog();
                                    drawParentBanner.setVisibility(View.GONE);
                                    break;
                                case R.id.okView:
                                    LDialog.closeLDialog();
                                    mActivity.startActivity(new Intent(mActivity, PayToVipActivity.class));
                                    drawParentBanner.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }, mActivity);
                    // The dialog is made non-cancellable, so only the two buttons can dismiss it.
                    LDialog.setLDialogCancel(false);
                }
            });
        } else {
            drawParentBanner.setVisibility(View.GONE);
        }
    }


    /**
     * Order matters here. mDrawInfo must be settled first, because later steps read its colour and
     * type. Listeners are attached before the seek bar values are set, so those setProgress calls
     * also reach onProgressChanged. The saved paths load last, once the view holds the draft info.
     */
    public void initView() {
        // 草稿箱接入

        Serializable serial = getIntent().getSerializableExtra("draft_info");
        // With a draft extra, the drawing JSON is read from preferences under the draft's key. If
        // that JSON parses, the work is marked as a re-edit (isDrawAgain). A draft without a key
        // gets the shared "automatically_save" key and "automatically.png" image name.
        if (serial != null) {
            draftInfo = (DraftLocalInfo) serial;
            String fileSp = draftInfo.getDrawJsonSpName();
            if (!TextUtils.isEmpty(fileSp)) {
                String draftResult = spUtils.getString(fileSp, "");
                if (!TextUtils.isEmpty(draftResult)) {
                    Gson gson = new Gson();
                    mDrawInfo = gson.fromJson(draftResult, DrawHighInfo.class);
                    if (mDrawInfo != null) {
                        //二次编辑
                        mDrawInfo.isDrawAgain = true;
                    }
                }
            } else {
                // 自动保存
                draftInfo.setDrawJsonSpName("automatically_save");
                draftInfo.setDrawSavePath("automatically.png");
            }
        } else { // 默认值
            // Without a draft extra, a new draft record is made for the logged-in user's object
            // id, with the same automatic key and file name and zeros for the numeric fields.
            String uid = ApplicationLL.instance.getLoginUser().getObjectId();
            draftInfo = new DraftLocalInfo(uid, "automatically_save", "automatically.png", 0, 0, 0);
        }
        // Also covers a key whose stored JSON is empty or fails to yield an object.
        if (mDrawInfo == null) { // 新画作，草稿箱没有保存到SP
            mDrawInfo = new DrawHighInfo();
        }

        viewDraw = findViewById(R.id.draw_view_draw);
        viewTuya = findViewById(R.id.draw_view_tuya);
        ivDrawBaseBg = findViewById(R.id.ivDrawBaseBg); // 画板背景图片
        ivTuyaDraft = findViewById(R.id.draw_iv_tuya_draft);
        mTuyaView = findViewById(R.id.tuya);
        viewColor = findViewById(R.id.draw_view_color);
        pagerColor = findViewById(R.id.draw_pager_color);
        llPoint = findViewById(R.id.draw_ll_point);

        viewMaskAlpha = findViewById(R.id.draw_view_mask_alpha);
        viewRegulator = findViewById(R.id.draw_view_regulator);
        viewSeekbar = findViewById(R.id.draw_view_seekbar);
        viewPaintWidth = findViewById(R.id.draw_view_paint_width);
        viewPaintAlpha = findViewById(R.id.draw_view_paint_alpha);
        seekBarMaskAlpha = findViewById(R.id.draw_seekbar_mask_alpha);
        seekBarPaintWidth = findViewById(R.id.draw_seekbar_paint_width);
        seekBarPaintAlpha = findViewById(R.id.draw_seekbar_paint_alpha);

        imgBtnGoBack = findViewById(R.id.draw_imgBtn_go_back);
        imgBtnRestore = findViewById(R.id.draw_imgBtn_restore);
        imgBtnPaintColor = findViewById(R.id.draw_imgBtn_paint_color);
        imgBtnMask = findViewById(R.id.draw_imgBtn_mask);
        imgBtnPaintWidth = findViewById(R.id.draw_imgBtn_paint_width);
        imgBtnPaintAlpha = findViewById(R.id.draw_imgBtn_paint_alpha);

        tvPaintWidth = findViewById(R.id.draw_tv_paint_width);
        tvPaintAlpha = findViewById(R.id.draw_tv_paint_alpha);
        tvMaskAlpha = findViewById(R.id.draw_tv_mask_alpha);
        llMorePickerColor = findViewById(R.id.llMorePickerColor);
        viewBottom = findViewById(R.id.draw_view_bottom);

        llHistoryColor = findViewById(R.id.draw_ll_history_color);
        // The board height follows from the screen width, so the board keeps one aspect ratio on
        // any device; height = screenWidth / IMAGE_RATIO.
        int height = (int) (ScreenUtils.getScreenWidth(mActivity) / IMAGE_RATIO); // 0.642画板宽高比
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) viewDraw.getLayoutParams();
        fl.height = height;

        // 加载数据
        mTuyaView.setDraftInfo(draftInfo);// 保存草稿信息
        // A first width of progress / 2; showPathWidth, called below, replaces it with the mapped
        // value.
        mTuyaView.setPathWidth(seekBarPaintWidth.getProgress() / 2);
        mTuyaView.setDrawLayout(viewDraw);
        mTuyaView.setDraftView(ivTuyaDraft);

        // 初始化颜色通道
        mColors = mColorsStr.split(",");

        canvasBgColor = "#ffffff"; // 默认
        if (!TextUtils.isEmpty(mDrawInfo.getCanvasBgColor())) {
            canvasBgColor = mDrawInfo.getCanvasBgColor();
        }
        // Paints the board and writes the colour back into mDrawInfo, so a draft saved later keeps
        // the default too.
        changeDrawParentBgColor();
        canvasRotation = 0;

        if (mColors != null && mColors.length > 0) {
            // Page count rounded up. For example, 50 colours with 24 per page gives 50 / 24 = 2
            // plus 1 for the remainder, so 3 pages; the last page holds 2 colours.
            colorPage = mColors.length / colorOnePageCount + (mColors.length % colorOnePageCount == 0 ? 0 : 1);
            for (int i = 0; i < mColors.length; i++) {
                mColors[i] = "#" + mColors[i];
            }
        }

        // 默认隐藏底部背景图片
        ivDrawBaseBg.setVisibility(View.GONE);
        // Photo drawings load the picked file as the base picture only when the path extra names a
        // file that exists. Local-resource drawings use the stored resource id and fall back to
        // jbh_00 if setting it throws.
        if (draftInfo.getDrawType() == DRAW_TYPE_PHOTO) {
            String drawFilePath = getIntent().getStringExtra("draw_as_other_file_path");
            if (!TextUtils.isEmpty(drawFilePath)) {
                File file = new File(drawFilePath);
                if (file.exists()) {
                    Glide.with(this).load(file).into(ivDrawBaseBg);
                    ivDrawBaseBg.setVisibility(View.VISIBLE);
                }
            }
        } else if (draftInfo.getDrawType() == DRAW_TYPE_LOCAL_RESOURCE) {
            try {
                ivDrawBaseBg.setImageResource(draftInfo.getIdResource());
            } catch (Exception e) {
                ivDrawBaseBg.setImageResource(R.drawable.jbh_00); // 默认画作
                e.printStackTrace();
            }
            ivDrawBaseBg.setScaleType(ImageView.ScaleType.FIT_START);
            ivDrawBaseBg.setVisibility(View.VISIBLE);
        }

        imgBtnGoBack.setOnClickListener(this);
        imgBtnRestore.setOnClickListener(this);
        imgBtnPaintColor.setOnClickListener(this);
        imgBtnMask.setOnClickListener(this);
        imgBtnPaintWidth.setOnClickListener(this);
        imgBtnPaintAlpha.setOnClickListener(this);
        llMorePickerColor.setOnClickListener(this);

        tvDrawCanvasBgColor.setOnClickListener(this);
        tvDrawCanvasRotation.setOnClickListener(this);
        tvDrawEraser.setOnClickListener(this);

        seekBarMaskAlpha.setOnSeekBarChangeListener(this);
        seekBarPaintWidth.setOnSeekBarChangeListener(this);
        seekBarPaintAlpha.setOnSeekBarChangeListener(this);
        showPathWidth(seekBarPaintWidth.getProgress());

        // Both branches give the regulator a weight of 3. Type 1 hides the shape button. Any other
        // non-zero type shows it and sets the shape bar to 50, which also passes 50 to
        // setPathEffect through onProgressChanged if the value changed.
        if (mDrawInfo.getType() == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewRegulator.getLayoutParams();
            lp.weight = 3;
        } else {
            if (mDrawInfo.getType() == 1) {
                imgBtnMask.setVisibility(View.GONE);
            } else {
                imgBtnMask.setVisibility(View.VISIBLE);
                seekBarMaskAlpha.setProgress(50);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewRegulator.getLayoutParams();
            lp.weight = 3;
        }
        // Passes the draft data to the view only after the background colour and controls have
        // been applied to mDrawInfo.
        mTuyaView.setDrawInfo(mDrawInfo);// 画作信息传入

        // 颜色界面
        pagerColor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showColorPoint();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Touches on the slider panel or the bottom bar first close any open colour or slider
        // panel; see onTouch.
        viewSeekbar.setOnTouchListener(this);
        viewBottom.setOnTouchListener(this);

        // 加载已保存的路径
        loadSavePathsToView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_imgBtn_go_back:
                mTuyaView.undo();
                break;
            case R.id.draw_imgBtn_restore:
                mTuyaView.restore();
                break;
            case R.id.draw_imgBtn_paint_color:
                showAllColor();// 选择颜色
                break;
            case R.id.draw_imgBtn_mask:
                new XPopup.Builder(mActivity).atView(v).asAttachList(new String[]{"普通笔", "柳叶笔", "半叶笔", "镂空半叶笔", "填充三角形", "镂空三角形",
                                "填充圆形", "镂空圆形", "填充矩形", "镂空矩形", "直线", "填充对三角形", "镂空对三角形", "填充平行四边形", "镂空平行四边形"}, null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // Maps the menu position to a path effect. Position 0 passes 0 and
                                // position 1 passes the willow-leaf constant. Later positions pass
                                // position - 1, so "半叶笔" at 2 sends 1 and "直线" at 10 sends 9.
                                if (position == 1) {
                                    mTuyaView.setPathEffect(TuyaPathDrawer.PAINT_STYLE_TYPE_WILLOW_LEAF);
                                } else if (position == 0) {
                                    mTuyaView.setPathEffect(position);
                                } else {
                                    mTuyaView.setPathEffect(position - 1); // 代表是画笔-1
                                }
                            }
                        }).show();
                break;
            case R.id.draw_imgBtn_paint_width:
                showSeekBar(0);
                break;
            case R.id.draw_imgBtn_paint_alpha:
                showSeekBar(1);
                break;
            case R.id.llMorePickerColor:
                // Both colour dialogs are kept in sureColorDialog, so an image picked from either
                // dialog's image option is set as the palette of the most recently opened one.
                sureColorDialog = new SureColorDialog();
                sureColorDialog.setOnSelectedColor(new SureColorDialog.OnSelectedColor() {
                    @Override
                    public void setColor(String currentColor) {
                        selectColor(currentColor);
                    }

                    @Override
                    public void setSelectColorImage() {
                        // The picker result comes back under REQUEST_CODE_CHOOSE_IMAGE and is
                        // handled by doSelectImageResult.
                        new PageJumpUtils(mActivity).selectedImage(mActivity, REQUEST_CODE_CHOOSE_IMAGE);
                    }
                });
                sureColorDialog.showDialog(mActivity, resources.getString(R.string.select_color_tip));
                break;
            case R.id.tvDrawCanvasBgColor: // 画板背景色
                sureColorDialog = new SureColorDialog();
                sureColorDialog.setOnSelectedColor(new SureColorDialog.OnSelectedColor() {
                    @Override
                    public void setColor(String currentColor) {
                        canvasBgColor = currentColor;
                        changeDrawParentBgColor();
                    }

                    @Override
                    public void setSelectColorImage() {
                        new PageJumpUtils(mActivity).selectedImage(mActivity, REQUEST_CODE_CHOOSE_IMAGE);
                    }
                });
                sureColorDialog.showDialog(mActivity, resources.getString(R.string.select_canvas_bg_color_tip));
                break;
            case R.id.tvDrawCanvasRotation: // 画板旋转
                // Rotation and scaling pivot on the layout's centre, so the board turns in place.
                drawParentRootLayout.setPivotX(drawParentRootLayout.getWidth() / 2);
                drawParentRootLayout.setPivotY(drawParentRootLayout.getHeight() / 2);
                scaleX = 1;
                // Steps through 0, 90, 180, 270; the step after 270 gives 360, which resets to 0.
                // The negative check pulls any value below zero back to 0.
                canvasRotation += 90;
                if (canvasRotation > 270) {
                    canvasRotation = 0;
                }
                if (canvasRotation < 0) {
                    canvasRotation = 0;
                }

                // At 90 and 270 degrees the board lies on its side. Its height of screenWidth /
                // IMAGE_RATIO is scaled by IMAGE_RATIO, which brings it back to screenWidth
                // across. At 0 and 180 degrees the scale resets to 1.
                if (canvasRotation == 90 || canvasRotation == 270) {
                    scaleX = IMAGE_RATIO;
                }

                drawParentRootLayout.setRotation(canvasRotation);
                drawParentRootLayout.setScaleX(scaleX);
                drawParentRootLayout.setScaleY(scaleX);
                break;
            case R.id.tvDrawEraser: // 橡皮擦
                // Toggles between normal erasing and no eraser, with matching button background
                // and label; the view always gets the new mode.
                if (mEraserType == HighTuyaView.PAINT_STYLE_ERASER_TYPE_NORMAL) {
                    mEraserType = HighTuyaView.PAINT_STYLE_ERASER_NULL;
                    tvDrawEraser.setBackgroundColor(resources.getColor(R.color.white));
                    tvDrawEraser.setText("橡皮擦");
                } else {
                    mEraserType = HighTuyaView.PAINT_STYLE_ERASER_TYPE_NORMAL;
                    tvDrawEraser.setBackgroundColor(resources.getColor(R.color.black_light));
                    tvDrawEraser.setText("退出橡皮擦");
                }
                mTuyaView.setEraserType(mEraserType);
                break;
            default:
                break;
        }
    }

    /**
     * Scale applied on both axes by the rotate button; it is 1 when upright and IMAGE_RATIO when
     * turned sideways.
     */
    private float scaleX;

    /**
     * Parses before storing. A colour string that Color.parseColor rejects throws before
     * setCanvasBgColor runs, so mDrawInfo keeps its previous colour and the board keeps its old
     * background.
     */
    private void changeDrawParentBgColor() {
        try {
            // 背景色
            viewDraw.setBackgroundColor(Color.parseColor(canvasBgColor));
            mDrawInfo.setCanvasBgColor(canvasBgColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHide = viewColor.getVisibility() == View.VISIBLE || viewSeekbar.getVisibility() == View.VISIBLE;
        if (isHide) {
            viewColor.setVisibility(View.GONE);
            viewSeekbar.setVisibility(View.GONE);
        }
        return isHide;
    }

    /**
     * Maps the width bar onto stroke widths. Values 1 to 100 become tenths (55 gives 5.5). Values
     * above 100 become whole units of progress - 90 (101 gives 11, 120 gives 30), which continues
     * on from 10.0 at 100.
     */
    private void showPathWidth(int progress) {
        if (progress == 0) {
            // Zero is not allowed. Moving the bar to 1 calls onProgressChanged again, which sets
            // the width to 0.1.
            seekBarPaintWidth.setProgress(1);
        } else if (progress <= 100) {
            float strokeWidth = (float) progress / 10;
            mTuyaView.setPathWidth(strokeWidth);
            tvPaintWidth.setText(String.valueOf(strokeWidth));
        } else {
            int strokeWidth = progress - 100 + 10;
            mTuyaView.setPathWidth(strokeWidth);
            tvPaintWidth.setText(String.valueOf(strokeWidth));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.draw_seekbar_paint_width) { // 笔触
            showPathWidth(progress);
        } else if (seekBar.getId() == R.id.draw_seekbar_paint_alpha) { // 笔透明度
            tvPaintAlpha.setText(progress + "%");
            // Scales the percentage onto 0 to 255. With a max of 100, a progress of 50 gives 50 *
            // 255 / 100 = 127 after truncation.
            int paintAlpha = (int) ((float) progress * 255 / seekBar.getMax());
            mTuyaView.setPathAlpha(paintAlpha);
        } else if (seekBar.getId() == R.id.draw_seekbar_mask_alpha) { // 画笔
            tvMaskAlpha.setText(progress + "%");
            // On this bar, the progress value itself is passed as the path effect.
            mTuyaView.setPathEffect(seekBar.getProgress());
        }
    }

    /**
     * 获取已经保存的涂鸦路径列表
     */
    private void loadSavePathsToView() {
        // Opens the loading dialog that the HANDLER_SAVE_DRAFT branch of mHandler closes when the
        // reload ends.
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "");
        // Waits for the first layout pass, so the view has been measured before strokes are added.
        // The listener removes itself at once, so the reload runs only once; the older removal
        // method is used below API 16.
        mTuyaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mTuyaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mTuyaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<DBPath> dbPaths;
                        List<PointF> list;
                        List<Float[]> points;
                        List<TuyaPath> paths, drawPaths;
                        List<TuyaPath> undoPaths;
                        TuyaPath tuyaPath;
                        PointF point;

                        // Both lists are parsed from JSON on a background thread. Each stored
                        // stroke is rebuilt into a TuyaPath with its colour, width, alpha, effect
                        // and eraser type.
                        Gson gson = new Gson();
                        // 获取绘制成功的路径列表
                        String pathsJson = mDrawInfo.getPaths();
                        // 获取撤销成功的路径列表
                        String undoPathsJson = mDrawInfo.getUndoPaths();
                        // 屏幕宽度
                        int screenWidth = ScreenUtils.getScreenWidth(mActivity);

                        // 装载已经涂鸦成功的路径列表
                        if (!TextUtils.isEmpty(pathsJson)) {
                            dbPaths = gson.fromJson(pathsJson, new TypeToken<List<DBPath>>() {
                            }.getType());
                            if (dbPaths != null && !dbPaths.isEmpty()) {
                                paths = new ArrayList<>();
                                drawPaths = new ArrayList<>();
                                for (DBPath path : dbPaths) {
                                    tuyaPath = new TuyaPath();
                                    points = path.getPoints(); // 点集合
                                    list = new ArrayList<>();
                                    for (int i = 0; i < points.size(); i++) {
                                        Float[] array = points.get(i);
                                        // Stored points are fractions of the screen width on both
                                        // axes. They are scaled back to pixels, so (0.5, 0.25) on
                                        // a 1080 px wide screen becomes (540, 270). The first
                                        // point starts the path and each later point extends it
                                        // with a line.
                                        point = new PointF(array[0] * screenWidth, array[1] * screenWidth);
                                        if (i == 0) {
                                            tuyaPath.moveTo(point);
                                        } else {
                                            tuyaPath.lineTo(point);
                                        }
                                        list.add(point);
                                    }
                                    tuyaPath.setPoints(list);
                                    tuyaPath.setPathColor(path.getPathColor());
                                    tuyaPath.setPathWidth(path.getPathWidth());
                                    tuyaPath.setPathAlpha(path.getPathAlpha());
                                    tuyaPath.setPathEffect(path.getPathEffect());
                                    tuyaPath.setEraserType(path.getEraserType());
                                    paths.add(tuyaPath);
                                    // The same objects go into both lists; drawPaths becomes the
                                    // baseline only for a re-edit, while paths always becomes the
                                    // current stroke list.
                                    drawPaths.add(tuyaPath); // 画作原始路径
                                }
                                // The parsed DBPath list is kept in the view next to the rebuilt
                                // paths.
                                mTuyaView.setDBPaths(dbPaths);

                                if (mDrawInfo.isDrawAgain) {
                                    mTuyaView.setDrawPaths(drawPaths);
                                }
                                mTuyaView.setPaths(paths);
                            }
                        }

                        // 装载已经撤销成功的路径列表
                        if (!TextUtils.isEmpty(undoPathsJson)) {
                            dbPaths = gson.fromJson(undoPathsJson, new TypeToken<List<DBPath>>() {
                            }.getType());
                            if (dbPaths != null && !dbPaths.isEmpty()) {
                                undoPaths = new ArrayList<>();
                                for (DBPath path : dbPaths) {
                                    tuyaPath = new TuyaPath();
                                    points = path.getPoints();
                                    list = new ArrayList<>();
                                    for (int i = 0; i < points.size(); i++) {
                                        Float[] array = points.get(i);
                                        point = new PointF(array[0] * screenWidth, array[1] * screenWidth);
                                        if (i == 0) {
                                            tuyaPath.moveTo(point);
                                        } else {
                                            tuyaPath.lineTo(point);
                                        }
                                        list.add(point);
                                    }
                                    tuyaPath.setPoints(list);
                                    tuyaPath.setPathColor(path.getPathColor());
                                    tuyaPath.setPathWidth(path.getPathWidth());
                                    tuyaPath.setPathAlpha(path.getPathAlpha());
                                    tuyaPath.setPathEffect(path.getPathEffect());
                                    tuyaPath.setEraserType(path.getEraserType());
                                    undoPaths.add(tuyaPath);
                                }
                                // Undone strokes are rebuilt in the same way and given to the view
                                // with their DBPath list, so redo works after a reload.
                                mTuyaView.setUndoPaths(undoPaths);
                                mTuyaView.setDBUndoPaths(dbPaths);
                            }
                        }
                        // Sent even when both lists are empty, so the loading dialog always
                        // closes.
                        mHandler.sendEmptyMessage(HANDLER_SAVE_DRAFT);
                    }
                }).start();
            }
        });
    }

    /**
     * 设置调整栏目
     *
     * @param type 0:画笔宽度 1:笔透明度 2:遮罩透明度
     */
    private void showSeekBar(int type) {
        // A hidden panel is opened. Pressing the button for the sub-panel that is already showing
        // closes it, while another button only switches the sub-panel. Whether or not the panel
        // closes, the requested sub-panel is then made the only visible one.
        if (viewSeekbar.getVisibility() == View.GONE) {
            viewColor.setVisibility(View.GONE);
            viewSeekbar.setVisibility(View.VISIBLE);
        } else if (type == 0 && viewPaintWidth.getVisibility() == View.VISIBLE) {
            viewSeekbar.setVisibility(View.GONE);
        } else if (type == 1 && viewPaintAlpha.getVisibility() == View.VISIBLE) {
            viewSeekbar.setVisibility(View.GONE);
        } else if (type == 2 && viewMaskAlpha.getVisibility() == View.VISIBLE) {
            viewSeekbar.setVisibility(View.GONE);
        }
        if (type == 0) {
            viewPaintWidth.setVisibility(View.VISIBLE);
            viewPaintAlpha.setVisibility(View.INVISIBLE);
            viewMaskAlpha.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            viewPaintWidth.setVisibility(View.INVISIBLE);
            viewPaintAlpha.setVisibility(View.VISIBLE);
            viewMaskAlpha.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            viewPaintWidth.setVisibility(View.INVISIBLE);
            viewPaintAlpha.setVisibility(View.INVISIBLE);
            viewMaskAlpha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 查看全部颜色
     */
    private void showAllColor() {
        // Toggles the colour panel and closes the slider panel when opening. The pager adapter is
        // built only on the first open and reused after that.
        if (viewColor.getVisibility() == View.VISIBLE) {
            viewColor.setVisibility(View.GONE);
        } else {
            viewSeekbar.setVisibility(View.GONE);
            if (pagerColor.getAdapter() == null) {
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                List<String> list;
                for (int i = 0; i < colorPage; i++) {
                    list = new ArrayList<>();
                    for (int j = 0; j < colorOnePageCount; j++) {
                        // Guards the last page, which may hold fewer than colorOnePageCount
                        // colours.
                        if (colorOnePageCount * i + j < mColors.length) {
                            list.add(mColors[colorOnePageCount * i + j]);
                        }
                    }
                    adapter.appendFragment(HighColorFragment.newInstance(new ArrayList<>(list)));
                }
                pagerColor.setAdapter(adapter);
            }
            viewColor.setVisibility(View.VISIBLE);
            showColorPoint();
            showHistoryColors();
        }
    }

    /**
     * 显示颜色指示器
     */
    private void showColorPoint() {
        // Rebuilds all page dots from scratch and marks the pager's current page. It runs both on
        // opening the panel and on each page change.
        llPoint.removeAllViews();
        int size = SizeUtils.dp2px(this, 8);
        int margin = SizeUtils.dp2px(this, 10);
        for (int i = 0; i < colorPage; i++) {
            ImageView image = new ImageView(this);
            if (i == pagerColor.getCurrentItem()) {
                image.setImageResource(R.drawable.draw_color_point_select);
            } else {
                image.setImageResource(R.drawable.draw_color_point_unselect);
            }
            llPoint.addView(image);
            // The layout params are read after addView, because adding the view to the
            // LinearLayout supplies LinearLayout params that can then be sized: 8 dp dots with a
            // 10 dp gap before each one except the first.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
            lp.width = size;
            lp.height = size;
            if (i != 0) {
                lp.leftMargin = margin;
            }
        }
    }

    /**
     * 显示近期使用的颜色
     */
    private void showHistoryColors() {
        // Reads the comma-separated history that selectColor writes and shows one swatch per
        // entry. An empty history hides the row.
        String colors = spUtils.getString("historyColors", "");
        llHistoryColor.removeAllViews();
        if (TextUtils.isEmpty(colors)) {
            llHistoryColor.setVisibility(View.GONE);
        } else {
            llHistoryColor.setVisibility(View.VISIBLE);
            String[] array = colors.split(",");
            // 获取颜色展示的长度
            int dimension = resources.getDisplayMetrics().widthPixels / 12;
            for (String color : array) {
                TextView text = new TextView(mActivity);
                text.setBackgroundDrawable(new PageJumpUtils(mActivity).getGradientDrawable(2, dimension * 2, resources.getColor(R.color.white), Color.parseColor(color)));
                llHistoryColor.addView(text);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
                lp.width = dimension;
                lp.height = dimension;
                lp.leftMargin = 10;
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a swatch reuses selectColor, which also moves that colour to the
                        // front of the history.
                        selectColor(color);
                    }
                });
            }
        }
    }

    /**
     * 设置颜色
     *
     * @param mIndexColor 颜色值
     */
    public void selectColor(String mIndexColor) {
        mTuyaView.setPathColor(mIndexColor); // 指定颜色
        viewColor.setVisibility(View.GONE);

        String colors = spUtils.getString("historyColors", "");
        if (!TextUtils.isEmpty(colors)) {
            String[] array = colors.split(",");
            int nums = 0;
            StringBuilder builder = new StringBuilder();
            // The chosen colour goes first, and any earlier copy of it is skipped. For example, a
            // history of "#a,#b,#c" becomes "#b,#a,#c" when "#b" is chosen. Copying stops after
            // HISTORY_COLOR_SIZE other entries.
            builder.append(mIndexColor);
            for (String s : array) {
                if (!mIndexColor.equals(s)) {
                    nums += 1;
                    builder.append(",").append(s);
                    if (nums == HISTORY_COLOR_SIZE) {
                        break;
                    }
                }
            }
            mIndexColor = builder.toString();
        }
        // With no history yet, the chosen colour alone becomes the stored string.
        spUtils.putString("historyColors", mIndexColor);
    }

    /**
     * 提交作品信息 true:保存到本地、false：上传
     */
    private void next(final boolean isSaveLocal) {
        if (mTuyaView.getPaths().isEmpty()) {
            AlertUtil.showShort(mActivity, "请先绘制,再进行下一步操作！");
        } else if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            // Tries a capture of the board alone first. If that capture gives no bitmap or saving
            // fails, it falls back to the view's full screenshot.
            mFile = savePhoto(getDrawBitmap()); // 对画板绘画结果的保存
            if (mFile == null) {
                mFile = savePhoto(mTuyaView.screenshot()); // view全部截图(画板和下面背景全部)
            }
            if (mFile == null) {
                AlertUtil.showShort(mActivity, "保存图片失败");
            } else {
                // 先验证画作的作品的笔触
                int drawPaintNumber = mTuyaView.getPaths().size();
                if (drawPaintNumber < UPLOAD_DRAW_LIMIT) {
                    AlertUtil.showDialogAlert(mActivity, getString(R.string.must_update_draw_limit));
                } else {
                    // 验证可以上传时间
                    final String keyTimeTitle = MoneyUtils.getCurTimeInt() + "_upload";
                    final int tip_times = spUtils.getInt(keyTimeTitle, 2);
                    if (tip_times <= 0 && !userSystemUtils.checkIsVip()) { // 普通会员有限制
                        LDialog.openMessageDialog(resources.getString(isSaveLocal ? R.string.upload_is_not_time_only_draw : R.string.upload_is_not_time), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LDialog.closeLDialog();
                                if (v.getId() == R.id.okView) { // 是否要开通会员
                                    goActivity(PayToVipActivity.class);
                                }
                            }
                        }, mActivity);
                    } else {


                        LDialog.openMessageDialog(resources.getString(isSaveLocal ? R.string.upload_draw_tip_only_draw : R.string.upload_draw_tip), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LDialog.closeLDialog();
                                if (v.getId() == R.id.okView) {
                                    // The quota is spent on OK before the file check, so it is
                                    // used up even if the image file no longer exists.
                                    spUtils.putInt(keyTimeTitle, tip_times - 1); // 上传次数减少
                                    if (mFile.exists()) {
                                        // The saved image path is stored in mDrawInfo before the
                                        // handler clears its path JSON.
                                        mDrawInfo.setDraftFile(mFile.getPath());// 保存path
                                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "");
                                        mHandler.sendEmptyMessage(isSaveLocal ? HANDLER_SAVE_DRAW_LOCAL : HANDLER_UPLOAD_DRAW);
                                    }
                                }
                            }
                        }, mActivity);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showFinishTips();
    }

    /**
     * 提示关闭窗口
     */
    private void showFinishTips() {
        // Leaves at once only when the board has no strokes and nothing to redo; otherwise the
        // save dialog is shown instead.
        if (mTuyaView.getPaths().isEmpty() && mTuyaView.getUndoPaths().isEmpty()) {
            finish();
        } else {
            showDrawDraftDialog();
        }
    }

    /**
     * 提交创作作品
     */
    private void showDrawDraftDialog() {
        // Tells the dialog whether this is a fresh default drawing. It is false when draftInfo is
        // null or has another draw type.
        boolean isNew = (draftInfo != null && draftInfo.getDrawType() == DRAW_TYPE_DEFAULT);
        DraftCloseDialog closeDialog = new DraftCloseDialog();
        closeDialog.setOnSelectedListItem(new DraftCloseDialog.OnSelectedListItem() {
            @Override
            public void setSelected(int selectIndex) {
                if (selectIndex == 0) { // 上传云端
                    next(false);
                } else if (selectIndex == 1) { // 保存本地
                    next(true);
                } else if (selectIndex == 2) { // 保存草稿箱
                    // Saving a draft exits only after the view's save callback reports success, by
                    // way of HANDLER_SAVE_EXIT.
                    mTuyaView.automaticallySaveOne(new OnLoadDataListener() {
                        @Override
                        public void loadSuccess() {
                            mHandler.sendEmptyMessage(HANDLER_SAVE_EXIT);
                        }
                    });
                }
            }
        });
        closeDialog.showDialog(mActivity, isNew);
    }

    /**
     * 获取涂鸦区域的截图
     */
    private Bitmap getDrawBitmap() {
        // The tuya layer is shown for the capture except for type 3. The base picture is hidden so
        // it is left out of the image, then shown as before.
        if (mDrawInfo.getType() != 3) {
            viewTuya.setVisibility(View.VISIBLE);
        }
        // The base picture's visibility is saved first and restored right after the capture,
        // whatever it was before.
        int baseBgVisibility = ivDrawBaseBg.getVisibility();
        ivDrawBaseBg.setVisibility(View.INVISIBLE);
        viewDraw.setDrawingCacheEnabled(true);
        // Destroying the old cache before reading it forces a fresh capture of what the board
        // shows now, rather than an older bitmap.
        viewDraw.destroyDrawingCache();
        Bitmap bitmap = viewDraw.getDrawingCache();
        ivDrawBaseBg.setVisibility(baseBgVisibility);
        // The tuya layer is hidden again only when mIsBg is false.
        if (!mIsBg) {
            viewTuya.setVisibility(View.INVISIBLE);
        }
        return bitmap;
    }

    /**
     * 保存位图到本地
     *
     * @param bitmap 图片
     */
    private File savePhoto(Bitmap bitmap) {
        // Any exception from building the name or writing the file is caught and turns into null,
        // which makes next() try the screenshot instead.
        File file = null;
        try {
            file = saveBitmap(bitmap, userSystemUtils.getCurrentUserFileNameNowUseDrawPng());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 在BitmapReadUtils类中，保存Bitamp对象
     *
     * @param bitmap   画作数据
     * @param fileName 文件名字
     */
    public File saveBitmap(Bitmap bitmap, String fileName) {
        // Writes the bitmap as PNG into BitmapReadUtils' cache directory, replacing any file with
        // that name. It returns null when there is no bitmap or the file cannot be opened.
        if (bitmap == null) {
            return null;
        }
        String filePath = BitmapReadUtils.getBitmapReadUtilsCachePath() + "/" + fileName;
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (fos == null) {
            return null;
        }
        // PNG is lossless, so the quality argument has no effect. Errors from flush and close are
        // only logged, and the file is still returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public View getViewColor() {
        return viewColor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A picked image feeds the palette; any other
        // request, such as DRAW_CODE from the upload or local-save screens, is passed back to this
        // screen's caller, and this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
                doSelectImageResult(data);
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap held by the draft image view once the screen is destroyed.
        recycleImageViewBitMap(ivTuyaDraft);
    }

    /**
     * Paths of the images most recently picked for the palette; the list is cleared on every
     * picker result.
     */
    List<String> mSelected = new ArrayList<>();

    /**
     * 图片选择获取返回
     *
     * @param data 数据
     */
    protected void doSelectImageResult(Intent data) {
        mSelected.clear();
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        for (LocalMedia media : selectList) {
            Log.i("qx_hh", "是否压缩:" + media.isCompressed());
            Log.i("qx_hh", "压缩:" + media.getCompressPath());
            Log.i("qx_hh", "原图:" + media.getPath());
            Log.i("qx_hh", "是否裁剪:" + media.isCut());
            Log.i("qx_hh", "裁剪:" + media.getCutPath());
            Log.i("qx_hh", "是否开启原图:" + media.isOriginal());
            Log.i("qx_hh", "原图路径:" + media.getOriginalPath());
            Log.i("qx_hh", "Android Q 特有Path:" + media.getAndroidQToPath());
            Log.i("qx_hh", "Size: " + media.getSize());

            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
            if (media.isCut()) {
                mSelected.add(media.getCutPath());
            } else if (Build.VERSION.SDK_INT > 28) {
                // Android Q 及以上使用 AndroidQToPath
                mSelected.add(media.getAndroidQToPath());
            } else { // 原始路径
                mSelected.add(media.getPath());
            }
        }
        // Only the first picked image is used. It is decoded through decode2KBitmapFromFile and
        // set as the palette of the open colour dialog; nothing happens if no colour dialog was
        // ever opened.
        if (mSelected.size() > 0 && sureColorDialog != null) {
            // 调色版
            Bitmap bitmap = BitmapReadUtils.decode2KBitmapFromFile(mSelected.get(0));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            sureColorDialog.setPaletteDrawable(drawable);
        }
    }
}
