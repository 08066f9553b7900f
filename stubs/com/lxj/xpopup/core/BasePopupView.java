// Stands in for com.lxj.xpopup.core.BasePopupView (XPopup, not served): a popup built on android.app.AlertDialog.
package com.lxj.xpopup.core;

import android.app.AlertDialog;

public class BasePopupView {
    private final AlertDialog.Builder builder;

    public BasePopupView(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public BasePopupView show() {
        builder.show();
        return this;
    }
}
