/*
 * Bmob record pairing profile strings, which default to empty, with a DrawInfo list that starts
 * null.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

import java.util.ArrayList;

public class CartoonInfo extends BmobObject{
    
    public String name = "";
    public String userID = "";
    public String mobileName = "";

    public ArrayList<DrawInfo> topDraws;

    public String headImageUrl = "";
    
    public boolean isVip = false;
    
}
