/*
 * Dialog that lists what to do when a drawing is closed. The caller first sets isNew through the
 * two-argument showDialog, which the layout then reads to show or hide the upload row. Every
 * button closes the dialog, and the selection listener then gets the chosen option code; cancel
 * sends nothing.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.widget.dailog.BaseDialog;

import company.szkj.quickdraw.R;

/**
 * 画作关闭/提交选项：0 上传云端，1 保存本地，2 保存草稿箱。
 * 非新画作（照片描线、内置素材）不提供上传云端。
 */
public class DraftCloseDialog extends BaseDialog {
    /**
     * May be null; a click then just closes the dialog.
     */
    public OnSelectedListItem onSelectedListItem;
    /**
     * Must be set before the layout is built. Calling showDialog(Context) directly reuses the last
     * value, which is false on a new instance.
     */
    private boolean isNew;

    public void showDialog(Activity activity, boolean isNew) {
        // Stored before the dialog is built, because showDialog(Context) reads it when it sets the
        // upload row's visibility.
        this.isNew = isNew;
        showDialog(activity);
    }

    @Override
    public void showDialog(Context mContext) {
        init(mContext, R.layout.dialog_draft_close);
        final TextView tvUpload = alertDialog.findViewById(R.id.tvDraftCloseUpload);
        final TextView tvSaveLocal = alertDialog.findViewById(R.id.tvDraftCloseSaveLocal);
        final TextView tvDraft = alertDialog.findViewById(R.id.tvDraftCloseDraft);
        final TextView tvCancel = alertDialog.findViewById(R.id.tvDraftCloseCancel);
        // Because the upload row is hidden for drawings that are not new, option 0 can only be
        // sent for new drawings.
        tvUpload.setVisibility(isNew ? View.VISIBLE : View.GONE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so a listener that opens another
                // dialog is not covered by this one.
                closeLDialog();
                if (onSelectedListItem == null) return;
                if (v == tvUpload) {
                    onSelectedListItem.setSelected(0);
                } else if (v == tvSaveLocal) {
                    onSelectedListItem.setSelected(1);
                } else if (v == tvDraft) {
                    onSelectedListItem.setSelected(2);
                }
            }
        };
        tvUpload.setOnClickListener(clickListener);
        tvSaveLocal.setOnClickListener(clickListener);
        tvDraft.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
        showDialog();
    }

    public void setOnSelectedListItem(OnSelectedListItem onSelectedListItem) {
        this.onSelectedListItem = onSelectedListItem;
    }

    public interface OnSelectedListItem {
        void setSelected(int selectIndex);
    }
}
