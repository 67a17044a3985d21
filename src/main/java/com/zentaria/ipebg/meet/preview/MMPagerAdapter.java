/*
 * Pager adapter that creates one preview fragment per media entry up front, passing each its entry
 * and index, and serves those prebuilt fragments by position.
 */
package com.zentaria.ipebg.meet.preview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zentaria.business.bean.MediaEntry;

import java.util.ArrayList;
import java.util.List;

public class MMPagerAdapter extends FragmentPagerAdapter {

    public List<MediaEntry> mediaEntries;
    public List<MMPreViewFragment> fragments;

    public MMPagerAdapter(FragmentManager fm, List<MediaEntry> list) {
        super(fm);
        mediaEntries = list;
        fragments = new ArrayList<>();
        // Fragments are built eagerly, so fragments and mediaEntries have equal size and getItem's
        // index range matches getCount; an empty list yields no pages.
        for (int i = 0; i < mediaEntries.size(); i++) {
            MMPreViewFragment mmPreViewFragment = MMPreViewFragment.newInstance(mediaEntries.get(i), i);
            fragments.add(mmPreViewFragment);
        }
    }

    @Override
    public int getCount() {
        return mediaEntries.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
