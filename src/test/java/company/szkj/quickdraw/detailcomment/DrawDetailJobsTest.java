/*
 * Robolectric tests that drive DrawDetailActivity against JSON table files in a temporary folder.
 * Each test seeds tables with `table`, acts on the screen, then reads the files back with `rows`
 * and `row`, so it checks both what is shown and what was stored. The detail is opened through
 * `open(Intent)`, which marshals the intent through a Parcel as a real launch would. Lists are
 * measured and laid out by hand so their rows exist. After each click that posts work, the test
 * idles the main looper before asserting. Static state in ApplicationLL and SystemConst outlives a
 * test, so setUp resets it.
 */
package company.szkj.quickdraw.detailcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.DrawAdapter;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.base.PtrAdRecyclerView;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.ConfigInfo;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.mine.UserCenterActivity;
import company.szkj.quickdraw.rankinglist.ExcellentRankingListActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A drawing's detail: header, flower, comments (write, delete, like), report and saving the picture. */
@RunWith(RobolectricTestRunner.class)
public class DrawDetailJobsTest {
    /**
     * Gives each test its own new directory, which is removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folder returned by TestSupport.freshBmob; each table lives in it as one file named after the
     * table plus .json.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        // The login user, config, online flag and ad flag are static and survive between tests in
        // one process, so they are reset before each test. Adverts off and online drawing on are
        // the baseline, and single tests change it, as the last test does with adIsOpen.
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        ApplicationLL.instance.setLoginUser(null);
        ApplicationLL.instance.configInfo = null;
        SystemConst.isOpenOnlineDraw = true;
        SystemConst.adIsOpen = false;
    }

    /**
     * Replaces the whole table file with the given JSON array text in UTF-8. A table has to be
     * seeded before the activity that reads it is opened.
     */
    private void table(String name, String json) throws Exception {
        Files.write(new File(bmob, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the file again on every call so assertions see what the activity wrote. It throws if
     * the file is missing or does not hold a JSON array.
     */
    private JsonArray rows(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(bmob, name + ".json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Returns the first row whose objectId equals id, or the first row of all when id is null, as
     * when a test needs the one row it just caused. Returns null when nothing matches, which lets
     * a test assert that a comment was deleted.
     */
    private JsonObject row(String name, String id) throws Exception {
        for (JsonElement e : rows(name)) {
            if (id == null || id.equals(e.getAsJsonObject().get("objectId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Every drawing built here has objectId d1 and praise 5, plus the given author. The text in
     * extra is spliced in before the closing brace, so it must begin with a comma, e.g.
     * ",\"commentCount\":0".
     */
    private static String drawJson(String author, String extra) {
        return "{\"objectId\":\"d1\",\"createdAt\":\"2026-01-01 10:00:00\",\"userID\":\"" + author + "\",\"isShow\":1,"
                + "\"isExcellent\":1,\"specialType\":1,\"praise\":5,\"paintCounts\":30,\"descript\":\"星空\"" + extra + "}";
    }

    /**
     * The user id goes into both commentUserBean and imei, and every comment targets drawing d1.
     * Content is inserted without escaping, so it must not contain quotes.
     */
    private static String comment(String id, String user, int praise, String content) {
        return "{\"objectId\":\"" + id + "\",\"createdAt\":\"2026-01-02 10:00:00\",\"drawId\":\"d1\",\"commentUserBean\":\""
                + user + "\",\"imei\":\"" + user + "\",\"praiseCount\":" + praise + ",\"content\":\"" + content + "\"}";
    }

    /** Opens the detail as Android does: the intent (and the drawing in it) is marshalled on its way. */
    private static DrawDetailActivity open(Intent intent) throws Exception {
        // The intent is written to a Parcel and read back from the start, so the DrawInfo extra
        // reaches the activity as a freshly unmarshalled object rather than the caller's instance.
        // recycle returns the parcel to the pool once the copy exists.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return TestSupport.launch(copy);
    }

    private static DrawDetailActivity open(String drawJson) throws Exception {
        // Gson turns the row JSON into the DrawInfo that travels under the key draw_info.
        return open(new Intent(RuntimeEnvironment.getApplication(), DrawDetailActivity.class)
                .putExtra("draw_info", new Gson().fromJson(drawJson, DrawInfo.class)));
    }

    private static RecyclerView list(Activity a) {
        // The pull-to-refresh wrapper holds the RecyclerView whose child 0 is the header and whose
        // later children are comment rows.
        return laidOut(((PtrRecyclerView) a.findViewById(R.id.ptrRecyclerView)).getRefreshableView());
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Rows are bound only after a measure and layout pass. The exact 1080 by 20000 px size is
        // tall enough for every row in these tests to be laid out at once, so getChildAt can reach
        // them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        // Views inside a dialog are looked up through its window's decor view.
        return text(d.getWindow().getDecorView(), id);
    }

    private static String next(Activity a) {
        Intent i = TestSupport.nextStarted(a);
        // Null when nothing was started; otherwise the class name of the started component.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void detailShowsAuthorHeaderAndCommentsAndOneFlowerReachesTheList() throws Exception {
        table("_User", "[{\"objectId\":\"a1\",\"nickName\":\"作者\",\"isVip\":true},"
                + "{\"objectId\":\"c1\",\"nickName\":\"评论甲\"},{\"objectId\":\"c2\",\"nickName\":\"评论乙\"}]");
        table("DrawInfo", "[" + drawJson("a1", "") + "]");
        // The third comment is moved to drawing d9 by the replace, so only two of the three rows
        // belong to d1. The expected count of 2 shows the list keeps only comments for the open
        // drawing.
        table("CommentNewInfo", "[" + comment("k1", "c1", 1, "好看") + "," + comment("k2", "c2", 9, "太棒了") + ","
                + comment("k3", "c1", 3, "别的画").replace("\"d1\"", "\"d9\"") + "]");
        // Starting from the ranking feed rather than opening the detail directly leaves a feed
        // adapter alive, which later has to receive the praise change.
        ExcellentRankingListActivity feed = Robolectric.buildActivity(ExcellentRankingListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView feedList = laidOut(((PtrAdRecyclerView) feed.findViewById(R.id.ptrRecyclerView)).getRefreshableView());
        feedList.getChildAt(0).findViewById(R.id.item_iv_image).performClick();
        DrawDetailActivity detail = open(TestSupport.nextStarted(feed));

        RecyclerView rv = list(detail);
        View header = rv.getChildAt(0);
        assertEquals(detail.getString(R.string.draw_author) + "作者", text(header, R.id.tvDrawDetailAuthor));
        assertEquals("星空", text(header, R.id.tvDrawIntroduction));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivImageLevel).getVisibility());
        assertEquals(detail.getString(R.string.have_get_praise, "5"), text(header, R.id.tvDrawDetailLeft));
        CommentListAdapter comments = (CommentListAdapter) rv.getAdapter();
        assertEquals(2, comments.getListCount());
        // Row 1 shows k2 (praise 9), although k1 (praise 1) was seeded first.
        assertEquals("太棒了", text(rv.getChildAt(1), R.id.tvCommentContent));
        assertEquals("评论乙", text(rv.getChildAt(1), R.id.tvCommentName));
        ImageView head = rv.getChildAt(1).findViewById(R.id.ivCommentHead);
        // The head image arrives asynchronously. The loop polls up to 300 times at 10 ms each,
        // about 3 s, and idles the main looper each time so the posted result is applied.
        for (int i = 0; i < 300 && !(head.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // a commenter without a picture gets the default head, sized for its 35dp frame
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() <= SizeUtils.dp2px(detail, 35));

        // The first flower raises praise from 5 to 6, on the header and in the stored DrawInfo
        // row.
        header.findViewById(R.id.tvDrawDetailRight).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("送花成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(detail.getString(R.string.have_get_praise, "6"), text(header, R.id.tvDrawDetailLeft));
        assertEquals(6, row("DrawInfo", "d1").get("praise").getAsInt());
        // the feed that opened the detail hears of it (EventMessageInfo type 10)
        DrawAdapter feedAdapter = (DrawAdapter) feedList.getAdapter();
        assertEquals(6, ((DrawInfo) feedAdapter.getItem(0)).praise);
        // A second flower from the same screen gets a different toast, and the stored praise stays
        // at 6.
        header.findViewById(R.id.tvDrawDetailRight).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已经送花成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(6, row("DrawInfo", "d1").get("praise").getAsInt());

        // The head click is made while logged in. The started intent carries the author, looked up
        // as a1, as a LoginUser under login_user_bean.
        TestSupport.login("me", false);
        header.findViewById(R.id.ivDrawDetailAuthorHead).performClick();
        Intent centre = TestSupport.nextStarted(detail);
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("a1", ((LoginUser) centre.getSerializableExtra("login_user_bean")).getObjectId());

        // an author who is not found still leaves the comments shown and open to more
        DrawDetailActivity orphan = open(drawJson("gone1", ""));
        assertEquals(2, ((CommentListAdapter) list(orphan).getAdapter()).getListCount());
        assertTrue(orphan.findViewById(R.id.llToComment).isClickable());
    }

    private void write(String content) {
        // Only works once the input dialog is open: it fills the field, presses OK and lets posted
        // work run.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dailog_input_content)).setText(content);
        d.findViewById(R.id.okView).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCommentPassesLoginForbidLevelAndTextChecksThenIsStoredAndCounted() throws Exception {
        table("_User", "[{\"objectId\":\"a1\",\"nickName\":\"作者\"}]");
        table("DrawInfo", "[" + drawJson("a1", ",\"commentCount\":0") + "]");
        DrawDetailActivity detail = open(drawJson("a1", ""));
        View toComment = detail.findViewById(R.id.llToComment);

        // With no one logged in, the tap leads to the login screen and shows a toast.
        toComment.performClick();
        assertEquals(USLoginActivity.class.getName(), next(detail));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("画友想评论需要先登录哦"));
        // A user logged in with the third argument true gets the forbidden-user tip dialog instead
        // of the input.
        TestSupport.loginOnScreen("banned01", false, true);
        toComment.performClick();
        assertEquals(detail.getString(R.string.draw_content_user_forbid_tip),
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The forbidden user is logged out before the next user logs in on screen.
        ApplicationLL.getUserSystemUtils().needLoginAgain(detail);
        LoginUser me = TestSupport.loginOnScreen("member01", false, false);
        toComment.performClick();
        // With configInfo still null, commenting is refused with a dialog.
        assertTrue(text(ShadowDialog.getLatestDialog(), android.R.id.message).startsWith("您好，当前暂时不能评论哦"));
        ApplicationLL.instance.configInfo = new ConfigInfo();
        // commentLevel 0 limits comments to VIP users, so this non-VIP member gets the VIP dialog.
        // Level 1, set below, opens the input.
        ApplicationLL.instance.configInfo.commentLevel = 0;
        toComment.performClick();
        assertEquals("您好，当前评论只对Vip会员开放!", text(ShadowDialog.getLatestDialog(), R.id.platform_dialog_title));
        // The VIP dialog is closed so that the input dialog opened next becomes the latest one.
        LDialog.closeLDialog();

        ApplicationLL.instance.configInfo.commentLevel = 1;
        toComment.performClick();
        // The checks run in this order: empty, spaces only, one character followed by ten spaces,
        // over 256 characters, sensitive word. No attempt reaches storage, as the missing table
        // file shows.
        write("");
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        write("    ");
        assertEquals("请不要输入空格!", ShadowToast.getTextOfLatestToast());
        write("好" + "          ");
        assertEquals("请不要输入过多的空格!", ShadowToast.getTextOfLatestToast());
        // A char array of 257 zero characters becomes 257 copies of one character, one over the
        // 256 limit.
        write(new String(new char[257]).replace('\0', '画'));
        assertEquals("评论输入超过256字!", ShadowToast.getTextOfLatestToast());
        write("加我微信聊");
        assertEquals("请不要输入敏感词汇!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(bmob, "CommentNewInfo.json").exists());

        // a comment that is not stored is not counted
        new File(bmob, "CommentNewInfo.json").mkdir();
        write("画得真好");
        assertEquals(detail.getString(R.string.failed_to_submit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, row("DrawInfo", "d1").get("commentCount").getAsInt());
        // The directory is removed and the input opened again before the real attempt.
        new File(bmob, "CommentNewInfo.json").delete();
        toComment.performClick();

        // Surrounding spaces are trimmed before storing, and the dialog closes on success.
        write(" 画得真好 ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        JsonObject saved = row("CommentNewInfo", null);
        assertEquals("画得真好", saved.get("content").getAsString());
        assertEquals("d1", saved.get("drawId").getAsString());
        assertEquals(me.getObjectId(), saved.get("imei").getAsString());
        assertEquals(me.getObjectId(), saved.get("commentUserBean").getAsString());
        assertEquals(1, row("DrawInfo", "d1").get("commentCount").getAsInt());
        // Praise goes from 5 to 7, so a stored comment also adds 2 to the drawing's praise.
        assertEquals(7, row("DrawInfo", "d1").get("praise").getAsInt());
        RecyclerView rv = list(detail);
        assertEquals(1, ((CommentListAdapter) rv.getAdapter()).getListCount());
        // The new row shows the logged-in user's name, member01, without a _User table row for it.
        assertEquals("member01", text(rv.getChildAt(1), R.id.tvCommentName));
    }

    @Test
    public void authorDeletesLikesAreCappedReportIsOnceAndSavingNeedsVip() throws Exception {
        table("_User", "[{\"objectId\":\"c1\",\"nickName\":\"评论甲\"}]");
        // The logged-in user is the drawing's author, which is what makes delete buttons appear on
        // others' comments.
        LoginUser author = TestSupport.login("author", false);
        File picture = tmp.newFile("picture.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        String draw = drawJson(author.getObjectId(), ",\"imageUrl\":\"" + android.net.Uri.fromFile(picture) + "?\"");
        table("DrawInfo", "[" + draw + "]");
        table("CommentNewInfo", "[" + comment("k1", "c1", 9, "一") + "," + comment("k2", "c1", 1, "二") + "]");
        // Adverts are switched on for this test only; setUp turns them off again for the next.
        SystemConst.adIsOpen = true;
        DrawDetailActivity detail = open(draw);
        RecyclerView rv = list(detail);

        View first = rv.getChildAt(1);
        // Five taps on k1, which starts at praise 9: the stored count ends at 13, so four taps are
        // counted and the fifth gets the too-many toast.
        for (int i = 0; i < 5; i++) {
            first.findViewById(R.id.tvCommentPraiseCount).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("点赞次数过多!", ShadowToast.getTextOfLatestToast());
        assertEquals(13, row("CommentNewInfo", "k1").get("praiseCount").getAsInt());

        // After a fresh layout, child 2 is k2 (praise 1), below the header and k1.
        View second = list(detail).getChildAt(2);
        assertEquals(View.VISIBLE, second.findViewById(R.id.tvDeleteComment).getVisibility());
        second.findViewById(R.id.tvDeleteComment).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertNull(row("CommentNewInfo", "k2"));
        assertEquals(1, ((CommentListAdapter) rv.getAdapter()).getListCount());

        // A report is made with the tvRight button and then OK on its dialog. It stores a
        // FeedBackInfo row holding the drawing id and the author id.
        detail.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("举报成功,我们会尽快处理!", ShadowToast.getTextOfLatestToast());
        JsonObject report = row("FeedBackInfo", null);
        assertEquals("举报", report.get("contact").getAsString());
        assertEquals("d1", report.get("feedObjectID").getAsString());
        assertEquals(author.getObjectId(), report.get("feedObjectAuthorID").getAsString());
        // A second report only shows a toast, and FeedBackInfo still holds one row.
        detail.findViewById(R.id.tvRight).performClick();
        assertEquals("你已经举报成功,我们会尽快处理!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("FeedBackInfo").size());

        // Saving the picture is a VIP feature: a non-VIP user gets an offer whose OK opens the
        // payment screen.
        detail.findViewById(R.id.llDrawSave).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("保存图片到手机是Vip会员专享功能，开通会员即可保存哦!", text(offer, R.id.platform_dialog_message));
        offer.findViewById(R.id.okView).performClick();
        assertEquals(PayToVipActivity.class.getName(), next(detail));
        ApplicationLL.instance.getLoginUser().isVip = true;
        detail.findViewById(R.id.llDrawSave).performClick();
        // downloaded first, then copied into the gallery
        File downloads = detail.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        // Polls up to 100 times at 50 ms for a draw_*.jpg in the downloads folder holding all 3
        // bytes of the source file.
        File[] copies = new File[0];
        for (int i = 0; i < 100 && (copies.length == 0 || copies[0].length() < 3); i++) {
            Thread.sleep(50);
            copies = downloads.listFiles((dir, name) -> name.startsWith("draw_") && name.endsWith(".jpg"));
        }
        assertEquals(1, copies.length);
        assertEquals(3, copies[0].length());
    }
}
