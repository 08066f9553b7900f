/*
 * Looks up the installed app's version name from the package manager.
 */
package company.szkj.quickdraw.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息工具
 */
public class PkgUtil {

    /**
     * 当前安装的版本名，取不到时返回空串
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing version name is returned as an empty string, and so is a failed lookup, so
            // callers never get null.
            return packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
