/*
 * Adds per-page titles to a fragment pager adapter from another package. Each title is read by
 * position from the titles list.
 */
package com.zentaria.business.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 带标题的页签适配器
 */
public class TabViewPageAdapter extends com.zentaria.ipebg.meet.main.TabViewPageAdapter {

    public List<String> titles;

    public TabViewPageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as there are pages, or get throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
