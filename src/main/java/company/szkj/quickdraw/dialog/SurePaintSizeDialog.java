/*
 * Paint size picker. showDialog(Activity, String, int) clamps the starting size into 1..80, and
 * the seek bar then edits paintSize. Each change redraws a label and a black dot whose width and
 * height equal the size. OK closes the dialog and then passes the final size to
 * OnSelectedPaintSize, while Cancel only closes it.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 画笔大小选择，范围 1 ~ MAX_PAINT_SIZE 像素
 */
public class SurePaintSizeDialog extends BaseDialog {
    public static final int MIN_PAINT_SIZE = 1;
    public static final int MAX_PAINT_SIZE = 80;
    public OnSelectedPaintSize onSelectedPaintSize;
    private String title;
    private int paintSize;

    public void showDialog(Activity activity, String title, int current) {
        this.title = title;
        // Out-of-range starting values are clamped, e.g. 0 becomes 1 and 120 becomes 80.
        this.paintSize = Math.max(MIN_PAINT_SIZE, Math.min(MAX_PAINT_SIZE, current));
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_sure_paint_size);
        TextView tvTitle = alertDialog.findViewById(R.id.tvPaintSizeTitle);
        final TextView tvSize = alertDialog.findViewById(R.id.tvPaintSizeValue);
        final View viewPreview = alertDialog.findViewById(R.id.viewPaintSizePreview);
        SeekBar seekBar = alertDialog.findViewById(R.id.seekBarPaintSize);
        final TextView tvOk = alertDialog.findViewById(R.id.tvPaintSizeOk);
        final TextView tvCancel = alertDialog.findViewById(R.id.tvPaintSizeCancel);
        tvTitle.setText(title);

        // A black oval background makes the resized preview view show as a circle of that
        // diameter.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.BLACK);
        viewPreview.setBackground(drawable);

        // The seek bar runs 0..79 and is offset by MIN_PAINT_SIZE, so progress 0 means size 1 and
        // progress 79 means size 80.
        seekBar.setMax(MAX_PAINT_SIZE - MIN_PAINT_SIZE);
        seekBar.setProgress(paintSize - MIN_PAINT_SIZE);
        // Called once up front because setProgress runs before the listener is attached and so
        // does not refresh the label or dot.
        showSize(tvSize, viewPreview);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates on every change, whether or not the user made it; the value is reported
                // only when OK is pressed, though the field keeps the edited size after Cancel.
                paintSize = progress + MIN_PAINT_SIZE;
                showSize(tvSize, viewPreview);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLDialog();
                if (v == tvOk && onSelectedPaintSize != null) {
                    onSelectedPaintSize.setSize(paintSize);
                }
            }
        };
        tvOk.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
        showDialog();
    }

    /**
     * 显示当前大小，预览圆点直径即画笔大小
     */
    private void showSize(TextView tvSize, View viewPreview) {
        tvSize.setText("画笔大小：" + paintSize);
        ViewGroup.LayoutParams lp = viewPreview.getLayoutParams();
        // The size is applied as raw layout pixels, with no display-density scaling.
        lp.width = paintSize;
        lp.height = paintSize;
        viewPreview.setLayoutParams(lp);
    }

    public void setOnSelectedPaintSize(OnSelectedPaintSize onSelectedPaintSize) {
        this.onSelectedPaintSize = onSelectedPaintSize;
    }

    public interface OnSelectedPaintSize {
        void setSize(int size);
    }
}
