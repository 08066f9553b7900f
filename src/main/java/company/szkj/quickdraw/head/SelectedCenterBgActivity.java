/*
 * Shows a two-column grid of user-center backgrounds that getList builds locally as a fixed list
 * of thirteen entries. The list is rebuilt on every pull-down, every pull-up and every onResume.
 * The first entry is a default theme with an empty drawable name. Tapping a cell makes the adapter
 * call updateUserCenterBg. For VIP entries that method first checks the user through
 * UserSystemUtils, then saves the drawable name and closes the screen once the save succeeds. The
 * right header title opens the user center as a preview, after a login check.
 */
package company.szkj.quickdraw.head;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.quickdraw.ApplicationLL;
import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.ABaseActivity;
import company.szkj.quickdraw.mine.UserCenterActivity;
import company.szkj.usersystem.UserSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心背景选择
 */
public class SelectedCenterBgActivity extends ABaseActivity implements PtrRecyclerView.OnRefreshListener {

    @ViewInject(R.id.ptrRecyclerView)
    private PtrRecyclerView mPtrRecyclerView;

    private SelectedCenterBgAdapter mAdapter;
    /**
     * Set by the refresh callbacks to tell a pull-up from a pull-down. getList builds the same
     * list either way.
     */
    private boolean mIsSkip = false;
    private int mSkip = 0;
    private int mPageSize = 15;

    @Override
    public void addViewIntoContent() {
        // The layout has to be added before initView, because the injected views come from it.
        addView(R.layout.activity_selected_center_bg_layout);
        initView();
    }

    private void initView() {
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mine_center_bg_title));
        setRightTitle("预览中心");

        // Two vertical staggered columns. The adapter sizes each cell to half the screen width to
        // match.
        mPtrRecyclerView.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new SelectedCenterBgAdapter(mActivity);
        // BOTH enables pull-down and pull-up, and each ends in getList.
        mAdapter.setMode(PtrRecyclerView.Mode.BOTH);
        mPtrRecyclerView.setAdapter(mAdapter);
        mPtrRecyclerView.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume rebinds the cells. The adapter reads the login user's
        // centerBgRName at bind time, so the highlight follows any change made while away, for
        // example in the user center.
        onPullDownToRefresh();
    }

    private void getList() {

        // The default entry has an empty imageRName. The adapter then loads the default drawable
        // and highlights the cell when the user's centerBgRName is also empty.
        List<CenterBgImageInfo> list = new ArrayList<>();
        CenterBgImageInfo bean = new CenterBgImageInfo();
        bean.name = "默认主题";
        bean.isVip = false;
        bean.imageRName = "";
        list.add(bean);

        // Each imageRName must match a drawable resource name, because the adapter resolves it
        // with getIdentifier.
        CenterBgImageInfo info0 = new CenterBgImageInfo();
        info0.name = "积极向上前进";
        info0.isVip = true;
        info0.imageRName = "bg_center0";
        list.add(info0);

        CenterBgImageInfo info1 = new CenterBgImageInfo();
        info1.name = "粉色花朵意境";
        info1.isVip = true;
        info1.imageRName = "bg_center1";
        list.add(info1);

        CenterBgImageInfo info2 = new CenterBgImageInfo();
        info2.name = "白色花朵意境";
        info2.isVip = true;
        info2.imageRName = "bg_center2";
        list.add(info2);

        CenterBgImageInfo info3 = new CenterBgImageInfo();
        info3.name = "诱人草莓";
        info3.isVip = true;
        info3.imageRName = "bg_center3";
        list.add(info3);

        CenterBgImageInfo info4 = new CenterBgImageInfo();
        info4.name = "浪漫铁塔";
        info4.isVip = true;
        info4.imageRName = "bg_center4";
        list.add(info4);

        CenterBgImageInfo info5 = new CenterBgImageInfo();
        info5.name = "豪车生活";
        info5.isVip = true;
        info5.imageRName = "bg_center5";
        list.add(info5);

        CenterBgImageInfo info6 = new CenterBgImageInfo();
        info6.name = "飘逸竹叶";
        info6.isVip = true;
        info6.imageRName = "bg_center6";
        list.add(info6);

        CenterBgImageInfo info7 = new CenterBgImageInfo();
        info7.name = "惬意动漫";
        info7.isVip = true;
        info7.imageRName = "bg_center7";
        list.add(info7);

        CenterBgImageInfo info8 = new CenterBgImageInfo();
        info8.name = "视觉流体";
        info8.isVip = true;
        info8.imageRName = "bg_center8";
        list.add(info8);

        CenterBgImageInfo info9 = new CenterBgImageInfo();
        info9.name = "平坦大道";
        info9.isVip = true;
        info9.imageRName = "bg_center9";
        list.add(info9);

        CenterBgImageInfo info10 = new CenterBgImageInfo();
        info10.name = "海之角";
        info10.isVip = true;
        info10.imageRName = "bg_center10";
        list.add(info10);

        CenterBgImageInfo info11 = new CenterBgImageInfo();
        info11.name = "梦恋";
        info11.isVip = true;
        info11.imageRName = "bg_center11";
        list.add(info11);

        CenterBgImageInfo info12 = new CenterBgImageInfo();
        info12.name = "萌物友谊";
        info12.isVip = true;
        info12.imageRName = "bg_center12";
        list.add(info12);

        // Clearing first keeps repeated refreshes from stacking copies. Without it, each resume or
        // pull would add another thirteen cells.
        mAdapter.clear();
        mAdapter.appendList(list);
        // Stops the pull indicator. No network call is made, so it completes at once.
        mPtrRecyclerView.comPleteRefresh();
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Called by the adapter's click listener with the tapped entry. The value saved is the
     * drawable name, which is empty for the default theme, not a URL. Non-VIP entries are saved
     * directly. VIP entries are saved only when verificationUser returns true. On success the grid
     * is refreshed and the screen closes.
     */
    public void updateUserCenterBg(final CenterBgImageInfo bean) {

        UserSystemUtils userSystemUtils = new UserSystemUtils();
        String url = bean.imageRName;
        if (bean.isVip) {
            // When this returns false, nothing is saved and the screen stays open.
            boolean isVip = userSystemUtils.verificationUser(mActivity, resources.getString(R.string.vip_center_bg_tip), 100);
            if (isVip) {
                userSystemUtils.updateUserCenterBg(mActivity, url, new UserSystemUtils.OnUpdateHeadListener() {
                    @Override
                    public void success() {
                        mAdapter.notifyDataSetChanged();
                        finish();
                    }

                });
            }

        } else {
            userSystemUtils.updateUserCenterBg(mActivity, url, new UserSystemUtils.OnUpdateHeadListener() {
                @Override
                public void success() {
                    mAdapter.notifyDataSetChanged();
                    finish();
                }

            });
        }

    }

    @Override
    public void onPullDownToRefresh() {
        // Both refresh directions rebuild the full list from the start.
        mIsSkip = false;
        getList();
    }

    @Override
    public void onPullUpToRefresh() {
        mIsSkip = true;
        getList();
    }

    // ---------------------------------------------------【非侵入式事件】----------------------------------------------------
    @OnClick(R.id.tvRight)
    private void onClick(View v) {
        // The preview opens only when the login check passes.
        if (userSystemUtils.checkUserLoginStatus(mActivity)) {
            loginAfterDo(v);
        }
    }

    private void loginAfterDo(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                Intent intent = new Intent(mActivity, UserCenterActivity.class);
                // The current login user goes to the preview under "login_user_bean".
                intent.putExtra("login_user_bean", ApplicationLL.instance.getLoginUser());
                mActivity.startActivity(intent);
                break;
        }
    }
}
