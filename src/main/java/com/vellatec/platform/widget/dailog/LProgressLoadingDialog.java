/*
 * Shows one loading dialog at a time with optional text. The static dialog and its text view are
 * set together on open and cleared together on close, so setText after closeDialog does nothing.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.R;

/**
 * 加载中弹窗（同一时间只保留一个），点外部不关闭
 */
public class LProgressLoadingDialog {
    private static Dialog mDialog;
    private static TextView tvText;

    public static void initProgressLoadingDialog(Activity activity, String text) {
        closeDialog();
        Dialog dialog = new Dialog(activity, R.style.platform_dialog);
        dialog.setContentView(R.layout.platform_dialog_progress);
        // Only outside touch is disabled; the back key can still dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        tvText = dialog.findViewById(R.id.platform_progress_text);
        mDialog = dialog;
        setText(text);
        dialog.show();
    }

    public static void setText(String text) {
        if (tvText != null) {
            tvText.setText(text);
            // Empty or null text hides the label entirely.
            tvText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void closeDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
            tvText = null;
        }
    }
}
