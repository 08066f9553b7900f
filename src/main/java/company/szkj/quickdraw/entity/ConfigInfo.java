/*
 * Bmob record of plain settings fields with no logic; numbers start at zero, booleans at false and
 * strings at null.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class ConfigInfo extends BmobObject {

    private static final long serialVersionUID = -2892984537710941424L;

    public int versionCodeNewest;// 版本信息
    public String versionNewestUrl;// 最新安装包地址
    public String version;// 版本信息
    public String updateContent;// 更新内容
    public int updateFlag = 0;// 1直接更新，2提醒更新

    public boolean adIsOpen;// 广告是否开启，默认不开启
    public int commentLevel = 0;// 评论时间开启，默认不开启

    public boolean isOpenOnlineDraw = false;
}
