/*
 * Runs the app's start sequence under Robolectric: the consent screen, then the splash that loads
 * the config row, then the main screen. setUp points Bmob's replacement at a temporary folder,
 * writes a ConfigInfo table with one row and gives the package the build's certificate.
 * writeConfig rewrites that row with extra JSON fields appended, so a test changes the config
 * before it builds AppStartActivity. Each step takes the intent the previous activity started and
 * launches it through TestSupport.
 */
package company.szkj.quickdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import company.szkj.quickdraw.common.SystemConst;
import company.szkj.usersystem.USFirstAlertActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is the folder Bmob's replacement reads tables from, and ConfigInfo.json inside it holds
     * the single config row.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        writeConfig("");
        TestSupport.installBuildCertificate();
    }

    private void writeConfig(String more) throws Exception {
        try (FileWriter w = new FileWriter(new File(bmob, "ConfigInfo.json"))) {
            // more must start with a comma, as update does, because it is spliced in just before
            // the object's closing brace.
            w.write("[{\"objectId\":\"cfg1\",\"createdAt\":\"2026-01-01 00:00:00\",\"adIsOpen\":false,\"isOpenOnlineDraw\":true,\"commentLevel\":0" + more + "}]");
        }
    }

    @Test
    public void firstRunWaitsForConsentThenAgreeingReachesTheMainScreen() throws Exception {
        USFirstAlertActivity consent = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(consent.findViewById(R.id.tvFirstAgree).isShown());
        // The consent screen starts nothing until the agree button is tapped.
        assertEquals(null, TestSupport.nextStarted(consent));

        consent.findViewById(R.id.tvFirstAgree).performClick();
        Intent splash = TestSupport.nextStarted(consent);
        assertEquals(AppStartActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(consent.isFinishing());

        AppStartActivity start = TestSupport.launch(splash);
        // The splash copied isOpenOnlineDraw from the row into SystemConst and kept the whole row
        // on the application.
        assertTrue(SystemConst.isOpenOnlineDraw);
        assertNotNull(ApplicationLL.instance.configInfo);
        Intent main = TestSupport.nextStarted(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = TestSupport.launch(main);
        ViewPager pager = mainActivity.findViewById(R.id.main_pager_main);
        // The main screen has four pages and a visible third tab. Because the package carries the
        // build certificate, the test then expects the main screen to be finishing itself.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, mainActivity.findViewById(R.id.bottomTab3).getVisibility());
        // the build's certificate is not the maker's: the app's own check closes it
        assertTrue(mainActivity.isFinishing());

        // consent is remembered: the next start goes straight on to the splash
        USFirstAlertActivity again = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        // A second consent screen starts the splash at once, without waiting for a tap.
        assertEquals(AppStartActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void theMainScreenOffersAnUpdateOnlyWhenTheConfigNamesANewerVersion() throws Exception {
        // The fields end with the versionCodeNewest key, so each writeConfig call only appends the
        // number. With 1, no dialog appears. With 2, the offer names version 2.0, and its OK
        // button starts a VIEW intent for versionNewestUrl and closes the dialog.
        String update = ",\"versionNewestUrl\":\"https://update.example/app.apk\",\"version\":\"2.0\",\"updateFlag\":2,\"versionCodeNewest\":";
        writeConfig(update + "1");
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TestSupport.launch(TestSupport.nextStarted(start));
        assertNull(ShadowDialog.getLatestDialog());

        writeConfig(update + "2");
        start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MainActivity main = TestSupport.launch(TestSupport.nextStarted(start));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(com.vellatec.platform.R.id.platform_dialog_message)).getText().toString().contains("2.0"));
        // OK is the platform dialog's okView, so the tap goes through the app's own dialog
        // handler.
        dialog.findViewById(com.vellatec.platform.R.id.okView).performClick();
        Intent download = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://update.example/app.apk", download.getDataString());
        assertTrue(!dialog.isShowing());
    }
}
