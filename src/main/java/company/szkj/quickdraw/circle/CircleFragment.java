/*
 * Builds the circle screen from three ranking strips and three clickable entries. Each strip is a
 * CircleTopFragment, created with type 0, 1 or 2 and placed in its own container once the base
 * class has set up the content view. The entries open the excellent ranking, the newest ranking
 * and the search activities through the base class's goActivity. The strips fetch their own data,
 * so this fragment has nothing of its own to load.
 */
package company.szkj.quickdraw.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.circle.search.SearchActivity;
import company.szkj.quickdraw.rankinglist.ExcellentRankingListActivity;
import company.szkj.quickdraw.rankinglist.NewestRankingListActivity;

public class CircleFragment extends BaseFragment {
    @ViewInject(R.id.tvSearchTitle)
    private TextView tvSearchTitle;

    /**
     * The argument bundle is empty; nothing is read back from it in this fragment.
     */
    public static CircleFragment newInstance() {
        Bundle args = new Bundle();
        CircleFragment fragment = new CircleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        initFragmentData();
    }

    private void initFragmentData() {
        // Each strip goes into its own container inside this fragment's view through the child
        // fragment manager; replace keeps a re-run from stacking duplicates.
        CircleTopFragment integralTopFragment = CircleTopFragment.newInstance(0);
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.flTopItem, integralTopFragment).
                commit();

        CircleTopFragment useCountsTopFragment = CircleTopFragment.newInstance(1);
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.flTopItem1, useCountsTopFragment).
                commit();

        CircleTopFragment spentMoneyTopFragment = CircleTopFragment.newInstance(2);
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.flTopItem2, spentMoneyTopFragment).
                commit();
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }


    /**
     * The platform's OnClick annotation binds these three ids to this method; any id not handled
     * in the switch does nothing.
     */
    @OnClick({R.id.llHomeHeaderMode0, R.id.llHomeHeaderMode1,
            R.id.llSearch
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHomeHeaderMode0:
                goActivity(ExcellentRankingListActivity.class);
                break;
            case R.id.llHomeHeaderMode1:
                goActivity(NewestRankingListActivity.class);
                break;
            case R.id.llSearch:
                goActivity(SearchActivity.class);
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_circle;
    }
}
