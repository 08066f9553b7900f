/*
 * Color picker dialog in which the user touches a palette image and the pixel under the finger
 * becomes the current color. That color is shown as a swatch and as "#RRGGBB" text, and OK hands
 * the string to OnSelectedColor. The palette starts as a generated hue grid. The select-image
 * button asks the listener to pick a picture, which the caller later swaps in through
 * setPaletteDrawable while the dialog stays open. currentColor and ivPalette are shared by the
 * touch handler, the buttons and setPaletteDrawable, and currentColor is not reset, so it carries
 * over between shows of the same instance.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 颜色选择：在调色板上点取颜色（默认是色相/明暗色板，也可以选一张图片作为调色板取色），
 * 确定后回传 "#RRGGBB"
 */
public class SureColorDialog extends BaseDialog {
    /**
     * The hue band is 360 columns wide so each column is one degree of hue; the remaining 390 -
     * 360 = 30 columns hold the gray strip, and the 200 rows split into two halves of 100.
     */
    private static final int PALETTE_HUE_WIDTH = 360, PALETTE_WIDTH = 390, PALETTE_HEIGHT = 200;
    public OnSelectedColor onSelectedColor;
    private String title;
    //是否显示"从图片取色"
    private boolean isCanSelectImage = true;
    /**
     * Starts black and keeps the last picked value; Color.parseColor must accept it, which holds
     * for the "#%06X" strings the touch handler writes.
     */
    private String currentColor = "#000000";
    private ImageView ivPalette;

    public void showDialog(Activity activity, String title) {
        showDialog(activity, title, true);
    }

    public void showDialog(Activity activity, String title, boolean isCanSelectImage) {
        this.title = title;
        this.isCanSelectImage = isCanSelectImage;
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_sure_color);
        TextView tvTitle = alertDialog.findViewById(R.id.tvSureColorTitle);
        // Kept in a field so setPaletteDrawable can replace the image after the select-image
        // button is used.
        ivPalette = alertDialog.findViewById(R.id.ivSureColorPalette);
        final View viewCurrent = alertDialog.findViewById(R.id.viewSureColorCurrent);
        final TextView tvCurrent = alertDialog.findViewById(R.id.tvSureColorCurrent);
        final TextView tvSelectImage = alertDialog.findViewById(R.id.tvSureColorSelectImage);
        final TextView tvOk = alertDialog.findViewById(R.id.tvSureColorOk);
        final TextView tvCancel = alertDialog.findViewById(R.id.tvSureColorCancel);
        tvTitle.setText(title);
        tvSelectImage.setVisibility(isCanSelectImage ? View.VISIBLE : View.GONE);
        ivPalette.setImageBitmap(createDefaultPalette());
        showCurrentColor(viewCurrent, tvCurrent);

        ivPalette.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = ivPalette.getDrawable();
                // Touches are ignored when the palette is not a bitmap or the view has no size
                // yet, which also keeps the divisions below from dividing by zero.
                if (!(drawable instanceof BitmapDrawable) || v.getWidth() <= 0 || v.getHeight() <= 0) {
                    return false;
                }
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    return false;
                }
                // 调色板按 fitXY 铺满，按比例换算到图片像素
                int x = (int) (event.getX() * bitmap.getWidth() / v.getWidth());
                int y = (int) (event.getY() * bitmap.getHeight() / v.getHeight());
                // Clamping keeps getPixel in range: a touch at the right edge of a 780-wide view
                // over a 390-pixel bitmap gives x = 390, pulled back to 389, and drags outside the
                // view give negative or oversized values that are clamped the same way.
                x = Math.max(0, Math.min(bitmap.getWidth() - 1, x));
                y = Math.max(0, Math.min(bitmap.getHeight() - 1, y));
                int pixel = bitmap.getPixel(x, y);
                // Masking with 0xFFFFFF drops the alpha byte so the format always yields six hex
                // digits, e.g. opaque pure red 0xFFFF0000 becomes "#FF0000".
                currentColor = String.format("#%06X", 0xFFFFFF & pixel);
                showCurrentColor(viewCurrent, tvCurrent);
                // Returning true claims the gesture, so MOVE events keep arriving and dragging
                // updates the color continuously.
                return true;
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvSelectImage) {
                    // 选图后由 setPaletteDrawable 换上图片调色板，对话框保持打开
                    if (onSelectedColor != null) {
                        onSelectedColor.setSelectColorImage();
                    }
                    return;
                }
                // OK and Cancel both close the dialog; only OK reports the color, and only when a
                // listener is set.
                closeLDialog();
                if (v == tvOk && onSelectedColor != null) {
                    onSelectedColor.setColor(currentColor);
                }
            }
        };
        tvSelectImage.setOnClickListener(clickListener);
        tvOk.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
        showDialog();
    }

    /**
     * 用选择的图片作为调色板
     */
    public void setPaletteDrawable(BitmapDrawable drawable) {
        // Ignored before the palette view exists or for a null drawable; the touch handler reads
        // whichever bitmap the view holds at touch time.
        if (ivPalette != null && drawable != null) {
            ivPalette.setImageDrawable(drawable);
        }
    }

    private void showCurrentColor(View viewCurrent, TextView tvCurrent) {
        viewCurrent.setBackgroundColor(Color.parseColor(currentColor));
        tvCurrent.setText(currentColor);
    }

    /**
     * 默认色板：横向为色相，上半部分由白到纯色，下半部分由纯色到黑；最右侧一条为由白到黑的灰度
     */
    private Bitmap createDefaultPalette() {
        // Pixels are filled row by row at index y * PALETTE_WIDTH + x and then turned into an
        // ARGB_8888 bitmap.
        int[] pixels = new int[PALETTE_WIDTH * PALETTE_HEIGHT];
        float[] hsv = new float[3];
        int half = PALETTE_HEIGHT / 2;
        for (int y = 0; y < PALETTE_HEIGHT; y++) {
            // The gray strip runs from 255 on the top row to 0 on the last: for y = 199, 255 * 199
            // / 199 = 255, so gray is 0; integer division rounds the middle rows down.
            int gray = 255 - 255 * y / (PALETTE_HEIGHT - 1);
            for (int x = 0; x < PALETTE_WIDTH; x++) {
                if (x >= PALETTE_HUE_WIDTH) {
                    pixels[y * PALETTE_WIDTH + x] = Color.rgb(gray, gray, gray);
                    continue;
                }
                // Column x gives hue x degrees because the band is 360 wide, e.g. column 120 is
                // hue 120.
                hsv[0] = 360f * x / PALETTE_HUE_WIDTH;
                if (y < half) {
                    // Upper half: saturation rises from 0 (white) at y = 0 to 99 / 100 = 0.99 at y
                    // = 99, at full brightness.
                    hsv[1] = (float) y / half;
                    hsv[2] = 1f;
                } else {
                    hsv[1] = 1f;
                    // Lower half: full saturation, with brightness falling from 1 at y = 100 to 0
                    // at y = 199, since (199 - 100) / (200 - 100 - 1) = 1.
                    hsv[2] = 1f - (float) (y - half) / (PALETTE_HEIGHT - half - 1);
                }
                pixels[y * PALETTE_WIDTH + x] = Color.HSVToColor(hsv);
            }
        }
        return Bitmap.createBitmap(pixels, PALETTE_WIDTH, PALETTE_HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public void setOnSelectedColor(OnSelectedColor onSelectedColor) {
        this.onSelectedColor = onSelectedColor;
    }

    public interface OnSelectedColor {
        void setColor(String color);

        void setSelectColorImage();
    }
}
