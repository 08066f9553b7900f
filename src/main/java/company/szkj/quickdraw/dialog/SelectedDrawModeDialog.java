/*
 * Dialog for choosing a drawing mode. It is shown through the three-argument showDialog, which
 * stores the title and the current mode. The current mode's row is shown in the highlight colour,
 * and tapping a mode closes the dialog and passes 1 or 2 to the listener. Cancel only closes it.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 作画模式选择：1 简笔画板，2 草稿箱
 */
public class SelectedDrawModeDialog extends BaseDialog {
    /**
     * May be null; any click then just closes the dialog.
     */
    public OnSelectedMode onSelectedMode;
    private String title;
    //当前（默认）模式，显示为选中状态
    private int mode;

    public void showDialog(Activity activity, String title, int mode) {
        this.title = title;
        // Both fields must be set before the layout is built, because showDialog(Context) reads
        // them; calling that overload directly reuses the last values.
        this.mode = mode;
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_selected_draw_mode);
        TextView tvTitle = alertDialog.findViewById(R.id.tvDrawModeTitle);
        final TextView tvModeSimple = alertDialog.findViewById(R.id.tvDrawModeSimple);
        final TextView tvModeDraft = alertDialog.findViewById(R.id.tvDrawModeDraft);
        final TextView tvCancel = alertDialog.findViewById(R.id.tvDrawModeCancel);
        tvTitle.setText(title);
        // A mode other than 1 or 2 highlights neither row, which is useful when nothing has been
        // chosen yet.
        if (mode == 1) {
            tvModeSimple.setTextColor(Color.parseColor("#FF5349"));
        } else if (mode == 2) {
            tvModeDraft.setTextColor(Color.parseColor("#FF5349"));
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every click, cancel included, before the listener is
                // consulted.
                closeLDialog();
                if (onSelectedMode == null) return;
                if (v == tvModeSimple) {
                    // The value sent depends only on which row was tapped, so choosing the mode
                    // that is already current still sends it.
                    onSelectedMode.setMode(1);
                } else if (v == tvModeDraft) {
                    onSelectedMode.setMode(2);
                }
            }
        };
        tvModeSimple.setOnClickListener(clickListener);
        tvModeDraft.setOnClickListener(clickListener);
        // Cancel shares the listener but matches no branch, so choosing it sends no mode.
        tvCancel.setOnClickListener(clickListener);
        showDialog();
    }

    public void setOnSelectedMode(OnSelectedMode onSelectedMode) {
        this.onSelectedMode = onSelectedMode;
    }

    public interface OnSelectedMode {
        void setMode(int mode);
    }
}
