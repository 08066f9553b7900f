package company.szkj.quickdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: Bmob's local replacement pointed at a fresh folder, the build's own signing
 * certificate given to the package as an installer does, and the next screen the app opened.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Points Bmob's replacement at a new empty folder and returns it; the device's external storage is
     * mounted, as on a phone, so the app's picture folders stay inside Robolectric's own.
     */
    public static File freshBmob(File folder) {
        // Set here because every test calls this first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A JVM-wide property: it stays on this folder until the next call.
        System.setProperty("bmob.dir", folder.getAbsolutePath());
        return folder;
    }

    /** Gives the package the certificate made for this build (never the maker's). */
    public static void installBuildCertificate() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // getResourceAsStream returns null when build-cert.der is missing from the test classpath,
        // and readAllBytes then throws a NullPointerException.
        try (InputStream in = TestSupport.class.getResourceAsStream("/build-cert.der")) {
            // Replaces whatever signatures the package had with exactly one certificate.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(in.readAllBytes())};
        }
    }

    /** The intent of the next activity that {@code from} started, or null. */
    public static Intent nextStarted(Activity from) {
        // Each call takes one intent off Robolectric's queue; the next call returns the one after
        // it, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity of an intent the app sent, as Android would, and runs its callbacks. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Unchecked: a caller that expects the wrong type gets a ClassCastException at its own
        // assignment.
        @SuppressWarnings("unchecked") T t = (T) activity;
        return t;
    }

    /**
     * Signs a new user up in Bmob's replacement and makes them the app's login user, as a login does.
     * A VIP state, where a test wants one, is the test's own call.
     */
    public static LoginUser login(String name, boolean vip) {
        return login(name, vip, false);
    }

    /** As {@link #login(String, boolean)}, for a user whose row is banned ({@code isForbid}) where a test asks. */
    public static LoginUser login(String name, boolean vip, boolean forbid) {
        LoginUser user = newUser(name, vip, forbid);
        // The app is given the user Bmob's replacement holds as current after the sign-up.
        LoginUser current = BmobUser.getCurrentUser(LoginUser.class);
        ApplicationLL.instance.setLoginUser(current);
        return current;
    }

    /** Stores a user (a name of 6 or more), VIP or banned as the test asks, then logs them in on the login screen. */
    public static LoginUser loginOnScreen(String name, boolean vip, boolean forbid) {
        newUser(name, vip, forbid);
        // Logged out first, so the login comes from the screen and not from the sign-up.
        BmobUser.logOut();
        USLoginActivity screen = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etAccount)).setText(name);
        ((EditText) screen.findViewById(R.id.etPassword)).setText("secret123");
        screen.findViewById(R.id.tvUserLogin).performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        return ApplicationLL.instance.getLoginUser();
    }

    private static LoginUser newUser(String name, boolean vip, boolean forbid) {
        LoginUser user = new LoginUser();
        user.setUsername(name);
        user.setPassword("secret123");
        user.nickName = name;
        user.isVip = vip;
        // A VIP gets 31 remaining days, anyone else 0.
        user.remainUseDay = vip ? 31 : 0;
        user.isForbid = forbid;
        // The callback does nothing; callers check the stored or current user instead.
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser result, BmobException e) {
            }
        });
        // Runs the posted sign-up work before the caller reads the current user.
        ShadowLooper.idleMainLooper();
        return user;
    }
}
