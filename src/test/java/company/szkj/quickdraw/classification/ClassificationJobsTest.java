/*
 * Tests the classification tab of the main screen under Robolectric. FindClassificationFragment is
 * placed in a bare ABaseActivity subclass, and rows are read from JSON table files in a temporary
 * folder. placeDrawings writes a fixed DrawInfo table, and showTab adds the tab and idles the main
 * looper so the first loads finish. adapterOf and ids reduce a page's list to a string of object
 * ids for easy comparison. The tests cover tab and pager staying in step across recreation, a
 * classification page's first load and refresh, the paging of the study list, and the
 * login-then-VIP gate on pull-up.
 */
package company.szkj.quickdraw.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobUser;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.vellatec.platform.common.WebActivity;
import com.vellatec.platform.widget.PtrListView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.PayToVipActivity;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.TestSupport;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.common.SystemConst;
import company.szkj.quickdraw.detailcomment.DrawDetailActivity;
import company.szkj.quickdraw.entity.DrawInfo;
import company.szkj.usersystem.USLoginActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The third tab of the main screen (classification lists and study), shown as MainActivity shows it:
 * FindClassificationFragment in an ABaseActivity host (MainActivity itself closes on its certificate check).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassificationJobsTest {
    /**
     * A new folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File bmob;
    /**
     * Kept so that tests can recreate the host and reach the activity it currently holds.
     */
    private ActivityController<Host> controller;

    /** A host like MainActivity: the app's base activity, the tab added to its content. */
    public static class Host extends ABaseActivity {
        /**
         * Left empty so that android.R.id.content is free for the tab fragment the tests add.
         */
        @Override
        public void addViewIntoContent() {
        }
    }

    @Before
    public void setUp() throws Exception {
        bmob = TestSupport.freshBmob(tmp.newFolder("bmob"));
        SystemConst.adIsOpen = false;
        // Both the Bmob session and the app's own user are cleared, so every test starts logged
        // out.
        BmobUser.logOut();
        ApplicationLL.instance.setLoginUser(null);
    }

    @After
    public void tearDown() {
        // adIsOpen is static and one test turns it on, so it is reset here to keep later tests
        // ad-free.
        SystemConst.adIsOpen = false;
    }

    private void table(String name, String rows) throws Exception {
        // Writes the rows as the whole table file, wrapped in brackets; callers pass
        // comma-separated objects with no trailing comma.
        try (FileWriter w = new FileWriter(new File(bmob, name + ".json"))) {
            w.write("[" + rows + "]");
        }
    }

    /** A drawing row; day gives its creation time (larger is newer). */
    private static String draw(String id, int day, int type, int excellent, int shown, int special) {
        // %02d pads the day, so day 7 reads "-07" and day 20 reads "-20", and the strings sort
        // like the numbers. descript is "画" followed by the id, for example 画d7, which the list
        // text is checked against.
        return String.format("{\"objectId\":\"%s\",\"createdAt\":\"2026-01-%02d 10:00:00\",\"imageUrl\":\"/nowhere/%s.png\","
                        + "\"descript\":\"画%s\",\"classificationType\":%d,\"isExcellent\":%d,\"isShow\":%d,\"specialType\":%d}",
                id, day, id, id, type, excellent, shown, special);
    }

    /** Seven shown excellent drawings of type 1 (d1..d7, d7 newest and specialType 1), plus rows that must not show. */
    private void placeDrawings() throws Exception {
        // d7 is the newest type-1 row and the only one with specialType 1. plain, hidden and
        // scenery are each excluded from the type-1 list for a different reason; scenery is the
        // only type-2 row.
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            rows.append(draw("d" + i, i, 1, 1, 1, i == 7 ? 1 : 0)).append(',');
        }
        rows.append(draw("plain", 20, 1, 0, 1, 0)).append(',');
        rows.append(draw("hidden", 21, 1, 1, 0, 0)).append(',');
        // Appended last without a comma, so the string is a valid list once table() wraps it.
        rows.append(draw("scenery", 22, 2, 1, 1, 0));
        table("DrawInfo", rows.toString());
    }

    private FindClassificationFragment showTab() {
        controller = Robolectric.buildActivity(Host.class).setup();
        FindClassificationFragment tab = new FindClassificationFragment();
        // commitNow builds the tab's view at once, so the caller can read it without waiting.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ShadowLooper.idleMainLooper();
        return tab;
    }

    private static ClassficationDrawAdapter adapterOf(ClassficationFragment page) {
        // Reads the page's list field directly and casts its adapter to the classification
        // adapter.
        return (ClassficationDrawAdapter) page.mPtrRecyclerView.getRefreshableView().getAdapter();
    }

    private static String ids(ClassficationDrawAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (Object o : adapter.getList()) {
            // Any entry that is not a DrawInfo, such as an ad view, is written as "ad".
            sb.append(o instanceof DrawInfo ? ((DrawInfo) o).getObjectId() : "ad").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void findTabKeepsSixTabsAndPagesInStepAndRestoresThem() throws Exception {
        placeDrawings();
        FindClassificationFragment tab = showTab();
        TabLayout tabs = tab.getView().findViewById(R.id.topTabLayout);
        ViewPager pager = tab.getView().findViewById(R.id.findViewPager);
        // Six tabs and six pages; the sixth tab, at position 5, is the study tab.
        assertEquals(6, tabs.getTabCount());
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("学堂", tabs.getTabAt(5).getText().toString());

        // Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
        // in step both ways.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());

        // After recreation, both the pager and the tabs come back on position 1.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        FindClassificationFragment again =
                (FindClassificationFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        pager = again.getView().findViewById(R.id.findViewPager);
        tabs = again.getView().findViewById(R.id.topTabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        // the restored pages are the pager's pages and keep their classification
        assertSame(again.classficationFragmentFJ, pager.getAdapter().instantiateItem(pager, 1));
        // Position 1 holds type 2, so scenery is its only row.
        assertEquals("scenery", ids(adapterOf(again.classficationFragmentFJ)));
    }

    @Test
    public void classificationListShowsExcellentDrawingsNewestFirstRefreshesAndOpensTheDetail() throws Exception {
        placeDrawings();
        // The tab is added by hand, without showTab's idle, so the loading view can be seen before
        // the reply arrives.
        controller = Robolectric.buildActivity(Host.class).setup();
        FindClassificationFragment tab = new FindClassificationFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // the pager builds its pages on its first measure; the reply comes later on the main looper
        ViewPager pager = tab.getView().findViewById(R.id.findViewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        ClassficationFragment page = tab.classficationFragmentDM;
        View loading = page.getView().findViewById(R.id.fLLoading);
        // The loading view stays visible until the queued reply runs.
        assertEquals(View.VISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, loading.getVisibility());

        ClassficationDrawAdapter adapter = adapterOf(page);
        // One page is six rows, newest first. d1 is left, so isHasMore is true.
        assertEquals("d7 d6 d5 d4 d3 d2", ids(adapter));
        assertTrue(adapter.isHasMore());
        RecyclerView list = page.mPtrRecyclerView.getRefreshableView();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The level badge shows only on d7, the row with specialType 1.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivImageLevel).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImageLevel).getVisibility());
        assertEquals("画d7", ((TextView) first.findViewById(R.id.item_tv_introduction)).getText().toString());

        first.findViewById(R.id.item_iv_image).performClick();
        Intent detail = TestSupport.nextStarted(controller.get());
        assertEquals(DrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d7", ((DrawInfo) detail.getSerializableExtra("draw_info")).getObjectId());

        // a new drawing arrives; pulling down shows it first, and with ads on an ad joins the list
        StringBuilder rows = new StringBuilder();
        // The table is rewritten with every specialType set to 0 and a newer d8 added.
        for (int i = 1; i <= 7; i++) {
            rows.append(draw("d" + i, i, 1, 1, 1, 0)).append(',');
        }
        table("DrawInfo", rows.append(draw("d8", 8, 1, 1, 1, 0)).toString());
        SystemConst.adIsOpen = true;
        page.mPtrRecyclerView.getOnRefreshListener().onPullDownToRefresh();
        ShadowLooper.idleMainLooper();
        // With ads on, an ad is placed at index 5, after five drawings, and all six drawings of
        // the page are still there, which makes seven entries.
        assertEquals("d8 d7 d6 d5 d4 ad d3", ids(adapter));
        assertTrue(adapter.getItem(5) instanceof NativeExpressADView);
    }

    @Test
    public void studyShowsTenItemsPagesOnAndOpensTheItemPage() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Twelve StudyInfo rows, s1 to s12, one per day, so s12 is the newest.
        for (int i = 1; i <= 12; i++) {
            rows.append(i > 1 ? "," : "").append(String.format("{\"objectId\":\"s%d\",\"createdAt\":\"2026-02-%02d 10:00:00\","
                    + "\"content\":\"课%d\",\"source\":\"来源%d\",\"imageUrl\":\"/nowhere/s%d.png\",\"H5Url\":\"file:///study/%d.html\"}",
                    i, i, i, i, i, i));
        }
        table("StudyInfo", rows.toString());
        FindClassificationFragment tab = showTab();
        TabLayout tabs = tab.getView().findViewById(R.id.topTabLayout);
        tabs.getTabAt(5).select();
        ShadowLooper.idleMainLooper();

        ListView list = ((PtrListView) tab.studyFragment.getView().findViewById(R.id.lv_common)).getRefreshableView();
        // The first page is ten rows; footer views are subtracted from the adapter count, and the
        // footer reads as loading.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("正在加载...", footer(list));
        View row = list.getChildAt(0);
        assertEquals("课12", ((TextView) row.findViewById(R.id.fangContent)).getText().toString());
        assertEquals("来源12", ((TextView) row.findViewById(R.id.fangSource)).getText().toString());

        // Clicking a row opens the web screen with that row's H5Url as "url" and its content as
        // "title".
        row.performClick();
        Intent web = TestSupport.nextStarted(controller.get());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///study/12.html", web.getStringExtra("url"));
        assertEquals("课12", web.getStringExtra("title"));

        // scrolled to the end and stopped there, the list asks for the next page
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 500 px go past the end of the ten loaded rows.
            list.scrollListBy(500);
        }
        // The idle state is delivered by hand to the list's own scroll listener, which then asks
        // for the next page.
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        // Both remaining rows arrive, making twelve, and the footer now reads as fully loaded.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("已经全部加载完毕", footer(list));
    }

    private static String footer(ListView list) {
        // The footer is the adapter's last entry, so its view is built and its message text is
        // read.
        View f = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) f.findViewById(com.vellatec.platform.R.id.platform_footer_tv_msg)).getText().toString();
    }

    private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
        // AbsListView offers no getter for its scroll listener, so the private field
        // mOnScrollListener is read by reflection.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        return (AbsListView.OnScrollListener) f.get(list);
    }

    @Test
    public void pullingUpForMoreNeedsLoginThenVip() throws Exception {
        placeDrawings();
        FindClassificationFragment tab = showTab();
        ClassficationFragment page = tab.classficationFragmentDM;
        ClassficationDrawAdapter adapter = adapterOf(page);
        Host host = controller.get();

        // nobody logged in: the login screen, no more rows
        page.mPtrRecyclerView.getOnRefreshListener().onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(USLoginActivity.class.getName(), TestSupport.nextStarted(host).getComponent().getClassName());
        // The refused attempt adds nothing and clears isHasMore.
        assertEquals(6, adapter.getListCount());
        assertFalse(adapter.isHasMore());

        // logged in without VIP: the VIP toast and the VIP offer
        TestSupport.login("painter", false);
        page.mPtrRecyclerView.getOnRefreshListener().onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.vip_open_top0), ShadowToast.getTextOfLatestToast());
        assertEquals(PayToVipActivity.class.getName(), TestSupport.nextStarted(host).getComponent().getClassName());
        assertEquals(6, adapter.getListCount());

        // a VIP gets the next page: the one drawing left, and no more after it
        BmobUser.logOut();
        TestSupport.login("vipPainter", true);
        page.mPtrRecyclerView.getOnRefreshListener().onPullUpToRefresh();
        ShadowLooper.idleMainLooper();
        // The next page is d1, the one row left, appended after the first six.
        assertEquals("d7 d6 d5 d4 d3 d2 d1", ids(adapter));
        assertFalse(adapter.isHasMore());
        // No screen is opened for a VIP.
        assertNull(TestSupport.nextStarted(host));
    }
}
