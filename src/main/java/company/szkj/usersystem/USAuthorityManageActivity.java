/*
 * Shows the app permission screen. Both buttons open the system's app details settings page for
 * this package, where the user can change the app's permissions.
 */
package company.szkj.usersystem;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class USAuthorityManageActivity extends ABaseActivity {
    @ViewInject(R.id.goSetCamera)
    public TextView goSetCamera;

    @ViewInject(R.id.goSetWrite)
    public TextView goSetWrite;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_authority_manage);
        initHeaderView();
        enableBack();
        setTitle("应用授权管理");
    }

    @OnClick({R.id.goSetCamera, R.id.goSetWrite})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.goSetCamera:
            case R.id.goSetWrite:
                openApplicationSettings(123);
                break;
        }
    }

    /**
     * Starts the app details page for this package with the given request code and returns true.
     * Any Throwable during launch, such as no activity handling the intent, is swallowed and gives
     * false. The click handler ignores the result.
     */
    public boolean openApplicationSettings(int code) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mActivity.startActivityForResult(intent, code);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
