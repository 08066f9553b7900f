/*
 * Bmob record of four string fields, each null until assigned.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class HomeBannerInfo extends BmobObject {
    public String title;
    public String imageUrl;
    public String type;
    public String jumpUrl;
}
