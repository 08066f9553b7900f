/*
 * Bmob record of four descriptive fields plus money, which starts at 0.0, and isCloseVip, which
 * starts false.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class VipDueInfo extends BmobObject {
    private static final long serialVersionUID = 5590545625722535515L;
    public String descript;
    public String imei;
    public String nickName;
    public double money = 0.0;//购买金额
    public int buyVipDay;//购买天数
    public boolean isCloseVip = false;

}
