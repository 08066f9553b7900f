/*
 * Static helpers that build and show message and input dialogs, keeping at most one open through
 * the static mDialog. Each opener first closes the current dialog, either through
 * createMessageDialog or directly, and then builds a new one. show then records the new dialog as
 * current and applies its cancelability. The message variants differ in button texts, in whether
 * the cancel button and its divider are hidden, and in whether outside touch and the back key
 * close the dialog. closeLDialog and setLDialogCancel act on whichever dialog was shown last.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatec.platform.R;

/**
 * 通用提示弹窗（同一时间只保留一个）。按钮 id 为 R.id.okView / R.id.cancleView，
 * 点击时把按钮传给调用方的 OnClickListener，由调用方决定是否 closeLDialog()。
 */
public class LDialog {
    /**
     * Holds the last dialog passed to show. It can still point to a dialog the user dismissed
     * until closeLDialog runs.
     */
    private static Dialog mDialog;

    /**
     * 确定 + 取消，标题"温馨提示"
     */
    public static void openMessageDialog(String message, View.OnClickListener onClickListener, Activity activity) {
        // Null texts keep the layout's own title and button labels.
        Dialog dialog = createMessageDialog(activity, null, null, null, message, onClickListener);
        show(dialog, true);
    }

    /**
     * 自定义确定、取消按钮文字和标题
     */
    public static void openMessageDialog(String okText, String cancelText, String title, String message,
                                         View.OnClickListener onClickListener, Activity activity) {
        Dialog dialog = createMessageDialog(activity, okText, cancelText, title, message, onClickListener);
        show(dialog, true);
    }

    /**
     * 只有确定按钮；cancelable 为 true 时可点外部或返回键关闭
     */
    public static void openMessageDialog(boolean cancelable, String okText, String title, String message,
                                         View.OnClickListener onClickListener, Activity activity) {
        Dialog dialog = createMessageDialog(activity, okText, null, title, message, onClickListener);
        // Only the cancel button is hidden; the same listener still receives clicks on the ok
        // button.
        hideCancel(dialog);
        show(dialog, cancelable);
    }

    /**
     * 只有确定按钮的提示
     */
    public static void openSureMessageDialog(String message, View.OnClickListener onClickListener, Activity activity) {
        Dialog dialog = createMessageDialog(activity, null, null, null, message, onClickListener);
        hideCancel(dialog);
        show(dialog, true);
    }

    /**
     * 只有确定按钮，点外部和返回键都不会关闭
     */
    public static void openMessageDialogNotDismiss(String message, View.OnClickListener onClickListener, Activity activity) {
        Dialog dialog = createMessageDialog(activity, null, null, null, message, onClickListener);
        hideCancel(dialog);
        show(dialog, false);
    }

    /**
     * 输入弹窗：确定时回调输入内容并关闭，取消时回调 setDissmiss 并关闭
     */
    public static void openInPutMessageDialog(String hint, final OnInputListener onInputListener, Activity activity) {
        closeLDialog();
        // This dialog is not built through createMessageDialog, so the method closes the current
        // dialog itself first.
        final Dialog dialog = new Dialog(activity, R.style.platform_dialog);
        dialog.setContentView(R.layout.platform_dialog_input);
        BaseDialog.fitWidth(activity, dialog);
        final EditText etInput = dialog.findViewById(R.id.platform_dialog_input);
        etInput.setHint(hint);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on a view other than okView is treated as cancel.
                if (v.getId() == R.id.okView) {
                    String content = etInput.getText().toString();
                    // The dialog is closed before the listener runs, so the listener can open
                    // another dialog without that one being closed again.
                    closeLDialog();
                    if (onInputListener != null) {
                        onInputListener.setDialogContent(content);
                    }
                } else {
                    closeLDialog();
                    if (onInputListener != null) {
                        onInputListener.setDissmiss();
                    }
                }
            }
        };
        dialog.findViewById(R.id.okView).setOnClickListener(clickListener);
        dialog.findViewById(R.id.cancleView).setOnClickListener(clickListener);
        // Closing by outside touch or the back key calls neither listener method.
        show(dialog, true);
    }

    public static void closeLDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so later calls do not act on an old
            // dialog.
            mDialog = null;
        }
    }

    /**
     * 当前弹窗能否点外部/返回键关闭
     */
    public static void setLDialogCancel(boolean cancelable) {
        // Has no effect when no dialog is current.
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    private static Dialog createMessageDialog(Activity activity, String okText, String cancelText, String title,
                                              String message, View.OnClickListener onClickListener) {
        closeLDialog();
        Dialog dialog = new Dialog(activity, R.style.platform_dialog);
        dialog.setContentView(R.layout.platform_dialog_message);
        BaseDialog.fitWidth(activity, dialog);
        TextView tvTitle = dialog.findViewById(R.id.platform_dialog_title);
        TextView tvMessage = dialog.findViewById(R.id.platform_dialog_message);
        TextView okView = dialog.findViewById(R.id.okView);
        TextView cancleView = dialog.findViewById(R.id.cancleView);
        // An empty or null title or button text keeps the layout's own text, while the message is
        // set as given.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancleView.setText(cancelText);
        }
        // Both buttons share the caller's listener, which tells them apart by view id and has to
        // close the dialog itself.
        okView.setOnClickListener(onClickListener);
        cancleView.setOnClickListener(onClickListener);
        return dialog;
    }

    private static void hideCancel(Dialog dialog) {
        dialog.findViewById(R.id.cancleView).setVisibility(View.GONE);
        // The divider is hidden together with the cancel button so the ok button stands alone.
        dialog.findViewById(R.id.platform_dialog_button_divider).setVisibility(View.GONE);
    }

    private static void show(Dialog dialog, boolean cancelable) {
        // Recorded as current before showing. The one flag controls both the back key and outside
        // touch.
        mDialog = dialog;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public interface OnInputListener {
        void setDialogContent(String content);

        void setDissmiss();
    }
}
