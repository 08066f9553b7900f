// Stands in for com.lxj.xpopup.XPopup (XPopup, not served): the confirm popup and the attach list,
// built on android.app.AlertDialog.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 依附的View；列表以对话框显示，不随View定位
         */
        public Builder atView(View atView) {
            return this;
        }

        /**
         * 确认对话框：标题、内容、取消和确定按钮
         */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, final OnConfirmListener confirmListener) {
            // The confirm text is fixed and the cancel button only dismisses; XPopup lets callers
            // set both button texts and a cancel listener.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (confirmListener != null) {
                                confirmListener.onConfirm();
                            }
                        }
                    });
            return new BasePopupView(dialog);
        }

        /**
         * 列表对话框，点击条目回调onSelect；iconIds不显示
         */
        public BasePopupView asAttachList(final String[] data, int[] iconIds, final OnSelectListener selectListener) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setItems(data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (selectListener != null) {
                                selectListener.onSelect(which, data[which]);
                            }
                        }
                    });
            return new BasePopupView(dialog);
        }
    }
}
