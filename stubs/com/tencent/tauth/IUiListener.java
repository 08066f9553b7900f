// Stands in for com.tencent.tauth.IUiListener (QQ connect SDK, not served): answer of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
