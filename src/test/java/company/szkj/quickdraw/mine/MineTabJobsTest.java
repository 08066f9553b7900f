/*
 * Exercises the Mine tab and the avatar and centre-background pickers under Robolectric: login
 * display, pull-to-refresh figures, nickname rules, click targets, level badges, VIP due dates and
 * avatar paging. Backend rows are seeded by writing "<table>.json" files into the per-test Bmob
 * folder and are read back with BmobQuery after draining the main looper, so assertions check what
 * the code actually stored. setUp logs out and sets the flags, and tearDown closes the platform's
 * static dialog. Every mine() call builds a new host and fragment and replaces the controller in
 * host. Reflection reaches the private drawable config and pull handler that the assertions need.
 */
package company.szkj.quickdraw.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.utils.TimeUtils;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.classification.ClassificationJobsTest.Host;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.entity.VipDueInfo;
import company.szkj.quickdraw.head.SelectedCenterBgActivity;
import company.szkj.quickdraw.head.SelectedCenterBgAdapter;
import company.szkj.quickdraw.head.SelectedHeadActivity;
import company.szkj.quickdraw.mine.draft.MyDraftActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USSettingActivity;
import company.szkj.usersystem.USTaskRewardActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTabJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Backend folder for this test; rows() writes table files into it and the avatar test puts a
     * picture under its files directory.
     */
    private File bmob;
    /**
     * The controller is kept so the first test can pause, stop, restart and resume the tab around
     * the login screen.
     */
    private ActivityController<Host> host;

    @Before
    public void setUp() throws Exception {
        // Keeps the returned folder so rows() can write table files into it.
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // Clears any user a previous test left in the application singleton, so each test starts
        // logged out.
        ApplicationLL.instance.setLoginUser(null);
        // Online drawing on and ads off by default; everyPinnedClickReachesItsBranch turns ads on
        // itself.
        SystemConst.isOpenOnlineDraw = true;
        SystemConst.adIsOpen = false;
    }

    /** The platform's dialogs are static: close what this test left open while its windows still exist. */
    @After
    public void tearDown() {
        LDialog.closeLDialog();
    }

    // ------------------------------------------------------------------ helpers

    private FragmentMine mine() {
        // Each call replaces host, so a fragment from an earlier call can no longer be driven
        // through this field.
        host = Robolectric.buildActivity(Host.class).setup();
        FragmentMine f = new FragmentMine();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        return f;
    }

    private static View view(FragmentMine f, int id) {
        // Valid only once commitNow has attached the fragment's view.
        return f.getView().findViewById(id);
    }

    private static String text(FragmentMine f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private static void click(View v) {
        // Draining the looper after the click lets dialogs, toasts and started intents appear
        // before the test asserts on them.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when nothing was started, as the logged-in click on the login area shows.
     */
    private static String next(Activity a) {
        Intent i = TestSupport.nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the most recent AlertDialog's message; it fails with a NullPointerException if no
        // AlertDialog was shown.
        return shadowOf(d).getMessage().toString();
    }

    private void rows(String table, String json) throws Exception {
        // Overwrites the whole table file, so a second call for the same table drops the earlier
        // rows, as the expired-VIP half of the due-date test relies on.
        try (FileWriter w = new FileWriter(new File(bmob, table + ".json"))) {
            w.write(json);
        }
    }

    private static String daysFromNow(int days) {
        // Formats today plus the given days the way the app prints due dates; negative values go
        // back, e.g. -9 for nine days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return TimeUtils.milliseconds2StringOnlyDay(c.getTimeInMillis());
    }

    private static String order(String id, String userId, int daysAgo, int buyDays) {
        // Builds one order row: createdAt lies daysAgo days back at the current time of day, imei
        // holds the user's objectId, and buyVipDay is the number of days bought; order("o1", id,
        // 10, 30) is a 30-day order placed ten days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        return "{\"objectId\":\"" + id + "\",\"createdAt\":\"" + at + "\",\"imei\":\"" + userId
                + "\",\"buyVipDay\":" + buyDays + "}";
    }

    private static String badge(TextView level) throws Exception {
        // Reads the private text1 of the level view's background drawable's config by reflection,
        // which holds the badge label; any other drawable class makes getDeclaredField throw
        // NoSuchFieldException.
        Object drawable = level.getBackground();
        Field config = drawable.getClass().getDeclaredField("config");
        config.setAccessible(true);
        Object c = config.get(drawable);
        Field text = c.getClass().getDeclaredField("text1");
        text.setAccessible(true);
        return (String) text.get(c);
    }

    private static List<LoginUser> users() {
        final List<LoginUser> out = new ArrayList<>();
        // Fetches every LoginUser row; the looper drain lets done run before the list is returned.
        new BmobQuery<LoginUser>().findObjects(new FindListener<LoginUser>() {
            @Override
            public void done(List<LoginUser> list, BmobException e) {
                out.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return out;
    }

    private static void rename(FragmentMine f, String name) {
        // Taps the nickname, types into the platform input dialog, then confirms with its OK view.
        click(view(f, R.id.tv_mine_nickname));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.platform_dialog_input)).setText(name);
        click(input.findViewById(R.id.okView));
    }

    private static RecyclerView.ViewHolder holder(Activity a, int position) {
        RecyclerView rv = ((PtrRecyclerView) a.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // Measures and lays out the list at 1080 by 8000 pixels so holders exist for the first
        // rows; findViewHolderForAdapterPosition returns null for a position that was not laid
        // out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    // ------------------------------------------------------------------ 4 mine tab

    @Test
    public void mineShowsTheUserOnReturnFromTheLoginScreenThenNewFiguresAfterPullToRefresh() throws Exception {
        FragmentMine f = mine();
        // Logged out, the login area is visible.
        assertEquals(View.VISIBLE, view(f, R.id.llUSLoginArea).getVisibility());
        click(view(f, R.id.llUSLoginArea));
        assertEquals(USLoginActivity.class.getName(), next(f.getActivity()));

        // the login screen covers the tab; coming back shows the user at once
        host.pause().stop();
        // The user logs in while the tab is stopped, so the tab can only see the user once it
        // restarts and resumes.
        LoginUser user = TestSupport.loginOnScreen("painter01", true, false);
        host.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(f, R.id.llUSLoginArea).getVisibility());
        assertEquals("painter01", text(f, R.id.mine_user_name));
        // Right after login the use count shows 1.
        assertEquals("1", text(f, R.id.mine_login_count));
        // The avatar is requested at 90 dp, measured through MyListsJobsTest.requestedSize.
        assertEquals(SizeUtils.dp2px(f.getActivity(), 90), MyListsJobsTest.requestedSize(view(f, R.id.mine_click_to_edit_imageview)));
        assertEquals(R.drawable.icon_vip,
                shadowOf(((ImageView) view(f, R.id.mine_user_vip)).getDrawable()).getCreatedFromResId());
        rename(f, "新名字");
        // The new name is stored in the backend, not only shown.
        assertEquals("新名字", users().get(0).nickName);

        // These figures are changed only on the user object; the tab shows them only after the
        // refresh below.
        user.useCounts = 10;
        user.integral = 120;
        // One 30-day order placed today.
        rows("OrderInfo", "[" + order("o1", user.getObjectId(), 0, 30) + "]");
        // Two follow rows name this user and one names another, so the fans count becomes 2.
        rows("FansFollowInfo", "[{\"objectId\":\"f1\",\"userID\":\"" + user.getObjectId() + "\"},"
                + "{\"objectId\":\"f2\",\"userID\":\"" + user.getObjectId() + "\"},{\"objectId\":\"f3\",\"userID\":\"x\"}]");
        // the pull: the frame hands the refresh to the handler the fragment set
        PtrFrameLayout ptr = (PtrFrameLayout) view(f, R.id.me_ptr_layout);
        // The fragment's handler is taken from the frame by reflection and called directly,
        // standing in for the pull gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        ShadowLooper.idleMainLooper();

        assertEquals("10", text(f, R.id.mine_login_count));
        assertEquals("120", text(f, R.id.mine_integral));
        // 120 points give Lv2 here, though 10 uses alone would not: 49 uses still give Lv1 in the
        // level test.
        assertEquals("Lv2 大画师", badge((TextView) view(f, R.id.mine_user_level)));
        // A 30-day order placed today shows a due date 31 days ahead.
        assertEquals(daysFromNow(31) + "到期", text(f, R.id.tvVipDue));
        assertEquals("2", text(f, R.id.mine_fans_count));
    }

    @Test
    public void changingTheNicknameSavesItOnceADay() {
        TestSupport.login("painter01", false);
        FragmentMine f = mine();
        rename(f, "新名字");
        // The first change of the day succeeds, shows at once and is stored.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", text(f, R.id.mine_user_name));
        assertEquals("新名字", users().get(0).nickName);

        click(view(f, R.id.tv_mine_nickname));
        // A second attempt the same day is refused with an alert.
        assertEquals("昵称只能修改一次哦", alertMessage());
    }

    @Test
    public void nicknameRefusesTooLongSensitiveAndTakenNames() {
        // Registers a first user to own the name tried later, then logs in as a second one.
        TestSupport.login("小画家", false);
        TestSupport.login("painter01", false);
        FragmentMine f = mine();

        // 31 characters, one over the limit.
        rename(f, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("昵称不能超过30个字", ShadowToast.getTextOfLatestToast());
        // Embeds the first entry of CommentDialog's sensitive-word list.
        rename(f, "我是" + company.szkj.quickdraw.detailcomment.CommentDialog.SensitiveWords[0]);
        assertEquals("请不要输入敏感词汇!", ShadowToast.getTextOfLatestToast());
        rename(f, "小画家");
        assertEquals("该昵称已被使用，换一个吧", ShadowToast.getTextOfLatestToast());
        // None of the three refusals changed the shown name.
        assertEquals("painter01", text(f, R.id.mine_user_name));
        // a refused name leaves today's chance
        rename(f, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        // Exactly 30 characters pass, and the three refusals before it did not use up the day's
        // change.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyPinnedClickReachesItsBranch() {
        // Ads on and a VIP login, for this table of click targets.
        SystemConst.adIsOpen = true;
        TestSupport.login("painter01", true);
        FragmentMine f = mine();
        Activity host = f.getActivity();
        // Each row maps a view id to either the activity class its click should start or the text
        // of the alert it should show.
        Object[][] expected = {
                {R.id.mine_click_to_edit_imageview, SelectedHeadActivity.class},
                {R.id.mine_user_vip, PayToVipActivity.class},
                {R.id.tv_earn_score, USTaskRewardActivity.class},
                {R.id.tvPayTopList, PayTopListActivity.class},
                {R.id.tvBlackList, BlackListActivity.class},
                {R.id.tvRight, USSettingActivity.class},
                {R.id.tvSetting, USSettingActivity.class},
                {R.id.tvSetCenterBg, SelectedCenterBgActivity.class},
                {R.id.tvMineFans, MineFansListActivity.class},
                {R.id.tvMineFollow, MineFansListActivity.class},
                {R.id.tvMineDraft, MyDraftActivity.class},
                {R.id.tvMineUpload, MyDrawActivity.class},
                {R.id.mine_login_count_layout, "这是你使用画画的次数，每天坚持画画吧"},
                {R.id.mine_fans_count_layout, "粉丝数是关注你的用户数量，多画好作品会有更多人关注你"},
                {R.id.mine_integral_layout, host.getString(SystemConst.GOLD_TIP)},
        };
        for (Object[] e : expected) {
            click(view(f, (Integer) e[0]));
            // Class entries are checked against the started intent, and string entries against the
            // latest alert's message.
            if (e[1] instanceof Class) {
                assertEquals(((Class<?>) e[1]).getName(), next(host));
            } else {
                assertEquals(e[1], alertMessage());
            }
            // The fans entry must set isFans; the follow entry after it clears the flag again,
            // which the check after the loop confirms.
            if ((Integer) e[0] == R.id.tvMineFans) {
                assertTrue(MineFansListActivity.isFans);
            }
        }
        assertFalse(MineFansListActivity.isFans);
        // tv_mine_nickname: the nickname tests
        click(view(f, R.id.llUSLoginArea));
        // With a user logged in, the login area starts nothing.
        assertEquals(null, next(host));
    }

    @Test
    public void levelFollowsUseCountPointsAndMoney() throws Exception {
        FragmentMine f = mine();
        TextView level = (TextView) view(f, R.id.mine_user_level);
        LoginUser u = new LoginUser();
        // Each row holds use count, points, money spent and the expected badge; pairs such as 49
        // and 50 uses or 3999 and 4000 points sit on either side of a level change.
        Object[][] cases = {
                {49, 0f, 0.0, "Lv1 画师"}, {50, 0f, 0.0, "Lv2 大画师"}, {0, 999f, 0.0, "Lv2 大画师"},
                {0, 0f, 20.0, "Lv3 画尊"}, {1000, 0f, 0.0, "Lv4 画宗"}, {0, 3999f, 0.0, "Lv4 画宗"}, {0, 4000f, 0.0, "Lv5 画王"},
                {0, 14999f, 1.0, "Lv6 画帝"}, {0, 49999f, 0.0, "Lv6 画帝"}, {0, 50000f, 0.0, "Lv7 画圣"},
                {75000, 0f, 0.0, "Lv8 画神"},
        };
        for (Object[] c : cases) {
            // One LoginUser is reused and all three fields are rewritten for every case, so no
            // value leaks from the row before.
            u.useCounts = (Integer) c[0];
            u.integral = (Float) c[1];
            u.spentMoney = (Double) c[2];
            ApplicationLL.getUserSystemUtils().fillUserLevel(level, u);
            // The message joins the inputs, so a failing case names itself.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], badge(level));
        }
    }

    @Test
    public void vipDueAddsWhatEarlierOrdersLeftAndAnExpiredVipIsClosed() throws Exception {
        LoginUser user = TestSupport.login("painter01", true);
        // 30 days bought 10 days ago leave 20 when 30 more are bought today
        rows("OrderInfo", "[" + order("o1", user.getObjectId(), 10, 30) + "," + order("o2", user.getObjectId(), 0, 30) + "]");
        FragmentMine f = mine();
        // The first order runs to day 21 from today (30 days from ten days ago, shown one day
        // later as the single-order case does); today's 30 extend it to 51.
        assertEquals(daysFromNow(51) + "到期", text(f, R.id.tvVipDue));

        // Replaces both orders with one 30-day order placed 40 days ago.
        rows("OrderInfo", "[" + order("o3", user.getObjectId(), 40, 30) + "]");
        f = mine();
        // The same count as above puts the end nine days back, so the tab shows an expired date
        // and asks for renewal.
        assertEquals("已于" + daysFromNow(-9) + "到期，尽快续费", text(f, R.id.tvVipDue));
        final List<VipDueInfo> logs = new ArrayList<>();
        // Expiry writes a VipDueInfo log row; it is read back here.
        new BmobQuery<VipDueInfo>().findObjects(new FindListener<VipDueInfo>() {
            @Override
            public void done(List<VipDueInfo> list, BmobException e) {
                logs.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(logs.get(0).isCloseVip);
        // Expiry also clears isVip on the stored user.
        assertFalse(users().get(0).isVip);
    }

    // ------------------------------------------------------------------ 5 avatar and centre background

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAnAvatarSavesItAsTheUsersHead() throws Exception {
        LoginUser user = TestSupport.login("painter01", false);
        // An empty head URL means the stored value can only come from the pick below.
        user.headImageUrl = "";
        // a picture in the file store, as a row placed beforehand names it
        File cat = new File(bmob, "files/h1_cat.png");
        // The picture goes into the backend folder's files directory.
        cat.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cat)) {
            // A solid red 40 by 40 PNG, so any pixel inside the shown image should be red; native
            // graphics mode makes the decode produce real pixels.
            Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row's URL is the file URI with "?" appended, and the same string is expected back as
        // the user's head URL.
        String catUrl = Uri.fromFile(cat) + "?";
        // The dog row is newer, marked VIP and points at a missing file; the cat row is older.
        rows("HeadImageInfo", "[{\"objectId\":\"h1\",\"createdAt\":\"2026-01-01 00:00:00\",\"name\":\"猫\",\"isVip\":false,"
                + "\"imageFile\":{\"filename\":\"cat.png\",\"url\":\"" + catUrl + "\"}},"
                + "{\"objectId\":\"h2\",\"createdAt\":\"2026-01-02 00:00:00\",\"name\":\"狗\",\"isVip\":true,"
                + "\"imageFile\":{\"filename\":\"dog.png\",\"url\":\"file:///nowhere/dog.png\"}}]");
        SelectedHeadActivity heads = Robolectric.buildActivity(SelectedHeadActivity.class).setup().get();
        // The looper drain lets the query fill the list before holders are read.
        ShadowLooper.idleMainLooper();
        // the default first, then the rows newest first
        assertEquals("默认头像", ((TextView) holder(heads, 0).itemView.findViewById(R.id.item_tv_introduction)).getText());
        assertEquals("狗", ((TextView) holder(heads, 1).itemView.findViewById(R.id.item_tv_introduction)).getText());
        // Position 2 is the cat row, after the default and the newer dog row.
        click(holder(heads, 2).itemView.findViewById(R.id.item_iv_image));
        assertEquals("更新头像成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(heads.isFinishing());
        // The cat URL is now the stored head URL.
        assertEquals(catUrl, users().get(0).headImageUrl);
        // the Mine tab shows it, in its round frame
        ImageView head = (ImageView) view(mine(), R.id.mine_click_to_edit_imageview);
        // Polls up to 300 times, 10 ms apart, draining the looper each time, until the centre
        // pixel of the shown bitmap is red; the centre lies inside the round frame.
        int centre = 0;
        for (int i = 0; i < 300 && centre != Color.RED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
            centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        }
        assertEquals(Color.RED, centre);
    }

    @Test
    public void choosingACentreBackgroundSavesItAndPreviewOpensTheUserCentre() throws Exception {
        TestSupport.login("painter01", true);
        SelectedCenterBgActivity bgs = Robolectric.buildActivity(SelectedCenterBgActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = ((PtrRecyclerView) bgs.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // the default and the 13 backgrounds
        assertEquals(14, ((SelectedCenterBgAdapter) rv.getAdapter()).getListCount());

        // The right-hand title button opens a preview of the user centre.
        click(bgs.findViewById(R.id.tvRight));
        Intent preview = TestSupport.nextStarted(bgs);
        assertEquals(UserCenterActivity.class.getName(), preview.getComponent().getClassName());
        // The preview carries the logged-in user as a Serializable extra.
        assertEquals("painter01", ((LoginUser) preview.getSerializableExtra("login_user_bean")).getUsername());
        // The preview screen starts and stays open.
        assertFalse(TestSupport.<Activity>launch(preview).isFinishing());

        // Position 3 is stored under the name "bg_center2".
        click(holder(bgs, 3).itemView.findViewById(R.id.ivItemCenterBg));
        assertEquals("更新个人中心背景皮肤成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(bgs.isFinishing());
        // The choice is saved on the stored user, and the picker closes.
        assertEquals("bg_center2", users().get(0).centerBgRName);
    }

    @Test
    public void pullingUpTheAvatarsBringsTheNextPageWhole() throws Exception {
        StringBuilder json = new StringBuilder("[");
        // 25 rows, h10 to h34, with createdAt seconds 10 to 34, so h34 is newest and h10 oldest.
        for (int i = 10; i < 35; i++) {
            json.append(i > 10 ? "," : "").append("{\"objectId\":\"h").append(i).append("\",\"createdAt\":\"2026-01-01 00:00:")
                    .append(i).append("\",\"name\":\"头像").append(i).append("\",\"isVip\":false}");
        }
        rows("HeadImageInfo", json.append("]").toString());
        SelectedHeadActivity heads = Robolectric.buildActivity(SelectedHeadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The first page loads on setup; this pull-up fetches the next one.
        heads.onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        // the default, then all 25 rows down to the oldest
        company.szkj.quickdraw.head.SelectedHeadAdapter adapter = (company.szkj.quickdraw.head.SelectedHeadAdapter)
                ((PtrRecyclerView) heads.findViewById(R.id.ptrRecyclerView)).getRefreshableView().getAdapter();
        // 26 entries: the default plus all 25 rows.
        assertEquals(26, adapter.getListCount());
        // Index 25, the last entry, is the oldest row, so the second page arrived whole and in
        // order.
        assertEquals("头像10", adapter.getItem(25).name);
    }
}
