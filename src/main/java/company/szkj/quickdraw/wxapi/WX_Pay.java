/*
 * Starts a WeChat payment in two steps. pay posts the order as JSON to a server. When the reply
 * carries a prepay id, payWeixin copies the reply into a PayReq and sends it to the WeChat app
 * through the SDK's IWXAPI. A reply without a prepay id, or a request error, closes the progress
 * dialog, shows a toast and calls the OnFailedListener if one was given.
 */
package company.szkj.quickdraw.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.http.OKHttpUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class WX_Pay {
    private final String wxAPPID = "YOUR_WX_APP_ID";
    public IWXAPI api;
    private PayReq req;

    public WX_Pay(Context context) {
        // The false argument turns off the SDK's app signature check.
        api = WXAPIFactory.createWXAPI(context, wxAPPID, false);
    }

    public void pay(int money, String productDescribe, String orderId,
                    final OnFailedListener onFailedListener) {
        // The amount is sent as plain integer text, e.g. 600 becomes "600"; no unit conversion
        // happens here.
        String amount = "" + money;
        final CreatePreOrderInfo createPreOrderInfo = new CreatePreOrderInfo();
        createPreOrderInfo.total_amount = amount;
        createPreOrderInfo.subject = productDescribe;
        createPreOrderInfo.orderNo = orderId;
        createPreOrderInfo.appName = "KHHB";
        Gson gson = new Gson();
        String jsonStr = gson.toJson(createPreOrderInfo);
        RequestBody requestBody = FormBody.create(OKHttpUtils.JSON, jsonStr);
        LogUtil.e("qx_hh", "----------Start----------------jsonStr== " + jsonStr);
        final String getUrl = "http://pay.example:8080/waterApi/payWithWeixin";
        LogUtil.e("qx_hh", "----------Start----------------getUrl== " + getUrl);
        OKHttpUtils okHttpUtils = new OKHttpUtils();
        okHttpUtils.post(getUrl, requestBody);
        okHttpUtils.setOnOKHttpGetListener(new OKHttpUtils.OKHttpGetListener() {
            @Override
            public void success(String result) {
                LProgressLoadingDialog.closeDialog();
                Gson gson = new Gson();
                CreateOrderInfo createOrderInfo = gson.fromJson(result, CreateOrderInfo.class);
                // A null parse result or an empty prepay id is handled exactly like a request
                // error.
                if (createOrderInfo != null && !TextUtils.isEmpty(createOrderInfo.getPrepayId())) {
                    payWeixin(createOrderInfo);
                } else {
                    AlertUtil.showLong(ApplicationLL.getContext(), "下单失败，请稍后再试!");
                    // The listener may be null, so callers can pass none.
                    if (onFailedListener != null) onFailedListener.loadFailed();
                }
            }

            @Override
            public void error(String error) {
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showLong(ApplicationLL.getContext(), "下单失败，请稍后再试!");
                if (onFailedListener != null) onFailedListener.loadFailed();
            }
        });
    }

    public void payWeixin(CreateOrderInfo info) {
        // Every field comes straight from the server reply, including the signature; nothing is
        // computed on the device.
        req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.packageValue = info.packageValue;
        req.sign = info.sign;
        // The app id is registered right before each send, so sendReq does not depend on any
        // earlier registration.
        api.registerApp(wxAPPID);
        api.sendReq(req);
    }
}
