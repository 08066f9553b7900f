/*
 * Registers a new account with the account and password form. It checks that the agreement box is
 * ticked, that both fields are filled, that each is at least 6 characters after trimming and that
 * the two passwords match. It then signs up through LoginUser with a safe code and a random
 * nickname. Success only closes the page with a hint to log in; it does not log the user in.
 */
package company.szkj.usersystem;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.DevicesUtil;
import company.szkj.quickdraw.common.NameData;

/**
 * 注册页面
 */
public class USRegisterActivity extends ABaseActivity {

    @ViewInject(R.id.etAccount)
    public EditText etAccount;

    @ViewInject(R.id.etPassword)
    public EditText etPassword;

    @ViewInject(R.id.etPasswordAgain)
    public EditText etPasswordAgain;

    @ViewInject(R.id.tvUserRegister)
    public TextView tvUserRegister;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_register);
    }
    /**
     * Starts false for each new instance and is changed only by tapping tvUserRegister.
     */
    boolean isAgree = false;

    @OnClick({R.id.btnSubmit, R.id.ivClose,R.id.tvUserRegister,R.id.tvUserRegisterWord,R.id.tvUserRegisterYSWord})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (!isAgree) {
                    AlertUtil.showDialogAlert(mActivity,"请先勾选同意隐私政策和用户协议!");
                    return;
                }
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                String password_again = etPasswordAgain.getText().toString();
                // The confirmation field is not checked for emptiness here; an empty confirmation
                // fails the equality check further down instead.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    AlertUtil.showLong(mActivity, "账号密码不能为空噢!");
                    return;
                }
                String accountStr = account.trim();
                String passwordStr = password.trim();
                String passwordAgainStr = password_again.trim();
                // Lengths are measured after trimming, so "  abc  " counts as 3 characters and is
                // rejected.
                if (accountStr.length() < 6) {
                    AlertUtil.showLong(mActivity, "账号至少6位!");
                    return;
                }
                if (passwordStr.length() < 6) {
                    AlertUtil.showLong(mActivity, "密码至少6位!");
                    return;
                }
                // Compares the trimmed values, so "abcdef " and "abcdef" count as the same
                // password.
                if (!passwordStr.equals(passwordAgainStr)) {
                    AlertUtil.showLong(mActivity, "两次输入的密码不一致!");
                    return;
                }
                signUp(accountStr, passwordStr);
                break;
            case R.id.ivClose:
                finish();
                break;

            case R.id.tvUserRegister:
                isAgree = !isAgree;
                if (isAgree) {
                    tvUserRegister.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1),null,null,null);
                }else {
                    tvUserRegister.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0),null,null,null);
                }
                break;
            case R.id.tvUserRegisterWord:
                pageJumpUtils.jumpToH5Web("http://www.company.example/AppHtml/khhbAppYhzcxy.html","用户协议");
                break;
            case R.id.tvUserRegisterYSWord:
                pageJumpUtils.jumpToH5Web("http://www.company.example/AppHtml/khhbAppYscl.html","隐私协议");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog and creates a LoginUser with the username, password and a safe code
     * derived from the password. A random nickname from NameData fills the nickname when it is
     * empty. The callback closes the dialog and the keyboard whatever the result, then either
     * closes the page or reports the failure.
     */
    private void signUp(String username, String passw) {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(com.vellatec.platform.R.string.register_loading));
        String safeCode = new UserSystemUtils().getSafeCodeString(passw);
        LoginUser loginUser = new LoginUser();
        loginUser.setUsername(username);
        loginUser.setPassword(passw);
        loginUser.setSafeCode(safeCode);
        if (TextUtils.isEmpty(loginUser.nickName)) {
            loginUser.nickName = NameData.getInstance().getRandomName();
        }

        loginUser.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser loginUser, cn.bmob.v3.exception.BmobException e) {
                // Runs before the result is checked, so the dialog and keyboard close on success
                // and on failure.
                LProgressLoadingDialog.closeDialog();
                DevicesUtil.closeSoftKeyBoard(mActivity);
                if (e == null) {
                    AlertUtil.showLong(mActivity, "注册成功，快去登录体验吧！");
                    finish();
                } else {
                    // Every sign-up error shows this same message, whatever its error code.
                    AlertUtil.showLong(mActivity, "注册失败,账号有可能被占用！");
                }
            }
        });
    }
}
