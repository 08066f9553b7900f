/*
 * Drawing view that records each finger stroke as a Path paired with its own Paint. The Paint is
 * built from the color and size current at ACTION_DOWN, so later setCurrentColor or setPaintSize
 * calls do not alter strokes already drawn. onDraw and saveImage both go through drawAll, which
 * paints white and replays mPaths in order, so the saved bitmap matches the screen. mCurrentPath
 * points at the stroke still being drawn and is null between strokes.
 */
package company.szkj.quickdraw.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简笔画板：手指滑动画线，每一笔使用当前的颜色和画笔大小；橡皮擦即白色画笔
 */
public class DrawView extends View {
    //已画的笔画
    private final List<DrawPath> mPaths = new ArrayList<>();
    private Path mCurrentPath;
    /**
     * Must be a string Color.parseColor accepts, such as "#RRGGBB"; it is parsed when the next
     * stroke starts, not when it is set.
     */
    private String mCurrentColor = "#000000";
    private int mPaintSize = 16;
    private float mLastX, mLastY;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAll(canvas);
    }

    private void drawAll(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (DrawPath drawPath : mPaths) {
            canvas.drawPath(drawPath.path, drawPath.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                // 只点一下也留下一个点
                mCurrentPath.lineTo(x + 0.1f, y);
                // The stroke joins the list at DOWN, not UP, so it shows while being drawn and the
                // same Path keeps growing in place.
                mPaths.add(new DrawPath(mCurrentPath, createPaint()));
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null) {
                    // Curves through the last touch point to the midpoint between it and the new
                    // one, smoothing the line; e.g. from (0,0) to (10,4) the segment ends at (5,2)
                    // with control point (0,0).
                    mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentPath != null) {
                    // Ends the stroke at the lift point and drops mCurrentPath, so MOVE events
                    // without a new DOWN are ignored.
                    mCurrentPath.lineTo(x, y);
                    mCurrentPath = null;
                    invalidate();
                }
                return true;
        }
        // Other actions, such as extra-finger events, whose unmasked action value matches no case,
        // get the default handling.
        return super.onTouchEvent(event);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor(mCurrentColor));
        paint.setStrokeWidth(mPaintSize);
        return paint;
    }

    /**
     * 撤销上一笔
     */
    public void resetLast() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            // Clearing mCurrentPath also stops a stroke in progress from growing after undo; its
            // later MOVE events are ignored until the next DOWN.
            mCurrentPath = null;
            invalidate();
        }
    }

    /**
     * 清空画布
     */
    public void resetAll() {
        mPaths.clear();
        mCurrentPath = null;
        invalidate();
    }

    /**
     * 设置画笔颜色 "#RRGGBB"，对之后的笔画生效
     */
    public void setCurrentColor(String color) {
        mCurrentColor = color;
    }

    /**
     * 设置画笔大小，对之后的笔画生效
     */
    public void setPaintSize(int paintSize) {
        mPaintSize = paintSize;
    }

    public boolean isEmptyDraw() {
        return mPaths.isEmpty();
    }

    /**
     * 画作图片：白色背景加所有笔画
     */
    public Bitmap saveImage() {
        // Uses the view's current size; before layout the width or height is 0 and
        // Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawAll(canvas);
        return bitmap;
    }

    /**
     * 退出画板时释放笔画
     */
    public void exitDraw() {
        // Unlike resetAll it does not invalidate, so the view is not redrawn.
        mPaths.clear();
        mCurrentPath = null;
    }

    private static class DrawPath {
        private final Path path;
        private final Paint paint;

        private DrawPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
