/*
 * Drives the mine-tab list screens under Robolectric against a Bmob store that is rebuilt for
 * every test. Each test saves rows through Bmob objects, opens an activity, lays out its list and
 * reads back the visible text of each row. It then checks the row order, the masking of accounts,
 * the size requested for avatars and which screen a tap starts. The helpers share only the bmob
 * folder. Saves and activity openings idle the main looper so that their callbacks have run before
 * any assertion.
 */
package company.szkj.quickdraw.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobObject;

import com.google.android.material.tabs.TabLayout;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.widget.dailog.LDialog;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.detailcomment.CommentNewInfo;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.entity.FansFollowInfo;
import company.szkj.usersystem.LoginUser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The lists behind the mine tab: fans and follows, black list, points ranking, my uploads. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {
    /**
     * The rule gives each test its own directory, so the store created under it starts empty every
     * time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File bmob;

    @Before
    public void setUp() throws Exception {
        // Later assertions read tables back from the returned directory as "<Table>.json" files,
        // so the field must hold exactly what freshBmob returned.
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
    }

    /** The platform's dialogs are static: close what this test left open while its windows still exist. */
    @After
    public void tearDown() {
        LDialog.closeLDialog();
        LProgressLoadingDialog.closeDialog();
    }

    private static <T extends BmobObject> T save(T row) {
        // No listener is passed; idling the main looper lets whatever the save posted run, so
        // callers such as follow and draw can read getObjectId() from the returned row.
        row.save(null);
        ShadowLooper.idleMainLooper();
        return row;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume; the idle then delivers the
        // queries it posted, so the rows are bound before the test reads them.
        T activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(View root) {
        // A RecyclerView creates no child views until it has been measured and laid out, so each
        // helper call forces a pass before children are read.
        RecyclerView rv = ((PtrRecyclerView) root.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // An exact 1080 by 4000 pixel box is tall enough for every row of these small data sets,
        // so getChildCount covers all bound rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Texts of the list rows as the user sees them (without the "all loaded" footer). */
    private static List<String> rows(View root) {
        RecyclerView rv = list(root);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(rv.getChildAt(i), sb);
            // Text is collected for every child, but only holders whose class simple name is
            // "ViewHolder" are kept; the footer uses another holder class and is dropped.
            if (rv.getChildViewHolder(rv.getChildAt(i)).getClass().getSimpleName().equals("ViewHolder")) {
                out.add(sb.toString().trim());
            }
        }
        return out;
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden labels
        // never enter a row's text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, and each non-empty one is followed by a single space that
        // rows() trims at the end, giving strings such as "1 fanhigh 金币: 50.0".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The size the Glide request of an image view asks for. */
    static int requestedSize(View image) throws Exception {
        // The view's Glide target tag holds the request; its private overrideWidth is read by
        // reflection because the request exposes no getter for it.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field width = request.getClass().getDeclaredField("overrideWidth");
        width.setAccessible(true);
        return width.getInt(request);
    }

    /** A user without a picture: the first row's default head at 35dp. */
    private static void defaultHeadAt35dp(Activity a) throws Exception {
        // Only the first child's ivHead is checked, against 35dp converted to pixels for the
        // activity's display.
        assertEquals(SizeUtils.dp2px(a, 35), requestedSize(list(a.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.ivHead)));
    }

    private static LoginUser user(String name, float integral) {
        // The integral is set on the logged-in user and then written with update, so list queries
        // that read the store see the new value once the looper has run.
        LoginUser u = TestSupport.login(name, false);
        u.integral = integral;
        u.update(u.getObjectId(), null);
        ShadowLooper.idleMainLooper();
        return u;
    }

    private static FansFollowInfo follow(LoginUser followed, LoginUser follower) {
        // userID and its bean describe the followed user and fUserID the follower, so every record
        // here means that follower follows followed; nickname and integral are copied onto the
        // record as well.
        FansFollowInfo f = new FansFollowInfo();
        f.userID = followed.getObjectId();
        f.userBean = followed;
        f.userNickName = followed.nickName;
        f.userIntegral = followed.integral;
        f.fUserID = follower.getObjectId();
        f.fUserBean = follower;
        f.fUserNickName = follower.nickName;
        f.fUserIntegral = follower.integral;
        return save(f);
    }

    @Test
    public void fansAndFollowsShowTheOtherUserOfEachRecord() throws Exception {
        // me is created last, so it is the current login when the lists open.
        LoginUser fanLow = user("fanlow", 5);
        LoginUser fanHigh = user("fanhigh", 50);
        LoginUser star = user("starone", 9);
        LoginUser me = user("meuser", 1);
        // me gains two fans, fanlow and then fanhigh, and follows star.
        follow(me, fanLow);
        follow(me, fanHigh);
        follow(star, me);

        // The activity reads the static isFans flag when it opens, so the flag is set before open;
        // true lists the current user's fans.
        MineFansListActivity.isFans = true;
        MineFansListActivity fans = open(MineFansListActivity.class);
        // fanhigh was saved second but is listed first, because 50 points rank above 5, and rows
        // are numbered from 1.
        assertEquals("[1 fanhigh 金币: 50.0, 2 fanlow 金币: 5.0]", rows(fans.getWindow().getDecorView()).toString());
        defaultHeadAt35dp(fans);

        // false lists whom the current user follows, which here is only star from the third
        // record.
        MineFansListActivity.isFans = false;
        MineFansListActivity follows = open(MineFansListActivity.class);
        assertEquals("[1 starone 金币: 9.0]", rows(follows.getWindow().getDecorView()).toString());
        // a row's avatar opens that user's centre
        follows.findViewById(R.id.ivHead).performClick();
        // The avatar tap is expected to start exactly one activity, and nextStarted returns that
        // intent.
        Intent center = TestSupport.nextStarted(follows);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
    }

    @Test
    public void blackListShowsForbiddenUsersWithMaskedAccounts() throws Exception {
        LoginUser bad = user("badaccount", 0);
        // Only this user is forbidden, and the nickname troll is persisted with it; goodaccount
        // must not be listed.
        bad.isForbid = true;
        bad.nickName = "troll";
        bad.update(bad.getObjectId(), null);
        user("goodaccount", 0);
        ShadowLooper.idleMainLooper();

        BlackListActivity list = open(BlackListActivity.class);
        List<String> rows = rows(list.getWindow().getDecorView());
        assertEquals(1, rows.size());
        // The account appears masked as its first four characters followed by "***", so
        // "badaccount" becomes "bada***" next to the nickname.
        assertTrue(rows.get(0), rows.get(0).contains("troll") && rows.get(0).contains("bada***"));
        assertFalse(rows.get(0).contains("badaccount"));
        defaultHeadAt35dp(list);
    }

    @Test
    public void pointsRankingListsUsersWithPointsHighestFirst() throws Exception {
        // zeropts has no points and must be absent; 900 ranks above 30.
        user("zeropts", 0);
        user("somepts", 30);
        user("mostpts", 900);

        PayTopListActivity top = open(PayTopListActivity.class);
        assertEquals("[1 mostpts 金币: 900.0, 2 somepts 金币: 30.0]", rows(top.getWindow().getDecorView()).toString());
        defaultHeadAt35dp(top);
    }

    private DrawInfo draw(LoginUser owner, String descript, int isExcellent, int specialType) throws Exception {
        // The image lives under the store's files folder and is referenced by a file URI, so the
        // delete step can check it on disk.
        File stored = new File(bmob, "files/" + descript + ".png"); // a file in Bmob's file store
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[]{1, 2, 3});
        DrawInfo d = new DrawInfo();
        d.userID = owner.getObjectId();
        d.descript = descript;
        d.imageUrl = Uri.fromFile(stored).toString();
        // isShow 1 makes the drawing listable; isExcellent and specialType decide which of the
        // four tabs shows it.
        d.isShow = 1;
        d.isExcellent = isExcellent;
        d.specialType = specialType;
        return save(d);
    }

    @Test
    public void myUploadsFourTabsOpenAndDeleteWithFileAndComments() throws Exception {
        LoginUser me = user("drawer", 0);
        // One drawing per combination of isExcellent and specialType gives each tab exactly one
        // row.
        DrawInfo plain = draw(me, "plainone", 0, 0);
        draw(me, "betterone", 0, 1);
        draw(me, "excellentone", 1, 0);
        draw(me, "finestone", 1, 1);
        // Two comments point at plain, and one points elsewhere; the delete must remove only the
        // first two.
        for (int i = 0; i < 2; i++) {
            CommentNewInfo c = new CommentNewInfo();
            c.drawId = plain.getObjectId();
            c.content = "nice" + i;
            save(c);
        }
        CommentNewInfo other = new CommentNewInfo();
        other.drawId = "elsewhere";
        save(other);

        MyDrawActivity activity = open(MyDrawActivity.class);
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.topTabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] expected = {"plainone", "betterone", "excellentone", "finestone"};
        // The tabs are visited from last to first, so tab 0 stays selected and its plainone row is
        // used by the open and delete steps below.
        for (int t = 3; t >= 0; t--) {
            tabs.getTabAt(t).select();
            ShadowLooper.idleMainLooper();
            List<String> rows = rows(root);
            assertEquals(rows.toString(), 1, rows.size());
            assertTrue(rows.get(0), rows.get(0).contains(expected[t]));
            // only a drawing that is not excellent offers delete
            assertEquals(t < 2 ? View.VISIBLE : View.GONE, list(root).getChildAt(0).findViewById(R.id.tvDeleteMine).getVisibility());
        }

        // open
        list(root).getChildAt(0).findViewById(R.id.item_iv_image).performClick();
        Intent detail = TestSupport.nextStarted(activity);
        assertEquals(DrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped drawing itself as the serializable "draw_info"
        // extra.
        assertEquals(plain.getObjectId(), ((DrawInfo) detail.getSerializableExtra("draw_info")).getObjectId());

        // delete with its file and comments
        File stored = new File(Uri.parse(plain.imageUrl).getPath());
        assertTrue(stored.isFile());
        // The delete tap opens a confirmation dialog, and nothing is removed until its okView is
        // clicked.
        list(root).getChildAt(0).findViewById(R.id.tvDeleteMine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stored.exists());
        // The table file is read straight from disk: plainone is gone while betterone remains, so
        // only the one row was deleted.
        String draws = new String(Files.readAllBytes(new File(bmob, "DrawInfo.json").toPath()));
        assertFalse(draws.contains("plainone"));
        assertTrue(draws.contains("betterone"));
        String comments = new String(Files.readAllBytes(new File(bmob, "CommentNewInfo.json").toPath()));
        assertFalse(comments.contains(plain.getObjectId()));
        assertTrue(comments.contains("elsewhere"));
        // The list refreshes to empty, because tab 0 held only the deleted drawing.
        assertTrue(rows(root).isEmpty());
    }
}
