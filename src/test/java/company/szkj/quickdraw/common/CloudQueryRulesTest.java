/*
 * Checks the query rules that the fan list and the user lookup rely on, through the app's own
 * callers, against JSON table files in a temporary folder. place writes a table and shown returns
 * the list held by the fan screen's adapter. The first test pages the fan list and checks its
 * order, its sources and the follower each row brings with it. The second reads accounts by object
 * id and by old device id.
 */
package company.szkj.quickdraw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;
import com.vellatec.platform.widget.recyclerview.RecyclerViewAdapterBase;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.entity.FansFollowInfo;
import company.szkj.quickdraw.mine.MineFansListActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.nio.file.Files;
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

/**
 * 列表所依赖的云端查询规则，经由应用自己的调用方：粉丝列表（包含于、倒序、分页、带出关注者）与用户查找。
 */
@RunWith(RobolectricTestRunner.class)
public class CloudQueryRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
    }

    private void place(String table, String json) throws Exception {
        // Files.writeString writes UTF-8, so the Chinese names are kept as they are.
        Files.writeString(new File(bmob, table + ".json").toPath(), json);
    }

    @SuppressWarnings("unchecked")
    private static List<FansFollowInfo> shown(MineFansListActivity activity) {
        PtrRecyclerView list = activity.findViewById(R.id.ptrRecyclerView);
        return ((RecyclerViewAdapterBase<FansFollowInfo>) list.getRefreshableView().getAdapter()).getList();
    }

    @Test
    public void fansListPagesByFiftyHighestFirstOverBothOfTheUsersIdsWithEachFollowerIncluded() throws Exception {
        String[] followers = new String[3];
        // The three followers log in first so that they exist as users; the last login, fanshost,
        // is the current user.
        for (int i = 0; i < 3; i++) {
            followers[i] = TestSupport.login("follower" + i, false).getObjectId();
        }
        LoginUser me = TestSupport.login("fanshost", false);
        // The old device id; rows whose userID equals it count as the current user's.
        me.setBindImei("866000000000001");
        // 105 条关注我的记录（其中一部分记在我以前的设备 id 下），另有 2 条是别人的
        StringBuilder rows = new StringBuilder("[");
        // 105 rows, ff000 to ff104: when i%4==0 the row is filed under the old device id,
        // otherwise under the current objectId. fUserIntegral is i, so ff104 is the highest, and
        // the follower is followers[i%3].
        for (int i = 0; i < 105; i++) {
            rows.append(String.format("{\"objectId\":\"ff%03d\",\"createdAt\":\"2026-01-01 00:00:%02d\",\"userID\":\"%s\","
                            + "\"fUserID\":\"%s\",\"fUserBean\":\"%s\",\"fUserIntegral\":%d},",
                    i, i % 60, i % 4 == 0 ? "866000000000001" : me.getObjectId(), followers[i % 3], followers[i % 3], i));
        }
        // other1 and other2 belong to other users; with integrals of 1000 and 999 they would top
        // the list if they were not filtered out.
        rows.append("{\"objectId\":\"other1\",\"userID\":\"someoneelse\",\"fUserID\":\"").append(followers[0])
                .append("\",\"fUserIntegral\":1000},{\"objectId\":\"other2\",\"userID\":\"866000000000002\",\"fUserIntegral\":999}]");
        place("FansFollowInfo", rows.toString());

        // A static flag, set before the screen is built so that it lists fans.
        MineFansListActivity.isFans = true;
        MineFansListActivity fans = Robolectric.buildActivity(MineFansListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<FansFollowInfo> list = shown(fans);
        assertEquals(50, list.size());
        for (int i = 0; i < 50; i++) {
            FansFollowInfo f = list.get(i);
            // Highest first: position i holds integral 104-i.
            assertEquals(104 - i, f.fUserIntegral, 0f);
            // 指针字段带回了完整的关注者
            assertEquals(f.fUserID, f.fUserBean.getObjectId());
            // Row 104-i was given followers[(104-i)%3], so the name follows from how the rows were
            // built.
            assertEquals("follower" + ((104 - i) % 3), f.fUserBean.getUsername());
        }

        // 上拉：跳过已有的 50 条接着取
        fans.onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        // The second page appends 50 rows to the same list object, continuing the same order.
        assertEquals(100, list.size());
        for (int i = 0; i < 100; i++) {
            assertEquals(104 - i, list.get(i).fUserIntegral, 0f);
        }
        // 最多 100 条
        fans.onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        // The third pull adds nothing at 100 rows and shows list_max_tip filled with "100".
        assertEquals(100, list.size());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(fans.getString(R.string.list_max_tip, "100"),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void userLookupReadsAccountsByIdAndOldDeviceIdsFromUserInfo() throws Exception {
        LoginUser author = TestSupport.login("author", false);
        // UserInfo rows are keyed by device id; ui1 matches the id looked up below, and ui2 must
        // not be picked.
        place("UserInfo", "[{\"objectId\":\"ui1\",\"userID\":\"866123456789012\",\"name\":\"老画家\",\"integral\":88,"
                + "\"isVip\":true,\"useCounts\":7},{\"objectId\":\"ui2\",\"userID\":\"866123456789099\",\"name\":\"别人\"}]");
        // Single-element arrays let the lambdas store results that the test reads after idling.
        LoginUser[] found = new LoginUser[1];
        boolean[] fromDevice = new boolean[1];
        UserSystemUtils utils = new UserSystemUtils();

        // Looked up by object id, the account comes from the user table and the flag is false.
        utils.loadUserInfo(author.getObjectId(), (user, isNew) -> {
            found[0] = user;
            fromDevice[0] = isNew;
        });
        ShadowLooper.idleMainLooper();
        assertEquals("author", found[0].getUsername());
        assertEquals("author", found[0].nickName);
        assertFalse(fromDevice[0]);

        // Looked up by device id, the UserInfo row is mapped onto a LoginUser: name becomes
        // nickName and userID becomes bindImei, and the flag is true.
        utils.loadUserInfo("866123456789012", (user, isNew) -> {
            found[0] = user;
            fromDevice[0] = isNew;
        });
        ShadowLooper.idleMainLooper();
        assertEquals("老画家", found[0].nickName);
        assertEquals("866123456789012", found[0].getBindImei());
        assertEquals(88f, found[0].integral, 0f);
        assertTrue(found[0].isVip);
        assertTrue(fromDevice[0]);

        // 查无此人：一个空用户
        utils.loadUserInfo("nobody1234", (user, isNew) -> found[0] = user);
        ShadowLooper.idleMainLooper();
        // An unknown id still yields a user object, but with its username and objectId left null.
        assertNull(found[0].getUsername());
        assertNull(found[0].getObjectId());
    }
}
