// Stands in for com.tencent.tauth.Tencent (QQ connect SDK, not served): a plain sign-in stand-in;
// login answers with a stand-in account (openid derived from the app id, access token, expiry).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tencent {
    // 授权有效期：90天（秒）
    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;

    private static Tencent sInstance;

    private final QQToken qqToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.qqToken.getAppId().equals(appId)) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    /**
     * 登录：在主线程回调onComplete，返回openid、access_token、expires_in
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String appId = qqToken.getAppId();
        // No QQ authorization page is opened, unlike the real SDK; the stub posts a made-up
        // success response to the listener on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    // The openid depends only on the app id, so every login under one app id gets
                    // the same openid, whereas the real SDK returns one per QQ user.
                    response.put("openid", md5Hex("openid:" + appId));
                    response.put("access_token", md5Hex("access_token:" + appId + ":" + System.currentTimeMillis()));
                    response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        qqToken.setAccessToken(null, "0");
        qqToken.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /**
     * 登录不经过QQ页面，没有要处理的页面结果
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // The stub always returns false because its login never started a page, while the real SDK
        // handles the login result here.
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
