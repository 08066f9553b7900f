/*
 * Compares the version code in the remote config with the installed one and, when it is higher,
 * opens a dialog offering the download url. Update flag 1 shows a dialog that stays open after a
 * click; flag 2 shows a dismissable dialog with confirm and later buttons. Any other flag, missing
 * config, an empty url or an equal or newer installed build shows nothing.
 */
package company.szkj.quickdraw.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.entity.ConfigInfo;

/**
 * 版本更新提示：云端配置的最新版本号大于当前安装的版本时提示下载
 */
public class AppUpdateDialog {

    /**
     * updateFlag 1 直接更新(不可关闭)，2 提醒更新
     */
    public static void checkThisAppVersion(final Activity activity) {
        final ConfigInfo configInfo = ApplicationLL.instance.configInfo;
        if (configInfo == null || TextUtils.isEmpty(configInfo.versionNewestUrl)) {
            return;
        }
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Example: remote 12 against installed 12 returns early, while 13 against 12 with flag 2
        // shows the reminder.
        if (configInfo.versionCodeNewest <= versionCode || (configInfo.updateFlag != 1 && configInfo.updateFlag != 2)) {
            return;
        }
        // A null update note becomes an empty string, so the text never contains the word null.
        String message = "发现新版本 " + configInfo.version + "\n" + (configInfo.updateContent == null ? "" : configInfo.updateContent);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under the forced flag the dialog is never closed, so the user can only go to the
                // download.
                if (configInfo.updateFlag != 1) {
                    LDialog.closeLDialog();
                }
                // Only the confirm button opens the url; any other button, after flag 2 has closed
                // the dialog, does nothing more.
                if (v.getId() == com.vellatec.platform.R.id.okView) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configInfo.versionNewestUrl)));
                }
            }
        };
        if (configInfo.updateFlag == 1) {
            LDialog.openMessageDialogNotDismiss(message, onClickListener, activity);
        } else {
            LDialog.openMessageDialog("立即更新", "以后再说", "版本更新", message, onClickListener, activity);
        }
    }
}
