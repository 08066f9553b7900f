/*
 * Bmob record with two parallel user snapshots, plain and f-prefixed, each keeping ID, image URL,
 * nickname, VIP flag, LoginUser and a float integral.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

import company.szkj.usersystem.LoginUser;

public class FansFollowInfo extends BmobObject {

    public String userID;
    public String userHeadImageUrl;
    public String userNickName;
    public boolean userIsVip;
    public LoginUser userBean;

    public float userIntegral = 0;

    public int integral = 0;

    public String fUserID;
    public String fUserHeadImageUrl;
    public String fUserNickName;
    public boolean fUserIsVip;
    public LoginUser fUserBean;

    public float fUserIntegral = 0;

}
