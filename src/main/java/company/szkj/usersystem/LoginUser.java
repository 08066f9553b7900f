/*
 * Holds a Bmob user record extended with device, profile, VIP and usage fields, read by the
 * account screen and the feedback screen. The fields are public. Callers such as the account
 * screen read isVip and spentMoney directly, while others go through the getters and setters.
 * Those accessors only copy the field in or out, with no checks. The constructor gives each added
 * field a non-null starting value.
 */
package company.szkj.usersystem;

import cn.bmob.v3.BmobUser;

public class LoginUser extends BmobUser {
    /**
     * Every added String starts as an empty string and every number or flag as zero or false, so a
     * fresh object has no null in these fields; inherited BmobUser fields such as the username are
     * not set here.
     */
    public LoginUser(){
        bindImei="";
        lastImei="";
        safeCode="";
        nickName="";
        headImageUrl="";
        mobileName="";
        downloadChannel="";
        currentVersion="";
        spentMoney=0.0;
        remainUseDay=0;
        isVip=false;
        isAdmin=false;
        isForbid=false;
        integral=0;
        experience=0;
        useCounts=0;
        centerBgRName = "";
    }
    public String bindImei;//绑定的IMEI或者ANDROIDID
    public String lastImei;//上次登录的IMEI
    public String safeCode;//验证码
    public String nickName;//昵称
    public String headImageUrl;//头像
    public String mobileName;//手机名称
    public String downloadChannel;//下载渠道
    public String currentVersion;//当前安装的APP版本
    /**
     * The account screen compares this with 1 strictly: a VIP with 1.0 spent skips the extra
     * warning, while 1.5 gets it.
     */
    public double spentMoney;//消费金额
    public int remainUseDay;//剩余使用天数
    public boolean isVip;//是否VIP用户
    public boolean isAdmin;//是否管理员用户
    public boolean isForbid;//是否禁止使用的用户
    /**
     * integral and experience are floats while useCounts and remainUseDay are ints; the setters
     * take the same types, so no rounding happens here.
     */
    public float integral;//积分
    public float experience;//经验
    public int useCounts;//使用次数
    public String centerBgRName;//个人中心背景图


    public String getBindImei() {
        return bindImei;
    }

    public void setBindImei(String bindImei) {
        this.bindImei = bindImei;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getDownloadChannel() {
        return downloadChannel;
    }

    public void setDownloadChannel(String downloadChannel) {
        this.downloadChannel = downloadChannel;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public double getSpentMoney() {
        return spentMoney;
    }

    public void setSpentMoney(double spentMoney) {
        this.spentMoney = spentMoney;
    }

    public int getRemainUseDay() {
        return remainUseDay;
    }

    public void setRemainUseDay(int remainUseDay) {
        this.remainUseDay = remainUseDay;
    }

    /**
     * The accessors for isVip follow the boolean naming form, so the pair is isVip() and setVip(),
     * not getIsVip(); isForbid and isAdmin below follow the same form.
     */
    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isForbid() {
        return isForbid;
    }

    public void setForbid(boolean forbid) {
        isForbid = forbid;
    }

    public float getIntegral() {
        return integral;
    }

    public void setIntegral(float integral) {
        this.integral = integral;
    }

    public int getUseCounts() {
        return useCounts;
    }

    public void setUseCounts(int useCounts) {
        this.useCounts = useCounts;
    }

    public float getExperience() {
        return experience;
    }

    public void setExperience(float experience) {
        this.experience = experience;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getCenterBgRName() {
        return centerBgRName;
    }

    public void setCenterBgRName(String centerBgRName) {
        this.centerBgRName = centerBgRName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }
}
