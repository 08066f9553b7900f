/*
 * Draws the image clipped to a circle centred in the view, with a radius of half the shorter side.
 */
package com.vellatec.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片：按控件宽高中较小的一边裁成圆形
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, when a zero size would give an empty circle.
        if (width == 0 || height == 0) {
            return;
        }
        clipPath.reset();
        // E.g. 200 by 120 gives centre (100, 60) and radius 60. The path is rebuilt on every draw,
        // so size changes take effect.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
