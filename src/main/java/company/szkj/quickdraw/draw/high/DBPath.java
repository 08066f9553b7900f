/*
 * Serializable record of one stroke for JSON storage. It holds the stroke's points plus brush
 * width, color, alpha, effect and eraser type. @SerializedName fixes the keys Gson writes for the
 * brush fields.
 */
package company.szkj.quickdraw.draw.high;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBPath implements Serializable {

  /**
   * Each entry is a two-element {x, y} array. HighTuyaView divides coordinates by the canvas width
   * before storing them, so x = 540 on a 1080-pixel view becomes 0.5.
   */
  private List<Float[]> mPoints = new ArrayList<>();

  @SerializedName("pathColor")
  private String mPathColor;//路径的颜色
  @SerializedName("pathWidth")
  private float mPathWidth;//路径的宽度
  @SerializedName("pathAlpha")
  private float mPathAlpha;//路径的透明度
  @SerializedName("pathEffect")
  private int mPathEffect;//路径画笔效果
  @SerializedName("eraserType")
  private int mEraserType;//橡皮擦类型

  /**
   * Appends one point at the end, so the list keeps points in drawing order.
   */
  public void add(float x, float y) {
    Float[] point = new Float[] { x, y };
    this.mPoints.add(point);
  }

  public void clear() {
    mPoints.clear();
  }

  public List<Float[]> getPoints() {
    return mPoints;
  }

  /**
   * Replaces the list reference itself, so later changes to the passed list show up here.
   */
  public void setPoints(List<Float[]> points) {
    mPoints = points;
  }

  public String getPathColor() {
    return mPathColor;
  }

  public void setPathColor(String pathColor) {
    mPathColor = pathColor;
  }

  public float getPathWidth() {
    return mPathWidth;
  }

  public void setPathWidth(float pathWidth) {
    mPathWidth = pathWidth;
  }

  /**
   * Alpha is held as a float but set and read as an int, so the cast returns the same whole value
   * that was set, for example 255.
   */
  public int getPathAlpha() {
    return (int) mPathAlpha;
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
}
