// Stand-in for AlphaTabs (com.yinglan.alphatabs), served only on jcenter for the pre-androidx ViewPager: tab change callback.
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
