/*
 * Bmob record of one user's profile, device and usage values; every field is public, and twelve of
 * them also have a getter and setter pair. headImageUrl, isAdmini, useDrawScore, integral and
 * spentMoney have no accessors, so callers reach them through the fields directly. Strings start
 * empty rather than null, numbers at zero and flags at false.
 */
package company.szkj.quickdraw.entity;

import cn.bmob.v3.BmobObject;

public class UserInfo extends BmobObject {

    /**
     * Pinned so Java serialization of this class stays compatible when fields change.
     */
    private static final long serialVersionUID = 6906069133266216110L;
    public String name = "";// 用户姓名
    public String userID = "";
    public String mobileScreen = "";
    public String mobileNumber = "";
    public String mobileName = "";

    public String downloadChannel = "";

    public String currentAddress = "";

    public boolean isUseHome = false;

    public String currentVersion = "";// 版本号

    public String headImageUrl = "";
    public boolean isVip = false;

    public boolean isAdmini = false;//0是一般用户，1是管理员

    public int useCounts = 0;//使用次数

    public int useDrawScore = 0;//是否首次点击免费微信画图，默认0,0已经是，1没有点击过，默认为0

    public int integral = 0;//积分

    public double spentMoney = 0;//总消费金额

    public boolean isBindNew = false;//0没有新手教用新机用户,默认是false

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The getter follows the isX pattern and the setter is setVip, so bean-style tools see a
     * property named vip while the field keeps the isVip name.
     */
    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getMobileScreen() {
        return mobileScreen;
    }

    public void setMobileScreen(String mobileScreen) {
        this.mobileScreen = mobileScreen;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    /**
     * Same naming split as isVip: bean-style tools see useHome, the field is isUseHome.
     */
    public boolean isUseHome() {
        return isUseHome;
    }

    public void setUseHome(boolean useHome) {
        isUseHome = useHome;
    }

    public String getDownloadChannel() {
        return downloadChannel;
    }

    public void setDownloadChannel(String downloadChannel) {
        this.downloadChannel = downloadChannel;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getUseCounts() {
        return useCounts;
    }

    public void setUseCounts(int useCounts) {
        this.useCounts = useCounts;
    }

    /**
     * Same naming split again: bean-style tools see bindNew, the field is isBindNew.
     */
    public boolean isBindNew() {
        return isBindNew;
    }

    public void setBindNew(boolean bindNew) {
        isBindNew = bindNew;
    }
}
