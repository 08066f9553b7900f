/*
 * Renders TuyaPath strokes onto a Canvas with two reused Paint objects: one for colored strokes
 * and shapes, one that clears pixels for eraser strokes. For each path it sets width, color, alpha
 * and style from the path's own fields. It then uses the point count and effect code to choose
 * between a dot, the smoothed outline, or a shape built from the first, middle and last recorded
 * points. Paths are drawn in list order, so later ones cover or erase earlier ones.
 */
package company.szkj.quickdraw.draw.high;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class TuyaPathDrawer {

    // 画笔
    private Paint gesturePaint;

    /**
     * Eraser paint: with DST_IN and alpha 0, each pixel it covers keeps the destination scaled by
     * zero alpha, so it turns transparent instead of being painted over.
     */
    private Paint mEraserPaint;

    // 画笔样式
    public static final int PAINT_STYLE_TYPE_WILLOW_LEAF_HALF = 1;//柳叶形
    public static final int PAINT_STYLE_TYPE_WILLOW_LEAF_HALF_EMPTY = 2;//柳叶形
    public static final int PAINT_STYLE_TYPE_TRIANGLE = 3;//三角形
    public static final int PAINT_STYLE_TYPE_TRIANGLE_EMPTY = 4;//三角形
    public static final int PAINT_STYLE_TYPE_CIRCLE = 5;//圆形
    public static final int PAINT_STYLE_TYPE_CIRCLE_EMPTY = 6;//空心圆
    public static final int PAINT_STYLE_TYPE_RECTANGLE = 7;//实心矩形
    public static final int PAINT_STYLE_TYPE_RECTANGLE_EMPTY = 8;//空心矩形
    public static final int PAINT_STYLE_TYPE_LINE = 9;//直线
    public static final int PAINT_STYLE_TYPE_TRIANGLE_DOUBLE = 10;//双三角形
    public static final int PAINT_STYLE_TYPE_TRIANGLE_DOUBLE_EMPTY = 11;//双三角形
    public static final int PAINT_STYLE_TYPE_PARALLELOGRAM = 12;//平行四边形
    public static final int PAINT_STYLE_TYPE_PARALLELOGRAM_EMPTY = 13;//平行四边形
    /**
     * No branch in drawGesture tests this code, so it reaches the final else and strokes the
     * smoothed outline, like any unlisted code.
     */
    public static final int PAINT_STYLE_TYPE_NORMAL = -9;//默认画笔
    public static final int PAINT_STYLE_TYPE_WILLOW_LEAF = -8;//柳叶形实心

    public TuyaPathDrawer() {
        initGesturePaint();
    }

    // 初始化画笔
    private void initGesturePaint() {
        // Round joins and caps keep the short curve segments of a stroke from showing notches
        // where they meet. The style set here is only a default, since drawGesture sets the style
        // again for each path.
        gesturePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        gesturePaint.setAntiAlias(true);
        gesturePaint.setDither(true);
        gesturePaint.setStrokeJoin(Paint.Join.ROUND);
        gesturePaint.setStrokeCap(Paint.Cap.ROUND);
        gesturePaint.setStyle(Style.STROKE);

        mEraserPaint = new Paint();
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setAlpha(0);
    }

    public void onDraw(Canvas canvas, List<TuyaPath> paths) {
        drawGestures(canvas, paths);
    }

    public void onDraw(Canvas canvas, TuyaPath path) {
        drawGesture(canvas, path);
    }

    /**
     * Order matters: an eraser path clears what is already on the canvas, including earlier paths,
     * but not paths drawn after it.
     */
    public void drawGestures(Canvas canvas, List<TuyaPath> paths) {
        for (TuyaPath path : paths) {
            drawGesture(canvas, path);
        }
    }

    /**
     * The two paints are shared across calls, so every branch sets the style it needs, because the
     * previous path may have left FILL in place.
     */
    private void drawGesture(Canvas canvas, TuyaPath path) {
        // The eraser branch uses only the path's width; color, alpha and effect code are ignored.
        if (path.getEraserType() == HighTuyaView.PAINT_STYLE_ERASER_TYPE_NORMAL) {
            mEraserPaint.setStyle(Style.STROKE);
            mEraserPaint.setStrokeWidth(path.getPathWidth());

            // Two identical points give an outline of zero length, so the spot is drawn as a
            // filled circle whose diameter is the stroke width (width 16 gives radius 8).
            if (path.getPoints().size() == 2) {
                PointF p0 = path.getPoints().get(0);
                PointF p1 = path.getPoints().get(1);
                if (p0.equals(p1)) {
                    mEraserPaint.setStyle(Style.FILL);
                    canvas.drawCircle(p0.x, p0.y, mEraserPaint.getStrokeWidth() / 2, mEraserPaint);
                } else {
                    canvas.drawPath(path, mEraserPaint);
                }
            } else {
                canvas.drawPath(path, mEraserPaint);
            }

        } else {
            gesturePaint.setStrokeWidth(path.getPathWidth());
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
            // stored color must be in a form it accepts, such as #RRGGBB.
            gesturePaint.setColor(Color.parseColor(path.getPathColor()));
            // Alpha is applied after the color because setColor replaces the alpha with the
            // color's own.
            gesturePaint.setAlpha(path.getPathAlpha());

            if (path.getPoints().size() == 2) {
                PointF p0 = path.getPoints().get(0);
                PointF p1 = path.getPoints().get(1);
                if (p0.equals(p1)) {
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawCircle(p0.x, p0.y, gesturePaint.getStrokeWidth() / 2, gesturePaint);
                } else {
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(path, gesturePaint);
                }
            } else if (path.getPoints().size() > 2) {
                PointF p0 = path.getPoints().get(0);
                int position = path.getPoints().size() / 2;
                PointF p1 = path.getPoints().get(position);
                PointF p2 = path.getPoints().get(path.getPoints().size() - 1);

                //柳叶形实心
                if (path.getPathEffect() == PAINT_STYLE_TYPE_WILLOW_LEAF) {
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawPath(path, gesturePaint);
                }
                //半柳叶形 实心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_WILLOW_LEAF_HALF) {
                    // One quadratic from the first to the last point, bending toward the middle
                    // point, closed back along the straight chord, bounds a half-leaf region.
                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.quadTo(p1.x, p1.y, p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //半柳叶形 空心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_WILLOW_LEAF_HALF_EMPTY) {
                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.quadTo(p1.x, p1.y, p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //三角形 不是空心的
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_TRIANGLE) {
                    // Triangle with corners at the first, middle and last points.
                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //三角形 是空心的
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_TRIANGLE_EMPTY) {
                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //圆形 实心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_CIRCLE) {
                    gesturePaint.setStyle(Style.FILL);
                    // Circle centered on the first point with radius half the first-to-last
                    // distance; the middle point is unused. For example, p0 (0,0) and p2 (30,40)
                    // are 50 apart, giving r = 25.
                    float r = getDistanceBetween2Points(p0, p2) / 2;
                    canvas.drawCircle(p0.x, p0.y, r, gesturePaint);
                }
                //圆形 空心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_CIRCLE_EMPTY) {
                    gesturePaint.setStyle(Style.STROKE);
                    float r = getDistanceBetween2Points(p0, p2) / 2;
                    canvas.drawCircle(p0.x, p0.y, r, gesturePaint);
                }
                //矩形 实心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_RECTANGLE) {
                    gesturePaint.setStyle(Style.FILL);
                    // Rectangle with the first and last points as opposite corners.
                    canvas.drawRect(p0.x, p0.y, p2.x, p2.y, gesturePaint);
                }
                //矩形 空心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_RECTANGLE_EMPTY) {
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawRect(p0.x, p0.y, p2.x, p2.y, gesturePaint);
                }
                //直线
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_LINE) {
                    // Straight line from the first point to the last only; close adds a return
                    // segment over the same line.
                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //双三角形 实心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_TRIANGLE_DOUBLE) {
                    // body is p0 reflected through the midpoint of p1 and p2, the fourth corner of
                    // a parallelogram. Visiting p0, p1, p2, body crosses itself, so it outlines
                    // two triangles meeting at a point. For example, p0 (0,0), p1 (10,0) and p2
                    // (0,10) give body (10,10) and a bowtie meeting at (5,5).
                    float body_x = (p1.x) + (p2.x) - (p0.x);
                    float body_y = (p1.y) + (p2.y) - (p0.y);

                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.lineTo(body_x, body_y);
                    newPath.close();
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //双三角形 空心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_TRIANGLE_DOUBLE_EMPTY) {
                    float body_x = (p1.x) + (p2.x) - (p0.x);
                    float body_y = (p1.y) + (p2.y) - (p0.y);

                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.lineTo(body_x, body_y);
                    newPath.close();
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //平行四边形 实心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_PARALLELOGRAM) {
                    // Same fourth corner, but visited as p0, p1, body, p2 around the edge, so the
                    // outline does not cross. The example points give the square (0,0), (10,0),
                    // (10,10), (0,10).
                    float body_x = (p1.x) + (p2.x) - (p0.x);
                    float body_y = (p1.y) + (p2.y) - (p0.y);

                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(body_x, body_y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.FILL);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //平行四边形 空心
                else if (path.getPathEffect() == PAINT_STYLE_TYPE_PARALLELOGRAM_EMPTY) {
                    float body_x = (p1.x) + (p2.x) - (p0.x);
                    float body_y = (p1.y) + (p2.y) - (p0.y);

                    Path newPath = new Path();
                    newPath.moveTo(p0.x, p0.y);
                    newPath.lineTo(p1.x, p1.y);
                    newPath.lineTo(body_x, body_y);
                    newPath.lineTo(p2.x, p2.y);
                    newPath.close();
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(newPath, gesturePaint);
                }
                //默认画笔
                else {
                    // Any other effect code strokes the smoothed outline.
                    gesturePaint.setStyle(Style.STROKE);
                    canvas.drawPath(path, gesturePaint);
                }
            } else {
                // Zero or one point gives no corners for a shape, so the outline is stroked as is.
                gesturePaint.setStyle(Style.STROKE);
                canvas.drawPath(path, gesturePaint);
            }
        }
    }

    /**
     * Euclidean distance between the two points; for example, (0,0) and (3,4) give 5.
     */
    public static float getDistanceBetween2Points(PointF p0, PointF p1) {
        return (float) Math.sqrt(Math.pow((p0.y - p1.y), 2) + Math.pow((p0.x - p1.x), 2));
    }
}
