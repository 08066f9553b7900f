/*
 * Plain holder for the prepay fields a payment service returns; only prepayId has an accessor, and
 * the other fields are read directly.
 */
package company.szkj.quickdraw.wxapi;

/**
 * 支付服务返回的微信预支付信息（Gson 解析）
 */
public class CreateOrderInfo {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public String getPrepayId() {
        return prepayId;
    }
}
