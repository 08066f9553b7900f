/*
 * Shows the settings page with the version name and links to feedback, agreements, app rating,
 * account management and permission management. The account-delete and logout rows are hidden when
 * ApplicationLL has no logged-in user. Logging out asks for confirmation first. Withdrawing
 * consent resets two first-run preference values, starts AppStartActivity and asks AppManager to
 * finish all activities.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.vellatec.platform.utils.AppInstallationUtil;
import com.vellatec.platform.utils.AppManager;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.AppStartActivity;
import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;

public class USSettingActivity extends ABaseActivity {

    @ViewInject(R.id.llAccountDelete)
    public LinearLayout llAccountDelete;

    @ViewInject(R.id.llLoginOut)
    public LinearLayout llLoginOut;

    @ViewInject(R.id.llSetting4)
    public LinearLayout llSetting4;

    @ViewInject(R.id.tvVersionName)
    public TextView tvVersionName;


    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_setting);
        // Builds the header before enableBack and setTitle, which set up that header.
        initHeaderView();
        enableBack();
        setTitle("设置");
        tvVersionName.setText("版本号:" + AppUtils.getAppInfo(mActivity).getVersionName());
        // With no logged-in user, both account rows are hidden, so their buttons are not shown.
        if (ApplicationLL.instance.getLoginUser() == null) {
            llAccountDelete.setVisibility(View.GONE);
            llLoginOut.setVisibility(View.GONE);
        }

        // Hidden in every case, whatever the login state.
        llSetting4.setVisibility(View.GONE);

        // This row gets a plain click listener instead of being listed in the @OnClick ids below.
        findViewById(R.id.llCompanyICP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageJumpUtils.jumpToH5Web("https://beian.miit.gov.cn","ICP/IP地址/域名信息备案管理系统");
            }
        });
    }

    @OnClick({R.id.tvSetting1, R.id.tvSetting2, R.id.tvSetting3, R.id.tvSetting4, R.id.tvAccountOut,
                R.id.tvLoginExit,R.id.appAgreeList,R.id.notAgreeNow})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSetting1:
                goActivity(USFeedBackActivity.class);
                break;
            case R.id.tvSetting2:
                pageJumpUtils.jumpToH5Web("http://www.company.example/AppHtml/khhbAppYscl.html","隐私协议");
                break;
            case R.id.tvSetting3:
                pageJumpUtils.jumpToH5Web("http://www.company.example/AppHtml/khhbAppYhzcxy.html","用户注册协议");
                break;
            case R.id.tvSetting4:
                AppInstallationUtil.pingjiaMyApp(mActivity);
                break;
            case R.id.tvAccountOut:
                goActivity(USAccountManageActivity.class);
                break;
            case R.id.tvLoginExit:
                // Nothing changes unless the user confirms; on confirm, needLoginAgain runs before
                // this page closes.
                new XPopup.Builder(mActivity)
                    .asConfirm("温馨提示", "确定要退出当前的账号吗？",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    userSystemUtils.needLoginAgain(mActivity);
                                    finish();
                                }
                            })
                    .show();
                break;
            case R.id.appAgreeList:
                goActivity(USAuthorityManageActivity.class);
                break;
            case R.id.notAgreeNow:
                // The same listener handles both dialog buttons and tells them apart by view id;
                // each button closes the dialog first.
                LDialog.openMessageDialog("确认撤回", "取消", "撤回隐私政策授权",
                        "确认撤回隐私政策授权？撤回后您将无法体验App所有功能！",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.cancleView:
                                        LDialog.closeLDialog();
                                        break;
                                    case R.id.okView:
                                        LDialog.closeLDialog();
                                        // Stores isFirstShow as true and isCanShow as 0 before the
                                        // restart, so AppStartActivity reads the reset values.
                                        spUtils.putBoolean("isFirstShow", true);
                                        spUtils.putInt("isCanShow", 0);
                                        // AppStartActivity is started first, and then AppManager
                                        // is asked to finish all activities.
                                        goActivity(AppStartActivity.class);
                                        AppManager.getAppManager().finishAllActivity();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }, mActivity);
                break;
            default:
                break;
        }
    }
}
