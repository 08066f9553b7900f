/*
 * Holds one selectable center background: label, drawable name, URL and VIP flag.
 */
package company.szkj.quickdraw.head;

import cn.bmob.v3.BmobObject;

/**
 * 用户中心背景图
 */
public class CenterBgImageInfo extends BmobObject {
    public String name;
    public String imageRName;
    public String imageUrl;
    public boolean isVip;
}
