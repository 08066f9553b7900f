// Stands in for com.tencent.connect.UserInfo (QQ connect SDK, not served): answers the stand-in
// account's nickname and (empty: the stand-in account has no picture, so nothing is fetched) avatar URL
// for a valid QQ session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken qqToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    /**
     * 获取用户信息：在主线程回调onComplete，返回nickname和头像figureurl_qq
     */
    public void getUserInfo(final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!qqToken.isSessionValid() || qqToken.getOpenId() == null) {
                    listener.onError(new UiError(100030, "用户未授权", null));
                    return;
                }
                String openId = qqToken.getOpenId();
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("nickname", "QQ用户" + openId.substring(openId.length() - 6));
                    response.put("figureurl_qq", "");
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
