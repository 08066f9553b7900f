/*
 * Bmob record linking a user ID to two stored path strings and two counters, all initialized.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class DraftInfo extends BmobObject {

    public String userID = "";

    public String drawSavePath = "";
    public String drawJsonSpName = "";

    public int publishNum = 0;
    public int nowNum = 0;

}
