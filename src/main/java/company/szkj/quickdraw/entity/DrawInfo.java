package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

/**
 * Published drawing record; praise starts at 1 instead of 0.
 */
public class DrawInfo extends BmobObject{
    
    public String name;
    public String userID;
    public String imageUrl;
    public String descript;

    public int praise = 1;
    
    public int drawType = 0;//0画图 1极速

    public int commentCount;

    public int isShow;//0未在关注中显示，1已经在关注中显示
    
    public int isExcellent;
    
    public int paintCounts;
    
    public int cardLevel;
    
    public int classificationType = 0;//0动漫 1男孩 2美女 3机器人 4装饰 5植物 6恐龙

    public int specialType = 0;//，0普通人 1儿童 2明星 3网红 4大师
    
}
