/*
 * Hosts a six-page ViewPager, with a TabLayout kept in step with it. The pages are five
 * ClassficationFragment instances and one StudyFragment. initSavedInstanceStateData either creates
 * the child fragments or gets them back from the saved Bundle by key, and onSaveInstanceState
 * writes them under the same keys. initContentView then builds the tabs and the page list in the
 * same order, so a tab index and a page index always name the same child. Selecting a tab moves
 * the pager and selecting a page selects the tab, so either control drives the other.
 */
package company.szkj.quickdraw.classification;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.vellatec.platform.common.ViewPagerAdapter;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.ViewInject;

import company.szkj.quickdraw.R;
import company.szkj.quickdraw.base.BaseFragment;
import company.szkj.quickdraw.classification.study.StudyFragment;

import java.util.ArrayList;

public class FindClassificationFragment extends BaseFragment {


    /**
     * Set only in onTabSelected; it starts at 0, the first tab, until a selection fires.
     */
    public int mCurrentPosition = 0;

    /**
     * Bundle keys for the six child fragments; save and restore must use the same key for each
     * fragment, or the restore finds nothing under it.
     */
    private static final String FRAGMENT_DM = "FRAGMENT_DM";
    private static final String FRAGMENT_FJ = "FRAGMENT_FJ";
    private static final String FRAGMENT_MC = "FRAGMENT_MC";
    private static final String FRAGMENT_QW = "FRAGMENT_QW";
    private static final String FRAGMENT_CY = "FRAGMENT_CY";

    private static final String FRAGMENT_STUDY = "FRAGMENT_STUDY";

    /**
     * Pages in display order; filled only by initFragmentData, and cleared in
     * initSavedInstanceStateData so a rebuild does not append a second set.
     */
    private ArrayList<BaseFragment> fragmentsList = new ArrayList<>();

    public ClassficationFragment classficationFragmentDM;  //动漫

    public ClassficationFragment classficationFragmentFJ; //风景

    public ClassficationFragment classficationFragmentMC; //萌宠

    public ClassficationFragment classficationFragmentQW; //趣味

    public ClassficationFragment classficationFragmentCY; //创意

    public StudyFragment studyFragment; //学堂


    @ViewInject(R.id.topTabLayout)
    private TabLayout topTabLayout;

    @ViewInject(R.id.findViewPager)
    private ViewPager findViewPager;

    @Override
    public void initSavedInstanceStateData(Bundle savedInstanceState) {
        super.initSavedInstanceStateData(savedInstanceState);
        LogUtil.e("FindClassificationFragment", "FindClassificationFragment initSavedInstanceStateData");
        fragmentsList.clear();
        // On restore the FragmentManager hands back the instances it already re-created, so the
        // fields point at the attached children rather than at new copies that would sit beside
        // them.
        if (savedInstanceState != null) {
            classficationFragmentDM = (ClassficationFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_DM);

            classficationFragmentFJ = (ClassficationFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_FJ);

            classficationFragmentMC = (ClassficationFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_MC);

            classficationFragmentQW = (ClassficationFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_QW);

            classficationFragmentCY = (ClassficationFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_CY);

            studyFragment = (StudyFragment) getChildFragmentManager().getFragment(savedInstanceState, FRAGMENT_STUDY);
        } else {
            // Numbers 1 to 5 go to the five classification pages in the same order as their tabs;
            // what each number selects is decided inside newInstance.
            classficationFragmentDM = ClassficationFragment.newInstance(1);
            classficationFragmentFJ = ClassficationFragment.newInstance(2);
            classficationFragmentMC = ClassficationFragment.newInstance(3);
            classficationFragmentQW = ClassficationFragment.newInstance(4);
            classficationFragmentCY = ClassficationFragment.newInstance(5);
            studyFragment = new StudyFragment();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.e("FindClassificationFragment", "FindClassificationFragment onSaveInstanceState");
        // A field that is still null is skipped, so its key is absent from the Bundle and
        // getFragment yields null for it on the next restore.
        if (classficationFragmentDM != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_DM, classficationFragmentDM);
        }
        if (classficationFragmentFJ != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_FJ, classficationFragmentFJ);
        }
        if (classficationFragmentMC != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_MC, classficationFragmentMC);
        }
        if (classficationFragmentQW != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_QW, classficationFragmentQW);
        }
        if (classficationFragmentCY != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_CY, classficationFragmentCY);
        }
        if (studyFragment != null) {
            getChildFragmentManager().putFragment(outState, FRAGMENT_STUDY, studyFragment);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        // initFragmentData reads the child fields, so it depends on initSavedInstanceStateData
        // having filled them first.
        initFragmentData();
    }

    private void initFragmentData() {
        topTabLayout.addTab(topTabLayout.newTab().setText("动漫"));
        topTabLayout.addTab(topTabLayout.newTab().setText("风景"));
        topTabLayout.addTab(topTabLayout.newTab().setText("萌宠"));
        topTabLayout.addTab(topTabLayout.newTab().setText("趣味"));
        topTabLayout.addTab(topTabLayout.newTab().setText("创意"));
        topTabLayout.addTab(topTabLayout.newTab().setText("学堂"));
        // The listener is added after the six tabs, so the automatic selection of the first tab
        // added does not reach it.
        initListener();

        // This order must match the tab order above, because a tab position is used directly as
        // the pager index.
        fragmentsList.add(classficationFragmentDM);

        fragmentsList.add(classficationFragmentFJ);
        fragmentsList.add(classficationFragmentMC);
        fragmentsList.add(classficationFragmentQW);
        fragmentsList.add(classficationFragmentCY);
        fragmentsList.add(studyFragment);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (fragmentsList != null && fragmentsList.size() > 0) {
            for (int i = 0; i < fragmentsList.size(); i++) {
                adapter.appendFragment(fragmentsList.get(i));
            }
        }
        findViewPager.setAdapter(adapter);
        // ViewPager keeps this many pages on each side of the current one, so passing the count
        // (6) keeps every page alive instead of destroying it while the user swipes.
        findViewPager.setOffscreenPageLimit(adapter.getCount());

        findViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page changes by swiping; selecting the tab
                // then calls onTabSelected, which asks for the page already shown.
                topTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initListener() {
        topTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPosition = tab.getPosition();
                // false jumps straight to the page without the smooth-scroll animation.
                findViewPager.setCurrentItem(mCurrentPosition, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_find_classification;
    }
}
