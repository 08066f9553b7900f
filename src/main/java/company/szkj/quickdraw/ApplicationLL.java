/*
 * Process-wide holder set up in onCreate: it stores a static reference to itself and the app
 * context, initialises Bmob and the cache directory, and keeps the logged-in user and the remote
 * config for other screens. Setting the user also updates the shared forbid flag in SystemConst.
 * The draft limit and the list of user ids are both derived from whichever user is stored at the
 * moment of the call.
 */
package company.szkj.quickdraw;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.Bmob;

import com.vellatec.platform.utils.ApplicationCache;

import company.szkj.quickdraw.common.IConstant;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.ConfigInfo;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化 Bmob 和缓存目录，保存当前登录用户和远程配置。
 */
public class ApplicationLL extends Application implements IConstant {

    /**
     * Assigned in onCreate, so it is null before the Application has been created.
     */
    public static ApplicationLL instance;

    private static Context mContext;

    private static UserSystemUtils userSystemUtils;

    /**
     * 当前登录用户，未登录为 null
     */
    private LoginUser loginUser;

    /**
     * 启动页读取的远程配置，读取失败为 null
     */
    public ConfigInfo configInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything started afterwards can reach instance and getContext().
        instance = this;
        mContext = getApplicationContext();
        Bmob.initialize(this, BMOB_APPLICATION_ID);
        ApplicationCache.initCache(this);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * UserSystemUtils 的字段初始化会读取 getContext()，所以在第一次使用时才创建
     */
    public static UserSystemUtils getUserSystemUtils() {
        if (userSystemUtils == null) {
            // Created lazily and kept, so every caller shares one instance.
            userSystemUtils = new UserSystemUtils();
        }
        return userSystemUtils;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
        // A null user clears the forbid flag, so logging out never leaves a stale ban in place.
        SystemConst.isForbid = loginUser != null && loginUser.isForbid;
    }

    /**
     * 草稿箱数量上限：非会员 3，月度会员 6，年度会员 20。
     * 会员的剩余天数达到一年时按年度会员计算。
     */
    public int getCreateDraftNumber() {
        LoginUser user = getLoginUser();
        if (user == null || !user.isVip()) {
            return LOCAL_DRAFT_LIMIT_NO_VIP;
        }
        // The cut-off is inclusive: 365 remaining days counts as yearly and 364 as monthly.
        if (user.getRemainUseDay() >= 365) {
            return LOCAL_DRAFT_LIMIT_YEAR_VIP;
        }
        return LOCAL_DRAFT_LIMIT_MONTH_VIP;
    }

    /**
     * 当前用户记录可能用到的全部 id（账号 objectId 和绑定的设备 id），用于 userID 类字段的查询
     */
    public List<String> getCompatibleUserIds() {
        return getOtherCompatibleUserIds(getLoginUser());
    }

    /**
     * 指定用户记录可能用到的全部 id（账号 objectId 和绑定的设备 id），空值不计
     */
    public List<String> getOtherCompatibleUserIds(LoginUser user) {
        List<String> ids = new ArrayList<>();
        // Without a user the result is an empty list, never null, so callers can pass it straight
        // to a query.
        if (user == null) {
            return ids;
        }
        if (!TextUtils.isEmpty(user.getObjectId())) {
            ids.add(user.getObjectId());
        }
        // Skips the device id when it equals the objectId, so a user whose two ids match gets a
        // single entry.
        if (!TextUtils.isEmpty(user.getBindImei()) && !ids.contains(user.getBindImei())) {
            ids.add(user.getBindImei());
        }
        return ids;
    }
}
