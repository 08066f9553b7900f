/*
 * Thin wrappers that show a short or long toast, or a modal dialog with a title, a message and a
 * single confirm button.
 */
package com.vellatec.platform.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.vellatec.platform.R;

/**
 * 提示工具：Toast 与单按钮提示框
 */
public class AlertUtil {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 带"确定"按钮的提示框
     */
    public static void showDialogAlert(Context context, String message) {
        // The null button listener just dismisses the dialog. The context must be able to host a
        // window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.platform_tip)
                .setMessage(message)
                .setPositiveButton(R.string.platform_ok, null)
                .show();
    }
}
