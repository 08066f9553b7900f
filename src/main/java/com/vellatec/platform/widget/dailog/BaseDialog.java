/*
 * Base for dialogs built from a layout. init replaces any dialog still showing with a new one at
 * 85% of the screen width. Subclasses look up views on alertDialog, and showDialog() shows it if
 * it is not already showing.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.vellatec.platform.R;

/**
 * 弹窗基类：子类在 showDialog(Context) 中 init(context, layout)，通过 alertDialog.findViewById 取控件，最后 showDialog()
 */
public abstract class BaseDialog {
    public Dialog alertDialog;

    /**
     * 创建弹窗并设置布局，之后即可 findViewById
     */
    public void init(Context context, int layoutResId) {
        // Dismisses the previous dialog first, so repeated init calls leave only the new one on
        // screen.
        closeLDialog();
        alertDialog = new Dialog(context, R.style.platform_dialog);
        alertDialog.setContentView(layoutResId);
        alertDialog.setCanceledOnTouchOutside(true);
        // Runs after setContentView and writes the width into the window's attributes.
        fitWidth(context, alertDialog);
    }

    public abstract void showDialog(Context mContext);

    public void showDialog() {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public void closeLDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 弹窗宽度为屏幕宽度的 85%
     */
    static void fitWidth(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // E.g. a screen 1080 pixels wide gives 918 pixels; the height wraps the content.
        params.width = (int) (metrics.widthPixels * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
