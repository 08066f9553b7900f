/*
 * Keeps one drawn stroke as an Android Path together with the touch points that built it, plus
 * Gson-named style fields (color string, width, alpha, effect code, eraser type) that a drawer
 * reads back. Points and outline grow together only through moveTo first, then lineTo.
 */
package company.szkj.quickdraw.draw.high;

import android.graphics.Path;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TuyaPath extends Path {

    /**
     * Touch points in the order they were added. getPoints returns this live list and setPoints
     * swaps in the caller's list, so changes on either side affect later drawing.
     */
    private List<PointF> mPoints = new ArrayList<>();

    // 画笔颜色
    @SerializedName("pathColor")
    private String mPathColor;

    // 画笔大小
    @SerializedName("pathWidth")
    private float mPathWidth;

    // 画笔透明度
    @SerializedName("pathAlpha")
    private int mPathAlpha;

    // 画笔样式
    @SerializedName("pathEffect")
    private int mPathEffect;

    // 是否是橡皮檫
    @SerializedName("eraserType")
    private int mEraserType;

    public void moveTo(PointF point) {
        super.moveTo(point.x, point.y);
        mPoints.add(point);
    }

    /**
     * Draws a quadratic curve that uses the previous point as control and ends at the midpoint
     * toward the new point, which rounds the corners between samples. For example, last (0,0) and
     * new (10,20) end the outline at (5,10). It needs a prior moveTo, or get(size - 1) throws on
     * the empty list.
     */
    public void lineTo(PointF point) {
        PointF lastPoint = mPoints.get(mPoints.size() - 1);
        super.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2, (point.y + lastPoint.y) / 2);
        mPoints.add(point);
    }

    public void clear() {
        mPoints.clear();
    }

    public List<PointF> getPoints() {
        return mPoints;
    }

    public void setPoints(List<PointF> points) {
        this.mPoints = points;
    }

    public String getPathColor() {
        return mPathColor;
    }

    public void setPathColor(String pathColor) {
        this.mPathColor = pathColor;
    }

    public float getPathWidth() {
        return mPathWidth;
    }

    public void setPathWidth(float pathWidth) {
        this.mPathWidth = pathWidth;
    }

    public int getPathAlpha() {
        return mPathAlpha;
    }

    public void setPathAlpha(int pathAlpha) {
        this.mPathAlpha = pathAlpha;
    }

    public int getPathEffect() {
        return mPathEffect;
    }

    public void setPathEffect(int pathEffect) {
        this.mPathEffect = pathEffect;
    }

    public int getEraserType() {
        return mEraserType;
    }

    public void setEraserType(int eraserType) {
        this.mEraserType = eraserType;
    }
}
