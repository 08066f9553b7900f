/*
 * Exercises the account screens against a Bmob data folder that is new for each test. It covers
 * the first-run consent flow and its limited drawing mode, registration with its input checks and
 * stored fields, password login, automatic login from a remembered account, QQ login, and refused
 * logins. The helpers click a view and drain the main looper so that callbacks and started
 * activities are in place before the assertions. storedUser and users write and read user rows
 * through the same Bmob API the app uses. Each test starts with no logged-in user in
 * ApplicationLL, and several assert useCounts values that rise by one with each login.
 */
package company.szkj.usersystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.vellatec.platform.common.WebActivity;

import company.szkj.quickdraw.AppStartActivity;
import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.MainActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.draw.normal.FragmentDrawTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The logged-in user is kept in the ApplicationLL singleton, which outlives a single test,
        // so it is cleared after the Bmob folder is reset.
        TestSupport.freshBmob(tmp.newFolder("bmob"));
        ApplicationLL.instance.setLoginUser(null);
    }

    // ------------------------------------------------------------------ helpers

    private static void click(Activity a, int id) {
        // Idling after the click runs whatever the handler posted, such as dialogs, toasts or Bmob
        // callbacks, before the test looks.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts without checking, so the id must belong to an EditText; nothing is idled, because the
     * tests act only on a later submit click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no AlertDialog has been shown at all.
     */
    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** A user stored in Bmob's replacement, then logged out. */
    private static void storedUser(String name, String pwd) {
        LoginUser u = new LoginUser();
        u.setUsername(name);
        u.setPassword(pwd);
        // The callback ignores any error, so a failed signup would only show later as a missing
        // row.
        u.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser r, BmobException e) {
            }
        });
        // The idle lets the queued signup finish; the logout after it leaves the row stored with
        // no current Bmob user, so every test using it begins logged out.
        ShadowLooper.idleMainLooper();
        BmobUser.logOut();
    }

    /**
     * Finds the rows whose key equals value. The listener fills the list only while the looper is
     * idled, so the list is complete only after the idle below.
     */
    private static List<LoginUser> users(String key, Object value) {
        final List<LoginUser> out = new ArrayList<>();
        BmobQuery<LoginUser> q = new BmobQuery<>();
        q.addWhereEqualTo(key, value);
        q.findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> list, BmobException e) {
                out.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return out;
    }

    /**
     * Returns null when the activity started nothing, which lets tests assert that no screen
     * followed.
     */
    private static String next(Activity a) {
        Intent i = TestSupport.nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    // ------------------------------------------------------------------ 1 consent

    @Test
    public void consentLinksOpenPagesAndDisagreeLeadsToTheLimitedBoardAndBack() throws Exception {
        // Each of the consent screen's two links starts a WebActivity, titled for the privacy
        // policy and for the registration agreement.
        USFirstAlertActivity consent = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        click(consent, R.id.tvFirstAgreeYSZC);
        Intent web = TestSupport.nextStarted(consent);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));
        click(consent, R.id.tvFirstAgreeZCXY);
        assertEquals("注册协议", TestSupport.nextStarted(consent).getStringExtra("title"));

        // disagree: the dialog offers the limited mode
        click(consent, R.id.tvFirstAgreeCancel);
        // The disagree dialog is the newest one. Its left button chooses limited mode, which
        // starts USNotAgreeSimpleActivity and finishes the consent screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvNotAgreeLeft).performClick();
        Intent simple = TestSupport.nextStarted(consent);
        assertEquals(USNotAgreeSimpleActivity.class.getName(), simple.getComponent().getClassName());
        assertTrue(consent.isFinishing());

        // the simple board, without save
        USNotAgreeSimpleActivity limited = TestSupport.launch(simple);
        // The limited screen hosts FragmentDrawTools in the platform container, with its save
        // button set to GONE.
        Fragment board = limited.getSupportFragmentManager().findFragmentById(com.vellatec.platform.R.id.container);
        assertTrue(board instanceof FragmentDrawTools);
        assertEquals(View.GONE, board.getView().findViewById(R.id.btn_save).getVisibility());

        // "use all" goes back to consent, which asks again
        click(limited, R.id.btnUseAll);
        // Coming back, the consent screen starts nothing and stays open, waiting for the user to
        // choose again.
        USFirstAlertActivity again = TestSupport.launch(TestSupport.nextStarted(limited));
        assertNull(next(again));
        assertFalse(again.isFinishing());

        // disagree, then agree in the dialog: on to the splash (remembering it is StartTest's)
        click(again, R.id.tvFirstAgreeCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNotAgreeRight).performClick();
        assertEquals(AppStartActivity.class.getName(), next(again));
    }

    // ------------------------------------------------------------------ 2 register

    @Test
    public void registerSignsUpWithSafeCodeAndRandomNickname() {
        // Clicking tvUserRegister before submitting is what satisfies the agreement check; the
        // refusal test below shows that submitting without it only raises an alert.
        USRegisterActivity reg = Robolectric.buildActivity(USRegisterActivity.class).setup().get();
        type(reg, R.id.etAccount, "painter01");
        type(reg, R.id.etPassword, "abc123");
        type(reg, R.id.etPasswordAgain, "abc123");
        click(reg, R.id.tvUserRegister);
        click(reg, R.id.btnSubmit);
        assertEquals("注册成功，快去登录体验吧！", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());

        // get(0) relies on the signup having stored exactly this row.
        LoginUser stored = users("username", "painter01").get(0);
        // reversed password with a random char after the third, wrapped in two more
        String code = stored.getSafeCode();
        // For password abc123 the nine characters are: one outer char, 321, one random char, cba,
        // one outer char; that is, the reversed password 321cba with a char after its third and
        // one more at each end.
        assertEquals(9, code.length());
        assertEquals("321", code.substring(1, 4));
        assertEquals("cba", code.substring(5, 8));
        assertFalse(stored.nickName.isEmpty());

        // another user's reward lands on this row without logging in as its owner
        LoginUser me = TestSupport.login("rewarder", false);
        // passToNormal is given the stored user's objectId rather than the current user's, so the
        // reward lands on painter01's row while rewarder stays logged in.
        UserSystemUtils.passToNormal(stored.getObjectId(), reg, null);
        ShadowLooper.idleMainLooper();
        assertEquals(me.getObjectId(), BmobUser.getCurrentUser(LoginUser.class).getObjectId());
        // The reward is exactly 30 points on that row, because the float delta is 0.
        assertEquals(30, users("username", "painter01").get(0).integral, 0);
    }

    @Test
    public void registerRefusesMissingAgreementShortInputMismatchAndTakenName() {
        // painter01 already exists, so the last attempt, valid in every other way, fails as a
        // taken name.
        storedUser("painter01", "abc123");
        USRegisterActivity reg = Robolectric.buildActivity(USRegisterActivity.class).setup().get();
        type(reg, R.id.etAccount, "painter01");
        type(reg, R.id.etPassword, "abc123");
        type(reg, R.id.etPasswordAgain, "abc123");
        // With the agreement unticked, submit only shows an alert; no input check runs.
        click(reg, R.id.btnSubmit);
        assertEquals("请先勾选同意隐私政策和用户协议!", alertMessage());

        click(reg, R.id.tvUserRegister);
        // Each check blocks submit in turn: an account shorter than 6, then a password shorter
        // than 6, then passwords that differ. Each gives its own toast, and the earlier field is
        // corrected before the next check is tested.
        type(reg, R.id.etAccount, "paint");
        click(reg, R.id.btnSubmit);
        assertEquals("账号至少6位!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etAccount, "painter01");
        type(reg, R.id.etPassword, "abc12");
        click(reg, R.id.btnSubmit);
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPassword, "abc124");
        click(reg, R.id.btnSubmit);
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.etPassword, "abc123");
        click(reg, R.id.btnSubmit);
        // The signup error becomes a generic taken-name toast. The screen stays open and there is
        // still exactly one painter01 row.
        assertEquals("注册失败,账号有可能被占用！", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertEquals(1, users("username", "painter01").size());
    }

    // ------------------------------------------------------------------ 3 login

    @Test
    public void loginUpdatesTheUserRemembersTheAccountAndAutoLogsIn() throws Exception {
        storedUser("painter01", "abc123");
        USLoginActivity login = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        // From the login screen, the register link opens USRegisterActivity and the agreement text
        // opens a WebActivity.
        click(login, R.id.tvRegisterNew);
        assertEquals(USRegisterActivity.class.getName(), next(login));
        click(login, R.id.tvUserRegisterYSWord);
        assertEquals(WebActivity.class.getName(), next(login));

        type(login, R.id.etAccount, "painter01");
        type(login, R.id.etPassword, "abc123");
        // As in registration, tvUserLogin must be clicked before submit; without it the refusal
        // test gets only an alert.
        click(login, R.id.tvUserLogin);
        click(login, R.id.btnSubmit);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        LoginUser user = ApplicationLL.instance.getLoginUser();
        assertEquals("painter01", user.getUsername());
        LoginUser stored = users("username", "painter01").get(0);
        // A successful login updates the stored row: useCounts goes from 0 to 1, currentVersion is
        // filled in and mobileName holds a value containing an underscore.
        assertEquals(1, stored.useCounts);
        assertFalse(stored.currentVersion.isEmpty());
        assertTrue(stored.mobileName.contains("_"));

        // the main screen logs the remembered account in as it starts
        ApplicationLL.instance.setLoginUser(null);
        // With ApplicationLL cleared and installBuildCertificate called, MainActivity's start logs
        // the remembered account in again, raising useCounts to 2.
        TestSupport.installBuildCertificate();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ApplicationLL.instance.getLoginUser().useCounts);

        // the login screen fills the remembered account in and logs in by itself
        ApplicationLL.instance.setLoginUser(null);
        // A new login screen fills in the remembered account, logs in and finishes by itself,
        // raising the stored useCounts to 3.
        USLoginActivity again = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("painter01", ((EditText) again.findViewById(R.id.etAccount)).getText().toString());
        assertTrue(again.isFinishing());
        assertEquals(3, users("username", "painter01").get(0).useCounts);
    }

    @Test
    public void qqLoginSignsUpFirstAndLogsInWhenTheNameExists() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // the QQ button ignores a double tap
        USLoginActivity login = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        // As in password login, tvUserLogin is clicked before the QQ button; in the refusal test a
        // QQ tap without it logs nobody in.
        click(login, R.id.tvUserLogin);
        click(login, R.id.btnSubmitQQ);
        LoginUser user = ApplicationLL.instance.getLoginUser();
        // The first QQ login signs up a new user whose nickname starts with the QQ-user prefix,
        // with an empty head image URL and one use, and then closes the screen.
        assertTrue(user.nickName.startsWith("QQ用户"));
        assertEquals("", user.headImageUrl);
        assertEquals(1, user.useCounts);
        assertTrue(login.isFinishing());

        // Logging out of Bmob, clearing ApplicationLL and wiping the kh_draw preferences leaves
        // nothing of the first login except its stored row.
        BmobUser.logOut();
        ApplicationLL.instance.setLoginUser(null);
        // a new device: nothing remembered
        RuntimeEnvironment.getApplication().getSharedPreferences("kh_draw", 0).edit().clear().commit();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        USLoginActivity second = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        click(second, R.id.tvUserLogin);
        click(second, R.id.btnSubmitQQ);
        // The second QQ login finds the existing name and logs into the same row instead of
        // signing up again, so only one row carries that nickname.
        assertEquals(user.getObjectId(), ApplicationLL.instance.getLoginUser().getObjectId());
        assertEquals(1, users("nickName", user.nickName).size());
    }

    @Test
    public void loginRefusesMissingAgreementShortInputAndWrongPassword() {
        storedUser("painter01", "abc123");
        USLoginActivity login = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        type(login, R.id.etAccount, "painter01");
        type(login, R.id.etPassword, "abc123");
        // With the agreement unticked, neither the password submit nor the QQ button logs anyone
        // in.
        click(login, R.id.btnSubmit);
        assertEquals("请先勾选同意隐私政策和用户协议!", alertMessage());
        click(login, R.id.btnSubmitQQ);
        assertNull(ApplicationLL.instance.getLoginUser());

        click(login, R.id.tvUserLogin);
        // The length checks come before any Bmob call, in the same order and with the same toasts
        // as in registration.
        type(login, R.id.etAccount, "paint");
        click(login, R.id.btnSubmit);
        assertEquals("账号至少6位!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etAccount, "painter01");
        type(login, R.id.etPassword, "abc");
        click(login, R.id.btnSubmit);
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "abc999");
        click(login, R.id.btnSubmit);
        // A wrong password for an existing account gives a toast, leaves no user and keeps the
        // screen open; only the close icon finishes it.
        assertEquals("登录失败，请检查账号密码是否正确！", ShadowToast.getTextOfLatestToast());
        assertNull(ApplicationLL.instance.getLoginUser());
        assertFalse(login.isFinishing());
        click(login, R.id.ivClose);
        assertTrue(login.isFinishing());
    }
}
