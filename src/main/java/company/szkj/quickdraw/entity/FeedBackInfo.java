/*
 * Bmob record of six nullable strings with no logic, pairing an object ID and author ID with
 * contact details and content.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class FeedBackInfo extends BmobObject {

    private static final long serialVersionUID = 5590545625722535515L;

    public String feedObjectID;
    public String feedObjectAuthorID;
    public String imei;
    public String phoneNumber;
    public String contact;
    public String content; // 内容

}
