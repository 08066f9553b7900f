package company.szkj.quickdraw.wxapi;

/**
 * 下单请求参数（Gson 转成 JSON 提交给支付服务）
 */
public class CreatePreOrderInfo {
    /**
     * Field names become the JSON keys as sent, so renaming one changes the request.
     */
    public String total_amount;//金额
    public String subject;//商品描述
    public String orderNo;//订单号
    public String appName;//应用标识
}
