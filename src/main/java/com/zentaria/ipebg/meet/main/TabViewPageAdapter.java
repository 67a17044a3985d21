/*
 * Backs a ViewPager with a caller-supplied list of fragments: the page count is the list size, and
 * page i is the list's i-th fragment.
 */
package com.zentaria.ipebg.meet.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabViewPageAdapter extends FragmentPagerAdapter {

    /**
     * The list is held, not copied, so changing it changes what getCount and getItem return.
     */
    public List<Fragment> fragments;

    public TabViewPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
