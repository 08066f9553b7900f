/*
 * Bmob record of one order; its fields match PrePayInfo's one for one, with downloadChannel alone
 * defaulting to empty.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

/**
 * Description : 订单信息
 */

public class OrderInfo extends BmobObject {
    public String orderStatus;//订单状态：0未完成，1已完成
    public String descript;
    public String oderId;
    public String imei;
    public String nickName;
    public String downloadChannel = "";
    public double money;//购买金额
    public int buyVipDay;//购买天数
    public boolean isZfb;//是否是zfb：0微信，1zfb

}
