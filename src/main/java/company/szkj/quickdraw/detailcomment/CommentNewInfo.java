/*
 * One comment, stored as a Bmob object and bound as a row, liked and deleted by the adapter, with
 * the commenter's profile.
 */
package company.szkj.quickdraw.detailcomment;

import cn.bmob.v3.BmobObject;

import company.szkj.usersystem.LoginUser;

/**
 * 评论信息
 */
public class CommentNewInfo extends BmobObject {
    public String headImageUrl = "";//用户头像路径
    public String nickName;
    public String content;//评论内容
    public String imei;//评论人
    public int praiseCount;//点赞数量
    //评论人信息
    public LoginUser commentUserBean;
    public int type;
    public String drawId;
}
