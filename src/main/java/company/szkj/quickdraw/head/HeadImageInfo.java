/*
 * Holds one selectable avatar: label, Bmob file holding the image, and VIP flag.
 */
package company.szkj.quickdraw.head;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 用户头像
 */
public class HeadImageInfo extends BmobObject {

    public String name;
    public BmobFile imageFile;
    public boolean isVip;
}
