/*
 * Finger-drawing canvas that keeps each stroke twice: a TuyaPath for painting, and a DBPath with
 * width-normalized points for storage. The two sit in index-aligned lists with matching undo
 * lists. While a finger moves, only the stroke in progress is painted here. On lift, the parent
 * view is captured into the draft ImageView and the live list is cleared, so finished strokes are
 * shown by that snapshot. A second finger switches to pinch zoom of the draw layout, and undo and
 * restore move the last entries between the paired lists and recapture. When the stroke count
 * after a lift is a multiple of fifteen, and on request, the lists are written as JSON into the
 * DrawHighInfo and stored through SPUtils.
 */
package company.szkj.quickdraw.draw.high;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.framework.callback.OnLoadDataListener;
import com.google.gson.Gson;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.utils.SPUtils;

import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.database.DraftLocalInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HighTuyaView extends View implements IConstant {
    /** 自动保存的长度 */
    private final int AUTOMATICALLY_SAVE_LENGTH = 15;

    /** 画笔样式擦除类型：空 */
    public static final int PAINT_STYLE_ERASER_NULL = 0;

    /** 画笔样式擦除类型：普通 */
    public static final int PAINT_STYLE_ERASER_TYPE_NORMAL = 1;

    /** 手指绘画的所有路径 */
    private List<TuyaPath> mPaths = new ArrayList<>();

    /** 手指绘画的撤销路径 */
    private List<TuyaPath> mUndoPaths = new ArrayList<>();

    /** 画笔的按下点 */
    private PointF mDownPoint;

    /** 画笔的按下事件 */
    private MotionEvent mDownEvent;

    /** 缩放的绘制区域 */
    private View drawLayout;

    /**当前画笔的所有路径*/
    private List<TuyaPath> mDrawPaths = new ArrayList<>();

    /**是否是手指按下*/
    private boolean mIsActionDown;

    /**是否包含双指模式*/
    private boolean mHaveDoubleBefore;

    /**是否包含缩放图像*/
    private boolean haveZoom;

    /**主线程Handler*/
    private Handler handler = new Handler(Looper.getMainLooper());

    // 缓存使用的数据库
    /** 手指绘画的所有路径 */
    private List<DBPath> mDBPaths = new ArrayList<>();

    /** 手指绘画的撤销路径 */
    private List<DBPath> mDBUndoPaths = new ArrayList<>();

    /**手指绘画路径的宽度*/
    private float mPathWidth = 5;

    /**手指绘画路径的颜色*/
    private String mPathColor = "#000000";

    /**手指绘画路径的透明度*/
    private int mPathAlpha = 255;

    /**手指绘画路径的效果*/
    private int mPathEffect = 0;

    /**手指绘画路径的橡皮擦类型*/
    private int mEraserType = PAINT_STYLE_ERASER_NULL;

    /**
     * Supplies the preferences key and the PNG save path, so it must be set before any save runs.
     */
    private DraftLocalInfo mDraftInfo;

    private DrawHighInfo mDrawInfo;
    /**
     * Shows the latest capture of the parent view; finished strokes are visible only through this
     * image, since onDraw paints just mDrawPaths.
     */
    private ImageView mDraftView;
    private static Gson gsonParse = new Gson();
    private OnLoadDataListener onLoadDataListener;

    private TuyaPathDrawer mTuyaPathDrawer;
    private boolean mIsDouble;

    public HighTuyaView(Context context) {
        super(context);
        init();
    }

    public HighTuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HighTuyaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HighTuyaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The context must be an ABaseActivity: init reads its spUtils field, and the cast throws
        // ClassCastException otherwise.
        mTuyaPathDrawer = new TuyaPathDrawer();
        //需基类继承增加SpUtils
        spUtils = ((ABaseActivity)getContext()).spUtils;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints only the stroke in progress, or the temporary set that undo and restore place
        // here for one capture.
        if (mDrawPaths != null) {
            mTuyaPathDrawer.onDraw(canvas, mDrawPaths);
        }

    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsActionDown = true;
                haveZoom = false;
                mDownEvent = event;
                // The down point is held until the first move to a different spot. addPath
                // consumes it and sets it to null, so later moves only extend the stroke.
                mDownPoint = point;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoom) {
                    zoom(event);
                } else {
                    // haveZoom stays true from a second finger until the next ACTION_DOWN, so the
                    // finger left on screen after a pinch does not draw.
                    if (!haveZoom) {
                        // PointF.equals compares coordinates, so a move that stays exactly on the
                        // down point adds nothing.
                        if (!point.equals(mDownPoint)) {
                            if (mDownPoint != null) {
                                addPath();
                            }
                            addPoint(point);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no move still has mDownPoint set. For example, down and up at (100,
                // 200) gives a path from (100, 200) to the same point.
                if (!isZoom && !haveZoom) {
                    if (mDownPoint != null) {
                        addPath();
                    }
                    addPoint(point);
                    //重新截一张图景
                    mDraftView.setImageBitmap(screenshot());
                    // Clearing has to follow the capture; the stroke was still painted when the
                    // parent was drawn, so it now lives in the snapshot.
                    mDrawPaths.clear();
                    //自动保存
                    automaticallySave();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends pinch mode. haveZoom stays set, so the remaining finger still does not
                // draw.
                isZoom = false;
                break;
            // The second finger captures what is drawn so far and stops painting the live stroke,
            // which stays in mPaths.
            case MotionEvent.ACTION_POINTER_DOWN:
                //重新截一张图景
                mDraftView.setImageBitmap(screenshot());
                mDrawPaths.clear();
                isZoom = true;
                haveZoom = true;

                // Zoom is measured against the first pointer's position, the finger distance, and
                // the layout's scale at this moment.
                mCentX = event.getX(0);
                mCentY = event.getY(0);
                mStartDist = spacing(event);
                mStartScale = drawLayout.getScaleX();
                break;

        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 从按下点开始一条新路径
     */
    private void addPath() {
        // A new stroke drops the redo history in both undo lists, keeping them the same size.
        mUndoPaths.clear();
        mDBUndoPaths.clear();
        TuyaPath mTuyaPath = new TuyaPath();

        mTuyaPath.setPathWidth(mPathWidth);
        mTuyaPath.setPathColor(mPathColor);
        mTuyaPath.setPathAlpha(mPathAlpha);
        mTuyaPath.setPathEffect(mPathEffect);
        mTuyaPath.setEraserType(mEraserType);

        // From here until the lift, only this new stroke is painted live.
        mDrawPaths.clear();

        mDrawPaths.add(mTuyaPath);

        mTuyaPath.moveTo(new PointF(mDownPoint.x, mDownPoint.y));
        mPaths.add(mTuyaPath);

        DBPath mDBPath = new DBPath();
        mDBPath.setPathWidth(mPathWidth);
        mDBPath.setPathColor(mPathColor);
        mDBPath.setPathAlpha(mPathAlpha);
        mDBPath.setPathEffect(mPathEffect);
        mDBPath.setEraserType(mEraserType);

        //按画布宽度归一化
        mDBPath.add(mDownPoint.x / getWidth(), mDownPoint.y / getWidth());
        // Both coordinates are divided by the width, not the height: on a 1080-pixel-wide view,
        // the down point (540, 270) is stored as (0.5, 0.25).
        mDBPaths.add(mDBPath);
        // Null marks the stroke as started, so further moves skip addPath.
        mDownPoint = null;
    }

    private void addPoint(PointF point) {
        // mPaths and mDBPaths are index-aligned, so the index of the last TuyaPath also selects
        // its DBPath.
        mPaths.get(mPaths.size() - 1).lineTo(point);
        //按画布宽度归一化
        mDBPaths.get(mPaths.size() - 1).add(point.x / getWidth(), point.y / getWidth());
    }

    /**
     * Returns the distance between the first two pointers. If the second pointer index is not
     * valid, getX(1) throws and the method returns 1.
     */
    private float spacing(MotionEvent event) {
        float x;
        float y;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return (float) Math.sqrt(1.0);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean isZoom;//多点触碰标志位，是否正在缩放
    float mCentX;//多点触碰中心点横坐标
    float mCentY;//多点触碰中心点纵坐标
    private float mStartDist;//多点触碰中，两指间初始距离
    private float mStartScale = 1;//初始缩放大小

    /**
     * Scale is clamped to 1 through 30, so the layout is never shown smaller than its own size.
     */
    private static final int MIN_SCALE = 1;
    private static final int MAX_SCALE = 30;

    /**
     * 缩放
     */
    private void zoom(MotionEvent event) {
        float newDist = spacing(event);
        // The ratio is against the distance at the second finger's down, so it applies to the scale
        // at that moment.
        float scale = newDist / mStartDist;
        // With a start scale of 2 and fingers first 200 pixels apart, a spread to 300 gives 1.5
        // and so 3. Pinching to 50 gives 0.5, which is clamped to 1.
        float scx = mStartScale * scale;
        if (scx < MIN_SCALE) {
            scx = MIN_SCALE;
        } else if (scx > MAX_SCALE) {
            scx = MAX_SCALE;
        }
        // Computed exactly like scx, so the X and Y scales stay equal.
        float scy = mStartScale * scale;
        if (scy < MIN_SCALE) {
            scy = MIN_SCALE;
        } else if (scy > MAX_SCALE) {
            scy = MAX_SCALE;
        }
        drawLayout.setScaleX(scx);
        drawLayout.setScaleY(scy);
        // If the gesture began already zoomed, each move shifts the pivot by the first finger's
        // offset from where it went down, clamped to the layout bounds. Otherwise the pivot is
        // fixed at that down point.
        if (mStartScale > 1) {
            float pivotX = drawLayout.getPivotX() + (mCentX - event.getX(0));
            float pivotY = drawLayout.getPivotY() + (mCentY - event.getY(0));
            if (pivotX < 0) {
                pivotX = 0;
            } else if (pivotX > drawLayout.getWidth()) {
                pivotX = drawLayout.getWidth();
            }
            if (pivotY < 0) {
                pivotY = 0;
            } else if (pivotY > drawLayout.getHeight()) {
                pivotY = drawLayout.getHeight();
            }
            drawLayout.setPivotX(pivotX);
            drawLayout.setPivotY(pivotY);
        } else {
            drawLayout.setPivotX(mCentX);
            drawLayout.setPivotY(mCentY);
        }
    }

    /**自动保存*/
    private void automaticallySave() {
        // Fires when the stroke count after a lift is 15, 30, 45 and so on.
        if (mDBPaths.size() % AUTOMATICALLY_SAVE_LENGTH == 0) {
            // Posted to the main-thread handler, so the save runs later on the UI thread.
            handler.post(new MyThread(false));
        }
    }

    /**
     * Writes both path lists as JSON into mDrawInfo. With isSaveFile it also captures the view and
     * records the written PNG's path.
     */
    class MyThread implements Runnable {
        boolean isSaveFile = false;
        public MyThread(boolean isSaveFile) {
            this.isSaveFile = isSaveFile;
        }
        @Override public void run() {
            //手绘
            mDrawInfo.setPaths(gsonParse.toJson(mDBPaths));
            //撤销
            mDrawInfo.setUndoPaths(gsonParse.toJson(mDBUndoPaths));
            if (isSaveFile) {
                Bitmap bitmap = screenshot();
                File file = saveBitmap(bitmap);
                if (file != null) {
                    mDrawInfo.setDraftFile(file.getPath());
                }
            }
            // The whole DrawHighInfo is stored as JSON under the draft's key, and only then is the
            // listener told.
            spUtils.putString(mDraftInfo.getDrawJsonSpName(), gsonParse.toJson(mDrawInfo));
            if (onLoadDataListener != null) {
                onLoadDataListener.loadSuccess();
            }
        }
    }

    /**
     * Keeps the listener, but posts a save only when at least one stroke exists; with no strokes
     * the listener is not called.
     */
    public void automaticallySaveOne(OnLoadDataListener onLoadDataListener) {
        this.onLoadDataListener = onLoadDataListener;
        if (mDBPaths.size() > 0) {
            handler.post(new MyThread(true));
        }
    }

    private SPUtils spUtils;

    /**
     * 保存画板
     */
    public File saveBitmap(Bitmap b) {
        if (b == null) return null;
        String savePath = BitmapReadUtils.getImageCachePathAll(mDraftInfo.getDrawSavePath());
        File mFile = new File(savePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened, the method returns null and the caller keeps the previous
        // draft path.
        if (fos == null) return null;
        // PNG is lossless, so the quality value 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
        // The bitmap is recycled after writing, so the caller must not use it afterwards.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        return mFile;
    }


    /**
     * Draws the whole parent into a new ARGB_8888 bitmap, including the draft ImageView and any
     * strokes this view is painting. The parent must be laid out, because createBitmap throws on a
     * zero width or height.
     */
    public Bitmap screenshot() {
        ViewGroup view = (ViewGroup) this.getParent();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 撤销操作
     */
    public void undo() {
        undo(true);
    }

    /**
     * Moves the last stroke from both lists to the same position in both undo lists, keeping all
     * four lists aligned.
     */
    public void undo(boolean isShowTip) {
        if (mPaths.size() > 0) {
            int index = mPaths.size() - 1;

            mUndoPaths.add(mPaths.get(index));
            mPaths.remove(index);

            mDBUndoPaths.add(mDBPaths.get(index));
            mDBPaths.remove(index);

            mDrawPaths.clear();
            // All remaining strokes are painted once so the new capture holds them without the
            // undone one; the snapshot then holds them, as after ACTION_UP.
            mDrawPaths.addAll(mPaths);
            // Emptying the image first keeps the old snapshot, which still shows the undone
            // stroke, out of the new capture.
            mDraftView.setImageBitmap(null);
            mDraftView.setImageBitmap(screenshot());
            mDrawPaths.clear();
        } else if (isShowTip) {
            Toast.makeText(getContext(), "没有可以撤销的了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 恢复操作
     */
    public void restore() {
        restore(true);
    }

    /**
     * Takes the most recently undone stroke first, so restores replay undos in reverse order.
     */
    public void restore(boolean isShowTip) {
        if (mUndoPaths.size() > 0) {
            int index = mUndoPaths.size() - 1;
            TuyaPath outPath = mUndoPaths.get(index);
            mPaths.add(outPath);
            mUndoPaths.remove(index);

            mDBPaths.add(mDBUndoPaths.get(index));
            mDBUndoPaths.remove(index);

            mDrawPaths.clear();
            // Only the restored stroke is painted, once, on top of the existing snapshot; the new
            // snapshot then holds it, as after ACTION_UP.
            mDrawPaths.add(outPath);
            // The existing snapshot stays in place, so the capture adds the restored stroke on top
            // of it.
            mDraftView.setImageBitmap(screenshot());
            mDrawPaths.clear();
        } else if (isShowTip) {
            Toast.makeText(getContext(), "没有可以恢复的了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // Height always follows the width through IMAGE_RATIO; the height spec from the parent is
        // ignored.
        height = (int) (width / IMAGE_RATIO);
        setMeasuredDimension(width, height);
    }

    //*******************************Getter&Setter*************************//

    public float getPathWidth() {
        return mPathWidth;
    }

    public void setPathWidth(float pathWidth) {
        mPathWidth = pathWidth;
    }

    public String getPathColor() {
        return mPathColor;
    }

    public void setPathColor(String pathColor) {
        mPathColor = pathColor;
    }

    public int getPathAlpha() {
        return mPathAlpha;
    }

    public void setPathAlpha(int pathAlpha) {
        mPathAlpha = pathAlpha;
    }

    public int getPathEffect() {
        return mPathEffect;
    }

    public void setPathEffect(int pathEffect) {
        mPathEffect = pathEffect;
    }

    public int getEraserType() {
        return mEraserType;
    }

    public void setEraserType(int eraserType) {
        mEraserType = eraserType;
    }

    /**
     * The DrawHighInfo that every save fills and stores; it must be set before the first save
     * runs.
     */
    public void setDrawInfo(DrawHighInfo drawInfo) {
        mDrawInfo = drawInfo;
    }

    public List<TuyaPath> getPaths() {
        return mPaths;
    }

    /**
     * The list setters replace references. Callers must keep mPaths aligned with mDBPaths, and
     * mUndoPaths with mDBUndoPaths, because undo and restore use one index for each pair.
     */
    public void setPaths(List<TuyaPath> paths) {
        mPaths = paths;
    }

    public void setUndoPaths(List<TuyaPath> undoPaths) {
        mUndoPaths = undoPaths;
    }

    public List<TuyaPath> getUndoPaths() {
        return mUndoPaths;
    }

    /**
     * The view that pinch zoom scales and pivots; it must be set before a second finger touches.
     */
    public void setDrawLayout(View drawLayout) {
        this.drawLayout = drawLayout;
    }

    public List<TuyaPath> getDrawPaths() {
        return mDrawPaths;
    }

    public void setDrawPaths(List<TuyaPath> drawPaths) {
        mDrawPaths = drawPaths;
    }

    public List<DBPath> getDBPaths() {
        return mDBPaths;
    }

    public void setDBPaths(List<DBPath> DBPaths) {
        mDBPaths = DBPaths;
    }

    public List<DBPath> getDBUndoPaths() {
        return mDBUndoPaths;
    }

    public void setDBUndoPaths(List<DBPath> DBUndoPaths) {
        mDBUndoPaths = DBUndoPaths;
    }

    public ImageView getDraftView() {
        return mDraftView;
    }

    public void setDraftView(ImageView mDraftView) {
        this.mDraftView = mDraftView;
    }

    public void setDraftInfo(DraftLocalInfo mDraftInfo) {
        this.mDraftInfo = mDraftInfo;
    }

}
