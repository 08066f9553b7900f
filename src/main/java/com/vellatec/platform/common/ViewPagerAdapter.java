/*
 * Fragment pager adapter over a list that callers fill with appendFragment; position n returns the
 * n-th fragment appended.
 */
package com.vellatec.platform.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器；非当前页会收到 setUserVisibleHint(false)，当前页 true，供懒加载使用
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * No change notification is sent here, so a caller that appends fragments after the adapter is
     * attached must call notifyDataSetChanged.
     */
    public void appendFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
