/*
 * Data record for one comment, stored through the Bmob BmobObject base class, with author, like
 * count, text and drawing id.
 */
package company.szkj.quickdraw.detailcomment;

import cn.bmob.v3.BmobObject;

import company.szkj.usersystem.LoginUser;

public class CommentInfo extends BmobObject{
	public LoginUser commentUserBean ;
	/**
	 * Unlike the other strings, this starts empty rather than null.
	 */
	public String headImageUrl = "";//头像url
	public String nickName;//昵称
	public int praiseCount;//点赞数
	public String content;//评论内容
	public String drawId;
	public String imei;
}
