/*
 * Robolectric tests that build real app screens over a temporary folder prepared by
 * TestSupport.freshBmob, writing one JSON file per table name as the data those screens load. One
 * test covers the tools screen's setup order, its lazy page loading and its certificate check.
 * Another covers the detail list's header, comments and load-more row. The third covers the newest
 * list's load-more row and how dragging pauses Glide image requests.
 */
package com.vellatec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import company.szkj.quickdraw.DrawFragment;
import company.szkj.quickdraw.MainToolsActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.quickdraw.mine.FragmentMine;
import company.szkj.quickdraw.rankinglist.NewestRankingListActivity;
import company.szkj.usersystem.USAuthorityManageActivity;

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
import org.robolectric.shadows.ShadowLooper;

/** The base library's rules as the app's screens rest on them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folder returned by freshBmob; table() writes its JSON files here.
     */
    private File bmob;

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        // Every test starts logged out, with online drawing on and ads off, so values another test
        // left in these static settings do not carry over.
        company.szkj.quickdraw.ApplicationLL.instance.setLoginUser(null);
        SystemConst.isOpenOnlineDraw = true;
        SystemConst.adIsOpen = false;
    }

    private void table(String name, String json) throws Exception {
        // Overwrites name.json in the folder with the given JSON array, encoded as UTF-8 so the
        // Chinese text survives.
        Files.write(new File(bmob, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the text of the TextView with the given id inside a bound row.
     */
    private static String text(RecyclerView.ViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Creates and binds the row at a position as the RecyclerView does. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The unchecked cast lets createViewHolder and bindViewHolder be called with the adapter's
        // own holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Builds a fresh holder for the row's view type and binds it, so a row can be checked
        // without laying out the list.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h;
    }

    @Test
    public void toolsScreenRunsItsHooksInOrderInjectsItsViewsLoadsPagesLazilyAndItsCheckClosesEveryScreen() throws Exception {
        // The certificate is installed before any screen starts, so the tools screen's check sees
        // it.
        TestSupport.installBuildCertificate();
        TestSupport.login("amy", false);
        // A screen opened earlier, used to show that the check closes more than the tools screen
        // itself.
        USAuthorityManageActivity earlier = Robolectric.buildActivity(USAuthorityManageActivity.class).setup().get();
        // initApplicationData (utils) -> initSavedInstanceStateData (fragment list) -> addViewIntoContent (pager)
        MainToolsActivity tools = Robolectric.buildActivity(MainToolsActivity.class).setup().get();
        // Runs posted main-looper work so the pager and its fragments finish their setup.
        ShadowLooper.idleMainLooper();
        ViewPager pager = tools.findViewById(R.id.main_pager_main);
        assertEquals(2, pager.getAdapter().getCount());
        // @OnClick lists bottomTab2/3, which its layout lacks: they are skipped
        assertNull(tools.findViewById(R.id.bottomTab2));

        // the off-screen "mine" page has its view (injected fields set in initContentView) but waits
        FragmentMine mine = tools.fragmentMine;
        TextView name = mine.getView().findViewById(R.id.mine_user_name);
        // The name still differs from the logged-in user, showing the off-screen page has not
        // loaded its data yet.
        assertNotEquals("amy", name.getText().toString());
        // the private click handler switches the tab; the page shown now loads
        tools.findViewById(R.id.bottomTab1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("amy", name.getText().toString());

        // the build's certificate is not the maker's: AppManager closes every open screen
        assertTrue(earlier.isFinishing());
        assertTrue(tools.isFinishing());
    }

    @Test
    public void detailListPutsItsHeaderFirstCommentsAfterItAndTheLoadMoreRowLast() throws Exception {
        // One user row, so the author lookup for the drawing finds a nickname.
        table("_User", "[{\"objectId\":\"author1\",\"nickName\":\"阿画\"}]");
        DrawInfo draw = new DrawInfo();
        draw.userID = "author1";
        // Saving gives the drawing an objectId, which the comment rows then use as drawId; the
        // empty callback ignores the result.
        draw.save(new cn.bmob.v3.listener.SaveListener<String>() {
            @Override
            public void done(String id, cn.bmob.v3.exception.BmobException e) {
            }
        });
        // Lets the save's posted work finish before getObjectId is read.
        ShadowLooper.idleMainLooper();
        table("CommentNewInfo", "[{\"objectId\":\"c1\",\"drawId\":\"" + draw.getObjectId() + "\",\"content\":\"好看\",\"praiseCount\":1},"
                + "{\"objectId\":\"c2\",\"drawId\":\"" + draw.getObjectId() + "\",\"content\":\"真棒\",\"praiseCount\":5}]");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DrawDetailActivity.class);
        // Passed as the draw_info extra, so the detail screen opens on this drawing.
        intent.putExtra("draw_info", draw);
        DrawDetailActivity detail = Robolectric.buildActivity(DrawDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = ((com.vellatec.platform.widget.recyclerview.PtrRecyclerView)
                detail.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // 1 header + 2 comments + the load-more row (mode BOTH); header and comments: DrawDetailJobsTest
        assertEquals(4, list.getAdapter().getItemCount());
        // a short page: nothing more to load, no spinner
        RecyclerView.ViewHolder more = row(list, 3);
        assertEquals("已经全部加载完毕", text(more, R.id.platform_footer_tv_msg));
        assertEquals(View.GONE, more.itemView.findViewById(R.id.platform_footer_pb_loading).getVisibility());
    }

    /** Newest list: the app's twin adapter adds its load-more row; dragging the list pauses image loading. */
    @Test
    public void feedListEndsWithItsLoadMoreRowAndDraggingItPausesImageLoading() throws Exception {
        // Builds six shown, non-excellent drawing rows d1..d6, each with a distinct creation time
        // and its own description.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            rows.append(i > 1 ? "," : "").append("{\"objectId\":\"d").append(i).append("\",\"createdAt\":\"2026-01-01 10:00:0")
                    .append(i).append("\",\"isShow\":1,\"isExcellent\":0,\"descript\":\"画").append(i).append("\"}");
        }
        table("DrawInfo", rows.append("]").toString());
        NewestRankingListActivity newest = Robolectric.buildActivity(NewestRankingListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The feed is the fragment in the newest screen's container.
        DrawFragment feed = (DrawFragment) newest.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = feed.mPtrRecyclerView.getRefreshableView();
        // a full page of 6 + the load-more row, which shows that more is coming
        assertEquals(7, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder more = row(list, 6);
        assertEquals("正在加载...", text(more, R.id.footer_to_refresh_tv_msg));
        assertEquals(View.VISIBLE, more.itemView.findViewById(R.id.footer_to_refresh_pb_loading).getVisibility());

        // the finger drags the list: requests pause; on release they resume
        long t = SystemClock.uptimeMillis();
        // A down at y 300 and a move to y 150 drag the list by 150 pixels, enough for it to enter
        // the dragging state.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, list.getScrollState());
        assertTrue(Glide.with(newest).isPaused());
        // The up comes 5000 ms after the down; stopScroll then ends any fling so the list goes
        // idle, and image loading resumes.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 150, 0));
        list.stopScroll();
        assertFalse(Glide.with(newest).isPaused());
    }
}
