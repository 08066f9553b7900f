/*
 * Decides at startup whether to show the agreement screen, and records consent before handing over
 * to AppStartActivity. Two preference keys drive it. IS_FIRST_SHOW is cleared on agreement.
 * IS_CAN_SHOW is a saved day of the month that suppresses the screen on a matching day. Declining
 * through the dialog's left choice leads to USNotAgreeSimpleActivity instead.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.AppStartActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.dialog.USNotAgreeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class USFirstAlertActivity extends ABaseActivity {
    public static final String IS_CAN_SHOW = "isCanShow";
    public static final String IS_FIRST_SHOW = "isFirstShow";
    private boolean isFirstShow = true;
    @ViewInject(R.id.llAlertView)
    public LinearLayout llAlertView;

    @ViewInject(R.id.llAgreeView)
    public LinearLayout llAgreeView;
    @ViewInject(R.id.tvFirstAgree)
    public Button tvFirstAgree;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.app_first_open_alert);

        // Without preferences the screen is skipped and the app starts directly.
        if (spUtils == null) {
            goActivity(AppStartActivity.class);
            finish();
        } else {
            int time = getTime();
            int oldTime = spUtils.getInt(IS_CAN_SHOW, 0);

            LogUtil.e("FirstAlert", "time" + time + ";oldTime" + oldTime);

            isFirstShow = spUtils.getBoolean(IS_FIRST_SHOW, true);
            // The screen is skipped when consent was given, or when the saved day is non-zero and
            // equals today's. Only the day of month is compared, so a saved 5 matches the 5th of
            // any month.
            if (oldTime != 0 && time == oldTime) {
                if (isFirstShow) {
                    isFirstShow = false;
                }
            }

            if (!isFirstShow) {
                goActivity(AppStartActivity.class);
                finish();
            }
        }
    }

    /**
     * Returns today's day of month, 1 to 31, or 0 if formatting or parsing fails; 0 is also the
     * saved default, which the check above treats as no saved day.
     */
    private int getTime() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd");
            return Integer.parseInt(format.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @OnClick({R.id.tvFirstAgreeYSZC, R.id.tvFirstAgreeZCXY,
            R.id.tvFirstAgreeCancel, R.id.tvFirstAgree})
    private void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tvFirstAgreeCancel:
                USNotAgreeDialog.Ins().showDialog(mActivity, new USNotAgreeDialog.OnSelectedListener() {
                    @Override
                    public void onSelectRight() {
                        // The dialog's right choice counts as agreement.
                        agreeToStart();
                    }

                    @Override
                    public void onSelectLeft() {
                        goActivity(USNotAgreeSimpleActivity.class);
                        finish();
                    }
                });
                break;
            case R.id.tvFirstAgree:
                agreeToStart();
                break;
            case R.id.tvFirstAgreeYSZC:
                pageJumpUtils.jumpToH5Web("http://www.app-site.example/AppHtml/khhbAppYscl.html", "隐私政策");
                break;
            case R.id.tvFirstAgreeZCXY:
                pageJumpUtils.jumpToH5Web("http://www.app-site.example/AppHtml/khhbAppYhzcxy.html", "注册协议");
                break;
        }
    }

    /**
     * Keeps consent unset but saves today's day, so a relaunch on the same day skips the screen.
     */
    private void notAgreeThis() {
        spUtils.putBoolean(IS_FIRST_SHOW, true);
        spUtils.putInt(IS_CAN_SHOW, getTime());
        goActivity(AppStartActivity.class);
        finish();
    }

    public void agreeToStart() {
        spUtils.putBoolean(IS_FIRST_SHOW, false);
        goActivity(AppStartActivity.class);
        finish();
    }
}
