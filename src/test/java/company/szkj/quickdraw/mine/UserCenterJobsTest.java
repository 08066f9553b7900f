/*
 * Opens the user-centre screen for a user passed in the intent and checks its header, fan count,
 * paged drawings, VIP gate on further pages, pull-to-refresh, follow and unfollow, and the title
 * that appears on scroll. setUp writes the DrawInfo and FansFollowInfo tables as raw JSON, and
 * starts with nobody logged in. Tests use table() and rows() to rewrite or read those files
 * between taps, so they can change what the server holds mid-scenario.
 */
package company.szkj.quickdraw.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowToast;

/** Another user's centre: header, fans, follow and unfollow, their drawings, the title bar on scroll. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * The viewed user has id u1 and bindImei dev-1; records keyed by either value count for this
     * user, which the tests show through d8 and f2.
     */
    private static final String XIAOMING = "{\"objectId\":\"u1\",\"nickName\":\"小明\",\"isAdmin\":true,\"isVip\":true,"
            + "\"useCounts\":12,\"integral\":34,\"bindImei\":\"dev-1\"}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // Each test starts logged out, so tests that need a user log one in themselves.
        ApplicationLL.instance.setLoginUser(null);
        // hidden belongs to u1 but has isShow 0, so it must never appear.
        StringBuilder draws = new StringBuilder("[{\"objectId\":\"hidden\",\"userID\":\"u1\",\"isShow\":0}");
        for (int i = 1; i <= 8; i++) {
            // Seconds 1 to 8 in createdAt make d8 the newest drawing, and d8 is the one stored
            // under dev-1, not u1.
            draws.append(",{\"objectId\":\"d").append(i).append("\",\"createdAt\":\"2026-01-01 10:00:0").append(i)
                    .append("\",\"userID\":\"").append(i == 8 ? "dev-1" : "u1").append("\",\"isShow\":1,\"descript\":\"画")
                    .append(i).append("\"}");
        }
        table("DrawInfo", draws.append("]").toString());
        // f1 is keyed by u1 and f2 by dev-1, so both count as fans; f3 belongs to u9.
        table("FansFollowInfo", "[{\"objectId\":\"f1\",\"userID\":\"u1\",\"fUserID\":\"x1\"},"
                + "{\"objectId\":\"f2\",\"userID\":\"dev-1\",\"fUserID\":\"x2\"},{\"objectId\":\"f3\",\"userID\":\"u9\",\"fUserID\":\"x1\"}]");
    }

    private void table(String name, String json) throws Exception {
        // The whole table file is replaced, not merged.
        Files.write(new File(bmob, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray rows(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(bmob, name + ".json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static UserCenterActivity open(String userJson) {
        // Gson builds the LoginUser from the JSON, and the object goes into the intent as the
        // "login_user_bean" extra the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("login_user_bean", new Gson().fromJson(userJson, LoginUser.class));
        UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static String text(UserCenterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void centreShowsHeaderFansAndSixDrawingsAndTheTitleBarFadesInOnScroll() throws Exception {
        TestSupport.login("me", false);
        UserCenterActivity centre = open(XIAOMING);
        assertEquals("小明", text(centre, R.id.tvUserCenterNickName));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivUserCenterImageLevelAdmin).getVisibility());
        assertEquals("12", text(centre, R.id.tvUseCount));
        // integral is shown as a float, so 34 prints as "34.0".
        assertEquals("34.0", text(centre, R.id.tvIntegral));
        // Two fans: f1 through u1 and f2 through dev-1.
        assertEquals("2", text(centre, R.id.tvFansNumber));
        ViewGroup drawings = centre.findViewById(R.id.ptrLinearLayout);
        // Eight visible drawings exist, but the first page holds six, newest first, so d8 leads.
        assertEquals(6, drawings.getChildCount());
        assertEquals("画8", ((TextView) drawings.getChildAt(0).findViewById(R.id.item_tv_introduction)).getText().toString());
        // More drawings remain after the first page, so the load-more label is shown.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvLoadMore).getVisibility());
        drawings.getChildAt(0).findViewById(R.id.item_iv_image).performClick();
        Intent detail = TestSupport.nextStarted(centre);
        assertEquals(DrawDetailActivity.class.getName(), detail.getComponent().getClassName());

        View root = centre.getWindow().getDecorView();
        // The decor view is laid out at 1080 by 1920 so the scroll view has real content to
        // scroll.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ObservableScrollView scroll = centre.findViewById(R.id.pcflLayoutLL);
        TextView title = centre.findViewById(R.id.tvTitle);
        assertEquals(View.INVISIBLE, title.getVisibility());
        // Scrolling far down moves the header out of view, so the title shows the user's nickname;
        // scrolling back to the top hides it again.
        scroll.scrollTo(0, 3000);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("小明", title.getText().toString());
        scroll.scrollTo(0, 0);
        assertEquals(View.INVISIBLE, title.getVisibility());
    }

    @Test
    public void moreDrawingsNeedVip() throws Exception {
        TestSupport.login("me", false);
        UserCenterActivity centre = open(XIAOMING);
        centre.findViewById(R.id.tvLoadMore).performClick();
        // A user without VIP gets a toast and is sent to the VIP purchase screen instead of a new
        // page.
        assertEquals(centre.getString(R.string.vip_open_top0), ShadowToast.getTextOfLatestToast());
        assertEquals(PayToVipActivity.class.getName(), TestSupport.nextStarted(centre).getComponent().getClassName());
        // Only the in-memory flag changes, and the next tap already passes the VIP check.
        ApplicationLL.instance.getLoginUser().isVip = true;
        centre.findViewById(R.id.tvLoadMore).performClick();
        ShadowLooper.idleMainLooper();
        // The second page adds the two remaining drawings for 8 in all, and with nothing left the
        // label is hidden.
        assertEquals(8, ((ViewGroup) centre.findViewById(R.id.ptrLinearLayout)).getChildCount());
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.tvLoadMore).getVisibility());
        // a pull reloads the newest page
        PtrFrameLayout ptr = centre.findViewById(R.id.pcflLayout);
        // The handler is a private field of PtrFrameLayout, so it is called directly to stand for
        // a pull gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        ShadowLooper.idleMainLooper();
        // A refresh replaces the list with the newest page of six and shows load-more again.
        assertEquals(6, ((ViewGroup) centre.findViewById(R.id.ptrLinearLayout)).getChildCount());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvLoadMore).getVisibility());
    }

    @Test
    public void followThenUnfollowWithLoginForbidAndSelfChecks() throws Exception {
        // Nobody is logged in, so the follow tap starts the login screen.
        UserCenterActivity centre = open(XIAOMING);
        View follow = centre.findViewById(R.id.ivFansAddRemove);
        follow.performClick();
        assertEquals(USLoginActivity.class.getName(), TestSupport.nextStarted(centre).getComponent().getClassName());

        // The login made with the extra true argument is refused with the forbid tip in a dialog.
        TestSupport.login("banned", false, true);
        follow.performClick();
        assertEquals(centre.getString(R.string.draw_content_user_forbid_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        LoginUser me = TestSupport.login("me", false);

        assertTrue(follow.isClickable());
        follow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("关注小明成功！", ShadowToast.getTextOfLatestToast());
        // The follow appends a fourth record at index 3, with the viewed user as userID and me as
        // fUserID.
        assertEquals(4, rows("FansFollowInfo").size());
        assertEquals("u1", rows("FansFollowInfo").get(3).getAsJsonObject().get("userID").getAsString());
        assertEquals(me.getObjectId(), rows("FansFollowInfo").get(3).getAsJsonObject().get("fUserID").getAsString());
        // the same screen unfollows and follows again
        assertTrue(follow.isClickable());
        follow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消关注小明成功！", ShadowToast.getTextOfLatestToast());
        // The unfollow deletes that record, leaving the three seeded ones.
        assertEquals(3, rows("FansFollowInfo").size());
        assertTrue(follow.isClickable());
        follow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, rows("FansFollowInfo").size());

        // back later: the centre knows the follow; an unfollow the server refuses keeps it, a tap removes it
        centre = open(XIAOMING);
        // Reopening counts f1, f2 and me's record, and the button starts out as an unfollow.
        assertEquals("3", text(centre, R.id.tvFansNumber));
        View unfollow = centre.findViewById(R.id.ivFansAddRemove);
        assertTrue(unfollow.isClickable());
        String kept = rows("FansFollowInfo").toString();
        // With an empty table the unfollow finds nothing to delete; no toast appears, and the
        // button stays an unfollow for the retry after the table is restored.
        table("FansFollowInfo", "[]");
        ShadowToast.reset();
        unfollow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        table("FansFollowInfo", kept);
        unfollow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消关注小明成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows("FansFollowInfo").size());

        // Opening the centre for the logged-in user itself makes the follow tap refuse with a
        // toast.
        open(new Gson().toJson(me)).findViewById(R.id.ivFansAddRemove).performClick();
        assertEquals("不能关注自己哦！", ShadowToast.getTextOfLatestToast());
    }
}
