/*
 * Runs the circle screen, the two ranking-list screens and the search screen under Robolectric
 * against tables that the tests write as JSON files into a temporary folder. Each test writes rows
 * with table(), building drawing rows with draw(). It then opens a screen and idles the main
 * looper so that queued replies reach the adapters. Finally it checks adapter contents, view
 * visibility and the next started intent. setUp logs the app user out and turns ads off before
 * every test, so a test is logged in only after it calls one of TestSupport's login helpers.
 */
package company.szkj.quickdraw.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellatec.platform.widget.dailog.LDialog;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.DrawAdapter;
import company.szkj.quickdraw.IntegralIntroduceActivity;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.circle.search.SearchActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.mine.UserCenterActivity;
import company.szkj.quickdraw.rankinglist.ExcellentRankingListActivity;
import company.szkj.quickdraw.rankinglist.NewestRankingListActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The circle tab, the ranking lists and the search, on rows placed in Bmob's replacement. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so no table written in
     * one test is seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folder returned by TestSupport.freshBmob; every table file goes into it as name.json.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // A logged-out start is what lets the first card click and the first pull-up lead to the
        // login screen.
        ApplicationLL.instance.setLoginUser(null);
        // A static switch that lasts across tests; turning it off keeps ad entries out of the
        // lists whose sizes are asserted.
        SystemConst.adIsOpen = false;
    }

    /**
     * Replaces the whole table file with the given JSON array, encoded as UTF-8 because nicknames
     * and descriptions are Chinese text.
     */
    private void table(String name, String json) throws Exception {
        Files.write(new File(bmob, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** A drawing row: id, createdAt second, isShow, isExcellent, classification ("" = none), description. */
    private static String draw(String id, int sec, int show, int excellent, String cls, String descript) {
        // The seconds are zero-padded so that the createdAt strings order like the numbers: sec 8
        // gives "10:00:08" and sec 20 gives "10:00:20". cls is spliced in raw, so it must be
        // either empty or a fragment that starts with a comma, such as
        // ",\"classificationType\":0".
        return "{\"objectId\":\"" + id + "\",\"createdAt\":\"2026-01-01 10:00:" + (sec < 10 ? "0" : "") + sec
                + "\",\"isShow\":" + show + ",\"isExcellent\":" + excellent + cls
                + ",\"descript\":\"" + descript + "\",\"userID\":\"u1\"}";
    }

    /**
     * Gives the view a fixed 1080x4000 px size and lays it out so that a RecyclerView creates
     * child views to read and click; before layout getChildAt(0) has no child to return.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /**
     * Class name of the next activity that a started, or null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = TestSupport.nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * setup() takes the activity through create, start and resume; idling afterwards delivers the
     * replies queued during those callbacks.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        T a = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void circleTabShowsTheThreeTopTenStripsAndCardsOpenTheUserCentre() throws Exception {
        // Twelve users, u1 to u12: integral is i*10, so u12 has the most coins; useCounts is
        // 100-i, so u1 has the most uses; spentMoney is 9 only for u2; isVip is true only for u12.
        // These values give the expected leaders in tops.
        StringBuilder users = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            users.append(i > 1 ? "," : "").append("{\"objectId\":\"u").append(i).append("\",\"nickName\":\"画友")
                    .append(i).append("\",\"integral\":").append(i * 10).append(",\"useCounts\":").append(100 - i)
                    .append(",\"spentMoney\":").append(i == 2 ? 9 : 1).append(",\"isVip\":").append(i == 12).append("}");
        }
        table("_User", users.append("]").toString());
        // The controller is kept so that the screen can be recreated at the end of the test.
        ActivityController<CircleTopActivity> ctl = Robolectric.buildActivity(CircleTopActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CircleTopActivity circle = ctl.get();

        String[] titles = {"金币富豪榜", "勤劳达人榜", "友谊支持榜"};
        // Strip containers in the same order as titles and tops, so index i pairs a title with its
        // leader.
        int[] strips = {R.id.flTopItem, R.id.flTopItem1, R.id.flTopItem2};
        String[] tops = {"画友12", "画友1", "画友2"};
        for (int i = 0; i < 3; i++) {
            View strip = strip(circle, strips[i]);
            assertEquals(titles[i], ((TextView) strip.findViewById(R.id.tvTitle)).getText().toString());
            CircleUserItemAdapter adapter = (CircleUserItemAdapter) ((RecyclerView) strip.findViewById(R.id.rvList)).getAdapter();
            // Twelve users exist, but each strip holds ten, which is the top-ten cap.
            assertEquals(10, adapter.getItemCount());
            assertEquals(tops[i], adapter.getItem(0).nickName);
        }
        RecyclerView richList = strip(circle, R.id.flTopItem).findViewById(R.id.rvList);
        layout(richList);
        // The first card of the coin strip is its leader, u12.
        View card = richList.getChildAt(0);
        assertEquals("画友12", ((TextView) card.findViewById(R.id.tvCircleRankName)).getText().toString());
        // The VIP badge shows because only u12 has isVip set to true.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivCircleRankUserVip).getVisibility());
        // a card needs a login first
        card.findViewById(R.id.llTopOne).performClick();
        assertEquals(USLoginActivity.class.getName(), next(circle));
        // After login the same click opens the user centre and passes the card's user under
        // "login_user_bean".
        TestSupport.login("me", false);
        card.findViewById(R.id.llTopOne).performClick();
        Intent centre = TestSupport.nextStarted(circle);
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("u12", ((LoginUser) centre.getSerializableExtra("login_user_bean")).getObjectId());

        // The two header entries and the search bar each start their own screen.
        circle.findViewById(R.id.llHomeHeaderMode0).performClick();
        assertEquals(ExcellentRankingListActivity.class.getName(), next(circle));
        circle.findViewById(R.id.llHomeHeaderMode1).performClick();
        assertEquals(NewestRankingListActivity.class.getName(), next(circle));
        circle.findViewById(R.id.llSearch).performClick();
        assertEquals(SearchActivity.class.getName(), next(circle));

        // the section's view goes (detached, as a pager does): no strip lingers in the screen's manager
        circle.getSupportFragmentManager().beginTransaction()
                .detach(circle.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        // getFragments lists only added fragments, so an empty list after detaching the section
        // shows that the strips were never added to the activity's own manager.
        assertTrue(circle.getSupportFragmentManager().getFragments().isEmpty());
        // re-created (e.g. on rotation), each strip keeps its own ranking
        ctl.recreate();
        // Replies to the reloads made by the recreated screen arrive only once the looper runs.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3; i++) {
            // ctl.get() now returns the recreated activity; the old one is destroyed.
            View strip = strip(ctl.get(), strips[i]);
            assertEquals(titles[i], ((TextView) strip.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(tops[i], ((CircleUserItemAdapter) ((RecyclerView) strip.findViewById(R.id.rvList)).getAdapter()).getItem(0).nickName);
        }
    }

    /** A ranking strip of the circle section, nested in the section's own view. */
    private static View strip(CircleTopActivity a, int id) {
        // Looks up the section in R.id.container, then looks up the strip in the section's child
        // manager by its container id; if either is missing the chain throws and the test fails.
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(id).getView();
    }

    @Test
    public void rankingFeedsFilterPageBySixOpenTheDetailAndMoreNeedsLoginAndVip() throws Exception {
        // Eight shown excellent rows, e1 to e8, created at seconds 1 to 8. Even-numbered rows
        // carry classificationType 0 and odd-numbered rows carry none, so both forms have to count
        // as unclassified.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            rows.append(draw("e" + i, i, 1, 1, i % 2 == 0 ? ",\"classificationType\":0" : "", "优" + i)).append(",");
        }
        // Rows that the excellent list must leave out: hidden (isShow 0), classified (type 3) and
        // plain (not excellent).
        rows.append(draw("hidden", 20, 0, 1, "", "未审")).append(",")
                .append(draw("classified", 21, 1, 1, ",\"classificationType\":3", "分类")).append(",")
                .append(draw("plain", 22, 1, 0, "", "普通")).append("]");
        table("DrawInfo", rows.toString());

        // Of all the rows, only plain is both shown and not excellent, and the newest list shows
        // that row alone.
        NewestRankingListActivity newest = open(NewestRankingListActivity.class);
        DrawAdapter plain = (DrawAdapter) ((PtrAdRecyclerView) newest.findViewById(R.id.ptrRecyclerView))
                .getRefreshableView().getAdapter();
        assertEquals(1, plain.getListCount());
        assertEquals("plain", ((DrawInfo) plain.getItem(0)).getObjectId());

        ExcellentRankingListActivity excellent = open(ExcellentRankingListActivity.class);
        PtrAdRecyclerView ptr = excellent.findViewById(R.id.ptrRecyclerView);
        DrawAdapter adapter = (DrawAdapter) ptr.getRefreshableView().getAdapter();
        // A page holds six rows, newest first: e8 down to e3. e2 and e1 are left, so isHasMore is
        // true.
        assertEquals(6, adapter.getListCount());
        assertEquals("e8", ((DrawInfo) adapter.getItem(0)).getObjectId());
        assertEquals("e3", ((DrawInfo) adapter.getItem(5)).getObjectId());
        assertTrue(adapter.isHasMore());
        layout(ptr.getRefreshableView());
        View item = ptr.getRefreshableView().getChildAt(0);
        assertEquals("优8", ((TextView) item.findViewById(R.id.item_tv_introduction)).getText().toString());
        // Clicking the image opens the detail screen with the whole drawing in the "draw_info"
        // extra.
        item.findViewById(R.id.item_iv_image).performClick();
        Intent detail = TestSupport.nextStarted(excellent);
        assertEquals(DrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e8", ((DrawInfo) detail.getSerializableExtra("draw_info")).getObjectId());
        excellent.findViewById(R.id.tvRight).performClick();
        assertEquals(IntegralIntroduceActivity.class.getName(), next(excellent));

        // more: login first, then VIP; neither loads a page
        ptr.getOnRefreshListener().onPullUpToRefresh();
        assertEquals(USLoginActivity.class.getName(), next(excellent));
        TestSupport.login("plainUser", false);
        // A logged-in user without VIP gets the vip_open_top0 toast and the VIP payment screen; no
        // rows are added and isHasMore turns false.
        ptr.getOnRefreshListener().onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(PayToVipActivity.class.getName(), next(excellent));
        assertEquals(excellent.getString(R.string.vip_open_top0), ShadowToast.getTextOfLatestToast());
        assertEquals(6, adapter.getListCount());
        assertFalse(adapter.isHasMore());

        // A VIP gets the next page, e2 and e1, which makes 8 rows with e1 last; nothing remains,
        // so isHasMore stays false.
        TestSupport.login("vipUser", true);
        ptr.getOnRefreshListener().onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(8, adapter.getListCount());
        assertEquals("e1", ((DrawInfo) adapter.getItem(7)).getObjectId());
        assertFalse(adapter.isHasMore());
        // pull down starts again from the first page
        ptr.getOnRefreshListener().onPullDownToRefresh();
        ShadowLooper.idleMainLooper();
        // A pull-down replaces the list with the first six rows again.
        assertEquals(6, adapter.getListCount());
    }

    /**
     * Opens the search screen and only types the text; each test presses tvSearch itself.
     */
    private SearchActivity search(String text) {
        SearchActivity s = open(SearchActivity.class);
        ((EditText) s.findViewById(R.id.etSearchContent)).setText(text);
        return s;
    }

    @Test
    public void searchFindsUsersByNicknameAndDrawingsByDescription() throws Exception {
        // Only 小猫画家 contains 猫. Among the drawings, d1 contains it and is shown, d2 contains it
        // but has isShow 0, and d3 does not contain it. So one user and only d1 are expected.
        table("_User", "[{\"objectId\":\"u1\",\"nickName\":\"小猫画家\"},{\"objectId\":\"u2\",\"nickName\":\"小狗\"}]");
        table("DrawInfo", "[" + draw("d1", 1, 1, 0, "", "一只猫") + "," + draw("d2", 2, 0, 0, "", "猫未审")
                + "," + draw("d3", 3, 1, 1, "", "狗") + "]");
        TestSupport.login("me", false);
        SearchActivity s = search("猫");
        // Before any search has run, the empty tip is visible.
        assertEquals(View.VISIBLE, s.findViewById(R.id.llEmptyTip).getVisibility());
        s.findViewById(R.id.tvSearch).performClick();
        ShadowLooper.idleMainLooper();
        CircleUserItemAdapter users = (CircleUserItemAdapter) ((RecyclerView) s.findViewById(R.id.rvUserList)).getAdapter();
        assertEquals(1, users.getItemCount());
        assertEquals("小猫画家", users.getItem(0).nickName);
        DrawAdapter draws = (DrawAdapter) ((PtrAdRecyclerView) s.findViewById(R.id.rvSearchList)).getRefreshableView().getAdapter();
        assertEquals(1, draws.getListCount());
        assertEquals("d1", ((DrawInfo) draws.getItem(0)).getObjectId());
        assertEquals(View.GONE, s.findViewById(R.id.llEmptyTip).getVisibility());
        // a term that matches nothing leaves no earlier users or drawings
        ((EditText) s.findViewById(R.id.etSearchContent)).setText("鱼");
        s.findViewById(R.id.tvSearch).performClick();
        ShadowLooper.idleMainLooper();
        // The same adapter instances are now empty, so a new search clears the earlier results
        // rather than appending to them.
        assertEquals(0, users.getItemCount());
        assertEquals(0, draws.getListCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llEmptyTip).getVisibility());

        // ivClear empties the field and ivBack finishes the screen.
        s.findViewById(R.id.ivClear).performClick();
        assertEquals("", ((EditText) s.findViewById(R.id.etSearchContent)).getText().toString());
        s.findViewById(R.id.ivBack).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void searchRefusesEmptyTextForbiddenAndLoggedOutUsersAndAllowsThreeAnHour() throws Exception {
        // With empty text the toast comes first, before any login check.
        SearchActivity s = search("");
        s.findViewById(R.id.tvSearch).performClick();
        assertEquals("请输入您要搜索内容!", ShadowToast.getTextOfLatestToast());

        // A new screen with text but nobody logged in sends the user to the login screen.
        s = search("猫");
        s.findViewById(R.id.tvSearch).performClick();
        assertEquals(USLoginActivity.class.getName(), next(s));

        // A login made with the last argument true gets the forbid dialog in place of results.
        TestSupport.loginOnScreen("banned01", false, true);
        s.findViewById(R.id.tvSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(s.getString(R.string.draw_content_user_forbid_tip), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // The forbidden session is dropped before an ordinary member logs in on the same screen.
        ApplicationLL.getUserSystemUtils().needLoginAgain(s);
        TestSupport.loginOnScreen("member01", false, false);

        // The first three searches go through.
        for (int i = 0; i < 3; i++) {
            s.findViewById(R.id.tvSearch).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The fourth search opens a dialog offering VIP; its ok button starts the payment screen.
        s.findViewById(R.id.tvSearch).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("开通Vip", ((TextView) offer.findViewById(R.id.okView)).getText().toString());
        offer.findViewById(R.id.okView).performClick();
        assertEquals(PayToVipActivity.class.getName(), next(s));
        // Closes the offer dialog once the checks are done.
        LDialog.closeLDialog();
    }
}
