/*
 * Drives the home tab's tiles and the main screen's centre draw button under Robolectric, checking
 * which screen each tap starts, which tiles show under the online-draw and ad flags, and how many
 * draft rows reach the Room database. setUp gives each test a new Bmob folder, drops the singleton
 * database and turns both flags off. Each test then sets flags and logs in before calling
 * openHome, which hosts a new fragment. The tap helper clicks, drains the main looper and takes
 * the next started intent, so each assertion sees the result of that click's queued work.
 */
package company.szkj.quickdraw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.MainActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.classification.ClassificationJobsTest.Host;
import company.szkj.quickdraw.circle.CircleTopActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.database.DraftDataBase;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.quickdraw.draw.normal.DrawToolsActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;
import company.szkj.quickdraw.ui.linedraw.ImageToLineActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USTaskRewardActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTilesJobsTest {
    /**
     * A new folder per test, deleted afterwards, so backend files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** MainActivity closes itself on the certificate check, so the home tab is hosted here. */
    private Host host;
    /**
     * Replaced on every openHome call; tile and tap always act on the latest fragment.
     */
    private FragmentHomeLocalDraw home;

    @Before
    public void setUp() throws Exception {
        // The backend reads and writes under this test's own temporary folder.
        TestSupport.freshBmob(tmp.newFolder("bmob"));
        // Closing and clearing the singleton makes getDataBase open a new instance instead of
        // reusing one an earlier test left open.
        DraftDataBase old = DraftDataBase.Companion.getINSTANCE();
        if (old != null) old.close();
        DraftDataBase.Companion.setINSTANCE(null);
        // Both flags start off; a test turns them on only where it needs the community or sign-in
        // tiles.
        SystemConst.isOpenOnlineDraw = false;
        SystemConst.adIsOpen = false;
    }

    private void openHome() {
        // The Host activity comes from ClassificationJobsTest and only carries the fragment.
        host = Robolectric.buildActivity(Host.class).setup().get();
        home = new FragmentHomeLocalDraw();
        // commitNow attaches the fragment at once, so getView is ready right after; the looper
        // drain runs any work the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private View tile(int id) {
        // Requires openHome first; before it, home is null.
        return home.getView().findViewById(id);
    }

    /**
     * Returns null when the click started no activity, as the refused fourth draft in
     * draftLimitFollowsTheVipLevel shows.
     */
    private Intent tap(int id) {
        tile(id).performClick();
        ShadowLooper.idleMainLooper();
        return TestSupport.nextStarted(host);
    }

    private static String target(Intent intent) {
        // Null-safe, so a tap that started nothing yields null here too.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private List<DraftLocalInfo> drafts(LoginUser user) {
        // Counts only this user's rows, matched on objectId, through the database singleton that
        // setUp cleared.
        return DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao().queryDraftByUserID(user.getObjectId());
    }

    @Test
    public void homeTilesOpenTheirScreensAndCreateDrafts() throws Exception {
        // flags off: the community and sign-in tiles stay hidden; simple board needs no login
        openHome();
        assertEquals(View.GONE, tile(R.id.home_menu_new_world).getVisibility());
        assertEquals(View.GONE, tile(R.id.tvTodaySign).getVisibility());
        // No user is logged in yet, and the simple board still opens.
        assertEquals(DrawToolsActivity.class.getName(), target(tap(R.id.home_menu_tools0)));
        // every other tile asks for a login first
        assertEquals(USLoginActivity.class.getName(), target(tap(R.id.home_menu_tools1)));
        // The refusal also shows a toast mentioning login.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录"));

        SystemConst.isOpenOnlineDraw = true;
        SystemConst.adIsOpen = true;
        // The false argument logs in a non-VIP user, as the draft-limit test's comment states for
        // the same call.
        LoginUser user = TestSupport.login("homeuser", false);
        // A second, new fragment, built after the flags and login changed.
        openHome();
        assertEquals(View.VISIBLE, tile(R.id.home_menu_new_world).getVisibility());
        assertEquals(View.VISIBLE, tile(R.id.tvTodaySign).getVisibility());
        assertEquals(CircleTopActivity.class.getName(), target(tap(R.id.home_menu_new_world)));
        assertEquals(USTaskRewardActivity.class.getName(), target(tap(R.id.tvTodaySign)));
        assertEquals(MyDraftActivity.class.getName(), target(tap(R.id.home_menu_tools_draft)));
        assertEquals(ImageToLineActivity.class.getName(), target(tap(R.id.home_menu_image_to_line)));

        // hand drawing: a blank draft row in Room, handed to the high editor
        Intent hand = tap(R.id.home_menu_tools1);
        assertEquals(DrawHighActivity.class.getName(), target(hand));
        // The draft travels as a Serializable extra under "draft_info"; hand drawing uses draw
        // type 0.
        DraftLocalInfo handDraft = (DraftLocalInfo) hand.getSerializableExtra("draft_info");
        assertEquals(0, handDraft.getDrawType());
        // The tap wrote the row before starting the editor, so one row exists now.
        assertEquals(1, drafts(user).size());

        // sample picture: type 3012 with one of the jbh_00..jbh_19 pictures
        Intent sample = tap(R.id.home_menu_tools_simple);
        DraftLocalInfo sampleDraft = (DraftLocalInfo) sample.getSerializableExtra("draft_info");
        assertEquals(3012, sampleDraft.getDrawType());
        // Turns the draft's drawable id back into its resource entry name so the pattern can be
        // checked.
        String name = host.getResources().getResourceEntryName(sampleDraft.getIdResource());
        // The name is passed as the failure message, so a mismatch shows which picture was picked.
        assertTrue(name, name.matches("jbh_[01][0-9]"));

        // draw over a photo: the picker opens; the draft is written only once a picture comes back
        assertTrue(target(tap(R.id.home_menu_tools_draw_as_photo)).startsWith("com.luck.picture.lib."));
        // Still two rows: opening the picker writes nothing.
        assertEquals(2, drafts(user).size());
        File photo = tmp.newFile("photo.jpg");
        // All three path fields point at the same file, so whichever one the code reads gives the
        // same path.
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        media.setAndroidQToPath(photo.getPath());
        // Calls the picker's static result listener directly, as the picker would after a choice.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        Intent over = TestSupport.nextStarted(host);
        assertEquals(DrawHighActivity.class.getName(), target(over));
        // Draw-over-photo drafts use type 3011, and the photo's path goes as its own extra.
        assertEquals(3011, ((DraftLocalInfo) over.getSerializableExtra("draft_info")).getDrawType());
        assertEquals(photo.getPath(), over.getStringExtra("draw_as_other_file_path"));
        // The third row appears only after the result came back.
        assertEquals(3, drafts(user).size());
    }

    @Test
    public void draftLimitFollowsTheVipLevel() throws Exception {
        // not VIP: 3 drafts, the 4th is refused with the VIP offer and no row is written
        LoginUser user = TestSupport.login("limituser", false);
        openHome();
        // The first three hand-drawing taps each open the editor and write a row.
        for (int i = 0; i < 3; i++) {
            assertEquals(DrawHighActivity.class.getName(), target(tap(R.id.home_menu_tools1)));
        }
        // The fourth tap starts nothing and the row count stays at 3.
        assertNull(tap(R.id.home_menu_tools1));
        assertEquals(3, drafts(user).size());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The refusal dialog is the platform dialog, its title showing the no-VIP tip.
        assertEquals(host.getString(R.string.mine_draft_limit_no_vip_tip),
                ((TextView) offer.findViewById(com.vellatec.platform.R.id.platform_dialog_title)).getText().toString());

        // a month VIP keeps 6 (a year VIP's 20: DraftJobsTest)
        user.isVip = true;
        user.remainUseDay = 31;
        for (int i = 0; i < 3; i++) {
            assertEquals(DrawHighActivity.class.getName(), target(tap(R.id.home_menu_tools_simple)));
        }
        // The seventh draft is refused without starting anything.
        assertNull(tap(R.id.home_menu_tools_simple));
        assertEquals(6, drafts(user).size());
        // A VIP refusal shows a plain AlertDialog rather than the platform dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void centreButtonDialogOpensTheSimpleBoardOrAsksForALogin() throws Exception {
        // The certificate is installed before MainActivity is built.
        TestSupport.installBuildCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Takes the intent MainActivity started on launch, so the later nextStarted calls read
        // only what the dialog starts.
        TestSupport.nextStarted(main);
        assertTrue(main.isFinishing());

        // the centre button as MainActivity wires it (still reachable on the closed screen)
        main.findViewById(R.id.llDrawEnter).performClick();
        // The centre button's click shows the draw-mode dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.draw_mode_selected),
                ((TextView) dialog.findViewById(R.id.tvDrawModeTitle)).getText().toString());
        dialog.findViewById(R.id.tvDrawModeSimple).performClick();
        // Choosing the simple board closes the dialog and opens the tools screen without any
        // login.
        assertFalse(dialog.isShowing());
        assertEquals(DrawToolsActivity.class.getName(), target(TestSupport.nextStarted(main)));

        // drafts without a login: the login screen instead
        main.findViewById(R.id.llDrawEnter).performClick();
        // No user was logged in within this test, so the draft entry leads to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDrawModeDraft).performClick();
        assertEquals(USLoginActivity.class.getName(), target(TestSupport.nextStarted(main)));
    }
}
