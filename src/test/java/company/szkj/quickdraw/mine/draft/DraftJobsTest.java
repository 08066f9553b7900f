/*
 * Exercises the draft screen. On opening, the logged-in user's DraftInfo rows on the server move
 * into the Room draft table and are removed from the server file. The tests then open a draft in
 * the high editor, delete one together with its image and stroke preference, create new drafts,
 * recreate the fragment's view, and check the draft limits per kind of user. setUp clears the Room
 * singleton and the login before every test.
 */
package company.szkj.quickdraw.mine.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.database.DraftDao;
import company.szkj.quickdraw.database.DraftDataBase;
import company.szkj.quickdraw.database.DraftLocalInfo;
import company.szkj.quickdraw.draw.high.DrawHighActivity;
import company.szkj.usersystem.LoginUser;

import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DraftJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // Clears the companion's cached INSTANCE, so the database of an earlier test is not reused
        // through it.
        DraftDataBase.Companion.setINSTANCE(null);
        ApplicationLL.instance.setLoginUser(null);
    }

    private DraftDao dao() {
        // The database is reached through the same companion entry the screen uses, so queries see
        // the screen's writes.
        return DraftDataBase.Companion.getDataBase(ApplicationLL.getContext()).getDraftDao();
    }

    private MyDraftActivity open() {
        MyDraftActivity activity = Robolectric.buildActivity(MyDraftActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private RecyclerView list(MyDraftActivity activity) {
        RecyclerView rv = ((PtrRecyclerView) activity.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // measure(0, 0) passes UNSPECIFIED in both directions, and layout then fixes the 1080 by
        // 4000 pixel bounds.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Confirms the latest dialog through its okView and idles the looper so the confirmed action
     * completes.
     */
    private static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okView).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverDraftsMoveIntoRoomThenOpenDeleteAndCreate() throws Exception {
        LoginUser user = TestSupport.login("drafter", false);
        String uid = user.getObjectId();
        try (FileWriter w = new FileWriter(new File(bmob, "DraftInfo.json"))) {
            // d1 and d2 belong to the user, while d3 belongs to someone else and must stay on the
            // server.
            w.write("[{\"objectId\":\"d1\",\"createdAt\":\"2026-01-01 10:00:00\",\"userID\":\"" + uid
                    + "\",\"drawSavePath\":\"old1.png\",\"drawJsonSpName\":\"old1_sp\",\"publishNum\":1},"
                    + "{\"objectId\":\"d2\",\"createdAt\":\"2026-01-02 10:00:00\",\"userID\":\"" + uid
                    + "\",\"drawSavePath\":\"old2.png\",\"drawJsonSpName\":\"old2_sp\",\"publishNum\":0},"
                    + "{\"objectId\":\"d3\",\"createdAt\":\"2026-01-02 10:00:00\",\"userID\":\"someoneElse\","
                    + "\"drawSavePath\":\"x.png\",\"drawJsonSpName\":\"x_sp\",\"publishNum\":0}]");
        }
        MyDraftActivity activity = open();

        // Room now holds the user's two drafts; the server keeps only the other user's row
        List<DraftLocalInfo> rows = dao().queryDraftByUserID(uid);
        assertEquals(2, rows.size());
        String table = new String(java.nio.file.Files.readAllBytes(new File(bmob, "DraftInfo.json").toPath()));
        // Both of the user's ids are gone from the server file and d3 remains, so only this user's
        // rows were moved.
        assertFalse(table.contains("\"d1\"") || table.contains("\"d2\""));
        assertTrue(table.contains("\"d3\""));
        RecyclerView rv = list(activity);
        assertEquals(2, rv.getAdapter().getItemCount());

        // open a draft: the high editor with the draft's row
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.item_iv_image).performClick();
        Intent open = TestSupport.nextStarted(activity);
        assertEquals(DrawHighActivity.class.getName(), open.getComponent().getClassName());
        DraftLocalInfo opened = (DraftLocalInfo) open.getSerializableExtra("draft_info");
        // The first adapter position holds the same draft as the first row the dao returns,
        // matched by stroke preference name.
        assertEquals(rows.get(0).getDrawJsonSpName(), opened.getDrawJsonSpName());
        // The editor must accept the draft extra and stay open.
        assertFalse(TestSupport.<DrawHighActivity>launch(open).isFinishing());

        // delete: strokes, image and row go
        DraftLocalInfo victim = rows.get(0);
        // The cached image file and a stroke entry in "kh_draw" are created first, so the delete
        // has real data to remove.
        File image = new File(BitmapReadUtils.getImageCachePathAll(victim.getDrawSavePath()));
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        RuntimeEnvironment.getApplication().getSharedPreferences("kh_draw", Context.MODE_PRIVATE).edit()
                .putString(victim.getDrawJsonSpName(), "{\"paths\":[]}").commit();
        first.itemView.findViewById(R.id.tvDeleteMine).performClick();
        clickOk();
        assertFalse(image.exists());
        // The stroke key is left holding an empty string rather than being removed, so the lookup
        // returns "" and not the null default.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("kh_draw", Context.MODE_PRIVATE)
                .getString(victim.getDrawJsonSpName(), null));
        assertEquals(1, dao().queryDraftByUserID(uid).size());
        // Both the dao and the adapter drop to one draft.
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // create a new one (1 of 3 for a non-VIP user): a new row, the editor opens with it
        activity.findViewById(R.id.tvCreateDraft).performClick();
        ShadowLooper.idleMainLooper();
        // Creating a draft inserts a row before the editor starts, which brings the count back to
        // 2.
        assertEquals(2, dao().queryDraftByUserID(uid).size());
        Intent created = TestSupport.nextStarted(activity);
        assertEquals(DrawHighActivity.class.getName(), created.getComponent().getClassName());
        DraftLocalInfo fresh = (DraftLocalInfo) created.getSerializableExtra("draft_info");
        assertEquals(uid, fresh.getUserID());
        assertTrue(fresh.getDrawSavePath().endsWith(".png"));
    }

    @Test
    public void everyServerDraftMovesIntoRoomAndANewViewKeepsTheList() throws Exception {
        String uid = TestSupport.login("drafter", false).getObjectId();
        StringBuilder rows = new StringBuilder("[");
        // Seven rows, all for the logged-in user, each with its own day in createdAt.
        for (int i = 1; i <= 7; i++) {
            rows.append(i > 1 ? "," : "").append("{\"objectId\":\"d").append(i).append("\",\"createdAt\":\"2026-01-0")
                    .append(i).append(" 10:00:00\",\"userID\":\"").append(uid).append("\",\"drawSavePath\":\"o").append(i).append(".png\"}");
        }
        try (FileWriter w = new FileWriter(new File(bmob, "DraftInfo.json"))) {
            w.write(rows.append("]").toString());
        }
        MyDraftActivity activity = open();
        assertEquals(7, dao().queryDraftByUserID(uid).size());
        // Seven rows reached Room, and d1 is no longer in the server file.
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(bmob, "DraftInfo.json").toPath())).contains("\"d1\""));

        // the fragment outlives its view (detached and attached again)
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment draft = fm.getFragments().get(0);
        // Detaching destroys the fragment's view, and attaching builds a new one; the new list
        // must still show all seven drafts.
        fm.beginTransaction().detach(draft).commitNow();
        fm.beginTransaction().attach(draft).commitNow();
        assertEquals(7, list(activity).getAdapter().getItemCount());
    }

    private void fillDrafts(String uid, int n) {
        for (int i = 0; i < n; i++) {
            // Rows are written straight through the dao, so the screen finds them when it opens.
            dao().addDraft(new DraftLocalInfo(uid, "p" + i + ".png", "p" + i + "_sp", 0, 0, 0));
        }
    }

    /** Tries to create one more draft; returns the text of the refusal, or null when the editor opened. */
    private String createWith(LoginUser user, int drafts) {
        fillDrafts(user.getObjectId(), drafts);
        MyDraftActivity activity = open();
        // The reset leaves getLatestDialog with only a dialog shown by this tap.
        ShadowDialog.reset();
        activity.findViewById(R.id.tvCreateDraft).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = TestSupport.nextStarted(activity);
        // A started intent means the editor opened, and then the count must have grown by one.
        if (next != null) {
            assertEquals(DrawHighActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(drafts + 1, dao().queryDraftByUserID(user.getObjectId()).size());
            return null;
        }
        // On refusal the count is unchanged and a dialog must be showing.
        assertEquals(drafts, dao().queryDraftByUserID(user.getObjectId()).size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        // Plain message dialogs carry android.R.id.message, so a missing message view leads to the
        // title lookup below.
        if (message != null) {
            return message.getText().toString();
        }
        // the VIP offer: the refusal is its title
        return ((TextView) dialog.findViewById(R.id.platform_dialog_title)).getText().toString();
    }

    /** This screen's own refusals; the non-VIP and month limits are HomeTilesJobsTest's. */
    @Test
    public void draftLimitRefusesHereAndAYearVipKeepsTwenty() throws Exception {
        String noVip = ApplicationLL.getContext().getString(R.string.mine_draft_limit_no_vip_tip);
        String vip = ApplicationLL.getContext().getString(R.string.mine_draft_limit_tip);

        LoginUser plainFull = TestSupport.login("plainFull", false);
        // A non-VIP user who already has 3 drafts is refused with the no-VIP tip.
        assertEquals(noVip, createWith(plainFull, 3));

        // With VIP and 365 remaining days, 19 drafts still allow a twentieth, but 20 are refused
        // with the VIP limit tip.
        LoginUser year = TestSupport.login("year", true);
        year.remainUseDay = 365;
        assertNull(createWith(year, 19));
        LoginUser yearFull = TestSupport.login("yearFull", true);
        yearFull.remainUseDay = 365;
        assertEquals(vip, createWith(yearFull, 20));

        // a forbidden user is refused before any count
        LoginUser forbidden = TestSupport.login("forbidden", true, true);
        // Even with 0 drafts, the forbidden login gets the forbid tip.
        assertEquals(ApplicationLL.getContext().getString(R.string.draw_content_user_forbid_tip), createWith(forbidden, 0));
    }
}
