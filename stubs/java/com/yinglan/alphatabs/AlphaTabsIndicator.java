// Stand-in for AlphaTabs (com.yinglan.alphatabs), served only on jcenter for the pre-androidx ViewPager: a bottom tab bar driving a ViewPager.
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AlphaTabsIndicator extends LinearLayout {

    private final List<AlphaTabView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    private OnTabChangedListner listener;
    private int currentItem;

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof AlphaTabView)) {
                throw new IllegalArgumentException("AlphaTabsIndicator holds AlphaTabView children only");
            }
            final int index = tabViews.size();
            AlphaTabView tab = (AlphaTabView) child;
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                } else {
                    select(index);
                }
            });
            tabViews.add(tab);
        }
        select(0);
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() != tabViews.size()) {
            throw new IllegalArgumentException("the number of tabs must equal the ViewPager's page count");
        }
        this.viewPager = viewPager;
        // Only page selection is followed here; the library also tracks scroll offsets to fade
        // between neighbouring tabs, which this stub does not do.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        if (position != currentItem && listener != null) {
            currentItem = position;
            listener.onTabSelected(position);
        }
        currentItem = position;
    }
}
