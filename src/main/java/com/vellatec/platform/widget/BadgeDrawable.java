/*
 * Draws a badge: a rounded rectangle in the badge color with text1 centred on it in the text
 * color. The Builder fills a Config whose defaults are sized from system display metrics. The
 * constructor measures text1 once, so the intrinsic size is the padding plus the text box. draw
 * fills whatever bounds the caller sets, typically the intrinsic size.
 */
package com.vellatec.platform.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 徽章背景：圆角色块上居中显示白色文字（type 2 为单段文字）
 */
public class BadgeDrawable extends Drawable {
    public static final int TYPE_ONLY_ONE_TEXT = 2;

    private final Config config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int textWidth;
    private final int textHeight;

    private BadgeDrawable(Config config) {
        this.config = config;
        paint.setTextSize(config.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = config.text1 == null ? "" : config.text1;
        // The text size is set before measuring. A null text1 measures as empty, so the badge
        // still has its padding size.
        textWidth = (int) Math.ceil(paint.measureText(text));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height spans ascent to descent; ascent is negative, e.g. ascent -10.5 and descent 2.8
        // give ceil(13.3) = 14.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public int getIntrinsicWidth() {
        // The float sum is truncated toward zero, e.g. 4.2 + 20 + 4.2 = 28.4 gives 28.
        return (int) (config.paddingLeft + textWidth + config.paddingRight);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (config.paddingTop + textHeight + config.paddingBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds);
        // Caps the radius at half the height so the ends are at most semicircles, e.g. a
        // 16-pixel-high badge never uses more than 8.
        float radius = Math.min(config.cornerRadius, rect.height() / 2f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.badgeColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (config.text1 != null) {
            // Fill and text share one Paint, so the color is switched for the text on every draw.
            paint.setColor(config.textColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the glyph box vertically, e.g. centerY 20, ascent -10 and descent 3 give 20
            // - (-3.5) = 23.5.
            float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(config.text1, rect.centerX(), baseline, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static class Config {
        int type = TYPE_ONLY_ONE_TEXT;
        int badgeColor = 0xffCC3333;
        int textColor = 0xffFFFFFF;
        float textSize = sp(11);
        float cornerRadius = dp(2);
        float paddingLeft = dp(4);
        float paddingTop = dp(2);
        float paddingRight = dp(4);
        float paddingBottom = dp(2);
        float paddingCenter = dp(3);
        String text1 = "";
    }

    /**
     * Uses system-wide display metrics, so the Config defaults can be computed without a Context.
     */
    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }

    private static float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().getDisplayMetrics());
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder type(int type) {
            config.type = type;
            return this;
        }

        public Builder badgeColor(int color) {
            config.badgeColor = color;
            return this;
        }

        public Builder text1(String text1) {
            config.text1 = text1;
            return this;
        }

        /**
         * 左、上、右、下内边距与两段文字之间的间距（像素）
         */
        public Builder padding(float left, float top, float right, float bottom, float center) {
            config.paddingLeft = left;
            config.paddingTop = top;
            config.paddingRight = right;
            config.paddingBottom = bottom;
            config.paddingCenter = center;
            return this;
        }

        /**
         * The drawable keeps this Builder's Config by reference, but its text size and measured
         * text size are fixed at construction.
         */
        public BadgeDrawable build() {
            return new BadgeDrawable(config);
        }
    }
}
