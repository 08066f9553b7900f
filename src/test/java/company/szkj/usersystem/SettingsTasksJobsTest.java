/*
 * Covers the settings, feedback, account deletion, daily task, card draw, VIP exchange, VIP offer
 * and points screens. Each test opens activities directly and drives them by clicks. Results are
 * checked against the Bmob data folder, read back through table() as one JSON file per table, and
 * against the kh_draw preferences, ApplicationLL's logged-in user, and the dialogs, toasts and
 * intents produced. setUp gives each test a fresh data folder, turns ads on and logs everyone out,
 * while tearDown closes the platform's static dialogs so none leaks into the next test. The
 * helpers idle the main looper after each action so that queued callbacks run before the
 * assertions.
 */
package company.szkj.usersystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;

import com.vellatec.platform.utils.SPUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.quickdraw.AppStartActivity;
import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.IntegralIntroduceActivity;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.UploadDrawEditActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.CommentNewInfo;
import company.szkj.quickdraw.draw.UploadDrawEntity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.growthsystem.LuckDrawActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;
import company.szkj.quickdraw.rankinglist.NewestRankingListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, account deletion, daily tasks and card draw, the VIP offer, the points page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTasksJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The root of this test's Bmob data, kept so that table() and the deletion test can read table
     * files directly or break them on purpose.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // adIsOpen is static and shared with other test classes, so it is set to true again before
        // each test here.
        SystemConst.adIsOpen = true;
        ApplicationLL.instance.setLoginUser(null);
    }

    /** The platform's dialogs are static: close what this test left open while its windows still exist. */
    @After
    public void tearDown() {
        LDialog.closeLDialog();
        LProgressLoadingDialog.closeDialog();
    }

    /**
     * Builds the activity without extras, takes it to resumed and then runs whatever its start
     * posted.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the newest AlertDialog, and throws if none has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses the positive button of the newest AlertDialog; the tests use it for the
     * confirmations before logout and account deletion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws a NullPointerException when nothing was started, so tests that expect no start call
     * nextStarted directly instead.
     */
    private static String started(Activity a) {
        return TestSupport.nextStarted(a).getComponent().getClassName();
    }

    /**
     * Returns a table's raw JSON text, or an empty string when the table file was never written;
     * the tests read the empty string as "no rows".
     */
    private String table(String name) throws Exception {
        File f = new File(bmob, name + ".json");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    private static void save(BmobObject row) {
        // Saves with no listener; the idle lets the write finish before the test continues.
        row.save(null);
        ShadowLooper.idleMainLooper();
    }

    private static SPUtils prefs() {
        return new SPUtils(RuntimeEnvironment.getApplication(), "kh_draw");
    }

    private static void setPoints(float points) {
        // Writes the points to both the in-memory logged-in user and its stored row, so screens
        // opened later and the exchange check see the same balance.
        LoginUser u = ApplicationLL.instance.getLoginUser();
        u.integral = points;
        u.update(u.getObjectId(), null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsOpenItsPagesLogOutWithConfirmAndWithdrawConsent() throws Exception {
        TestSupport.login("settinguser", false);
        USSettingActivity settings = open(USSettingActivity.class);
        assertEquals("版本号:1.0.0", text(settings, R.id.tvVersionName));
        click(settings, R.id.tvSetting1);
        assertEquals(USFeedBackActivity.class.getName(), started(settings));
        click(settings, R.id.tvSetting2);
        Intent page = TestSupport.nextStarted(settings);
        assertEquals("隐私协议", page.getStringExtra("title"));
        // On the settings screen tvAccountOut opens account management and deletes nothing.
        click(settings, R.id.tvAccountOut);
        assertEquals(USAccountManageActivity.class.getName(), started(settings));
        click(settings, R.id.appAgreeList);
        USAuthorityManageActivity authority = TestSupport.launch(TestSupport.nextStarted(settings));
        // The camera permission link opens the system app-details settings, pointed at this
        // package through a package: URI.
        click(authority, R.id.goSetCamera);
        Intent appSettings = TestSupport.nextStarted(authority);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", appSettings.getAction());
        assertEquals("package:" + authority.getPackageName(), appSettings.getDataString());

        click(settings, R.id.tvLoginExit);
        assertNull(TestSupport.nextStarted(settings)); // asks first
        // Only after the confirmation is the user logged out, the login screen started and
        // settings finished.
        confirm();
        assertNull(ApplicationLL.instance.getLoginUser());
        assertEquals(USLoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());

        USSettingActivity again = open(USSettingActivity.class);
        // Withdrawing consent and pressing okView sets isFirstShow to true in kh_draw and restarts
        // at AppStartActivity.
        click(again, R.id.notAgreeNow);
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        assertTrue(prefs().getBoolean("isFirstShow", false));
        assertEquals(AppStartActivity.class.getName(), started(again));
    }

    @Test
    public void feedbackNeedsContentAndContactThenIsSaved() throws Exception {
        LoginUser user = TestSupport.login("feeduser", false);
        USFeedBackActivity feedback = open(USFeedBackActivity.class);
        EditText content = feedback.findViewById(R.id.feedback_input);
        EditText contact = feedback.findViewById(R.id.feedback_contact);
        // Five characters of content are refused as too short before the contact is looked at.
        content.setText("12345");
        contact.setText("12345678");
        click(feedback, R.id.feedback_submit);
        assertEquals("意见内容字数太少!", ShadowToast.getTextOfLatestToast());
        content.setText("画笔有时会卡住");
        // A 7-character contact brings an alert asking for contact details, and nothing reaches
        // the FeedBackInfo table.
        contact.setText("1234567");
        click(feedback, R.id.feedback_submit);
        assertTrue(alert().startsWith("请留下你的联系方式"));
        assertEquals("", table("FeedBackInfo"));

        // QQ123456 is accepted; the stored row holds the content, the contact and the user's
        // objectId, and the content box is emptied.
        contact.setText("QQ123456");
        click(feedback, R.id.feedback_submit);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        String rows = table("FeedBackInfo");
        assertTrue(rows, rows.contains("画笔有时会卡住") && rows.contains("QQ123456") && rows.contains(user.getObjectId()));
        assertEquals("", content.getText().toString());
    }

    @Test
    public void accountDeletionClearsCommentsThenTheAccountThenLogsOut() throws Exception {
        LoginUser user = TestSupport.login("leavinguser", false);
        // Two comments, one whose imei is this user's objectId and one belonging to another user,
        // so deletion must remove only the first.
        CommentNewInfo mine = new CommentNewInfo();
        mine.imei = user.getObjectId();
        mine.content = "mycomment";
        save(mine);
        CommentNewInfo others = new CommentNewInfo();
        others.imei = "someoneelse";
        others.content = "theircomment";
        save(others);

        USAccountManageActivity account = open(USAccountManageActivity.class);
        assertEquals("leavinguser", text(account, R.id.tvAccountNumber));
        // The first confirmed round deletes only this user's comments; the user row is still in
        // _User.
        click(account, R.id.tvAccountOut);
        confirm();
        assertFalse(table("CommentNewInfo").contains("mycomment"));
        assertTrue(table("CommentNewInfo").contains("theircomment"));
        assertTrue(table("_User").contains("leavinguser"));
        // the next rounds find no comments left, then delete the account
        click(account, R.id.tvAccountOut);
        confirm();
        // Replacing _User.json with a folder of the same name makes the coming delete fail, and
        // rows keeps the original bytes so the file can be restored.
        File users = new File(bmob, "_User.json");
        byte[] rows = Files.readAllBytes(users.toPath());
        assertTrue(users.delete() && users.mkdir()); // the delete fails: no success, still logged in
        click(account, R.id.tvAccountOut);
        confirm();
        // After the failed delete no further dialog appears: the newest dialog is still the
        // confirmation alert, and the user stays logged in.
        assertEquals(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        assertEquals(user.getObjectId(), ApplicationLL.instance.getLoginUser().getObjectId());
        // With the file restored, the fourth round removes the account row; logout and the move to
        // the login screen come only once okView is pressed on the result dialog.
        assertTrue(users.delete());
        Files.write(users.toPath(), rows);
        click(account, R.id.tvAccountOut);
        confirm();
        assertFalse(table("_User").contains("leavinguser"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        assertNull(ApplicationLL.instance.getLoginUser());
        assertEquals(USLoginActivity.class.getName(), started(account));
    }

    @Test
    public void accountDeletionIsRefusedWhileTheUserHasShownDrawings() throws Exception {
        LoginUser user = TestSupport.login("drawinguser", false);
        // A drawing owned by this user with isShow set to 1 blocks deletion: an alert asks for
        // works to be deleted first, and both the row and the login remain.
        DrawInfo shown = new DrawInfo();
        shown.userID = user.getObjectId();
        shown.isShow = 1;
        save(shown);
        USAccountManageActivity account = open(USAccountManageActivity.class);
        click(account, R.id.tvAccountOut);
        assertTrue(alert().contains("请先删除作品"));
        assertTrue(table("_User").contains("drawinguser"));
        assertEquals(user.getObjectId(), ApplicationLL.instance.getLoginUser().getObjectId());
    }

    /**
     * Joins the labels of the four tasks, in the order sign, share, comment, publish.
     */
    private static String states(Activity t) {
        return text(t, R.id.tvTaskSign) + " " + text(t, R.id.tvTaskShare) + " " + text(t, R.id.tvTaskComment) + " "
                + text(t, R.id.tvTaskPublish);
    }

    @Test
    public void tasksSignShareRateAndTheFirstBox() throws Exception {
        TestSupport.login("taskuser", false);
        // The controller is kept so that pause and resume can act out leaving the screen and
        // coming back.
        ActivityController<USTaskRewardActivity> controller = Robolectric.buildActivity(USTaskRewardActivity.class).setup();
        USTaskRewardActivity tasks = controller.get();
        assertEquals("0.0", text(tasks, R.id.tvTaskMineGold));
        assertEquals("去签到 去打开 去好评 去发布", states(tasks));
        ImageView head = tasks.findViewById(R.id.ivMineHead);
        // Polls for up to about five seconds; a missing drawable, or one wider than 50dp in
        // pixels, keeps it waiting.
        int size = SizeUtils.dp2px(tasks, 50); // the default head loads at the head's 50dp size
        for (int i = 0; i < 50 && (head.getDrawable() == null || head.getDrawable().getIntrinsicWidth() > size); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(head.getDrawable() != null && head.getDrawable().getIntrinsicWidth() <= size);

        // Signing opens LuckDrawActivity, and tapping the card then advancing three seconds brings
        // up the result alert.
        click(tasks, R.id.tvTaskSign);
        LuckDrawActivity draw = TestSupport.launch(TestSupport.nextStarted(tasks));
        draw.findViewById(R.id.card_main_container).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The alert names the card and its points. The card's index in card_colors_name gives the
        // points as (index + 1) * 2, so index 2 gives 6. Starting from 0.0, that is then the
        // user's whole balance.
        Matcher m = Pattern.compile("恭喜你抽到(.+)，获得(\\d+)金币！").matcher(alert());
        assertTrue(alert(), m.matches());
        int level = Arrays.asList(draw.getResources().getStringArray(R.array.card_colors_name)).indexOf(m.group(1));
        int points = Integer.parseInt(m.group(2));
        assertEquals((level + 1) * 2, points);
        assertEquals(points, ApplicationLL.instance.getLoginUser().integral, 0);

        // Share and comment are tapped in turn; the comment tap starts an activity, which is taken
        // off the started list.
        click(tasks, R.id.tvTaskShare);
        click(tasks, R.id.tvTaskComment);
        TestSupport.nextStarted(tasks);
        controller.pause().resume(); // back within a second: the timer stops, nothing is earned later
        // Six seconds pass after the quick return and the comment task still reads as not done, so
        // nothing was credited.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        controller.pause().resume();
        assertEquals("去好评", text(tasks, R.id.tvTaskComment));
        // The second try opens the store page through a market URI, and after six seconds away the
        // resume credits it.
        click(tasks, R.id.tvTaskComment);
        assertEquals("market://details?id=" + tasks.getPackageName(), TestSupport.nextStarted(tasks).getDataString());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // Share and comment add 15 points together on top of the card's points, and their labels
        // turn to done.
        assertEquals(points + 5 + 10, ApplicationLL.instance.getLoginUser().integral, 0);
        assertEquals("已签到 已打开 已好评 去发布", states(tasks));
        // Three of the four tasks are done, so the progress bar reads 3.
        assertEquals(3, ((ProgressBar) tasks.findViewById(R.id.pbTaskComplete)).getProgress());

        // The first box adds 15 more, taking the balance from points + 15 to points + 30. A second
        // tap gets the already-opened alert, and the second box pays nothing while publishing is
        // still undone.
        click(tasks, R.id.ivTaskFirstBox);
        assertEquals(points + 30, ApplicationLL.instance.getLoginUser().integral, 0);
        click(tasks, R.id.ivTaskFirstBox);
        assertEquals("亲，你已经打开过宝箱了哦!", alert());
        click(tasks, R.id.ivTaskSecondBox);
        assertEquals(points + 30, ApplicationLL.instance.getLoginUser().integral, 0);

        // The publish task sends the user to MyDraftActivity.
        click(tasks, R.id.tvTaskPublish);
        assertEquals(MyDraftActivity.class.getName(), started(tasks));
    }

    @Test
    public void publishingADrawingCompletesThePublishTaskAndOpensTheSecondBox() throws Exception {
        TestSupport.login("publisher", false);
        // Marks sign, share and comment as done in kh_draw, so publishing here completes all four
        // tasks.
        for (String tag : new String[]{UserSystemUtils.TASK_TAG_SIGN, UserSystemUtils.TASK_TAG_SHARE, UserSystemUtils.TASK_TAG_COMMENT}) {
            prefs().putBoolean(tag, true);
        }
        File png = tmp.newFile("cat.png");
        // The upload is given a path to an existing file of three bytes and a paint count of 12.
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        UploadDrawEntity entity = new UploadDrawEntity();
        entity.filePath = png.getAbsolutePath();
        entity.drawPaintNumber = 12;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDrawEditActivity.class);
        intent.putExtra("upload_draw_entity", entity);
        UploadDrawEditActivity upload = TestSupport.launch(intent);
        ((EditText) upload.findViewById(R.id.etDrawContent)).setText("我的小猫");
        // Publishing to the net marks the publish task done, as the task screen opened next shows.
        click(upload, R.id.tvSaveToNet);

        USTaskRewardActivity tasks = open(USTaskRewardActivity.class);
        assertEquals("已发布", text(tasks, R.id.tvTaskPublish));
        // With all four tasks done the progress bar reads 4 and the second box can be opened.
        assertEquals(4, ((ProgressBar) tasks.findViewById(R.id.pbTaskComplete)).getProgress());
        click(tasks, R.id.ivTaskSecondBox);
        float points = ApplicationLL.instance.getLoginUser().integral;
        // Starting from zero, the second box leaves the balance at either 16 or 32.
        assertTrue("" + points, points == 16 || points == 32);
    }

    /** The day's sign itself is in the tasks test above; here a second card on the same day. */
    @Test
    public void theCardDrawGivesPointsOnceADay() throws Exception {
        TestSupport.login("signuser", false);
        // With today's sign flag already set, the screen shows the signed-today text, a card tap
        // gives the same text as an alert, and the balance stays 0.
        prefs().putBoolean(UserSystemUtils.TASK_TAG_SIGN, true);
        LuckDrawActivity again = open(LuckDrawActivity.class);
        assertEquals("今天已经签到过了，明天再来吧", text(again, R.id.tvTodaySign));
        again.findViewById(R.id.card_main_container).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("今天已经签到过了，明天再来吧", alert());
        assertEquals(0, ApplicationLL.instance.getLoginUser().integral, 0);
    }

    @Test
    public void exchangingForVipNeeds1000PointsAndANonVipUser() throws Exception {
        USTaskRewardActivity loggedOut = open(USTaskRewardActivity.class);
        // Logged out, the exchange button leads to the login screen.
        click(loggedOut, R.id.tvTaskExchangeVip);
        assertEquals(USLoginActivity.class.getName(), started(loggedOut));
        TestSupport.login("exchanger", false);
        // 999 is one short of 1000: the alert refuses, the user stays non-VIP and no OrderInfo
        // table is written.
        setPoints(999);
        USTaskRewardActivity tasks = open(USTaskRewardActivity.class);
        click(tasks, R.id.tvTaskExchangeVip);
        assertEquals("金币不足1000，暂时不能兑换会员", alert());
        assertFalse(ApplicationLL.instance.getLoginUser().isVip);
        assertEquals("", table("OrderInfo"));

        // At exactly 1000 the exchange succeeds. The user becomes VIP, the balance shows 0.0 so
        // all 1000 points are spent, and an order row records the month-VIP exchange.
        setPoints(1000);
        click(tasks, R.id.tvTaskExchangeVip);
        assertEquals("兑换成功，您已成为会员", alert());
        assertTrue(ApplicationLL.instance.getLoginUser().isVip);
        assertEquals("0.0", text(tasks, R.id.tvTaskMineGold));
        assertTrue(table("OrderInfo").contains("金币兑换月Vip"));

        // A VIP with 5000 points is turned away by the card-draw screen's exchange button and
        // keeps every point.
        setPoints(5000);
        LuckDrawActivity draw = open(LuckDrawActivity.class);
        click(draw, R.id.tvSureExchange);
        assertEquals("您已经是会员了，无需兑换", alert());
        assertEquals(5000, ApplicationLL.instance.getLoginUser().integral, 0);
    }

    @Test
    public void vipOfferShowsAndOrderingLeavesTheUserNonVip() throws Exception {
        PayToVipActivity offer = open(PayToVipActivity.class);
        // The year plan starts selected, so the pay button shows its price until the month row is
        // clicked.
        assertEquals("¥9.9", text(offer, R.id.tvVipMonthPrice));
        assertEquals("¥39.9", text(offer, R.id.tvVipYearPrice));
        assertEquals("微信支付 ¥39.9", text(offer, R.id.tvPayToVip));
        click(offer, R.id.llVipMonth);
        assertEquals("微信支付 ¥9.9", text(offer, R.id.tvPayToVip));
        // logged out: the login comes first
        click(offer, R.id.tvPayToVip);
        // Logged out, paying starts the login screen and writes no PrePayInfo table.
        assertEquals(USLoginActivity.class.getName(), started(offer));
        assertEquals("", table("PrePayInfo"));

        LoginUser user = TestSupport.login("buyer", false);
        // without a pay result the check for a lost payment leaves the user as they are
        new UserSystemUtils().sysCheckVipIsLost(user, prefs());
        // The idle lets the check's queued work finish before the user and the OrderInfo table are
        // asserted unchanged.
        ShadowLooper.idleMainLooper();
        assertFalse(user.isVip);
        assertEquals("", table("OrderInfo"));

        // last step: the unpaid pre-order is stored and the user stays non-VIP. Its save callback, which
        // would send the pay server's request, is left queued and the test ends here: Robolectric drops
        // queued main-looper tasks unrun, so nothing goes to the network
        offer.findViewById(R.id.tvPayToVip).performClick();
        // The pre-order row has status 0, 31 VIP days for the month plan and the user's objectId;
        // the match depends on the table's JSON text having a space after each colon.
        String prePay = table("PrePayInfo");
        assertTrue(prePay, prePay.contains("\"orderStatus\": \"0\"") && prePay.contains("\"buyVipDay\": 31")
                && prePay.contains(user.getObjectId()));
        assertFalse(ApplicationLL.instance.getLoginUser().isVip);
        assertFalse(table("_User").contains("\"isVip\": true"));
    }

    @Test
    public void thePointsPageOpensFromTheRankingList() throws Exception {
        NewestRankingListActivity ranking = open(NewestRankingListActivity.class);
        // tvRight on the ranking list opens the points page, whose title is checked below.
        click(ranking, R.id.tvRight);
        IntegralIntroduceActivity page = TestSupport.launch(TestSupport.nextStarted(ranking));
        assertEquals("金币说明", text(page, R.id.tvTitle));
    }
}
