package company.szkj.quickdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        try (FileWriter w = new FileWriter(new File(bmob, "ConfigInfo.json"))) {
            w.write("[{\"objectId\":\"cfg1\",\"createdAt\":\"2026-01-01 00:00:00\",\"adIsOpen\":false,\"isOpenOnlineDraw\":true,\"commentLevel\":0}]");
        }
        TestSupport.installBuildCertificate();
    }

    @Test
    public void firstRunWaitsForConsentThenAgreeingReachesTheMainScreen() throws Exception {
        USFirstAlertActivity consent = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(consent.findViewById(R.id.tvFirstAgree).isShown());
        assertEquals(null, TestSupport.nextStarted(consent));

        consent.findViewById(R.id.tvFirstAgree).performClick();
        Intent splash = TestSupport.nextStarted(consent);
        assertEquals(AppStartActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(consent.isFinishing());

        AppStartActivity start = TestSupport.launch(splash);
        assertTrue(SystemConst.isOpenOnlineDraw);
        assertNotNull(ApplicationLL.instance.configInfo);
        Intent main = TestSupport.nextStarted(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = TestSupport.launch(main);
        ViewPager pager = mainActivity.findViewById(R.id.main_pager_main);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, mainActivity.findViewById(R.id.bottomTab3).getVisibility());
        // the build's certificate is not the maker's: the app's own check closes it
        assertTrue(mainActivity.isFinishing());

        // consent is remembered: the next start goes straight on to the splash
        USFirstAlertActivity again = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        assertEquals(AppStartActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }
}
