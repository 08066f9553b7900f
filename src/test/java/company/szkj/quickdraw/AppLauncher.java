package company.szkj.quickdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as Android would (not a test: surefire's includes skip it).
 * Robolectric creates the manifest's Application (ApplicationLL); this class does the installer's and the
 * launcher's part: it mounts the external storage, gives the package a signing certificate made for this build (src/test/resources/build-cert.der),
 * launches the LAUNCHER activity, then each activity the app opens by itself, prints each screen's visible
 * texts and writes target/start-N-Name.png. It taps nothing.
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Mounted before any screen starts, so code that checks the storage state finds it
        // mounted, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (InputStream in = AppLauncher.class.getResourceAsStream("/build-cert.der")) {
            // Set before the first launch, so every screen opened below sees this certificate as
            // the package's signature.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(in.readAllBytes())};
        }
        // Null when the manifest has no LAUNCHER activity; the loop then never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most 10 screens, so an app that keeps opening activities cannot loop forever; a null
        // intent ends it sooner.
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            // Runs work posted to the main looper during start-up, so the screen is dumped as it
            // stands after it.
            ShadowLooper.idleMainLooper();
            Activity activity = c.get();
            System.out.println("\n== screen " + n + ": " + cls.getName());
            View root = activity.getWindow().getDecorView();
            dump(root);
            // An unlaid-out root is 0 wide or high, which createBitmap rejects; max(1, …) gives a
            // 1x1 image instead.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/start-" + n + "-" + cls.getSimpleName() + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getPath());
            // A screen that finished itself is still captured, and what it started is still
            // followed.
            if (activity.isFinishing()) {
                System.out.println(cls.getSimpleName() + " closed itself");
            }
            // Takes the next activity the app started since the last call; null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("\nno further screen opens by itself.");
    }

    private static void dump(View v) {
        // A hidden or fully off-screen view is skipped together with its whole subtree, so only
        // what a user could see is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
