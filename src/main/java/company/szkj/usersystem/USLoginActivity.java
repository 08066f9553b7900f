/*
 * Signs a user in by one of two routes: the account and password form, or QQ authorization. The QQ
 * route turns the QQ open id into a username and pairs it with one fixed password, then registers
 * that account and logs it in. Both routes need the privacy-agreement box to be ticked and both
 * end in login(). On success, login() saves the credentials, updates the user record with use
 * count, channel, version and device, stores the user on ApplicationLL and closes the page. The
 * auto-login flag and the saved credentials are kept in preferences, and opening the page can log
 * in at once.
 */
package company.szkj.usersystem;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.utils.OnClickUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.DevicesUtil;
import company.szkj.quickdraw.common.PkgUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class USLoginActivity extends ABaseActivity {

    @ViewInject(R.id.etAccount)
    public EditText etAccount;

    @ViewInject(R.id.etPassword)
    public EditText etPassword;

    @ViewInject(R.id.tvAutoLogin)
    public TextView tvAutoLogin;

    @ViewInject(R.id.tvUserLogin)
    public TextView tvUserLogin;

    /**
     * Longest saved account that is copied back into the form; for example, a saved 20-character
     * account leaves the fields empty but is still used for auto-login.
     */
    public static final int ACCOUNT_MAX_LENGTH = 18;

    /**
     * Passed to Tencent.createInstance every time the QQ button is pressed.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * One shared password used for every account made from a QQ open id, both when registering it
     * and when logging it in.
     */
    private final String QQ_AUTH_REGISTER_PASSWORD = "YOUR_QQ_AUTH_PASSWORD";

    /**
     * Replaced with a new instance on each QQ button press; loginQQ and getQQInfo both read it, so
     * it must be set before they run.
     */
    private Tencent mTencent;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_login);

        // Restores the auto-login state and saved credentials; with spUtils null, nothing is
        // restored and no auto-login happens.
        if (spUtils != null) {
            // Defaults to true when the key was never stored.
            isAutoLogin = spUtils.getBoolean("is_auto_login",true);
            refreshAutoLogin();
            String account = spUtils.getString("login_account");
            // Needs both a saved account and a saved password before it fills the form or logs in.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(spUtils.getString("login_password"))) {
                if (account.length() <= ACCOUNT_MAX_LENGTH) {
                    etAccount.setText(account);
                    etPassword.setText(spUtils.getString("login_password"));
                }
                // Runs even when the account was too long to show, so the user may see a login
                // start with empty fields.
                if (isAutoLogin) {
                    login(account,spUtils.getString("login_password"));
                }
            }
        }
    }

    @OnClick({R.id.btnSubmit, R.id.ivClose, R.id.tvRegisterNew,R.id.tvAutoLogin,R.id.btnSubmitQQ,
            R.id.tvUserLogin,R.id.tvUserRegisterWord,R.id.tvUserRegisterYSWord})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // isAgree starts false for every new instance of this page, so the box must be
                // ticked again each time.
                if (!isAgree) {
                    AlertUtil.showDialogAlert(mActivity,"请先勾选同意隐私政策和用户协议!");
                    return;
                }
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                // The empty check runs on the untrimmed text; an input of "   " passes here, trims
                // to "" and then fails the length check with the 6-character message.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    AlertUtil.showLong(mActivity, "账号密码不能为空噢!");
                    return;
                }
                String accountStr = account.trim();
                String passwordStr = password.trim();

                if (accountStr.length() < 6) {
                    AlertUtil.showLong(mActivity, "账号至少6位!");
                    return;
                }
                if (passwordStr.length() < 6) {
                    AlertUtil.showLong(mActivity, "密码至少6位!");
                    return;
                }

                // Passes the trimmed values, so spaces around the input are never sent or saved.
                login(accountStr, passwordStr);
                break;
            case R.id.btnSubmitQQ:
                // Returns before the agreement check when isTooFast reports true.
                if (OnClickUtil.isTooFast()) {
                    return;
                }
                if (!isAgree) {
                    AlertUtil.showDialogAlert(mActivity,"请先勾选同意隐私政策和用户协议!");
                    return;
                }
                // A new Tencent instance is made on every press; when its session is already
                // valid, nothing further happens on this click.
                mTencent = Tencent.createInstance(QQ_APP_ID, this);
                if (!mTencent.isSessionValid()) {
                    loginQQ();
                }
                break;
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvAutoLogin:
                // Toggles the flag, redraws the box and stores the new value at once.
                isAutoLogin = !isAutoLogin;
                refreshAutoLogin();
                if (spUtils != null) {
                    spUtils.putBoolean("is_auto_login",isAutoLogin);
                }
                break;
            case R.id.tvRegisterNew:
                goActivity(USRegisterActivity.class);
                break;
            case R.id.tvUserLogin:
                // The agreement state is kept only in memory and never written to preferences.
                isAgree = !isAgree;
                if (isAgree) {
                    tvUserLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1),null,null,null);
                }else {
                    tvUserLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0),null,null,null);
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
     * Starts true but is overwritten from preferences in addViewIntoContent.
     */
    private boolean isAutoLogin = true;

    /**
     * Shows us_check_box1 when auto-login is on and us_check_box0 when it is off.
     */
    private void refreshAutoLogin(){
        if(isAutoLogin){
            tvAutoLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1),null,null,null);
        }else{
            tvAutoLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0),null,null,null);
        }
    }

    boolean isAgree = false;

    /**
     * Shows a loading dialog and calls login on a LoginUser built from the arguments. On failure,
     * it closes the dialog and shows an error. On success, it saves the credentials and updates
     * the current user before closing the page. The arguments are copied into final locals so the
     * callback can reach them.
     */
    private void login(String account, String password) {
        final String username = account;
        final String passw = password;
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(com.vellatec.platform.R.string.login_loading));
        LoginUser loginUser = new LoginUser();
        loginUser.setUsername(account);
        loginUser.setPassword(password);
        loginUser.login(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser bmobUser, BmobException e) {
                if (e == null) {
                    // Credentials are saved only after a successful login, so a wrong password
                    // never replaces the saved ones.
                    if (spUtils != null) {
                        spUtils.putString("login_account", username);
                        spUtils.putString("login_password", passw);
                    }
                    final LoginUser user = LoginUser.getCurrentUser(LoginUser.class);
                    // The count rises by one on each successful login before the record is sent
                    // back by update().
                    user.useCounts += 1;
                    user.downloadChannel = "kh_m192_tx";
                    user.currentVersion = PkgUtil.getAppVersionName(mActivity);
                    user.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            LProgressLoadingDialog.closeDialog();
                            DevicesUtil.closeSoftKeyBoard(mActivity);
                            ApplicationLL.instance.setLoginUser(user);
                            // Auto-login is switched on after every successful login, even if the
                            // user had turned it off.
                            spUtils.putBoolean("is_auto_login",true);
                            finish();
                            AlertUtil.showLong(mActivity, "登录成功");
                        }
                    });
                } else {
                    LProgressLoadingDialog.closeDialog();
                    AlertUtil.showLong(mActivity, "登录失败，请检查账号密码是否正确！");
                }
            }
        });
    }

    /**
     * Held as a field because onActivityResult must hand the same listener back to the Tencent
     * SDK.
     */
    private IUiListener listener;

    /**
     * Builds the listener that receives the QQ authorization result and then starts authorization
     * with the "all" scope.
     */
    private void loginQQ() {
        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtil.e("USLoginActivity", "登录成功");

                // The token and open id are set on mTencent before getQQInfo, because getQQInfo
                // builds its QQToken from mTencent.
                JSONObject jsonObject = (JSONObject) o;
                try {
                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    String openid = jsonObject.getString("openid");
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openid);
                    getQQInfo();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(UiError uiError) {
                // Only logs the error; the user sees no message when authorization fails.
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorDetail);
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorMessage);
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorCode);
            }

            @Override
            public void onCancel() {
                LogUtil.e("USLoginActivity", "登录取消");

            }

            @Override
            public void onWarning(int i) {
            }
        };
        mTencent.login(this, "all", listener);
    }

    /**
     * Requests the QQ profile with the current token. It takes the avatar URL and nickname from
     * the reply and the open id from mTencent, then logs out of QQ. It then registers or logs in
     * through signUp with the shared password.
     */
    private void getQQInfo() {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    LogUtil.e("USLoginActivity", "个人信息：" + o.toString());
                    String faceImgUrl = ((JSONObject) o).getString("figureurl_qq");
                    String nickName = ((JSONObject) o).getString("nickname");
                    // The open id becomes the username of the app account.
                    String userAccount = mTencent.getOpenId();
                    mTencent.logout(mActivity);
                    signUp(userAccount,QQ_AUTH_REGISTER_PASSWORD,nickName,faceImgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
               AlertUtil.showLong(mActivity, "授权登录失败，请稍后再试！");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {
            }
        });
    }

    /**
     * Registers an account with a safe code derived from the password, plus the QQ nickname and
     * avatar. Either a new account or the error code below leads to login() with the same username
     * and password. This is how a returning QQ user, whose account already exists, gets logged in.
     */
    private void signUp(String username, String passw, String nickName, String imgUrl) {
        // Derived from the password by UserSystemUtils and stored with the account.
        String safeCode = new UserSystemUtils().getSafeCodeString(passw);
        LoginUser loginUser = new LoginUser();
        loginUser.setUsername(username);
        loginUser.setPassword(passw);
        loginUser.setSafeCode(safeCode);
        loginUser.setNickName(nickName);
        loginUser.setHeadImageUrl(imgUrl);

        loginUser.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser loginUser, cn.bmob.v3.exception.BmobException e) {
                if (e == null) {
                    if (spUtils != null) {
                        // Auto-login is set on before logging in, and login() sets it again on
                        // success.
                        spUtils.putBoolean("is_auto_login",true);
                    }
                    login(username,passw);
                    LogUtil.e("USLoginActivity", "注册成功，快去登录体验吧！");
                } else if (e.getErrorCode() == 202){
                    // 账号已存在，直接登录
                    if (spUtils != null) {
                        spUtils.putBoolean("is_auto_login",true);
                    }
                    login(username,passw);
                }else{
                    // Any other sign-up error ends the QQ flow here with a message, and login() is
                    // not called.
                    AlertUtil.showLong(mActivity, "授权登录失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * Forwards every activity result to the Tencent SDK with the listener kept by loginQQ. It also
     * calls handleResultData when the request and result codes match the pair below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, listener);
            }
        }
    }
}
